/*
 * Hosts a two-tab login screen: a ViewPager holds two LoginFrag2 pages, type "1" for
 * verification-code login and type "2" for phone-and-password login, and an XTabLayout shows their
 * titles. The pager is built in initEvent after the base call, and this fragment sends no requests
 * of its own.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginFrag1 extends UltimateNetFrag {
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    private List<Fragment> list;
    //存汉字数据集合
    private List<String> titles = new ArrayList<>();
    @Override
    protected int setContentView() {
        return R.layout.frag_login;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (XTabLayout) findViewById(R.id.tablayout);
        list = new ArrayList<>();
        // Each page gets its mode through the "type" argument, which LoginFrag2 reads in initView
        // and onClick.
        Bundle b1 = new Bundle();
        b1.putString("type", "1");
        list.add(new LoginFrag2().setArgument(b1));
        Bundle b2 = new Bundle();
        b2.putString("type", "2");
        list.add(new LoginFrag2().setArgument(b2));
        titles.add("验证码登录");
        titles.add("手机账号登录");
        /**
         * 获取Fragment管理器
         */
        FragmentManager fragmentManager = getSupportFragmentManager();

        //得到一个自定义的适配器对象
        adapter = new TabAdapter(fragmentManager, list, titles);

        //将对象设置到viewpage中去
        viewPager.setAdapter(adapter);

        //tablayout与viewpager关联
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }
}
