/*
 * Swaps the base list's swipe-to-refresh for a pull-to-refresh CompatPtrFrame taken from its own
 * layout, and sends refresh calls to that frame. initViews inflates lay_material_recyclerview and
 * wires the inner RecyclerView, the empty view and the floating button stub. It then nulls
 * mSwipeRefreshLayout, so the parent's setDefaultOnRefreshListener skips its whole body. The view
 * registers itself on the frame next to the caller's listener, so mIsRefresh turns true in
 * onRefresh and false in onRefreshComplete. autoRefresh, setRefreshEnable and backgroundRefresh
 * are overridden to act on the frame.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;

public class UltimateMaterialRecyclerView extends UltimateRefreshRecyclerView implements OnRefreshListener {

    private CompatPtrFrame refreshFrame;
    private final int verticalStyle = 1;
    private final int horizontalStyle = 2;

    public UltimateMaterialRecyclerView(Context context) {
        super(context);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateMaterialRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the inherited setup rather than extending it: super.initViews is not called, so the
     * single divider added at the end is the only one.
     */
    @Override
    protected void initViews() {
        final View view = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lay_material_recyclerview, this);
        refreshFrame = (CompatPtrFrame) findViewById(R.id.store_house_ptr_frame);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);
        setScrollbars();

        mSwipeRefreshLayout = null;

        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);
            // An mPadding other than -1.1f is applied to all four sides; otherwise the separate
            // side values are used.
            if (mPadding != -1.1f) {
                mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

            }
        }

        defaultFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.defaultFloatingActionButton);
        setDefaultScrollListener();

        mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
        // Inflating empty view layout if it exists
        if (mEmptyId != 0) {
            // The stub is inflated at once, so mEmptyView exists from the start; with mEmptyId 0
            // no empty view is created here.
            mEmpty.setLayoutResource(mEmptyId);
            mEmptyView = mEmpty.inflate();
            mEmpty.setVisibility(View.GONE);
        }

        mFloatingButtonViewStub = (ViewStub) view.findViewById(R.id.floatingActionViewStub);
        // Only the layout is assigned; the button appears once something shows the stub, such as
        // setFloatingButtonRes.
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);

        addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL_LIST));
    }

    /**
     * Reads the parent library's private mScrollbarsStyle by reflection and enables the vertical
     * bar for 1 or the horizontal bar for 2. Any other value changes nothing, and a reflection
     * failure is printed and ignored.
     */
    @Override
    protected void setScrollbars() {
        try {
            Field field = UltimateRecyclerView.class.getDeclaredField("mScrollbarsStyle");
            field.setAccessible(true);
            switch (field.getInt(this)) {
                case verticalStyle:
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                    break;
                case horizontalStyle:
                    mRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call registers both the caller's listener and this view on the frame, so onRefresh
     * below keeps mIsRefresh in step with refreshes the frame starts.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshFrame.addOnRefreshListener(onRefreshListener);
        refreshFrame.addOnRefreshListener(this);
    }

    /**
     * Call this when loading finishes: the flag is cleared before the frame's own
     * onRefreshComplete runs.
     */
    public void onRefreshComplete() {
        mIsRefresh = false;
        refreshFrame.onRefreshComplete();
    }

    @Override
    public void autoRefresh() {
        autoRefresh(true);
    }

    @Override
    public void autoRefresh(boolean useHook) {
        refreshFrame.autoRefresh(useHook);
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        // Both switches are updated: the stored flag read by isRefreshEnable, and the frame's own
        // setting.
        super.setRefreshEnable(refreshEnable);
        refreshFrame.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
    }

    @Override
    public void backgroundRefresh() {
        mIsRefresh = true;
        refreshFrame.onRefresh();
    }

}
