package g3.bip.liblanguage

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens that follow the app language; the device language is used as it is. */
abstract class BaseLanguageActivity : AppCompatActivity()
