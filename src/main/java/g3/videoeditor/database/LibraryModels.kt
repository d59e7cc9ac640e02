/*
 * Gives Gson the shapes of the library JSON: each library wraps its assets in listData. Every
 * constructor parameter defaults to null, so a key missing from the JSON leaves that field null.
 */
package g3.videoeditor.database

/** One asset of a library; url is the file's path on the server, relative to the host's base URL. */
class ItemLibraryModel(val name: String? = null, val url: String? = null)

/**
 * These twelve model classes share one shape; only their type differs, and that type is the Class
 * APIFactory.load parses into.
 */
class BubbleModel(val listData: ArrayList<ItemLibraryModel>? = null)

class DispersionModel(val listData: ArrayList<ItemLibraryModel>? = null)

class FrameModel(val listData: ArrayList<ItemLibraryModel>? = null)

class BackgroundModel(val listData: ArrayList<ItemLibraryModel>? = null)

class LibraryMusicModel(val listData: ArrayList<ItemLibraryModel>? = null)

class ExposureModel(val listData: ArrayList<ItemLibraryModel>? = null)

class OverlayModel(val listData: ArrayList<ItemLibraryModel>? = null)

class PresetLibraryModel(val listData: ArrayList<ItemLibraryModel>? = null)

class MusicModel(val listData: ArrayList<ItemLibraryModel>? = null)

class PresetModel(val listData: ArrayList<ItemLibraryModel>? = null)

class SkyModel(val listData: ArrayList<ItemLibraryModel>? = null)

class StickerModel(val listData: ArrayList<ItemLibraryModel>? = null)
