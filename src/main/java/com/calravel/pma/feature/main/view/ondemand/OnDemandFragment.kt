/*
 * Shows a station's on-demand programs, either as a grid or as a list with a tappable alphabet
 * side index, and opens a show or program screen when one is picked. onViewCreated fills the
 * station tabs first, then builds both adapters and subscribes to the view model. Last, it selects
 * the current tab, which passes the station to vm.selectStation. The programs LiveData then feeds
 * the grid and list adapters together. The shared selectedStation is set only by onTabSelect and
 * is read by the grid adapter, list clicks and column sizing. Search text filters both adapters.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.android.content.start
import com.calravel.commons.extension.androidx.appcompat.setAllTextsColor
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.commons.lang.MathUtils
import com.calravel.databinding.LayoutOnDemandBinding
import com.calravel.exception.ExceptionHandler
import com.calravel.pma.feature.main.interactor.OnDemandFragmentModel.SortMethod
import com.calravel.pma.feature.main.presenter.OnDemandFragmentViewModel
import com.calravel.pma.feature.main.view.StreamPickerAdapter
import com.calravel.pma.feature.main.view.getSelectedStation
import com.calravel.pma.feature.main.view.setAnyAvailable
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station

class OnDemandFragment : BaseFragment(R.layout.layout_on_demand) {

    private val vm by viewModels<OnDemandFragmentViewModel>()

    private val vb: LayoutOnDemandBinding by viewBinding(LayoutOnDemandBinding::bind)


    /**
     * Assigned in onAttach: the host context if it implements the interface, otherwise a wrapper
     * that routes to this fragment's private onProgramSelect.
     */
    private lateinit var onProgramSelectListener: OnProgramSelectListener

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so updateMenuIcon and the
     * navigation observer do nothing to them before then.
     */
    private var menuItemMode: MenuItem? = null //List / Grid
    private var menuItemSort: MenuItem? = null //Sort methods

    /**
     * Null until onTabSelect resolves a station; while null, the grid gets no items and
     * setupGridView returns early.
     */
    private var selectedStation: Station? = null
    private val pickerAdapter = StreamPickerAdapter.getOnDemandInstance()

    /**
     * These casts hold only after onViewCreated has assigned the adapters.
     */
    private val gridAdapter get() = vb.newsGrid.adapter as OnDemandGridAdapter
    private val listAdapter get() = vb.list.adapter as OnDemandListAdapter

    //////////// ListAdapter Delegate /////////////////
    interface OnProgramSelectListener {
        fun onProgramSelect(program: Program, sourceStation: Station)
    }

    /* Lifecycle and data management */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.onProgramSelectListener =
            when (context) {
                is OnProgramSelectListener -> context
                else ->
                    object : OnProgramSelectListener {
                        override fun onProgramSelect(program: Program, sourceStation: Station) {
                            this@OnDemandFragment.onProgramSelect(program, sourceStation)
                        }
                    }
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTabs(arguments)

        vb.apply {
            populateAlphabet(sideIndex)

            // The grid adapter calls the listener itself, while the list uses the item click
            // handler below.
            newsGrid.adapter = OnDemandGridAdapter(onProgramSelectListener)
            list.adapter = OnDemandListAdapter(view.context)

            list.setOnItemClickListener { parent, _, position, _ ->
                val item = parent.adapter.getItem(position)
                // The list holds alphabet-decorated items, so only Program rows are forwarded,
                // with the currently selected station as the source.
                if (item is Program) {
                    onProgramSelectListener.onProgramSelect(item, selectedStation!!)
                }
            }

            sideIndex.setOnTouchListener(this@OnDemandFragment::onTouchAlphabetPanel)
            indicator.setOnTabSelectListener(this@OnDemandFragment::onTabSelect)

            vm.apply {
                // Errors reach ExceptionHandler only when non-null and the fragment still has an
                // activity.
                error().observe(viewLifecycleOwner) { error ->
                    activity?.takeIf { error != null }
                        ?.let { activity -> ExceptionHandler.handle(activity, error!!) }
                }

                gridMode().observe(viewLifecycleOwner) { grid ->
                    toggleGrid(grid)
                    updateMenuIcon(grid)
                }
                navigation().observe(viewLifecycleOwner) { sortEnabled ->
                    menuItemSort?.isVisible = sortEnabled
                }

                // toggleGrid runs again so the side index follows the current sort method; the
                // grid gets items only once a station is known.
                programs().observe(viewLifecycleOwner) { programs ->
                    toggleGrid(isGrid)

                    selectedStation?.let {
                        gridAdapter.setItems(programs, it)
                    }
                    listAdapter.setItems(decorateWithAlphabet(programs))
                }

                progress().observe(viewLifecycleOwner) { indefinite -> progressBar.visibility = if(indefinite) VISIBLE else GONE }
            }

            // Runs after the observers are registered, so the program load for the initial tab is
            // delivered to them.
            onTabSelect(pickerAdapter.selectedIndex)
        }
    }

    private fun initTabs(arguments: Bundle?) {
        setAnyAvailable(pickerAdapter, App.ctx()!!.model().stations, App.ctx()!!.model().liveSelectedStationIndex)

        // The tab strip is hidden when there are fewer than two stations.
        vb.indicator.visibility = if(pickerAdapter.count > 1) VISIBLE else GONE

        if (arguments != null) {
            // A stationId argument overrides the picker's selection; -1 marks a missing key or an
            // id the picker does not hold.
            val stationId = arguments.getInt("stationId", -1)
            if (stationId != -1) {
                val index = pickerAdapter.getStationIndexById(stationId)
                if (index != -1) pickerAdapter.selectedIndex = index
            }
        }

        // With one station, or no valid selection (-1), the first tab is used.
        if (pickerAdapter.count == 1) {
            pickerAdapter.selectedIndex = 0
        }
        if (pickerAdapter.selectedIndex == -1) {
            pickerAdapter.selectedIndex = 0
        }

        vb.indicator.setSelectedTabIndex(pickerAdapter.selectedIndex)
        vb.indicator.setDataAdapter(pickerAdapter, vb.pageIndicator)
    }

    /**
     * Adds one bold gray TextView per ALPHABET entry; displayListItem maps a touch by splitting
     * the panel height evenly across these entries.
     */
    private fun populateAlphabet(view: LinearLayout) {
        val context = view.context
        var tv: TextView
        for (letter in OnDemandFragmentViewModel.ALPHABET) {
            tv = TextView(context)
            tv.text = letter
            tv.gravity = Gravity.CENTER
            tv.textSize = 10F
            tv.setTypeface(null, Typeface.BOLD)
            tv.setTextColor(view.resources.getColor(R.color.gray))
            view.addView(tv)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBar?.apply {
            setTitle(R.string.menu_on_demand_title)
            setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * The width changes on rotation, so the grid's column count is computed again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        vb.indicator.notifyDataSetChanged()

        setupGridView(selectedStation)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating so that items are not duplicated when it is
        // rebuilt.
        menu.clear()
        inflater.inflate(R.menu.ondemand_menu, menu)

        menuItemMode = menu.findItem(R.id.menu_mode)
        menuItemSort = menu.findItem(R.id.menu_sort)

        // The menu can be created after gridMode has already emitted, so the icon is synced here
        // from vm.isGrid.
        updateMenuIcon(vm.isGrid)

        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke filters both adapters; returning false on submit leaves the
                // default handling in place.
                filterContent(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })

        searchView.setAllTextsColor(R.color.actionbar_icons)
    }

    internal fun filterContent(newText: String) {
        gridAdapter.filter.filter(newText)
        listAdapter.filter.filter(newText)
    }

    /**
     * position is a SortMethod ordinal, passed straight to vm.selectSortMethod.
     */
    private fun onNavigationItemSelected(position: Int): Boolean {
        // Ignore re-selection of the same sort method.
        if (lastSelectedSortMethodIndex == position) {
            return true
        }
        lastSelectedSortMethodIndex = position

        vm.selectSortMethod(position)
        return true
    }

    private fun onTabSelect(position: Int) {
        val station = getSelectedStation(pickerAdapter, position)
        if (station == null) {
            Log.w(TAG, "Can't select station for on-demand")
            return
        }
        selectedStation = station

        vm.selectStation(station)
    }

    /**
     * -1 means no sort method has been chosen yet, so the first choice always reaches the view
     * model.
     */
    private var lastSelectedSortMethodIndex = -1

    /**
     * In grid mode the headline icon is shown, and in list mode the module icon.
     */
    private fun updateMenuIcon(grid: Boolean) {
        if (menuItemMode != null) {
            val resId = if (grid)
                R.drawable.ic_view_headline_24
            else
                R.drawable.ic_view_module_24

            val drawable = requireContext().getDrawable(resId)!!
            // mutate() keeps the color filter from changing other users of the same drawable
            // resource.
            drawable.mutate()

            drawable.setColorFilter(
                resources.getColor(R.color.actionbar_icons),
                PorterDuff.Mode.MULTIPLY
            )
            menuItemMode?.setIcon(drawable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_mode -> vm.toggleGridMode()
            R.id.menu_popular -> onNavigationItemSelected(SortMethod.POPULAR.ordinal)
            R.id.menu_all -> onNavigationItemSelected(SortMethod.ALL.ordinal)
            R.id.menu_recent -> onNavigationItemSelected(SortMethod.RECENT.ordinal)
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Every touch event, including moves, jumps the list; returning false leaves the event
     * unconsumed.
     */
    private fun onTouchAlphabetPanel(v: View?, event: MotionEvent): Boolean {
        displayListItem(event.y)
        return false
    }

    /**
     * The side index is visible only in list mode with the ALL sort method, since only then is the
     * list grouped by letter.
     */
    private fun toggleGrid(grid: Boolean) {
        if (grid) {
            vb.listContainer.visibility = GONE

            Ui.setDisplaying(vb.sideIndex, false)
            vb.newsGrid.visibility = VISIBLE

            setupGridView(selectedStation)
        } else {
            vb.newsGrid.visibility = GONE
            vb.listContainer.visibility = VISIBLE

            Ui.setDisplaying(vb.sideIndex, vm.getSortMethod() == SortMethod.ALL)
        }
    }


    /**
     * Shows open ShowActivity by showId; other programs open ProgramDetailsActivity. Both get
     * metrics built from the source station.
     */
    private fun onProgramSelect(program: Program, sourceStation: Station) {
        if (program.isShow) {
            val intent = ShowActivity.starter(
                program.showId,
                program.title,
                ShowActivity.MetricsBundle.from(sourceStation)
            )
            start(intent, requireActivity())
        } else
            ProgramDetailsActivity.start(
                requireActivity(),
                program,
                ProgramScreenMetricsBundle.from(sourceStation)
            )
    }

    /**
     * Column count is grid width divided by box size, truncated. For example, 1080 px over a 300
     * px box gives 3.6, which becomes 3 columns. The count never drops below 1.
     */
    private fun setupGridView(station: Station?) {

        if (station == null) {
            return
        }

        val res = resources

        // Grid Mode
        val boxSize: Float =
            if (station.isPbsOnDemand)
            // Note ondemand_pbs_box_width does not include padding
                res.getDimension(R.dimen.ondemand_pbs_box_width) + res.getDimension(R.dimen.ondemand_pbs_padding) * 2
            else
                res.getDimension(R.dimen.ondemand_box_size)
        // Posted so that the width is read after layout; a width of 0 would otherwise give 0
        // columns, which the coerce raises to 1.
        vb.newsGrid.post {
            val gridWidth = vb.newsGrid.width
            val numColumns = (gridWidth / boxSize).toInt().coerceAtLeast(1)
            val layoutManager = GridLayoutManager(context, numColumns)
            vb.newsGrid.layoutManager = layoutManager
        }
    }


    /**
     * Each letter gets height/sectionsCount pixels of the panel. With 26 letters and a 520 px
     * panel, each letter has 20 px, so y=105 gives 5.25, which truncates to index 5, the sixth
     * letter. Touches outside the panel are clamped to the first or last letter.
     */
    private fun displayListItem(sideIndexY: Float) {
        val sectionsCount = OnDemandFragmentViewModel.ALPHABET.size

        val sectionIndex = MathUtils.clamp(
            (sideIndexY.toDouble() / (vb.sideIndex.height.toFloat()/sectionsCount)).toInt(),
            0,
            sectionsCount - 1
        )
        val section = OnDemandFragmentViewModel.ALPHABET[sectionIndex]
        // A letter with no entry in the indexer scrolls the list to the top.
        val position = vm.programsComposer.alphabetIndexer[section] ?: 0
        vb.list.setSelection(position)
    }

    companion object {
        private const val TAG = "OnDemandFragment"
    }
}
