/*
 * Runs a full-screen start overlay that shows a timed splash, a rate panel or a six-page tutorial,
 * chosen by how many entries the tutorial cache holds. The init block inflates the layout, binds
 * views, wires listeners, builds the pager and then calls checkViewTutorial, which picks the panel
 * and starts the splash countdown through showSplash and reloadTimeOpenAds. Each page selection
 * starts countTime, which fills the shared progress bar and, when its timer ends, opens the
 * isClickStart gate so the next button can page forward. hideSlide ends the flow: it fades the
 * overlay out, stops the splash timer, adds a cache entry and asks the host activity for
 * permissions. The host context must be a UiHomeActivity, since several methods cast it and would
 * throw ClassCastException otherwise.
 */
package g3.videov2.module.uihome.view

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.github.florent37.viewanimator.ViewAnimator

import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.fragment.intro.IntroAddFrameFragment
import g3.videov2.module.uihome.fragment.intro.IntroAddTextStickerFragment
import g3.videov2.module.uihome.fragment.intro.IntroBoomerangFragment
import g3.videov2.module.uihome.fragment.intro.IntroChooseFragment
import g3.videov2.module.uihome.fragment.intro.IntroEditTimeFragment
import g3.videov2.module.uihome.fragment.intro.IntroSaveGifFragment
import g3.videov2.module.uihome.template.cache.HawkUtils

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

class ManagerIntroStart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the six tutorial fragments in page order; the adapter hands back these same instances,
     * and countTime divides by the list size.
     */
    private val listFragment = ArrayList<Fragment>()

    /**
     * isOpenAds and isInter choose countTime's timing and whether finishing calls hideSlide
     * directly or asks the activity to check an interstitial; showIntro sets both, and each
     * accepted next-button tap refreshes isInter from AdsManager.
     */
    var isOpenAds = false
    var isInter = false
    /**
     * Zeroed by reloadTimeOpenAds before each splash timer starts.
     */
    var progressOpenAds = 0
    private val folderCacheTutorial = "folderCacheTutorial"
    /**
     * The entry count picks the start panel: empty runs the first-time splash, one entry shows the
     * rate panel with the splash, more runs the default splash; hideSlide adds an entry every time
     * it runs.
     */
    private var hawkUtils = HawkUtils<Boolean>(folderCacheTutorial)

    /**
     * Counts page timers that have finished; when it equals the fragment count the bar is forced
     * to 100.
     */
    private var indexFrame = 0

    /**
     * Carried across pages, so each page's timer adds to what earlier pages filled instead of
     * starting from zero.
     */
    private var progressTutorial = 0
    var countTimeOpenAds: CountDownTimer? = null

    /**
     * Both limits default to 10000 ms; showSplash compares time with maxTimeIsEmpty by value, so
     * with equal defaults its empty-cache guard does not fire for a default call.
     */
    var maxTimeIsEmpty = 10 * 1000L
    var maxTimeCheckOpenApp = 10 * 1000L

    var squareProgressBar1: ProgressBar? = null

    var mpOpenAppLayoutViewPage: ViewPager2? = null
    /**
     * Used as the tutorial's next button; its icon becomes ic_next_intro when paging is allowed
     * and returns to ic_next_un_select on each page change.
     */
    var mpOpenAppImgSelectOne: ImageView? = null

    /**
     * Per-page timer length in ms: 0 until the end of init, 500 from then on, and raised to 1000
     * by countTime when neither ad flag is set.
     */
    private var totalMax = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_manager_intro,
            this, true)

        squareProgressBar1 = findViewById(R.id.squareProgressBar1)
        mpOpenAppLayoutViewPage = findViewById(R.id.viewPagerIntro)
        mpOpenAppImgSelectOne = findViewById(R.id.squareProgressBar)

        // listener() dereferences mpOpenAppImgSelectOne with !!, so it must run after the
        // findViewById lookups above.
        listener()

        initFragment()
        initViewPager()

        checkViewTutorial()

        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.llViewAdsIntro),
            InstanceConnectLibWithAds.nativeSmall)
        totalMax = 500
    }

    fun isShowView(): Boolean {
        return findViewById<RelativeLayout>(R.id.rootViewTutorial).isVisible
    }

    /**
     * Empty cache hides every panel and starts a 10 s first-time splash; exactly one entry shows
     * the rate panel and passes isShowRate true so showSplash does not bail out; any other count
     * runs the default splash.
     */
    private fun checkViewTutorial() {
        if (hawkUtils.getListAllDataCache().isEmpty()) {
            findViewById<RelativeLayout>(R.id.llViewIntro).visibility = GONE
            findViewById<LinearLayout>(R.id.llViewSlide).visibility = GONE
            findViewById<RelativeLayout>(R.id.llViewLoading).visibility = GONE
            findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility = GONE
            // showSplash sets llViewLoading back to VISIBLE, so only the other three panels stay
            // hidden.
            showSplash(maxTimeIsEmpty, true, false)
        } else {
            if (hawkUtils.getListAllDataCache().size == 1) {
                findViewById<LinearLayout>(R.id.llViewSlide).visibility = GONE
                findViewById<RelativeLayout>(R.id.llViewLoading).visibility = GONE
                findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility = VISIBLE
                showSplash(maxTimeCheckOpenApp, true, true)
            } else {
                showSplash()
            }
        }
    }

    var llAdsRate: LinearLayout? = null

    /**
     * Fills llAdsRate with a small native ad; llAdsRate is a public field that stays null unless a
     * caller assigns it.
     */
    private fun loadAdsSplash() {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        InstanceConnectLibWithAds.loadAdsNative(llAdsRate, InstanceConnectLibWithAds.nativeSmall)
    }

    /**
     * Swaps loading for the intro pager and slide; with one cache entry it instead leaves only the
     * rate panel visible, matching checkViewTutorial's one-entry case.
     */
    private fun showViewIntro() {
        Log.d("LOC_VP_ADSS", "showViewIntro")
        findViewById<RelativeLayout>(R.id.llViewLoading).visibility = GONE

        findViewById<RelativeLayout>(R.id.llViewIntro).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.llViewSlide).visibility = VISIBLE
        if (hawkUtils.getListAllDataCache().size == 1) {

            findViewById<RelativeLayout>(R.id.llViewLoading).visibility = GONE
            findViewById<LinearLayout>(R.id.llViewSlide).visibility = GONE

            findViewById<RelativeLayout>(R.id.llViewIntro).visibility = GONE
            findViewById<LinearLayout>(R.id.llViewRateSplash)!!.visibility = VISIBLE
        }
    }

    /**
     * The flags are stored before the views change, so countTime and the finish paths on later
     * pages read the values passed here.
     */
    fun showIntro(isInter: Boolean, isOpenAds: Boolean) {
        this.isInter = isInter
        this.isOpenAds = isOpenAds

        showViewIntro()
    }

    /**
     * An empty cache with a time other than maxTimeIsEmpty, or a single entry without isShowRate,
     * ends the overlay through hideSlide at once. Otherwise it shows loading, starts the logo
     * animation and cancels any running countdown before starting a new one, so two timers never
     * drive the same state.
     */
    fun showSplash(time: Long = maxTimeCheckOpenApp, isFirstTime: Boolean = false, isShowRate: Boolean = false) {
        if (hawkUtils.getListAllDataCache().isEmpty() && time != maxTimeIsEmpty) {
            hideSlide()
            return
        }
        if (hawkUtils.getListAllDataCache().size == 1 && !isShowRate) {
            hideSlide()
            return
        }
        findViewById<LinearLayout>(R.id.llViewSlide)!!.visibility = GONE
        findViewById<RelativeLayout>(R.id.llViewLoading)!!.visibility = VISIBLE
        startAnimation()
        countTimeOpenAds?.cancel()

        reloadTimeOpenAds(time, isFirstTime)
    }

    /**
     * Leaves the finish decision to the activity's home listener; nothing happens when that
     * listener is null.
     */
    private fun checkAdsTutorial() {
        (context as UiHomeActivity).mOnHomeListener?.onCheckInterstitialAds()
    }

    /**
     * progress is the per-step amount: for 10000 ms, 10000 / 100 = 100 and 100 / 100 = 1; for 5000
     * ms it is 100 / 50 = 2. maxTime must be at least 100 ms, or the Long divisor is zero and the
     * division throws ArithmeticException.
     */
    private fun reloadTimeOpenAds(maxTime: Long, isFirstTime: Boolean) {
        progressOpenAds = 0
        val maxProgress = 100
        val progress = maxProgress / (maxTime / maxProgress)
        countTimeOpenAds = OpenAdsCountDownTimer(maxTime, this, progress, isFirstTime)
        countTimeOpenAds?.start()
    }

    fun hideSlide() {
        // The fade starts after 300 ms and only if the root is still visible; the root turns GONE
        // once the 400 ms alpha fade stops.
        Handler(Looper.getMainLooper()).postDelayed({
            if (findViewById<RelativeLayout>(R.id.rootViewTutorial).isVisible) {
                ViewAnimator.animate(findViewById<RelativeLayout>(R.id.rootViewTutorial))
                    .alpha(1f, 0f)
                    .duration(400)
                    .start()
                    .onStop {
                        findViewById<RelativeLayout>(R.id.rootViewTutorial).visibility =
                            GONE
                    }
            }

        }, 300)

        // The timer cancel, cache entry and permission request run immediately, before the delayed
        // fade.
        countTimeOpenAds?.cancel()

        // Each call adds one entry, so on the next launch checkViewTutorial moves from the empty
        // case to the one-entry case and then beyond.
        hawkUtils.addCacheItem(true)

        (context as UiHomeActivity).runOnUiThread {
            (context as UiHomeActivity).requestMultiplePermissionWithListener()
        }
    }

    /**
     * Insertion order is page order; changeTitlePage and the position >= 5 ads checks treat the
     * save-gif page as index 5.
     */
    private fun initFragment() {
        listFragment.add(IntroChooseFragment())
        listFragment.add(IntroBoomerangFragment())
        listFragment.add(IntroEditTimeFragment())
        listFragment.add(IntroAddTextStickerFragment())
        listFragment.add(IntroAddFrameFragment())
        listFragment.add(IntroSaveGifFragment())
    }


    private fun initViewPager() {
        pagerAdapter = FrameViewPagerAdapter((context as FragmentActivity).supportFragmentManager,
            listFragment)
        // Swiping is off, so pages change only through setCurrentItem from the next button.
        mpOpenAppLayoutViewPage!!.isUserInputEnabled = false
        mpOpenAppLayoutViewPage!!.adapter = pagerAdapter
        mpOpenAppLayoutViewPage!!.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Closes the next-button gate until countTime reopens it for this page.
                isClickStart = false

                changeTitlePage(position)
                countTime()

                // Shows the native ad container only on the last page.
                if (position >= 5) {
                    findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility = VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility = GONE
                }
            }
        })
    }

    /**
     * maxTime uses totalMax as the previous call left it: the first page gives 500 * 6 = 3000, so
     * timeTick is 30 ms. With isInter the bar jumps to 100 / 6 = 16 times the page index plus 1
     * (page 2 gives 33) and paging opens at once. With neither flag the timer runs 1000 ms at 1000
     * * 6 / 100 = 60 ms ticks; with only isOpenAds it runs 500 ms, at 60 ms if the previous page
     * ran 1000 ms.
     */
    private fun countTime() {
        val maxTime = totalMax * listFragment.size
        totalMax = 500

        var timeTick = maxTime / 100F
        var tickProgress = 1
        Log.d("LOC_VP_TIME", "isInter=" + isInter)
        Log.d("LOC_VP_TIME", "isOpenAds=" + isOpenAds)

        if (isInter) {
            tickProgress = 100 / listFragment.size
            progressTutorial =
                tickProgress * mpOpenAppLayoutViewPage!!.currentItem + 1
            squareProgressBar1!!.progress = progressTutorial
            mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_intro)
            isClickStart = true
            return
        }
        if (!isInter && !isOpenAds) {
            totalMax = 1000
            timeTick = 1000 * listFragment.size / 100F
        }


        // Each tick adds tickProgress (1) to the shared bar, so a 500 ms run at 30 ms adds about
        // 16 points; CountDownTimer tick counts are approximate.
        object : CountDownTimer(totalMax.toLong(), timeTick.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                progressTutorial += tickProgress
                squareProgressBar1!!.progress = progressTutorial
            }

            override fun onFinish() {
                // A finished page timer reopens the gate; after the sixth finish the bar is set to
                // exactly 100 instead of whatever the ticks summed to.
                indexFrame++
                isClickStart = true
                mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_intro)
                if (indexFrame == listFragment.size) {
                    progressTutorial = 100
                    squareProgressBar1!!.progress = progressTutorial
                }
            }
        }.start()
    }

    /**
     * Next-button gate: false while a page's timer runs, true once it finishes, or right away in
     * the isInter path.
     */
    private var isClickStart = false

    /**
     * Each case sets one page title with the same semibold font; an index outside 0..5 leaves the
     * text unchanged but still resets the button icon.
     */
    private fun changeTitlePage(index: Int) {
        mpOpenAppImgSelectOne!!.setImageResource(R.drawable.ic_next_un_select)
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_choose)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
            1 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_boomerang)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
            2 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_edit)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
            3 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_addtext)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
            4 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_frame)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
            5 -> {
                findViewById<TextView>(R.id.txtTitleInTro).text =
                    context.resources.getString(R.string.title_intro_save_gif)
                findViewById<TextView>(R.id.txtTitleInTro).typeface =
                    ResourcesCompat.getFont(context, R.font.montserrat_semibold)!!
            }
        }
    }

    /**
     * Serves the prebuilt fragment instances instead of creating new ones, keyed by hashCode so
     * getItemId and containsItem agree; the lifecycle comes from the host UiHomeActivity.
     */
    inner class FrameViewPagerAdapter(fragmentManager: FragmentManager,
                                      var fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, (context as UiHomeActivity).lifecycle) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.find { it.hashCode().toLong() == itemId } != null
        }
    }

    private fun listener() {
        // Consume clicks so they don't reach the views underneath
        findViewById<LinearLayout>(R.id.llViewSlide).setOnClickListener { print(false) }
        findViewById<RelativeLayout>(R.id.llViewLoading).setOnClickListener { print(false) }
        findViewById<LinearLayout>(R.id.llViewRateSplash)?.setOnClickListener { print(false) }

        // On the rate panel, "later" ends the overlay when isOpenAds is set and otherwise passes
        // the decision to the activity.
        findViewById<TextView>(R.id.btnLater)!!.setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (isOpenAds) {
                    hideSlide()
                } else {
                    checkAdsTutorial()
                }
            }
        })

        findViewById<TextView>(R.id.btnRateNow)!!.setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                (context as UiHomeActivity).mOnHomeListener?.onClickBtnRateUs()
            }
        })

        // Ignored until the current page's timer opens the gate. Below the last page it moves
        // forward one page with smooth scroll; on page 5, index is 6, past the end, so the finish
        // branch below runs.
        mpOpenAppImgSelectOne!!.setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (!isClickStart) {
                    return
                }
                // Re-reads interstitial readiness so the next page's countTime uses the current ad
                // state.
                isInter = AdsManager.getInstance().isInterstitialLoaded()
                val index = mpOpenAppLayoutViewPage!!.currentItem + 1
                if (index <= listFragment.size - 1) {
                    mpOpenAppLayoutViewPage!!.setCurrentItem(mpOpenAppLayoutViewPage!!.currentItem + 1,
                        true)
                }

                if (mpOpenAppLayoutViewPage!!.currentItem >= 5) {
                    findViewById<LinearLayout>(R.id.llViewAdsIntro).visibility = VISIBLE
                    // A tap on the last page has index past the end, which finishes the intro
                    // instead of paging, once: the gate closes so a second tap does nothing.
                    if (index > listFragment.size - 1) {
                        isClickStart = false
                        if (isOpenAds) {
                            hideSlide()
                        } else {
                            checkAdsTutorial()
                        }
                    }
                }
            }

        })
    }


    /**
     * Assigned in initViewPager during init; as a lateinit property it throws if read before that.
     */
    lateinit var pagerAdapter: FrameViewPagerAdapter

    private var introListener: IntroListener? = null

    fun setIntroListener(callBack: IntroListener) {
        introListener = callBack
    }

    interface IntroListener {
        fun onNext()
    }

    private fun startAnimation() {
        startAnimationSplash()
    }

    /**
     * The logo slides up from 2500 px below into place over 2 s; only then is the title made
     * visible and faded in over 3 s.
     */
    private fun startAnimationSplash() {
        ViewAnimator.animate(findViewById<RelativeLayout>(R.id.uiHomeLayoutLogo))
            .translationY(2500f, 0f)
            .duration(2000)
            .start()
            .onStop {
                findViewById<TextView>(R.id.uiHomeTvTitleApp).visibility = VISIBLE

                ViewAnimator.animate(findViewById<TextView>(R.id.uiHomeTvTitleApp))
                    .fadeIn()
                    .duration(3000)
                    .start()
                    .onStop {
                    }
            }
    }
}
