/*
 * Runs a home screen for video and GIF tools that switches, inside one layout, between a tool menu
 * (used by both the home and template tabs) and a four-page media gallery. It also slides a
 * highlight under the bottom bar, lists saved projects, and shows a promoted-app list read from a
 * Hawk cache or fetched over the network. Subclasses supply folder paths and URLs, project removal
 * and ad hooks. Clicks are forwarded to mOnHomeListener. onCreate must run first: it inflates the
 * layout, initializes Hawk, then builds views and listeners. The gallery is scanned on its first
 * visit and again after onResume or a deletion clears mCalledGallery. The current tab string, the
 * media lists and the four lazily created fragments are shared by most methods.
 */
package g3.videov2.module.uihome.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.tabs.TabLayout
import com.orhanobut.hawk.Hawk

import g3.bip.liblanguage.BaseLanguageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.REQUEST_CODE_APP_SETTING
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.adapter.GalleryViewPagerAdapter
import g3.videov2.module.uihome.adapter.HomeProjectAdapter
import g3.videov2.module.uihome.adapter.TopAppAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.DeleteDialog
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.fragment.GalleryGifFragment
import g3.videov2.module.uihome.fragment.GalleryMp3Fragment
import g3.videov2.module.uihome.fragment.GalleryPhotoFragment
import g3.videov2.module.uihome.fragment.GalleryVideoFragment
import g3.videov2.module.uihome.retrofit.remote.TopAppDataFactory
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.utils.BaseRx
import g3.videov2.module.uihome.utils.KeyboardView
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import g3.videov2.module.uihome.view.AllProjectView
import g3.videov2.module.uihome.view.EntryProgressBar
import g3.videov2.module.uihome.view.ManagerIntroStart

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A subclass must implement the four abstract hooks. mOnHomeListener and mOnGalleryInterface are
 * read with ?. or passed on as they are, so clicks do nothing and fragments get null until they
 * are set.
 */
abstract class UiHomeActivity : BaseLanguageActivity() {
	/**
	 * All four fragments are created together in initViewPager, and every other use first checks
	 * ::isInitialized, so calls made before the gallery is first opened are skipped.
	 */
	private lateinit var mGalleryGifFragment: GalleryGifFragment
	private lateinit var mGalleryVideoFragment: GalleryVideoFragment
	private lateinit var mGalleryMp3Fragment: GalleryMp3Fragment
	private lateinit var mGalleryPhotoFragment: GalleryPhotoFragment
	/**
	 * loadAdsUi always assigns both containers together, which is why later code force-unwraps
	 * viewAds2 once viewAds1 is non-null. Both stay null if loadAdsUi is never called.
	 */
	private var viewAds1: LinearLayout? = null
	private var viewAds2: LinearLayout? = null
	private var viewAdsStoryTmp: LinearLayout? = null
	private var horizontalScrollView: HorizontalScrollView? = null
	/**
	 * Receives the new tab value from the mTabSelect setter on every assignment. The default does
	 * nothing.
	 */
	var onTabSelectedListener: (String) -> Unit = {
	}

	/**
	 * Holds "TAB_HOME", "TAB_TEMPLATE" or "TAB_GALLERY", and starts empty. Because it starts
	 * empty, the first selectTabHome call still runs even though initView already highlighted
	 * home. Callers assign it only when the value changes, so the listener fires once per real
	 * switch.
	 */
	var mTabSelect: String = ""
		set(value) {
			field = value
			onTabSelectedListener(value)
		}
	var mOnHomeListener: OnHomeListener? = null
	/**
	 * Set in initView from the default locale. It picks which pair of width and offset fractions
	 * resizeUiHomeBgSelect uses.
	 */
	var isLanguageEn: Boolean = true
	/**
	 * Screen size in pixels, read in initView. mWidthScreen scales the menu buttons, the bottom
	 * highlight width and its offset.
	 */
	private var mWidthScreen = 0
	private var mHeightScreen = 0
	private var mCanAnimationCreateNow = true
	/**
	 * Used only to check connectivity before requesting the top-app list. Its result is re-posted
	 * with runOnUiThread before any view is touched.
	 */
	private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), this)
	/**
	 * Handed to TopAppDataFactory so the request's subscription is tracked here and can be
	 * disposed with the screen.
	 */
	private val mTopAppDisposable = CompositeDisposable()
	/**
	 * Replaced, not refilled, by readDataTopApp with the apps that are not installed. The adapter
	 * built there keeps the list instance current at that moment.
	 */
	var mListDataTopApp: ArrayList<TopAppDataModel> = ArrayList()
	/**
	 * Base and relative path passed to the top-app request. Both are read when callApiDataTopApp
	 * runs, so a change must happen before the connectivity check completes.
	 */
	var BASE_URL_TOP_APP: String = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/"
	var URL_TOP_APP_ONLINE: String =
		"API%2FAllApp%2Flist_more_app_v2.json?alt=media&token=YOUR_TOKEN"
	/**
	 * External storage root, then DCIM, then a subfolder. For example, a root of
	 * /storage/emulated/0 gives /storage/emulated/0/DCIM/Test. All three start with the same value
	 * and are public so a subclass can replace them.
	 */
	var mPathGalleryVideo: String = Environment.getExternalStorageDirectory().toString() + File.separator +
			Environment.DIRECTORY_DCIM + File.separator + "Test"
	var mPathGalleryPhoto: String = Environment.getExternalStorageDirectory().toString() + File.separator +
			Environment.DIRECTORY_DCIM + File.separator + "Test"
	var mPathGalleryMusic: String = Environment.getExternalStorageDirectory().toString() + File.separator +
			Environment.DIRECTORY_DCIM + File.separator + "Test"
	/**
	 * mIndicatorWidth is the tab layout width divided by the tab count. mTranslationOffset is the
	 * indicator's current left margin in pixels.
	 */
	private var mIndicatorWidth: Int? = null
	private var mTranslationOffset: Float? = null
	/**
	 * Bound in onCreate. Reading them before onCreate throws, because they are lateinit.
	 */
	lateinit var mUiHomeLayoutAds: LinearLayout
	lateinit var mUiHomeLayoutAds2: LinearLayout
	lateinit var mGalleryLayoutAds: LinearLayout
	/**
	 * Filled by the media scan. Each list goes to its fragment at creation, and through
	 * setDataAdapter when the gallery reloads. Photos use GifModel as their item type.
	 */
	var mListVideo: ArrayList<VideoModel> = ArrayList()
	var mListMusic: ArrayList<MusicModel> = ArrayList()
	var mListGif: ArrayList<GifModel> = ArrayList()
	var mListPhoto: ArrayList<GifModel> = ArrayList()
	/**
	 * Passed into each fragment's newInstance. Assigning it after the gallery is built does not
	 * change what the existing fragments received.
	 */
	var mOnGalleryInterface: OnGalleryInterface? = null
	/**
	 * Time of the last accepted delete confirmation. It starts at construction, so a confirmation
	 * within one second of the activity being created is also ignored.
	 */
	var time = System.currentTimeMillis()
	/**
	 * listAllProject holds every project. listHomeProject holds at most ten plus one blank entry
	 * that opens the full list. Both are created in onCreate and are cleared and refilled in
	 * place.
	 */
	private var listAllProject: ArrayList<HomeProject>? = null
	private var listHomeProject: ArrayList<HomeProject>? = null
	/**
	 * Created on the first non-empty project list, then reused through notifyDataSetChanged
	 * because it shares listHomeProject.
	 */
	private var homeProjectAdapter: HomeProjectAdapter? = null
	private var mAdapterPager: GalleryViewPagerAdapter? = null
	private var entry_progress_bar: EntryProgressBar? = null
	/**
	 * A non-empty cache in this store means the tutorial banner has been dismissed. checkTutorial
	 * reads it.
	 */
	private var hawkUtilsTutorial: HawkUtils<String>? = null
	/**
	 * mCalledHomeMenu makes the button resizing and the top-app load run once per activity.
	 * mCalledGallery blocks repeat scans until setReloadGallery clears it.
	 */
	private var mCalledHomeMenu: Boolean = false
	private var mCalledGallery: Boolean = false
	private var mTopView: Int = 0
	private var mBottomView: Int = 0
	private var mWidthTextViewRateApp: Int = 0
	private var mWidthTextViewCreateNow: Int = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UiHomeAppUtils().requestFullScreen(this)
		setContentView(R.layout.ui_home_activity_main)
		// The lists must exist before anything calls setListKeyProject, which force-unwraps them.
		listHomeProject = ArrayList()
		listAllProject = ArrayList()
		// Gives AllProjectView a back-reference to this activity.
		findViewById<AllProjectView>(R.id.allProjectView).setMUiHomeActivity(this)
		mUiHomeLayoutAds = findViewById(R.id.uiHomeLayoutAds)
		mUiHomeLayoutAds2 = findViewById(R.id.uiHomeLayoutAds2)
		mGalleryLayoutAds = findViewById(R.id.galleryLayoutAds)
		// Hawk must be initialized before HawkUtils is created and before initView, because
		// initView reaches getDataTopAppFromServerOrHawk, which reads Hawk.
		Hawk.init(this).build()
		InstanceConnectLibWithAds.loadAdsNative(
			findViewById<LinearLayout>(R.id.llViewAdsShowTmp),
			InstanceConnectLibWithAds.nativeSmall
		)
		hawkUtilsTutorial = HawkUtils("CACHE_VIDEO_TUTORIAL")
		// initView runs first so screen size and language are known before the menu is sized. The
		// click handlers are attached after it.
		initView()
		onClick()
		initListenerKey()
	}

	/**
	 * Called whenever the camera permissions are granted, both when the request passes at once and
	 * through onRequestPermissionsResult.
	 */
	abstract fun setStringUrlAndPath()

	/**
	 * Called on the main thread once per project marked for deletion, always with isOpen = false
	 * from this class.
	 */
	abstract fun removeProject(key: String, isOpen: Boolean)

	abstract fun callAdsInTemplate()

	/**
	 * Called each time a gallery scan starts, before the delayed scan is posted.
	 */
	abstract fun callAdsInGallery()

	fun hideIntro() {
		findViewById<ManagerIntroStart>(R.id.manageTutorial).hideSlide()
	}

	fun isShowTutorial(): Boolean {
		return findViewById<ManagerIntroStart>(R.id.manageTutorial).isShowView()
	}

	fun showSplash() {
		findViewById<ManagerIntroStart>(R.id.manageTutorial).let {
			it.showSplash()
		}
	}

	fun showIntro(isInter: Boolean, isOpenAds: Boolean) {
		findViewById<ManagerIntroStart>(R.id.manageTutorial).showIntro(isInter, isOpenAds)
	}

	/**
	 * The ?. makes this a no-op when no intro countdown exists.
	 */
	fun cancelTimeOpenIntro() {
		findViewById<ManagerIntroStart>(R.id.manageTutorial).countTimeOpenAds?.cancel()
	}

	/**
	 * Also hands the containers to any gallery fragments that already exist. If the gallery is not
	 * built yet, initViewPager passes them at creation instead.
	 */
	fun loadAdsUi(layoutAdsSmall: LinearLayout, layoutAdsSmall2: LinearLayout) {
		this.viewAds1 = layoutAdsSmall
		this.viewAds2 = layoutAdsSmall2
		if (::mGalleryVideoFragment.isInitialized) {
			mGalleryVideoFragment.setViewAds(layoutAdsSmall, viewAds2!!)
		}
		if (::mGalleryGifFragment.isInitialized) {
			mGalleryGifFragment.setViewAds(viewAds1!!, viewAds2!!)
		}
	}

	fun loadAdsStoryTmp(layoutAdsSmall: LinearLayout) {
		this.viewAdsStoryTmp = layoutAdsSmall
	}

	/**
	 * Registers a keyboard visibility listener. Its callback is empty, so keyboard changes trigger
	 * nothing here.
	 */
	private fun initListenerKey() {
		KeyboardView(this, object : KeyboardView.SoftKeyboardToggleListener {
			override fun onToggleSoftKeyboard(isVisible: Boolean) {
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// Clearing the scan flag makes the next gallery visit rescan, so files changed while the
		// screen was in the background are picked up.
		setReloadGallery()
	}

	override fun onDestroy() {
		// A top-app request still in flight is dropped with the screen.
		mTopAppDisposable.dispose()
		super.onDestroy()
	}

	fun checkTutorial() {
		// Requires onCreate to have run: hawkUtilsTutorial is only set there, and a null value
		// reaches the !! and throws.
		if (hawkUtilsTutorial?.listAllDataCache!!.isNotEmpty()) {
			findViewById<LinearLayout>(R.id.llTutorialStory).visibility = View.GONE
		} else {
			findViewById<LinearLayout>(R.id.llTutorialStory).visibility = View.VISIBLE
		}
	}

	/**
	 * Screen size is read first because the highlight and the button sizes depend on mWidthScreen.
	 * checkLanguageEn runs before the highlight is placed because resizeUiHomeBgSelect reads
	 * isLanguageEn. Home is highlighted without assigning mTabSelect.
	 */
	private fun initView() {
		mWidthScreen = UiHomeAppUtils().getScreenWidth(this)
		mHeightScreen = UiHomeAppUtils().getScreenHeight(this)
		checkLanguageEn()
		entry_progress_bar = findViewById(R.id.entry_progress_bar)
		horizontalScrollView = findViewById(R.id.horizontalScrollView)
		setTranXImageBottomWithHome()
		showUiHomeMenu()
		addListenerToHorizontalView()
	}

	fun setListKeyProject(listProject: ArrayList<HomeProject>) {
		listHomeProject?.clear()
		listAllProject?.clear()
		// An empty input hides the project row and shows the create-now entry. AllProjectView
		// still gets the cleared list.
		if (listProject.isEmpty()) {
			findViewById<AllProjectView>(R.id.allProjectView).setListProject(listAllProject!!)
			findViewById<LinearLayout>(R.id.llViewProject).visibility = View.GONE
			findViewById<TextView>(R.id.btnViewAllProject).visibility = View.GONE
			findViewById<RecyclerView>(R.id.rcViewProjectHome).visibility = View.GONE
			findViewById<LinearLayout>(R.id.uiHomeLayoutCreateNow).visibility = View.VISIBLE
			// The adapter shares listHomeProject, so it is notified even here so that it shows the
			// cleared list.
			homeProjectAdapter?.notifyDataSetChanged()
			return
		}
		listAllProject?.addAll(listProject)
		//list show home
		if (listProject.size > 10) {
			for (i in listProject.indices) {
				if (i < 10) {
					listHomeProject?.add(listProject[i])
				}
			}
			// The blank HomeProject is the "see all" item. Its empty key and path are what
			// initAdapterProject tests for.
			listHomeProject?.add(HomeProject("", "", "", "", ""))
		} else {
			listHomeProject?.addAll(listProject)
		}
		findViewById<LinearLayout>(R.id.uiHomeLayoutCreateNow).visibility = View.GONE
		findViewById<RecyclerView>(R.id.rcViewProjectHome).visibility = View.VISIBLE
		findViewById<LinearLayout>(R.id.llViewProject).visibility = View.VISIBLE
		findViewById<TextView>(R.id.btnViewAllProject).visibility = View.VISIBLE
		findViewById<AllProjectView>(R.id.allProjectView).setListProject(listAllProject!!)
		// After the first call the adapter already holds listHomeProject, so a notify is enough.
		// Otherwise it is built here.
		homeProjectAdapter?.let {
			it.notifyDataSetChanged()
		} ?: kotlin.run {
			initAdapterProject()
		}
	}

	private fun initAdapterProject() {
		homeProjectAdapter = HomeProjectAdapter(listHomeProject!!, mWidthScreen) {
			// A click on the blank entry opens the full project view. Any real project is passed
			// to the listener.
			if (it.key.isEmpty() && it.path.isEmpty()) {
				findViewById<AllProjectView>(R.id.allProjectView).show(true)
			} else {
				mOnHomeListener?.onClickItemProject(it)
			}
		}
		findViewById<RecyclerView>(R.id.rcViewProjectHome)?.adapter = homeProjectAdapter
		findViewById<RecyclerView>(R.id.rcViewProjectHome)?.layoutManager =
			LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
	}

	private fun onClick() {
		// Any touch event, including the first down, records the dismissal and hides the banner.
		// Returning true consumes the touch.
		findViewById<LinearLayout>(R.id.llTutorialStory).setOnTouchListener { _, _ ->
			hawkUtilsTutorial?.addCacheItem("CACHE_VIDEO_TUTORIAL")
			checkTutorial()
			true
		}
		findViewById<RelativeLayout>(R.id.rlViewShowVideo).setOnClickListener {
			print(false)
		}

		// Each handler below only forwards to mOnHomeListener, so nothing happens until a listener
		// is set.
		findViewById<ImageView>(R.id.uiHomeImgMenu).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnSetting()
					}
				})
		}

		// Notifies the listener and also opens the full project list itself.
		findViewById<TextView>(R.id.btnViewAllProject).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickViewAllProject()
						findViewById<AllProjectView>(R.id.allProjectView).show(true)
					}
				})
		}

		findViewById<ImageView>(R.id.uiHomeImgVip).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnVip()
					}
				})
		}

		// Deletes the selected files in every gallery fragment that exists, then moves on to the
		// projects marked for deletion.
		findViewById<RelativeLayout>(R.id.uiHomeBottomBtnDelete).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						removeAllFileChooseInFragment()
					}
				})
		}

		findViewById<LinearLayout>(R.id.uiHomeLayoutCreateNow).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickCreateNow()
					}
				})
		}
		// The home and template tabs use plain click listeners. The gallery is entered through
		// btnMyGalleryGif in listenerHomeMenu.
		findViewById<LinearLayout>(R.id.uiHomeLayoutHomeBottomBar).setOnClickListener {
			selectTabHome()
		}

		findViewById<LinearLayout>(R.id.uiHomeLayoutTemplate).setOnClickListener {
			selectTabTemplate()
		}
	}

	/**
	 * Any value other than "TAB_TEMPLATE" selects home, including "TAB_GALLERY".
	 */
	fun setTab(tab: String) {
		if (tab == "TAB_TEMPLATE") {
			selectTabTemplate()
		} else {
			selectTabHome()
		}
	}

	private fun selectTabTemplate() {
		// Does nothing if template is already selected. Otherwise it sets the tab (firing
		// onTabSelectedListener), moves the highlight, shows the menu layout and restores the tab
		// bar.
		if (!isTabSelect("TAB_TEMPLATE")) {
			mTabSelect = "TAB_TEMPLATE"
			setTranXImageBottomWithTemPlate()
			showUiHomeMenu()
			showToolbar(true)
		}
	}

	fun selectTabHome() {
		// Same steps as selectTabTemplate, but for home, with the home highlight fractions.
		if (!isTabSelect("TAB_HOME")) {
			mTabSelect = "TAB_HOME"
			setTranXImageBottomWithHome()
			showUiHomeMenu()
			showToolbar(true)
		}
	}

	/**
	 * The tab bar is hidden only when the gallery is entered.
	 */
	private fun showToolbar(isShow: Boolean) {
		if (isShow) {
			findViewById<RelativeLayout>(R.id.uiHomeLayoutTabBar).visibility = View.VISIBLE
		} else {
			findViewById<RelativeLayout>(R.id.uiHomeLayoutTabBar).visibility = View.GONE
		}
	}

	private fun checkLanguageEn() {
		// Compares only the language code. For example, English with a UK region gives "en" and
		// true, while French gives false.
		isLanguageEn = Locale.getDefault().language == "en"
	}

	private fun isTabSelect(type: String): Boolean {
		return if (type == mTabSelect) {
			true
		} else {
			false
		}
	}

	/**
	 * Hides all three selected-state layouts, then fades in the given one over 500 ms, so exactly
	 * one of them is visible afterwards.
	 */
	private fun visibleLayoutFunctionBottom(view: View) {
		findViewById<RelativeLayout>(R.id.uiHomeLayoutHomeBottomBarSelected).visibility =
			View.GONE
		findViewById<RelativeLayout>(R.id.uiHomeLayoutTemplateSelected).visibility = View.GONE
		findViewById<RelativeLayout>(R.id.uiHomeLayoutGallerySelected).visibility = View.GONE
		view.visibility = View.VISIBLE
		ViewAnimator
			.animate(view)
			.alpha(0f, 1f)
			.duration(500)
			.start()
	}

	/**
	 * The reverse of visibleLayoutFunctionBottom: every unselected icon is shown except the active
	 * tab's, which is hidden under its selected layout.
	 */
	private fun visibleImageFunctionBottom(view: View) {
		findViewById<ImageView>(R.id.uiHomeImgHomeUnselected).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.uiHomeImgTemplateUnselected).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.uiHomeImgGalleryUnselected).visibility = View.VISIBLE
		view.visibility = View.GONE
	}

	private fun setTranXImageBottomWithTemPlate() {

		visibleLayoutFunctionBottom(findViewById<RelativeLayout>(R.id.uiHomeLayoutTemplateSelected))

		visibleImageFunctionBottom(findViewById<ImageView>(R.id.uiHomeImgTemplateUnselected))

		resizeUiHomeBgSelect(0.3f, 0.35f, 0.295f, 0.355f)
	}

	private fun setTranXImageBottomWithHome() {
		visibleLayoutFunctionBottom(findViewById<RelativeLayout>(R.id.uiHomeLayoutHomeBottomBarSelected))

		visibleImageFunctionBottom(findViewById<ImageView>(R.id.uiHomeImgHomeUnselected))

		resizeUiHomeBgSelect(0.24f, 0.05f, 0.31f, 0.015f)
	}

	private fun setTranXImageBottomWithGallery() {
		visibleLayoutFunctionBottom(findViewById<RelativeLayout>(R.id.uiHomeLayoutGallerySelected))

		visibleImageFunctionBottom(findViewById<ImageView>(R.id.uiHomeImgGalleryUnselected))

		// For example, on 1080 px in English the highlight becomes 282 px wide and slides to 761.4
		// px.
		resizeUiHomeBgSelect(0.262f, 0.705f, 0.295f, 0.685f)
	}

	/**
	 * Both values are fractions of the screen width. For home on a 1080 px English screen, the
	 * width is 0.24*1080 = 259 px and the target translationX is 0.05*1080 = 54 px. Other
	 * languages use 0.31 and 0.015, giving 334 px and 16.2 px.
	 */
	private fun resizeUiHomeBgSelect(
		valueEn: Float,
		xAnimEn: Float,
		valueOther: Float,
		xAnimOther: Float
	) {
		if (isLanguageEn) {
			UiHomeAppUtils().resizeViewWidthByPixel(
				findViewById(R.id.uiHomeBgSelect),
				(mWidthScreen * valueEn).toInt()
			)
			ViewAnimator
				.animate(findViewById<View>(R.id.uiHomeBgSelect))
				.translationX(mWidthScreen * xAnimEn)
				.duration(200)
				.start()

		} else {
			UiHomeAppUtils().resizeViewWidthByPixel(
				findViewById(R.id.uiHomeBgSelect),
				(mWidthScreen * valueOther).toInt()
			)
			ViewAnimator
				.animate(findViewById<View>(R.id.uiHomeBgSelect))
				.translationX(mWidthScreen * xAnimOther)
				.duration(200)
				.start()

		}
	}

	/**
	 * Switches to the menu layout on every call. The button resizing and the top-app load happen
	 * only on the first call.
	 */
	fun showUiHomeMenu() {
		changeLayoutInHome(findViewById(R.id.uiHomeMenuRootLayout))
		if (!mCalledHomeMenu) {
			mCalledHomeMenu = true
			// On a 1080 px screen, widthButton1 = 270 px and widthButton2 = 165 px (165.00002
			// truncated).
			val widthButton1 = (mWidthScreen * 0.25).toInt()
			val widthButton2 = (mWidthScreen * 0.1527778).toInt()
			UiHomeAppUtils().run {
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnGifToVideo), widthButton1)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnGifToPhoto), widthButton1)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnCameraToGif), widthButton1)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnGifRecorder), widthButton1)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnGifCompress), widthButton1)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.btnGifCrop), widthButton1)

				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgVideoTrimmer), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgVideoJoiner), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgVideoMp3), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgCropVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgFastSlow), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgFormatVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgReverseVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgFilterVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgRotateVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgAddAudio), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgAdjustVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgRemoveAudio), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgResizeVideo), widthButton2)
				resizeViewWidthByPixel(findViewById<ImageView>(R.id.imgSnapVideo), widthButton2)

			}
			getDataTopAppFromServerOrHawk()
		}
		// Re-run on every call, so the menu handlers are registered again each time a tab shows
		// the menu.
		listenerHomeMenu()
	}

	/**
	 * Each tool view forwards to its own OnHomeListener method. Two views differ: btnMyGalleryGif
	 * switches to the gallery, and imgBackGallery goes through onBackPressed.
	 */
	private fun listenerHomeMenu() {
		findViewById<LinearLayout>(R.id.uiHomeLayoutVideoTrimmer).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnTrimmer()
					}
				}
			)
		}

		findViewById<LinearLayout>(R.id.uiHomeLayoutVideoJoiner).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnJoiner()
					}
				}
			)
		}

		findViewById<LinearLayout>(R.id.uiHomeLayoutVideoMp3).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnVideoMp3()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutCropVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnCropVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutFilterVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnFilterVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutRotateVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnRotateVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutAddAudio).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnAddAudio()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutAdjustVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnAdjustVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutFormatVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnFormatVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutReverseVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnReverseVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutVideoToGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnVideoToGif()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutFastSlow).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnFastAndSlow()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutSnapVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnSnapVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutResizeVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnResizeVideo()
					}
				})
			}

		findViewById<LinearLayout>(R.id.uiHomeLayoutRemoveAudio).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnRemoveAudioVideo()
					}
				})
			}

		findViewById<ImageView>(R.id.uiHomeLayoutBuyVip).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnVip()
					}
				})
			}

		findViewById<ImageView>(R.id.uiHomeImBgRateApp).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onClickBtnRateUs()
					}
				})
			}

		findViewById<ImageView>(R.id.btnPhotoToGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onPhotoToGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnVideoToGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onVideoToGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnEditToGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onEditGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnMyGalleryGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						// Runs only when the gallery is not already selected. The tab bar is
						// hidden because the gallery has its own header.
						if (!isTabSelect("TAB_GALLERY")) {
							mTabSelect = "TAB_GALLERY"
							setTranXImageBottomWithGallery()
							showUiGallery()
							showToolbar(false)
						}
					}
				})
			}

		findViewById<ImageView>(R.id.btnGifToPhoto).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onGifToPhoto()
					}
				})
			}

		findViewById<ImageView>(R.id.btnGifToVideo).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onGifToVideo()
					}
				})
			}

		findViewById<ImageView>(R.id.btnCameraToGif).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onCameraGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnGifRecorder).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onRecorderGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnGifCompress).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onCompressGif()
					}
				})
			}

		findViewById<ImageView>(R.id.btnGifCrop).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						mOnHomeListener?.onCropGif()
					}
				})
			}

		findViewById<ImageView>(R.id.imgBackGallery).let {
			LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
				it,
				object : OnCustomClickListener {
					override fun onCustomClick(v: View, event: MotionEvent) {
						// What back does depends on the activity's onBackPressed, which a subclass
						// may override.
						onBackPressed()
					}
				})
			}
	}

	private fun getDataTopAppFromServerOrHawk() {
		// The cache is used only when data is stored and the reload flag is non-zero or null. A
		// missing flag defaults to 0, so stored data is then ignored and a fresh fetch is tried.
		val mData: TopAppResponseModel? = Hawk.get("HAWK_TOP_APP_DATA", null)
		val isReloadTopApp: Int? = Hawk.get("HAWK_TOP_APP_RELOAD", 0)
		if (mData != null && (isReloadTopApp == null || isReloadTopApp != 0)) {
			readDataTopApp(mData)
		} else {
			// When offline nothing is requested, and the top-app section keeps whatever visibility
			// it had.
			mNetworkConnectivity.checkInternetConnection { isConnect ->
				runOnUiThread {
					if (isConnect) {
						callApiDataTopApp()
					}
				}
			}
		}
	}

	private fun callApiDataTopApp() {
		TopAppDataFactory().getDataTopApp(
			mTopAppDisposable,
			BASE_URL_TOP_APP,
			URL_TOP_APP_ONLINE,
			{
				// A response is cached before it is shown, so later launches with a non-zero
				// reload flag can skip the network. The error callback is empty, so a failed
				// request leaves the section unchanged.
				Hawk.put("HAWK_TOP_APP_DATA", it)
				readDataTopApp(it)
			},
			{
			}
		)
	}

	private fun readDataTopApp(mData: TopAppResponseModel?) {
		// A null response does nothing. Otherwise the parsed list is filtered to apps not
		// installed on the device, and the section is hidden when none remain.
		mData?.let {
			TopAppDataFactory().readDataTopApp(it) { listTopAppFromOnline ->
				mListDataTopApp.clear()
				mListDataTopApp = UiHomeAppUtils().getAppNotInstalled(this, listTopAppFromOnline)
				if (mListDataTopApp.isEmpty()) {
					findViewById<LinearLayout>(R.id.uiHomeLayoutTopApp).visibility = View.GONE
				} else {
					findViewById<LinearLayout>(R.id.uiHomeLayoutTopApp).visibility = View.VISIBLE
					// The adapter's click callback is empty, so tapping a promoted app does
					// nothing here.
					findViewById<RecyclerView>(R.id.uiHomeRvTopApp).adapter =
						TopAppAdapter(mListDataTopApp) { }
				}
			}
		}
	}

	private fun showUiGallery() {
		// The layout switches at once, and the media scan runs only if the reload flag allows it.
		changeLayoutInHome(findViewById(R.id.uiHomeGalleryRootLayout))
		getDataFromPath(this)
	}

	fun setReloadGallery() {
		// Only clears the flag. The rescan happens on the next getDataFromPath call.
		mCalledGallery = false
	}

	private fun getDataFromPath(act: Activity) {
		// The flag is set before the scan starts, so repeated gallery taps during a scan do not
		// start a second one. The loading view stays up until initViewPager swaps it out.
		if (!mCalledGallery) {
			mCalledGallery = true
			findViewById<LinearLayout>(R.id.uiHomeGalleryLayoutChild).visibility = View.GONE
			findViewById<LinearLayout>(R.id.uiHomeLayoutLoading).visibility = View.VISIBLE
			callAdsInGallery()
			// The scan is posted 200 ms after the loading view is shown.
			Handler(Looper.getMainLooper()).postDelayed({
				val baseRx = BaseRx()
				// Work runs on the IO scheduler, results are delivered on the main thread
				baseRx.composite.add(
					// ScanMediaAction fills the lists and runs initViewPager on the UI thread; its
					// one emitted value ends the job through ObservableSuccessAction. Errors are ignored.
					Observable.create(ObservableOnSubscribe(ScanMediaAction(this, act)))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(Consumer<String>(ObservableSuccessAction({ }, baseRx)), { })
				)
			}, 200)
		}
	}

	/**
	 * If any of the four fragments is missing, all four are rebuilt with a new adapter. Otherwise
	 * the refreshed lists are pushed to the existing fragments.
	 */
	fun initViewPager() {
		if (!::mGalleryVideoFragment.isInitialized || !::mGalleryMp3Fragment.isInitialized || !::mGalleryGifFragment.isInitialized || !::mGalleryPhotoFragment.isInitialized) {
			mAdapterPager = GalleryViewPagerAdapter(supportFragmentManager)
			mGalleryGifFragment = GalleryGifFragment.newInstance(
				this,
				mListGif,
				mOnGalleryInterface,
				viewAds1,
				viewAds2
			)
			// The order of addFragment sets the page indexes: 0 GIF, 1 video, 2 music, 3 photo.
			// setTextTabLayoutGallery's when relies on this order.
			mAdapterPager?.addFragment(mGalleryGifFragment, getString(R.string.gallery_gif))

			mGalleryVideoFragment = GalleryVideoFragment.newInstance(
				this,
				mListVideo,
				mOnGalleryInterface,
				viewAds1,
				viewAds2
			)
			mAdapterPager?.addFragment(mGalleryVideoFragment, getString(R.string.gallery_video))

			mGalleryMp3Fragment = GalleryMp3Fragment
				.newInstance(
					this,
					mListMusic,
					mOnGalleryInterface
				)
			mAdapterPager?.addFragment(mGalleryMp3Fragment, getString(R.string.gallery_music))

			mGalleryPhotoFragment = GalleryPhotoFragment
				.newInstance(
					this,
					mListPhoto,
					mOnGalleryInterface
				)
			mAdapterPager?.addFragment(mGalleryPhotoFragment, getString(R.string.gallery_photo))

			findViewById<ViewPager>(R.id.galleryViewPager)!!.adapter = mAdapterPager
			findViewById<TabLayout>(R.id.galleryTabLayoutTop)!!
				.setupWithViewPager(findViewById(R.id.galleryViewPager))

			// Posted so the tab layout has been measured. For example, 1080 px / 4 tabs gives a
			// 270 px indicator.
			findViewById<TabLayout>(R.id.galleryTabLayoutTop)!!.post {
				mIndicatorWidth =
					findViewById<TabLayout>(R.id.galleryTabLayoutTop)!!.width / findViewById<TabLayout>(
						R.id.galleryTabLayoutTop
					)!!.tabCount
				(findViewById<RelativeLayout>(R.id.galleryIndicatorTop)!!.layoutParams as FrameLayout.LayoutParams).apply {
					width = mIndicatorWidth!!
					findViewById<RelativeLayout>(R.id.galleryIndicatorTop)!!.layoutParams = this
				}
			}
			findViewById<ViewPager>(R.id.galleryViewPager)!!.addOnPageChangeListener(object :
				ViewPager.OnPageChangeListener {
				override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
					mIndicatorWidth =
						findViewById<TabLayout>(R.id.galleryTabLayoutTop)!!.width / findViewById<TabLayout>(
							R.id.galleryTabLayoutTop
						)!!.tabCount
					(findViewById<RelativeLayout>(R.id.galleryIndicatorTop)!!.layoutParams as FrameLayout.LayoutParams).apply {
						// The indicator follows the swipe. At page 1, halfway to page 2 with a 270
						// px width, the left margin is (1 + 0.5) * 270 = 405 px.
						mTranslationOffset = ((positionOffset + position) * mIndicatorWidth!!)
						leftMargin = mTranslationOffset!!.toInt()
						findViewById<RelativeLayout>(R.id.galleryIndicatorTop)!!.layoutParams = this
					}
				}

				// Changing page updates the header title and leaves delete mode, clearing
				// selections in all fragments.
				override fun onPageSelected(position: Int) {
					setTextTabLayoutGallery(position)
					resetViewDelete()
				}

				override fun onPageScrollStateChanged(state: Int) {
					when (state) {
						ViewPager.SCROLL_STATE_IDLE -> {
							// Called once the swipe settles, with the page that ended up current.
							setTextTabLayoutGalleryAds(
								findViewById<ViewPager>(R.id.galleryViewPager).currentItem
							)
						}
					}
				}
			})
		} else {//Case Reload List Path
			mGalleryGifFragment.setDataAdapter(mListGif)
			mGalleryVideoFragment.setDataAdapter(mListVideo)
			mGalleryMp3Fragment.setDataAdapter(mListMusic)
			mGalleryPhotoFragment.setDataAdapter(mListPhoto)
		}
		// With four pages, a limit of 4 keeps every page alive, so switching tabs does not
		// recreate them.
		findViewById<ViewPager>(R.id.galleryViewPager).offscreenPageLimit = 4
		// Refreshes the title for the current page, then swaps the loading view for the gallery
		// content.
		setTextTabLayoutGallery(findViewById<ViewPager>(R.id.galleryViewPager).currentItem)
		findViewById<LinearLayout>(R.id.uiHomeGalleryLayoutChild).visibility = View.VISIBLE
		findViewById<LinearLayout>(R.id.uiHomeLayoutLoading).visibility = View.GONE
	}

	private fun showViewAlpha(view: View) {
		findViewById<LinearLayout>(R.id.galleryLayoutAds).visibility = View.VISIBLE
		ViewAnimator
			.animate(view)
			.alpha(0f, 1f)
			.duration(100)
			.start()
	}

	/**
	 * Indexes 0 to 2 match the page order set in initViewPager, and any other index shows the
	 * photo title. The ad containers are handed over again only on the GIF and video pages, and
	 * only once loadAdsUi has set them.
	 */
	fun setTextTabLayoutGallery(pos: Int) {
		when (pos) {
			0 -> {
				findViewById<TextView>(R.id.galleryTvTop).text = getString(R.string.gallery_gif)
				viewAds1?.let {
					if (::mGalleryGifFragment.isInitialized) {
						mGalleryGifFragment.setViewAds(it, viewAds2!!)
					}
				}
			}
			1 -> {
				findViewById<TextView>(R.id.galleryTvTop).text = getString(R.string.gallery_video)
				viewAds1?.let {
					if (::mGalleryVideoFragment.isInitialized) {
						mGalleryVideoFragment.setViewAds(it, viewAds2!!)
					}
				}

			}
			2 -> findViewById<TextView>(R.id.galleryTvTop).text = getString(R.string.gallery_music)
			else -> findViewById<TextView>(R.id.galleryTvTop).text =
				getString(R.string.gallery_photo)
		}
	}

	fun setTextTabLayoutGalleryAds(pos: Int) {}

	/**
	 * Clears the delete selection in every fragment that exists.
	 */
	private fun clearAllChooseDeleteInAllFrg() {
		if (::mGalleryVideoFragment.isInitialized) {
			mGalleryVideoFragment.hideChooseDelete()
		}
		if (::mGalleryMp3Fragment.isInitialized) {
			mGalleryMp3Fragment.hideChooseDelete()
		}
		if (::mGalleryGifFragment.isInitialized) {
			mGalleryGifFragment.hideChooseDelete()
		}
		if (::mGalleryPhotoFragment.isInitialized) {
			mGalleryPhotoFragment.hideChooseDelete()
		}
	}

	private fun removeAllFileChooseInFragment() {
		if (::mGalleryVideoFragment.isInitialized) {
			mGalleryVideoFragment.deleteFileChoose()
		}
		if (::mGalleryMp3Fragment.isInitialized) {
			mGalleryMp3Fragment.deleteFileChoose()
		}
		if (::mGalleryGifFragment.isInitialized) {
			mGalleryGifFragment.deleteFileChoose()
		}
		if (::mGalleryPhotoFragment.isInitialized) {
			mGalleryPhotoFragment.deleteFileChoose()
		}
		removeItemProject()
	}

	private fun removeItemProject() {
		// Nothing happens unless AllProjectView has projects marked for deletion, even if gallery
		// files were just deleted.
		if (findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete.isEmpty()) return
		DeleteDialog(this) {
			// Ignore repeated confirmations within one second
			if (System.currentTimeMillis() - time > 1000) {
				time = System.currentTimeMillis()
				showLoading(true)
				// Each removal is posted to the main thread in list order. The 500 ms delayed
				// cleanup is queued after them, so it runs once the removals have run. It then
				// marks the gallery for rescan, hides the loading view and leaves delete mode.
				GlobalScope.launch {
					findViewById<AllProjectView>(R.id.allProjectView).let { allProjectView ->
						allProjectView.mListVideoDelete.forEach { item ->
							Handler(Looper.getMainLooper()).post {
								removeProject(item.key, false)
							}
						}
						Handler(Looper.getMainLooper()).postDelayed({
							setReloadGallery()
							showLoading(false)
							hideLayoutDelete()
						}, 500)
					}
				}
			}
		}.show()
	}


	/**
	 * Shares the loading view with the gallery scan, so either one can hide what the other showed.
	 */
	fun showLoading(isShow: Boolean) {
		if (isShow) {
			findViewById<LinearLayout>(R.id.uiHomeLayoutLoading).visibility = View.VISIBLE
		} else {
			findViewById<LinearLayout>(R.id.uiHomeLayoutLoading).visibility = View.GONE
		}
	}

	/**
	 * Only the menu root and the gallery root are toggled. The given view must be one of them, or
	 * both end up hidden.
	 */
	private fun changeLayoutInHome(view: View) {
		findViewById<RelativeLayout>(R.id.uiHomeMenuRootLayout).visibility = View.GONE
		findViewById<LinearLayout>(R.id.uiHomeGalleryRootLayout).visibility = View.GONE
		view.visibility = View.VISIBLE
	}

	/**
	 * The swap animates only when the delete bar is hidden. The function bar fades out and drops
	 * 60 px before becoming GONE, while the delete bar is made visible at the start of its
	 * fade-in. The selected count is updated on every call.
	 */
	fun visibleLayoutDelete(sizeChoose: Int) {
		if (findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete).visibility == View.GONE) {
			ViewAnimator
				.animate(findViewById<RelativeLayout>(R.id.uiHomeBottomLayoutFunction))
				.alpha(1f, 0f)
				.translationY(0f, 60f)
				.duration(100)
				.onStop {
					findViewById<RelativeLayout>(R.id.uiHomeBottomLayoutFunction).visibility =
						View.GONE
				}
				.start()
			ViewAnimator
				.animate(findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete))
				.alpha(0f, 1f)
				.translationY(60f, 0f)
				.duration(100)
				.onStart {
					findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete).visibility =
						View.VISIBLE
				}
				.start()
		}
		findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text = sizeChoose.toString()
	}

	fun hideLayoutDelete() {
		// The reverse of visibleLayoutDelete, done only while the delete bar is visible. The count
		// text is cleared in every case.
		if (findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete).visibility == View.VISIBLE) {
			ViewAnimator
				.animate(findViewById<RelativeLayout>(R.id.uiHomeBottomLayoutFunction))
				.alpha(0f, 1f)
				.translationY(60f, 0f)
				.duration(100)
				.onStart {
					findViewById<RelativeLayout>(R.id.uiHomeBottomLayoutFunction).visibility =
						View.VISIBLE
				}
				.start()

			ViewAnimator
				.animate(findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete))
				.alpha(1f, 0f)
				.translationY(0f, 60f)
				.duration(100)
				.onStop {
					findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete).visibility =
						View.GONE
				}
				.start()
		}
		findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text = ""
	}

	fun resetViewDelete() {
		clearAllChooseDeleteInAllFrg()
		hideLayoutDelete()
	}

	/**
	 * Returns true when the back press was used to leave delete mode, so the caller should not go
	 * back further.
	 */
	fun checkShowLayoutDeleteWhenBack(): Boolean {
		return if (findViewById<LinearLayout>(R.id.uiHomeBottomLayoutDelete).visibility == View.VISIBLE) {
			resetViewDelete()
			true
		} else {
			false
		}
	}

	fun requestMultiplePermissionWithListener() {
		// Request code 2001 must match the code checked in onRequestPermissionsResult. The
		// rationale dialog can ask again, the denied dialog can open app settings, and returning
		// from settings asks once more through onActivityResult.
		requestPermissionsActivity(
			this,
			PermissionConstants.listPermissionsCamera,
			2001,
			object : RequestPermissionListener {
				override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
					PermissionAppUtils.showDialogAllow(
						this@UiHomeActivity,
						{
							requestPermission()
						},
						{

						}
					)
				}

				override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
					PermissionAppUtils.showDialogDenied(this@UiHomeActivity,
						{
							openAppSetting()
						},
						{}
					)
				}

				override fun onPermissionGranted() {
					setStringUrlAndPath()
				}
			}
		)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only a grant triggers anything. A rationale or a permanent denial at this point is
		// ignored.
		handleOnRequestPermissionResult(
			this,
			2001, requestCode, permissions, grantResults,
			object : PermissionResultListener {
				override fun onPermissionRationaleShouldBeShown() {

				}

				override fun onPermissionGranted() {
					setStringUrlAndPath()
				}

				override fun onPermissionPermanentlyDenied() {

				}
			}
		)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// On return from the app settings screen the permissions are requested again, whatever the
		// result code.
		if (requestCode == REQUEST_CODE_APP_SETTING) {
			requestMultiplePermissionWithListener()
		}
	}

	fun backSelect() {
		findViewById<AllProjectView>(R.id.allProjectView).backHome()
	}

	fun backHome(success: () -> Unit) {
		// AllProjectView decides when to run this callback. If the video overlay is showing, back
		// only hides it; otherwise success runs.
		findViewById<AllProjectView>(R.id.allProjectView).onBackView {
			if (findViewById<RelativeLayout>(R.id.rlViewShowVideo).visibility == View.VISIBLE) {
				findViewById<RelativeLayout>(R.id.rlViewShowVideo).visibility = View.GONE
			} else {
				success()
			}
		}
	}

	private fun addListenerToHorizontalView() {
		horizontalScrollView!!.setOnScrollChangeListener { _, _, _, _, _ ->
			val scrollX = horizontalScrollView!!.scrollX
			var maxScroll = 0
			val childCount = horizontalScrollView!!.childCount
			if (childCount > 0) {
				val childWidth = horizontalScrollView!!.getChildAt(0).width
				val horizontalViewWidth = horizontalScrollView!!.width
				val paddingLeft = horizontalScrollView!!.paddingLeft
				val paddingRight = horizontalScrollView!!.paddingRight
				// The scroll range is the content width minus the inner width. With a 2000 px
				// child, a 1080 px view and 20 px padding on each side, maxScroll = 2000 - 1040 =
				// 960, so scrollX 480 gives progress 0.5.
				maxScroll = Math.max(
					0,
					childWidth - (horizontalViewWidth - (paddingLeft + paddingRight))
				)
			}
			// When the content fits inside the view, maxScroll is 0 and the progress bar is left
			// unchanged, which also avoids dividing by zero.
			if (maxScroll > 0) {
				entry_progress_bar?.setProgress(scrollX.toFloat() / maxScroll)
			}
		}
	}
}
