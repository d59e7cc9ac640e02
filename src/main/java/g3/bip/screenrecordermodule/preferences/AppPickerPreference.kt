/*
 * Full-screen dialog that lists launchable installed apps, other than the host app itself, and
 * lets the user pick one. On creation it loads the list in a background AsyncTask and hides
 * btnCancelDialog until the adapter is attached. The app whose package name is stored in Hawk
 * under the app-chooser key starts out flagged as selected. Row taps come back through
 * onItemClick, which moves the single selection flag and remembers the app. Only btnCancelDialog
 * writes that package to Hawk and notifies the callback; tapping the root view dismisses without
 * saving.
 */
package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.Apps
import g3.bip.screenrecordermodule.adapter.AppsListFragmentAdapter
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

class AppPickerPreference(val mActivity: ScreenRecorderActivity) : Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), AppsListFragmentAdapter.OnItemClicked {
    private var apps: ArrayList<Apps>? = null
    var adapter: AppsListFragmentAdapter? = null
    /**
     * Only a tap in the current session sets this; the app preselected from Hawk does not. So
     * pressing the button without tapping a row saves nothing.
     */
    private var mCurrentApp: Apps? = null
    private var progressBar: View? = null
    private var recyclerView: RecyclerView? = null
    var appPickerPreferenceCallback: AppPickerPreferenceCallback? = null

    fun setCallbackAppPickerCallback(callback: AppPickerPreferenceCallback) {
        this.appPickerPreferenceCallback = callback
    }

    private fun setBackgroundTrans() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundTrans()
        setContentView(R.layout.layout_apps_list_preference)
        progressBar = findViewById(R.id.appsProgressBar)
        recyclerView = findViewById<RecyclerView>(R.id.appsRecyclerView)
        init()
    }

    private fun init() {
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        recyclerView!!.setLayoutManager(layoutManager)

        // This button commits the choice: it stores the package name and calls the callback before
        // dismissing.
        findViewById<TextView>(R.id.btnCancelDialog)?.setOnClickListener {
            if (mCurrentApp != null) {
                val keySelected = mActivity.getString(R.string.preference_app_chooser_key)
                Hawk.put(keySelected, mCurrentApp!!.packageName)
                if (appPickerPreferenceCallback != null) appPickerPreferenceCallback!!.onAppSelected(mCurrentApp!!)
            }
            dismiss()
        }

        // Tapping the surrounding layout closes the dialog and keeps the previously stored choice.
        findViewById<LinearLayout>(R.id.rootViewDialogApp)?.setOnClickListener { dismiss() }
        // Runs after recyclerView and progressBar are looked up, because onPostExecute
        // dereferences both with !!.
        GetApps().execute()
    }

    override fun onItemClick(position: Int) {
        // The position indexes the same list object the adapter was built from, because
        // onPostExecute passes on the list that doInBackground stored in apps.
        mCurrentApp = apps?.get(position)
        resetSelectedApp()
        mCurrentApp?.isSelectedApp = true
        adapter?.notifyDataSetChanged()
    }

    private fun resetSelectedApp() {
        if (apps != null) {
            for (app in apps!!) {
                app.isSelectedApp = false
            }
        }
    }

    inner class GetApps : AsyncTask<Void?, Void?, ArrayList<Apps>?>() {
        /**
         * Filled in onPreExecute, before doInBackground starts, so the background loop can flag
         * the stored app by comparing package names.
         */
        var appSelected: String = ""

        override fun onPreExecute() {
            super.onPreExecute()
            val keySelected = mActivity.getString(R.string.preference_app_chooser_key)
            appSelected = Hawk.get(keySelected, "")
            val btnCancel = findViewById<TextView>(R.id.btnCancelDialog)
            // Hidden while loading, so nothing can be saved before the list exists.
            btnCancel?.visibility = View.GONE
        }

        override fun onPostExecute(apps: ArrayList<Apps>?) {
            super.onPostExecute(apps)
            progressBar!!.visibility = View.GONE
            // Built on the list returned from doInBackground, which is also the apps field that
            // onItemClick and resetSelectedApp walk.
            adapter = AppsListFragmentAdapter(apps)
            recyclerView!!.adapter = adapter
            adapter?.setOnClick(this@AppPickerPreference)
            val btnCancel = findViewById<TextView>(R.id.btnCancelDialog)
            btnCancel?.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void?): ArrayList<Apps>? {
            val pm = context.packageManager
            apps = ArrayList()

            val packages = pm.getInstalledPackages(0)
            for (packageInfo in packages) {
                // Skips the host package and packages with no launch intent, so only apps that can
                // be opened from a launcher are listed.
                if (context.packageName != packageInfo.packageName && pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    // Label and icon are loaded here, off the UI thread, for each kept package.
                    val app = Apps(packageInfo.applicationInfo.loadLabel(context.packageManager).toString(), packageInfo.packageName, packageInfo.applicationInfo.loadIcon(context.packageManager))
                    if (appSelected == app.packageName) app.isSelectedApp = true
                    apps!!.add(app)
                }

                // Sorting relies on the Comparable ordering of Apps. The list is re-sorted after
                // each package is examined, so it ends up sorted.
                apps!!.sort()
            }
            return apps
        }
    }

    interface AppPickerPreferenceCallback {
        fun onAppSelected(app: Apps)
    }
}
