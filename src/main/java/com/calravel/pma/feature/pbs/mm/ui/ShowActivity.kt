/*
 * Shows one show's page. onCreate reads the show id and preloaded title from the intent extras and
 * asks the presenter to load the show. The ShowScreen.View overrides then fill in the title,
 * description, header, social links, season picker and up to four galleries. Each gallery is a
 * RecyclerView backed by GridAdapter, which can add a trailing "load more" row; OnMoreLookup asks
 * the presenter for the next page when that row attaches, and refreshGallery sets it up again.
 * mShowTitle and mForKids are set by those callbacks and read later when sharing and when
 * gotoVideo builds the player arguments.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.android.util.Ui
import com.calravel.commons.android.view.UpdatableWith
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.android.os.delegate
import com.calravel.commons.extension.android.os.delegateBundle
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.common.imageloader.Resizer
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo
import com.calravel.pma.feature.share.view.ShareUtils
import com.calravel.pma.toPmaIntent
import com.calravel.rbm.data.Station
import com.calravel.utils.UiUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.properties.ReadWriteProperty

@AndroidEntryPoint(com.calravel.app.BaseActivity::class)
class ShowActivity : Hilt_ShowActivity(), ShowScreen.View {
    /**
     * Lazy, so the intent is only read on first use in onCreate. Missing extras throw an
     * IllegalStateException. The wrapper reads and writes straight through the extras bundle.
     */
    val arguments by lazy {
        (intent.extras ?: error("activity launched incorrectly")).let { Arguments(it) }
    }

    /**
     * Field-injected, so it is only usable once super.onCreate has run.
     */
    @Inject
    internal lateinit var mPresenter: ShowScreen.Presenter

    /**
     * Null when the launching intent carried no show id. It is passed to loadShow and to
     * loadRecent.
     */
    private var mShowId: String? = null
    /**
     * Null until setTitle runs. It is used as the collection and parent name in gotoVideo.
     * formatShareMessage dereferences it with !!, so it must be set before sharing.
     */
    private var mShowTitle: String? = null
    /**
     * Set by enableChildSecurity. gotoVideo passes the inverse as the player's childSecurity flag.
     */
    private var mForKids = false

    /**
     * One instance is shared by every gallery grid. setupOnMoreLookup removes it before adding it,
     * so no grid ever holds it twice.
     */
    private val mOnMoreLookup = OnMoreLookup()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate so the value is already in place during base-class
        // setup.
        childSecurityCheckEnabled = false
        super.onCreate(savedInstanceState)
        // If the base setup already finished the activity, the layout and the load request are
        // skipped.
        if (isFinishing) {
            return
        }
        // Lets content draw under a transparent status bar. LAYOUT_STABLE keeps the insets steady
        // when system bars change.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.pbs__activity_show)
        val toolbar = findViewById<Toolbar>(R.id.header_toolbar)

        mShowId = arguments.showId
        // The request is made before the toolbar is configured. Results arrive later through the
        // View overrides.
        mPresenter.loadShow(mShowId)

        // The preloaded title only feeds accessibility descriptions here. The visible title is
        // written later by setTitle.
        val showTitle = arguments.showTitlePreloaded
        findViewById<View>(R.id.header).contentDescription = showTitle
        toolbar.contentDescription = showTitle

        setSupportActionBar(toolbar)
        supportActionBar!!.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The action bar shows no text, because the title is drawn in the layout's own title
            // view.
            actionBar.title = null
        }
        val expander = Expander(this)
        findViewById<View>(R.id.read_more).setOnClickListener(expander)

        // On narrow screens (under 350 after px2dp conversion of the pixel width), the season
        // selector's first child swaps in the short label. For example, a 320-wide screen gets the
        // short text.
        if (UiUtils.px2dp(Ctx.res().displayMetrics.widthPixels) < 350) {
            (findViewById<FrameLayout>(R.id.season_select).getChildAt(0) as TextView).let { tv -> tv.text = getString(R.string.pbs__show_activity_select_season_short) }
        }
    }

    override fun setTitle(cs: String) {
        // Kept for later share captions and video launches.
        mShowTitle = cs
        Ui.setText(findViewById(R.id.show), R.id.title, cs)
    }

    override fun setDescription(cs: CharSequence) {
        // API 24 and newer use compact mode, which separates block elements with single line
        // breaks. Older versions use the one-argument parser.
        val description =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(cs.toString(), Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(
                cs.toString()
            )
        Ui.setText(findViewById(R.id.show), R.id.description, description)
    }

    override fun setHeader(info: ViewInfo) {
        // The header reacts to taps only when the info carries an id. Otherwise the listener is
        // cleared, and the overlay and the info panel are hidden.
        val clickable = info.id != null
        val imageContainer = findViewById<View>(R.id.header_image_container)
        val imageInfo: View = Ui.find(imageContainer, R.id.info)
        imageContainer.setOnClickListener(
            if (!clickable) null else View.OnClickListener {
                mPresenter.selectAsset(
                    info.id
                )
            })
        Ui.setDisplaying(Ui.find(imageContainer, R.id.overlay), clickable)
        Ui.setVisibility(Ui.find(imageContainer, R.id.passport), info.passport)
        Ui.setDisplaying(imageInfo, clickable)
        // When the header is not clickable, title and subtitle are left untouched, because the
        // panel is hidden anyway.
        if (clickable) {
            Ui.setText(imageInfo, R.id.title, info.title)
            Ui.setText(imageInfo, R.id.subtitle, info.subtitle)
        }
        // A null image leaves whatever the image view already shows.
        info.image?.let { image ->
            findViewById<ImageView>(R.id.image).let { imageView ->
                ImageLoader.getInstance()
                    .displayImage(resizerUriForHeader(image), imageView)
            }
        }
    }

    override fun setLinks(links: List<Link>, showName: String) {
        val stayConnected = findViewById<View>(R.id.stay_connected)
        val linksContainer = Ui.find(stayConnected, R.id.stay_connected_links) as ViewGroup
        // The section is hidden for an empty list, but its title is still written.
        Ui.setDisplaying(stayConnected, links.isNotEmpty())
        Ui.setText(
            stayConnected, R.id.stay_connected_title, Ui.fromHtml(
                getString(
                    R.string.stay_connected_1s, showName
                )
            )
        )
        // Clearing first means repeated calls replace the buttons instead of adding more.
        linksContainer.removeAllViews()
        for (link in links) {
            linksContainer.addView(createLinkButton(link, linksContainer))
        }
    }

    override fun setSeasons(seasons: List<ViewInfo>, seasonIndex: Int) {
        // With no seasons, the selector, the season title and the whole control block are hidden.
        if (seasons.isEmpty()) {
            val seasonsView = findViewById<View>(R.id.season_select)
            val title = findViewById<TextView>(R.id.season_title)

            Ui.setDisplaying(seasonsView, false)
            Ui.setDisplaying(title, false)

            Ui.setDisplaying(findViewById(R.id.seasons_control), false)
        }
        else {
            showSeasonsControls(seasons, seasonIndex)
        }
    }

    /**
     * seasonIndex must be a valid index into seasons, or the first lookup throws. The selector is
     * shown only when there is more than one season, but the season title always shows. The dialog
     * lists the items with ArrayAdapter, which shows each ViewInfo's toString(). The dialog is
     * built once per call and reused on every tap.
     */
    fun showSeasonsControls(seasons: List<ViewInfo>, seasonIndex: Int) {
        this@ShowActivity.let { context ->
            val initialSeasonInfo = seasons[seasonIndex]

            val seasonsView = findViewById<View>(R.id.season_select)
            val title = findViewById<TextView>(R.id.season_title)

            Ui.setDisplaying(findViewById(R.id.seasons_control), true)
            Ui.setVisibility(seasonsView, seasons.size > 1)
            Ui.setDisplaying(title, true)

            val adapter: ArrayAdapter<ViewInfo> =
                ArrayAdapter(context, android.R.layout.simple_list_item_1, seasons)

            // The first entry stands for the most recent episodes
            val dialog = AlertDialog.Builder(context)
                .setTitle(getString(R.string.pbs__show_activity_select_season)).setSingleChoiceItems(
                    adapter, seasonIndex
                ) { dialog, which ->
                    val selected = adapter.getItem(which)!!
                    // For index 0 the selected entry's id is ignored. The recent list is reloaded
                    // by show id instead.
                    if (which == 0) {
                        mPresenter.loadRecent(mShowId)
                    } else {
                        mPresenter.selectSeason(selected.id)
                    }
                    // The label is updated right away, without waiting for the presenter's result.
                    title.text = selected.title
                    dialog.dismiss()
                }.create()

            title.text = initialSeasonInfo.title
            seasonsView.setOnClickListener { dialog.show() }
        }
    }

    override fun connectGallery(gallery: ShowScreen.Gallery, infos: List<ViewInfo>, hasMore: Boolean) {
        // Each gallery maps to its own panel. SHOW_EXTRAS and EXTRAS share one title string but
        // fill different panels (show_extras and clips).
        when (gallery) {
            ShowScreen.Gallery.EPISODES -> populate(gallery, findViewById(R.id.episodes), getString(R.string.pbs__show_activity_episodes), infos, hasMore)
            ShowScreen.Gallery.SHOW_EXTRAS -> populate(gallery, findViewById(R.id.show_extras), getString(R.string.pbs__show_activity_extras), infos, hasMore)
            ShowScreen.Gallery.SPECIALS -> populate(gallery, findViewById(R.id.specials), getString(R.string.pbs__show_activity_specials), infos, hasMore)
            ShowScreen.Gallery.EXTRAS -> populate(gallery, findViewById(R.id.clips), getString(R.string.pbs__show_activity_extras), infos, hasMore)
        }
    }

    override fun refreshGallery(gallery: ShowScreen.Gallery, hasMore: Boolean) {
        // Relies on connectGallery having run for the same gallery, because refresh dereferences
        // the existing adapter with !!.
        when (gallery) {
            ShowScreen.Gallery.EPISODES -> refresh(findViewById(R.id.episodes), hasMore)
            ShowScreen.Gallery.SHOW_EXTRAS -> refresh(findViewById(R.id.show_extras), hasMore)
            ShowScreen.Gallery.SPECIALS -> refresh(findViewById(R.id.specials), hasMore)
            ShowScreen.Gallery.EXTRAS -> refresh(findViewById(R.id.clips), hasMore)
        }
    }

    override fun gotoVideo(info: ViewInfo) {
        // The video value holds either a playable path on the right or a value on the left that is
        // handed to PbsVideoBackupActivity. It must be non-null here.
        if (info.video!!.isRight) {
            // The ad index and ad layout keys are present but carry null values.
            val metadata: Map<String, String?> = mapOf(
                "METADATA_KEY_AD_INDEX" to null,
                "METADATA_KEY_AD_LAYOUT" to null,
                "METADATA_KEY_PBS_ASSET_SLUG" to info.slug,
                "METADATA_KEY_PBS_ASSET_TITLE" to info.title,
                "METADATA_KEY_PBS_SHOW_SLUG" to info.showSlug,
                "METADATA_KEY_PBS_SHOW_TITLE" to info.showTitle
            )
            VideoPlayerActivity.Arguments().also { args ->
                args.imageUrl = info.image
                args.description = info.description
                args.videoPath = info.video!!.right
                args.videoTitle = info.title
                args.videoCollection = mShowTitle
                args.videoSubtitle = info.subtitle
                args.chapters = info.chapters
                args.shareUrl = info.webPage
                args.parentName = mShowTitle
                // The player's flag is the inverse of mForKids. For example, after
                // enableChildSecurity(true) the player gets false.
                args.childSecurity = !mForKids
                args.adTagUri = info.adTagUrl
                args.metadata = metadata
                // The metrics bundle from this activity's own arguments is passed straight on, and
                // may be null.
                args.metrics = arguments.metrics
            }.startWithPassportCheck(this, info.passport)
        } else {
            PbsVideoBackupActivity.start(this, info.video!!.left)
        }
    }

    override fun enableChildSecurity(enable: Boolean) {
        // Stored before the check so that later video launches use the same flag.
        mForKids = enable
        model.childSecurity.check(enable)
    }

    private fun createLinkButton(link: Link, root: ViewGroup): View {
        // Inflated against the container to get its layout params but not attached. setLinks adds
        // it.
        val linkBox = LayoutInflater.from(this)
            .inflate(R.layout.pbs__layout_stay_connected_btn, root, false)
        val btn = linkBox as ImageButton
        btn.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url()))) }
        // The enum constant's name doubles as the accessibility label.
        btn.contentDescription = link.profile().name
        when (link.profile()) {
            Link.Profile.facebook -> btn.setImageResource(R.drawable.app_ic_facebook)
            Link.Profile.twitter -> btn.setImageResource(R.drawable.app_ic_twitter)
            Link.Profile.pinterest -> btn.setImageResource(R.drawable.app_ic_pinterest)
            Link.Profile.tumblr -> btn.setImageResource(R.drawable.app_ic_tumblr)
            Link.Profile.instagram -> btn.setImageResource(R.drawable.app_ic_instagram)
            // Producer links use one icon when the URL contains "pbskid" and another otherwise.
            // Any other profile falls back to the generic website icon.
            Link.Profile.producer -> btn.setImageResource(
                if (link.url().contains("pbskid")) R.drawable.app_ic_pbskids else R.drawable.app_ic_pbs
            )
            else -> btn.setImageResource(R.drawable.menu_fullwebsite_icon)
        }
        return btn
    }

    private fun populate(
        gallery: ShowScreen.Gallery, panel: View, title: CharSequence,
        infos: List<ViewInfo>, hasMore: Boolean
    ) {
        // A panel with no items is hidden, but it still gets a fresh adapter. That lets refresh
        // find one later.
        val titleView = Ui.find(panel, R.id.title) as TextView
        val gridView = Ui.find(panel, R.id.grid) as RecyclerView
        Ui.setDisplaying(panel, infos.isNotEmpty())
        titleView.text = title
        // The whole adapter is replaced rather than updated in place.
        gridView.adapter = GridAdapter(gallery, infos, hasMore)
        setupOnMoreLookup(hasMore, gridView)
    }

    private fun refresh(panel: View, hasMore: Boolean) {
        val gridView = Ui.find(panel, R.id.grid) as RecyclerView
        // The item list stays the same. Only the trailing load-more row is added or removed, and
        // notifyDataSetChanged rebinds every row.
        val adapter = gridView.adapter as GridAdapter?
        adapter!!.setHasMore(hasMore)
        adapter.notifyDataSetChanged()
        setupOnMoreLookup(hasMore, gridView)
    }

    private fun setupOnMoreLookup(hasMore: Boolean, gridView: RecyclerView) {
        // Removing first keeps registration idempotent. The listener is added back only while more
        // pages exist.
        gridView.removeOnChildAttachStateChangeListener(mOnMoreLookup)
        if (hasMore) {
            gridView.addOnChildAttachStateChangeListener(mOnMoreLookup)
        }
    }

    /**
     * Binds one ViewInfo into a thumbnail cell. A tap on the cell or the image selects the asset,
     * and a tap on the menu button opens a share popup.
     */
    class ThmbHolder(itemView: View) : RecyclerView.ViewHolder(itemView), UpdatableWith<ViewInfo>, View.OnClickListener {

        val mTextView = Ui.find(itemView, R.id.text) as TextView
        val mImageView = Ui.find(itemView, R.id.image) as ImageView
        val mText2View = Ui.find(itemView, R.id.text2) as TextView
        val mPassportIcon = Ui.find(itemView, R.id.passport) as ImageView

        /**
         * Null until updateWith runs. The click handlers dereference it with !!.
         */
        private var mInfo: ViewInfo? = null

        init {
            val v = itemView.findViewById<View>(R.id.menu)
            v.setOnClickListener(this)
            itemView.setOnClickListener(this)
            // The delegate is installed on the menu button's parent, which can hold only one
            // TouchDelegate.
            val host = v.parent as View
            // Enlarge the menu button's touch area by 20dp on each side
            host.post {
                val r = Rect()
                v.getHitRect(r)
                val dp = Ui.dp2px(host.context, 20f)
                r.top -= dp
                r.bottom += dp
                r.left -= dp
                r.right += dp
                host.touchDelegate = TouchDelegate(r, v)
            }
        }

        override fun updateWith(info: ViewInfo) {
            mInfo = info
            mTextView.text = info.title
            mText2View.text = info.subtitle
            val image = info.image
            // Clearing the drawable when there is no image stops a recycled holder from showing
            // the previous item's picture.
            if (LangUtils.isNotEmpty(image)) {
                ImageLoader.getInstance().displayImage(resizerUriForThumb(image!!), mImageView)
            } else {
                mImageView.setImageDrawable(null)
            }
            Ui.setVisibility(mPassportIcon, info.passport)
        }

        override fun onClick(v: View) {
            (v.context as? ShowActivity)?.let { showActivity -> when (v.id) {
                R.id.image -> selectAsset(showActivity)
                R.id.menu -> showMenuPopup(v, showActivity)
                else -> selectAsset(showActivity)
            } }
        }

        private fun selectAsset(showActivity: ShowActivity) {
            showActivity.mPresenter.selectAsset(mInfo!!.id)
        }

        private fun showMenuPopup(v: View, showActivity: ShowActivity) {
            PopupMenu(showActivity, v).apply {
                inflate(R.menu.pbs__show_gallery_item)
                // Only the share item is handled. Any other id returns false and is left
                // unconsumed.
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menu_share -> {
                            share(showActivity)
                            true
                        }
                        else -> false
                    }
                }
            }.show()
        }

        private fun share(showActivity: ShowActivity) {
            // The caption template is filled in, then passed through the HTML parser to strip
            // markup down to plain text.
            val text =
                Html.fromHtml(formatShareMessage(showActivity.mShowTitle, mInfo!!.title))
                    .toString()
            val intent = ShareUtils.createShareIntent(text, text, mInfo!!.webPage)
            showActivity.startActivity(
                Intent.createChooser(
                    intent,
                    showActivity.getString(R.string.popup_share_title)
                )
            )
        }
    }

    /**
     * Fires when the load-more row, identified by its tag, attaches to the window, which happens
     * as the user scrolls to the end. It unregisters itself first, so each arming leads to exactly
     * one loadMore call until connectGallery or refreshGallery arms it again.
     */
    private inner class OnMoreLookup : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (view.tag == GridAdapter.VT_HAS_MORE) {
                val parent = view.parent as RecyclerView
                parent.removeOnChildAttachStateChangeListener(this)
                val adapter = parent.adapter as GridAdapter?
                mPresenter.loadMore(adapter!!.gallery)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    /**
     * Exposes the items plus one extra trailing row while mHasMore is true. The item list is fixed
     * for the adapter's lifetime.
     */
    private class GridAdapter internal constructor(
        val gallery: ShowScreen.Gallery,
        private val mViewInfos: List<ViewInfo>,
        private var mHasMore: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val VT_DEFAULT = 0
            /**
             * Used both as the view type and as the load-more view's tag. OnMoreLookup compares
             * against the tag.
             */
            const val VT_HAS_MORE = 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == VT_DEFAULT) {
                // Inflated without a parent, so the item layout's own root layout params are not
                // applied.
                holder = ThmbHolder(View.inflate(parent.context, R.layout.pbs__item_clip, null))
            } else {
                holder = object : RecyclerView.ViewHolder(
                    View.inflate(
                        parent.context,
                        R.layout.pbs__item_load_more,
                        null
                    ).apply { tag = VT_HAS_MORE }
                ) {}
            }
            return holder
        }

        /**
         * With 10 items and more pending, itemCount is 11 and only position 10 reports
         * VT_HAS_MORE.
         */
        override fun getItemViewType(position: Int): Int {
            var viewType = VT_DEFAULT
            if (mHasMore) {
                if (position == itemCount - 1) {
                    viewType = VT_HAS_MORE
                }
            }
            return viewType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The load-more holder has nothing to bind.
            if (holder is ThmbHolder) holder.updateWith(mViewInfos[position])
        }

        override fun getItemCount(): Int = mViewInfos.size + if (mHasMore) 1 else 0

        fun setHasMore(hasMore: Boolean) {
            mHasMore = hasMore
        }
    }

    /**
     * Each property reads and writes through the wrapped bundle with a null default. metrics is
     * stored as a nested bundle, so starter and the activity use the same keys.
     */
    class Arguments(val bundle: Bundle = Bundle()) {
        var showId : String? by bundle.delegate(null)
        var showTitlePreloaded : String? by bundle.delegate(null)
        var metrics : MetricsBundle? by MetricsBundle.delegate(bundle)

        fun toIntent(): Intent = bundle.toPmaIntent(ShowActivity::class)
    }

    class MetricsBundle(val bundle: Bundle = Bundle()) {

        /**
         * Absent keys read as 0 and the empty string.
         */
        var stationId: Int by bundle.delegate(0)
        var stationName: String by bundle.delegate("")

        companion object {
            @JvmStatic
            fun create(stationId: Int, stationName: String) = MetricsBundle().also {
                it.stationId = stationId
                it.stationName = stationName
            }

            internal fun from(station: Station) =
                    create(station.id, station.name)

            // Converts between MetricsBundle and its inner Bundle, so a parent bundle can hold it
            // as a nested value.
            fun <T> delegate(bundle: Bundle): ReadWriteProperty<T, MetricsBundle?> =
                    delegateBundle(bundle, { it.bundle }, { MetricsBundle(it) })
        }
    }

    companion object {
        const val TAG = "ShowActivity"

        /**
         * JvmOverloads also gives Java callers a two-argument form where metrics is null.
         */
        @JvmStatic
        @JvmOverloads
        fun starter(showId: String?, title: String?, metrics: MetricsBundle? = null) =
                Arguments().also {
                    it.showId = showId
                    it.showTitlePreloaded = title
                    it.metrics = metrics
                }.toIntent()

        /**
         * Thumbnails are requested at 300x186 and headers at 640x360. Both use the same remaining
         * resizer arguments.
         */
        fun resizerUriForThumb(image: String): String = Resizer.createResizerUri(300, 186, 100, Resizer.ImageJustify.NONE, image, null)

        fun resizerUriForHeader(image: String): String = Resizer.createResizerUri(640, 360, 100, Resizer.ImageJustify.NONE, image, null)

        /**
         * Replaces the %%Show and %%Episode placeholders in the caption. Both titles must be
         * non-null, and a result that ends up empty becomes null.
         */
        private fun formatShareMessage(showTitle: String?, episodeTitle : String?): String? {
            return Strings.emptyToNull(Res.str(R.string.shareCaptionGeneric_onDemandVideo)
                    .replace("%%Show", showTitle!!).replace("%%Episode", episodeTitle!!))
        }
    }
}
