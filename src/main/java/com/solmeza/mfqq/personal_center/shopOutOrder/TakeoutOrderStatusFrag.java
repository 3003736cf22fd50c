/*
 * Shows an order's progress as a vertical timeline list with a full-width action button below it.
 * openUrl fetches the status record. onConnComplete turns each non-empty timestamp into a row map
 * that holds a numeric status code, in a fixed order. convertItem then draws each row's label,
 * date, dot and connector views. updateStatus sets the button text from the order map, and clicks
 * go to the parent's control method. The fragment therefore only works as a child of
 * TakeoutOrderInfoFrag, and updateStatus needs the view to be created first.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @des 订单状态
 */
public class TakeoutOrderStatusFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener {
    /**
     * Created in setCustomContentView; updateStatus writes its text, so it must not run before the
     * view exists.
     */
    private CompatTextView tvControl;//控制按钮

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder,
                               int position) {
        // Row maps come from onConnComplete: "status" is an Integer code, "time" a Unix timestamp
        // value, and "order_status" is present only on a pending-payment row.
        Map<String, Object> map = (Map<String, Object>) data;
        // A missing or empty time shows a blank date instead of being parsed as a long.
        holder.setText(R.id.tv_date, isEmpty(map.get("time")) ? "" : DateFormat
                .formatUnixDate(Long.valueOf(map.get("time").toString()),
                        "MM月dd日 HH:mm"));
        // Holders are recycled, so tv_name starts hidden; only statuses 0 and 2 show it again.
        holder.setVisibility(R.id.tv_name, View.GONE);
        // A tag under R.id.iv_img holds the dot's original layout params, saved by setLastView.
        // Restoring them undoes the enlarged size a recycled holder may carry from a last row.
        View ivImg = holder.getView(R.id.iv_img);
        if (ivImg.getTag(R.id.iv_img) != null)
            ivImg.setLayoutParams((ViewGroup.LayoutParams) ivImg.getTag(R.id.iv_img));
        // The cast works because onConnComplete stores Integer codes. A code without a case leaves
        // the status text as the recycled holder had it.
        switch ((int) map.get("status")) {
            case 0://提交订单
                holder.setText(R.id.tv_status, "订单已提交");
                holder.setVisibility(R.id.tv_name, View.VISIBLE);
                holder.setText(R.id.tv_name, "请等待商家接单");
                // Same pattern in each case: the last row gets the large selected icon and earlier
                // rows get a plain #53ccde color fill.
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 1://待支付
                // The need_pay marker is set in onConnComplete when pay_time holds "need_pay";
                // without it the row reads as paid.
                if (map.containsKey("order_status") && map.get("order_status").equals("need_pay"))
                    holder.setText(R.id.tv_status, "待支付");
                else
                    holder.setText(R.id.tv_status, "支付成功");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 2://商家已接单
                holder.setText(R.id.tv_status, "商家已接单");
                holder.setVisibility(R.id.tv_name, View.VISIBLE);
                holder.setText(R.id.tv_name, "商家正在准备商品");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 8:
                holder.setText(R.id.tv_status, "商品配送中");
                holder.setVisibility(R.id.tv_name, View.GONE);
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 3://商家拒绝接单
                holder.setText(R.id.tv_status, "商家拒绝接单");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 4://申请退款
                holder.setText(R.id.tv_status, "申请退款");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 5://退款完成
                holder.setText(R.id.tv_status, "退款完成");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                            .setImageDrawable(new ColorDrawable(Color
                                    .parseColor("#53ccde")));
                }
                break;
            case 6://订单完成
                holder.setText(R.id.tv_status, "订单完成");
                // The completion row always gets the selected icon, whatever its position.
                setLastView(holder);
                break;
            case 7:
                holder.setText(R.id.tv_status, "货到付款");
                if (holder.isLastItem(position)) {
                    setLastView(holder);
                } else {
                    ((ImageView) holder.getView(R.id.iv_img))
                        .setImageDrawable(new ColorDrawable(Color
                            .parseColor("#53ccde")));
                }
                break;
        }
        for (Object key : map.keySet()) {
            Log.d("TakeoutOrderStatus", key + "value: " + map.get(key));
        }
        // Connector views: v_temp is hidden on the first row, v_temp1 on the last, and both on a
        // single-row list. Example with 3 rows: row 0 shows only v_temp1, row 1 shows both, row 2
        // shows only v_temp.
        if (holder.getItemCount() == 1) {
            holder.setVisibility(R.id.v_temp, View.GONE);
            holder.setVisibility(R.id.v_temp1, View.GONE);
        } else {
            if (position == 0) {
                holder.setVisibility(R.id.v_temp, View.GONE);
                holder.setVisibility(R.id.v_temp1, View.VISIBLE);
            } else if (holder.isLastItem(position)) {
                holder.setVisibility(R.id.v_temp, View.VISIBLE);
                holder.setVisibility(R.id.v_temp1, View.GONE);
            } else {
                holder.setVisibility(R.id.v_temp,
                        View.VISIBLE);
                holder.setVisibility(R.id.v_temp1,
                        View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the dot with a centered 17dp selected icon. The original params are saved only when
     * the tag is empty, so the tag keeps the first-seen params and not this enlarged set.
     */
    private void setLastView(UltimateRecycleHolder holder) {
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) ScreenInfo.dip2Px(17), (int) ScreenInfo.dip2Px(17));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (holder.getView(R.id.iv_img).getTag(R.id.iv_img) == null)
            holder.getView(R.id.iv_img).setTag(R.id.iv_img, holder.getView(R.id.iv_img).getLayoutParams());
        holder.getView(R.id.iv_img).setLayoutParams(layoutParams);
        holder.setImageResource(R.id.iv_img,
                R.drawable.icon_circular_selected);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public View setCustomContentView() {
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);

        // Inflated without a parent, so the layout params are set by hand on the next lines.
        View lv = LayoutInflater.from(getActivity()).inflate(
                R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 lets the list fill whatever space the button
        // below leaves.
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(lv);

        tvControl = new CompatTextView(getActivity());
        tvControl.setTextColor(Color.WHITE);
        tvControl.setTextSize(60.0f);
        tvControl.setGravity(Gravity.CENTER);
        tvControl.setOnClickListener(this);
        tvControl.setBackgroundColor(getResources().getColor(
                R.color.c_53ccde));
        // The button sits under the list and sends every click to onClick.
        tvControl.setPadding(0, (int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13));
        lin.addView(tvControl);

        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Drops the default item divider; rows draw their own connectors through v_temp and
        // v_temp1.
        removeCurrentItemDecoration();
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_takeout_status_item;
    }

    @Override
    public void openUrl() {
        // Uses s_order_id from the arguments the parent passed in. The parent also calls this
        // after a successful refund to reload the timeline.
        openUrl(Cons.URL.BASE + "/user/takeout/getstatus", new RequestParams(new String[]{"sess_id", "order_id"},
                new String[]{getSessId(), getArguments().getString("s_order_id")}), false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        // Each timestamp field read here becomes at most one row, except confirm_time, which gives
        // two.
        Map<String, Object> map = JsonFormat.formatJson(result, "add_time", "pay_time",
                "confirm_time", "down_time", "cancel_time", "replay_time", "back_time", "pay_type");
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> item;

        // The order of these checks sets the row order: submitted, payment, cash on delivery,
        // accepted, delivering, rejected, refund requested, refunded, completed. Example: add_time
        // and confirm_time set with pay_type OUTLINEPAY gives rows 0, 7, 2, 8, and row 8 is last,
        // so it gets the selected icon.
        if (!isEmpty(map.get("add_time"))) {
            item = new HashMap<>();
            item.put("status", 0);
            item.put("time", map.get("add_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("pay_time"))) {
            item = new HashMap<>();
            item.put("status", 1);
            // A pay_time of "need_pay" is a marker, not a time, so the row borrows add_time and
            // carries the pending flag.
            if (map.get("pay_time").equals("need_pay")) {
                item.put("time", map.get("add_time"));
                item.put("order_status", "need_pay");
            } else
                item.put("time", map.get("pay_time"));
            data.add(item);
        }
        // The cash-on-delivery row appears only for pay_type OUTLINEPAY and uses the submit time.
        if (!isEmpty(map.get("pay_type")) && map.get("pay_type").equals("OUTLINEPAY")) {
            item = new HashMap<>();
            item.put("status", 7);
            item.put("time", map.get("add_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("confirm_time"))) {
            item = new HashMap<>();
            item.put("status", 2);
            item.put("time", map.get("confirm_time"));
            data.add(item);
        }
        // Reuses confirm_time, so a confirmed order always shows both an accepted row and a
        // delivering row with the same timestamp.
        if (!isEmpty(map.get("confirm_time")))
        {
            item = new HashMap<>();
            item.put("status", 8);
            item.put("time", map.get("confirm_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("cancel_time"))) {
            item = new HashMap<>();
            item.put("status", 3);
            item.put("time", map.get("cancel_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("replay_time"))) {
            item = new HashMap<>();
            item.put("status", 4);
            item.put("time", map.get("replay_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("back_time"))) {
            item = new HashMap<>();
            item.put("status", 5);
            item.put("time", map.get("back_time"));
            data.add(item);
        }
        if (!isEmpty(map.get("down_time"))) {
            item = new HashMap<>();
            item.put("status", 6);
            item.put("time", map.get("down_time"));
            data.add(item);
        }
        insertAllData(data, true);
    }

    /**
     * Casts the parent directly, so hosting this page under any other parent fails here.
     */
    @Override
    public void onClick(View v) {
        ((TakeoutOrderInfoFrag) getParentFragment()).control();
    }

    /**
     * Expects order_status, is_comment and pay_type in the map, and the log line reads is_comment
     * for every status. The labels follow control's branches in the parent: "0" shows cancel for
     * cash on delivery and pay-now otherwise, "1" shows refund, "2" shows review until commented
     * and then reorder, and "3" to "6" show reorder. Any other code leaves the text unchanged.
     */
    public void updateStatus(Map<String, Object> map) {
        Log.d("order_status", map.get("order_status").toString() + "is_comment:" + map.get("is_comment").toString());
        switch (map.get("order_status").toString()) {
            case "0":
                if (map.get("pay_type").equals("货到付款"))
                    tvControl.setText("取消订单");
                else
                    tvControl.setText("立即付款");
                break;
            case "1":
                tvControl.setText("申请退款");
                break;
            case "2":
                if (map.get("is_comment").equals("0"))
                    tvControl.setText("评论");
                else tvControl.setText("再来一单");
                break;
            case "3":
            case "4":
            case "5":
            case "6":
                tvControl.setText("再来一单");
                break;
        }
    }
}
