/*
 * Shows one on-demand program's segments one period at a time (a day, week, month or year, or a
 * single ungrouped list), and fetches more segments when the user pages past what is loaded.
 * Segments arrive on an io-thread reload, either from the program's direct feed URL or from a
 * date-range request to stationsService. They are merged without duplicates into mSegmentList,
 * which is kept newest first, and the loaded date range is widened to match. The reload then
 * refreshes the screen on the main thread. Each prev/next tap moves mStartDate/mEndDate by one
 * period, may start another reload through fetchIfNeeded, and rebuilds mDisplayList, the date
 * heading and the list adapter.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.common.collect.Ordering
import com.calravel.R
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Program.ProgramGroupingStyle
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.TemporalAdjusters

/**
 * The base class passed to the annotation is what the generated Hilt_ProgramDetailsActivity
 * extends.
 */
@AndroidEntryPoint(com.calravel.app.BaseActivity::class)
class ProgramDetailsActivity : Hilt_ProgramDetailsActivity() {

    /**
     * Its adapter is replaced with a new ProgramSegmentAdapter every time the shown period
     * changes.
     */
    var mListView: ListView? = null
    private var mNextDateButton: Button? = null
    private var mPrevDateButton: Button? = null
    private var mCurrentDateView: TextView? = null
    /**
     * Null when the launching intent carried no METRICS bundle; it is passed to the item click
     * listener as is.
     */
    private var mProgramScreenMetricsBundle: ProgramScreenMetricsBundle? = null
    /**
     * Segments of the current period. The click listener set in initOnClickListener holds this
     * same list object, so clear/addAll here changes what that listener sees.
     */
    private val mDisplayList = ArrayList<Segment>(35)
    /**
     * Kept sorted newest first by loadSegments, so index 0 is the newest segment and the last
     * index is the oldest.
     */
    private val mSegmentList = java.util.concurrent.CopyOnWriteArrayList<Segment>() // filled on the io thread while the screen reads it
    private lateinit var mProgram: Program
    private lateinit var mDatePanelView: View
    /**
     * The shown period runs from mStartDate to mEndDate, both inclusive, and the two always move
     * together through calculateLastDay.
     */
    private lateinit var mStartDate: LocalDate
    private lateinit var mEndDate: LocalDate
    private val mLastSegmentDate: Calendar = Calendar.getInstance()
    private val mCurrentDate: Calendar = Calendar.getInstance()
    private lateinit var mPlayAllItem: String
    /**
     * True until the first updateListView, which picks the first non-empty period and installs the
     * click listener.
     */
    private var mFirstPeriod = true
    private lateinit var mProgressBar: ProgressBar
    /**
     * Bounds of the date range requested so far. Both start at now plus five years, so the first
     * range load moves the start back to its `from`. The end moves only when a later `to` is
     * requested.
     */
    private lateinit var mSegmentListStartDate: LocalDate
    private lateinit var mSegmentListEndDate: LocalDate
    /**
     * Only ever cleared, on the first screen update.
     */
    private val mDateSegments = Collections.synchronizedMap<Date, List<Segment>>(HashMap())
    /**
     * The one in-flight reload. reloadWith disposes it before starting another, and onDestroy
     * disposes it.
     */
    private var currentRequest: Disposable? = null

    // Tints a navigation button while it is pressed and performs the click on release
    var onNavigationButtonTouched: View.OnTouchListener = object : View.OnTouchListener {
        // Always returns true, so the button's own click handling never sees the touch. A click
        // happens only through performClick on release. The framework skips touch listeners on
        // disabled views, so disabling the buttons during loading also blocks this path.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val button = v as Button
            when (event.action) {
                MotionEvent.ACTION_DOWN -> button.background.setColorFilter(
                    resources.getColor(R.color.active_navigation_buttons),
                    PorterDuff.Mode.MULTIPLY
                )
                MotionEvent.ACTION_UP -> {
                    button.background.setColorFilter(
                        resources.getColor(R.color.inactive_navigation_buttons),
                        PorterDuff.Mode.MULTIPLY
                    )
                    v.performClick()
                }
            }
            return true
        }
    }

    /**
     * Null until the first adapter has been set.
     */
    val listAdapter: ListAdapter?
        get() = mListView!!.adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view or extra is touched if the activity is already finishing.
        if (isFinishing) return
        setContentView(R.layout.activity_program_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        // Crashes if the extra is missing. The program is always expected to come through start().
        mProgram = intent.extras!!.get(SELECTED_PROGRAM) as Program
        supportActionBar!!.title = mProgram.title
        val metricsBundle = intent.getBundleExtra(METRICS)
        mProgramScreenMetricsBundle =
                if (metricsBundle != null) ProgramScreenMetricsBundle(metricsBundle) else null
        // Order matters here. initList calls showProgress and then reloads, and the reload's
        // onLoadingStart disables the buttons found in initDatePanel, so both views must be looked
        // up first.
        mProgressBar = findViewById(R.id.progress_bar)
        initDatePanel()
        initList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        val item = menu.findItem(R.id.action_search)!!
        val searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView itself.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Filters whatever adapter is current. A period change installs a new adapter, which
            // starts unfiltered.
            override fun onQueryTextChange(newText: String): Boolean {
                val adapter = listAdapter as Filterable?
                if (adapter != null) {
                    adapter.filter.filter(newText)
                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending reload so updateScreen is not run after the activity is gone.
        cancelCurrentRequest()
    }

    /**
     * Computes the earliest date a backward fetch should reach. It takes the oldest loaded
     * segment, goes back one month (DAY/WEEK), four months (MONTH) or four years (YEAR), and
     * aligns the result to its period start. For example, with MONTH, an oldest segment on the
     * 20th of a month gives the 1st of the month four months earlier.
     */
    private fun startDateLimitForEarlierSegments(): LocalDate {
        var date: LocalDate = toLocalDate(mSegmentList[mSegmentList.size - 1].airDate)
        val style = mProgram.groupingStyle
        if (style == ProgramGroupingStyle.DAY || style == ProgramGroupingStyle.WEEK) {
            date = date.minusMonths(1)
        } else if (style == ProgramGroupingStyle.MONTH) {
            date = date.minusMonths(4)
        } else if (style == ProgramGroupingStyle.YEAR) {
            date = date.minusYears(4)
        }
        return calculateFirstDayOfDate(date, mProgram.groupingStyle)
    }

    /**
     * The forward limit is simply the current loaded end, so forward requests end where the loaded
     * range already ends.
     */
    private fun endDateLimitForLaterSegments(): LocalDate {
        return mSegmentListEndDate
    }

    /**
     * Sets up the first period and the first request. The current period is the one containing
     * today, and the loaded range starts at the five-years-ahead sentinel so the first request can
     * widen it.
     */
    private fun initList() {
        mListView = findViewById(R.id.list)
        showProgress()
        mPlayAllItem = resources.getString(R.string.play_entire_show)
        mStartDate = LocalDate.now()
        mStartDate = calculateFirstDayOfDate(mStartDate, mProgram.groupingStyle)
        mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
        mSegmentListStartDate = LocalDate.now().plusYears(5)
        mSegmentListEndDate = mSegmentListStartDate
        // A direct-feed program loads its whole feed once and never widens the loaded date range.
        if (mProgram.isDirectFeed && LangUtils.isNotEmpty(mProgram.directFeedUrl)) {
            reloadSegments(mProgram.directFeedUrl!!)
        } else {
            // For DAY, WEEK and MONTH the first request reaches one month before the current
            // period. For example, MONTH asks for the 1st of last month through the last day of
            // this month. YEAR and the remaining styles ask for only the current period.
            val requestFirstPeriod = when (mProgram.groupingStyle) {
                ProgramGroupingStyle.DAY,
                ProgramGroupingStyle.WEEK,
                ProgramGroupingStyle.MONTH -> mStartDate.minusMonths(1)
                ProgramGroupingStyle.YEAR -> mStartDate
                else -> mStartDate
            }
            reloadSegments(requestFirstPeriod, mEndDate)
        }
    }

    private fun reloadSegments(feedUrl: String) {
        reloadWith { loadSegments(feedUrl) }
    }

    private fun reloadSegments(from: LocalDate, to: LocalDate) {
        reloadWith { loadSegments(from, to) }
    }

    /**
     * Runs one load off the main thread and applies the result on it, after cancelling any earlier
     * load. doOnSubscribe runs on the thread that subscribes (the main thread, since callers are
     * onCreate and click handlers), so progress shows at once. doOnTerminate sits after observeOn,
     * so it hides progress on the main thread before updateScreen or the error consumer runs. A
     * load disposed midway runs neither.
     */
    private fun reloadWith(action: Action) {
        cancelCurrentRequest()
        currentRequest = Completable
            .fromAction(action)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                onLoadingStart()
            }
            .doOnTerminate {
                onLoadingFinish()
            }
            .subscribe(
                { updateScreen() },
                LogSegmentLoadError
            )
    }

    /**
     * Preconditions: none
     * Postconditions: current request, if any, is disposed
     */
    private fun cancelCurrentRequest() {
        // Safe to call repeatedly. An already-disposed request is skipped.
        val request = currentRequest
        if (request != null && !request.isDisposed) {
            request.dispose()
        }
    }

    @Throws(MalformedURLException::class)
    private fun loadSegments(feedUrl: String) {
        // A malformed URL throws here on the io thread and ends up in the error consumer given in
        // reloadWith. Segments from this path are not sorted.
        val fetch = LiveFeeds.fetchNews(URL(feedUrl), null, 0, null, null)
        for (segment in fetch) {
            segment.program = mProgram
            // Uses Segment.equals for duplicates, whereas the date-range path compares ids.
            if (!mSegmentList.contains(segment)) {
                mSegmentList.add(segment)
            }
        }
    }

    /**
     * Runs on the io thread. It merges one date range of segments from the service into
     * mSegmentList, re-sorts it, and widens the loaded range to include from..to. The range is
     * widened even when the response has no segments, so the same empty span is not requested
     * again.
     */
    private fun loadSegments(from: LocalDate, to: LocalDate) {
        val response = stationsService.getOnDemandProgramSegments(mProgram.id, toDate(from), toDate(to))

        if (response?.segments != null) {
            // The response's grouping style replaces the program's, so every later period
            // calculation may use a different style than the one initList started with.
            mProgram.groupingStyle = LangUtils.check(response.groupingStyle, ProgramGroupingStyle.DAY)

            Log.i(TAG, "segments size: " + mProgram.segments.size)

            for (segment in response.segments) {
                segment.program = mProgram
                // Deduplicates by id. A segment with a null id on either side throws here and ends
                // the load through the error consumer.
                if (mSegmentList.none { segment.id!! == it.id!! }) {
                    mSegmentList.add(segment)
                }
            }
            // Newest air date first (compareByAirDate reverses its arguments). Segments with the
            // same air date are ordered by SegmentPositionOrder.
            val comparator = Ordering
                .from { o1: Segment?, o2: Segment? -> compareByAirDate(o1, o2) }
                .compound { o1: Segment?, o2: Segment? -> SegmentPositionOrder(o1, o2) }
            Collections.sort(mSegmentList, comparator)
        }
        // Example: loaded range starting at the sentinel, now plus five years, and a first request
        // from last month to this month. The start moves back to last month, while the end stays
        // at the sentinel because `to` is not after it.
        if (to.isAfter(mSegmentListEndDate)) {
            mSegmentListEndDate = to
        }
        if (from.isBefore(mSegmentListStartDate)) {
            mSegmentListStartDate = from
        }
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: list view is refreshed
     */
    private fun updateScreen() {
        // Only the first successful load installs the click listener. Later loads reuse it, since
        // it holds mDisplayList by reference.
        if (mFirstPeriod) {
            initOnClickListener()
            mDateSegments.clear()
        }
        updateListView()
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: progress is hidden and navigation is enabled
     */
    private fun onLoadingFinish() {
        hideProgress()
        setNavigationEnabled(true)
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: main thread and progress is showing
     */
    private fun onLoadingStart() {
        showProgress()
        setNavigationEnabled(false)
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: buttons set to new value
     */
    private fun setNavigationEnabled(isEnabled: Boolean) {
        // Both buttons must already be found by initDatePanel, or this throws.
        setEnableStateForButton(isEnabled, mPrevDateButton!!)
        setEnableStateForButton(isEnabled, mNextDateButton!!)
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: progress bar is dismissed
     */
    private fun hideProgress() {
        mProgressBar.visibility = View.GONE
    }

    /**
     * Preconditions: called from main thread
     * Postconditions: progress bar is showing
     */
    private fun showProgress() {
        mProgressBar.visibility = View.VISIBLE
    }

    /**
     * Matches by comparing formatted strings. With pattern "MM yyyy", every segment whose air date
     * formats to the same month and year as `date` is kept, so the pattern alone sets the period's
     * granularity.
     */
    private fun findSegments(formatter: DateFormat, date: Date): ArrayList<Segment> {
        val result = ArrayList<Segment>()
        val selected = formatter.format(date)
        for (segment in mSegmentList) {
            if (selected.equals(formatter.format(segment.airDate), ignoreCase = true)) {
                result.add(segment)
            }
        }
        return result
    }

    /**
     * Preconditions: none
     * Postconditions: ArrayList is created that is ready for display
     */
    private fun createDisplayData() {
        // Rebuilds mDisplayList from mSegmentList for the current mStartDate/mEndDate, keeping
        // mSegmentList's newest-first order.
        mDisplayList.clear()
        val style = mProgram.groupingStyle
        when (style) {
            ProgramGroupingStyle.DAY -> {
                val format = SimpleDateFormat("yyyy-MM-dd")
                mDisplayList.addAll(findSegments(format, toDate(mStartDate)))
            }
            // Keeps segments whose local air day lies between mStartDate and mEndDate inclusive,
            // that is, Monday through Sunday of the shown week.
            ProgramGroupingStyle.WEEK -> {
                val list = ArrayList<Segment>()
                for (segment in mSegmentList) {
                    val current = toLocalDate(segment.airDate)
                    if (mStartDate.isAfter(current) || mEndDate.isBefore(current)) continue
                    list.add(segment)
                }
                mDisplayList.addAll(list)
            }
            ProgramGroupingStyle.MONTH -> {
                val format = SimpleDateFormat("MM yyyy")
                mDisplayList.addAll(findSegments(format, toDate(mStartDate)))
            }
            ProgramGroupingStyle.YEAR -> {
                val format = SimpleDateFormat("yyyy")
                mDisplayList.addAll(findSegments(format, toDate(mStartDate)))
            }
            else -> {
                // SEPARATE and any other style show every loaded segment, so the date panel is
                // hidden for them in updateListView.
                mDisplayList.addAll(mSegmentList)
            }
        }
    }

    /**
     * On the first call this walks back one period at a time until the period has segments. For
     * example, with DAY, if nothing aired today it tries yesterday, then the day before. It then
     * shows either the plain list (SEPARATE) or the dated view. Every later call just redraws the
     * current period.
     */
    private fun updateListView() {
        createDisplayData()
        if (mFirstPeriod) {
            // Stops only when a period with segments is reached. With no segments loaded, the loop
            // is skipped entirely.
            while (LangUtils.isEmpty(mDisplayList) && LangUtils.isNotEmpty(mSegmentList)) {
                when (mProgram.groupingStyle) {
                    ProgramGroupingStyle.DAY -> mStartDate = mStartDate.minusDays(1)
                    ProgramGroupingStyle.WEEK -> mStartDate = mStartDate.minusWeeks(1)
                    ProgramGroupingStyle.MONTH -> mStartDate = mStartDate.minusMonths(1)
                    ProgramGroupingStyle.YEAR -> mStartDate = mStartDate.minusYears(1)
                    ProgramGroupingStyle.SEPARATE -> {
                    }
                    else -> {
                    }
                }
                mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
                createDisplayData()
            }
            // If nothing was found, the date panel keeps its layout visibility and no adapter is
            // set, but the period is still marked as handled.
            if (LangUtils.isNotEmpty(mDisplayList) && LangUtils.isNotEmpty(mSegmentList)) {
                if (mProgram.groupingStyle == ProgramGroupingStyle.SEPARATE) {
                    mDatePanelView.visibility = View.GONE
                    showSingleSegments(mDisplayList)
                } else {
                    mDatePanelView.visibility = View.VISIBLE
                    showMultipleSegments(mDisplayList)
                }
            }
            mFirstPeriod = false
        }
        // Adds the play-all row for DAY. On the first call this sets the same segments again after
        // showMultipleSegments.
        if (mProgram.groupingStyle != ProgramGroupingStyle.SEPARATE && LangUtils.isNotEmpty(mDisplayList)) {
            showCurrentSegments(mDisplayList)
        }
    }

    private fun showSingleSegments(segments: List<Segment>) {
        mListView!!.adapter = ProgramSegmentAdapter(this, segments)
    }

    private fun showMultipleSegments(lastSegments: List<Segment>) {
        // Both layout types get the same treatment. Any other view type is left as it is.
        val placeHolder = findViewById<View>(R.id.date_panel)
        if (placeHolder is RelativeLayout) {
            placeHolder.visibility = View.VISIBLE
        } else if (placeHolder is LinearLayout) {
            placeHolder.visibility = View.VISIBLE
        }
        updateDateView()
        showCurrentSegments(lastSegments)
    }

    private fun initOnClickListener() {
        // Receives mDisplayList itself, not a copy, so the listener always reads the current
        // period's items.
        mListView!!.onItemClickListener = OnDemandPlaylistClickListener(
            mProgram, mDisplayList, mPlayAllItem, mProgramScreenMetricsBundle
        )
    }

    /**
     * Steps back one period, asks fetchIfNeeded whether a reload was started, and handles an empty
     * target period. With no reload, it jumps to the newest loaded segment on or before the new
     * start. With a reload in flight, it jumps to the newest segment strictly before that start.
     * If neither finds a segment, mStartDate returns to where it was.
     */
    private fun prevButtonTapped() {
        val startDate = mStartDate
        var i = -1
        when (mProgram.groupingStyle) {
            ProgramGroupingStyle.DAY -> mStartDate = mStartDate.minusDays(1)
            ProgramGroupingStyle.WEEK -> mStartDate = mStartDate.minusWeeks(1)
            ProgramGroupingStyle.MONTH -> mStartDate = mStartDate.minusMonths(1)
            ProgramGroupingStyle.YEAR -> mStartDate = mStartDate.minusYears(1)
            ProgramGroupingStyle.SEPARATE -> {
            }
            else -> {
            }
        }
        mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
        // fetchIfNeeded rebuilds mDisplayList on every path, so the emptiness checks below see the
        // new period.
        if (!fetchIfNeeded(false)) {
            if (LangUtils.isEmpty(mDisplayList)) {
                // The list is newest first, so the first hit is the newest segment that aired on
                // or before mStartDate.
                for (j in mSegmentList.indices) {
                    val segment = mSegmentList[j]
                    val airDate = segment.airDate
                    val airDay = toLocalDate(airDate)
                    if (!mStartDate.isBefore(airDay)) {
                        i = j
                        break
                    }
                }
                if (i >= 0) {
                    val segment = mSegmentList[i]
                    val airDate = segment.airDate
                    val airDay = toLocalDate(airDate)
                    mStartDate = calculateFirstDayOfDate(airDay, mProgram.groupingStyle)
                    mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
                } else {
                    // Only mStartDate is put back here. mEndDate keeps the value computed for the
                    // stepped-back period.
                    mStartDate = startDate
                }
            }
        } else if (LangUtils.isEmpty(mDisplayList)) {
            // Searches the segments loaded so far. The reload just started has not finished yet.
            var earlierSegment: Segment? = null
            for (segment in mSegmentList) {
                val airDate = segment.airDate
                val segmentDay = toLocalDate(airDate)
                if (segmentDay.isBefore(mStartDate)) {
                    if (earlierSegment != null) {
                        val earlierDay = toLocalDate(earlierSegment.airDate)
                        if (segmentDay.isAfter(earlierDay)) {
                            earlierSegment = segment
                        }
                    } else earlierSegment = segment
                }
            }
            if (earlierSegment != null) {
                val airDate = earlierSegment.airDate
                val airDay = toLocalDate(airDate)
                mStartDate = calculateFirstDayOfDate(airDay, mProgram.groupingStyle)
                mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
            } else {
                mStartDate = startDate
            }
        }
        // Rebuilt again because mStartDate may have jumped to another period above.
        createDisplayData()
        updateDateView()
        updateListView()
    }

    /**
     * Mirrors prevButtonTapped going forward. With no reload and an empty period, it jumps to the
     * oldest loaded segment on or after the new start. When a reload was started and the period is
     * empty, it only puts mStartDate back.
     */
    private fun nextButtonTapped() {
        val startDate = mStartDate
        var i = -1
        when (mProgram.groupingStyle) {
            ProgramGroupingStyle.DAY -> mStartDate = mStartDate.plusDays(1)
            ProgramGroupingStyle.WEEK -> mStartDate = mStartDate.plusWeeks(1)
            ProgramGroupingStyle.MONTH -> mStartDate = mStartDate.plusMonths(1)
            ProgramGroupingStyle.YEAR -> mStartDate = mStartDate.plusYears(1)
            ProgramGroupingStyle.SEPARATE -> {
            }
            else -> {
            }
        }
        mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
        if (!fetchIfNeeded(true)) {
            if (LangUtils.isEmpty(mDisplayList)) {
                // Walks from the oldest end of the newest-first list, so the first hit is the
                // earliest segment on or after mStartDate.
                for (j in mSegmentList.size - 1 downTo 0) {
                    val segment = mSegmentList[j]
                    val airDate = segment.airDate
                    val airDay = toLocalDate(airDate)
                    if (!mStartDate.isAfter(airDay)) {
                        i = j
                        break
                    }
                }
                if (i >= 0) {
                    val segment = mSegmentList[i]
                    val airDate = segment.airDate
                    val airDay = toLocalDate(airDate)
                    mStartDate = calculateFirstDayOfDate(airDay, mProgram.groupingStyle)
                    mEndDate = calculateLastDay(mStartDate, mProgram.groupingStyle)!!
                } else {
                    mStartDate = startDate
                }
            }
        } else if (LangUtils.isEmpty(mDisplayList)) {
            // mEndDate is not put back, so it still ends the period the step moved to.
            mStartDate = startDate
        }
        updateDateView()
        updateListView()
    }

    private fun initDatePanel() {
        // Both calendars were created at the same moment, and this copies one into the other.
        mCurrentDate.time = mLastSegmentDate.time
        mPrevDateButton = findViewById(R.id.button_prev_date)
        mPrevDateButton!!.background.setColorFilter(
            resources.getColor(R.color.inactive_navigation_buttons),
            PorterDuff.Mode.MULTIPLY
        )
        mPrevDateButton!!.setOnTouchListener(onNavigationButtonTouched)
        mPrevDateButton!!.setOnClickListener { prevButtonTapped() }
        mNextDateButton = findViewById(R.id.button_next_date)
        mNextDateButton!!.background.setColorFilter(
            resources.getColor(R.color.inactive_navigation_buttons),
            PorterDuff.Mode.MULTIPLY
        )
        mNextDateButton!!.setOnTouchListener(onNavigationButtonTouched)
        mNextDateButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                nextButtonTapped()
            }
        })
        mCurrentDateView = findViewById(R.id.program_date)
        mDatePanelView = findViewById(R.id.date_panel)
    }

    /**
     * An enabled button gets the same inactive tint that the touch listener restores on release.
     */
    private fun setEnableStateForButton(isEnabled: Boolean, button: Button) {
        button.isEnabled = isEnabled
        if (isEnabled) {
            button.background.setColorFilter(
                resources.getColor(R.color.inactive_navigation_buttons),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            button.background.setColorFilter(
                resources.getColor(R.color.disabled_navigation_buttons),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    private fun showCurrentSegments(currentSegments: List<Segment>) {
        val items = ArrayList<Any?>()
        // The play-entire-show string is the first row only for DAY. The item list mixes that
        // String with Segment objects.
        if (mProgram.groupingStyle == ProgramGroupingStyle.DAY) {
            items.add(mPlayAllItem)
        }
        items.addAll(currentSegments)
        mListView!!.adapter = ProgramSegmentAdapter(this, items)
    }

    /**
     * Writes the heading for mStartDate and sets the visibility of both navigation buttons from
     * the loaded segments and the loaded range. A button stays visible while loaded segments exist
     * in that direction, or while a further fetch could reach past the loaded range.
     */
    private fun updateDateView() {
        val endDateFormat: DateFormat
        var heading = ""
        val style = mProgram.groupingStyle
        endDateFormat = when (style) {
            ProgramGroupingStyle.DAY -> SimpleDateFormat("EEEE MMM d, yyyy")
            ProgramGroupingStyle.WEEK -> {
                heading = "Week of "
                SimpleDateFormat("MMM d, yyyy")
            }
            ProgramGroupingStyle.MONTH -> SimpleDateFormat("MMMM yyyy")
            ProgramGroupingStyle.YEAR -> SimpleDateFormat("yyyy")
            ProgramGroupingStyle.SEPARATE -> SimpleDateFormat("MMM d, yyyy")
            else -> SimpleDateFormat("MMM d, yyyy")
        }
        // WEEK shows "Week of " and the Monday, and MONTH shows the month name and year.
        mCurrentDateView?.text = "$heading${endDateFormat.format(toDate(mStartDate))}"

        // Enable the next button if we still have segments to show
        var hasCurrentSegment = false
        if (mSegmentList.size > 0) {
            for (segment in mSegmentList) {
                val airDate = segment.airDate
                val airDay = toLocalDate(airDate)
                // Looks for a segment aired on or after the period's last day and after its first
                // day, which counts as a later segment.
                if (!mEndDate.isAfter(airDay)
                    && mStartDate.isBefore(airDay)
                ) {
                    hasCurrentSegment = true
                    break
                }
            }
            if (mNextDateButton != null) {
                if (!hasCurrentSegment) {
                    // The limit is mSegmentListEndDate itself, so the test below always holds, and
                    // the next button is hidden whenever no later segment was found.
                    val endDateLimit = endDateLimitForLaterSegments()
                    if (!endDateLimit.isAfter(mSegmentListEndDate)) {
                        mNextDateButton!!.visibility = View.INVISIBLE
                    } else {
                        mNextDateButton!!.visibility = View.VISIBLE
                    }
                } else {
                    mNextDateButton!!.visibility = View.VISIBLE
                }
            }

            // Enable the prev button if we still have segments to show
            var hasPreviousSegment = false
            // Any segment aired strictly before mStartDate counts as an earlier segment.
            for (segment in mSegmentList) {
                val airDate = segment.airDate
                val airDay = toLocalDate(airDate)
                if (mStartDate.isAfter(airDay)) {
                    hasPreviousSegment = true
                    break
                }
            }
            if (mPrevDateButton != null) {
                if (!hasPreviousSegment) {
                    // With nothing earlier loaded, the prev button stays visible only if the
                    // backward limit, the oldest segment minus the style's margin, lies before the
                    // loaded start. That means a fetch could still bring in older segments.
                    val startDateLimit = startDateLimitForEarlierSegments()
                    if (!startDateLimit.isBefore(mSegmentListStartDate)) {
                        mPrevDateButton!!.visibility = View.INVISIBLE
                    } else {
                        mPrevDateButton!!.visibility = View.VISIBLE
                    }
                } else {
                    mPrevDateButton!!.visibility = View.VISIBLE
                }
            }
        } else {
            // With no segments at all, both buttons are hidden.
            mPrevDateButton?.visibility = View.INVISIBLE
            mNextDateButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * Called after mStartDate/mEndDate have moved to the target period. Compares that period with
     * the loaded range and starts at most one reload, returning true when it did. Going forward,
     * the request runs from mStartDate to the loaded end. Going back, it runs from the backward
     * limit to mEndDate. Every path rebuilds mDisplayList from the segments already loaded,
     * because the reload finishes later and then calls updateScreen.
     */
    private fun fetchIfNeeded(forward: Boolean): Boolean {
        val startDateCompare =
            if (forward) mStartDate else startDateLimitForEarlierSegments()
        val endDateCompare = if (forward) endDateLimitForLaterSegments() else mEndDate
        var doRefetch = false
        // The last element is the oldest segment and the first is the newest, because of the
        // newest-first sort.
        val lastSegment = mSegmentList[mSegmentList.size - 1]
        val firstSegment = mSegmentList[0]
        val lastSegmentDay = toLocalDate(lastSegment.airDate)
        val firstSegmentDay = toLocalDate(firstSegment.airDate)
        // Wholly Out of Range, reset dates
        if (mStartDate.isBefore(mSegmentListStartDate)
            && mEndDate.isAfter(mSegmentListEndDate)
        ) {
            // The target period starts before and ends after the loaded range, so the whole
            // compare range is requested again.
            reloadSegments(startDateCompare, endDateCompare)
            doRefetch = true
            createDisplayData()
            return doRefetch
        }
        // Range extends past the loaded end, fetch the remainder
        if (mEndDate.isAfter(mSegmentListEndDate)
            && mStartDate.isAfter(mSegmentListStartDate)
            && mStartDate.isBefore(mSegmentListEndDate)
        ) {
            // The target period starts inside the loaded range and ends past it, so only the span
            // from the loaded end onward is requested.
            reloadSegments(mSegmentListEndDate, endDateCompare)
            doRefetch = true
            createDisplayData()
            return doRefetch
        }
        // A period starting exactly on the loaded end also needs data from that day on.
        if (mStartDate.isEqual(mSegmentListEndDate)) {
            reloadSegments(mSegmentListEndDate, endDateCompare)
            doRefetch = true
        } else if (mStartDate.isBefore(mSegmentListStartDate)
            && !mEndDate.isBefore(mSegmentListStartDate)
            && mEndDate.isBefore(mSegmentListEndDate)
        ) { // End Date Selection
            // The target period starts before the loaded range and ends inside it, so only the
            // span up to the loaded start is requested.
            reloadSegments(startDateCompare, mSegmentListStartDate)
            doRefetch = true
            createDisplayData()
            return doRefetch
        } else if (mStartDate.isAfter(mSegmentListEndDate)) {
            // The whole target period lies after the loaded range.
            reloadSegments(mSegmentListEndDate, endDateCompare)
            doRefetch = true
        } else {
            // The whole target period lies before the loaded range.
            if (mEndDate.isBefore(mSegmentListStartDate)) {
                reloadSegments(startDateCompare, mSegmentListStartDate)
                doRefetch = true
            } else {
                // The period overlaps the loaded range but starts before the oldest loaded
                // segment, and the backward limit still lies before the loaded start, so older
                // data can still be fetched.
                if (mStartDate.isBefore(lastSegmentDay)
                    && mSegmentListStartDate.isAfter(startDateLimitForEarlierSegments())
                ) {
                    reloadSegments(startDateCompare, endDateCompare)
                    doRefetch = true
                    createDisplayData()
                    return doRefetch
                }
                if (mEndDate.isAfter(firstSegmentDay)
                    && mSegmentListEndDate.isBefore(endDateLimitForLaterSegments())
                ) {
                    reloadSegments(startDateCompare, endDateCompare)
                    doRefetch = true
                }
            }
        }
        createDisplayData()
        return doRefetch
    }

    companion object {
        internal const val TAG = "ProgramDetailsActivity"
        private const val SELECTED_PROGRAM = "selectedProgram"
        private const val METRICS = "metrics"

        @JvmStatic
        fun start(ctx: Context, program: Program?, metricsBundle: ProgramScreenMetricsBundle?) {
            val intent = Intent(ctx, ProgramDetailsActivity::class.java)
            intent.putExtra(SELECTED_PROGRAM, program)
            if (metricsBundle != null) {
                intent.putExtra(METRICS, metricsBundle.bundle)
            }
            ctx.startActivity(intent)
        }

        /**
         * Returns the inclusive last day of the period starting at startDate. DAY and unlisted or
         * null styles return startDate unchanged, so a null startDate comes back null for them and
         * throws for the others.
         */
        fun calculateLastDay(
            startDate: LocalDate?,
            groupingStyle: ProgramGroupingStyle?
        ): LocalDate? {
            var endDate = startDate
            when (groupingStyle) {
                ProgramGroupingStyle.DAY -> {
                }
                // ISO day 7 is Sunday, so a Monday start gives the Sunday six days later.
                ProgramGroupingStyle.WEEK -> endDate = endDate!!.with(ChronoField.DAY_OF_WEEK, 7)
                ProgramGroupingStyle.MONTH -> endDate = startDate!!.with(TemporalAdjusters.lastDayOfMonth())
                ProgramGroupingStyle.YEAR -> endDate = endDate!!.with(TemporalAdjusters.lastDayOfYear())
                // One month after start, so after calculateFirstDayOfDate's minusMonths(1) the end
                // lands back on the day it began from.
                ProgramGroupingStyle.SEPARATE -> endDate = startDate!!.plusMonths(1)
                else -> {
                }
            }
            return endDate
        }

        fun calculateFirstDayOfDate(
            localDate: LocalDate,
            groupingStyle: ProgramGroupingStyle?
        ): LocalDate {
            // WEEK aligns to ISO Monday, so a Wednesday goes back two days. MONTH and YEAR go to
            // day 1. SEPARATE goes back one month. An unlisted or null style ignores the input and
            // returns today.
            return when (groupingStyle) {
                ProgramGroupingStyle.DAY -> localDate
                ProgramGroupingStyle.WEEK -> localDate.with(ChronoField.DAY_OF_WEEK, 1)
                ProgramGroupingStyle.MONTH -> localDate.with(ChronoField.DAY_OF_MONTH, 1)
                ProgramGroupingStyle.YEAR -> localDate.with(ChronoField.DAY_OF_YEAR, 1)
                ProgramGroupingStyle.SEPARATE -> localDate.minusMonths(1)
                else -> LocalDate.now()
            }
        }

        /**
         * Ascending by position. If either side is null, the two count as equal.
         */
        internal fun compareByPosition(o1: Segment?, o2: Segment?): Int {
            return if (o1 != null && o2 != null) o1.position.compareTo(o2.position) else 0
        }

        internal fun compareByAirDate(o1: Segment?, o2: Segment?): Int {
            return if (o1 != null && o2 != null) {
                // Arguments are swapped so later air dates sort first. If either segment is null,
                // the two count as equal.
                o2.airDate!!.compareTo(o1.airDate)
            } else 0
        }

        /**
         * Converts with the device's current time zone, so a segment near midnight can fall on a
         * different day if the zone changes.
         */
        internal fun toLocalDate(date: Date?): LocalDate {
            val millis = date!!.time
            val zone = ZoneId.systemDefault()
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone).toLocalDate()
        }

        internal fun toDate(localDate: LocalDate?): Date {
            // Gives midnight at the start of that day in the device zone, the value findSegments
            // formats and compares against.
            val millis = localDate!!.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            return Date(millis)
        }
    }
}
