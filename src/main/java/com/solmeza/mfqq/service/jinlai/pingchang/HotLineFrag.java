/*
 * Lists service hotlines fetched from the server and dials one when a row is tapped. openUrl posts
 * the session id to the hotline index path; the JSON reply arrives in onConnComplete, which turns
 * every array in it into rows through insertDataCompat, and pull-to-refresh calls openUrl again.
 * Each row shows title and content and keeps its phone value for the dialer.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class HotLineFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
        // 15dp padding on the left, top and right, combined with clipToPadding false below, lets
        // rows scroll through the padded area instead of being cut at its edge.
        getRecyclerView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(15), 0);
        getRecyclerView().setVerticalScrollBarEnabled(false);
        getRecyclerView().setClipToPadding(false);
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getContext(), 1, 15));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无服务热线");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("服务热线");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/hotline/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Declared final so the click listener created below can capture this row's map.
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_describe, map.get("content"));
        holder.setOnClickListener(R.id.lin_temp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone value is stored as an Object, so it is turned into text before being
                // passed to the dialer.
                UltimateService.callDial(getContext(), UltimateUtils.getString(map.get("phone")));
            }
        });
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_hot_line_item;
    }

    @Override
    public void onRefresh() {
        // A refresh re-requests the whole list from the same path.
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        insertDataCompat(JsonFormat.formatAllArray(result), result, which, tag);
    }
}
