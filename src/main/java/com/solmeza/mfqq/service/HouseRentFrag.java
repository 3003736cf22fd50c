/*
 * Hosts three HouseDataFrag tabs inside a ViewPagerSwitcher that serves as the whole content view.
 * The tabs are for kinds "1", "2" and "3" in that order, so a tab's index plus one is its kind.
 * The title follows the selected tab through onPageSelected. The right "发布" button opens
 * HouseApplyReleaseFrag for the current tab's kind, and any result from it reloads the visible
 * tab. Both ClickableSpan classes draw their text in white; one opens the same release screen and
 * the other only logs.
 */
package com.solmeza.mfqq.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：房屋出租
 */
public class HouseRentFrag extends UltimateFragment implements ViewPager.OnPageChangeListener
{
	/**
	 * Created in setCustomContentView, so initEvent and every later use depend on that call having
	 * run first.
	 */
	private ViewPagerSwitcher mVps;

	@Override
	public View setCustomContentView()
	{
		return mVps = new ViewPagerSwitcher(getActivity());
	}

	@Override
	public int setContentView()
	{
		return 0;
	}

	@Override
	public void initView()
	{

	}

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		setOnFlexibleClickListener();
		setFlexRightText("发布");
		mVps.setNavigationText(new String[]{getString(R.string.text_rental_housing), getString(R.string.text_looking_for_a_roommate), getString(R.string.text_looking_for_housing)});
		mVps.setNavigationParryVisible(false);
		mVps.setNavigationBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
		mVps.setIndicatorHeight(2);
		List<Fragment> listFrags = new LinkedList<>();
		// The "s_type" values "1" to "3" follow tab order, which onRightClickListener relies on
		// when it sends getCurrentItem() + 1.
		listFrags.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"1"}));
		listFrags.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"2"}));
		listFrags.add(new HouseDataFrag().setLazyLoad(true).setLazyLoadCount(1).setArgument(new String[]{"s_type"}, new Object[]{"3"}));
		// Sets the first tab's title directly, because the page listener is only registered two
		// lines later. This works because the navigation texts were set above.
		onPageSelected(0);
		mVps.setAdapter(listFrags, getChildFragmentManager());
		mVps.addOnPageSwitchChangeListener(this);
	}

	@Override
	public void onRightClickListener()
	{
		// Tab index to kind: tab 0 sends 1 and tab 2 sends 3. Request code 1 routes the result
		// back to onActivityResult.
		startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s_rent_type", "s"}, new Object[]{mVps.getCurrentItem() + 1, "2"}), 1);
	}

	/**
	 * Ignores both codes: any returned result reloads the tab currently shown by calling its
	 * openUrl.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		((UltimateRecyclerFrag) mVps.getCurrentFragment()).openUrl();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Indexes the navigation texts set in initEvent, so the title always matches the tab
		// label.
		setFlexTitle(mVps.getNavigationTextList().get(position));
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	private class ApplyReleaseClickSpan extends ClickableSpan
	{
		@Override
		public void updateDrawState(TextPaint ds)
		{
			// -1 is 0xFFFFFFFF as a colour int, which is opaque white.
			ds.setColor(-1);
		}

		@Override
		public void onClick(View widget)
		{
			// Same call as onRightClickListener, so the span and the bar button open the same
			// release screen.
			startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s_rent_type", "s"}, new Object[]{mVps.getCurrentItem() + 1, "2"}), 1);
		}
	}

	private class MyRentClickSpan extends ClickableSpan
	{
		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setColor(-1);
		}

		@Override
		public void onClick(View widget)
		{
			UltimateLogger.d("古来了");
		}
	}
}
