/*
 * Wraps a sticky-header list in the refresh frame and delegates adapter, header, footer,
 * empty-view and click setup to it. The list is built in the constructor through the overridable
 * buildStickyHeaderListView. Added headers and footers are also mirrored in this class's own
 * lists. There is no load-more footer; refreshes come from the frame's pull handler or from
 * backgroundRefresh.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Pull-to-refresh frame wrapping a {@link StickyListHeadersListView}, see {@link #getStickyHeaderListView()}.
 */
public class ReloadStickyHeaderListView extends CompatPtrFrame {
    private StickyListHeadersListView stickyListView;

    private View headerView;
    private View footerView;
    /**
     * Field initializers run after the super constructor and before initStickyListView, so both
     * lists exist once construction finishes.
     */
    private final ArrayList<View> footerViewList = new ArrayList<>();
    private final ArrayList<View> headerViewList = new ArrayList<>();

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStickyListView();
    }

    public ReloadStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initStickyListView() {
        stickyListView = buildStickyHeaderListView();
        // The height here is wrap-content, unlike the match-parent list in ReloadAbsListView.
        stickyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(stickyListView);
    }

    /**
     * Called from the constructor before subclass fields are initialized. An override that keeps
     * the result in a field must give that field no initializer.
     */
    protected StickyListHeadersListView buildStickyHeaderListView() {
        return new StickyListHeadersListView(getContext());
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyListView.setAdapter(adapter);
    }

    public StickyListHeadersListView getStickyHeaderListView() {
        return stickyListView;
    }

    public void addHeaderView(View view) {
        if (view == null) return;
        headerViewList.add(view);
        // The view is also remembered as the latest header, which getHeaderView returns.
        stickyListView.addHeaderView(headerView = view);
    }

    public void addFooterView(View view) {
        if (view == null) return;
        footerViewList.add(view);
        stickyListView.addFooterView(footerView = view);
    }

    public void removeHeaderView(View view) {
        stickyListView.removeHeaderView(view);
        // The view is dropped from the list whether or not the sticky list held it, and the
        // latest-header field is not cleared.
        headerViewList.remove(view);
    }

    public void removeFooterView(View view) {
        stickyListView.removeFooterView(view);
        footerViewList.remove(view);
    }

    public View getEmptyView() {
        return stickyListView.getEmptyView();
    }

    public void setEmptyView(int layoutResId) {
        View emptyView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        setEmptyView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        // Requires an attached parent. The empty view joins that parent with the frame's layout
        // params, and the list shows or hides it.
        ViewGroup parent = (ViewGroup) getParent();
        emptyView.setLayoutParams(getLayoutParams());
        parent.addView(emptyView);
        stickyListView.setEmptyView(emptyView);
    }

    @Override
    public View getHeaderView() {
        // Overrides the frame's accessor, so this returns the last added list header, not the
        // pull-to-refresh header.
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public ArrayList<View> getHeaderViewList() {
        return headerViewList;
    }

    public ArrayList<View> getFooterViewList() {
        return footerViewList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        stickyListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        stickyListView.setOnItemLongClickListener(listener);
    }

    public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
        stickyListView.setOnHeaderClickListener(listener);
    }

    public void backgroundRefresh() {
        // Notifies refresh listeners without the pull animation or the 10 s timer;
        // onRefreshComplete clears the refreshing flag.
        onRefresh();
    }
}
