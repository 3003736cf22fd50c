/*
 * Builds a horizontal two-pane view: a 105dp menu RecyclerView on the left, a 10dp spacer, and a
 * sticky-header list that fills the rest. The two panes share the selected menu position, which
 * the menu adapter uses to paint the selected row. In Linkage mode, a menu click scrolls the
 * content to the position stored in the clicked menu map. In the same mode, a change of sticky
 * header moves the menu selection to the position stored in the content map. In RL mode, a menu
 * click adds that item's content list to the content instead. Both set...Adapter methods must run
 * before any notify, insert or getter call, because those methods use the adapter fields directly.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 可以关联于RecycleView的悬浮Header的ListView
 * 支持动态增加数据
 * 
 * 
 *         现在不支持水平滚动，一个屏幕只能显示左边一个menu和右边一个content。以后要是要支持2个、3个menu，可进行扩展
 *         可以左联动，也可以右联动
 * 
 */
public class LinkageRecyclerView extends LinearLayout {

	/**
	 * 菜单对应的内容位置
	 */
	public static final String LINKAGE_CONTENT_SIZE = "linkage_content";

	/**
	 * 内容对应的菜单位置
	 */
	public static final String LINKAGE_MENU_POSITION = "linkage_menu";

	/**
	 * Key of a List of content maps in a menu map. It is read from the first map passed to
	 * insertMenuData and from the clicked item in RL mode.
	 */
	public static final String KEY_LINKAGE_CONTENT = "key_linkage_content";
	/**
	 * Each menu item map holds an Integer under LINKAGE_CONTENT_SIZE for Linkage clicks. Each
	 * content item map must hold an Integer under LINKAGE_MENU_POSITION, which is unboxed when the
	 * sticky header changes.
	 */
	private final Context context;
	private RecyclerView menuRecyclerView;

	private StickyListHeadersListView contentListView;
	private MenuAdapter menuAdapter;
	private ContentLinkageAdapter contentAdapter;
	private OnMenuDataChangeListener menuDataChangeListener;
	private OnContentLinkageDataChangeListener contentLinkageDataChangeListener;

	/** 每次切换都要显示选中的样式 */
	private int menuSelectPosition;
	/** 上次选中的菜单位置 */
	private int previousMenuPosition;
	private UltimateRecycleAdapter.OnItemClickListener menuItemClickListener;
	/**
	 * Read when the content adapter is set, on every menu click and for every header id, so
	 * changes take effect at those points.
	 */
	private LinkageType linkageType = LinkageType.Linkage;

	/**
	 * Background resource for the selected menu row; every other row gets a transparent
	 * background.
	 */
	private int selectDrawableId = android.R.color.white;

	public enum LinkageType {
		RL, Linkage
	}

	public LinkageRecyclerView(Context context) {
		this(context, null);
	}

	public LinkageRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		setOrientation(HORIZONTAL);
		menuRecyclerView = new RecyclerView(context);
		// The menu has a fixed width, while the content uses width 0 with weight 1, so it takes
		// all the space left after the menu and spacer.
		LinearLayout.LayoutParams menuParams = new LayoutParams(
				(int) ScreenInfo.dip2Px(105), ViewGroup.LayoutParams.MATCH_PARENT);
		menuRecyclerView.setLayoutParams(menuParams);
		menuRecyclerView.setBackgroundColor(getResources().getColor(
				R.color.c_e5e5e5));
		// Orientation 1 draws a 0.5dp line under each menu row.
		menuRecyclerView.addItemDecoration(new UltimateItemDecoration(
				getContext(), 1, 0.5f,
				getResources().getColor(R.color.c_c9c9c9)));
		menuRecyclerView.setLayoutManager(new LinearLayoutManager(context));

		// 中间加一条分割
		View view = new View(context);
		view.setLayoutParams(new LayoutParams((int) ScreenInfo.dip2Px(10),
				ViewGroup.LayoutParams.MATCH_PARENT));

		contentListView = new StickyListHeadersListView(context);
		LinearLayout.LayoutParams contentParams = new LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		contentParams.topMargin = (int) ScreenInfo.dip2Px(6);
		contentListView.setLayoutParams(contentParams);

		addView(menuRecyclerView);
		addView(view);
		addView(contentListView);
	}

	/**
	 * 初始化配置咱们菜单的adapter
	 * 
	 * @param itemLayoutId
	 *            子菜单的resId资源文件
	 * @param menuDatum
	 *            菜单的数据源，里面必须包括LINKAGE_CONTENT_SIZE代表对应内容的位置，LINKAGE_MENU_POSITION
	 *            代表菜单的postion
	 * @param listener
	 *            菜单回调接口
	 */
	public void setMenuAdapter(int itemLayoutId,
			List<Map<String, Object>> menuDatum,
			OnMenuDataChangeListener listener) {
		// With a null listener, no adapter is installed and the click wiring is skipped.
		if (listener == null) {
			UltimateLogger.d("Linkage menu listener is null");
			return;
		}
		menuDataChangeListener = listener;
		menuAdapter = new MenuAdapter(context, menuDatum, itemLayoutId);
		menuRecyclerView.setAdapter(menuAdapter);
		menuAdapter.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * 
	 * 初始化配置咱们右边content的adapter
	 * 
	 * @param itemLayoutId
	 *            Item layout的资源文件id
	 * @param datum
	 *            数据源
	 * @param headLayoutId
	 *            头部的布局文件资源id
	 * @param listener
	 *            填充头部和item数据的回调接口
	 */
	public void setContentLinkageAdapter(int itemLayoutId,
			List<Map<String, Object>> datum, int headLayoutId,
			OnContentLinkageDataChangeListener listener) {
		if (listener == null) {
			UltimateLogger.d("Linkage content listener is null");
			return;
		}
		contentLinkageDataChangeListener = listener;
		contentAdapter = new ContentLinkageAdapter(context, datum,
				itemLayoutId, headLayoutId);
		contentListView.setAdapter(contentAdapter);
		// The sticky-header link is attached only if the type is Linkage at this moment, so
		// setLinkageType has to be called before this method.
		if (this.linkageType == LinkageType.Linkage) {
			contentListView
					.setOnStickyHeaderChangedListener(new StickyHeaderChangeListener());
		}
	}

	public void notifyDataSetChanged() {
		contentAdapter.notifyDataSetChanged();
	}

	/**
	 * 全刷新，如果只是只更新了一个身份对应的数据，请使用notifyCurrentMenuItem
	 * 
	 */
	public void notifyMenuAdapterChange() {
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新当前选中的菜单项
	 */
	public void notifyCurrentMenuItem() {
		notifyMenuItemChange(menuSelectPosition);
	}

	/**
	 * 
	 * 通知刷新当前菜单数据
	 * @param position 菜单刷新的id
	 */
	public void notifyMenuItemChange(int position) {
		menuAdapter.notifyItemChanged(position);
	}

	/**
	 * 加载一个菜单
	 * 
	 * @param datum
	 *            数据源
	 * @param isTop
	 *            true增加到头部，false增加到尾部
	 */
	public void insertMenuData(List<Map<String, Object>> datum, boolean isTop) {
		// Only the first inserted map's KEY_LINKAGE_CONTENT list is passed on, and it always goes
		// to the top of the content whatever isTop says. Example: inserting [A, B], where A holds
		// a list, prepends A's list to the content. When datum is empty, only the menu insert
		// runs.
		menuAdapter.insertAll(datum, isTop);
		if (!UltimateUtils.isCollectionEmpty(datum)) {
			Map<String, Object> map = datum.get(0);
			if (map.containsKey(KEY_LINKAGE_CONTENT)) {
				insertContentLinkageData((List<Map<String, Object>>) map
						.get(KEY_LINKAGE_CONTENT), true);
			}
		}
	}

	/**
	 * 右边Content增加数据
	 * 
	 * @param datum
	 *            数据源
	 * @param isTop
	 *            true增加到头部，false增加到尾部
	 */
	public void insertContentLinkageData(List datum, boolean isTop) {
		contentAdapter.addAllDatum(datum, isTop);
	}

	/**
	 * 获取menu的adapter，获取adapter对data数据源直接操作，获取对应的view对view进行改变，
	 * 然后notifyChange刷新界面body
	 * 
	 * @return 菜单的adapter
	 */
	public UltimateRecycleAdapter getMenuAdapter() {
		return menuAdapter;
	}

	/**
	 * 获取headerList的adapter，获取adapter对data数据源直接操作，获取对应的listView对view进行改变，
	 * 然后notifyChange刷新界面body
	 * 
	 * @return 内容的adapter
	 */
	public CommonAdapter getContentLinkageAdapter() {
		return contentAdapter;
	}

	public void setOnContentLinkageItemClickListener(
			AdapterView.OnItemClickListener listener) {
		contentListView.setOnItemClickListener(listener);
	}

	public void setOnMenuItemClickListener(UltimateRecycleAdapter.OnItemClickListener listener) {
		menuItemClickListener = listener;
	}

	public void setLinkageType(LinkageType linkageType) {
		this.linkageType = linkageType;
	}

	/**
	 * Records positions and refreshes the menu so the selected background follows.
	 */
	public void scrollMenuTo(int position) {
		previousMenuPosition = menuSelectPosition;
		menuSelectPosition = position;
		// Both the old and the new selected rows must change background, so the whole menu is
		// refreshed, not one item.
		notifyMenuAdapterChange();
		menuRecyclerView.smoothScrollToPosition(position);

	}

	public void scrollContentTo(int position) {
		contentListView.smoothScrollToPosition(position);
	}

	public void setSelectMenuDrawable(int drawableId) {
		this.selectDrawableId = drawableId;
	}

	/**
	 * 获取当前选中的菜单view
	 * 
	 * @return 当前选中的菜单
	 */
	public View getMenuSelectView() {
		// Looks the view up by adapter position; null when it is not laid out.
		return menuRecyclerView.getLayoutManager().findViewByPosition(menuSelectPosition);
	}

	public int getMenuSelectPosition() {
		return menuSelectPosition;
	}

	public List getContentData() {
		return contentAdapter.getDatum();
	}

	public List getMenuData() {
		return menuAdapter.getAdapterData();
	}

	/**
	 * The empty view is added as another child of this horizontal layout and is then registered
	 * with the list.
	 */
	public void setContentEmptyView(View view) {
		addView(view);
		contentListView.setEmptyView(view);
	}

	/**
	 * 
	 * 设置菜单是否支持改变动画
	 * 
	 * @param supportsChangeAnimations
	 *            是否支持
	 */
	public void setSupportAnimations(boolean supportsChangeAnimations) {
		// Takes effect only when the menu's animator is a SimpleItemAnimator; any other animator
		// is left as it is.
		RecyclerView.ItemAnimator animator = menuRecyclerView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator)
					.setSupportsChangeAnimations(supportsChangeAnimations);
		}
	}

	public interface OnMenuDataChangeListener {

		public void onMenuDataChange(Object item,
				UltimateRecycleHolder holder, int position);

	}

	public interface OnContentLinkageDataChangeListener {

		/**
		 * item布局的改变
		 */
		public void onContentLinkageDataChange(Object item, Holder holder,
				int position);

		/**
		 * headerLayout布局的改变
		 */
		public void onContentLinkageHeaderChange(Object item, Holder holder,
				int position);

		/**
		 * 
		 * 用于滚动联动的辨别作用
		 * 
		 * @param position
		 * @param item
		 * @return long Headerid
		 */
		public long genHeaderId(int position, Object item);

	}

	/**
	 * 菜单item的点击事件
	 */
	private class MenuItemClickListener implements UltimateRecycleAdapter.OnItemClickListener {

		/**
		 * Drives both panes from a menu tap, then forwards the tap to the outside listener, if one
		 * is set.
		 */
		@Override
		public void onRecycleItemClickListener(Object item, View view, int position, long id, int recycleViewId) {
			// A tap on the row that is already selected does nothing, and it is not forwarded
			// either.
			if (menuSelectPosition != position) {
				// 刷新上次的颜色
				previousMenuPosition = menuSelectPosition;
				menuSelectPosition = position;
				notifyMenuAdapterChange();
				Map<String, Object> map = (Map<String, Object>)item;
				if(linkageType == LinkageType.Linkage){
					if (map.containsKey(LINKAGE_CONTENT_SIZE)) {
						int linkagePosition = (Integer) map.get(LINKAGE_CONTENT_SIZE);
						// Example: a map holding LINKAGE_CONTENT_SIZE = 12 smooth-scrolls the
						// content list to position 12.
						scrollContentTo(linkagePosition);
					}else{
						UltimateLogger.d("You need to add key LINKAGE_CONTENT_SIZE to menu adapter data,so you can run normally.");
					}
				}else if(linkageType == LinkageType.RL){
					if(map.containsKey(KEY_LINKAGE_CONTENT)){
						// Each RL click prepends the item's list again, so the content grows with
						// every new selection.
						insertContentLinkageData((List<Map<String, Object>>)map.get(KEY_LINKAGE_CONTENT), true);
					}
				}
				if (menuItemClickListener != null) {
					menuItemClickListener.onRecycleItemClickListener(item, view, position, id, recycleViewId);
				}
			}
		}
	}

	/**
	 * 
	 * 菜单的adapter
	 * 
	 * 
	 */
	private class MenuAdapter extends UltimateRecycleAdapter {

		public MenuAdapter(Context context, List datum, int itemLayoutId) {
			super(context, datum, itemLayoutId);
		}

		@Override
		protected void convert(Object item, UltimateRecycleHolder holder, int position) {
			// Recycled holders keep their old background, so both branches set it. Without the
			// else, a reused row would still show the selected style.
			if (menuSelectPosition == position) {
				holder.setBackgroundResource(holder.getContentView(),
						selectDrawableId);
			}else {
				holder.setBackgroundResource(holder.getContentView(),
						android.R.color.transparent);
			}
			if (menuDataChangeListener != null) {
				menuDataChangeListener.onMenuDataChange(item, holder, position);
			}
		}

	}

	private class ContentLinkageAdapter extends CommonAdapter implements
			StickyListHeadersAdapter {

		private final int headerLayoutId;

		public ContentLinkageAdapter(Context context, List datum, int itemLayoutId, int headerLayoutId) {
			super(context, datum, itemLayoutId);
			this.headerLayoutId = headerLayoutId;
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			// The listener is assigned in setContentLinkageAdapter before this adapter exists, so
			// it is never null here.
			contentLinkageDataChangeListener.onContentLinkageDataChange(item, holder, position);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			Holder holder = getViewHolder(convertView, parent, headerLayoutId);
			// The header is filled from the item at this position, using the separate header
			// layout.
			contentLinkageDataChangeListener.onContentLinkageHeaderChange(getItem(position), holder, position);
			return holder.getContentView();
		}

		@Override
		public long getHeaderId(int position) {
			// In RL mode every item returns header id 0, so the whole list falls under one header.
			if (linkageType == LinkageType.Linkage) {
				return contentLinkageDataChangeListener.genHeaderId(position, getItem(position));
			} else {
				return 0;
			}
		}

	};

	private class StickyHeaderChangeListener implements
			StickyListHeadersListView.OnStickyHeaderChangedListener {

		@Override
		public void onStickyHeaderChanged(StickyListHeadersListView l,
				View header, int itemPosition, long headerId) {
			// The item at the start of the new sticky section names its menu row. scrollMenuTo
			// changes the selection without running the click handler, so it does not scroll the
			// content back.
			Map<String, Object> map = (Map<String, Object>)contentAdapter.getItem(itemPosition);
			int menuPostion = (Integer) map.get(LINKAGE_MENU_POSITION);
			scrollMenuTo(menuPostion);
		}

	}
}
