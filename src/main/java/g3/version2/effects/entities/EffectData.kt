/*
 * Wraps an optional list of library items, null unless one is passed.
 */
package g3.version2.effects.entities

import g3.videoeditor.database.ItemLibraryModel

class EffectData(val listData: ArrayList<ItemLibraryModel>? = null)
