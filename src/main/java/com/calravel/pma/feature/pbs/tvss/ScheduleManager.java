/*
 * Loads a station's daily TV schedule, picks one display image for each listing, and matches
 * listings to on-demand programs. loadScheduleWithImages tries an in-memory map kept per station
 * and call sign, then a per-call-sign copy of an earlier network response, then the schedule API.
 * Only the last two paths prepare images and fill the in-memory map. Image preparation prefers a
 * 16:9 listing image and otherwise falls back to the logo of a matched program, running program
 * matching at most once per schedule. Matches are stored on each listing through AssociatedData,
 * where getImage and findAssociatedProgram read them back.
 */
package com.calravel.pma.feature.pbs.tvss;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.collect.Maps;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Strings;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.commons.stream.annimon.Sx;
import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.AssociatedData;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Feed;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Image;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.pra.common.StringMetrics;
import com.calravel.rbm.data.Program;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

public class ScheduleManager {

    private static final String TAG = "ScheduleManager";
    /**
     * API key read from a string resource when the manager is built and passed to each schedule
     * request.
     */
    private final String key = Res.str(R.string.scheduleApiKey);
    private final PbsScheduleApi api = PbsScheduleApi.get();
    /** per station id and call sign */
    private final Map<Tuple2<Integer, String>, Map<DateTime, Schedule>> schedules = Maps.hashMapInit(ConcurrentHashMap::new);
    /**
     * Keyed by call sign and start of day only, so two stations that share a call sign share one
     * raw response, but each gets its own prepared copy in schedules.
     */
    private final Map<Tuple2<String, DateTime>, Schedule> networkCache = new ConcurrentHashMap<>();
    /**
     * Holds one program-list supplier per station id, built by rbmProgramSupplier.
     */
    private final Map<Integer, Supplier<List<Program>>> programs = Maps.hashMapGen(ScheduleManager::rbmProgramSupplier);

    /**
     * Emits the schedule for the day containing date. For example, 09:00 and 14:30 on one day both
     * become that day's 00:00 key and share a cache entry, while the API call and setDate use date
     * as passed. An API error is passed on, and if every source is empty the Single fails with
     * NoSuchElementException.
     */
    public Single<Schedule> loadScheduleWithImages(int stationId, String callSign, DateTime date) {
        DateTime comparableDate = date.withTimeAtStartOfDay();
        Map<DateTime, Schedule> schedulesMemCache = getSchedulesMemCache(stationId, callSign);

        // Network entries are stored and read back through Schedule::copy. A mem-cache hit is
        // returned as stored, without running prepareAndCleanImages again.
        Tuple2<String, DateTime> scheduleIdentifier = Tuple.of(callSign, comparableDate);

        // mem cache, then cached network response, then network
        Maybe<Schedule> scheduleSource = Maybe
                .fromCallable(() -> schedulesMemCache.get(comparableDate))
                .concatWith(Maybe
                        .fromCallable(() -> networkCache.get(scheduleIdentifier))
                        .map(Schedule::copy)
                        .concatWith(api.schedule(key, callSign, date)
                                .doOnSuccess(s -> s.setDate(date))
                                .doOnSuccess(s -> networkCache.put(scheduleIdentifier, s.copy()))
                                .toMaybe()
                        )
                        .firstElement()
                        .doOnSuccess(s -> prepareAndCleanImages(s, stationId))
                        .doOnSuccess(it -> schedulesMemCache.put(comparableDate, it))
                )
                .firstElement();

        // fromCallable yields empty for a missing map entry, which lets concatWith fall through to
        // the next source. Subscribing on io keeps the lookups and the request off the main
        // thread, and results are delivered on the main thread.
        return scheduleSource
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle();

    }

    /**
     * Completes empty when matching found nothing, because getAssociatedProgram then returns null.
     */
    public Maybe<Program> findAssociatedProgram(Listing listing, int stationId, String callSign) {
        return Maybe
                .fromCallable(() -> getAssociatedProgram(listing, stationId, callSign))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    /**
     * Serves both as the schedule cache and, in getAssociatedProgram, as the set of schedules to
     * match in bulk.
     */
    private Map<DateTime, Schedule> getSchedulesMemCache(int stationId, String callSign) {
        return schedules.get(Tuple.of(stationId, callSign));
    }

    private void prepareAndCleanImages(Schedule schedule, int stationId) {
        // Guards the bulk match so it runs once per schedule and only when some listing lacks a
        // 16:9 image. A schedule where every listing has one never fetches the program list.
        AtomicBoolean associated = new AtomicBoolean(false);
        Function<Listing, String> programLogoSupplier = listing -> {
            if (!associated.getAndSet(true)) {
                associateWithRbmPrograms(schedule, stationId);
            }
            return AssociatedData.getProgramFor(listing).getProgramLogo();
        };

        for (Feed feed : schedule.feeds) {
            for (Listing l : feed.listings) {
                // The logo lookup runs only when findImage is empty.
                String image = findImage(l.images).orElseGet(() -> programLogoSupplier.apply(l));
                AssociatedData.setFoundImage(l, image);
                // images is not needed outside, but may take significant data
                // and affects passing data via bundle/parcelable
                l.images = null;
            }
        }
    }

    /** Stores the found program of each listing in {@link AssociatedData} */
    private void associateWithRbmPrograms(Schedule schedule, int stationId) {
        for (Feed feed : schedule.feeds) {
            for (Listing l : feed.listings) {
                // The station's list comes through the supplier made by rbmProgramSupplier.
                associateProgram(l, programs.get(stationId).get());
            }
        }
    }

    /**
     * After the nola-root check through Sx.single(), falls back in this order: shows with that
     * nola root and an equal title, then with a similar title, then any program with that nola
     * root and an equal title, then a similar title, then any program with an equal title. The
     * result is null if none match, and it is stored on the listing either way.
     */
    private Program associateProgram(Listing listing, List<Program> programs) {
        Predicate<Program> titleEquals = p -> Strings.equalsIgnoreCase(p.getTitle(), listing.title);
        // Similar means a Jaro-Winkler score strictly above 0.7 with case and nulls ignored, so a
        // score of exactly 0.7 does not count.
        Predicate<Program> titleSimilar = p -> StringMetrics.distanceJaroWinklerIgnoreCaseAndNull(p.getTitle(), listing.title) > 0.7F;
        Predicate<Program> nolaEquals = p -> Strings.equalsIgnoreCase(p.getCoveNolaRoot(), listing.nola_root);
        // Each fallback calls get() again on these suppliers, and each one narrows the previous:
        // all programs, then the same nola root, then the same nola root among shows only.
        Supplier<Stream<Program>> allPrograms = Suppliers.memoizeStream(() -> Stream.of(programs));
        Supplier<Stream<Program>> nolaEq = Suppliers.memoizeStream(() -> allPrograms.get().filter(nolaEquals));
        Supplier<Stream<Program>> nolaShow = Suppliers.memoizeStream(() -> nolaEq.get().filter(Program::isShow));

        Program associated = nolaEq.get().custom(Sx.single()).or(() -> nolaShow.get().filter(titleEquals).findFirst()).or(() -> nolaShow.get().filter(titleSimilar).findFirst()).or(() -> nolaEq.get().filter(titleEquals).findFirst()).or(() -> nolaEq.get().filter(titleSimilar).findFirst()).or(() -> allPrograms.get().filter(titleEquals).findFirst()).orElse(null);
        AssociatedData.setFoundProgram(listing, associated);
        return associated;
    }

    /** Associates the cached schedules with programs first if the listing has no association yet */
    private Program getAssociatedProgram(Listing listing, int stationId, String callSign) {
        // NO_PROGRAM_FOUND marks a listing that was already matched without success, while null
        // marks one that was never matched.
        Program p = AssociatedData.getProgramFor(listing);
        if (p == null) {
            // Matching every cached schedule stores results for all their listings. This listing
            // is then matched directly in case it is not among them.
            Stream.of(getSchedulesMemCache(stationId, callSign))
                    .map(Map.Entry::getValue).forEach(s -> associateWithRbmPrograms(s, stationId));
            p = associateProgram(listing, programs.get(stationId).get());
        } else if (p == AssociatedData.NO_PROGRAM_FOUND) {
            // The sentinel becomes null so that findAssociatedProgram completes empty.
            p = null;
        }
        return p;
    }

    /**
     * Reads back the image that prepareAndCleanImages stored on the listing, or null.
     */
    public static String getImage(Listing listing) {
        return AssociatedData.getImageOrNull(listing);
    }

    /**
     * Each predicate, in priority order, scans the whole list, so priority beats position. For
     * images [Iconic 16:9, Banner 16:9], the Banner URL is returned. Images whose ratio is not
     * exactly "16:9" are never chosen, and a null or empty list gives empty.
     */
    private static Optional<String> findImage(List<Image> images) {
        if (LangUtils.isEmpty(images)) {
            return Optional.empty();
        }

        return Stream.of(Arrays.<Predicate<Image>>asList(
                        ScheduleManager::isImageBanner, ScheduleManager::isImageStaple,
                        ScheduleManager::isImageIconic, ScheduleManager::isImage16x9))
                .map(p -> Stream.of(images).filter(p).findFirst())
                .filter(Optional::isPresent)
                .findFirst()
                .map(optImage -> optImage.get().image);
    }

    private static boolean isImageBanner(Image i) {
        return isImage16x9(i) && hasProfile(i, "Banner");
    }

    private static boolean isImageStaple(Image i) {
        return isImage16x9(i) && hasProfile(i, "Staple");
    }

    private static boolean isImageIconic(Image i) {
        return isImage16x9(i) && hasProfile(i, "Iconic");
    }

    private static boolean isImage16x9(Image i) {
        return "16:9".equals(i.ratio);
    }

    /**
     * A null profile counts as empty and matches none of the given prefixes. The match is a
     * case-sensitive prefix test.
     */
    private static boolean hasProfile(Image i, String start) {
        return com.google.common.base.Strings.nullToEmpty(i.external_profile).startsWith(start);
    }

    /**
     * Wrapped in Suppliers.memoize. The station service call runs on whichever thread first calls
     * get().
     */
    private static Supplier<List<Program>> rbmProgramSupplier(Integer stationId) {
        return Suppliers.memoize(
                () -> App.getStationsService().getIndividualOnDemandPrograms(stationId, true));
    }
}
