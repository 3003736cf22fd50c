/*
 * Builds a tabbed food page. It fetches the list of seasons, then creates one FoodDetailsFrag per
 * season with the season id as its "type" argument and the season name as its tab title. The view
 * is a ViewPagerSwitcher built in setCustomContentView, and setContentView returns 0 instead of a
 * layout.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 美味faragment
 */

public class FoodFrag extends UltimateNetFrag {
    private ViewPagerSwitcher vpSwitcher;
    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
      // The season request starts as soon as the view is set up. The progress shown in openUrl is
      // dismissed at the end of onConnComplete.
      openUrl();
    }

    @Override
    public void openUrl() {
        showProgress(1);
        openUrl(Cons.URL.BASE+"/ticket/foods/seasons",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}));

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Fragment> fragList = new ArrayList<>();
        vpSwitcher.setNavigationParryVisible(false);
        vpSwitcher.setIndicatorColor(Color.parseColor("#53ccde"));
        vpSwitcher.setNavigationColors(Color.parseColor("#53ccde"), Color.parseColor("#343434"));
        List<String> list = new ArrayList<>();
        List<Map<String,Object>> mapList = JsonFormat.formatArray(result,"id","name");
        // Fragments and titles are added in the same loop, so tab i shows the page of season i;
        // for example, seasons with ids 1 and 2 give two tabs in that order.
        for (Map<String,Object> map:mapList){
            Bundle bundle = new Bundle();
            bundle.putString("type",map.get("id").toString());
            fragList.add(new FoodDetailsFrag().setArgument(bundle));
            list.add(map.get("name").toString());
        }
        Log.d("resp",list.size()+"/");
        vpSwitcher.setNavigationText(list.toArray(new String[list.size()]));
        vpSwitcher.setAdapter(fragList,getChildFragmentManager());
        dismissProgress();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("美食");
    }

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        vpSwitcher.setDivideViewVisible(false);
        vpSwitcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return vpSwitcher;
    }

    @Override
    public void onLeftClickListener() {
     // The back button finishes the host instead of popping a fragment.
     finish();
    }

}
