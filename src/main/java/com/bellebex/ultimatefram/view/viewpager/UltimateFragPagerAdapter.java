/*
 * Feeds a fixed list of fragments to a FragmentPagerAdapter, one fragment per position.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.List;

public class UltimateFragPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public UltimateFragPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // When UltimateUtils.isCollectionEmpty reports the list empty, no fragment is returned;
        // otherwise position must lie within the list.
        return UltimateUtils.isCollectionEmpty(fragments) ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return UltimateUtils.isCollectionEmpty(fragments) ? 0 : fragments.size();
    }
}
