/*
 * Shows one ticket order: openUrl posts the session, id and order_sn arguments to the order_detail
 * endpoint, and onConnComplete fills the header views from the reply and lists the order's tickets
 * in a RecyclerView. initView must have looked up the image view before the reply arrives, because
 * the reply handler loads the order image into it. The row adapter reads the quantity text that
 * the reply handler stores just before it builds the adapter.
 */
package com.solmeza.mfqq.scene;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.TimeToDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */

public class MyTicketDetailsFrag extends UltimateNetFrag {
    private ImageView Img;
    /**
     * Quantity label such as "x2". It is set from the order-level num before the adapter is built,
     * and every ticket row shows this same value.
     */
    private String Num;
    @Override
    public void openUrl() {
        super.openUrl();
        // Both arguments must be in the bundle. MyTicketListFrag supplies them when a list row is
        // tapped.
        openUrl(Cons.URL.BASE + "/ticket/ticket/order_detail", 0, new RequestParams(new String[]{"sess_id","id","order_sn"}, new String[]{getSessId(),getArguments().get("id").toString(),getArguments().get("order_sn").toString()}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Map<String,Object> mMaps=JsonFormat.formatJson(result,new String[]{"create_time","tickets","ticket_id","num","order_sn","id","pay_price","sale_price","image","ticket_name","order_status","pay_type_name","order_status_name"});
        List<Map<String,Object>> list=new ArrayList<>();
        list=JsonFormat.formatArray(mMaps.get("tickets"),new String[]{"id","ticket_name","image","sale_price"});
        // The tickets section is hidden when the order has no tickets, so no empty list block is
        // shown.
        if (list.size()>0){
            setViewVisible(R.id.lin_season,View.VISIBLE);
        }
        else {
            setViewVisible(R.id.lin_season,View.GONE);
        }
        setText(R.id.tv_order_sn,mMaps.get("order_sn"));
        setText(R.id.tv_name,mMaps.get("ticket_name"));
        setText(R.id.tv_num,"x"+mMaps.get("num"));
        Num="x"+mMaps.get("num");
        setText(R.id.tv_price,"¥"+mMaps.get("sale_price"));
        setText(R.id.tv_paytype,mMaps.get("pay_type_name"));
        setText(R.id.tv_time,TimeToDate.timeToDate(mMaps.get("create_time").toString(),"yyyy-MM-dd"));
        setText(R.id.tv_money,getString(R.string.text_rmb)+mMaps.get("pay_price"));
        Glide.with(getApplicationContext()).load(mMaps.get("image")).into(Img);
        // Only status values 1, 2 and 3 get a label (pending payment, to be used, completed). Any
        // other value leaves tv_status as the layout set it.
        if (mMaps.get("order_status").toString().equals("1")){
            setText(R.id.tv_status,"待付款");
        }
        if (mMaps.get("order_status").toString().equals("2")){
            setText(R.id.tv_status,"待使用");
        }
        if (mMaps.get("order_status").toString().equals("3")){
            setText(R.id.tv_status,"已完成");
        }
        RecyclerView recy=(RecyclerView)findViewById(R.id.recy);
        recy.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recy.setAdapter(new TicketAdapter(getApplicationContext(),list,R.layout.item_my_ticket));
    }
    /**
     * The class is inner, not static, so each row can read Num and the currency string from the
     * enclosing fragment.
     */
    public class TicketAdapter extends UltimateRecycleAdapter {

        public TicketAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            Map<String,Object> map=(Map<String, Object>) o;
            holder.setText(R.id.tv_price,MyTicketDetailsFrag.this.getString(R.string.text_rmb)+map.get("sale_price"));
            holder.setText(R.id.tv_title,map.get("ticket_name"));
            Glide.with(getContext()).load(map.get("image")).into((ImageView) holder.getView(R.id.img));
            holder.setText(R.id.tv_num,MyTicketDetailsFrag.this.Num);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_my_ticket_details;
    }

    @Override
    protected void initView() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
        // Kept in a field because onConnComplete loads the order image into it later.
        Img=(ImageView)findViewById(R.id.img);

    }
}
