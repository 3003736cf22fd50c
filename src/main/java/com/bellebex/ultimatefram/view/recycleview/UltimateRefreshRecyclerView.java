/*
 * Extends the library list view with refresh state, a custom load-more footer, a record of item
 * decorations and an empty-view policy shared with UltimateRecycleAdapter. Many calls act on the
 * current adapter, so setAdapter must come before setOnLoadMoreListener, setOnItemClickListener
 * and addFooterView. setOnLoadMoreListener must run before onLoadMore, onLoadMoreComplte and
 * onLoadMoreError, because those update the footer views it inflates. A refresh passed through
 * DelayedRefreshListener that is still flagged after 10 seconds is stopped by it. Private
 * base-class fields mHeader and isLoadingMore are reached by reflection.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UltimateRefreshRecyclerView extends UltimateRecyclerView {

    /**
     * Read by setDefaultOnRefreshListener: when false, the swipe layout is neither enabled nor
     * given a listener.
     */
    protected boolean mRefreshEnable = true;
    /**
     * Follows the argument of autoRefresh, is set by backgroundRefresh and DelayedRefreshListener,
     * and is exposed through isRefresh.
     */
    protected boolean mIsRefresh;
    /**
     * When set, the swipe layout gets a DelayedRefreshListener that forwards to it, and
     * backgroundRefresh calls it directly.
     */
    private OnRefreshListener refreshListener;
    /**
     * Footer views from lay_load_more; they are assigned in setOnLoadMoreListener and are null
     * before it.
     */
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UltimateRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initViews() {
        // After the parent setup, one vertical divider is added through addItemDecoration, so it
        // is recorded in itemDecorations.
        super.initViews();
        addItemDividerDecoration(getContext());
    }

    /**
     * Hides the spinner and shows text_no_more; it needs the footer views from
     * setOnLoadMoreListener.
     */
    public void onLoadMoreComplte() {
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreText.setText(getResources().getString(R.string.text_no_more));
    }

    @Override
    public void addItemDividerDecoration(Context context) {
        addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // Routes through the indexed overload with -1, so every decoration added through this
        // class is recorded.
        this.addItemDecoration(decor, -1);
    }

    /**
     * Decorations added through this class. The list is created on the first add, so
     * getItemDecorations returns null until then.
     */
    private List<RecyclerView.ItemDecoration> itemDecorations;
    /**
     * The decoration added last, whatever index it was given.
     */
    private RecyclerView.ItemDecoration currentItemDecoration;

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor, int index) {
        super.addItemDecoration(decor, index);
        if(itemDecorations == null){
            itemDecorations = new ArrayList<RecyclerView.ItemDecoration>();
        }
        // A negative index appends, as the -1 from the one-argument overload does. Any other index
        // inserts at that place, and ArrayList throws when the index exceeds the list size.
        if (index < 0) {
            itemDecorations.add(decor);
        } else {
            itemDecorations.add(index, decor);
        }
        currentItemDecoration = decor;
    }

    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return currentItemDecoration;
    }

    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return itemDecorations;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /** Rows dropped when the adapter's data runs empty (UltimateRecycleAdapter.notifyAfterRemoveAllData). */
    public static final int EMPTY_CLEAR_ALL = 0;
    public static final int EMPTY_KEEP_HEADER = 1;
    public static final int EMPTY_KEEP_HEADER_AND_LOARMORE = 2;
    public static final int EMPTY_SHOW_LOADMORE_ONLY = 3;
    /**
     * Stored so that an adapter set later receives it in setAdapter; setEmptyView also pushes a
     * new value to the current adapter.
     */
    private int emptyViewPolicy = EMPTY_KEEP_HEADER;
    /**
     * Null until setLoadMoreView is called; it decides which path reenableLoadmore takes.
     */
    private View loadMoreView;

    public void setEmptyView(int emptyResourceId, int emptyViewPolicy) {
        setEmptyView(emptyResourceId);
        this.emptyViewPolicy = emptyViewPolicy;
        if (getAdapter() instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) getAdapter()).setEmptyViewPolicy(emptyViewPolicy);
        }
    }

    @Override
    public void setAdapter(UltimateViewAdapter adapter) {
        // Only an UltimateRecycleAdapter gets the policy, and it gets it before the base class
        // takes the adapter.
        if (adapter instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) adapter).setEmptyViewPolicy(emptyViewPolicy);
        }
        super.setAdapter(adapter);
        // A header set before the adapter (setNormalHeader/setParallaxHeader) is handed on now.
        CustomRelativeWrapper header = getHeaderWrapperView();
        if (header != null && adapter != null) adapter.setCustomHeaderView(header);
    }

    /** The footer that load-more shows; reenableLoadmore keeps it instead of the library's own. */
    public void setLoadMoreView(View view) {
        loadMoreView = view;
    }

    @Override
    public void reenableLoadmore() {
        // With no custom footer the library's default is re-enabled; otherwise the stored view
        // goes to the one-argument overload.
        if (loadMoreView == null) {
            super.reenableLoadmore();
        } else {
            reenableLoadmore(loadMoreView);
        }
    }

    public void setSelection(int position) {
        // Needs a layout manager to be set; the position is passed unchanged.
        getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        RecyclerView.Adapter adapter = getAdapter();
        // Unless an UltimateViewAdapter is already set, this returns at once and the listener is
        // dropped, so call setAdapter first.
        if (adapter == null || !(adapter instanceof UltimateViewAdapter)) {
            return;
        }

        // The caller's listener is wrapped so the counts it receives are adjusted (see
        // LoadMoreWrapper).
        super.setOnLoadMoreListener(new LoadMoreWrapper(listener));
        // A new footer is inflated on each call and stored as loadMoreView, so the
        // reenableLoadmore call below installs this view instead of the library default.
        final View loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, null);
        setLoadMoreView(loadMoreView);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pro_bar);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_footer);

        final UltimateViewAdapter ultimateAdapter = (UltimateViewAdapter) adapter;
        ultimateAdapter.setCustomLoadMoreView(loadMoreView);
        reenableLoadmore();

        if (adapter instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) adapter).enabled_custom_load_more_view = true;
        }
        // Rebinds the whole list so the new footer shows at once.
        ultimateAdapter.notifyDataSetChanged();
    }

    /**
     * Adjusts the item count the library reports before passing it on, and skips the call when
     * nothing is left.
     */
    private class LoadMoreWrapper implements OnLoadMoreListener {
        private final OnLoadMoreListener wrappedListener;

        public LoadMoreWrapper(OnLoadMoreListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // One is always subtracted, and one more when the adapter has a header. itemsCount 12
            // with a header gives 10; itemsCount 2 with a header gives 0, and the wrapped listener
            // is not called.
            int realCount = itemsCount - 1;
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter instanceof UltimateViewAdapter) {
                UltimateViewAdapter ultimateAdapter = (UltimateViewAdapter) adapter;
                if (ultimateAdapter.getCustomHeaderView() != null) {
                    realCount--;
                }
            }
            if (realCount > 0) {
                wrappedListener.loadMore(realCount, maxLastVisiblePosition);
            }
        }
    }

    @Override
    public void setParallaxHeader(View v) {
        super.setParallaxHeader(v);
        // After the base class stores the header, its wrapper is handed to an adapter that is
        // already set; when none is set, setAdapter passes it on later.
        RecyclerView.Adapter adapter = getAdapter();
        CustomRelativeWrapper mHeader = getHeaderWrapperView();
        if (mHeader != null && adapter != null && adapter instanceof UltimateViewAdapter) {
            UltimateViewAdapter ultimateAdapter = (UltimateViewAdapter) adapter;
            ultimateAdapter.setCustomHeaderView(mHeader);
        }
    }


    /**
     * Reads the base class's private mHeader by reflection. Any failure is printed and yields
     * null, which callers treat as no header.
     */
    private CustomRelativeWrapper getHeaderWrapperView() {
        try {
            Field field = UltimateRecyclerView.class.getDeclaredField("mHeader");
            field.setAccessible(true);
            return (CustomRelativeWrapper) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public View getLoadMoreView() {
        RecyclerView.Adapter adapter = getAdapter();
        // Null unless the adapter is an UltimateViewAdapter.
        return (adapter != null && adapter instanceof UltimateViewAdapter) ? ((UltimateViewAdapter) adapter).getCustomLoadMoreView() : null;
    }


    public void addFooterView(View view) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) adapter).addFooterView(view);
        }
    }

    public ArrayList<View> getFooterViewList() {
        RecyclerView.Adapter adapter = getAdapter();
        return (adapter != null && adapter instanceof UltimateRecycleAdapter) ? ((UltimateRecycleAdapter) adapter).getFooterViewList() : null;
    }

    public View getHeaderView() {
        RecyclerView.Adapter adapter = getAdapter();
        // A header must already be on the adapter, since the wrapper from getCustomHeaderView is
        // dereferenced to take its first child.
        return (adapter != null && adapter instanceof UltimateViewAdapter) ? ((UltimateViewAdapter) adapter).getCustomHeaderView().getChildAt(0) : null;
    }

    public void onLoadMore() {
        // Shows the spinner and the loading text; it needs setOnLoadMoreListener to have run.
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreText.setText(R.string.text_load_more);
    }

    public void onLoadMoreError(String errorMsg) {
        // Acts only while the base class's private isLoadingMore is true. It then clears that
        // flag, hides the spinner and shows errorMsg, or text_no_more when UltimateUtils.isEmpty
        // reports the message empty. Reflection failures are printed and ignored.
        try {
            Field field = UltimateRecyclerView.class.getDeclaredField("isLoadingMore");
            field.setAccessible(true);
            if (field.getBoolean(this)) {
                field.setBoolean(this, false);
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(UltimateUtils.isEmpty(errorMsg) ? getResources().getString(R.string.text_no_more) : errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener) {
        // Has effect only when an UltimateRecycleAdapter is already set.
        if (getAdapter() instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) getAdapter()).setOnItemClickListener(listener);
        }
    }

    @Override
    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Passes no OnRefreshListener, so the swipe listener is installed directly, without the
        // 10-second timeout.
        setDefaultOnRefreshListener(null, listener);
    }

    public void setDefaultOnRefreshListener(OnRefreshListener listener, SwipeRefreshLayout.OnRefreshListener... onRefreshListeners) {
        // Does nothing when refresh is disabled or there is no swipe layout, as in
        // UltimateMaterialRecyclerView.
        if (this.mRefreshEnable && this.mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout.setEnabled(true);
            // Colors already set on the base class are used; otherwise c_array_light is applied.
            if (defaultSwipeToDismissColors != null && defaultSwipeToDismissColors.length > 0) {
                this.mSwipeRefreshLayout.setColorSchemeColors(defaultSwipeToDismissColors);
            } else {
                setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.c_array_light));
            }
            this.refreshListener = listener;
            // A non-null listener is wrapped in a DelayedRefreshListener and the varargs are
            // ignored. With a null listener the first vararg is installed as it is, or null when
            // none was passed.
            this.mSwipeRefreshLayout.setOnRefreshListener(this.refreshListener == null ? (onRefreshListeners.length > 0 ? onRefreshListeners[0] : null) : new DelayedRefreshListener());
        }
    }

    public void setFloatingButtonRes(int res) {
        mFloatingButtonId = res;
        mFloatingButtonViewStub.setLayoutResource(res);
        showFloatingButtonView();
    }

    @Override
    @Deprecated
    public final void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    public void autoRefresh(boolean useHook) {
        // The flag follows the argument, so autoRefresh(false) stops the indicator and also marks
        // the refresh as over.
        this.mIsRefresh = useHook;
        super.setRefreshing(useHook);
    }

    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        // Only stores the flag; a swipe listener installed earlier stays in place.
        this.mRefreshEnable = refreshEnable;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    public void backgroundRefresh() {
        // Starts a refresh without the indicator; with no stored listener only the flag changes.
        mIsRefresh = true;
        if (this.refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Marks the refresh, arms a 10-second timeout, then forwards to refreshListener.
     */
    private class DelayedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        /**
         * Counts refreshes so that a timeout acts only for the refresh that armed it.
         */
        private int refreshCount;

        @Override
        public void onRefresh() {
            mIsRefresh = true;
            // Each refresh takes a new number that its timeout captures. The Handler below uses
            // the Looper of the thread calling onRefresh, so the check runs on that thread.
            final int currentRefresh = ++refreshCount;
            // Stop the refresh indicator if it is still running after 10 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: refreshes 1 and 2 start 4 seconds apart. The first timeout sees
                    // refreshCount 2 and does nothing; only the second can stop the indicator, and
                    // only if mIsRefresh is still true.
                    if (mIsRefresh && currentRefresh == refreshCount) {
                        // autoRefresh is virtual, so a subclass override decides how the indicator
                        // stops.
                        autoRefresh(false);
                    }
                }
            }, 10000L);
            refreshListener.onRefresh();
        }
    }
}
