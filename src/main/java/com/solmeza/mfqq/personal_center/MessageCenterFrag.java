/*
 * Paged list of pushed messages. openUrl loads the first page without a page parameter, and
 * pull-to-refresh reuses it. onConnComplete stores the next page number in mPage, and loadMore
 * requests that page from the same endpoint. Tapping a row opens MessageCenterDetailsFrag with the
 * row's id and title.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class MessageCenterFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener, UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Next page to request, kept as a string for RequestParams. It is null until the first
     * response, so an earlier loadMore sends a null page.
     */
    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("消息中心");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无消息");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_message_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/message/MsgIndex/pushMgs", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int what, Object[] tag) {
        Log.d("MessageCenterFrag+++", result);
        String[] args = new String[]{"id", "title", "content", "pushtime", "details"};
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list"});
        // The response page must be an integer string, or Integer.valueOf throws. For example, a
        // page of 2 stores "3".
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);// 下一页
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), args);
        insertDataCompat(list, result, what, tag);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, map.get("content"));
        // pushtime is scaled by 1000 before formatting, so 60 becomes 60000.
        holder.setText(R.id.tv_time, DateFormat.format(Long.valueOf(map.get("pushtime").toString()) * 1000, "yyyy-MM-dd"));
    }

    @Override
    public void onRefresh() {
        // 刷新 则调用openUrl方法
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // 加载 显示正在加载动画，则联网请求数据
        showOnLoadMore();
        // The same endpoint as openUrl, plus the page stored by the last response.
        openUrl(Cons.URL.BASE + "/message/MsgIndex/pushMgs", new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object item, View holderView, int position, long id, int viewType) {
        Map<String, Object> map = (Map<String, Object>) item;
        Bundle args = new Bundle();
        // String.valueOf turns a missing id or title into "null" instead of throwing.
        args.putString("id", String.valueOf(map.get("id")));
        args.putString("title", String.valueOf(map.get("title")));
        replaceFragment(new MessageCenterDetailsFrag().setArgument(args), true);
    }
}
