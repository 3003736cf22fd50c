/*
 * Hosts two pages in a ViewPagerSwitcher, one for groups not yet opened and one for open groups.
 * setContentView returns 0, and the content is the switcher built in setCustomContentView, which
 * initEvent then styles and fills.
 */
package com.solmeza.mfqq.shopping.groupPurchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：拼团页面
 */
public class GroupPurchaseFrag extends UltimateFragment {
	private ViewPagerSwitcher mVP;

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public View setCustomContentView() {
		mVP = new ViewPagerSwitcher(getActivity());
		return mVP;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();

		// The order of the pages matches the order of the navigation labels set below.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new GroupPurchaseNotOpenFrag());
		fragments.add(new GroupPurchaseOpenFrag());

		mVP.setNavigationText(new String[]{getString(R.string.text_not_open_group), getString(R.string.text_open_group)});
		mVP.setIndicatorColor(getResources().getColor(R.color.c_53ccde));
		mVP.setIndicatorHeight(2);
		mVP.setNavigationColors(getResources().getColor(R.color.c_53ccde), getResources().getColor(R.color.c_343434));
		mVP.setDivideViewVisible(false);
		mVP.setNavigationParryVisible(false);
		// The pages are nested inside this fragment, so they are managed by its child fragment
		// manager.
		mVP.setAdapter(fragments, getChildFragmentManager());
	}

}
