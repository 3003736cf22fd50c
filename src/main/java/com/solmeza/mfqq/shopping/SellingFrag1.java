/*
 * Hosts a two-tab hot-selling screen with a "热卖" header. It pairs tabs for hot shops and hot goods
 * with a ViewPager whose pages are HotShoppingFrag and HotGoodsFrag. initView looks up the
 * widgets, and initEvent then fills the titles and fragment lists, gives them to TabAdapter and
 * links the tab bar to the pager.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class SellingFrag1 extends UltimateNetFrag {

    TabLayout tabLayout;
    ViewPager viewPager;

    List<String> titles;
    List<Fragment> listFragment;

    @Override
    protected int setContentView() {
        return R.layout.lay_sellingfrag;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setFlexTitle("热卖");
        setOnFlexibleClickListener();//监听头部的左键
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        titles = new ArrayList<>();
        titles.add("热卖店铺");
        titles.add("热卖商品");

        tabLayout.addTab(tabLayout.newTab().setText("热卖店铺"));
        tabLayout.addTab(tabLayout.newTab().setText("热卖商品"));

        // Fragments are added in the same order as titles, shops first and goods second, because
        // both lists are handed to TabAdapter together.
        listFragment = new ArrayList<>();
        listFragment.add(new HotShoppingFrag());
        listFragment.add(new HotGoodsFrag());
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager(), listFragment, titles));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

}
