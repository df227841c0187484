/*
 * Links a PagedTabsView of a StationGroup's first-level stations to station selection. At
 * construction it selects the tab of the initial station's parent and registers itself for tab
 * click and select events. Clicking a tab whose parent has more than one child opens a dialog that
 * lists those children through StationPopupAdapter. Selecting a tab directly picks the parent
 * itself. Every pick goes through performSelectStation, which notifies the listener, records
 * selectedId for highlighting the next popup, and stores the id in SelectedChannelIdRepo.
 */
package com.calravel.pma.feature.main.view

import android.app.AlertDialog
import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.common.base.Strings
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.lang.LangUtils
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.rbm.data.Station
import com.calravel.utils.UrlUtils
import dagger.hilt.android.EntryPointAccessors

class NestedStationPickerController(
    stationIndicator: PagedTabsView,
    stationGroup: StationGroup,
    initialStationIndex: Int
) : PagedTabsView.OnTabClickListener,
    PagedTabsView.OnTabSelectListener {
    /**
     * Starts at 0 and changes only in performSelectStation, so until the first pick the popup
     * compares child ids against 0.
     */
    private var selectedId: Int = 0
    private var listener: OnStationSelectListener? = null
    private val mStationIndicator: PagedTabsView = stationIndicator
    private val mStationGroup: StationGroup = stationGroup

    init {
        // Initialize tab position to parent station of selected
        val currentStation = this.mStationGroup[initialStationIndex]

        val parentStation = this.mStationGroup.searchParent(currentStation)
        // If the parent is not among firstLevelStations, indexOf yields -1 and that value is
        // handed to the indicator as is.
        val currentIndex = this.mStationGroup.firstLevelStations.indexOf(parentStation)
        this.mStationIndicator.selectedTabIndex = currentIndex

        // Listen tab events
        this.mStationIndicator.onTabClickListener = this
        this.mStationIndicator.onTabSelectListener = this
    }

    /**
     * Returns true only when the popup was opened, which needs at least two children. With zero or
     * one child it returns false and does nothing else.
     */
    override fun onTabClick(position: Int): Boolean {
        // Show popup if this is a tab with child stations
        val parentStation = this.mStationGroup.firstLevelStations[position]
        val childList = this.mStationGroup.getChildStationsFor(parentStation)
        if (childList.size > 1) {
            this.showChildrenPicker(position, childList)
            return true
        }
        return false
    }

    /**
     * Builds a vertical layout with a 72dp title, a 1dp divider and the list filling the rest. The
     * list is wrapped in an AlertDialog sized to R.dimen.stream_popup_width.
     */
    private fun showChildrenPicker(tabPosition: Int, childList: List<Station>) {
        val context = this.mStationIndicator.context

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(createTitle(context), LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp2px(context, 72f))
            addView(createDivider(context), LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp2px(context, 1f))
        }

        val listView = createListView(context)
        layout.addView(
            listView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // selectedId is widened to Long so it can be compared with getItemId, which returns the
        // station id.
        val adapter = StationPopupAdapter(context, this.selectedId.toLong(), childList)
        listView.adapter = adapter

        val dialog = AlertDialog.Builder(context)
            .setView(layout)
            .create()

        // On a pick, the parent's tab is selected and the indicator refreshed before the child is
        // reported. The dialog closes last.
        listView.setOnItemClickListener { _, _, position, _ ->
            val selectedStation = adapter.getItem(position)
            mStationIndicator.selectedTabIndex = tabPosition
            mStationIndicator.notifyDataSetChanged()
            performSelectStation(selectedStation)
            dialog.dismiss()
        }

        dialog.show()

        // The width is applied after show() and the height wraps the content. A null window throws
        // here.
        val window = dialog.window!!
        window.setLayout(
            context.resources.getDimensionPixelOffset(R.dimen.stream_popup_width),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Serves a popup list over the given children through StreamPickerAdapter's get and
     * getPageTitle. The row whose station id equals mSelectedId is drawn as current.
     */
    class StationPopupAdapter(
        private val mContext: Context,
        private val mSelectedId: Long,
        children: List<Station>
    ) : StreamPickerAdapter(children, false), ListAdapter {
        private val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private val highlightColor = mContext.resources.getColor(R.color.stream_popup_current_item_highlight)

        override fun getItem(position: Int): Station {
            return get(position)
        }

        override fun getItemId(position: Int): Long {
            return this.getItem(position).id.toLong()
        }

        /**
         * Reuses convertView when given, otherwise inflates the row layout. A row with a non-blank
         * page title shows only text, black if current and red otherwise. A row without one shows
         * only the logo, on a highlight background if current.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.stream_picker_popup_view, parent, false)
            }

            val title = convertView!!.findViewById<View>(R.id.textView) as TextView
            val image = convertView.findViewById<View>(R.id.image) as ImageView
            convertView.tag = position
            convertView.contentDescription = getItem(position).name
            val isCurrent = this.mSelectedId == this.getItemId(position)

            // Title
            val tileText = this.getPageTitle(position)
            var res = this.mContext.resources
            // A title of only spaces trims to empty, so that row falls through to the logo branch.
            if (LangUtils.isNotEmpty(Strings.nullToEmpty(tileText).trim())) {
                title.text = tileText
                title.visibility = View.VISIBLE
                title.setTextColor(res.getColor(if (isCurrent) R.color.black else R.color.red))
                image.visibility = View.INVISIBLE
            } else {
                // Logo
                title.visibility = View.INVISIBLE
                val logoUrl = getItem(position).channelLogo
                if (logoUrl != null) {
                    // The logo is looked up as a bundled drawable named after the URL's image name
                    // in lower case, so an image name of "ABC" is searched as drawable "abc".
                    val logoName = UrlUtils.getImageName(logoUrl).lowercase()
                    val resId = res.getIdentifier(logoName, "drawable", mContext.packageName)
                    // getIdentifier returns 0 when no drawable has that name, and only then is the
                    // URL fetched through the shared ImageLoader.
                    if (resId == 0) {
                        // Image not found in resources.  Load from URL.
                        val imageLoader = ImageLoader.getInstance()
                        imageLoader.displayImage(logoUrl, image)
                    } else {
                        image.setImageResource(resId)
                    }
                }
                image.setBackgroundColor(if (isCurrent) this.highlightColor else Color.TRANSPARENT)
                image.visibility = View.VISIBLE
            }
            return convertView
        }

        override fun areAllItemsEnabled(): Boolean {
            return true
        }

        /**
         * With one view type, any recycled row was inflated from the same layout, so the
         * findViewById casts match.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * Ids are station ids, so they stay fixed for a given position while the popup lives.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun isEmpty(): Boolean {
            return false
        }

        override fun isEnabled(position: Int): Boolean {
            return true
        }

        /**
         * Observers are not stored, so no change notifications are ever sent to the ListView. The
         * list is built once per popup.
         */
        override fun registerDataSetObserver(observer: DataSetObserver) {
        }

        override fun unregisterDataSetObserver(observer: DataSetObserver) {
        }
    }

    /**
     * Selecting a tab directly picks the parent station, not one of its children.
     */
    override fun onTabSelect(position: Int) {
        val parentStation = this.mStationGroup.firstLevelStations[position]
        this.performSelectStation(parentStation)
    }

    /**
     * The listener is called before selectedId is updated and before the repo write. Between those
     * steps the old id is still what is recorded.
     */
    fun performSelectStation(station: Station) {
        if (this.listener != null) {
            this.listener!!.onStationSelect(station)
        }

        selectedId = station.id

        // Fetches the repo from the application's singleton component on each pick. A null
        // App.ctx() throws here.
        App.ctx()!!.apply {
            val entryPoint = EntryPointAccessors.fromApplication(this, InjectionEntryPoint::class.java)
            val injectChannelSelectionState = entryPoint.injectChannelSelectionState()
            injectChannelSelectionState.setSelectedChannelId(selectedId)
        }

    }


    /**
     * A Hilt entry point that lets this class, which is not itself injected, fetch
     * SelectedChannelIdRepo from the singleton component.
     */
    @dagger.hilt.EntryPoint @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
    interface InjectionEntryPoint {
        fun injectChannelSelectionState(): SelectedChannelIdRepo
    }


    fun setListener(listener: OnStationSelectListener?) {
        this.listener = listener
    }


    interface OnStationSelectListener {
        fun onStationSelect(station: Station)
    }

    companion object {
        /**
         * Builds the popup header: 20dip centered text on the title background color.
         * showChildrenPicker gives it 72dp of height.
         */
        internal fun createTitle(context: Context): TextView {
            val res = context.resources
            val title = TextView(context)
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            title.setText(R.string.select_a_stream)
            title.setBackgroundColor(res.getColor(R.color.stream_popup_title_bg_mask))
            title.setTextColor(res.getColor(R.color.stream_popup_title_text))
            title.gravity = Gravity.CENTER
            return title
        }

        /**
         * A plain colored view that only becomes a line through the 1dp height given in
         * showChildrenPicker.
         */
        internal fun createDivider(context: Context): View {
            val res = context.resources
            val divider = View(context)
            divider.setBackgroundColor(res.getColor(R.color.stream_popup_title_divider))
            return divider
        }

        /**
         * The list draws its own 1dp dividers between rows in the item divider color.
         */
        internal fun createListView(context: Context): ListView {
            return ListView(context).apply {
                setBackgroundColor(context.getColorCompat(R.color.stream_popup_background))
                divider = ColorDrawable(context.getColorCompat(R.color.stream_popup_item_divider))
                dividerHeight = Ui.dp2px(context, 1f)
            }
        }
    }


}
