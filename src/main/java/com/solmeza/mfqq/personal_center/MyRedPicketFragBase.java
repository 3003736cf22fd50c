/*
 * Builds the three-tab red packet screen once the counts are known. initEvent starts the bonus_sum
 * request with request id 1, and onConnComplete reads the three status counts and calls
 * initViewPager. initViewPager puts each count into a tab title and pairs it, in the same order,
 * with a new MyRedPicketFrag1, 2 and 3, then hands both lists to a FragmentPagerAdapter and links
 * the TabLayout to the ViewPager. Until that response arrives, the pager has no adapter from this
 * code and no tabs.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyRedPicketFragBase extends UltimateNetFrag {
    private ViewPager viewPager;
    private TabLayout tabs;

    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Counts for status 0, 1 and 2, filled from sum_status_0, sum_status_1 and sum_status_2.
     */
    int notuse=0,used=0,passed=0;

    List<Map<String, Object>> result;

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/userclub/bonus_sum", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String json, int requestId, Object... objects) {
        switch (requestId) {
            case 1:{
                String[] keys = new String[] { "sum_status_0", "sum_status_1", "sum_status_2"};
                Map<String, Object> res = JsonFormat.formatJson(json, keys);
                // Each value is turned into text and parsed, so a missing key becomes "null" and
                // Integer.valueOf throws NumberFormatException; counts "3", "1", "0" give the
                // titles 未使用(3), 已使用(1), 已过期(0).
                notuse=Integer.valueOf(res.get("sum_status_0")+"");
                used=Integer.valueOf(res.get("sum_status_1")+"");
                passed=Integer.valueOf(res.get("sum_status_2")+"");
                initViewPager();
            }
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_myredpicketbase;
    }

    @Override
    protected void initView() {
        setFlexTitle("我的红包");
        setOnFlexibleClickListener();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        openUrl();
    }

    private void initViewPager() {
        Log.d("MyRedPicketFragBase+++",""+notuse);
        // Both lists are cleared so that a repeated response rebuilds three tabs instead of
        // appending to the old ones.
        mTitles.clear();
        mFragments.clear();
        mTitles.add("未使用("+notuse+")");
        mTitles.add("已使用("+used+")");
        mTitles.add("已过期("+passed+")");

        mFragments.add(new MyRedPicketFrag1());
        mFragments.add(new MyRedPicketFrag2());
        mFragments.add(new MyRedPicketFrag3());

        // The adapter keeps these same list objects, so title position i always matches fragment
        // position i.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), mTitles, mFragments);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so that the tabs are created from the adapter's page titles.
        tabs.setupWithViewPager(viewPager);
    }

    private class MyAdapter extends FragmentPagerAdapter {
        List<String> mTitles;
        List<Fragment> mFragments;

        public MyAdapter(FragmentManager fm, List<String> mTitles, List<Fragment> mFragments) {
            super(fm);
            this.mTitles = mTitles;
            this.mFragments = mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
