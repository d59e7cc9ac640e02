/*
 * Splash screen that goes full screen and initialises AppConst and InApp. It requests the more-app
 * list update, then opens DirectUiHomeActivity and finishes itself.
 */
package g3.videoeditor.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import g3.videoeditor.AppConst
import g3.videoeditor.ControlMoreApp
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.util.UtilActivity
import g3.videov2.direct.activity.DirectUiHomeActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.activity_splash)

        AppConst.init(this)

        // onVip and the second InApp callback are empty, so those outcomes do nothing here.
        val onVip = {
        }
        InApp().init(this, SplashCallback1, {

        }, onVip)

        //check update list more app
        ControlMoreApp.requestUpdateListMoreApp(this)

        //Open DirectUiHomeActivity
        val intent = Intent(this, DirectUiHomeActivity::class.java)
        // A screen-recording path in the launching intent is passed on to the home screen under
        // the same key. Without it, the home screen starts with no extras.
        if (getIntent() != null && getIntent().hasExtra("SCREEN_RECORDING_CONST_KEY_PATH")) {
            val path = getIntent().getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH")
            Log.d("TTTT", "Splash: path video record screen = $path")
            intent.putExtra(
                "SCREEN_RECORDING_CONST_KEY_PATH",
                path
            )
        }
        this.startActivity(intent)
        // Finishing removes the splash, so pressing back from home does not return here.
        this.finish()


    }

}
