/*
 * Lays out tabs built by a StreamPickerAdapter side by side in a horizontal scroller and sizes
 * them so a fixed number fill one view width. A PageIndicatorView is kept in step with the scroll
 * position. setDataAdapter binds the adapter and indicator and then rebuilds the tabs, and
 * notifyDataSetChanged must be called again whenever the adapter's data changes. A click goes
 * first to the click listener, which may consume it; otherwise the tab is selected and the select
 * listener is told.
 */
package com.calravel.pma.feature.main.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calravel.R;

/** Strip of station tabs, {@code live_tabs_per_page} per screen width; the page indicator shows which page is in view. */
public class PagedTabsView extends HorizontalScrollView {
    public interface OnTabClickListener {
        /** @return true when the click is consumed */
        boolean onTabClick(int position);
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    private final LinearLayout strip;
    private final int tabsPerPage;
    private StreamPickerAdapter adapter;
    private PageIndicatorView indicator;
    private int selectedTabIndex;
    private OnTabClickListener onTabClickListener;
    private OnTabSelectListener onTabSelectListener;

    public PagedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsPerPage = getResources().getInteger(R.integer.live_tabs_per_page);
        strip = new LinearLayout(context);
        // The strip wraps its content, so its width is the sum of the tab widths that onMeasure
        // assigns.
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDataAdapter(StreamPickerAdapter adapter, PageIndicatorView pageIndicator) {
        this.adapter = adapter;
        indicator = pageIndicator;
        notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        setSelectedTabIndex(position);
        // Posted so the scroll runs after layout has given the view a width. With 4 tabs per page,
        // position 6 scrolls to page 1, one full width.
        post(() -> scrollTo(position / tabsPerPage * getWidth(), 0));
    }

    public void notifyDataSetChanged() {
        strip.removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tab = adapter.getView(i, null, strip);
            tab.setOnClickListener(v -> onTabClicked(position));
            // The width is set in onMeasure before each layout pass.
            strip.addView(tab, new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.live_tab_height)));
        }
        // The new tabs start unselected, so the stored selection is applied to them again.
        setSelectedTabIndex(selectedTabIndex);
        updateIndicator();
    }

    private void onTabClicked(int position) {
        // A listener that returns true stops both the selection change and the select callback.
        if (onTabClickListener != null && onTabClickListener.onTabClick(position)) return;
        setSelectedTabIndex(position);
        if (onTabSelectListener != null) onTabSelectListener.onTabSelect(position);
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void setSelectedTabIndex(int index) {
        selectedTabIndex = index;
        if (adapter != null) adapter.setSelectedIndex(index);
        final int selectedColor = getResources().getColor(R.color.live_tab_selected);
        for (int i = 0; i < strip.getChildCount(); i++) {
            final View tab = strip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setBackgroundColor(i == index ? selectedColor : Color.TRANSPARENT);
        }
    }

    public OnTabClickListener getOnTabClickListener() {
        return onTabClickListener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public OnTabSelectListener getOnTabSelectListener() {
        return onTabSelectListener;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int n = strip.getChildCount();
        // With fewer tabs than a page holds, the tabs share the full width: 1080 px, 4 per page
        // and 2 tabs gives 540 px each. Math.max keeps an empty strip from dividing by zero.
        final int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / Math.max(1, Math.min(n, tabsPerPage));
        for (int i = 0; i < n; i++) {
            strip.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateIndicator();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator == null) return;
        // Ceiling division, so 9 tabs at 4 per page gives 3 pages.
        final int pages = (strip.getChildCount() + tabsPerPage - 1) / tabsPerPage;
        // Rounds to the nearest page, so scrolling past half a width counts as the next page. A
        // width of 0 before layout gives page 0.
        indicator.setPage(getWidth() == 0 ? 0 : Math.round((float) getScrollX() / getWidth()), pages);
    }
}
