/*
 * Loads everything a show screen displays from the media API with RxJava. It turns the response
 * objects into ViewInfo rows and hands them to Callbacks on the Android main thread. loadShow
 * starts parallel requests for the show, its seasons, recent full-length videos, recent extras and
 * specials. loadRecent and loadSeason later replace only the episode and extras requests. loadMore
 * follows the next-page URL carried by a Next token. A background task waits for both the show and
 * the recent-episodes results before resolving the header image. The static helpers filter assets
 * by availability window and passport, build subtitles, and choose a video URL, or embed player
 * code when no video list fits.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.util.Log;

import com.annimon.stream.Stream;
import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.funx.Either;
import com.calravel.commons.funx.Funx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.messaging.GoogleServices;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.pbs.mm.data.net.Api;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Image;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Response;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Video;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;
import com.calravel.pra.common.retrofit.ParamSet;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.threeten.bp.ZonedDateTime;

public class ShowInteractor implements ShowScreen.Interactor {
    /**
     * Page size for both recent-asset queries; later pages come from the response's next link, not
     * from this number.
     */
    public static final int PAGE_SIZE = 25;

    private static final String TAG = "ShowInteractor";
    /**
     * Pseudo-season put first in any non-empty season list; transformSeasons shows it under its
     * "Recent" title at index 0.
     */
    private static final Response.Value<Attrs.Season> RECENT_SEASON = createRecentSeason();
    /**
     * Matches an autoplay=false value directly followed by the closing quote and allowfullscreen
     * attribute; groups 1 and 2 keep the surrounding text so only the value changes.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_PARAMS = Pattern.compile("(&autoplay=)false(' allowfullscreen)");
    /**
     * Finds protocol-relative src attributes in embed code so fixPlayerCodeUrlScheme can give them
     * an explicit https scheme.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_SCHEME = Pattern.compile("src='//");


    private final Callbacks mCallbacks;
    /**
     * Show-level, paging and single-video requests; nothing in this code clears it.
     */
    private final CompositeDisposable mRequests;
    /**
     * Gallery requests tied to the selected season; cleared on each season switch so stale pages
     * of the previous season are disposed before they reach the galleries.
     */
    private final CompositeDisposable mSeasonRequests;
    private final PbsMediaManager mPbsMm;
    /**
     * Created once per interactor; its latch expects exactly two signals, one from the show
     * request and one from the recent full-length request.
     */
    private final HeaderImageResolver mHeaderImageResolver;

    public ShowInteractor(Callbacks callbacks) {
        this.mCallbacks = callbacks;
        mPbsMm = new PbsMediaManager();
        mHeaderImageResolver = new HeaderImageResolver();
        mRequests = new CompositeDisposable();
        mSeasonRequests = new CompositeDisposable();
    }

    @Override
    public void loadShow(String showSlug) {
        // cache() lets the two subscriptions below share one network call and one result instead
        // of issuing the request twice.
        Single<Responses.Show> show =
                mPbsMm.api()
                        .getShow(showSlug)
                        .observeOn(AndroidSchedulers.mainThread())
                        .cache();

        // Cached for the same reason: it feeds both the EPISODES gallery and the header image
        // resolver.
        final Single<PartialResponse> fulls =
                requestRecentFullLengths(showSlug)
                        .observeOn(AndroidSchedulers.mainThread())
                        .cache();

        // The result is held 200 ms after emission before being handed to the main thread.
        final Single<PartialResponse> extra =
                requestRecentExtra(showSlug)
                        .delay(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .cache();
        final Single<Responses.Seasons> seasons = mPbsMm.aux()
                .getAllSeasons(showSlug)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // Specials arrive as episodes, so they go through transformEpisodes like a season's
        // episodes.
        final Single<PartialResponse> specials =
                mPbsMm.api()
                        .getSpecials(showSlug)
                        .map(ShowInteractor::transformEpisodes)
                        .delay(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread());

        // Put in mSeasonRequests because these galleries are replaced when the user picks another
        // season.
        mSeasonRequests.addAll(
                fulls.subscribe(callback(ShowScreen.Gallery.EPISODES)),
                extra.subscribe(callback(ShowScreen.Gallery.EXTRAS))
        );
        mRequests.addAll(
                specials.subscribe(callback(ShowScreen.Gallery.SPECIALS)),
                show.subscribe(this::onShowRequestResult, mCallbacks::onShowError),
                seasons.subscribe(s -> onSeasonsLoaded(s, showSlug), mCallbacks::onSeasonsError)
        );
        // Each subscription here counts the resolver's latch down once, on success or on error, so
        // the header task wakes when both requests have ended.
        mRequests.addAll(
                fulls.subscribe(r -> mHeaderImageResolver.trackEpisodesResponse(r.data), e -> mHeaderImageResolver.skipOne()),
                show.subscribe(s -> {
                    // The header uses the show-mezzanine16x9 image; searchImage yields null if the
                    // show has none.
                    String url = searchImage(
                            s.data.attributes.images,
                            "show-mezzanine16x9"
                    );
                    mHeaderImageResolver.trackShowResponse(url);
                }, e -> mHeaderImageResolver.skipOne())
        );
        // Started after the subscriptions; its worker blocks on the latch until both signals
        // arrive.
        mHeaderImageResolver.execute(new OnHeaderImageListener());
    }

    @Override
    public void loadRecent(String show) {
        // Disposes the previous season's pending episode and extra requests before starting new
        // ones.
        mSeasonRequests.clear();
        // The same queries as loadShow, without caching, with the extras result delayed 300 ms.
        mSeasonRequests.addAll(
                requestRecentFullLengths(show)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(ShowScreen.Gallery.EPISODES)),
                requestRecentExtra(show)
                        .delay(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(ShowScreen.Gallery.EXTRAS))
        );
    }

    @Override
    public void loadSeason(String seasonId) {
        // Switching to a real season cancels its predecessor's requests just like loadRecent.
        mSeasonRequests.clear();
        // Episodes come through transformEpisodes, while the season's clips and previews come
        // through transformAssets with a 200 ms delay.
        mSeasonRequests.addAll(
                mPbsMm.api()
                        .getEpisodes(seasonId)
                        .map(ShowInteractor::transformEpisodes)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(ShowScreen.Gallery.EPISODES)),

                mPbsMm.api()
                        .getSeasonAssets(seasonId, Api.AssetType.clip, Api.AssetType.preview)
                        .map(ShowInteractor::transformAssets)
                        .delay(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(ShowScreen.Gallery.EXTRAS))
        );
    }

    @Override
    public void loadMore(Next next) {
        // Tokens of other Next types are ignored; a NextImpl carries the gallery, the page URL and
        // the response type needed to rebuild the request.
        if (next instanceof NextImpl) {
            loadGenericData(buildCommand((NextImpl) next));
        }
    }

    @Override
    public void getVideo(String id) {
        // Single-asset fetch for playback; the result is turned into a playable ViewInfo by
        // createVideoViewInfo.
        mRequests.add(
                mPbsMm.api()
                        .getAsset(id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onSingleAssetRequestResult, mCallbacks::onGetVideoError)
        );
    }

    /**
     * Requests a raw page URL and parses it as command.type, a Class such as
     * Responses.Assets.class copied from the previous page, which is why the unchecked cast holds
     * for tokens built here.
     */
    private <R, T> void loadGenericData(ApiCommand<R, T> command) {
        mRequests.add(
                mPbsMm.aux()
                        .doRawRequest(command.url, (Class<R>) command.type)
                        .map(command::transformer)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(command.onCallback)
        );
    }

    /**
     * Used only when a show has no seasons; its clips and previews fill the SHOW_EXTRAS gallery.
     */
    private void loadShowExtra(String showId) {
        mRequests.add(
                mPbsMm.api()
                        .getShowAssets(showId, Api.AssetType.clip, Api.AssetType.preview)
                        .map(ShowInteractor::transformAssets)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback(ShowScreen.Gallery.SHOW_EXTRAS))
        );
    }

    /**
     * Newest full-length assets first (encored_on descending), restricted by the media manager's
     * availability filter, one page of PAGE_SIZE.
     */
    private Single<PartialResponse> requestRecentFullLengths(String showId) {
        return mPbsMm.api()
                .getAssets(
                        showId,
                        ParamSet.empty(),
                        PbsMediaManager.availabilityFilter(),
                        Api.AssetSort.encored_on.desc(),
                        PAGE_SIZE,
                        Api.AssetType.full_length
                ).map(ShowInteractor::transformAssets);

    }

    /**
     * Same query as requestRecentFullLengths but for clips and previews.
     */
    private Single<PartialResponse> requestRecentExtra(String showId) {
        return mPbsMm.api()
                .getAssets(
                        showId,
                        ParamSet.empty(),
                        PbsMediaManager.availabilityFilter(),
                        Api.AssetSort.encored_on.desc(),
                        PAGE_SIZE,
                        Api.AssetType.clip,
                        Api.AssetType.preview
                ).map(ShowInteractor::transformAssets);

    }

    // -- internal

    private void onShowRequestResult(Responses.Show show) {
        ViewInfo info = new ViewInfo();
        info.title = show.data.attributes.title;
        info.description = show.data.attributes.description_long;
        info.image = searchImage(
                show.data.attributes.images,
                "show-mezzanine16x9"
        );
        // Removes links whose profile is unknown from the response's own list before passing it
        // on.
        List<Link> links = processLinks(show);
        boolean isForKids = containsKidsScope(show.data.attributes.audience);
        mCallbacks.onShowResult(info, links, isForKids);
    }

    private void onSeasonsLoaded(Responses.Seasons result, String showId) {
        // A show without seasons loads its show-level extras instead; otherwise the Recent
        // pseudo-season is prepended, so index 0 below selects it.
        if (result.data.isEmpty())
            loadShowExtra(showId); // load show extra instead of season
        else
            result.data.add(0, RECENT_SEASON);
        mCallbacks.onSeasonsResult(transformSeasons(result), 0 /*current season*/);
    }

    void onSingleAssetRequestResult(Responses.Asset asset) {
        ViewInfo result = createVideoViewInfo(asset);
        // A null result means neither a video URL nor embed code was found; the user gets a toast
        // and no result callback fires.
        if (result == null) App.toast("No proper video was found");
        if (result == null) return;
        mCallbacks.onGetVideoResult(result);
    }

    /**
     * Builds a playable ViewInfo from one asset, or returns null when it finds neither a video URL
     * nor embed player code.
     */
    public static ViewInfo createVideoViewInfo(Responses.Asset asset) {
        final Attrs.Asset attrs = asset.data.attributes;
        // Members-level videos are requested when the asset is not public or the user is signed
        // in; e.g. a public asset for a signed-out user asks for PUBLIC.
        final Availability availability = (isPassport(asset.data.attributes) || isUserAuthorized())
                ? Availability.STATION_MEMBERS
                : Availability.PUBLIC;
        // Right holds the URL picked from the availability's video list; Left holds embed player
        // code, used when no list fits.
        final Either<Optional<String>, Optional<String>> videos =
                selectVideos(asset.data, availability)
                        .map(l -> selectProperVideo(l, availability, asset.data.id));
        // Either side being empty means nothing is playable, so null is returned before any fields
        // are filled.
        if (videos.isRight() && !videos.getRight().isPresent()) {
            Log.w(TAG, "video url is null");
            return null;
        }
        if (videos.isLeft() && !videos.getLeft().isPresent()) {
            Log.w(TAG, "no any info for recover is available");
            return null;
        }
        ViewInfo result = new ViewInfo();
        setupChapters(result, attrs);
        setupInfo(result, asset.data);
        // Unwraps whichever side is present; the checks above ensure it is non-empty.
        result.video = videos.mapBoth(Optional::get, Optional::get);
        result.adTagUrl = Util.formAdTagUrl(attrs, isUserAuthorized());
        return result;
    }

    /**
     * Picks a URL from a non-empty video list, or an empty result when the list is empty.
     */
    private static Optional<String> selectProperVideo(final List<Video> videos, final Availability requiredAvail, final String assetId) {
        // An empty list is sent as a crash report without throwing, and yields an empty result.
        if (videos.isEmpty()) {
            GoogleServices.reportCrash(
                    new IllegalStateException(
                            String.format("No videos available for asset id=\"%s\" and availability=\"%s\"", assetId, requiredAvail)
                    )
            );
            return Optional.empty();
        }
        // Looks for a video whose profile equals a name from the device's profile list; if none
        // matches, the first video is used, and ofNullable covers a null url.
        return Optional.ofNullable(
                CollectionUtils.firstMatchOpt(videos, Arrays.asList(getVideoProfiles()), (video, s) -> s.equals(video.profile))
                        .or(() -> {
                            Log.i(TAG, "Can't find matching video, used first available");
                            return videos.get(0);
                        })
                        .url
        );
    }

    private static boolean isUserAuthorized() {
        return Dependencies.get().pbsPassportManager().isUserAuthorized();
    }

    /**
     * Chooses the video list for the required availability, falling back to embed player code when
     * the asset has no video map or no list fits.
     */
    private static Either<Optional<String>, List<Video>> selectVideos(final Response.Value<Attrs.Asset> asset, final Availability requiredAvail) {
        final EnumMap<Availability, List<Video>> availabilityListEnumMap = asset.attributes.videos;
        if (availabilityListEnumMap == null)
            return Either.left(videoPlayerCode(asset));
        List<Video> videos = availabilityListEnumMap.get(requiredAvail);
        // Station members with no station-specific list fall back to ALL_MEMBERS; a PUBLIC request
        // has no such fallback.
        if (requiredAvail == Availability.STATION_MEMBERS && videos == null) {
            videos = availabilityListEnumMap.get(Availability.ALL_MEMBERS); // try weaker check
        }
        return videos != null
                ? Either.right(videos)
                : Either.left(videoPlayerCode(asset));
    }

    /**
     * Null or empty player code gives an empty Optional; otherwise the scheme fix runs before the
     * autoplay and callsign fix.
     */
    private static Optional<String> videoPlayerCode(Response.Value<Attrs.Asset> asset) {
        return Funx.optional(asset.attributes.player_code)
                .filterNot(String::isEmpty)
                .map(ShowInteractor::fixPlayerCodeUrlScheme)
                .map(ShowInteractor::fixPlayerCodeCallsign)
                .toJava();
    }

    private static String fixPlayerCodeUrlScheme(final String playerCode) {
        return REGEX_PLAYER_CODE_FIX_URL_SCHEME.matcher(playerCode)
                .replaceAll("src='https://");
    }

    /**
     * Example: "&autoplay=false' allowfullscreen" becomes "&autoplay=true&callsign=X'
     * allowfullscreen" when the callsign resource X is non-empty, and "&autoplay=true'
     * allowfullscreen" when it is empty.
     */
    private static String fixPlayerCodeCallsign(final String playerCode) {
        final String call = Res.str(R.string.pbs__callsign);
        final String callUrl = LangUtils.isNotEmpty(call) ? "&callsign=" + call : "";
        return REGEX_PLAYER_CODE_FIX_URL_PARAMS.matcher(playerCode)
                .replaceAll("$1true" + callUrl + "$2");
    }

    /**
     * Turns one episode page into rows, one per episode that has a showable full-length asset,
     * keeping the next-page link.
     */
    private static PartialResponse transformEpisodes(Responses.Episodes episodes) {
        List<ViewInfo> list = new ArrayList<>(episodes.data.size());

        for (Response.Value<Attrs.Episode> e : episodes.data) {
            // enclose assets data within episode
            if (!processEnclosingAssets(e)) continue;
            ViewInfo info = new ViewInfo();
            info.parentId = e.id;
            info.title = e.attributes.title;
            // For example, a duration of 1830 s appends " | 30m 30s" to "Special" or to the "Ep"
            // label.
            String subtitle = e.type == Api.DataType.special
                    ? "Special"
                    : "Ep" + e.attributes.ordinal;
            Response.Value<Attrs.Asset> asset = e.attributes.assets.get(0);
            if (asset.attributes.duration > 0)
                subtitle += " | " + formatDuration(asset.attributes.duration);
            // Set before setupInfo so setupInfoFromAttrs keeps it instead of building the generic
            // asset subtitle.
            info.subtitle = subtitle;
            setupInfo(info, asset);

            list.add(info);
        }
        // The type tag lets the next page be parsed and transformed the same way through
        // getTransformerByType.
        return new PartialResponse(Responses.Episodes.class, list, episodes.next());
    }

    /** Returns true if a showable full-length asset was found; it then becomes the episode's only asset. */
    private static boolean processEnclosingAssets(Response.Value<Attrs.Episode> e) {
        if (LangUtils.isEmpty(e.attributes.assets)) return false;
        for (Response.Value<Attrs.Asset> asset : e.attributes.assets) {
            final Attrs.Asset attrs = asset.attributes;
            if (attrs.object_type != Api.AssetType.full_length || !isValidToShow(attrs))
                continue;
            // Replaces the list rather than editing it, leaving the chosen asset as the episode's
            // only entry.
            e.attributes.assets = new Response.Array<>();
            e.attributes.assets.add(asset);
            return true;
        }
        return false;
    }

    /**
     * Keeps only assets that pass isValidToShow, in response order, and carries the next-page
     * link.
     */
    private static PartialResponse transformAssets(Responses.Assets assets) {
        List<ViewInfo> list = new ArrayList<>(assets.data.size());
        for (Response.Value<Attrs.Asset> asset : assets.data) {
            if (!isValidToShow(asset.attributes))
                continue;
            ViewInfo info = new ViewInfo();
            setupInfo(info, asset);
            list.add(info);
        }
        return new PartialResponse(Responses.Assets.class, list, assets.next());
    }

    /**
     * An asset is shown when some availability window is open now and, if it is not public,
     * passport support is enabled.
     */
    private static boolean isValidToShow(final Attrs.Asset a) {
        return isAvailable(a) && isPassportOk(a);
    }

    private static boolean isAvailable(Attrs.Asset asset) {
        return Availability.UNAVAILABLE != getAvailability(asset);
    }

    private static boolean isPassport(Attrs.Asset asset) {
        return Availability.PUBLIC != getAvailability(asset);
    }

    private static boolean isPassportOk(Attrs.Asset asset) {
        return PbsMediaManager.isPassportEnabled()
                || !isPassport(asset);
    }

    /**
     * An explicit window other than UNAVAILABLE wins; a null or UNAVAILABLE one is recomputed from
     * the dated availabilities at the current time.
     */
    private static Availability getAvailability(Attrs.Asset a) {
        Availability w = a.availability_window;
        if (w == null || w == Availability.UNAVAILABLE) {
            w = calcWindowFromAvailabilities(ZonedDateTime.now(), a.availabilities);
        }
        return w;
    }

    /**
     * Checks PUBLIC, then ALL_MEMBERS, then STATION_MEMBERS and returns the first whose window
     * holds now; e.g. a public window that has ended plus an open members window yields
     * ALL_MEMBERS. A null map is UNAVAILABLE.
     */
    private static Availability calcWindowFromAvailabilities(ZonedDateTime now, EnumMap<Availability, Availability.Window> a) {
        if (a == null)
            return Availability.UNAVAILABLE;
        return Stream.of(Availability.PUBLIC, Availability.ALL_MEMBERS, Availability.STATION_MEMBERS)
                .filter(k -> isDateInWindow(now, a.get(k)))
                .findFirst()
                .orElse(Availability.UNAVAILABLE);
    }

    private static boolean isDateInWindow(final ZonedDateTime now, final Availability.Window w) {
        return w != null && isDateInInterval(now, w.start, w.end);
    }

    /**
     * A window needs a start and now must be strictly after it; a null end means open-ended,
     * otherwise now must be strictly before it.
     */
    private static boolean isDateInInterval(final ZonedDateTime now, final ZonedDateTime start, final ZonedDateTime end) {
        return start != null && now.isAfter(start) && (end == null || now.isBefore(end));
    }

    /**
     * Removes through the iterator, which mutates the response's list in place without a
     * ConcurrentModificationException.
     */
    private static List<Link> processLinks(Responses.Show response) {
        List<Link> links = response.data.attributes.links;
        for (Iterator<Link> i = links.iterator(); i.hasNext(); ) {
            if (i.next().profile() == Link.Profile.unknown)
                i.remove();
        }
        return links;
    }

    /**
     * Chosen by the isTablet boolean resource; both lists hold the same fourteen names in
     * different order, the tablet one starting with 1080p HLS.
     */
    private static String[] getVideoProfiles() {
        return Ctx.res().getBoolean(R.bool.isTablet) ? getTabletVideoProfiles() : getPhoneVideoProfiles();
    }

    private static String[] getPhoneVideoProfiles() {
        return new String[]{
                "hls-720p-16x9",
                "hls-16x9-720p",
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "iphone-16x9",
                "ipad-16x9",
                "iphone-4x3",
                "hls-4x3-720p",
                "ipad-4x3",
                "mirror-mpeg-4-500kbps",
        };
    }

    private static String[] getTabletVideoProfiles() {
        return new String[]{
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "hls-720p-16x9",
                "hls-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "ipad-16x9",
                "iphone-16x9",
                "ipad-4x3",
                "hls-4x3-720p",
                "iphone-4x3",
                "mirror-mpeg-4-500kbps",
        };
    }

    /**
     * Seasons without a title are named "Season " plus their ordinal; the Recent pseudo-season
     * keeps its own title.
     */
    static List<ViewInfo> transformSeasons(Responses.Seasons seasons) {
        List<ViewInfo> result = new ArrayList<>(seasons.data.size());
        for (Response.Value<Attrs.Season> s : seasons.data) {
            ViewInfo info = new ViewInfo();
            info.id = s.id;
            info.title = LangUtils.isNotEmpty(s.attributes.title)
                    ? s.attributes.title
                    : "Season " + s.attributes.ordinal;
            result.add(info);
        }
        return result;
    }

    private static void setupInfo(ViewInfo dst, Response.Value<Attrs.Asset> src) {
        dst.id = src.id;
        setupInfoFromAttrs(dst, src.attributes);
    }

    /**
     * Shared by episode and asset rows; the subtitle is only built when the caller has not set
     * one, and show slug and title are read from the parent tree.
     */
    private static void setupInfoFromAttrs(ViewInfo dst, Attrs.Asset attrs) {
        dst.passport = isPassport(attrs);
        dst.slug = attrs.slug;
        dst.title = attrs.title;
        dst.description = attrs.description_long;
        // A null slug leaves webPage null.
        dst.webPage = Funx.optional(attrs.slug)
                .map((s) -> "http://www.pbs.org/video/" + s)
                .orNull();
        if (dst.subtitle == null)
            setupAssetSubtitle(dst, attrs);
        dst.scopes = Util.getAudience(attrs.parent_tree);
        dst.showSlug = Util.getShowAttrs(attrs.parent_tree).get("slug").asString().get();
        dst.showTitle = Util.getShowAttrs(attrs.parent_tree).get("title").asString().get();
        setupImage(dst, attrs);
    }

    /**
     * Converts chapter starts from seconds to milliseconds, e.g. 12.5 becomes 12500; with no
     * chapters the array stays unset.
     */
    private static void setupChapters(final ViewInfo dst, final Attrs.Asset src) {
        if (!LangUtils.isNotEmpty(src.chapters)) return;
        dst.chapters = new long[src.chapters.size()];
        for (int i = 0; i < src.chapters.size(); i++)
            dst.chapters[i] = (long) (src.chapters.get(i).start * 1000.0);
    }

    /**
     * Builds the label for a standalone asset: "Special", "Clip", "Preview" or season and episode
     * numbers, then an optional season suffix and duration.
     */
    private static void setupAssetSubtitle(final ViewInfo dst, final Attrs.Asset src) {
        String subtitle = "";
        if (src.parent_tree.type == Api.DataType.special) {
            subtitle = "Special";
        } else if (src.object_type != null) {
            switch (src.object_type) {
                case clip:
                    subtitle = "Clip";
                    break;
                case preview:
                    subtitle = "Preview";
                    break;
                case full_length:
                    String title = "Ep";
                    // Parent tree attributes are untyped maps whose numbers are stored as Double,
                    // hence the casts and int truncation.
                    Map<String, Object> attrs = (Map<String, Object>) src.parent_tree.attributes;
                    Double ordinal = (Double) attrs.get("ordinal");
                    if (ordinal != null) title += ((int) ordinal.doubleValue());
                    String season = null;
                    Map<String, Object> seasonMap = (Map<String, Object>) attrs.get("season");
                    if (seasonMap != null) {
                        Map<String, Object> seasonAttrs = (Map<String, Object>) seasonMap.get("attributes");
                        season = "S" + ((int) ((Double) seasonAttrs.get("ordinal")).doubleValue());
                    }
                    // skipNulls drops a missing season, giving e.g. "S2 Ep3" or just "Ep3".
                    subtitle = Joiner.on(' ').skipNulls().join(season, title);
                    break;
                default:
                    break;
            }
        }
        // A parent of type season adds its ordinal, e.g. "Clip" becomes "Clip: S2".
        if (src.parent_tree.type == Api.DataType.season) {
            Object ordinal = ((Map<String, Object>) src.parent_tree.attributes).get("ordinal");
            if (ordinal instanceof Double)
                subtitle += ": S" + ((int) ((Double) ordinal).doubleValue());
        }
        if (src.duration > 0)
            subtitle += " | " + formatDuration(src.duration);
        dst.subtitle = subtitle;
    }

    /**
     * Example: 3725 s gives h=1, m=2, s=5, so "1h 02m 05s"; under an hour the hours part is left
     * out, e.g. 125 s gives "02m 05s".
     */
    private static String formatDuration(final int seconds) {
        final int h = seconds / 3600;
        String res = "";
        if (h > 0) res += h + "h ";
        final int m = (seconds - h * 3600) / 60;
        res += String.format("%02dm ", m);
        final int s = seconds - (h * 3600 + m * 60);
        res += String.format("%02ds", s);
        return res;
    }

    /**
     * Takes the first image regardless of profile; with none, image stays unset.
     */
    private static void setupImage(ViewInfo dst, Attrs.Asset src) {
        if (LangUtils.isNotEmpty(src.images))
            dst.image = src.images.get(0).image;
    }

    /**
     * Returns the first image whose profile exactly equals the requested one, or null if none
     * does.
     */
    public static String searchImage(Iterable<Image> images, String profile) {
        for (Image i : images) {
            if (LangUtils.equals(profile, i.profile))
                return i.image;
        }
        return null;
    }

    /**
     * True as soon as any audience entry has the scope "kids".
     */
    public static boolean containsKidsScope(List<Scope> audience) {
        for (Scope s : audience) {
            if ("kids".equals(s.scope)) {
                return true;
            }
        }
        return false;
    }


    private static Response.Value<Attrs.Season> createRecentSeason() {
        Response.Value<Attrs.Season> recentSeason = new Response.Value<>();
        recentSeason.id = new String("recent");
        recentSeason.type = Api.DataType.season;
        recentSeason.attributes = new Attrs.Season();
        recentSeason.attributes.title = "Recent";
        return recentSeason;
    }

    /**
     * Routes a Single's result or error to the generic callbacks for the given gallery; the
     * next-page token is null when the response has no next link.
     */
    private BiConsumer<PartialResponse, Throwable> callback(Object client) {
        return (PartialResponse r, Throwable e) -> {
            if (r != null) {
                mCallbacks.onGenericResult(client, r.data, NextImpl.from(client, r));
            } else if (e != null) {
                mCallbacks.onGenericError(client, e);
            } else {
                throw LangUtils.wtf();
            }
        };
    }

    /**
     * Continues paging into the same gallery; next.from keeps the client so the following page
     * goes there too.
     */
    private ApiCommand<?, PartialResponse> buildCommand(NextImpl next) {
        return new ApiCommand<>(
                next.url,
                next.type,
                getTransformerByType(next.type),
                r -> mCallbacks.onGenericResult(next.client, r.data, next.from(r)),
                e -> mCallbacks.onGenericError(next.client, e)
        );
    }

    /**
     * Only the two paged response types are supported; any other type throws.
     */
    private static com.annimon.stream.function.Function<Object, PartialResponse> getTransformerByType(Type type) {
        com.annimon.stream.function.Function<Object, PartialResponse> transformer;
        if (type == Responses.Assets.class) {
            transformer = o -> transformAssets((Responses.Assets) o);
        } else if (type == Responses.Episodes.class) {
            transformer = o -> transformEpisodes((Responses.Episodes) o);
        } else {
            throw new IllegalArgumentException("Only assets and episodes accepted, but '" + type + "' found");
        }
        return transformer;
    }


    /**
     * One transformed page: its rows, the raw response type to reparse the next page, and the
     * next-page URL, which is null on the last page.
     */
    private static class PartialResponse {
        final Type type;
        final List<ViewInfo> data;
        final String next;

        PartialResponse(Type type, List<ViewInfo> data, String next) {
            this.type = type;
            this.data = data;
            this.next = next;
        }
    }

    /**
     * Receives the header task's result and forwards it to the screen; failures are only logged.
     */
    private class OnHeaderImageListener implements RequestListener<ViewInfo> {
        @Override
        public void onRequestFailure(RequestException e) {
            Log.w(TAG, "Image loading error", e);
        }

        @Override
        public void onRequestSuccess(ViewInfo result) {
            mCallbacks.onHeaderInfo(result);
        }
    }

    /**
     * Next-page token handed to the screen; it is null when no further page exists.
     */
    private static class NextImpl implements ShowScreen.Interactor.Next {
        final Object client;
        final String url;
        final Type type;

        NextImpl(Object client, Type type, String url) {
            this.client = client;
            this.url = url;
            this.type = type;
        }

        static NextImpl from(Object client, PartialResponse resp) {
            return resp.next == null ? null : new NextImpl(client, resp.type, resp.next);
        }

        NextImpl from(PartialResponse resp) {
            return resp.next == null ? null : new NextImpl(client, resp.type, resp.next);
        }
    }

    /**
     * Waits for two signals, then uses the first recent full-length row as header info, or else a
     * row holding only the show image.
     */
    private static class HeaderImageResolver extends RequestTask<ViewInfo> {
        CountDownLatch mLatch = new CountDownLatch(2);
        private String mShowImage;
        private ViewInfo mInfo;

        @Override
        protected ViewInfo loadDataFromNetwork() throws Exception {
            // Blocks the task's worker thread until both the show and the episodes request have
            // counted down.
            mLatch.await();
            if (mInfo != null) return mInfo;
            ViewInfo info = new ViewInfo();
            info.image = mShowImage;
            return info;
        }

        void trackShowResponse(String image) {
            mShowImage = image;
            mLatch.countDown();
        }

        void trackEpisodesResponse(List<ViewInfo> data) {
            if (LangUtils.isNotEmpty(data))
                mInfo = data.get(0);
            mLatch.countDown();
        }

        void skipOne() {
            mLatch.countDown();
        }
    }

    /**
     * Bundles a page URL, its parse type, the transform and both callbacks; onCallback merges the
     * two Consumers into the single BiConsumer that subscribe expects.
     */
    private static class ApiCommand<R extends Object, T extends Object> {
        final String url;
        final Type type;
        final com.annimon.stream.function.Function<R, T> transformer;
        final Consumer<T> onSuccess;
        final Consumer<Throwable> onError;
        final BiConsumer<T, Throwable> onCallback;

        ApiCommand(String url, Type type,
                   com.annimon.stream.function.Function<R, T> transformer,
                   Consumer<T> onSuccess,
                   Consumer<Throwable> onError) {
            this.url = url;
            this.type = type;
            this.transformer = transformer;
            this.onSuccess = onSuccess;
            this.onError = onError;
            this.onCallback = (T r, Throwable e) -> {
                if (r != null) {
                    onSuccess.accept(r);
                } else if (e != null) {
                    onError.accept(e);
                } else {
                    throw new IllegalStateException("result and error are both null");
                }
            };
        }

        public T transformer(R data) {
            return transformer.apply(data);
        }
    }
}
