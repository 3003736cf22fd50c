/*
 * Builds a vertical widget of a navigation row, a thin indicator strip and a ViewPager of
 * fragments. Tapping a navigation entry turns the pager, and turning the pager recolors the
 * entries. Callers first fill the navigation text lists and set the colors, sizes, heights and
 * mode, then call setAdapter or setAdapterWidth, which read that state to lay out the views and
 * attach the fragments. In MODE_NORMAL the text entries stay on top and the inner
 * PageChangeListener slides the indicator under them. In MODE_BOTTOM the indicator strip is
 * dropped and icon-plus-text entries are built below the pager. The text, icon and selected-icon
 * lists are parallel by index, and each entry carries its index as its tag so onClick can map it
 * back to a page.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi fragment management with view pager.
 * We use {@link #setAdapter(List, FragmentManager)} to add fragments and set navigation text list{@link #setNavigationText(String[])}.
 */
public class ViewPagerSwitcher extends LinearLayout implements View.OnClickListener {
	/**
	 * Top navigation with a sliding indicator; it is the default mode.
	 */
	public static final int MODE_NORMAL = 0;
	/**
	 * Icon-and-text navigation placed below the pager, with no indicator.
	 */
	public static final int MODE_BOTTOM = 1;

	/**
	 * Pixels the indicator moves per page in onPageScrolled. setAdapter sets it to screen width
	 * over fragment count, and setAdapterWidth sets it to screen width over count plus one.
	 */
	public int mIndicatorWidth;
	private final Context context;
	/**
	 * Indicator and divider heights are in dp and go through ScreenInfo.dip2Px when setAdapter
	 * lays them out.
	 */
	private int indicatorHeight = 1;
	private View indicator;
	private ViewPager viewPager;
	/**
	 * Indicator width in pixels, one navigation slot wide, assigned together with the indicator's
	 * layout width.
	 */
	private int indicatorItemWidth;
	private int selectedTextColor = getResources().getColor(R.color.c_53ccde);
	private int normalTextColor = getResources().getColor(R.color.c_343434);
	private int dividerColor = getResources().getColor(R.color.c_e5e5e5);
	private boolean dividerVisible = true;
	private int dividerHeight = 1;
	private List<String> navigationTexts;
	/**
	 * Goes through Compatible.compatTextSize and is applied as a pixel size in
	 * refreshNavigationViews, so only MODE_NORMAL entries use it.
	 */
	private float navigationTextSize = 50;
	/**
	 * Icon views built in MODE_BOTTOM, parallel by index with navigationViews. The list stays
	 * empty in MODE_NORMAL, which is why setIndicatorPosition reads it only in bottom mode.
	 */
	private List<TypefaceTextView> navigationIconViews;
	private List<String> navigationIconTexts;
	private boolean navigationSeparatorVisible = true;
	private int switcherMode = MODE_NORMAL;
	private View divider;
	/**
	 * Optional icon texts for the selected entry. When the list is empty, a selected bottom entry
	 * keeps its normal icon text.
	 */
	private List<String> navigationSelectedIconTexts;
	private LinearLayout navigationContainer;
	/**
	 * Text view of each entry in page order; onClick and setIndicatorPosition index it by page
	 * position.
	 */
	private List<TextView> navigationViews;
	/**
	 * Zero means no explicit height: MODE_NORMAL then leaves the container height alone, and
	 * MODE_BOTTOM uses 166.
	 */
	private int navigationHeight = 0;
	private int navigationBackgroundColor = Color.WHITE;
	private OnNavigationClickListener navigationClickListener;
	private boolean colorLinkage = true;
	private int indicatorColor;

	public ViewPagerSwitcher(Context context) {
		this(context, null);
	}

	public ViewPagerSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	/**
	 * Builds the default layout in a fixed order: navigation container at child index 0, indicator
	 * RelativeLayout at index 1 and the pager at index 2. Bottom-mode setup in setAdapter removes
	 * views by these indexes.
	 */
	private void init() {
		navigationViews = new ArrayList<>();
		navigationTexts = new ArrayList<>();
		navigationIconTexts = new ArrayList<>();
		navigationIconViews = new ArrayList<>();
		navigationSelectedIconTexts = new ArrayList<>();
		setOrientation(VERTICAL);
		//Navigation
		navigationContainer = new LinearLayout(context);
		navigationContainer.setOrientation(HORIZONTAL);
		navigationContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		navigationContainer.setGravity(Gravity.CENTER_VERTICAL);

		//Indicator
		RelativeLayout relativeLayout = new RelativeLayout(context);
		divider = new View(context);
		indicator = new View(context);
		indicatorColor = getResources().getColor(R.color.c_53ccde);

		// The divider is added before the indicator, so the indicator draws over it. Adding them
		// without params gives both RelativeLayout.LayoutParams, which setAdapter later casts to.
		relativeLayout.addView(divider);
		relativeLayout.addView(indicator);
		//ViewPager
		viewPager = new ViewPager(context);
		// Zero height with weight 1 lets the pager take all the vertical space left after the
		// navigation and indicator rows.
		LinearLayout.LayoutParams viewPagerLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		viewPager.setLayoutParams(viewPagerLp);
		// FragmentPagerAdapter names its fragments with the container's view id, so the pager
		// needs an id.
		viewPager.setId(android.R.id.tabcontent);

		//Execute add view
		addView(navigationContainer);
		addView(relativeLayout);
		addView(viewPager);
	}

	/**
	 * Set the fragments; the indicator moves by the width of one tab.
	 * @see #setAdapterWidth(List, FragmentManager)
	 */
	public ViewPagerSwitcher setAdapter(List<Fragment> fragmentList,
										FragmentManager fragmentManager) {
		// Every fragment needs a navigation text, so setNavigationText must run first with the
		// same count; for example, 3 fragments and 2 texts throws here.
		if (fragmentList.size() != navigationTexts.size()){
			throw new IllegalArgumentException("Fragment list size must be as same as navigation text list size.Fragment size="+fragmentList.size()+" Text size="+navigationTexts.size());
		}
		// Normal mode keeps the layout from init and sizes the indicator. On a 1080 pixel wide
		// screen with 3 fragments, the indicator is 360 wide and steps 360 per page.
		if (switcherMode == MODE_NORMAL){
			indicator.setBackgroundColor(indicatorColor);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
			rlp.width = indicatorItemWidth = ScreenInfo.getWidth() / fragmentList.size();
			mIndicatorWidth = ScreenInfo.getWidth() / fragmentList.size();
			rlp.height = (int) ScreenInfo.dip2Px(indicatorHeight);
			indicator.setLayoutParams(rlp);
			// The divider settings are read here, so they must be set before this call.
			if (dividerVisible){
				divider.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(dividerHeight)));
				divider.setBackgroundColor(dividerColor);
			} else {
				divider.setVisibility(GONE);
			}
			// Builds the text entries so the current page is highlighted.
			refreshNavigationViews();
		} else {
			// Bottom mode shows one icon per entry, so the icon text count must match the text
			// count.
			if (navigationTexts.size() != navigationIconTexts.size()){
				throw new IllegalArgumentException("Navigation text list size must be as same as navigation icon text list size");
			}
			// Removes the navigation container at child 0. The indicator RelativeLayout then
			// shifts to index 0 and is emptied and removed, leaving only the pager.
			removeViewAt(0);
			ViewGroup indiView = (ViewGroup) getChildAt(0);
			indiView.removeAllViews();
			removeView(indiView);

			// Re-adds the divider and the navigation container after the pager, which puts them
			// below it with the divider as a top line. The divider needs LinearLayout params now
			// that its parent has changed.
			if (dividerVisible){
				addView(divider);
				divider.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(dividerHeight)));
				divider.setBackgroundColor(dividerColor);
			} else {
				divider.setVisibility(GONE);
			}
			addView(navigationContainer);
			createNavigationItems();
		}
		navigationContainer.setBackgroundColor(navigationBackgroundColor);
		viewPager.setAdapter(new UltimateFragPagerAdapter(fragmentManager, fragmentList));
		// An offscreen limit equal to the fragment count keeps every created page within range, so
		// switching pages does not tear fragments down.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		// Drives the indicator slide and the entry colors as pages change.
		viewPager.addOnPageChangeListener(new PageChangeListener());
		return this;
	}

    /**
     * Same as {@link #setAdapter(List, FragmentManager)}, but the indicator moves by
     * the screen width divided by the fragment count plus one.
     */
    public ViewPagerSwitcher setAdapterWidth(List<Fragment> fragmentList,
                                             FragmentManager fragmentManager) {
        // Same preconditions and mode handling as setAdapter.
        if (fragmentList.size() != navigationTexts.size()){
            throw new IllegalArgumentException("Fragment list size must be as same as navigation text list size.Fragment size="+fragmentList.size()+" Text size="+navigationTexts.size());
        }
        if (switcherMode == MODE_NORMAL){
            indicator.setBackgroundColor(indicatorColor);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            rlp.width = indicatorItemWidth = ScreenInfo.getWidth() / fragmentList.size();
            // Only this step differs from setAdapter. With 3 fragments on a 1080 pixel screen, the
            // indicator stays 360 wide but moves 270 per page, so at page 2 its left margin is
            // 540.
            mIndicatorWidth = ScreenInfo.getWidth() / (fragmentList.size()+1);
            rlp.height = (int) ScreenInfo.dip2Px(indicatorHeight);
            indicator.setLayoutParams(rlp);
            if (dividerVisible){
                divider.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(dividerHeight)));
                divider.setBackgroundColor(dividerColor);
            } else {
                divider.setVisibility(GONE);
            }
            refreshNavigationViews();
        } else {
            if (navigationTexts.size() != navigationIconTexts.size()){
                throw new IllegalArgumentException("Navigation text list size must be as same as navigation icon text list size");
            }
            removeViewAt(0);
            ViewGroup indiView = (ViewGroup) getChildAt(0);
            indiView.removeAllViews();
            removeView(indiView);

            if (dividerVisible){
                addView(divider);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(dividerHeight)));
                divider.setBackgroundColor(dividerColor);
            } else {
                divider.setVisibility(GONE);
            }
            addView(navigationContainer);
            createNavigationItems();
        }
        navigationContainer.setBackgroundColor(navigationBackgroundColor);
        viewPager.setAdapter(new UltimateFragPagerAdapter(fragmentManager, fragmentList));
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(new PageChangeListener());
        return this;
    }

	/**
	 * Builds one vertical item per navigation text, an icon view over a text view, with every item
	 * weighted equally across the row. Item 0 starts selected to match the pager's first page.
	 * Each index needs an entry in navigationIconTexts. When selected icon texts are given, they
	 * also need one entry per item, because get(i) reads them by index.
	 */
	private void createNavigationItems() {
        // The container height defaults to 166 when no navigation height was set; after
        // setNavigationViewHeight(120), 120 is used instead.
        Compatible.compatHeight(navigationContainer, (navigationHeight == 0? 166: navigationHeight));
		for (int i = 0; i < navigationTexts.size(); i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			linearLayout.setLayoutParams(lp);
			linearLayout.setGravity(Gravity.CENTER);

			TypefaceTextView tfv = new TypefaceTextView(context);
			// Icon and label sizes are fixed here and do not use navigationTextSize.
			tfv.setTextSize(80);
			tfv.setGravity(Gravity.CENTER);

			CompatTextView tv = new CompatTextView(context);
			tv.setText(navigationTexts.get(i));
			tv.setTextSize(34);
			tv.setGravity(Gravity.CENTER);

			linearLayout.addView(tfv);
			linearLayout.addView(tv);

			// The listener sits on the whole item, and the tag holds the item's index for onClick.
			linearLayout.setOnClickListener(this);
			linearLayout.setTag(i);
			navigationContainer.addView(linearLayout);
			navigationViews.add(tv);
			navigationIconViews.add(tfv);
			// Item 0 shows the selected icon text when selected icons exist, otherwise its normal
			// icon text.
			if (i == 0) {
				if (navigationSelectedIconTexts.size() != 0){
					tfv.setText(navigationSelectedIconTexts.get(i));
				} else {
					tfv.setText(navigationIconTexts.get(i));
				}
				tv.setTextColor(selectedTextColor);
				tfv.setTextColor(selectedTextColor);
			} else {
                tfv.setText(navigationIconTexts.get(i));
                tv.setTextColor(normalTextColor);
                tfv.setTextColor(normalTextColor);
			}
		}
	}

	/**
	 * Two switcher mode.<br/>
	 * {@link #MODE_NORMAL} or {@link #MODE_BOTTOM}
     */
	public void setSwitcherMode(int switcherMode){
		// setAdapter builds the layout for the mode in effect when it runs, so call this before
		// it.
		this.switcherMode = switcherMode;
	}

	public void update() {
	}

	/**
	 * Takes dp; it is read only when setAdapter sizes the indicator in MODE_NORMAL.
	 */
	public ViewPagerSwitcher setIndicatorHeight(int height) {
		this.indicatorHeight = height;
		return this;
	}

	/**
	 * Set the {@link View} to invisible or visible
	 *
	 * @param visible default is visible
	 */
	public ViewPagerSwitcher setDivideViewVisible(boolean visible) {
		this.dividerVisible = visible;
		return this;
	}

	public void setDivideColor(int color) {
		this.dividerColor = color;
	}

	public void setDividerHeight(int height) {
		this.dividerHeight = height;
	}

	/**
	 * Set current position of switcher.
	 */
	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * Set navigation separator {@link View}
	 * visible or invisible
	 *
	 * @param visible
	 *            default is visible
	 */
	public ViewPagerSwitcher setNavigationParryVisible(boolean visible) {
		// Read for each entry in refreshNavigationViews, so it applies to MODE_NORMAL only.
		navigationSeparatorVisible = visible;
		return this;
	}

	public ViewPagerSwitcher setNavigationTextSize(float size) {
		navigationTextSize = size;
		return this;
	}

	/**
	 * Set the navigation text list. The size must equal the fragment list size given to {@link #setAdapter(List, FragmentManager)}.
	 */
	public ViewPagerSwitcher setNavigationText(String[] name) {
        // Appends to any texts already set instead of replacing them, so two calls with 3 names
        // leave 6. An array that UltimateUtils.isArrayEmpty reports as empty adds nothing.
        if (!UltimateUtils.isArrayEmpty(name))
		navigationTexts.addAll(Arrays.asList(name));
		return this;
	}

	/**
	 * Append to end of navigation text.
	 */
	public void appendNavigationText(String nav) {
		// Changes only the list; the views show it after setAdapter, or after updateNavigationText
		// rebuilds them.
		navigationTexts.add(nav);
	}

	/**
	 * Append to specified position of navigation text
	 */
	public void appendNavigationText(String nav, int index) {
		navigationTexts.add(index, nav);
	}

	/**
	 * Replace the navigation text at the given index and rebuild the navigation views.
	 */
	public void updateNavigationText(String nav, int index) {
		// Replaces in place by removing and then adding at the same index, so the index must
		// already exist. Bottom mode edits the built text view directly and skips that step before
		// the items exist. Normal mode rebuilds the whole row, which keeps the current page
		// highlighted.
		navigationTexts.remove(index);
		navigationTexts.add(index, nav);
		if (switcherMode == MODE_BOTTOM) {
			if (index < navigationViews.size()) {
				navigationViews.get(index).setText(nav);
			}
		} else {
			refreshNavigationViews();
		}
	}

	/**
	 * Set the icon text used in bottom switcher.
	 */
	public ViewPagerSwitcher setNavigationIconText(String[] iconText) {
        // Appends like setNavigationText; MODE_BOTTOM needs one icon text per navigation text.
        if (!UltimateUtils.isArrayEmpty(iconText))
		navigationIconTexts.addAll(Arrays.asList(iconText));
		return this;
	}

	/**
	 * Append to end of navigation icon text
	 */
	public void appendNavigationIconText(String iconText) {
		navigationIconTexts.add(iconText);
	}

	/**
	 * Append to specified position of navigation icon text
	 */
	public void appendNavigationIconText(String iconText, int index) {
		navigationIconTexts.add(index, iconText);
	}

	/**
	 * Set the selected icon text used in bottom switcher.
     */
	public ViewPagerSwitcher setNavigationSelectedIconText(String[] selText) {
        // Appends. Once any are set, createNavigationItems and setIndicatorPosition read one per
        // item by index.
        if (!UltimateUtils.isArrayEmpty(selText))
		navigationSelectedIconTexts.addAll(Arrays.asList(selText));
		return this;
	}

	public void appendNavigationSelectedIconText(String selectedText) {
		navigationSelectedIconTexts.add(selectedText);
	}

	public void appendNavigationSelectedIconText(String selectedText, int index) {
		navigationSelectedIconTexts.add(index, selectedText);
	}

	/**
	 * Set navigation view height.
     */
	public void setNavigationViewHeight(int height){
		// Read when setAdapter builds the row; zero keeps the mode's default height.
		this.navigationHeight = height;
	}

    /**
     * Rebuilds MODE_NORMAL entries from navigationTexts. It clears the container and
     * navigationViews, then adds one equally weighted text view per text, tagged with its index.
     * When separators are visible, each entry, including the last, is followed by a 1 dp separator
     * with 8 dp top and bottom margins. The entry for the pager's current page gets the selected
     * color, so a rebuild keeps the highlight.
     */
    private void refreshNavigationViews() {
		if (navigationHeight != 0){
			Compatible.compatHeight(navigationContainer, navigationHeight);
		}
        navigationContainer.removeAllViews();
        navigationViews.clear();
        for (int i = 0; i < navigationTexts.size(); i++) {
            TextView view = new TextView(context);
            view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            view.setGravity(Gravity.CENTER);
            view.setText(navigationTexts.get(i));
			view.setPadding(0, (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
            // The size is set in raw pixels, taking the value Compatible.compatTextSize returns
            // for navigationTextSize.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(navigationTextSize));
            view.setTag(i);
            view.setOnClickListener(this);
            navigationContainer.addView(view);
            if (navigationSeparatorVisible) {
                View separator = new View(context);
                LayoutParams lp = new LayoutParams((int) ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
				lp.setMargins(0, (int) ScreenInfo.dip2Px(8), 0, (int) ScreenInfo.dip2Px(8));
				separator.setLayoutParams(lp);
                separator.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
                navigationContainer.addView(separator);
            }
            navigationViews.add(view);
            if (getCurrentItem() == i) {
                view.setTextColor(selectedTextColor);
            } else {
                view.setTextColor(normalTextColor);
            }
        }
    }

	/**
	 * Set stressed indicator color used in widget.
	 *
	 * @return {@link ViewPagerSwitcher this instance}
	 * @see #setNavigationColors(int, int)
	 */
	public ViewPagerSwitcher setIndicatorColor(int indiColor) {
		// Read only when setAdapter colors the indicator, so set it before that call.
		this.indicatorColor = indiColor;
		return this;
	}

	/**
	 * Set the stressed and normal text color used in widget.
     *
     * @param selectedColor stressed text color.
     * @param normalColor normal text color.
     * @see #setIndicatorColor(int)
     */
	public ViewPagerSwitcher setNavigationColors(int selectedColor, int normalColor) {
		// New colors apply the next time entries are built or the page changes; views already
		// colored keep their colors until then.
		this.selectedTextColor = selectedColor;
		this.normalTextColor = normalColor;
		return this;
	}

	public void setNavigationVisibility(int visibility) {
		navigationContainer.setVisibility(visibility);
	}

	/**
	 * Recolors the entries for the selected page: the entry at position gets the selected color
	 * and every other entry the normal color. In MODE_BOTTOM it also swaps icon texts, showing the
	 * selected icon at position when selected icons exist and restoring the normal icon elsewhere.
	 * The indicator's location is handled by onPageScrolled, not here.
	 */
	private void setIndicatorPosition(int position) {
		for (int i = 0; i < navigationViews.size(); i++) {
			TextView textView = navigationViews.get(i);
			if (position == i) {
				if (switcherMode == MODE_BOTTOM){
					TypefaceTextView iconTv = navigationIconViews.get(i);
					iconTv.setTextColor(selectedTextColor);
					if (navigationSelectedIconTexts.size() != 0) {
						iconTv.setText(navigationSelectedIconTexts.get(i));
					}
				}
				textView.setTextColor(selectedTextColor);
			} else {
				if (switcherMode == MODE_BOTTOM){
					TypefaceTextView iconTv = navigationIconViews.get(i);
					iconTv.setTextColor(normalTextColor);
					if (navigationIconTexts.size() != 0){
						iconTv.setText(navigationIconTexts.get(i));
					}
				}
				textView.setTextColor(normalTextColor);
			}
		}
	}

	public List<TypefaceTextView> getNavigationIconViewList(){
		return this.navigationIconViews;
	}

	public List<TextView> getNavigationViewList(){
		return this.navigationViews;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set when the entry was built, unboxed to the page index.
		// setCurrentItem turns the pager, whose onPageSelected then recolors the entries.
		int tag = (int) v.getTag();
		setCurrentItem(tag);
		// In bottom mode the clicked view is the item layout, so pass the item's text view
		if (navigationClickListener != null)
			navigationClickListener.onNavigationClick(navigationViews.get(tag),tag);
	}

	public void setOnNavigationClickListener(OnNavigationClickListener onNavigationClickListener){
		this.navigationClickListener = onNavigationClickListener;
	}

	/**
	 * Registered by setAdapter to keep the indicator and the entry colors in step with the pager.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			// Only MODE_NORMAL still has the indicator in the layout.
			if (switcherMode == MODE_NORMAL){
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator
						.getLayoutParams();
				// The indicator follows the left page and the offset, in either direction: step
				// 360, position 0, offset 0.5 gives a left margin of 180.
				rlp.leftMargin = (int) (mIndicatorWidth * position
						+ mIndicatorWidth * positionOffset);
				indicator.setLayoutParams(rlp);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Runs once a page becomes selected, including after a navigation click.
			setIndicatorPosition(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public View getNavigationView() {
		return navigationContainer;
	}

	public int getCurrentItem(){
		return viewPager.getCurrentItem();
	}

	public Fragment getCurrentFragment(){
		return getFragmentAtPosition(viewPager.getCurrentItem());
	}

	/**
	 * Needs setAdapter first; before that the pager has no adapter. The cast matches the adapter
	 * type setAdapter installs.
	 */
	public Fragment getFragmentAtPosition(int position){
		return ((UltimateFragPagerAdapter)viewPager.getAdapter()).getItem(position);
	}

	public FragmentPagerAdapter getAdapter(){
		return (FragmentPagerAdapter)viewPager.getAdapter();
	}

	public Fragment getItem(int position){
		return getAdapter().getItem(position);
	}

	/**
	 * Set navigation background color.
     */
	public void setNavigationBackgroundColor(int backgroundColor) {
		this.navigationBackgroundColor = backgroundColor;
	}

	/**
	 * Returns the live list, so edits made through it skip the rebuild that updateNavigationText
	 * does.
	 */
	public List<String> getNavigationTextList(){
		return this.navigationTexts;
	}

	public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener){
		// Listeners added here run alongside the internal PageChangeListener.
		viewPager.addOnPageChangeListener(listener);
	}

	/**
	 * Called from onClick after the pager has been asked to switch, with the entry's text view and
	 * its index.
	 */
	public interface OnNavigationClickListener{
		void onNavigationClick(TextView tv, int position);
	}

	public void setColorLinkage(boolean linkage){
		this.colorLinkage = linkage;
	}
}
