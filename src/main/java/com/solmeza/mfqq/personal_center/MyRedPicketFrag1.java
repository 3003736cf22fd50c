/*
 * Lists the user's red packets with status "0". openUrl asks the bonusIndex endpoint for that
 * status with the session id, and onConnComplete parses the JSON array, keeps the maps whose
 * status is the string "0" and refreshes the RecyclerView. The list field is shared by reference
 * with the adapter, so the handler clears and refills it in place. recyclerView and tvEmpty must
 * be found in initView before initEvent or a response uses them. MyRedPicketFrag2 and
 * MyRedPicketFrag3 reuse this flow, changing only the status value and the row styling.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的红包-未使用
 */
public class MyRedPicketFrag1 extends UltimateNetFrag {
    /**
     * Backing rows for the adapter, which keeps this same reference; assigning a new list here
     * would leave the adapter showing the old one.
     */
    List<Map<String, Object>> list = new ArrayList<>();

    UltimateRecyclerView        recyclerView;
    TextView                    tvEmpty;

    @Override
    public void onConnComplete(String result, int requestId, Object... objects) {
        // Clearing first means rows from an earlier response never survive a new one.
        list.clear();
        List<Map<String, Object>> Result = JsonFormat.formatArray(result, new String[]{"id", "userid","bonus_id","bonus_money","status","bonus_name","bonus_classify","bonus_type","shop_id","money_limit","send_type","end_time","shop_name"});
        // Visibility follows the unfiltered size, so a response whose rows all have other statuses
        // still shows the list with zero rows and hides the empty text.
        if (Result.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            for(Map<String, Object> map:Result){
                // Only the String "0" matches, so any other value or type is skipped; rows with
                // status "0", "1", "0" leave two items.
                if(map.get("status")!=null&&"0".equals(map.get("status"))) {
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
    protected int setContentView() {
        return R.layout.fragment_myredpicket;
    }

    @Override
    protected void initView() {
        getFlexibleBar().setVisibility(View.GONE);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_lv);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the shared list by reference; subclasses call this method and then
        // install their own adapter over this one.
        recyclerView.setAdapter(new MyAdapter(getActivity(), list, R.layout.lay_my_red_picket_item));
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/userclub/bonusIndex", new RequestParams(new String[]{"sess_id","status"},
                new String[]{getSessId(),"0"}));
    }

    protected class MyAdapter extends UltimateViewAdapter<MyAdapter.MyViewHolder> {
        private int itemLayout;
        private Context context;
        private List<Map<String, Object>> list;

        public MyAdapter(FragmentActivity context, List<Map<String, Object>> list, int itemLayout) {
            this.context = context;
            this.itemLayout = itemLayout;
            this.list = list;
        }

        @Override
        public MyViewHolder getViewHolder(View view) {
            return null;
        }

        public MyViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.lay_my_red_picket_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public int getAdapterItemCount() {
            return list.size();
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Map<String, Object> map = list.get(position);
            // end_time is turned into text and parsed as a long Unix time, so a missing value
            // becomes "null" and Long.valueOf throws NumberFormatException; a numeric value is
            // shown as yyyy-MM-dd inside the validity string.
            holder.tvDate.setText(getString(R.string.text_f_period_of_validity, DateFormat.formatUnixDate(Long.valueOf(String .valueOf(map.get("end_time"))), "yyyy-MM-dd")));
            holder.tvMoney.setText(map.get("bonus_money") + "");
            holder.tvCate.setText(map.get("bonus_name") + "");
            // bonus_type must be present, since equals is called on it; the value "all" selects
            // the general-use text.
            if(map.get("bonus_type").equals("all")){
                holder.tvDescribe.setText(getString(R.string.text_all_general));
            }else{
                // Other types fill the threshold text with money_limit first and bonus_money
                // second; money_limit 100 and bonus_money 10 fill the two placeholders as 100,
                // then 10.
                holder.tvDescribe.setText(getString(R.string.text_f_with_how_many_is_worth_much, map.get("money_limit"),map.get("bonus_money")));
            }
        }

        /**
         * Finds every text view of a row once; this class's binding leaves tvIsUsed and
         * tvMoneyIcon untouched, but the subclasses' adapters style them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView                tvMoney, tvDate, tvCate, tvDescribe;
            TextView                tvIsUsed;
            TextView                tvMoneyIcon;

            public MyViewHolder(View convertView) {
                super(convertView);
                tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                tvCate = (TextView) convertView.findViewById(R.id.tv_cate);
                tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
                tvMoneyIcon = (TextView) convertView.findViewById(R.id.tv_money_icon);
                tvIsUsed = (TextView) convertView.findViewById(R.id.tv_isused);
            }
        }
    }
}
