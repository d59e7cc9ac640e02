/*
 * One page of a story pager that shows either an ad container or a template video, chosen by
 * dataVideo.type. For an item page, onViewCreated fills the texts through updateUi, which calls
 * configData to build the cover, video and data URLs. It then sets up listeners and calls setData,
 * which loads the video into a lazily built ExoPlayer. The media source is built on an io thread
 * and attached on the main thread, and playback starts at once only when indexList equals
 * positionClick. Lifecycle callbacks record stateFragment and pause or release the player. The
 * apply button's rule depends on item.type: FREE, VIP, or ADS, which is unlocked by a cached
 * rewarded view.
 */
package g3.videov2.module.uihome.template.view.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.template.StateFragment
import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.DataVideo
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.utils.BaseRx
import g3.videov2.module.uihome.utils.Constants

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StoryVideoViewFragment : Fragment(R.layout.fragment_story_view) {

    /**
     * Stores the ad view on dataVideo only if none is set yet, and inserts it right away on ad
     * pages. dataVideo must be set first, or both checks see null and nothing happens. On ad pages
     * the view must already exist, because addAds calls requireView, which throws otherwise.
     */
    fun setAds(ads: LinearLayout) {
        if (dataVideo?.viewAds == null) {
            dataVideo?.viewAds = ads
        }
        if (dataVideo?.type == StoriesPagerVideoAdapter.TypeStory.TYPE_ADS) {
            addAds()
        }
    }

    /**
     * Set by newInstance. It decides the page type, the URLs built in configData and whether
     * playback starts on its own.
     */
    var dataVideo: DataVideo? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block runs only for TYPE_ITEM pages. Order matters: updateUi fills storyUrl and
        // item, and createVariable sets hawkUtils, before setData reads both. If templateData is
        // null, storyUrl stays empty and prepareMedia rejects it. The host activity must be a
        // UiHomeActivity for the cast to succeed.
        checkType {
            if (Constants.isVip()) {
                requireView().findViewById<View>(R.id.viewFakeAds).visibility = View.GONE
            }
            dataVideo?.templateData?.let {
                updateUi(false, it, context as UiHomeActivity)
            }
            createVariable()
            listener()
            setData()
        }
    }

    private fun createVariable() {
        // hawkUtils under this key records story URLs that were unlocked by watching a rewarded
        // ad.
        stateFragment = StateFragment.CREATE
        hawkUtils = HawkUtils("CACHE_VIDEO_TMP")
    }

    /**
     * Shows exactly one of the two containers. Any type other than TYPE_ITEM, including a null
     * dataVideo, takes the ad branch.
     */
    private fun checkType(typeItem: () -> Unit) {
        if (dataVideo?.type == StoriesPagerVideoAdapter.TypeStory.TYPE_ITEM) {
            requireView().findViewById<View>(R.id.viewItemStory).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.rlViewAdsStory).visibility = View.GONE
            typeItem.invoke()
        } else {
            requireView().findViewById<View>(R.id.viewItemStory).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.rlViewAdsStory).visibility = View.VISIBLE
            addAds()
        }
    }

    /**
     * The container is emptied first, so the count check passes and the stored ad view is moved
     * in, if one exists.
     */
    private fun addAds() {
        val ll: LinearLayout? = requireView().findViewById<LinearLayout>(R.id.rlViewAdsStory)
        ll?.removeAllViews()

        val layout = requireView().findViewById<LinearLayout>(R.id.rlViewAdsStory)
        val count = layout!!.childCount

        if (count <= 0) {
            if (dataVideo != null && dataVideo?.viewAds != null) {
                val view = dataVideo?.viewAds
                val tempUserView = requireView().findViewById<ViewGroup>(R.id.rlViewAdsStory)
                if (tempUserView.childCount > 0) {
                    tempUserView.removeAllViews()
                }
                // Detach the ad view from its previous container before re-adding it
                if (view != null && view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                if (view != null) {
                    requireView().findViewById<ViewGroup>(R.id.rlViewAdsStory).addView(view)
                }
            }
        }
    }

    /**
     * Ad pages return at once. A call that comes within 1000 ms of time returns early and
     * refreshes time. time starts at 0 and is only written on that early return, so the first call
     * always proceeds.
     */
    fun updateUi(fromData: Boolean, templateData: TemplateData, uiHomeActivity: UiHomeActivity) {
        if (dataVideo?.type == StoriesPagerVideoAdapter.TypeStory.TYPE_ADS) {
            return
        }
        if (System.currentTimeMillis() - time < 1000) {
            time = System.currentTimeMillis()
            return
        }
        // true hands off to updateData. false rebuilds from dataVideo, and any exception there is
        // printed, so the counters below still run with whatever item holds.
        if (fromData)
            updateData(templateData, uiHomeActivity)
        else {
            try {
                getAndroidId(uiHomeActivity)
                configData()
                // The callback's int is stored in positionIndexDeviceId, which changeTitleLike
                // later uses as the index to remove when the result is true.
                isFavorite = Constants.isDeviceAndroid(androidId, item?.favorite) { positionIndexDeviceId = it }
                setImageFavorite(isFavorite)
                requireView().findViewById<AppCompatTextView>(R.id.text_view_account_handle).text = item?.description.toString()
                requireView().findViewById<AppCompatTextView>(R.id.text_view_video_description).text = titleHashTag
                loadThumb()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A null count sets the text to null, which a TextView shows as empty. Otherwise
        // prettyCount formats the number.
        requireView().findViewById<AppCompatTextView>(R.id.imgDownloadView)?.text =
            if (item != null && item!!.download != null)
                Constants.prettyCount(item!!.download!!).toString()
            else null
        requireView().findViewById<AppCompatTextView>(R.id.imgViewVideo)?.text =
            if (item != null && item!!.view != null)
                Constants.prettyCount(item!!.view!!).toString()
            else null

        // Overwrites the raw size that setImageFavorite wrote with the prettyCount form. It is
        // left null when there is no favorite list.
        requireView().findViewById<AppCompatTextView>(R.id.imgSizeFavorite)
            ?.let {
                it.text =
                    item?.favorite?.size?.let {
                        Constants.prettyCount(it).toString()
                    }
            }
    }


    /**
     * Stays -1 until the isDeviceAndroid callback supplies an index.
     */
    private var positionIndexDeviceId = -1
    /**
     * Read from Settings.Secure.ANDROID_ID only while empty, then cached for the life of the
     * fragment.
     */
    private var androidId = ""
    private fun getAndroidId(uiHomeActivity: UiHomeActivity) {
        if (androidId.length > 0) return
        androidId = Settings.Secure.getString(
            uiHomeActivity.contentResolver, Settings.Secure.ANDROID_ID
        )
    }
    /**
     * Builds a space-led list with each tag underlined, for example hashtags a and b give
     * " #a #b". Needs item and its hashtag list to be non-null.
     */
    private val titleHashTag: CharSequence
        get() {
            val text = SpannableStringBuilder()
            // The !! throws NullPointerException when item or its hashtag list is null. In
            // updateUi this is caught, and the thumbnail load after it is skipped.
            for (index in item?.hashtag?.indices!!) {
                val textHashtag = "#${item?.hashtag!![index].name}"
                var spannableString = SpannableString(textHashtag)
                var underline = UnderlineSpan()
                // The span covers the whole "#name" but not the space before it, so only the tags
                // are underlined.
                spannableString.setSpan(underline, 0, textHashtag.length, 0)

                text.append(" ").append(spannableString)
            }
            return text
        }

    /**
     * Whether this device's id is currently in item.favorite. It picks the heart icon and the like
     * or unlike branch.
     */
    private var isFavorite = false

    /**
     * Loads cover.jpg from linkThumb, with a 20% size preview first, disk caching and no memory
     * cache. The image stays visible until the player reports STATE_READY.
     */
    private fun loadThumb() {
        Glide
            .with(requireContext()).load(linkThumb).thumbnail(0.2f).diskCacheStrategy(
            DiskCacheStrategy.ALL
        )
            .skipMemoryCache(true).into(requireView().findViewById<ImageView>(R.id.imgViewThumb))
    }

    /**
     * Null until createVariable runs. The !! in checkTypeUse and checkShowViewVideoAds throws if
     * those run earlier.
     */
    private var hawkUtils: HawkUtils<String>? = null
    /**
     * linkThumb, nameFolder, linkData and storyUrl are written by configData. linkUrl holds the
     * URL prepareMedia accepted and is cleared by releasePlayer.
     */
    private var linkThumb = ""
    private var nameFolder = ""
    private var linkData = ""
    private var storyUrl = ""
    private var linkUrl = ""
    private var positionIndex = 0
    private var positionCate = 0
    /**
     * The current template entry, chosen by configData. Its type, favorite, hashtag and counters
     * drive the UI.
     */
    var item: ListDatum? = null
    /**
     * Timestamp for updateUi's 1000 ms gate.
     */
    var time: Long = 0L
    /**
     * Every branch builds startLink + folder + "/" + n + "/cover.jpg", "video.mp4" or "data.zip",
     * with a 1-based folder number n. It returns early when dataVideo or its templateData is null,
     * which leaves the URLs empty.
     */
    private fun configData() {
        if (dataVideo == null) return
        if (dataVideo!!.templateData == null) return

        val templateData = dataVideo?.templateData
        // Search results read the entry at positionItem. For example, folder "F" with
        // positionListData 4 gives startLink + "F/5/video.mp4" and nameFolder "F5".
        if (dataVideo!!.isSearch) {
            val listData = dataVideo!!.listData
            val position = dataVideo!!.positionItem
            val nameFolder = listData!![position].nameFolder
            val nextPosition = listData[position].positionListData + 1

            item = listData[position].listDatum!!
            linkThumb = templateData!!.startLink + nameFolder + "/" + nextPosition + "/cover.jpg"
            storyUrl = templateData.startLink + nameFolder + "/" + nextPosition + "/video.mp4"
            linkData = templateData.startLink + nameFolder + "/" + nextPosition + "/data.zip"
            this.nameFolder = nameFolder + nextPosition.toString()
            positionIndex = listData[position].positionListData
            positionCate = listData[position].catePosition
        } else {
            val nameFile = dataVideo!!.database?.nameFolder
            // In the "All" view each entry carries its own folder, and n is indexAmazon + 1.
            // positionIndex and positionCate both take the item's indexCate, and the !! throws if
            // indexAmazon or indexCate is null.
            if (nameFile == "All") {
                val linkFolder =
                    dataVideo!!.database!!.listData!![dataVideo!!.positionItem].nameFolder
                val positionListData =
                    dataVideo!!.database!!.listData!![dataVideo!!.positionItem].indexAmazon

                val nextPosition = positionListData!! + 1
                item =
                    dataVideo!!.database!!.listData!![dataVideo!!.positionItem]

                val startLink = templateData!!.startLink

                linkThumb = "$startLink$linkFolder/$nextPosition/cover.jpg"
                linkData = "$startLink$linkFolder/$nextPosition/data.zip"
                storyUrl = "$startLink$linkFolder/$nextPosition/video.mp4"

                nameFolder = "$linkFolder$nextPosition"
                positionIndex = item?.indexCate!!
                positionCate = item?.indexCate!!
            } else {
                // In a single category, n is positionItem + 1. For example, nameFolder "F" with
                // positionItem 0 gives startLink + "F/1/cover.jpg" and nameFolder "F1". A null
                // listData leaves item null, but the URLs are still built.
                item = dataVideo!!.database?.listData?.get(dataVideo!!.positionItem)

                val startLink = templateData!!.startLink
                val linkFolder = dataVideo!!.database?.nameFolder
                val nextPosition = (dataVideo!!.positionItem + 1).toString()

                linkThumb = "$startLink$linkFolder/$nextPosition/cover.jpg"
                linkData = "$startLink$linkFolder/$nextPosition/data.zip"
                storyUrl = "$startLink$linkFolder/$nextPosition/video.mp4"

                nameFolder = linkFolder + nextPosition
                positionIndex = dataVideo!!.positionItem
                positionCate = dataVideo!!.database?.index!!
            }
        }
    }

    private fun listener() {
        // The back button forwards to the host activity's onBackPressed, which needs a non-null
        // context that is an Activity.
        requireView().findViewById<ImageView>(R.id.icbackVideoTmp).run {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this) { _, event ->
                this@StoryVideoViewFragment.context?.let {
                    (it as Activity).onBackPressed()
                }
            }
        }
        // Returning true consumes every touch on the player. Each ACTION_UP toggles play and pause
        // by the current isPlaying value, even after a drag.
        requireView().findViewById<PlayerView>(R.id.player_view_story).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                isMove = true
            } else if (event.action == MotionEvent.ACTION_UP) {
                if (simplePlayer?.isPlaying == true) pauseVideo() else resumeVideo()
            }
            true
        }



        // The local favorite list and the icon update first through changeTitleLike, then
        // pushDataLike receives the changed item.
        requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like).setOnClickListener {
            item?.let {
                changeTitleLike(it)
                pushDataLike(it)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.txtViewUser).run {
            // A press on this view runs the type check for the current item.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this) { _, event ->
                checkTypeUse(item)
            }
        }

    }

    /**
     * A null item or any type other than FREE, VIP or ADS does nothing.
     */
    private fun checkTypeUse(item: ListDatum?) {
        when (item?.type) {
            "FREE" -> {
                applyTmp()
            }
            "VIP" -> {
                if (Constants.isVip()) {
                    applyTmp()
                } else {
                    (context as UiHomeActivity).mOnHomeListener?.onClickVipTmp()
                }
            }
            "ADS" -> {
                // An ADS item applies directly if storyUrl was cached after an earlier rewarded
                // view, or if the user is VIP. Otherwise a rewarded video is shown first.
                if (hawkUtils?.isItemExist(storyUrl)!! || Constants.isVip()) {
                    applyTmp()
                } else {
                    showAdsAndApply()

                }
            }
        }
    }


    private fun showAdsAndApply() {
        // Inside the callback passed to showVideo, storyUrl is cached so later taps skip the ad.
        // The buttons are then refreshed before the template is applied.
        InstanceConnectLibWithAds.showVideo {

            hawkUtils?.addCacheItem(storyUrl)
            checkShowViewVideoAds()
            applyTmp()

        }

    }

    /**
     * Membership is checked again so that positionIndexDeviceId is current before removal. The
     * casts require favorite to be a non-null ArrayList, or they throw. For example, with 3
     * favorites and this device at index 1, the entry is removed and the count shows 2.
     */
    private fun changeTitleLike(item: ListDatum) {
        isFavorite = Constants.isDeviceAndroid(androidId, item.favorite) { positionIndexDeviceId = it }
        if (isFavorite) {
            (item.favorite as ArrayList<Favorite>).removeAt(positionIndexDeviceId)
            setImageFavorite(false)
            ViewAnimator
                .animate(requireView().findViewById<ImageView>(R.id.image_view_option_like))
                .scale(.0f, 1f)
                .duration(150)
                .start()
        } else {
            (item.favorite as ArrayList<Favorite>).add(Favorite(androidId))
            setImageFavorite(true)
            ViewAnimator
                .animate(requireView().findViewById<ImageView>(R.id.image_view_option_like))
                .scale(.0f, 1f)
                .duration(200)
                .start()
        }
        // Replaces the raw size that setImageFavorite just wrote with the prettyCount form.
        requireView().findViewById<AppCompatTextView>(R.id.imgSizeFavorite)
            ?.text = Constants.prettyCount(item.favorite!!.size).toString()
    }

    /**
     * Creates a new player each time it is called. It is reached only through getPlayer, which
     * calls it when no player exists.
     */
    private fun prepareVideoPlayer() {
        simplePlayer = SimpleExoPlayer.Builder(requireContext()).build()
    }

    /**
     * Needs storyUrl from configData and hawkUtils from createVariable, so it must run after both.
     */
    private fun setData() {
        prepareMedia(storyUrl)
        showView()
    }

    private var mCacheDataSourceFactory: DataSource.Factory? = null
    /**
     * Both factories are rebuilt on every prepareMedia call. The HTTP one follows redirects
     * between http and https.
     */
    private var mDefaultDataSourceFactory: DefaultDataSourceFactory? = null
    private var mHttpDataSourceFactory: HttpDataSource.Factory? = null
    /**
     * An ADS item already unlocked in hawkUtils shows btnVideoUser; a locked one shows
     * btnAdsVideo.
     */
    private fun checkShowViewVideoAds() {
        if (hawkUtils?.isItemExist(storyUrl)!!) {
            goneViewType(requireView().findViewById<TextView>(R.id.btnVideoUser))
        } else {
            goneViewType(requireView().findViewById<LinearLayout>(R.id.btnAdsVideo))
        }
    }

    /**
     * FREE shows btnVideoUser, VIP shows btnAdsVip whether or not the user is VIP, and ADS depends
     * on the cache. Exceptions, such as a null hawkUtils, are only printed.
     */
    private fun showView() {
        try {
            when (item?.type) {
                "FREE" -> {
                    goneViewType(requireView().findViewById<TextView>(R.id.btnVideoUser))
                }
                "VIP" -> {
                    goneViewType(requireView().findViewById<LinearLayout>(R.id.btnAdsVip))

                }
                "ADS" -> {
                    checkShowViewVideoAds()
                }
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Hides all three buttons, then shows the view that was passed in, so only that one stays
     * visible.
     */
    private fun goneViewType(view: View) {
        requireView().findViewById<TextView>(R.id.btnVideoUser)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.btnAdsVideo)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.btnAdsVip)?.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    /**
     * Writes the raw favorite size, which becomes the text "null" when the list is null, and swaps
     * the heart drawable. Both callers then overwrite the count with prettyCount.
     */
    private fun setImageFavorite(isSelected: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.imgSizeFavorite)?.text =
            item?.favorite?.size.toString()
        if (isSelected) {
            requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                ?.setImageResource(R.drawable.ic_favorite_select)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                ?.setImageResource(R.drawable.ic_favorite_white_video_tmp)
        }
    }

    /**
     * Set on ACTION_MOVE in the player's touch listener.
     */
    private var isMove = false
    override fun onPause() {
        super.onPause()
        // Pausing here shows the play icon. onResume does not restart playback.
        stateFragment = StateFragment.PAUSE
        pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        stateFragment = StateFragment.RESUME
        Log.d(tagCustom, "onResume linkUrl = " + linkUrl)
        // Only the play icon is hidden, and only if the player is already playing. Playback itself
        // is not resumed.
        if (simplePlayer?.isPlaying == true) {
            requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility =
                View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        stateFragment = StateFragment.STOP
        Log.d(tagCustom, "onStop linkUrl = " + linkUrl)
        pauseVideo()
    }

    /**
     * The player is released here, not in onStop, so a page that comes back from stop keeps its
     * loaded media.
     */
    override fun onDestroy() {
        super.onDestroy()
        stateFragment = StateFragment.DESTROY
        releasePlayer()
    }

    private var simplePlayer: SimpleExoPlayer? = null
    /**
     * Builds the player on first use and returns the same instance until releasePlayer sets it to
     * null.
     */
    private fun getPlayer(): SimpleExoPlayer? {
        if (simplePlayer == null) {
            prepareVideoPlayer()
        }
        return simplePlayer

    }

    private val tagCustom = "StoryVideoViewFragment"
    /**
     * Restarts from position 0 and shows the spinner and the thumbnail until STATE_READY hides
     * them. It does nothing to a player that is not yet built.
     */
    fun playVideo() {
        Log.d(tagCustom, "playVideo linkUrl = " + linkUrl)
        simplePlayer?.playWhenReady = true
        simplePlayer?.seekTo(0)
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgViewThumb)?.visibility = View.VISIBLE
    }

    private fun prepareMedia(linkUrlParam: String) {
        // A URL that does not start with "http", including an empty storyUrl, is logged and
        // ignored. linkUrl keeps its old value. This log uses the Fragment's tag property, not
        // tagCustom.
        if (!linkUrlParam.startsWith("http")) {
            Log.d(tag, "prepareMedia ERROR linkUrl = " + linkUrl)
            return
        }
        linkUrl = linkUrlParam
        Log.d(tag, "prepareMedia linkUrl = " + linkUrl)
        val rx = BaseRx()
        // The block runs on an io thread and calls requireContext, so the fragment must still be
        // attached by then. It emits one source and never completes.
        rx.composite.add(Observable.create<ProgressiveMediaSource> {
            mHttpDataSourceFactory =
                DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
            mDefaultDataSourceFactory = DefaultDataSourceFactory(
                requireContext(), mHttpDataSourceFactory!!
            )
            simplePlayer = getPlayer()

            val mediaItem = MediaItem.fromUri(Uri.parse(linkUrl))
            val mediaSource: ProgressiveMediaSource =
                ProgressiveMediaSource.Factory(mDefaultDataSourceFactory!!).createMediaSource(mediaItem)
            it.onNext(mediaSource)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Runs on the main thread. It attaches the source with a position reset and binds the
            // player to the view. It autoplays only the page whose indexList matches
            // positionClick, loops the single item, then prepares it.
            simplePlayer?.setMediaSource(it, true)
            requireView().findViewById<PlayerView>(R.id.player_view_story).setPlayer(
                simplePlayer
            )
            simplePlayer?.playWhenReady = false
            Log.d("LOC_VP_ITEM", "dataVideo?.indexList=" + dataVideo?.indexList.toString())
            Log.d("LOC_VP_ITEM", "dataVideo?.positionClick=" + dataVideo?.positionClick.toString())
            if (dataVideo?.indexList == dataVideo?.positionClick) {
                simplePlayer?.playWhenReady = true
            }
            simplePlayer?.repeatMode = Player.REPEAT_MODE_ONE
            simplePlayer?.seekTo(0, 0)
            simplePlayer?.prepare()
            simpleListener()
            // Disposing after the first source ends the subscription, since the source never
            // signals completion.
            rx.composite.dispose()
        }, Consumer {
            // Errors are only printed, so the page keeps showing its thumbnail.
            it.printStackTrace()
        }))
    }

    /**
     * BUFFERING records the state and shows the spinner. READY hides the thumbnail, play icon and
     * spinner. Other states are ignored. The host must be a UiHomeActivity, and the view must
     * still exist when an event arrives.
     */
    private fun simpleListener() {
        val uiActivity = context as UiHomeActivity
        simplePlayer?.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                when (state) {
                    Player.STATE_BUFFERING -> {
                        stateFragment = StateFragment.BUFFERING
                        uiActivity.runOnUiThread {
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility =
                                View.GONE
                        }
                    }
                    Player.STATE_READY -> {
                        uiActivity.runOnUiThread {
                            requireView().findViewById<ImageView>(R.id.imgViewThumb)?.visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility =
                                View.GONE
                            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                                View.GONE
                        }
                        Log.d(tagCustom, "STATE_READY linkUrl = " + linkUrl)
                    }
                }
            }
        })
    }

    private fun resumeVideo() {
        Log.d(tagCustom, "resumeVideo linkUrl = " + linkUrl)
        // The argument is evaluated only when the player exists, so the !! is never reached with a
        // null player. The play icon is hidden whatever the playback state.
        simplePlayer?.seekTo(simplePlayer!!.currentPosition)
        simplePlayer?.playWhenReady = true
        if (simplePlayer?.playbackState == Player.STATE_READY) {

        } else {

        }
        requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility = View.GONE
    }


    /**
     * Called by onPause, onStop and the tap toggle. It shows the play icon and clears the spinner
     * whether or not a player exists.
     */
    fun pauseVideo() {
        Log.d(tagCustom, "pauseVideo linkUrl = " + linkUrl)
        requireView().findViewById<ImageView>(R.id.imgPlayView)?.visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        simplePlayer?.pause()
        simplePlayer?.playWhenReady = false
    }

    /**
     * Clears linkUrl and drops the player, so a later getPlayer builds a new one.
     */
    fun releasePlayer() {
        Log.d(tagCustom, "onDestroy linkUrl = " + linkUrl)
        linkUrl = ""
        simplePlayer?.stop()
        simplePlayer?.release()
        simplePlayer = null
    }

    /**
     * Holds the latest lifecycle step or the BUFFERING state set by the player listener.
     */
    var stateFragment: StateFragment = StateFragment.CREATE

    private fun applyTmp() {}
    private fun updateData(templateData: TemplateData, uiHomeActivity: UiHomeActivity) {}
    private fun pushDataLike(item: ListDatum) {}

    companion object {
        /**
         * dataVideo is held in a field, not in the arguments Bundle. A fragment the system
         * recreates starts with it null, and checkType then takes the ad branch, where addAds
         * finds no view to insert.
         */
        fun newInstance(dataVideo: DataVideo): StoryVideoViewFragment {
            val fragment = StoryVideoViewFragment()
            fragment.dataVideo = dataVideo
            return fragment
        }
    }

}
