/*
 * Shows one station's visual schedule in a list holder, with a time column and a program column
 * for one day, a second pair of sheets for another, a nav bar and a day label. update binds a
 * StationLayout item. On the first bind it creates a PbsVisualGridState and stores it in the
 * item's extra, so later binds reuse that state. The state's async status switches the holder
 * between progress and content. Once listings arrive, updateViews builds the rows, highlights the
 * current program and schedules a re-highlight. Nav bar taps scroll to now or primetime, reload
 * after the date has changed, or open the full schedule.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Scheduler
import com.calravel.commons.android.util.Ui
import com.calravel.commons.lang.LangUtils
import com.calravel.model.searchThumbnailOverlay
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity
import com.calravel.pma.feature.pbs.tvss.ui.visual.ProgramSheetAdapter
import com.calravel.pma.feature.pbs.tvss.ui.visual.TimeSheetAdapter
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.utils.LogUtils
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField

/**
 * The nav bar found in init gets this holder as its listener, so its taps arrive in onItemClick.
 */
class PbsScheduleHolder(parent: ViewGroup, holderContext: HolderContext) :
    Holder(R.layout.pbs_visual_station_layout, parent), SimpleTextBar.OnItemClickListener {
    val context: Context
    var state: PbsVisualGridState? = null
    private val mProgressBar: ProgressBar
    private val mScrollView: HorizontalScrollView
    private val mEmptyView: View
    private val mNavBar: SimpleTextBar
    private val mDayDelimiter: TextView
    private val mTimeSheet: LinearLayout
    private val mProgramSheet: LinearLayout
    private val mTimeSheet2: LinearLayout
    private val mProgramSheet2: LinearLayout
    private var mScheduleCallSign: String? = null
    private var mChannelId: String? = null
    private val mStation: Station
    private val mHighlightBgColor: Int
    /**
     * The program row that is highlighted now; it is reset to white before another row is
     * highlighted, so one row at most keeps the color.
     */
    private var mPreviousHighlighedView: View? = null
    private var mProgramAdapter: ProgramSheetAdapter? = null
    /**
     * The moment of the last load; isDayChanged compares its date with today's date.
     */
    private var mCurrentDay: ZonedDateTime
    private var mStationLayout: StationLayout? = null
    /**
     * Scheduled to run at the start time of the next program, so the highlight moves on; it does
     * nothing unless state reports today.
     */
    private val mDoScrollBack = Runnable {
        if (state!!.isToday) {
            highlightCurrentProgram()
        }
    }

    /**
     * Last seen disposed flag of the state's request. Views change only when the flag flips: false
     * to true rebuilds the sheets and hides progress, and true to false shows progress.
     */
    var requestDisposed = false
    override fun update(data: ListItem<StationLayout>) {
        val stationLayout: StationLayout = data.getValue()
        mStationLayout = stationLayout
        // A null extra means this item has no state yet. The holder builds one, starts loading and
        // stores it on the item, so a later bind uses it instead of loading again.
        if (data.getExtra() == null) {
            mScheduleCallSign = stationLayout.pbsScheduleKey
            mChannelId = stationLayout.firstParsedPbsChannelId
            val state: PbsVisualGridState =
                PbsVisualGridState(this, mScheduleCallSign, mChannelId, mStation)
            state.loadSchedule()
            data.setExtra(state)
            mCurrentDay = ZonedDateTime.now()
        } else if (mScheduleCallSign == null) {
            mScheduleCallSign = (data.getExtra() as PbsVisualGridState).mTvssCallSign
            mChannelId = (data.getExtra() as PbsVisualGridState).mChannelId
        }
        // The state is taken only when this holder has none, and it is pointed back at this
        // holder.
        if (state == null) {
            state = data.getExtra() as PbsVisualGridState
            state!!.holder = this
        }
        if (requestDisposed != state!!.asyncState.isDisposed) {
            requestDisposed = state!!.asyncState.isDisposed
            if (requestDisposed) {
                updateViews(state!!.getListings())
                hideProgress()
            } else {
                showProgress()
            }
        }
    }

    fun updateViews(programs: List<Listing?>?) {
        mTimeSheet.removeAllViews()
        mProgramSheet.removeAllViews()
        // A null or empty list shows the empty view and leaves the scroll view's visibility
        // unchanged.
        if (LangUtils.isEmpty(programs)) {
            mEmptyView.visibility = View.VISIBLE
        } else {
            mEmptyView.visibility = View.GONE
            // Every row is built up front. Time rows and program rows share indexes, so child i of
            // each sheet is the same listing.
            val viewsAdapter = TimeSheetAdapter(
                mTimeSheet, programs
            )
            for (i in 0 until viewsAdapter.getCount()) {
                mTimeSheet.addView(viewsAdapter.getView(i))
            }
            mProgramAdapter = ProgramSheetAdapter(
                mProgramSheet, mScheduleCallSign, mChannelId, programs, mStation.getId(),
                searchThumbnailOverlay(mStationLayout!!)
            )
            for (i in 0 until mProgramAdapter!!.getCount()) {
                mProgramSheet.addView(mProgramAdapter!!.getView(i))
            }
            // This must come after the rows are added, because it looks up the program child by
            // the adapter's current index.
            highlightCurrentProgram()
            // Example: with current index 4 of 10 listings, nextIndex is 5 and 5 < 10, so
            // mDoScrollBack runs at listing 5's start millis. When the last program is current,
            // nothing is scheduled.
            val nextIndex: Int = mProgramAdapter!!.getCurrentProgramIndex() + 1
            if (nextIndex < programs!!.size) {
                val next: Listing? = programs[nextIndex]
                val mills: Long = next!!.dateTime!!.millis
                Scheduler.getDefault()
                    .scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, mDoScrollBack, mills)
            }
            mScrollView.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike updateViews, this leaves the empty view, highlight and scheduling alone. Its program
     * adapter stays local, so scroll offsets still come from the first day.
     */
    fun updateViews2(programs: List<Listing?>?) {
        mTimeSheet2.removeAllViews()
        mProgramSheet2.removeAllViews()
        if (!LangUtils.isEmpty(programs)) {
            val viewsAdapter = TimeSheetAdapter(
                mTimeSheet, programs
            )
            for (i in 0 until viewsAdapter.getCount()) {
                mTimeSheet2.addView(viewsAdapter.getView(i))
            }
            val programAdapter = ProgramSheetAdapter(
                mProgramSheet, mScheduleCallSign, mChannelId, programs, mStation.getId(),
                searchThumbnailOverlay(mStationLayout!!)
            )
            for (i in 0 until programAdapter.getCount()) {
                mProgramSheet2.addView(programAdapter.getView(i))
            }
        }
    }

    /**
     * Hides the content views while loading. hideProgress hides only the bar, so updateViews is
     * what shows the content again.
     */
    fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
        mScrollView.visibility = View.GONE
        mEmptyView.visibility = View.GONE
    }

    fun hideProgress() {
        mProgressBar.visibility = View.GONE
    }

    fun smoothScrollTo(xPos: Int) {
        // The scroll is posted to the view's queue so it runs after the current work, instead of
        // during the same pass that adds the rows.
        mScrollView.post(Runnable { mScrollView.smoothScrollTo(xPos, 0) })
    }

    fun showGenericErrorMsg() {
        App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule))
    }

    fun highlightCurrentProgram() {
        // For any day other than today nothing is highlighted and the sheet scrolls back to its
        // start.
        if (state!!.isToday) {
            if (mPreviousHighlighedView != null) {
                mPreviousHighlighedView!!.setBackgroundColor(Color.WHITE)
            }
            val index: Int = mProgramAdapter!!.getCurrentProgramIndex()
            // getChildAt returns null for an index outside the children, such as -1; that case is
            // logged and nothing is highlighted.
            val childAt: View? = mProgramSheet.getChildAt(index)
            if (childAt != null) {
                childAt.setBackgroundColor(mHighlightBgColor)
                mPreviousHighlighedView = childAt
                smoothScrollToCurrentProgram()
            } else {
                LogUtils.e(TAG, "#highlightCurrentProgram. NPE!")
            }
        } else {
            smoothScrollToTop()
        }
    }

    fun smoothScrollToCurrentProgram() {
        // The adapter exists only after the first non-empty listings, so earlier taps just log.
        if (mProgramAdapter == null) {
            Log.i(TAG, "Programs have not loaded yet")
            return
        }
        smoothScrollTo(mProgramAdapter!!.currentProgramOffset)
    }

    fun smoothScrollToTop() {
        smoothScrollTo(0)
    }

    /**
     * Nav bar positions: 0 is now, 1 is primetime and 2 is the full schedule.
     */
    override fun onItemClick(pos: Int) {
        when (pos) {
            0 -> {
                onTvNowSelect()
            }

            1 -> {
                onPrimetimeSelect()
            }

            2 -> {
                onFullScheduleSelect()
            }

            else -> {
                Log.e(TAG, "Something go wrong")
            }
        }
    }

    private fun onTvNowSelect() {
        // If the date rolled over since the last load, the label is refreshed and the schedule
        // reloaded instead of scrolling stale sheets.
        if (isDayChanged) {
            setupDayDelimiterText()

            state!!.loadSchedule()
            mCurrentDay = ZonedDateTime.now()
        } else {
            smoothScrollToCurrentProgram()
        }
    }

    private val isDayChanged: Boolean
        get() = mCurrentDay.toLocalDate() != LocalDate.now(mCurrentDay.getZone())

    private fun onPrimetimeSelect() {
        if (isDayChanged) {
            setupDayDelimiterText()

            state!!.loadSchedule()
            mCurrentDay = ZonedDateTime.now()
        } else {
            // Does nothing until listings have built the adapter.
            mProgramAdapter?.let { smoothScrollTo(it.getPrimetimeOffset()) }
        }
    }

    private fun onFullScheduleSelect() {
        val stationLayout: StationLayout? = mStationLayout
        val context: Context = itemView.context
        // Needs a bound item; mStationLayout is set only in update.
        ScheduleActivity.start(
            context,
            stationLayout!!.pbsScheduleKey,
            stationLayout.firstParsedPbsChannelId,
            mStation.getId()
        )
    }

    private fun setupDayDelimiterText() {
        // The label always names tomorrow, for example "Tuesday" on one line and "March 5th" below
        // it.
        val tomorrow: ZonedDateTime = ZonedDateTime.now().plusDays(1)
        // Day of month is printed with one or two digits and no padding, so 5 appears as "5" and
        // not "05".
        val formatter: DateTimeFormatter = DateTimeFormatterBuilder()
            .appendText(ChronoField.DAY_OF_WEEK)
            .appendLiteral("\n")
            .appendText(ChronoField.MONTH_OF_YEAR)
            .appendLiteral(' ')
            .appendValue(ChronoField.DAY_OF_MONTH, 1, 2, SignStyle.NEVER)
            .toFormatter()
        val dayMonthText: String = formatter.format(tomorrow)
        mDayDelimiter.text =
            dayMonthText + getLastDigitSufix(tomorrow.getDayOfMonth())
    }

    companion object {
        private val TAG: String = "PbsScheduleHolder"
        /**
         * Numbers under 20 are used as they are, so 11, 12 and 13 get "th". From 20 on only the
         * last digit counts: 21 gives "st", 22 "nd", 23 "rd" and 30 "th".
         */
        fun getLastDigitSufix(number: Int): String {
            var number: Int = number
            if (number >= 20) {
                number %= 10
            }
            return when (number) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }
    }

    init {
        mStation = holderContext.station
        context = itemView.context
        mProgressBar = Ui.find(itemView, R.id.progress_bar)
        mScrollView = Ui.find(itemView, R.id.scroll_view)
        mEmptyView = Ui.find(itemView, android.R.id.empty)
        mNavBar = Ui.find(itemView, R.id.navigation_bar)
        mNavBar.setListener(this)
        mDayDelimiter = Ui.find(itemView, R.id.pbs_schedule_visual_day_delimiter)
        // Each day section holds its own time_sheet and program_sheet, so the same ids are looked
        // up under different parents.
        var day: View = Ui.find(itemView, R.id.pbs_schedule_visual_day1)
        mTimeSheet = Ui.find(day, R.id.time_sheet)
        mProgramSheet = Ui.find(day, R.id.program_sheet)
        day = Ui.find(itemView, R.id.pbs_schedule_visual_day2)
        mTimeSheet2 = Ui.find(day, R.id.time_sheet)
        mProgramSheet2 = Ui.find(day, R.id.program_sheet)
        mHighlightBgColor = itemView.getResources().getColor(R.color.pbs_visual_current_program_highlight)
        mCurrentDay = ZonedDateTime.now()
        // The label is set at construction, before any bind or tap.
        setupDayDelimiterText()
    }
}
