/*
 * Three response holders of the same shape, each a list of library items that stays null when the
 * JSON lacks it.
 */
package g3.version2.text.entities

import g3.videoeditor.database.ItemLibraryModel

class TextStyle(val listData: ArrayList<ItemLibraryModel>? = null)

class ModelTextBubble(val listData: ArrayList<ItemLibraryModel>? = null)

class TextTemplate(val listData: ArrayList<ItemLibraryModel>? = null)
