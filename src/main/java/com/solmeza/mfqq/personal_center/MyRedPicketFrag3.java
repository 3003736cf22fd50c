/*
 * Shows the red packets with status "2" by extending MyRedPicketFrag2. It requests bonusIndex with
 * status "2", keeps only rows whose status is the string "2", and installs its own greyed-out
 * adapter. That adapter extends MyRedPicketFrag1's adapter directly, so MyRedPicketFrag2's binding
 * plays no part; the greying is repeated here, and the used marker gets its own label.
 */
package com.solmeza.mfqq.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 我的红包-已过期
 */
public class MyRedPicketFrag3 extends MyRedPicketFrag2 {

    @Override
    public void onConnComplete(String result, int requestId, Object... objects) {
        // Replaces both ancestors' handlers; rows with status "0" or "1" are dropped, and if every
        // row is dropped the list is still shown with no rows.
        list.clear();
        List<Map<String, Object>> Result = JsonFormat.formatArray(result, new String[]{"id", "userid","bonus_id","bonus_money","status","bonus_name","bonus_classify","bonus_type","shop_id","money_limit","send_type","end_time","shop_name"});
        if (Result.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            for(Map<String, Object> map:Result){
                if(map.get("status")!=null&&"2".equals(map.get("status"))) {
                    list.add(map);
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The super chain sets MyRedPicketFrag1's adapter and then MyRedPicketFrag2's; this third
        // call leaves this class's adapter as the one in use.
        super.initEvent(savedInstanceState);
        recyclerView.setAdapter(new MyAdapter(getActivity(), list, R.layout.lay_my_red_picket_item));
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/userclub/bonusIndex", new RequestParams(new String[]{"sess_id","status"},
                new String[]{getSessId(),"2"}));
    }

    protected class MyAdapter extends MyRedPicketFrag1.MyAdapter {
        public MyAdapter(FragmentActivity context, List<Map<String, Object>> list, int itemLayout) {
            super(context, list, itemLayout);
        }

        @Override
        public void onBindViewHolder(MyRedPicketFrag1.MyAdapter.MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The label gets the expired text before it is made visible, which sets these rows
            // apart from MyRedPicketFrag2's, whose label keeps the layout's text.
            holder.tvIsUsed.setText("已过期");
            holder.tvIsUsed.setVisibility(View.VISIBLE);
            // Same grey #c4c4c4 as MyRedPicketFrag2, set on the money icon and every text view
            // each time a row is bound.
            holder.tvMoneyIcon.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvMoney.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvDate.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvCate.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvDescribe.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvIsUsed.setTextColor(Color.parseColor("#c4c4c4"));
        }

        /**
         * As in MyRedPicketFrag2, these fields hide the parent holder's fields of the same names;
         * the bind code above reads the parent's fields through the parent holder type.
         */
        class MyViewHolder extends MyRedPicketFrag1.MyAdapter.MyViewHolder {
            TextView                tvMoney, tvMoneyIcon, tvDate, tvCate, tvDescribe;
            TextView                tvIsUsed;

            public MyViewHolder(View convertView) {
                super(convertView);
                tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                tvMoneyIcon = (TextView) convertView.findViewById(R.id.tv_money_icon);
                tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                tvCate = (TextView) convertView.findViewById(R.id.tv_cate);
                tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
                tvIsUsed = (TextView) convertView.findViewById(R.id.tv_isused);
            }
        }
    }
}
