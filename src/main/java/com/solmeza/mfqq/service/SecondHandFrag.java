/*
 * Hosts two tabs, GoodsSellFrag then GoodsBuyFrag, in a ViewPagerSwitcher, with a right title
 * button that opens PostMessageFrag. The post type sent is the current tab index plus one. When
 * that screen returns with request code 5, the current tab reloads its data.
 */
package com.solmeza.mfqq.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;

import java.util.ArrayList;
import java.util.List;

public class SecondHandFrag extends UltimateFragment {

    protected ViewPagerSwitcher vpSwitcher;

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        return vpSwitcher;
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
        setOnFlexibleClickListener();
        setFlexRightText("发布信息");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        List<Fragment> fragList = new ArrayList<>();
        vpSwitcher.setNavigationText(new String[]{"物品出售", "物品求购"});
        fragList.add(new GoodsSellFrag());
        fragList.add(new GoodsBuyFrag());
        vpSwitcher.setNavigationColors(getResources().getColor(R.color.c_53ccde), getResources().getColor(R.color.c_343434));
        vpSwitcher.setIndicatorColor(getResources().getColor(R.color.c_53ccde));
        vpSwitcher.setAdapter(fragList, getChildFragmentManager());
    }

    @Override
    public void onRightClickListener() {
        // The first tab gives s_type 1 and the second gives 2; 5 is the request code that
        // onActivityResult checks.
        startFragmentForResult(new PostMessageFrag().setArgument(new String[]{"s_type"}, new Object[]{vpSwitcher.getCurrentItem() + 1}), 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code; the cast needs the current tab fragment to be an
        // UltimateRecyclerFrag, else a ClassCastException is thrown.
        if (requestCode == 5) {
            ((UltimateRecyclerFrag)vpSwitcher.getCurrentFragment()).openUrl();
        }
    }
}
