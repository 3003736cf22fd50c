/*
 * Shows a row of toggle tabs that each open a drop-down popup of linked lists with up to three
 * columns, and reports the row chosen in each column. Checking a tab unchecks the others, records
 * it as the current tab and, unless an OnTabClickListener intercepts, shows that tab's popup. The
 * popup is built on first show from the entries of expandItemRes and expandData at that tab's
 * index. Each column lists Map rows; a row's DATA_RELEVANCE list fills the next column, and a row
 * without one closes the popup and passes the chosen rows to OnExpandListSelectListener. Closing a
 * popup unchecks every tab, and setExpandItemRes and setExpandData must be called before a tab is
 * first shown.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.textview.ToggleTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高度可自定义的下拉列表title栏
 */
public class ExpandTabView extends LinearLayout implements ToggleTextView.OnCheckedChangeListener {
    /**
     * listView的层级标记
     */
    public static final String DATA_RELEVANCE = "relevance";
    /**
     * 内容数据 这里需注意 当多层级展示时 所有内容数据的data数据应完整，即将前一层的所有数据也全部包含进去
     */
    private List[] expandData;
    /**
     * list的选择资源
     */
    private int[][] expandItemRes;
    /**
     * 存储全部的Tab
     */
    private List<ToggleTextView> tabViews;
    /**
     * tab字体大小
     */
    private float tabTextSize = 50.0F;
    /**
     * tab字体状态颜色
     */
    private ColorStateList tabTextColorStateList;
    /**
     * tab字体默认颜色
     */
    private int tabTextColor = 0xff888888;
    /**
     * tab点击的事件监听
     */
    private OnTabClickListener tabClickListener;
    /**
     * 保存每个tab对应的弹出框
     */
    private Map<Integer, ExpandTabPopup> popupWindows;
    /**
     * 当前被选中的tabIndex,初始为-1
     */
    private int currentTabIndex = -1;
    /**
     * 是否显示item分割线
     */
    private boolean showDivider = true;
    /**
     * 是否显示tab之间的分割线
     */
    private boolean separatorVisible = true;
    /**
     * Called for each bound row in every popup column, after the selected styling is applied, with
     * the column level and the current tab.
     */
    private OnExpandRecyclerDataChangeObserver recyclerDataChangeObserver;
    /**
     * Receives the chosen rows when a row without linked children is clicked.
     */
    private OnExpandListSelectListener listSelectListener;

    public ExpandTabView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs   构造参数
     */
    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        popupWindows = new HashMap<>();
        setOrientation(HORIZONTAL);
        tabViews = new ArrayList<>();
    }

    /**
     * 设置tabView的文字大小
     *
     * @param tabSize tabView文字的大小
     */
    public void setTabTextSize(float tabSize) {
        // Only tabs added after this call get the new size, because addTab reads the field when it
        // builds a tab.
        tabTextSize = tabSize;
    }

    /**
     * 设置tabView 文字颜色
     *
     * @param tabColor tab的普通颜色
     */
    public void setTabTextColor(int tabColor) {
        // Used only when no state list is set, and only for tabs added after this call.
        this.tabTextColor = tabColor;
    }

    /**
     * 设置tabView 文字颜色
     *
     * @param tabColorStateList tab的状态颜色器
     */
    public void setTabTextColorStateList(ColorStateList tabColorStateList) {
        // A non-null state list takes precedence over tabTextColor in addTab; already added tabs
        // keep their colour.
        this.tabTextColorStateList = tabColorStateList;
    }

    /**
     * 增加一组tab
     *
     * @param tabs 需要增加的可点击标签页
     */
    public void addTab(ArrayList<String> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            addTab(tabs.get(i));
        }
    }

    /**
     * 增加一个tab
     *
     * @param text tab文字，可以是icon形式的文字
     */
    public void addTab(String text) {
        // getChildCount also counts separators, so this passes a child position, which
        // addTab(String, int) turns into a tab index.
        addTab(text, getChildCount());
    }

    /**
     * 增加一个tab
     *
     * @param stringResId stringResId tab文字，可以是icon形式的文字
     */
    public void addTab(int stringResId) {
        addTab(stringResId, getChildCount());
    }

    /**
     * 增加一个tab
     *
     * @param stringResId stringResId tab文字，可以是icon形式的文字
     * @param index       插入角标
     */
    public void addTab(int stringResId, int index) {
        addTab(getResources().getString(stringResId), index);
    }

    /**
     * index is a child position in this layout, not a tab position; with separators each earlier
     * tab takes two children, so appending tab k passes 2k.
     */
    public void addTab(String text, int index) {
        Context context = getContext();
        ToggleTextView toggleTextView = new ToggleTextView(context);
        toggleTextView.setTypefacePath("ultimateIconfont/iconfont.ttf");
        // Width 0 with weight 1 splits the bar's width equally among the tabs, while separators
        // keep their fixed width.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        toggleTextView.setLayoutParams(textParams);
        //字体大小
        toggleTextView.setTextSize(tabTextSize);
        //居中
        toggleTextView.setGravity(Gravity.CENTER);
        toggleTextView.setText(text);
        toggleTextView.update();
        if (tabTextColorStateList != null) {
            toggleTextView.setTextColor(tabTextColorStateList);
        } else {
            toggleTextView.setTextColor(tabTextColor);
        }
        addView(toggleTextView, index);
        //分割线
        if (separatorVisible) {
            View separator = new View(context);
            // The separator is 1dp wide and inset 8dp at top and bottom, so it is shorter than the
            // tabs.
            LayoutParams sepaParams = new LayoutParams((int) ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
            sepaParams.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
            separator.setLayoutParams(sepaParams);
            separator.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
            // The separator is placed right after the tab it follows.
            addView(separator, index + 1);
        }
        //设置标记
        //第一个tab index为0
        index = index == 0 ? 0 : separatorVisible ? index / 2 : index;
        // The child position was turned into a tab index above: with separators the third tab
        // arrives at child position 4 and 4 / 2 gives 2; without them the position is used as is.
        // The id is this tab index, which onCheckedChanged reads back as the popup key.
        toggleTextView.setId(index);
        toggleTextView.setOnCheckedChangeListener(this);
        tabViews.add(index, toggleTextView);
        // Inserting shifts later tabs up by one, so their ids are renumbered to match their new
        // list positions.
        for (int i = index + 1; i < tabViews.size(); i++) {
            tabViews.get(i).setId(i);
        }
    }

    /**
     * 设置tab文字
     *
     * @param text     要设置的tab文字
     * @param tabIndex 指定tab的位置
     */
    public void setTabText(String text, int tabIndex) {
        // An index at or beyond the tab count is ignored; both the on and off texts are set so the
        // label is the same whether the tab is checked or not.
        if (tabIndex < tabViews.size()) {
            ToggleTextView textView = tabViews.get(tabIndex);
            textView.setTextOff(text);
            textView.setTextOn(text);
            textView.update();
        }
    }

    public String getTabText(int tabIndex) {
        // Returns null for an index at or beyond the tab count, or when the tab has no text.
        return tabIndex < tabViews.size() && tabViews.get(tabIndex).getText() != null ? tabViews.get(tabIndex).getText().toString() : null;
    }

    private void uncheckOthers(ToggleTextView curToggleTextView) {
        for (ToggleTextView toggleTextView : tabViews) {
            // Ids are tab indexes, so every tab except the given one is unchecked.
            if (curToggleTextView.getId() != toggleTextView.getId()) {
                toggleTextView.setChecked(false);
            }
        }
    }

    /**
     * Called when a popup closes, so no tab stays checked without a visible popup.
     */
    private void uncheckAll() {
        for (ToggleTextView toggleTextView : tabViews) {
            toggleTextView.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(ToggleTextView buttonView, boolean isChecked) {
        // The id was set to the tab's index in addTab.
        int tabIndex = buttonView.getId();
        uncheckOthers(buttonView);
        // Stored before show because the popup's initView picks its column resources by
        // currentTabIndex, and the select and data-change callbacks report this value.
        currentTabIndex = tabIndex;
        if (buttonView.isChecked()) {// 显示
            // A listener returning true stops the popup from showing; the tab stays checked.
            if (tabClickListener == null || !tabClickListener.onExpandTabClick(tabIndex)) {
                show(this.currentTabIndex);
            }
        } else {
            // Unchecking a tab closes its popup if one was built.
            dismiss(tabIndex);
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public void setOnExpandDataChangeObserver(OnExpandRecyclerDataChangeObserver expandDataChangeObserver) {
        recyclerDataChangeObserver = expandDataChangeObserver;
    }

    public void setOnExpandListSelectListener(OnExpandListSelectListener expandListSelectListener) {
        listSelectListener = expandListSelectListener;
    }

    public void setNavigationParryVisible(boolean visible) {
        // Only addTab reads this, so it affects tabs added afterwards.
        separatorVisible = visible;
    }

    public void setExpandItemRes(int[]... expandItemRes) {
        // One array per tab; its length is the number of columns in that tab's popup, at most 3,
        // and each entry is passed as the resource for that column's adapter.
        this.expandItemRes = expandItemRes;
    }

    /**
     * 设置所有数据源
     *
     * @param expandData 数据集合
     */
    public void setExpandData(List... expandData) {
        // One list per tab, indexed like the tabs; each holds the first-column rows as Maps whose
        // DATA_RELEVANCE entry lists the next column's rows.
        this.expandData = expandData;
    }

    public List[] getExpandData() {

        return expandData;
    }

    public void updateData(int groupIndex, List childrenData) {
        // A popup that already exists for this group gets the new list as well.
        expandData[groupIndex] = childrenData;
        // The popup shows the new list the next time it opens, because showAsDropDown reloads
        // every column from data.
        if (popupWindows.get(groupIndex) != null) {
            popupWindows.get(groupIndex).setData(childrenData);
        }
    }

    /**
     * 显示指定tab的Popup
     *
     * @param tabIndex tab的位置
     */
    public void show(int tabIndex) {
        // Built lazily. The data for a tab is bound here on first show, and by updateData later.
        if (popupWindows.get(tabIndex) == null) {
            // ExpandTabPopup.initView reads currentTabIndex rather than tabIndex, so both name the
            // same tab when the popup is built through onCheckedChanged.
            ExpandTabPopup popup = new ExpandTabPopup(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setAnimationStyle(R.style.TransTopAnim);
            popup.setColorBackGroundDrawable("#000000", 76);
            popup.setData(expandData[tabIndex]);
            popupWindows.put(tabIndex, popup);
        }
        // Anchored below this bar.
        popupWindows.get(tabIndex).showAsDropDown(this);
    }

    /**
     * 关闭指定tab的Popup
     *
     * @param tabIndex tab的位置
     */
    public void dismiss(int tabIndex) {
        // Does nothing for a tab whose popup was never shown.
        if (popupWindows.get(tabIndex) != null) {
            popupWindows.get(tabIndex).dismiss();
        }
    }

    /**
     * tabView的点击监听
     */
    public interface OnTabClickListener {

        /**
         * 在弹出popup时可以对popup弹出设置拦截
         *
         * @param tabIndex tabIndex
         * @return 是否拦截展示popup的流程
         */
        boolean onExpandTabClick(int tabIndex);
    }


    /**
     * Popup展示数据时的监听
     */
    public interface OnExpandRecyclerDataChangeObserver {

        /**
         * level is the column index, 0 to 2, and tabIndex the tab whose popup is showing.
         */
        void onChange(Object data, Holder holder, int position, int level, int tabIndex);
    }

    public interface OnExpandListSelectListener {

        /**
         * data holds the clicked row Map of each column, from the first to the last; groupType is
         * the current tab index.
         */
        void onSelect(List<Object> data, int groupType);
    }

    /**
     * 弹出操作bar
     */
    private class ExpandTabPopup extends UltimatePopupWindow implements View.OnClickListener {
        /**
         * One ListView per column, left to right.
         */
        private List<ListView> listViews;
        /**
         * Column index mapped to the position clicked in it; kept between shows so a reopened
         * popup rebuilds the same path.
         */
        private Map<Integer, Integer> selectedPositions;
        /**
         * First-column rows for this tab, given by setData.
         */
        private List data;
        /**
         * Adapter resources per column, taken from expandItemRes for the current tab.
         */
        private int[] itemRes;

        /**
         * The clicked row Maps of the current path, starting from column 0.
         */
        private List<Object> selectedItems;

        public ExpandTabPopup(Context context, int width, int height, boolean lightEnable) {
            super(context, width, height, lightEnable);
        }

        @Override
        protected void initView() {
            // The popup's column count comes from the current tab's entry in expandItemRes.
            itemRes = expandItemRes[currentTabIndex];
            if (expandData == null || itemRes == null) {
                throw new NullPointerException("The expand data or expand item is null");
            }
            // More than three columns are rejected.
            if (itemRes.length > 3) {
                throw new IllegalArgumentException("The biggest support 3 groups linked data");
            }
            // With zero columns no content is built.
            if (itemRes.length <= 0 || itemRes.length > 3) {
                return;
            }
            listViews = new ArrayList<>();
            selectedItems = new ArrayList<>();
            selectedPositions = new HashMap<>();
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            LinearLayout rvContainer = new LinearLayout(getContext());
            rvContainer.setOrientation(HORIZONTAL);
            for (int i = 0; i < itemRes.length; i++) {
                ListView item = new ListView(getContext());
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                item.setLayoutParams(itemParams);
                item.setVerticalScrollBarEnabled(false);
                rvContainer.addView(item);
                //列表的背景
                switch (i) {
                    // Column backgrounds: white for the first, light grey for the second, the
                    // third keeps the default.
                    case 0:
                        item.setBackgroundColor(Color.WHITE);
                        break;
                    case 1:
                        item.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
                // Dividers go only between columns, never after the last, and only when
                // showDivider is set.
                if (i != itemRes.length - 1) {
                    if (showDivider) {
                        //分割线
                        View separator = new View(getContext());
                        ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams((int) ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
                        separator.setLayoutParams(lineParams);
                        separator.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                        rvContainer.addView(separator);
                    }
                }
                listViews.add(item);
            }
            //第一条分割线
            View topCursor = new View(getContext());
            topCursor.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
            topCursor.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
            content.addView(topCursor);
            //内容区域
            content.addView(rvContainer);
            //第二条分割线
            View bottomCursor = new View(getContext());
            bottomCursor.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(1)));
            bottomCursor.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
            content.addView(bottomCursor);
            //arrow
            TypefaceTextView textView = new TypefaceTextView(getContext());
            textView.setTypefacePath("ultimateIconfont/iconfont.ttf");
            textView.setText(R.string.xe641);
            textView.setTextColor(getResources().getColor(R.color.c_676767));
            textView.setPadding(0, (int) ScreenInfo.dip2Px(3), 0, (int) ScreenInfo.dip2Px(3));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Tapping the arrow bar at the bottom closes the popup.
            textView.setOnClickListener(this);
            textView.setBackgroundColor(Color.WHITE);
            content.addView(textView);
            //注册事件
            content.setOnKeyListener(this);
            // Focusable so the content view receives key events for the key listener set above.
            content.setFocusable(true);
            content.setFocusableInTouchMode(true);
            //添加进view
            setContentView(content);
        }

        @Override
        protected void initEvent() {

        }

        @Override
        public void onClick(View view) {
            //任意点击
            dismiss();
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            // Whenever the popup closes, including after a leaf-row click or an arrow tap, every
            // tab is unchecked.
            uncheckAll();
        }

        @Override
        public void showAsDropDown(View parent) {
            super.showAsDropDown(parent);
            if (listViews.size() > 0) {
                // The parent of the first ListView is the horizontal column container; with more
                // than 10 first-column rows its height is fixed at 200dp, otherwise it wraps its
                // content.
                ListView itemRV = listViews.get(0);
                //超过10条时限定高度，否则包裹内容
                if (data.size() > 10) {
                    ((ViewGroup) itemRV.getParent()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(200)));
                } else {
                    ((ViewGroup) itemRV.getParent()).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                //加载数据
                for (int i = 0; i < listViews.size(); i++) {
                    // Columns are filled left to right because a later column reads the selected
                    // row from the column before it, which must already hold its list.
                    if (i == 0) {
                        loadColumn(i, data);
                    } else {
                        // A recorded click in the previous column makes this column show that
                        // row's linked list, restoring the path from an earlier show.
                        if (selectedPositions.containsKey(i - 1)) {
                            int preSelectedPosition = selectedPositions.get(i - 1);
                            loadColumn(i, (List) ((Map) listViews.get(i - 1).getItemAtPosition(preSelectedPosition)).get(DATA_RELEVANCE));
                        } else if (data.isEmpty()) {
                            loadColumn(i, data);
                        } else {
                            // With no recorded click the chain of first rows is used: column 1
                            // gets the first row's children, column 2 the first child's children.
                            Map headModel = (Map) data.get(0);
                            int index = 0;
                            int finalIndex = i - 1;
                            List children = (List) headModel.get(DATA_RELEVANCE);
                            // For column 2 finalIndex is 1: with index 0 it steps once to the list
                            // of children.get(0), then index equals 1 and the loop stops; for
                            // column 1 it stops at once. An empty or missing list on the way stops
                            // the walk and that list is loaded.
                            while (true) {
                                if (finalIndex == 0) {
                                    break;
                                }
                                if (finalIndex == index || UltimateUtils.isCollectionEmpty(children)) {
                                    break;
                                }
                                index++;
                                children = (List) ((Map) children.get(0)).get(DATA_RELEVANCE);
                            }
                            loadColumn(i, children);
                        }
                    }
                }
            }
        }


        /**
         * 设置弹出列表数据
         */
        public void setData(List data) {
            // Only stores the list; the columns are filled in showAsDropDown.
            this.data = data;
        }

        protected void loadColumn(int index, List models) {
            ListView currentLV = listViews.get(index);
            // A new click listener, tagged with this column index, replaces the old one on each
            // load. An existing adapter is kept and gets the rows through resetData; otherwise one
            // is created empty and then filled.
            currentLV.setOnItemClickListener(new ItemClickListener(index));
            if (currentLV.getAdapter() != null) {
                ((ExpandItemAdapter) currentLV.getAdapter()).resetData(models);
            } else {
                ExpandItemAdapter itemAdapter = new ExpandItemAdapter(getContext(), new ArrayList(), itemRes[index], index);
                itemAdapter.addAllDatum(models);
                currentLV.setAdapter(itemAdapter);
            }
        }

        private class ItemClickListener implements AdapterView.OnItemClickListener {
            /**
             * The column this listener serves, which decides how much of the path is kept.
             */
            private final int collectionIndex;

            public ItemClickListener(int collectionIndex) {
                this.collectionIndex = collectionIndex;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a Map; chooseItem marks the clicked position so convert can draw it
                // as selected.
                Map model = (Map) parent.getItemAtPosition(position);
                ((ExpandItemAdapter) parent.getAdapter()).chooseItem(position);
                //点击第一列时重新记录选择
                // A click drops the selections from this column on, so a click in the first
                // column starts a new selection path.
                while (selectedItems.size() > collectionIndex) {
                    selectedItems.remove(selectedItems.size() - 1);
                }
                // Recorded positions of deeper columns are dropped, so showAsDropDown falls back
                // to first rows for them. Example: after clicks at positions 0, 2 and 1 in columns
                // 0 to 2, clicking row 3 in column 0 leaves selectedPositions as {0: 3} and
                // selectedItems holding only that row.
                for (int i = collectionIndex + 1; i < listViews.size(); i++) {
                    selectedPositions.remove(i);
                }
                selectedPositions.put(collectionIndex, position);
                selectedItems.add(model);
                //存在下级关联数据时加载下一列
                if (model.containsKey(DATA_RELEVANCE) && !UltimateUtils.isCollectionEmpty((List) model.get(DATA_RELEVANCE))) {
                    // A row with a non-empty linked list fills the next column and keeps the popup
                    // open.
                    int nextLVIndex = collectionIndex + 1;
                    List linkedModels = (List) model.get(ExpandTabView.DATA_RELEVANCE);
                    loadColumn(nextLVIndex, linkedModels);
                } else {
                    //关闭
                    dismiss();
                    // A leaf row ends the path: the popup closes and the listener gets the popup's
                    // own selectedItems list, which later clicks change in place, with the current
                    // tab index.
                    if (listSelectListener != null) {
                        listSelectListener.onSelect(selectedItems, currentTabIndex);
                    }
                }
            }
        }

        private class ExpandItemAdapter extends SingleChooseAdapter {
            private final int collectionIndex;

            public ExpandItemAdapter(Context context, List data, int resId, int collectionIndex) {
                super(context, data, resId);
                this.collectionIndex = collectionIndex;
            }

            @Override
            public void convert(Object data, Holder holder, int position, boolean isSelected) {
                // The row's content view must be a LinearLayout whose child 1 is the label, tinted
                // when selected, and whose child 2 is a marker shown only on the selected row.
                if (isSelected) {
                    ((TextView) ((LinearLayout) holder.getContentView()).getChildAt(1)).setTextColor(ExpandTabPopup.this.getResources().getColor(R.color.c_53ccde));
                    ((TextView) ((LinearLayout) holder.getContentView()).getChildAt(2)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) ((LinearLayout) holder.getContentView()).getChildAt(1)).setTextColor(ExpandTabPopup.this.getResources().getColor(R.color.c_343434));
                    ((TextView) ((LinearLayout) holder.getContentView()).getChildAt(2)).setVisibility(View.GONE);
                }
                // Called after the default styling, so the observer can override it.
                if (recyclerDataChangeObserver != null) {
                    recyclerDataChangeObserver.onChange(data, holder, position, collectionIndex, currentTabIndex);
                }
            }
        }
    }
}
