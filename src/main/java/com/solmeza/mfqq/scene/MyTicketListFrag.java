/*
 * Shows the orders of one status, taken from the order_status argument, as a refreshable, paging
 * list. openUrl fetches the first page and loadMore asks for the page stored in mPage; the default
 * branch of onConnComplete parses each reply, advances mPage and appends the rows. Each row shows
 * delete and pay buttons according to its status, and the reply to either request triggers a
 * background refresh. Tapping a row opens MyTicketDetailsFrag with that row's id and order_sn.
 */
package com.solmeza.mfqq.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTicketListFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener,OnRefreshListener,UltimateRecyclerView.OnLoadMoreListener {
    private String Result;
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page, because openUrl sends no page parameter.
        openUrl();
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/ticket/ticket/order_list", 1, new RequestParams(new String[]{"sess_id","order_status"}, new String[]{getSessId(),getArguments().getString("order_status")}),5, new Object[0]);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setOnItemClickListener(this);
        setListBackgroundColor(0xfff0f0f0);
        removeCurrentItemDecoration();
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);
    }
    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_my_order;
    }

    @Override
    protected void convertItem(Object o, final UltimateRecycleHolder holder, int position) {
        final Map<String,Object> map=(Map<String, Object>) o;
        List<Map<String,Object>> list=new ArrayList<>();
        List<Map<String,Object>> mapvalue=new ArrayList<>();
        holder.setText(R.id.tv_order_no,"订单编号："+map.get("order_sn"));
        holder.setText(R.id.tv_status,map.get("order_status_name"));
        holder.setText(R.id.tv_name,map.get("ticket_name"));
        holder.setText(R.id.tv_num,"x"+map.get("num"));
        holder.setText(R.id.tv_price,"¥"+map.get("sale_price"));
        holder.setText(R.id.tv_money,getString(R.string.text_rmb)+map.get("pay_price"));
        // String concatenation turns a missing or JSON-null image into the text "null". Clearing
        // the drawable in that case stops a recycled row from showing the previous order's
        // picture.
        if (!(""+map.get("image")).equals("null")){
            Glide.with(getApplicationContext()).load(map.get("image")).into((ImageView) holder.getView(R.id.img));
        } else {
            ((ImageView) holder.getView(R.id.img)).setImageDrawable(null);
        }
        // Every branch sets both buttons because holders are recycled. Status 1 (pending payment)
        // shows delete and pay, status 2 shows only delete, and any other status hides both.
        if (getArguments().getString("order_status").equals("1")){
            holder.setVisibility(R.id.tv_operate1,View.VISIBLE);
            holder.setVisibility(R.id.tv_operate2,View.VISIBLE);
        }
       else if (getArguments().getString("order_status").equals("2")){
            holder.setVisibility(R.id.tv_operate1,View.VISIBLE);
            holder.setVisibility(R.id.tv_operate2,View.GONE);
        }
        else {
            holder.setVisibility(R.id.tv_operate1, View.GONE);
            holder.setVisibility(R.id.tv_operate2, View.GONE);
        }
        holder.setOnClickListener(R.id.tv_operate1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is sent only after the positive dialog button is pressed. The
                // id comes from the map captured for this row.
                MyTicketListFrag.this.showDialog(2, new IOSAlertDialog(MyTicketListFrag.this.getContext()).setTitle("是否删除该订单?").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    @Override
                    public void onIOSClick(View v, Object object, int which) {
                        if (v.getId() == R.id.tv_positive) {
                            MyTicketListFrag.this.openUrl(Cons.URL.BASE + "/ticket/ticket/order_delete", new RequestParams(new String[]{"sess_id", "id"}, new String[]{MyTicketListFrag.this.getSessId(), map.get("id").toString()}), 3, new Object[0]);

                        }
                    }
                }));
            }
        });
        holder.setOnClickListener(R.id.tv_operate2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay sends the order_sn at once, with no confirmation dialog.
                MyTicketListFrag.this.openUrl(Cons.URL.BASE + "/ticket/ticket/pay", new RequestParams(new String[]{"sess_id", "order_sn"}, new String[]{MyTicketListFrag.this.getSessId(), map.get("order_sn").toString()}), 4, new Object[0]);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 empties the adapter before reloading, so the fresh first page is not
        // appended to stale rows.
        if (resultCode == 1) {
            clearData();
            getAdapter().notifyDataSetChanged();
            openUrl();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object data, View widget, int position, long itemID, int clickType) {
        final Map<String,Object> map=(Map<String, Object>) data;
        Bundle bundle=new Bundle();
        bundle.putString("id",map.get("id").toString());
        bundle.putString("order_sn",map.get("order_sn").toString());
        // Passes the two keys that the details screen reads in its openUrl. A row that lacks
        // either value throws here on toString.
        replaceFragment(new MyTicketDetailsFrag().setArgument(bundle),true);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag){
            case 1:
                itemRemove(Integer.valueOf(tag[0].toString()));
                getAdapter().notifyDataSetChanged();
                break;
            case 2:
                itemRemove(Integer.valueOf(tag[0].toString()));
                getAdapter().notifyDataSetChanged();
                break;
            case 3://删除订单
                // After a delete or payment reply, the list reloads in the background so the
                // changed status shows.
                backgroundRefresh();
                break;
            case 4://付款
                backgroundRefresh();
                break;
            default:
                Map<String,Object> mMaps=JsonFormat.formatJson(result,new String[]{"list","total","page"});
                Result = result;
                // The next page is one past the page the server reports. For example, a reply with
                // page "1" stores "2", which the next loadMore sends.
                mPage = String.valueOf(Integer.valueOf(mMaps.get("page").toString()) + 1);
                List<Map<String,Object>> mList=JsonFormat.formatArray(mMaps.get("list"),new String[]{"ticket_id","num","order_sn","id","pay_price","sale_price","image","ticket_name","order_status","pay_type_name","order_status_name"});
                Total = Integer.valueOf(mMaps.get("total").toString());
                // Total takes the server count and Size adds up the rows received, so batches of
                // 10 and 10 give 20. Both fields belong to the superclass.
                Size += mList.size();
                insertDataCompat(mList, result, flag, tag);
                onRefreshComplete();
                break;
        }
    }
    /**
     * Starts as null and is set only by list replies in onConnComplete.
     */
    public String mPage;
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Same request as openUrl plus the page number, so its reply goes to the same default
        // branch and is appended.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/ticket/ticket/order_list", 1, new RequestParams(new String[]{"sess_id","order_status","page"}, new String[]{getSessId(),getArguments().getString("order_status"),mPage}),5, new Object[0]);
    }
}
