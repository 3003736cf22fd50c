/*
 * Builds a tabbed screen of scenic categories. initView shows a progress indicator and requests
 * the category list with the session id. onConnComplete turns each returned entry into one tab:
 * the tab's page is a RecommendTourIndexFrag given that entry's id, and the tab text is the
 * entry's name. It then hides the progress indicator. The ViewPagerSwitcher made in
 * setCustomContentView is the root view, and the reply handler styles and fills it.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class RecommendTourFrag extends UltimateNetFrag {
    private ViewPagerSwitcher vpSwitcher;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Fragment> fragList = new ArrayList<>();
        vpSwitcher.setNavigationParryVisible(false);
        vpSwitcher.setIndicatorColor(Color.parseColor("#53ccde"));
        vpSwitcher.setNavigationColors(Color.parseColor("#53ccde"), Color.parseColor("#343434"));
        List<Map<String, Object>> mapList = JsonFormat.formatArray(result, new String[]{"id", "name", "zone_id"});
        List<String> stringList = new ArrayList<>();
        // fragList and stringList grow in step, so tab i shows name i above the page for id i; an
        // empty array leaves both lists empty.
        for (Map<String, Object> map : mapList) {
            Bundle bundle = new Bundle();
            bundle.putString("id", map.get("id").toString());
            fragList.add(new RecommendTourIndexFrag().setArgument(bundle));
            stringList.add(map.get("name").toString());
        }
        vpSwitcher.setNavigationText(stringList.toArray(new String[stringList.size()]));
        vpSwitcher.setAdapter(fragList, getChildFragmentManager());
        dismissProgress();
    }

    @Override
    protected int setContentView() {
        // No layout resource id is given; the root view is built in setCustomContentView instead.
        return 0;
    }

    @Override
    protected void initView() {
        showProgress(1);
        openUrl(Cons.URL.BASE + "/ticket/scenic/categories",
                new RequestParams(
                        new String[]{"sess_id"}, new String[]{getSessId()}
                )
        );
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("景点推荐");
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public View setCustomContentView() {
        vpSwitcher = new ViewPagerSwitcher(getActivity());
        vpSwitcher.setDivideViewVisible(false);
        vpSwitcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return vpSwitcher;
    }
}
