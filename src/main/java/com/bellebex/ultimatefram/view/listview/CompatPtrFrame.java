/*
 * Sets up the pull-to-refresh layout with a material header, tuned gestures and a list of refresh
 * listeners. Construction runs initFrame, which applies the background, pull parameters, header
 * and handler in that order. The handler decides whether a pull may start; when a refresh begins,
 * it arms a 10 second auto-complete timer and then notifies each listener through onRefresh. The
 * refreshing flag is set by onRefresh and cleared only by onRefreshComplete, and subclasses read
 * it through isRefresh. Pulling stays off until the first listener is added or
 * setRefreshEnable(true) is called.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CompatPtrFrame extends PtrFrameLayout {
    /**
     * True from onRefresh until onRefreshComplete, even when no listener is registered.
     */
    private boolean refreshing;
    private boolean refreshEnabled;
    /**
     * Created by the first addOnRefreshListener call, which also enables pulling; null means no
     * listener was ever added.
     */
    private List<OnRefreshListener> refreshListeners;
    private Runnable autoCompleteRunnable;

    public CompatPtrFrame(Context context) {
        this(context, null);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrame();
    }

    private void initFrame() {
        setPtrFrameBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        configureRefreshParams();
        initMaterialHeader();
        initPtrHandler();
        // Horizontal drags do not start a pull.
        disableWhenHorizontalMove(true);
        try {// replace the paging touch slop with the standard touch slop.
            // The library field is private, so reflection is needed. If the lookup or write fails,
            // the exception is printed and the library's own slop stays in effect.
            Field field = PtrFrameLayout.class.getDeclaredField("mPagingTouchSlop");
            field.setAccessible(true);
            field.setInt(this, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureRefreshParams() {
        // With this off, the refresh starts when the pull is released past the threshold, not as
        // soon as the threshold is crossed.
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        // The header moves 1/3.1 of the finger distance. For example, a 310 px drag shifts it 100
        // px.
        setResistance(3.1f);
        // A pull past 1.2 times the header height triggers a refresh. For a 100 px header, that is
        // 120 px.
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(1000);
        // Durations are in milliseconds; the loading state is held for at least 100 ms even if
        // completion comes sooner.
        setLoadingMinTime(100);
    }

    private void initMaterialHeader() {
        MaterialHeader header = new MaterialHeader(getContext());
        header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));
        // Registered as a UI handler so it receives pull progress and refresh state changes.
        addPtrUIHandler(header);
        setHeaderView(header);
    }

    private void initPtrHandler() {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when refresh is enabled and the content is at its top;
                // otherwise the drag scrolls the content.
                return refreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // complete the refresh automatically after 10 s.
                if (autoCompleteRunnable != null) frame.removeCallbacks(autoCompleteRunnable);
                autoCompleteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                };
                // The timer is posted before the listeners run, so the header still closes after
                // 10000 ms if no listener calls onRefreshComplete.
                frame.postDelayed(autoCompleteRunnable, 10 * 1000l);
                onRefresh();
            }
        });
    }

    /**
     * @deprecated use {@link #addOnRefreshListener(OnRefreshListener)} instead.
     */
    @Deprecated
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        addOnRefreshListener(refreshListener);
    }

    public void addOnRefreshListener(OnRefreshListener refreshListener) {
        // Null is ignored, and a listener already in the list is not added again, so each listener
        // is called once per refresh.
        if (refreshListener == null) return;
        if (refreshListeners == null) {
            refreshListeners = new ArrayList<>();
            // Pulling is enabled only on the first listener; a later setRefreshEnable(false) is
            // not undone by adding more listeners.
            setRefreshEnable(true);
        }
        if (!refreshListeners.contains(refreshListener)) refreshListeners.add(refreshListener);
    }

    public void onRefresh() {
        refreshing = true;
        if (refreshListeners == null) return;
        for (OnRefreshListener refreshListener : refreshListeners) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        // The flag is cleared before the library closes the header, so load-more checks see the
        // refresh as finished.
        super.refreshComplete();
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPtrFrameBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public boolean isRefreshEnable() {
        return refreshEnabled;
    }

    public boolean isRefresh() {
        return refreshing;
    }
}
