/*
 * Bill detail list: the first page is fetched on open and on pull-to-refresh, further pages on
 * scroll, and each entry shows as a top-up or a spend with a signed amount and its creation time.
 * mPage, set from each response, is the page number the next load-more asks for.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 *  账单明细
 */
public class CarefulFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Map<String,Object> map = (Map<String, Object>) o;
        // Type 1 is a top-up shown as +amount; any other type counts as spending and shows -amount
        // in a different colour.
        if(map.get("type").equals("1")){
            holder.setText(R.id.tv_title, "充值");
            holder.setText(R.id.tv_date, "+"+map.get("money"));
            holder.setTextColor(R.id.tv_date, getResources().getColor(R.color.c_f24a4a));
        }else{
            holder.setText(R.id.tv_title, "消费");
            holder.setText(R.id.tv_date, "-"+map.get("money"));
            holder.setTextColor(R.id.tv_date, getResources().getColor(R.color.c_60b24b));
        }
        // create_time may arrive as a string or a number, so it goes through String.valueOf and is
        // parsed to long before formatting.
        holder.setText(R.id.tv_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd hh:mm"));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("账单明细");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page","total","list"});
        // The next page is one past the page the server reports, e.g. page 2 makes the next
        // load-more ask for page 3; this happens even when the list is empty.
        mPage = Integer.valueOf(map.get("page").toString())+1;
        List<Map<String,Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"id","user_id","type","from","detail","create_time","money"});
        // An empty list is handed to onConnError instead of being inserted.
        if(UltimateUtils.isCollectionEmpty(list)){
            onConnError(result,flag,tag);
        }else{
            // On a refresh the old rows are cleared before the new ones are added, so a load-more
            // appends instead.
            if (isRefresh()) {
                onRefreshComplete();
                clearData();
            }
            insertAllData(list);
        }
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_communitynotify_item_new;
    }


    /**
     * 加载更多当前页数
     */
    protected int mPage;
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/user/wallet/log", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),false);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Same endpoint as openUrl plus the page taken from mPage.
        openUrl(Cons.URL.BASE+"/user/wallet/log", new RequestParams(new String[]{"sess_id","page"}, new String[]{getSessId(),String.valueOf(mPage)}),false);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }
}
