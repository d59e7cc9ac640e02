/*
 * Pick-image screen that loads a small native ad into its own layout after creation. It also caps
 * how many images can be selected, using the value stored under HAWK_SETTING.
 */
package g3.videoeditor.activity

import android.os.Bundle
import android.widget.LinearLayout
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videov2.module.uihome.entities.SettingModel

class MainPickImageActivity : PickImageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.pickImageLayoutAds), InstanceConnectLibWithAds.nativeSmall)
    }

    override fun setMaxImage() {
        val model = SettingModel(this)
        // Hawk is initialised before the read. When nothing is stored under the key, the fresh
        // SettingModel passed as the default supplies mTotalImage.
        Hawk.init(this).build()
        setMMaxImage(
            Hawk.get(
                "HAWK_SETTING",
                model
            ).mTotalImage
        )
    }
}
