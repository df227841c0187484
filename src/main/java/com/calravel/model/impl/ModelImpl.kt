/*
 * ModelImpl serves station data and segment feeds for the app. Station lookups go to the in-memory
 * group held by StationService, and the live selection is stored through SettingsProvider.
 * getLiveStationLayouts builds a station's visible layouts in fixed steps: it filters by
 * authorization, selects by configuration, drops inactive underwriting layouts, sorts, and then
 * inserts a favorites layout. loadSegmentsImpl fetches either a schedule feed or a news feed,
 * caches every parsed Segment in mSegmentManager while converting it to SegmentShortInfo, puts
 * selected items first and mixes in shuffled visual ads. Authorization is true if any of three
 * checks passes: stored RBM credentials, the Allegsw login, or PBS Passport.
 */
package com.calravel.model.impl

import android.content.Context
import android.content.res.Resources
import com.annimon.stream.Optional
import com.google.common.base.Function
import com.google.common.collect.Collections2
import com.google.common.collect.Ordering
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.collect.CollectionUtils
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.lang.LangUtils
import com.calravel.commons.lang.MathUtils
import com.calravel.component.UnderwritingManager
import com.calravel.configuration.SettingsProvider
import com.calravel.model.ChildSecurity
import com.calravel.model.Model
import com.calravel.model.StationLayouts
import com.calravel.model.entity.StationGroup
import com.calravel.news.NewsFeedHandler
import com.calravel.pma.StationService
import com.calravel.pma.feature.allegsw.membership.view.AllegswLoginIntegration
import com.calravel.pma.feature.favorites.data.FavoriteManagerImpl
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.pma.feature.floridachannelschedule.interactor.FloridaChannelScheduleApi
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.main.gateway.SegmentFeedProvider
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.triton.data.TritonImpl
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.pra.common.android.Assets
import com.calravel.pra.migration.Migration
import com.calravel.pra.migration.app.MigrationModel
import com.calravel.rbm.RbmApi
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayout.AuthenticateMode
import com.calravel.rbm.data.StationLayout.FeedType.floridaChannelSchedule
import com.calravel.rbm.data.StationLayoutDisplayStyle
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio
import com.calravel.rbm.data.StationLayoutDisplayStyle2
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import okhttp3.Credentials
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.LinkedList

/**
 * cacheDao is used only to build mSegmentManager. The other collaborators are kept as fields.
 */
internal class ModelImpl(
    private val mApp: Context,
    private val stationService: StationService,
    override val rbmWebApi: RbmWebApi,
    override val rbmApi: RbmApi,
    override val registration: RegistrationModel,
    cacheDao: CacheRecordDao,
    private val pbsPassportManager: PbsPassportManager,
    private val settingsProvider: SettingsProvider
) : Model {

    /**
     * Caches the primary station after the first successful lookup. A failed lookup stores null,
     * so the next call searches again.
     */
    private var mPrimaryStation: Station? = null
    override val stationGroup: StationGroup
        get() = stationService.stationGroupFromMem

    override val stations: List<Station>
        get() {
            return stationService.stationGroupFromMem.stations
        }

    /**
     * The getter returns whatever the group holds for the stored id, which can be null. The setter
     * rejects null and stores only the id, not the Station object.
     */
    override var liveSelectedStation: Station?
        get() {
            return getStation(SettingsProvider.getInstance().selectedStationId)
        }
        set(value) {
            if (value == null) {
                throw IllegalArgumentException("Can't set null station. WIP to make val non-nul.")
            }
            SettingsProvider.getInstance().selectedStationId = value.id
        }

    override val liveSelectedStationIndex: Int
        get() {
            val selectedStationId = SettingsProvider.getInstance().selectedStationId
            val stationGroup = stationService.stationGroupFromMem
            return stationGroup.getIndexById(selectedStationId)
        }


    override val primaryStation: Station
        get() {
            var result = mPrimaryStation
            if (result != null) {
                return result
            }
            // orElseThrow throws when no station group id can be resolved for the app, before any
            // lookup is tried.
            val stationId = StationService.stationGroupId(mApp).orElseThrow()
            result = getStation(stationId)
            mPrimaryStation = result
            if (result == null) {
                throw IllegalStateException("Can't find primary station")
            }
            return result
        }


    override fun getStation(id: Int): Station? {
        return stationGroup.getById(id)
    }

    /**
     * The order of these steps matters. Favorites are inserted after the sort so that their
     * configured position is not changed by the sort. Underwritings are checked only on layouts
     * that survived authorization and configuration selection.
     */
    override fun getLiveStationLayouts(station: Station): List<StationLayout> {
        val layouts = station.stationLayouts.toMutableList()
        val authorized = filterAuthorized(layouts).toMutableList()
        val layoutsAfterRemoveEmptyUnderwritings = removeEmptyUnderwritings(
            station,
            StationLayouts.selectForConfiguration(authorized, mApp).toMutableList()
        ).toMutableList()
        layoutsAfterRemoveEmptyUnderwritings.sort()
        return insertFavorites(station, layoutsAfterRemoveEmptyUnderwritings)
    }

    override fun hasAuthenticatedContent(): Boolean {
        for (station in stations) {
            if (station.hasAuthenticatedLiveContent()) {
                return true
            }
        }
        return false
    }

    /**
     * feedUrl must be non-null or the !! throws. isNewsRiver decides whether short descriptions
     * are kept in the resulting infos.
     */
    override fun loadSegments(parentStation: Station?, stationLayout: StationLayout): SegmentFeed {
        return loadSegmentsImpl(
            parentStation,
            stationLayout.feedUrl!!,
            stationLayout,
            stationLayout.isNewsRiver
        );
    }

    /**
     * With no station or layout there are no shared credentials, no direct schedule feed, no
     * selection sorting and no ads. Short descriptions are always kept.
     */
    override fun loadSegments(url: String): SegmentFeed {
        return loadSegmentsImpl(null, url, null, true)
    }

    override fun getSegment(info: SegmentShortInfo): Segment {
        // An internalId of 0 builds a throwaway browser-link segment from the info itself, using
        // its summary as the URL. Any other id must still be in mSegmentManager, which is cleared
        // at the start of every load, or the !! throws.
        if (info.internalId == 0L) {
            return Segment().also { segment ->
                segment.imageUrl = info.imageUrl
                segment.title = ""
                segment.displayMethod = DisplayMethod.IN_BROWSER_LINK
                segment.url = info.summary
            }
        }
        return mSegmentManager.getSegmentByInternalId(info.internalId)!!
    }

    override fun getFavoriteManger(station: Station): FavoriteManger {
        // Builds a new manager on each call, keyed only by the station id.
        return FavoriteManagerImpl(station.id)
    }

    override fun getUnderwriting(station: Station, stationLayout: StationLayout?): Underwriting? {
        // A null layout and a null underwritingId both become 0. Either one selects the next
        // banner underwriting instead of a specific one.
        val id = stationLayout?.underwritingId ?: 0
        if (id == 0) {
            return UnderwritingManager.getNextBannerUnderwriting(station)
        } else {
            return UnderwritingManager.getActiveUnderwritingById(station, id)
        }
    }

    /**
     * Property initializers run in declaration order during construction. This one, childSecurity
     * and triton are all created before any method can be called.
     */
    internal val mSegmentManager = SegmentManager(cacheDao)

    override val childSecurity: ChildSecurity = ChildSecurity(mApp)

    override fun migration(): Migration.Model {
        return MigrationModel()
    }

    /**
     * Resolved once, at construction. It is empty unless the triton_addLiveStreamUniqueId resource
     * is true.
     */
    override val triton: Optional<Triton> =
        resolveTritonConfiguration(mApp)


    override fun isRbmUserAuthorized(): Boolean {
        // Both the stored login and the stored password must be non-empty. Either one being empty
        // counts as not logged in.
        return settingsProvider.userLogin.isNotEmpty() && settingsProvider.userPassword.isNotEmpty()
    }

    override fun isUserAuthorized(): Boolean {
        return isRbmUserAuthorized()
                || AllegswLoginIntegration.isAuthorized(mApp)
                || pbsPassportManager.isUserAuthorized()
    }

    private fun loadSegmentsImpl(
        station: Station?,
        url: String, stationLayout: StationLayout?,
        useShortDescription: Boolean
    ): SegmentFeed {
        val authenticated: Boolean =
            mApp.resources.getBoolean(R.bool.displayAuthenticatedContent)
        val authenticatedAccount: String =
            mApp.getString(R.string.displayAuthenticatedContentAccount)
        val authenticatedPassword: String =
            mApp.getString(R.string.displayAuthenticatedContentPassword)
        // Shared credentials count only when the displayAuthenticated flag is on and both the
        // account and password resources are non-empty.
        val fetchAuthenticated =
            authenticated && authenticatedPassword.isNotEmpty() && authenticatedAccount.isNotEmpty()
        val is_authenticated =
            stationLayout != null && stationLayout.authenticateMode == AuthenticateMode.displayAuthenticated
        val is_not_authorized = !isUserAuthorized()
        // A Basic auth header is built only when all three conditions hold. For example, an
        // anonymous user on a displayAuthenticated layout in an app with shared credentials gets
        // the header, while a logged-in user on the same layout gets null.
        val login =
            if (is_authenticated && is_not_authorized && fetchAuthenticated) Credentials.basic(
                authenticatedAccount,
                authenticatedPassword
            ) else null

        var result: SegmentFeed
        try {
            val toShortInfo = Segment2Info(stationLayout, useShortDescription)
            val selection = stationLayout?.selection
            val retSegmentsQty = stationLayout?.selectionQuantity ?: 0
            // The cache is emptied before the receiver adds this load's segments, so getSegment
            // resolves only ids parsed after this point.
            mSegmentManager.clearCache()
            val segments = ArrayList<SegmentShortInfo>(
                20
            )
            // Caches each parsed segment and collects its short info.
            val segmentParsedReceiverFun: (Segment) -> Unit = { segment ->
                mSegmentManager.addSegment(station, url, segment)
                segments.add(toShortInfo.apply(segment))
            }

            val task: NewsFeedHandler?
            if (stationLayout != null && stationLayout.directFeedType == floridaChannelSchedule && stationLayout.directFeedUrl.isNeitherNullNorEmpty()) {
                val floridaSegments = floridaChannelScheduleApi.load(stationLayout.directFeedUrl!!)
                for (segment in floridaSegments) {
                    segmentParsedReceiverFun(segment)
                }
                task = null
            } else {
                task = LiveFeeds.fetchNews(
                    URL(url),
                    selection,
                    retSegmentsQty,
                    null,
                    login,
                    segmentParsedReceiverFun
                )
            }

            // Sorting happens only when a selection is set. Boolean true compares above false, so
            // comparing o2 to o1 puts selected items first. Collections.sort is stable, so the
            // feed order holds within each group: [A, B*, C, D*] becomes [B*, D*, A, C].
            if (LangUtils.isNotEmpty(selection)) {
                // Selected segments go first.
                val segmentOrder: (SegmentShortInfo, SegmentShortInfo) -> Int =
                    { o1, o2 -> o2.isSelected.compareTo(o1.isSelected) }
                Collections.sort(
                    segments,
                    { o1: SegmentShortInfo, o2: SegmentShortInfo ->
                        segmentOrder.invoke(o1, o2)
                    })
            }
            // Ads need a layout because its underwriting fields drive the mixing. Loads made from
            // a bare URL never contain ads.
            if (stationLayout != null) {
                handleAdsIntermixing(station, segments, stationLayout)
            }
            // task is null for schedule feeds, so the feed is built from the collected segments
            // alone.
            result = SegmentFeedProvider.create(task, segments)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            result = SegmentFeedProvider.emptyFeed()
        }
        return result
    }

    /**
     * Inserts the favorites holder layout at the favorites manager's layout position,
     * clamped to the bounds of the list.
     */
    private fun insertFavorites(
        station: Station,
        stationLayouts: List<StationLayout>
    ): List<StationLayout> {
        // The size is taken before insertion, so it is the upper clamp bound. With 5 layouts,
        // position 9 becomes 5 (appended), -1 becomes 0 (prepended) and 2 stays at index 2.
        val fixedSize = stationLayouts.size
        // Room for one extra element, the favorites layout.
        val result: MutableList<StationLayout> = ArrayList(fixedSize + 1)
        result.addAll(stationLayouts)

        val favoriteManger = getFavoriteManger(station)
        if (favoriteManger.isEnabled) {
            val insert_pos = favoriteManger.layoutPosition
            val pos = MathUtils.clamp(insert_pos, 0, fixedSize)
            val layout =
                createStationLayoutFavorites(mApp.getString(R.string.favorites_holder_title))
            result.add(pos, layout)
        }
        return result
    }

    private fun filterAuthorized(stationLayouts: List<StationLayout>): List<StationLayout> {
        // A layout is hidden in two cases. A displayAuthenticated layout is hidden from a user who
        // is not authorized unless the displayAuthenticated resource is true; in that case
        // loadSegmentsImpl may send shared credentials for it. A displayUnAuthenticated layout is
        // hidden from a user who is authorized.
        val is_not_authorized = !isUserAuthorized()
        val displayAuthenticated = Ctx.resBool(R.bool.displayAuthenticatedContent)

        // Works on a copy, so removal through the iterator never changes the caller's list.
        val result: MutableList<StationLayout> = ArrayList(stationLayouts)
        val i = result.iterator()
        while (i.hasNext()) {
            val layout = i.next()
            val authenticate_mode = layout.authenticateMode
            val is_authenticated =
                authenticate_mode == AuthenticateMode.displayAuthenticated
            val isUnAuthenticated =
                authenticate_mode == AuthenticateMode.displayUnAuthenticated
            val hide =
                is_authenticated && is_not_authorized && !displayAuthenticated
            val hide_u = isUnAuthenticated && !is_not_authorized
            if (hide || hide_u) {
                i.remove()
            }
        }
        return result
    }

    private fun removeEmptyUnderwritings(
        station: Station,
        ls: List<StationLayout>
    ): List<StationLayout> {
        val result = ArrayList(ls)
        val i = result.iterator()
        while (i.hasNext()) {
            val next = i.next()
            // Only layouts of type "Underwriting" are checked. Each is dropped when
            // getUnderwriting finds nothing or finds an inactive underwriting. Layouts of other
            // types are always kept.
            if ("Underwriting" == next.layoutType) {
                val ud = getUnderwriting(station, next)
                if (ud == null || !ud.isActive) {
                    i.remove()
                }
            }
        }
        return result
    }

    private fun resolveTritonConfiguration(app: Context): Optional<Triton> {
        val resources: Resources = app.resources
        val configuration = Triton.Configuration()
        configuration.addLiveStreamUniqueId =
            resources.getBoolean(R.bool.triton_addLiveStreamUniqueId)
        configuration.displayFullScreenCompanion =
            resources.getBoolean(R.bool.triton_displayFullScreenCompanion)
        configuration.bannerFormats = resources.getString(R.string.triton_bannerFormats)
        // The supplier reads the asset again on every get rather than once here.
        configuration.adHtmlPage = java.util.function.Supplier {
            Assets.read(
                app,
                "triton/adTemplate.html"
            )
        }
        // Even when the other options are set, no Triton is created unless addLiveStreamUniqueId
        // is true.
        return if (configuration.addLiveStreamUniqueId)
            Optional.of(TritonImpl(app, configuration)) else Optional.empty()
    }

    private val
            /**
             * Created on first use, which is the first schedule-feed load. Kotlin's default lazy
             * is synchronized, so concurrent loads share a single instance.
             */
            floridaChannelScheduleApi: FloridaChannelScheduleApi<Segment> by lazy {
        createFloridaChannelScheduleApi()
    }

    companion object {
        private const val TAG = "AppModelImpl"
        private const val APPROX_STATION_NUMBER = 10

        /**
         * Builds a synthetic layout that is not part of station data. Its fixed "Favorite" type
         * and "med4x3" style let it be placed among real layouts.
         */
        internal fun createStationLayoutFavorites(title: String): StationLayout {
            val layout = StationLayout()
            layout.layoutType = "Favorite"
            val displayStyle = StationLayoutDisplayStyle2("med4x3")
            layout.displayStyle = displayStyle
            layout.headerTitle = title
            return layout
        }

        internal fun handleAdsIntermixing(
            station: Station?,
            segments: List<SegmentShortInfo>,
            stationLayout: StationLayout
        ) {
            // A null frequency or null initial value becomes 0. An initial value of 0 turns ads
            // off entirely, whatever the frequency.
            val insertFreq = stationLayout.underwritingAdFrequency ?: 0
            val initial = stationLayout.underwritingAdInitial ?: 0
            if (initial == 0) {
                return
            }
            val ads = transformToSegments(getVisualAds(station, stationLayout))
            // Shuffling gives the ads a new random order on every load before they are handed to
            // mixToList with the initial and frequency values.
            Collections.shuffle(ads)
            CollectionUtils.mixToList(segments, ads, initial, insertFreq)
        }

        /**
         * Collections2.transform returns a lazy view. Copying it into a LinkedList converts every
         * ad once, up front.
         */
        private fun transformToSegments(thumbnails: List<VisualAd>): LinkedList<SegmentShortInfo> {
            val transformFunction: (VisualAd) -> SegmentShortInfo = ::SegmentShortInfo
            return LinkedList(
                Collections2.transform(
                    thumbnails,
                    transformFunction
                )
            )
        }

        private fun getVisualAds(
            station: Station?,
            l: StationLayout
        ): MutableList<VisualAd> {
            val result: MutableList<VisualAd> = ArrayList()
            // An id above zero limits ads to that one underwriting, which may not exist and then
            // adds nothing. Otherwise ads are gathered from all of the station's underwritings. In
            // both branches station must be non-null.
            val uwId = LangUtils.intValue(l.underwritingId)
            if (uwId > 0) {
                val underwriting = station!!.findUnderwritingById(uwId)
                if (underwriting != null) {
                    result.addAll(getVisualAds(l, underwriting))
                }
            } else {
                for (uw in station!!.underwritings) {
                    result.addAll(getVisualAds(l, uw))
                }
            }
            return result
        }

        private fun getVisualAds(
            l: StationLayout,
            underwriting: Underwriting
        ): MutableCollection<VisualAd> {
            // The layout's display style decides both the aspect-ratio filter and the target width
            // used below.
            val style =
                StationLayoutDisplayStyle.parse(l.displayStyle.value)
            var ads =
                underwriting.findVisualAdsByStyle("RSSThumbnail")
            val ratioOf: (VisualAd) -> Float = { ad -> ad.width.toFloat() / ad.height }
            ads = style.aspectRatio.closestTo(ads, ratioOf)
            // Target width for each aspect ratio, with 300 for any other ratio.
            val shapeSize: Int = when (style.aspectRatio) {
                AspectRatio.RATIO_4x3 -> 400
                AspectRatio.RATIO_16x9 -> 533
                AspectRatio.RECT -> 600
                else -> 300
            }
            // Distance is the absolute gap between the target width and the ad width. For
            // RATIO_16x9 (target 533), widths 480 and 640 give gaps of 53 and 107, so 480 is
            // nearer.
            return CollectionUtils.findClosest(shapeSize, ads, { x, ad ->
                Math.abs(
                    x - ad.width
                )
            }, Ordering.natural())
        }
    }

    /**
     * A Guava Function that maps each parsed Segment to a SegmentShortInfo. It resolves the
     * thumbnail through the layout when one is given, and keeps the short description only when
     * the flag is set.
     */
    private class Segment2Info(
        private val mStationLayout: StationLayout?,
        private val mUseShortDescription: Boolean
    ) : Function<Segment, SegmentShortInfo> {
        override fun apply(input: Segment): SegmentShortInfo {
            val thumbUrl = input.imageUrl
            return SegmentShortInfo(
                input.internalId,
                input.title,
                if (mStationLayout != null) StationLayouts.resolveThumbnailUrl(
                    mStationLayout,
                    thumbUrl
                ) else thumbUrl,
                input.hasAudio(),
                input.hasVideo(),
                input.categories,
                input.category,
                input.isSelected,
                if (mUseShortDescription) input.shortDescription else null,
                input.startDate,
                input.endDate
            )
        }
    }
}
