/*
 * Builds a two-group expandable navigation menu, main and more, whose rows come from the app menu
 * datasource. The list asks for group and child types to choose layouts. The child type combines
 * the group with whether the row is the selected one, and a Holder created per inflated row
 * applies the selected or plain colors once. Callers move the selection with selectedItem and set
 * the now-playing state with setPlayingSource, which redraws the list. A row shows its now-playing
 * button only when its key names the playing source's fragment and its original key has no '@'.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.news.NewsFragment
import com.calravel.pma.app.navigation.MenuItem
import com.calravel.pma.app.navigation.NavigationDatasource
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.rbm.data.Segment

internal class ExpandedMenuAdapter(private val context: Context) : BaseExpandableListAdapter() {

  /**
   * Holds the lists that getChild, getChildrenCount and selectedItem read; hide removes entries
   * from mainMenuItems, which shifts later positions and shrinks the main group count.
   */
  private val navigationDatasource = NavigationDatasource.forAppMenu(context)
  private val inflater by lazy { LayoutInflater.from(context) }
  /**
   * These flags decide whether each group row inflates a header layout or the blank layout.
   */
  private val showMainMenuHeader = context.resources.getBoolean(R.bool.showNavigationPanelIcon)
  private val showMoreMenuHeader = context.resources.getBoolean(R.bool.showMoreSectionHeader)
  /**
   * Both indices start at 0, so the first main item counts as selected before any selectedItem
   * call.
   */
  private var selectedChildIndex = 0
  private var selectedGroupIndex = 0
  private var mOnPlayingButtonListener: View.OnClickListener? = null
  var playingSource: MenuFragment.PlayingSource? = null
    private set
  var playingSegment: Segment? = null
    private set

  companion object {
    private const val TAG = "ExpandedMenuAdapter"
    private const val CHILD_TYPE_MAIN = 0
    private const val CHILD_TYPE_MAIN_SELECTED = 1
    private const val CHILD_TYPE_MORE = 2
    private const val CHILD_TYPE_MORE_SELECTED = 3
    private const val GROUP_TYPE_MAIN_HEADER = 0
    private const val GROUP_TYPE_MORE_HEADER = 1
    private const val GROUP_TYPE_NO_HEADER = 2
    private const val GROUP_POS_MAIN = 0
    private const val GROUP_POS_MORE = 1

    /**
     * Gives null when there is no view or the view has no tag, which makes getChildHolder inflate
     * a new row.
     */
    private fun restoreHolder(view: View?) = view?.tag as Holder?

    private fun storeHolder(menuAdapter: ExpandedMenuAdapter, holder: Holder) {
      holder.view.tag = holder
    }

    /**
     * Example: with LIVE playing, an item keyed by LiveFragment's class name with an original key
     * free of '@' shows the button; a null original key yields null, and null == true is false, so
     * that item never shows it.
     */
    internal fun MenuItem.canDisplayNowPlaying(playingSource: MenuFragment.PlayingSource?) =
      withoutQualifier() == true && matchToPlayingSource(playingSource)

    // true when the original key has no '@' qualifier, null when there is no original key
    private fun MenuItem.withoutQualifier() = originalKey?.contains('@')?.not()

    /**
     * Keys are compared ignoring case; a null source falls to else and matches no item.
     */
    private fun MenuItem.matchToPlayingSource(playingSource: MenuFragment.PlayingSource?): Boolean {
      return when (playingSource) {
        MenuFragment.PlayingSource.LIVE -> key.equals(LiveFragment::class.java.name, ignoreCase = true)
        MenuFragment.PlayingSource.ON_DEMAND -> key.equals(OnDemandFragment::class.java.name, ignoreCase = true)
        MenuFragment.PlayingSource.NEWS -> key.equals(NewsFragment::class.java.name, ignoreCase = true)
        else -> false
      }
    }
  }

  /**
   * Example: after selectedItem(1, 2), child 2 of the more group is CHILD_TYPE_MORE_SELECTED and
   * every other row is a plain type, so the list recycles selected and plain rows separately.
   */
  override fun getChildType(groupPosition: Int, childPosition: Int): Int {
    return when (groupPosition) {
      GROUP_POS_MAIN -> if (selected(childPosition, groupPosition)) CHILD_TYPE_MAIN_SELECTED else CHILD_TYPE_MAIN
      GROUP_POS_MORE -> if (selected(childPosition, groupPosition)) CHILD_TYPE_MORE_SELECTED else CHILD_TYPE_MORE
      else -> error("Unexpected group position $groupPosition")
    }
  }

  private fun selected(childPosition: Int, groupPosition: Int) =
    selectedChildIndex == childPosition && selectedGroupIndex == groupPosition

  /**
   * Any position other than the two groups, or a group whose flag is false, gets the blank type.
   */
  override fun getGroupType(groupPosition: Int): Int {
    return when {
      groupPosition == GROUP_POS_MAIN && showMainMenuHeader -> GROUP_TYPE_MAIN_HEADER
      groupPosition == GROUP_POS_MORE && showMoreMenuHeader -> GROUP_TYPE_MORE_HEADER
      else -> GROUP_TYPE_NO_HEADER
    }
  }

  override fun getChild(groupPosition: Int, childPosition: Int): MenuItem {
    return with(navigationDatasource) {
      when (groupPosition) {
        // childPosition must be below the list size or the list access throws.
        GROUP_POS_MAIN -> mainMenuItems[childPosition]
        GROUP_POS_MORE -> moreMenuItems[childPosition]
        else -> error("Unknown group position: $groupPosition")
      }
    }
  }

  override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

  override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
    // A recycled holder keeps the colors set when it was created, so its styling relies on the
    // list passing back a view of the same child type.
    val holder = getChildHolder(groupPosition, childPosition, convertView, parent)

    val currentItem = getChild(groupPosition, childPosition)

    holder.titleView.setText(currentItem.titleResId)
    holder.iconImageView.setImageResource(currentItem.iconResId)

    // The else branch clears visibility and listener so a recycled row does not keep the button
    // from an earlier item.
    if (currentItem.canDisplayNowPlaying(playingSource)) {
      holder.nowPlayingButton.visibility = View.VISIBLE
      holder.nowPlayingButton.setOnClickListener(mOnPlayingButtonListener)
    } else {
      holder.nowPlayingButton.visibility = View.GONE
      holder.nowPlayingButton.setOnClickListener(null)
    }

    return holder.view
  }

  private fun getChildHolder(groupPosition: Int, childPosition: Int, convertView: View?, parent: ViewGroup): Holder {
    return restoreHolder(convertView)
      ?: createHolder(groupPosition, childPosition, parent)
        .also {
          storeHolder(this, it)
        }
  }

  private fun createHolder(groupPosition: Int, childPosition: Int, parent: ViewGroup): Holder {
    // Main rows inflate item_menu and more rows item_menu_more; the selected variants share the
    // layout and differ only in Holder coloring.
    return when (getChildType(groupPosition, childPosition)) {
      CHILD_TYPE_MAIN, CHILD_TYPE_MAIN_SELECTED -> {
        val view = inflater.inflate(R.layout.item_menu, parent, false)
        Holder(view, getChildType(groupPosition, childPosition))
      }
      CHILD_TYPE_MORE, CHILD_TYPE_MORE_SELECTED -> {
        val view = inflater.inflate(R.layout.item_menu_more, parent, false)
        Holder(view, getChildType(groupPosition, childPosition))
      }
      else -> error("Unknown child type ${getChildType(groupPosition, childPosition)}")
    }
  }

  /**
   * Finds the row's views once; the colors chosen in init are never changed by later binding.
   */
  class Holder(val view: View, childType: Int) {
    private val parentView: View = view.findViewById(R.id.parentView)
    val titleView: TextView = view.findViewById(R.id.title)
    val iconImageView: ImageView = view.findViewById(R.id.iconImageView)
    val nowPlayingButton: ImageView = view.findViewById(R.id.nowPlayingButton)

    init {
      val context = view.context
      when (childType) {
        CHILD_TYPE_MAIN_SELECTED, CHILD_TYPE_MORE_SELECTED -> {
          parentView.setBackgroundColor(context.getColorCompat(R.color.menu_selected_color))
          titleView.setTextColor(context.getColorCompat(R.color.menu_selected_text_color))
          // MULTIPLY tints the icon by multiplying its pixels with the color.
          iconImageView.setColorFilter(context.getColorCompat(R.color.menu_selected_icons_color), PorterDuff.Mode.MULTIPLY)
        }
        else -> {
          parentView.setBackgroundColor(Color.TRANSPARENT)
          if (childType == CHILD_TYPE_MAIN) {
            titleView.setTextColor(context.getColorCompat(R.color.menu_main_text_color))
          } else {
            titleView.setTextColor(context.getColorCompat(R.color.menu_more_text_color))
          }
          iconImageView.setColorFilter(context.getColorCompat(R.color.menu_icons_color), PorterDuff.Mode.MULTIPLY)
        }
      }
    }
  }

  override fun getChildrenCount(groupPosition: Int): Int {
    return when (groupPosition) {
      GROUP_POS_MAIN -> navigationDatasource.mainMenuItems.size
      GROUP_POS_MORE -> navigationDatasource.moreMenuItems.size
      else -> 0
    }
  }

  /**
   * Groups carry no data: the two known positions give Unit and any other gives null.
   */
  override fun getGroup(groupPosition: Int) = when (groupPosition) {
    GROUP_POS_MAIN -> {}
    GROUP_POS_MORE -> {}
    else -> null
  }

  override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

  override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
    // Group rows have no content to bind, so a supplied convertView is returned as is.
    return convertView ?: when (getGroupType(groupPosition)) {
      GROUP_TYPE_MAIN_HEADER -> inflater.inflate(R.layout.item_menu_top_header, parent, false)
      GROUP_TYPE_MORE_HEADER -> inflater.inflate(R.layout.item_menu_header, parent, false)
      GROUP_TYPE_NO_HEADER -> inflater.inflate(R.layout.blank_layout, parent, false)
      else -> error("Unknown group view type")
    }
  }

  override fun hasStableIds() = true

  override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

  /**
   * The type counts must cover the constants above: child types 0 to 3 and group types 0 to 2.
   */
  override fun getGroupCount() = 2

  override fun getChildTypeCount() = 4

  override fun getGroupTypeCount() = 3

  /**
   * Only stores the indices; nothing here refreshes the list, so rows keep their current styling
   * until it is redrawn.
   */
  fun selectedItem(groupPosition: Int, childPosition: Int) {
    selectedChildIndex = childPosition
    selectedGroupIndex = groupPosition
  }

  /**
   * Both lists are scanned, so a key present in both ends selected in the more group, which is
   * scanned last; a key found nowhere, or null, leaves the previous selection.
   */
  fun selectedItem(menuKey: String?) {
    navigationDatasource.mainMenuItems.forEach {
      if (it.key.equals(menuKey, ignoreCase = true)) {
        selectedGroupIndex = GROUP_POS_MAIN
        selectedChildIndex = navigationDatasource.mainMenuItems.indexOf(it)
      }
    }
    navigationDatasource.moreMenuItems.forEach {
      if (it.key.equals(menuKey, ignoreCase = true)) {
        selectedGroupIndex = GROUP_POS_MORE
        selectedChildIndex = navigationDatasource.moreMenuItems.indexOf(it)
      }
    }
  }

  /**
   * The listener reaches rows only when they are next bound in getChildView.
   */
  fun setOnPlayingListener(listener: View.OnClickListener?) {
    mOnPlayingButtonListener = listener
  }

  fun setPlayingSource(source: MenuFragment.PlayingSource?, segment: Segment?) {
    playingSource = source
    playingSegment = segment
    // Redrawing lets every row recompute whether its now-playing button is shown.
    notifyDataSetChanged()
  }

  /**
   * Matches the key case-sensitively, unlike selectedItem, and removes only the first match.
   */
  fun hide(key: String) {
    navigationDatasource.run {
      mainMenuItems.forEach {
        if (it.key == key) {
          mainMenuItems.remove(it)
          // Returning right after the removal stops forEach from iterating a list that has just
          // changed; the list is not refreshed here.
          return
        }
      }
    }
  }
}
