/*
 * Gives each pager page the title at the same index of a parallel list. The list is stored as
 * given, not copied, and a position with no matching title makes List.get throw.
 */
package com.solmeza.mfqq.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bellebex.ultimatefram.view.viewpager.UltimateFragPagerAdapter;

import java.util.List;

/**
 * 带标题的Fragment页适配器，供TabLayout.setupWithViewPager生成标签
 */
public class TabAdapter extends UltimateFragPagerAdapter {
	private final List<String> titles;

	public TabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm, fragments);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
