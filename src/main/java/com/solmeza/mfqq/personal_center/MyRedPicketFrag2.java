/*
 * Shows the red packets with status "1" by reusing MyRedPicketFrag1's fields, views and flow. It
 * requests bonusIndex with status "1", keeps only rows whose status is the string "1", and swaps
 * in an adapter that greys out each row. The inherited initEvent installs the parent's adapter
 * first and this class then replaces it, so its later setAdapter call decides the row styling.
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
 * 我的红包-已使用
 */
public class MyRedPicketFrag2 extends MyRedPicketFrag1 {

    @Override
    public void onConnComplete(String result, int requestId, Object... objects) {
        // Same handling as the parent except for the filter value; it replaces the parent method
        // and does not call it.
        list.clear();
        List<Map<String, Object>> Result = JsonFormat.formatArray(result, new String[]{"id", "userid","bonus_id","bonus_money","status","bonus_name","bonus_classify","bonus_type","shop_id","money_limit","send_type","end_time","shop_name"});
        if (Result.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            for(Map<String, Object> map:Result){
                if(map.get("status")!=null&&"1".equals(map.get("status"))) {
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
        super.initEvent(savedInstanceState);
        // Inside this class, MyAdapter names the nested subclass below, so this replaces the
        // adapter that the super call just set.
        recyclerView.setAdapter(new MyAdapter(getActivity(), list, R.layout.lay_my_red_picket_item));
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/userclub/bonusIndex", new RequestParams(new String[]{"sess_id","status"},
                new String[]{getSessId(),"1"}));
    }

    protected class MyAdapter extends MyRedPicketFrag1.MyAdapter {
        public MyAdapter(FragmentActivity context, List<Map<String, Object>> list, int itemLayout) {
            super(context, list, itemLayout);
        }

        /**
         * The parent fills in the text; this then makes tvIsUsed visible, keeping whatever text
         * the layout gives it, and sets the grey #c4c4c4 on all six text views on every bind.
         */
        @Override
        public void onBindViewHolder(MyRedPicketFrag1.MyAdapter.MyViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.tvIsUsed.setVisibility(View.VISIBLE);
            holder.tvMoneyIcon.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvMoney.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvDate.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvCate.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvDescribe.setTextColor(Color.parseColor("#c4c4c4"));
            holder.tvIsUsed.setTextColor(Color.parseColor("#c4c4c4"));
        }

        /**
         * Its fields share names with the parent holder's and hide them rather than replace them;
         * the inherited onCreateViewHolder builds the parent holder, and onBindViewHolder reads
         * the parent's fields.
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
