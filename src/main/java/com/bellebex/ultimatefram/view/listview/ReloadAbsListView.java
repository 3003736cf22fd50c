/*
 * Puts a list built by the subclass inside the refresh frame and adds header and footer
 * bookkeeping, a parallax header and scroll-driven load-more. The constructor gets the list from
 * buildAbsListView and then calls initReloadAbsListView; both run before any subclass field
 * initializers. Once addOnScrollListener or addParallaxView registers the frame as the list's
 * scroll listener, onScroll records positions. When scrolling stops at the end, the frame shows a
 * footer and calls the load-more listener, and it forwards each event to the added listeners. The
 * loadingMore, loadMoreError and refreshing flags decide when load-more may fire again and whether
 * the footer is removed.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.gridview.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh frame wrapping an AbsListView, with an optional load-more footer.
 */
public abstract class ReloadAbsListView extends CompatPtrFrame implements AbsListView.OnScrollListener {
    /**
     * Built once in the constructor; every delegating method relies on it being set.
     */
    private AbsListView absListView;

    /**
     * The most recently added header, used as the parallax target.
     */
    private View absHeaderView;
    private View absFooterView;
    /**
     * Each view passed to addHeaderView is recorded here, even when the list type cannot show it.
     */
    private final ArrayList<View> headerViewList = new ArrayList<>();
    private final ArrayList<View> footerViewList = new ArrayList<>();
    private boolean parallaxEnabled;

    private String loadMoreText;
    private String noMoreText;
    private View loadMoreView;
    private TextView footerTextView;
    private ProgressBar footerProgressBar;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Holds firstVisibleItem + visibleItemCount from the latest onScroll; it equals totalItemCount
     * when the last item is on screen.
     */
    private int lastVisible;
    private int totalItemCount;
    /**
     * Starts true, so load-more cannot fire until onLoadMoreComplete or onLoadMoreError has been
     * called once.
     */
    private boolean loadingMore = true;
    private boolean loadMoreEnabled;
    /**
     * While true, the footer with the no-more text is kept instead of being removed.
     */
    private boolean loadMoreError;
    /**
     * Never contains this frame itself; events reach the entries in insertion order.
     */
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    public ReloadAbsListView(Context context) {
        this(context, null);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadAbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list must exist before the subclass hook runs, since the hook reads it through
        // getAbsListView.
        initAbsListView();
        initReloadAbsListView(attrs, defStyleAttr);
    }

    private void initAbsListView() {
        absListView = buildAbsListView();
        absListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAbsListViewBackgroundColor(Color.WHITE);
        addView(absListView);
    }

    /**
     * Called from the constructor after the list is built and before subclass field initializers
     * run, so implementations cannot rely on their own initialized fields.
     */
    protected abstract void initReloadAbsListView(AttributeSet attrs, int defStyleAttr);

    public void setAdapter(ListAdapter adapter) {
        absListView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return absListView.getAdapter();
    }

    /**
     * Called during construction. A subclass that stores the result in a field must give that
     * field no initializer, or the value is reset after the super constructor returns.
     */
    protected abstract AbsListView buildAbsListView();

    public void setEmptyView(int layoutResId) {
        View emptyView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        setEmptyView(emptyView);
    }

    public void setEmptyView(View emptyView) {
        // The frame must already have a parent. The empty view is added beside the frame with the
        // same layout params, and the list switches between itself and that view.
        ViewGroup parent = (ViewGroup) getParent();
        emptyView.setLayoutParams(getLayoutParams());
        parent.addView(emptyView);
        absListView.setEmptyView(emptyView);
    }

    public View getEmptyView() {
        return absListView.getEmptyView();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        absListView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    @Override
    public void setScrollBarStyle(int style) {
        absListView.setScrollBarStyle(style);
    }

    public void addOnScrollListener(final AbsListView.OnScrollListener scrollListener) {
        // The frame installs itself as the list's scroll listener only while the forwarding list
        // is empty; one registration is enough because it passes events on to every entry.
        if (UltimateUtils.isCollectionEmpty(scrollListeners)) {
            absListView.setOnScrollListener(this);
        }
        // Leaving this frame out stops events from being forwarded back to itself without end;
        // addParallaxView relies on this when it passes this.
        if (!scrollListener.equals(this)) scrollListeners.add(scrollListener);
    }

    /**
     * change the background color of the AbsListView.default color is Color.WHITE.
     */
    public void setAbsListViewBackgroundColor(int color) {
        absListView.setBackgroundColor(color);
    }

    /**
     * @return return your AbsListView, you can config your own setting.
     */
    @SuppressWarnings("unchecked")
    public <ALV extends AbsListView> ALV getAbsListView() {
        return (ALV) absListView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        absListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        absListView.setOnItemLongClickListener(listener);
    }

    public void addHeaderView(View child) {
        if (child == null) return;
        headerViewList.add(child);
        // Only ListView and HeaderGridView accept headers; for other types the view is logged and
        // kept only in headerViewList.
        if (absListView instanceof ListView) {
            ListView listView = (ListView) absListView;
            absHeaderView = child;
            listView.addHeaderView(child);
        } else if (absListView instanceof HeaderGridView) {
            HeaderGridView gridView = (HeaderGridView) absListView;
            absHeaderView = child;
            gridView.addHeaderView(child);
        } else {
            UltimateLogger.d(absListView.getClass().getSimpleName() + " not support to add header.");
        }
    }

    public void addParallaxView(View child) {
        addHeaderView(child);
        // Registers the frame for scroll events so that onScroll can move the header.
        addOnScrollListener(this);
        parallaxEnabled = true;
    }

    public void addFooterView(View child) {
        if (child == null) return;
        footerViewList.add(child);
        if (absListView instanceof ListView) {
            ListView listView = (ListView) absListView;
            absFooterView = child;
            listView.addFooterView(child);
        } else {
            UltimateLogger.d(absListView.getClass().getSimpleName() + " not support to add footer.");
        }
    }

    public ArrayList<View> getHeaderViewList() {
        return headerViewList;
    }

    public ArrayList<View> getFooterViewList() {
        return footerViewList;
    }

    public void removeHeaderView(View view) {
        if (absListView instanceof ListView) {
            ListView listView = (ListView) absListView;
            // The bookkeeping list changes only if the ListView actually removed the view; for
            // other list types both stay unchanged.
            if (listView.removeHeaderView(view)) {
                headerViewList.remove(view);
            }
        }
    }

    public void removeFooterView(View view) {
        if (absListView instanceof ListView) {
            ListView listView = (ListView) absListView;
            if (listView.removeFooterView(view)) {
                footerViewList.remove(view);
            }
        }
    }

    public View getAbsFooterView() {
        return absFooterView;
    }

    public View getAbsHeaderView() {
        return absHeaderView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires only when it is enabled, the scroll has come to rest and the last item
        // is visible. For example, first 15 + visible 5 == total 20.
        if (loadMoreEnabled && totalItemCount == lastVisible && scrollState == SCROLL_STATE_IDLE) {
            // A running load, an active refresh or a missing listener blocks it, so a scroll stop
            // during a refresh does nothing.
            if (!loadingMore && !isRefresh() && loadMoreListener != null) {
                addLoadMoreFooter();
                footerProgressBar.setVisibility(VISIBLE);
                // The text resource is read once and then cached in loadMoreText.
                footerTextView.setText(loadMoreText == null ? loadMoreText = getContext().getString(R.string.text_load_more) : loadMoreText);
                loadingMore = true;
                loadMoreError = false;
                loadMoreListener.onLoadMore();
                // The footer comes down after 10 s even without a completion call, unless an error
                // has been reported since.
                scheduleRemoveLoadMoreFooter();
            }
        }
        // Events are forwarded whether or not load-more fired.
        for (AbsListView.OnScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached for onScrollStateChanged, which receives no positions.
        lastVisible = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

        // Parallax applies only while the first row is visible, since child 0 is then that row.
        if (absHeaderView != null && parallaxEnabled && firstVisibleItem == 0) {
            translateHeader(getChildTop(view));
        }

        for (AbsListView.OnScrollListener listener : scrollListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private int getChildTop(AbsListView listView) {
        View child = listView.getChildAt(0);
        // A list with no children reports an offset of 0.
        return child != null ? child.getTop() : 0;
    }

    private void translateHeader(int offset) {
        // The offset is clamped to minus the header height, and the header ends shifted by a third
        // of that value in the opposite direction. For example, a top of -300 with a 200 px header
        // clamps to -200 and ends at a translation of about 66.7.
        float headerTranslationY = Math.max(offset, -absHeaderView.getHeight());
        absHeaderView.setTranslationY(headerTranslationY);
        absHeaderView.setTranslationY(-headerTranslationY / 3);
    }

    public void onLoadMoreError() {
        // Ignored while load-more is disabled. Otherwise the footer switches to the no-more text
        // and stays until the next load-more re-adds it.
        if (loadMoreEnabled) {
            loadMoreError = true;
            loadingMore = false;
            showNoMore();
        }
    }

    private void addLoadMoreFooter() {
        if (absListView instanceof ListView) {
            ListView listView = (ListView) absListView;
            // A footer left in place by an earlier error is taken out first, so it is added once.
            listView.removeFooterView(loadMoreView);
            listView.addFooterView(loadMoreView);
        } else {
            UltimateLogger.d(absListView.getClass().getSimpleName() + " not support to add loadMore view.");
        }
    }

    private void scheduleRemoveLoadMoreFooter() {
        // onLoadMoreComplete does not cancel this delayed removal; removing a footer that is
        // already gone has no effect.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeLoadMoreFooter();
            }
        }, 10 * 1000l);// remove the load more footer after 10 s.
    }

    private void removeLoadMoreFooter() {
        // Skipped after an error so that the no-more footer stays visible.
        if (!loadMoreError) {
            if (absListView instanceof ListView) {
                ListView listView = (ListView) absListView;
                listView.removeFooterView(loadMoreView);
            }
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Setting a listener also enables load-more and inflates the footer. The footer fields
        // stay null until this is called, and showNoMore and the load-more path need them.
        setLoadMoreEnable(true);
        loadMoreListener = listener;
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, this, false);
        footerTextView = (TextView) loadMoreView.findViewById(R.id.tv_footer);
        footerProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.pro_bar);
    }

    private void showNoMore() {
        footerProgressBar.setVisibility(GONE);
        // Cached on first use, like loadMoreText.
        footerTextView.setText(noMoreText == null ? noMoreText = getContext().getString(R.string.text_no_more) : noMoreText);
    }

    public void onLoadMoreComplete() {
        // Clearing the loading flag lets the next scroll stop at the end trigger another load.
        loadingMore = false;
        removeLoadMoreFooter();
    }

    public void backgroundRefresh() {
        // Notifies listeners and sets the refreshing flag without showing the pull header or
        // arming the 10 s timer, so the caller must call onRefreshComplete to clear the flag.
        onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
