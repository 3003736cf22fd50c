/*
 * Builds a vertical layout with a ViewPager of fragments above a ViewPagerTabContainer made from
 * SwitcherTab descriptions. Tabs are registered with addSwitcherTab first. setAdapter then checks
 * that there is one tab per fragment, creates the pager and the container, links them and has each
 * tab create its view. Each SwitcherTab keeps its text, size, color and badge number, and any
 * change invalidates its created view so it redraws. Methods that touch the pager or the container
 * need setAdapter to have run, since both are created there.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerSwitcher1 extends LinearLayout implements View.OnClickListener {

	private ViewPager viewPager;
	private final Context context;
	private List<SwitcherTab> tabs;
	private int backgroundColor = Color.WHITE;
	private OnNavigationClickListener navigationClickListener;
	private ViewPagerTabContainer tabContainer;

	public ViewPagerSwitcher1(Context context) {
		this(context, null);
	}

	public ViewPagerSwitcher1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		tabs = new ArrayList<>(2);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	public ViewPagerSwitcher1 setAdapter(List<Fragment> fragmentList,
                                         FragmentManager fragmentManager) {
		// The tab count must equal the fragment count, so every addSwitcherTab call belongs before
		// this one.
		if (fragmentList.size() != tabs.size()) {
			throw new IllegalArgumentException("Fragment list size must be as same as navigation tab list size. Fragment size=" +
					fragmentList.size() + " Tab size=" + tabs.size());
		}
		//ViewPager
		viewPager = new ViewPager(context);
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		viewPager.setLayoutParams(viewPagerLp);
		viewPager.setId(android.R.id.tabcontent);

		tabContainer = new ViewPagerTabContainer(context);
		tabContainer.setViewPager(viewPager);

		//Execute add view
		addView(viewPager);
		addView(tabContainer);

		// Tabs create their views in registration order, so tab i sits at position i above
		// fragment i.
		for (SwitcherTab tab : tabs) {
			tabContainer.addTab(tab.createTab(getContext()));
		}

		tabContainer.setBackgroundColor(backgroundColor);
		viewPager.setAdapter(new UltimateFragPagerAdapter(fragmentManager, fragmentList));
		// Keeps every created page within the offscreen limit so switching tabs does not tear
		// fragments down.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		return this;
	}

	public void notifyTabNum(int position, int num) {
		// Works before or after setAdapter, since it only updates the tab and invalidates its view
		// if one exists; position follows registration order.
		tabs.get(position).setNotifyNum(num);
	}

	public void addSwitcherTab(SwitcherTab tab) {
		// Null and an already registered instance are ignored; SwitcherTab does not override
		// equals, so contains compares by identity.
		if (tab != null && !tabs.contains(tab)) {
			tabs.add(tab);
		}
	}

	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
	}

	public void setNavigationVisibility(int visibility) {
		tabContainer.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view to be a TextView tagged with its page index.
		int tag = (int) v.getTag();
		setCurrentItem(tag);
		if (navigationClickListener != null) {
			navigationClickListener.onNavigationClick(((TextView) v), tag);
		}
	}

	public void setOnNavigationClickListener(OnNavigationClickListener onNavigationClickListener) {
		this.navigationClickListener = onNavigationClickListener;
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public Fragment getCurrentFragment() {
		return getFragmentAtPosition(viewPager.getCurrentItem());
	}

	public Fragment getFragmentAtPosition(int position) {
		return ((UltimateFragPagerAdapter) viewPager.getAdapter()).getItem(position);
	}

	public FragmentPagerAdapter getAdapter() {
		return (FragmentPagerAdapter) viewPager.getAdapter();
	}

	public Fragment getItem(int position) {
		return getAdapter().getItem(position);
	}

	public void setNavigationBackgroundColor(int backgroundColor) {
		// Read once in setAdapter, so set it before that call.
		this.backgroundColor = backgroundColor;
	}

	public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPager.addOnPageChangeListener(listener);
	}

	public interface OnNavigationClickListener {
		void onNavigationClick(TextView tv, int position);
	}

	public void setColorLinkage(boolean linkage) {
		// Forwards to the container, which exists only after setAdapter.
		tabContainer.setColorLinkage(linkage);
	}

	/**
	 * Describes one tab's text, typeface, sizes, colors and badge number. Each setter stores its
	 * value and invalidates the created view so it redraws; before createTab, setters only store
	 * values.
	 */
	public static class SwitcherTab {
		private String title;
		private String selectedTitle;
		private String describe;
		private Typeface typeface;
		/**
		 * The default sizes match the label and icon sizes of ViewPagerSwitcher's bottom items.
		 */
		private float describeSize = 34;
		private float titleSize = 80;
		private int color = Color.parseColor("#999999");
		private int selectedColor = Color.parseColor("#53ccde");
		/**
		 * View built by createTab; null until setAdapter runs.
		 */
		private SwitcherTabView1 tab;
		private int notifyNum;

		public String getTitle() {
			return title;
		}

		public SwitcherTab setTitle(String title) {
			this.title = title;
			invalidateTab();
			return this;
		}

		public String getSelectedTitle() {
			return selectedTitle;
		}

		public SwitcherTab setSelectedTitle(String selectedTitle) {
			this.selectedTitle = selectedTitle;
			invalidateTab();
			return this;
		}

		public String getDescribe() {
			return describe;
		}

		public SwitcherTab setDescribe(String describe) {
			this.describe = describe;
			invalidateTab();
			return this;
		}

		public Typeface getTypeface() {
			return typeface;
		}

		public SwitcherTab setTypeface(Typeface typeface) {
			this.typeface = typeface;
			invalidateTab();
			return this;
		}

		public float getDescribeSize() {
			return describeSize;
		}

		public SwitcherTab setDescribeSize(float describeSize) {
			this.describeSize = describeSize;
			invalidateTab();
			return this;
		}

		public float getTitleSize() {
			return titleSize;
		}

		public SwitcherTab setTitleSize(float titleSize) {
			this.titleSize = titleSize;
			invalidateTab();
			return this;
		}

		public int getColor() {
			return color;
		}

		public SwitcherTab setColor(int color) {
			this.color = color;
			invalidateTab();
			return this;
		}

		public int getSelectedColor() {
			return selectedColor;
		}

		public SwitcherTab setSelectedColor(int selectedColor) {
			this.selectedColor = selectedColor;
			invalidateTab();
			return this;
		}

		public int getNotifyNum() {
			return notifyNum;
		}

		public SwitcherTab setNotifyNum(int notifyNum) {
			this.notifyNum = notifyNum;
			invalidateTab();
			return this;
		}

		private void invalidateTab() {
			SwitcherTabView1 tabView = getTab();
			if (tabView != null) {
				tabView.invalidate();
			}
		}

		public SwitcherTabView1 getTab() {
			return tab;
		}

		protected SwitcherTabView1 createTab(Context context) {
			// A tab with neither a title nor a description is rejected; either one alone is
			// enough.
			if (getTitle() == null && getDescribe() == null) {
				throw new IllegalArgumentException("Must have one of title or describe.");
			}
			SwitcherTabView1 tab = new SwitcherTabView1(context);
			// Zero width with weight 1 gives every tab an equal share of the container.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			tab.setLayoutParams(param);
			// The view gets this tab as its content and the tab keeps the view, so later setter
			// calls reach it through invalidateTab.
			tab.setTab(this);
			this.tab = tab;
			return tab;
		}
	}
}
