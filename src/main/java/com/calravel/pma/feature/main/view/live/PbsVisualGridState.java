/*
 * Loads the TV schedule for one PBS channel of a station for today and for tomorrow, as two
 * independent RxJava requests. It passes the listings filtered by channel id to a
 * PbsScheduleHolder. Callers start with loadSchedule. Day one fills getListings and isToday, and
 * day two is only pushed to updateViews2. Each reload disposes the earlier request for the same
 * day before subscribing again.
 */
package com.calravel.pma.feature.main.view.live;

import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class PbsVisualGridState {

    private Schedule mSchedule2;

    public final String mTvssCallSign;
    public final String mChannelId;
    public PbsScheduleHolder holder;
    public Disposable asyncState;
    public Disposable asyncState2;
    private Schedule mSchedule;
    private List<Listing> mListings;
    private List<Listing> mListings2;
    /**
     * Builds the schedule request for a given day, bound at construction to the station id and
     * TVSS call sign.
     */
    private final Function<DateTime, Single<Schedule>> scheduleRequest;

    public PbsVisualGridState(PbsScheduleHolder holder, String tvssCallSign, String channelId, Station station) {
        this.holder = holder;
        mTvssCallSign = tvssCallSign;
        mChannelId = channelId;

        final ScheduleManager scheduleManager = PbsTvss.injector().getScheduleManager();
        final int id = station.getId();
        scheduleRequest = day -> scheduleManager.loadScheduleWithImages(id, tvssCallSign, day);
    }

    public void loadSchedule() {
        // Progress is hidden by the day-one success or by either failure. A day-two success alone
        // leaves it showing.
        holder.showProgress();
        //today
        loadScheduleDay1();

        //tomorrow
        loadScheduleDay2();
    }

    private void loadScheduleDay1() {
        if (asyncState != null) {
            asyncState.dispose();
        }

        asyncState = scheduleRequest.apply(DateTime.now())
                .subscribe(this::onRequestSuccess1, this::onRequestFailure);
    }

    private void loadScheduleDay2() {
        if (asyncState2 != null) {
            asyncState2.dispose();
        }

        asyncState2 = scheduleRequest.apply(DateTime.now().plus(Days.ONE))
                .subscribe(this::onRequestSuccess2, this::onRequestFailure);
    }

    /**
     * Shared by both days, so a failure of either day shows the error.
     */
    public void onRequestFailure(Throwable throwable) {
        holder.hideProgress();
        holder.showGenericErrorMsg();
    }

    public void onRequestSuccess1(Schedule schedule) {
        holder.hideProgress();

        if (schedule != null) {
            mSchedule = schedule;
            // Keeps only the listings whose feed short name matches mChannelId.
            mListings = schedule.searchFeedListingsByShortName(mChannelId);
            holder.updateViews(mListings);
        } else {
            holder.showGenericErrorMsg();
        }
    }

    public void onRequestSuccess2(Schedule schedule) {
        if (schedule != null) {
            mSchedule2 = schedule;
            mListings2 = schedule.searchFeedListingsByShortName(mChannelId);

            holder.updateViews2(mListings2);
        } else {
            holder.showGenericErrorMsg();
        }
    }

    public List<Listing> getListings() {
        return mListings;
    }

    /**
     * Reads the day-one schedule, so it needs onRequestSuccess1 to have run first.
     */
    public boolean isToday(){
        return TimeUtils.isToday(mSchedule.getDate());
    }
}
