/*
 * Keeps a row of tabs in step with a ViewPager. A tab's list index is its page: a click moves the
 * pager, and pager callbacks set each tab's selected state and colour fraction. With colour
 * linkage, onPageScrolled fades the pair of tabs around the scroll, and selectTab resets every tab
 * to exactly 0 or 1 when a page is selected or the scroll goes idle.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of SwitcherTabView1 tabs under a ViewPager: a tab click shows its page, and the page
 * shown selects its tab. With colour linkage the two tabs around a scroll cross-fade their
 * colours.
 */
public class ViewPagerTabContainer extends LinearLayout implements ViewPager.OnPageChangeListener {
	/**
	 * The list index equals the page position, so tabs must be added in page order.
	 */
	private final List<SwitcherTabView1> tabs = new ArrayList<SwitcherTabView1>();
	private ViewPager viewPager;
	private boolean colorLinkage;

	public ViewPagerTabContainer(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager != null) {
			// Detaching from the old pager stops it from driving these tabs after a switch.
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
	}

	public void addTab(SwitcherTabView1 tab) {
		// The position is captured when the tab is added; because tabs are never removed, it stays
		// correct.
		final int position = tabs.size();
		tabs.add(tab);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					// Without smooth scrolling, the jump does not fade the colours of the tabs
					// between the old and new page.
					viewPager.setCurrentItem(position, false);
				}
			}
		});
		addView(tab);
		// Calling this after every add gives the new tab the correct state too.
		selectTab(viewPager != null ? viewPager.getCurrentItem() : 0);
	}

	public void setColorLinkage(boolean colorLinkage) {
		this.colorLinkage = colorLinkage;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
			tabs.get(i).setSelectedFraction(i == position ? 1 : 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// At rest positionOffset is 0, so nothing changes. At position 1 with offset 0.3, tab 1
		// gets 0.7 and tab 2 gets 0.3.
		if (colorLinkage && positionOffset > 0 && position + 1 < tabs.size()) {
			tabs.get(position).setSelectedFraction(1 - positionOffset);
			tabs.get(position + 1).setSelectedFraction(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When the scroll settles, fractions left part-way by a drag that came back are reset to
		// exactly 0 or 1.
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
			selectTab(viewPager.getCurrentItem());
		}
	}
}
