/*
 * Shows an order confirmation screen for a ticket described by the JSON string passed in the
 * "result" argument, lets the user pick a payment method fetched from the server, and places the
 * order. openUrl requests the payment methods with flag 1, and onConnComplete fills the selection
 * flags, one false per method, before attaching PayAdapter. On its first bind, PayAdapter marks
 * row 0 as selected and records its payid in payType, and taps move both the flag and payType. The
 * confirm button does nothing while payType is null; otherwise it posts the order with flag 2, and
 * the reply replaces this screen with the purchase success screen.
 */
package com.solmeza.mfqq.scene;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TicketConfirmFrag extends UltimateNetFrag  {
    private RecyclerView mRecy;
    private ImageView Img;
    private EditText etRemark;
    private TextView tvName,tvNum,tvPrice,tvMoney;
    private TextView tvConfirm;
    /**
     * Payid of the chosen payment method; it stays null until the adapter binds its first row or a
     * row is tapped, and the confirm button checks it before sending anything.
     */
    private String payType;
    /**
     * True until the adapter's first convert call finishes, so the default choice of row 0 happens
     * once and later rebinds do not undo the user's pick.
     */
    private boolean isFirst=true;
    /**
     * One selection flag per payment row, indexed by adapter position and shared with PayAdapter,
     * which reads and writes it.
     */
    private List<Boolean> list = new ArrayList<>();

    @Override
    public void openUrl() {
        super.openUrl();
        // Flag 1 sends the reply to the payment-list branch of onConnComplete.
        openUrl(Cons.URL.BASE+"/ticket/ticket/get_pays",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),1);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag){
            case 1:
                List<Map<String,Object>> mapList = JsonFormat.formatArray(result,new String[]{"payid","title","payname"});
                // The flags must exist before the adapter is set, because convert calls
                // list.get(position) for every bound row.
                for (int i=0;i<mapList.size();i++){
                    list.add(false);
                }
                mRecy.setAdapter(new PayAdapter(getApplicationContext(),mapList,R.layout.item_pay));
                break;
            case 2:
                Map<String,Object> map = JsonFormat.formatJson(result,new String[]{"order_sn","id"});
                // Argument names and values pair by position: s_integral gets "0", i_order_type
                // gets 10, and the order id and order number come from the reply.
                replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "s_order_id", "order_sn"}, new Object[]{"0", 10, map.get("id"), map.get("order_sn")}), true);
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_ticket_confirm;
    }

    @Override
    protected void initView() {
        setFlexTitle("确认订单");
        mRecy = (RecyclerView) findViewById(R.id.recy);
        mRecy.setLayoutManager(new LinearLayoutManager(getActivity()));
        Img = (ImageView)findViewById(R.id.img);
        etRemark = (EditText)findViewById(R.id.et_remark);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvNum=(TextView)findViewById(R.id.tv_num);
        tvPrice=(TextView)findViewById(R.id.tv_price);
        tvMoney = (TextView)findViewById(R.id.tv_money);
        tvConfirm = (TextView)findViewById(R.id.tv_confirm);
        // Kept final so the confirm listener can later read the ticket id, count, date and
        // supplier id from the same parsed map.
        final Map<String,Object> map =JsonFormat.formatJson(getArguments().get("result"),new String[]{"date","supplier_ticket_id","image","ticket_number","biz_ticket_id","ticket_name","ticket_sale_price"});
        Glide.with(getApplicationContext()).load(map.get("image").toString()).into(Img);
        tvPrice.setText("¥"+map.get("ticket_sale_price").toString());
        tvNum.setText("x"+map.get("ticket_number").toString());
        // The total is price times count, multiplied exactly. For example, "12.5" and "2" give
        // "¥25.0", and the result keeps its decimal part in the text.
        tvMoney.setText("¥"+new BigDecimal(map.get("ticket_sale_price").toString()).multiply(new BigDecimal(map.get("ticket_number").toString())).doubleValue());
        tvName.setText(map.get("ticket_name").toString());
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payType is still null when the payment list has not arrived or is empty, so no
                // order is sent then.
                if (payType == null) {
                    return;
                }
                showProgress(1);
                // Names and values pair by position; the caller's "type" argument becomes
                // ticket_type, and flag 2 sends the reply to the success branch.
                openUrl(Cons.URL.BASE+"/ticket/ticket/add_order",new RequestParams(new String[]{"sess_id","ticket_id","ticket_type","ticket_number","start_time","scenic_id","remark","pay_type"},new String[]{getSessId(),map.get("biz_ticket_id").toString(),getArguments().get("type").toString(),map.get("ticket_number").toString(),map.get("date").toString(),map.get("supplier_ticket_id").toString(),etRemark.getText().toString(),payType}),2);
            }
        });
    }
    public class PayAdapter extends UltimateRecycleAdapter{


        public PayAdapter(Context context, List<Map<String, Object>> datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, final int position) {
            // Rows come from the payment-list parse, and their values are read here as strings.
            final Map<Object,String> map = (Map<Object, String>) o;
            holder.setText(R.id.tv_pay,map.get("title"));
            // Default choice: row 0 is selected only on the very first bind, and payType is set
            // without a tap.
            if(position==0&&isFirst){
                list.set(0,true);
                payType = map.get("payid");
            }
            // payname decides the icon; names other than these two set no icon.
            if(map.get("payname").equals("wxpay")){
                holder.setBackgroundResource(R.id.img_pay,R.drawable.icon_wxpay);
            }else if(map.get("payname").equals("alipay")){
                holder.setBackgroundResource(R.id.img_pay,R.drawable.icon_alipay);
            }
            holder.setOnClickListener(R.id.lin_pay, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every flag and sets the tapped one, then rebinds all rows so the
                    // icons follow; isFirst is already false, so row 0 is not forced back.
                    for (int i=0;i<list.size();i++){
                        list.set(i,false);
                    }
                    list.set(position,true);
                    notifyDataSetChanged();
                    payType = map.get("payid");
                }
            });
            // The icon reflects the shared flag for this position.
            if(list.get(position)){
                holder.setBackgroundResource(R.id.img_select,R.drawable.icon_selected);
            }else{
                holder.setBackgroundResource(R.id.img_select,R.drawable.icon_select);
            }
            // Cleared after the first bind, whichever position it was.
            isFirst=false;
        }
    }
}
