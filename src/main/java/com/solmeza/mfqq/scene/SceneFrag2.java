/*
 * Hosts four child fragments in a ViewPagerSwitcher created in code. The navigation labels are
 * given in the same order as the fragments added in initEvent, so each label matches the page at
 * its index.
 */
package com.solmeza.mfqq.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页"导览"标签：导览列表、导览地图、景点、找公厕四页切换
 */
public class SceneFrag2 extends UltimateFragment {
	private ViewPagerSwitcher vp;

	@Override
	protected int setContentView() {
		// Returns 0 because the content comes from setCustomContentView rather than from a layout
		// resource.
		return 0;
	}

	@Override
	protected View setCustomContentView() {
		// Keeps the created switcher in vp so that initEvent can set its labels and adapter.
		return vp = new ViewPagerSwitcher(getActivity());
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// 首页标签，没有返回键
		setFlexTitle("导览");
		getFlexibleBar().getLeftTextView().setVisibility(View.GONE);
		vp.setNavigationText(new String[]{"导览", "地图", "景点", "找公厕"});
		List<Fragment> frags = new ArrayList<>();
		frags.add(new SceneFrag1());
		frags.add(new SceneFrag());
		frags.add(new TicketFrag());
		frags.add(new ToiletFrag());
		vp.setAdapter(frags, getChildFragmentManager());
	}
}
