/*
 * Hosts the order list as three swipeable tabs, with one MyTicketListFrag for each order status 1,
 * 2 and 3. It sends no requests of its own, so its reply handler is empty.
 */
package com.solmeza.mfqq.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.TabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */

public class MyTicketFrag extends UltimateNetFrag {
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private List<Fragment> list;
    private TabAdapter adapter;
    private List<String> titles=new ArrayList<>();
    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

    @Override
    protected int setContentView() {
        return R.layout.frag_myticket;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
        setFlexTitle("我的订单");
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        tabLayout=(XTabLayout)findViewById(R.id.tablayout);
        list=new ArrayList<>();
        Bundle bundle1=new Bundle();
        bundle1.putString("order_status","1");//待付款
        list.add(new MyTicketListFrag().setArgument(bundle1));
        Bundle bundle2=new Bundle();
        bundle2.putString("order_status","2");//待使用
        list.add(new MyTicketListFrag().setArgument(bundle2));
        Bundle bundle3=new Bundle();
        bundle3.putString("order_status","3");//已完成
        list.add(new MyTicketListFrag().setArgument(bundle3));

        titles.add("待付款");
        titles.add("待使用");
        titles.add("已完成");
        // The fragment list and the titles are paired by index. Both must keep the same length and
        // order so that each tab label matches its page.
        adapter=new TabAdapter(getSupportFragmentManager(),list,titles);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs does not
        // rebuild a list and lose its loaded rows.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }
}
