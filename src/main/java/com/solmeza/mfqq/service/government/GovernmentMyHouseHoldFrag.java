/*
 * Shows the session's submitted opinions as a paged list with pull-to-refresh and load-more. A
 * refresh asks the opinion index with only the session id. Each reply stores the next page number,
 * and the next load-more sends it as "page". Rows show the opinion text and a formatted creation
 * time, plus the reply block for answered items.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 *我的意见
 */
public class GovernmentMyHouseHoldFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Next page to request, as text, set from each reply's "page" plus one; it stays null until
     * the first reply is parsed.
     */
    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的意见");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无我的意见");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_house_hold_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/government/opinion/index", new RequestParams(new String[]{"sess_id"},
                new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list"});
        // Example: a reply with page 1 makes mPage "2". A "page" value that is not integer text
        // makes Integer.valueOf throw NumberFormatException.
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString())+1);
        // Only these five keys are taken from each list entry; convertItem reads content,
        // create_time, reply_status and reply_content.
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"opinion_id", "content", "create_time", "reply_status", "reply_content"});
        insertDataCompat(list, result, which, tag);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_content, map.get("content"));
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(map.get("create_time").toString()), "yyyy.MM.dd HH:mm"));

        // Only reply_status "2" shows the reply block with reply_content, and any other value
        // hides it.
        if (map.get("reply_status").equals("2")) {
            holder.setVisibility(R.id.lin_temp, View.VISIBLE);
            holder.setText(R.id.tv_reviews, map.get("reply_content"));
        } else {
            holder.setVisibility(R.id.lin_temp, View.GONE);
        }
    }


    @Override
    public void onRefresh() {
       // Refresh reuses the first-page request without a "page" parameter, so the server picks the
       // page.
       openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // The load-more footer is shown before the request; the same endpoint is called with mPage
        // added.
        showOnLoadMore();
        openUrl(Cons.URL.BASE+"/government/opinion/index",new RequestParams(new String[]{"sess_id","page"},new String[]{getSessId(),mPage}),false);
    }
}
