/*
 * Shows the redemption code for an order. The code and shop title come from the JSON string in the
 * "s_data" argument and appear at once, along with a QR image drawn from the same code, while a
 * request for the order's details runs. When the reply arrives, onConnComplete fills the header
 * image, a goods summary, the totals, order number, time and payment type. It also hands the goods
 * array to a nested adapter that lists each item's name, quantity and price. The list's height is
 * set from the item count so every row shows.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.QRCode;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.List;
import java.util.Map;

public class ConversionCodeDetailsFrag extends UltimateNetFrag implements View.OnClickListener {

    UltimateImageView ivTop;


    UltimateRecyclerView rvGoodList;


    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_conversion_code1);

        // The argument string must hold order_sn, order_type and cdkey, because their toString
        // calls below need non-null values.
        Map<String, Object> argument = JsonFormat.formatJson(getArguments().getString("s_data"), "title", "cdkey", "order_sn", "order_type");

        openUrl(Cons.URL.BASE + "/user/index/cdKeyInfo",
                new RequestParams(new String[]{"sess_id", "order_sn", "order_type"}, new String[]{getSessId(), argument.get("order_sn").toString(), argument.get("order_type").toString()}));
        String code = argument.get("cdkey").toString();
        setText(new int[]{R.id.tv_shop_name,R.id.tv_conversion_code},new String[]{UltimateUtils.getString(argument.get("title")),UltimateUtils.getString(code)});

        ImageView qr_ima = (ImageView) findViewById(R.id.iv_qr_code);
        // The QR image is built from the local code, so it appears before the network reply.
        QRCode.createQRCode(code,qr_ima);


    }

    @Override
    public void onConnComplete(String jstr, int b, Object... objects) {
        // The reply must include a goodslist array; its first entry supplies the item name for the
        // summary line.
        Map<String, Object> map = JsonFormat.formatJson(jstr, "photo", "title", "order_amount", "bonus_money", "shipping_fee", "goodslist", "order_id", "order_sn", "add_time", "pay_type", "goods_total","nickname","address","phone","order_amount");
        List<Map<String, Object>> mapList = JsonFormat.formatAllArray(map.get("goodslist"));
        Map<String, Object> goods = mapList.get(0);
        UltimateImageLoaderHelper.loadImage(map.get("photo"), ivTop);
        Log.d("Conversion+++",""+map.get("goods_total"));
        Log.d("Conversion+++",(String) mapList.get(0).get("goods_name"));
        // The summary depends on goods_total. For 1 it shows the first item's name and the bare
        // amount. For 3 it shows e.g. "Tea等3件商品" with the amount prefixed by 共计. A missing or
        // other total leaves both views unset.
        if (map.get("goods_total")!=null && (int)map.get("goods_total")==1){
            setText(R.id.tv_goods_names,goods.get("goods_name"));
            setText(R.id.tv_order_amount,"¥"+map.get("order_amount"));
        }else if (map.get("goods_total")!=null && (int)map.get("goods_total")>1){
            setText(R.id.tv_goods_names,goods.get("goods_name")+"等"+map.get("goods_total")+"件商品");
            setText(R.id.tv_order_amount,"共计¥"+map.get("order_amount"));
        }
        setText(R.id.tv_total_money,"¥"+map.get("order_amount"));//商品金额
        setText(R.id.tv_order_number,map.get("order_sn"));//订单号
        // add_time holds a Unix timestamp string; it is parsed to a long and formatted as
        // year-month-day hour:minute.
        setText(R.id.tv_order_time,DateFormat.formatUnixDate(Long.valueOf(map.get("add_time").toString()), "yyyy-MM-dd HH:mm"));//时间
        setText(R.id.tv_pay_type,map.get("pay_type"));//支付方式
        rvGoodList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGoodList.setItemAnimator(new DefaultItemAnimator());
        GoodListAdapt goodListAdapt = new GoodListAdapt(getActivity(), R.layout.linear_conversion_item, mapList);
        rvGoodList.setAdapter(goodListAdapt);
        // Each row gets 35 dp, so three items make the list 105 dp tall, converted to pixels.
        rvGoodList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(35)*mapList.size()));
    }


    @Override
    public int setContentView() {
        return R.layout.lay_conversion_code_details;
    }

    @Override
    public void initView() {
        ivTop = (UltimateImageView) findViewById(R.id.iv_top);
        rvGoodList = (UltimateRecyclerView) findViewById(R.id.lv_goodlist);
    }


    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be a map with order_sn and order_type. These become
        // the sn and s_type arguments of the integral order detail screen, which is added to the
        // back stack.
        Map<String, Object> map = (Map<String, Object>) v.getTag();
        replaceFragment(new IntegralOrderDetailFrag().setArgument(new String[]{"sn", "s_type"}, map.get("order_sn"), map.get("order_type")), true);
    }

    /**
     * Binds the goods maps to rows inflated from the layout passed in; only item rows are built
     * here.
     */
    private class GoodListAdapt extends UltimateViewAdapter<GoodListAdapt.MyViewHold> {
        private List<Map<String, Object>> list;
        private Context context;
        private int linearItem;

        public GoodListAdapt(FragmentActivity activity, int linearConversionItem, List<Map<String, Object>> mapList) {
            context = activity;
            linearItem = linearConversionItem;
            list = mapList;
        }

        @Override
        public MyViewHold getViewHolder(View view) {
            return null;
        }

        public MyViewHold newHeaderHolder(View view) {
            return null;
        }

        @Override
        public MyViewHold onCreateViewHolder(ViewGroup parent) {
            MyViewHold viewHold = new MyViewHold(LayoutInflater.from(context).inflate(linearItem, parent, false));

            return viewHold;
        }

        @Override
        public int getAdapterItemCount() {
            // The row count comes straight from the list given to the constructor.
            return list.size();
        }

        @Override
        public long generateHeaderId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyViewHold holder, int position) {
            // Each goods map needs goods_name, goods_number and goods_price; the quantity is
            // prefixed with × and the price with ¥.
            holder.tvName.setText(list.get(position).get("goods_name").toString());
            holder.tvNum.setText("×"+list.get(position).get("goods_number").toString());
            holder.tvPrice.setText("¥"+list.get(position).get("goods_price").toString());

        }


        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        /**
         * Holds the three text views of one row, looked up once when the row is inflated.
         */
        class MyViewHold extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvNum;
            TextView tvPrice;

            public MyViewHold(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.tv_item_name);
                tvNum = (TextView) view.findViewById(R.id.tv_item_num);
                tvPrice = (TextView) view.findViewById(R.id.tv_item_price);


            }
        }
    }

}
