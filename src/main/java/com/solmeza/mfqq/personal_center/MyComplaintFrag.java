/*
 * Lists the user's complaints together with any reply. openUrl requests suggestion/index with the
 * session. onConnComplete parses the whole response as an array and inserts all rows. convertItem
 * shows the title, content and creation date, and shows the reply block only when there is a
 * reply.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class MyComplaintFrag extends UltimateMaterialRecyclerFrag {
    protected UltimateMaterialRecyclerView lv;

    @Override
    public void initView() {
        super.initView();
        // Cached after super.initView, which must run first so the recycler exists.
        lv = getUltimateRecycler();
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无投诉");
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的投诉");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/main/suggestion/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int what, Object... tag) {
        // The response body itself is the array, not a field inside an object.
        insertAllData(JsonFormat.formatArray(result, new String[]{"id", "title", "create_time", "replay", "replay_time", "status", "content"}), true);
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_title, map.get("title"));
        holder.setText(R.id.tv_complaint_content, map.get("content"));
        // create_time is scaled by 1000 before formatting, so 86400 becomes 86400000.
        holder.setText(R.id.tv_create_time, DateFormat.formatDate(Long.valueOf(map.get("create_time").toString()) * 1000, "yyyy/MM/dd"));
        if (isEmpty(map.get("replay"))) {// 没有回复内容时　隐藏处理结果
            holder.setVisibility(R.id.lin_reply_content, View.GONE);
            holder.setVisibility(R.id.tv_replay_time, View.GONE);
        } else {
            // Holders are reused, so the visible state must be restored here. Without it, a row
            // recycled from an item with no reply would keep its reply block hidden.
            holder.setVisibility(R.id.lin_reply_content, View.VISIBLE);
            holder.setVisibility(R.id.tv_replay_time, View.VISIBLE);
            holder.setText(R.id.tv_reply_content, map.get("replay"));
            // When a reply exists, replay_time must be numeric, or Long.valueOf throws.
            holder.setText(R.id.tv_replay_time, DateFormat.formatDate(Long.valueOf(map.get("replay_time").toString()) * 1000, "yyyy/MM/dd"));
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_complaint;
    }
}
