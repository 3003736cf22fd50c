/*
 * Shows a bottom-docked dialog with three linked wheels, where the first wheel's selection decides
 * what the second shows and the second's decides what the third shows. Callers must set all three
 * full data lists, a title and a linkage listener before calling show(); if any is missing, show()
 * only logs and the dialog stays hidden. A level-1 change asks the linkage listener to filter
 * level2Data, and loadLevel2 installs that list and nudges the second wheel. That nudge fires
 * Level2ChangeListener, which asks for the level-3 list that loadLevel3 installs. On submit, the
 * done listener receives the three current wheel indices together with the three full lists as
 * they were set.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能说明：仿IOS的三级联动Dialog
 * </p>
 */

public class IOSThreeLinkageDialog<T> extends IOSDialog implements View.OnClickListener {
    /**
     * Map类型的Data的Key值
     */
    public static final String LINKAGE_TEXT = "s_text";
    /**
     * 第一层数据
     */
    private List<T> level1Data;
    /**
     * 第二层数据
     */
    private List<T> level2Data;
    /**
     * 第三层数据
     */
    private List<T> level3Data;
    /**
     * 第二层当前显示的数据
     */
    private List<T> shownLevel2Data;
    /**
     * 第一层数据Wheel
     */
    private WheelView level1Wheel;
    /**
     * 第二层数据Wheel
     */
    private WheelView level2Wheel;
    /**
     * 第三层数据Wheel
     */
    private WheelView level3Wheel;
    /**
     * 联动监听器
     */
    private OnLinkageChangeListener linkageListener;
    /**
     * 完成点击监听器
     */
    private OnDoneClickListener doneListener;

    /**
     * Uses the DialogTransBottomStyle theme when no theme is given.
     */
    public IOSThreeLinkageDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    public IOSThreeLinkageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void builder() {
        // Inflates the layout with no parent, then looks up the three wheels that every later
        // method relies on being non-null.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_three_linkage_dialog, null));
        Compatible.compatHeight((View) findViewById(R.id.tv_submit).getParent(), 150);
        level1Wheel = (WheelView) findViewById(R.id.wheel_level_1);
        level2Wheel = (WheelView) findViewById(R.id.wheel_level_2);
        level3Wheel = (WheelView) findViewById(R.id.wheel_level_3);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Makes the window span the full screen width with zero offsets and pins it to the bottom
        // centre, so it behaves like a bottom sheet.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ScreenInfo.getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        // Routes both the cancel and submit views to onClick below.
        setOnClick(this, new int[]{R.id.tv_cancel, R.id.tv_submit});
    }

    /**
     * 设置Title
     *
     * @param title Title
     * @return this
     */
    public IOSThreeLinkageDialog setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Returns this so the title can be chained onto the setters.
        return this;
    }

    @Override
    public final void onClick(View v) {
        // Only the submit view reports a selection, and only when a done listener is set; any
        // click on either view dismisses the dialog.
        if (v.getId() == R.id.tv_submit && doneListener != null) {
            doneListener.onDone(level1Wheel.getCurrentItem(), level2Wheel.getCurrentItem(), level3Wheel.getCurrentItem(),
                    level1Data, level2Data, level3Data);
        }
        dismiss();
    }

    @Override
    public void show() {
        // The checks run in order: data first, then title, then listener, and only the first
        // failure is logged.
        if (UltimateUtils.isCollectionEmpty(level1Data) || UltimateUtils.isCollectionEmpty(level2Data) ||
                UltimateUtils.isCollectionEmpty(level3Data)) {
            UltimateLogger.d("请先设置数据");
        } else if (TextUtils.isEmpty(((TextView) findViewById(R.id.tv_title)).getText())) {
            UltimateLogger.d("Title不能为空");
        } else if (linkageListener == null) {
            UltimateLogger.d("请设置Linkage监听");
        } else {
            // Levels 2 and 3 get no adapter here; they are filled by the change listeners that the
            // index nudge below triggers.
            level1Wheel.setViewAdapter(new WheelTextAdapter(getContext(), level1Data));
            level1Wheel.addChangingListener(new Level1ChangeListener());
            level2Wheel.addChangingListener(new Level2ChangeListener());
            level3Wheel.addChangingListener(new Level3ChangeListener());
            // Jumping to 1 and back to 0 produces change events, so Level1ChangeListener runs and
            // loads levels 2 and 3 for the first item before super.show().
            level1Wheel.setCurrentItem(1);
            level1Wheel.setCurrentItem(0);
            super.show();
        }
    }

    /**
     * 设置第一层的数据
     *
     * @param items 数据
     */
    public void setLevel1Data(List<T> items) {
        // The list is stored as given, and its emptiness is checked only when show() runs.
        this.level1Data = items;
    }

    /**
     * 设置第二层的数据
     *
     * @param items 数据
     */
    public void setLevel2Data(List<T> items) {
        this.level2Data = items;
    }

    /**
     * 设置第三层的数据
     *
     * @param items 数据
     */
    public void setLevel3Data(List<T> items) {
        this.level3Data = items;
    }

    /**
     * 加载二级数据
     *
     * @param level2Data 二级数据
     */
    private void loadLevel2(List<T> level2Data) {
        // shownLevel2Data must be updated before the wheel is nudged, because Level2ChangeListener
        // uses it to look up the old level-2 item.
        WheelTextAdapter level2Adapter = new WheelTextAdapter(getContext(), level2Data);
        shownLevel2Data = level2Data;
        level2Wheel.setViewAdapter(level2Adapter);
        if (level2Data.size() <= 0) {
            //二级没有数据时，三级也设置为空
            level3Wheel.setViewAdapter(new WheelTextAdapter(getContext(), new ArrayList<T>()));
        } else {
            //先切到1再切回0，触发联动回调加载三级数据
            level2Wheel.setCurrentItem(1);
            level2Wheel.setCurrentItem(0);
        }
    }

    /**
     * 加载三级数据
     *
     * @param level3Data 三级数据
     */
    private void loadLevel3(List<T> level3Data) {
        // Every level-2 change resets the third wheel to its first item, so a new level-3 list
        // never keeps a stale index.
        WheelTextAdapter level3Adapter = new WheelTextAdapter(getContext(), level3Data);
        level3Wheel.setViewAdapter(level3Adapter);
        level3Wheel.setCurrentItem(0);
    }

    /**
     * 设置联动监听
     *
     * @param listener 监听
     */
    public void setOnLinkageChangeListener(OnLinkageChangeListener listener) {
        // Required: show() refuses to open without it, and both change listeners call it without a
        // null check.
        this.linkageListener = listener;
    }

    /**
     * 设置完成监听
     *
     * @param listener 监听
     */
    public void setOnDoneListener(OnDoneClickListener listener) {
        // Optional: without it, submit just closes the dialog.
        this.doneListener = listener;
    }

    /**
     * 数据联动监听
     */
    public interface OnLinkageChangeListener {
        /**
         * 更新二级显示的数据，根据一级的数据和选择来显示二级
         *
         * @param lastSelectLevel1 上次选择的一级数据
         * @param level2Data       二级的所有数据
         * @param level1OldIndex   一级改变前的索引
         * @param level1NewIndex   一级改变后的索引
         * @return 二级需要显示的数据
         */
        List updateLevel2(Object lastSelectLevel1, List level2Data, int level1OldIndex, int level1NewIndex);

        /**
         * 更新三级显示的数据，根据当前的一级数据和二级的选择来显示三级
         *
         * @param lastSelectLevel2    上次选择的二级数据
         * @param level3Data          三级的所有数据
         * @param level1SelectedIndex 当前选择的一级数据索引
         * @param level2SelectedIndex 当前选择的二级数据索引
         * @return 三级需要显示的数据
         */
        List updateLevel3(Object lastSelectLevel2, List level3Data, int level1SelectedIndex, int level2SelectedIndex);
    }

    /**
     * 点击完成的回调
     */
    public interface OnDoneClickListener {
        /**
         * The indices are wheel positions within the lists currently shown on each wheel, while
         * the three lists passed along are the full ones given to the setters.
         */
        void onDone(int level1Index, int level2Index, int level3Index,
                    List level1Data, List level2Data, List level3Data);
    }

    /**
     * 一级改变监听
     */
    private class Level1ChangeListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue,
                              int newValue) {
            // oldValue picks the previously selected level-1 item; for example, scrolling from 0
            // to 2 passes level1Data.get(0), the full level2Data, 0 and 2, and whatever list comes
            // back becomes the second wheel's content.
            loadLevel2(linkageListener.updateLevel2(level1Data.get(oldValue), level2Data, oldValue, newValue));
        }
    }

    /**
     * 二级改变监听
     */
    private class Level2ChangeListener implements OnWheelChangedListener {

        /**
         * Runs both for user scrolls and for loadLevel2's nudge, so level 3 is rebuilt whenever a
         * new level-2 list is installed.
         */
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // This event only carries level-2 indices, so the level-1 index is read from its
            // wheel. oldValue indexes the level-2 list currently shown.
            loadLevel3(linkageListener.updateLevel3(shownLevel2Data.get(oldValue), level3Data,
                    level1Wheel.getCurrentItem(), newValue));
        }
    }

    /**
     * 三级改变监听
     */
    private class Level3ChangeListener implements OnWheelChangedListener {
        /**
         * Level 3 has nothing below it, so its changes are ignored; its index is read only on
         * submit.
         */
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            //do nothing
        }
    }

    /**
     * Wheel适配器
     */
    private class WheelTextAdapter extends AbstractWheelTextAdapter {
        /**
         * Holds the caller's list, so getItemsCount reflects its size at the moment of each call.
         */
        private final List<T> items;

        protected WheelTextAdapter(Context context, List<T> items) {
            super(context);
            this.items = items;
        }

        @Override
        protected void modifyTextView(TextView view) {
            view.setTextSize(60);
        }

        @Override
        public int getItemsCount() {
            // This count sets how many positions the wheel can scroll through.
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An empty list yields null data rather than a get() call.
            T data = items.size() == 0 ? null : items.get(index);
            // Only String items and Map items produce text; for a Map such as {"s_text": "Apple"},
            // the value under LINKAGE_TEXT is shown. Any other type is logged, and the item shows
            // null.
            if (index >= 0 && index < getItemsCount()) {
                if (data instanceof String) {
                    return data.toString();
                } else if (data instanceof Map) {
                    return UltimateUtils.getString(((Map) data).get(LINKAGE_TEXT));
                } else {
                    UltimateLogger.d("不匹配的数据类型");
                }
            }
            return null;
        }
    }
}
