/*
 * Shows the user's exchange vouchers. openUrl posts the session id to the cdKeyTwo endpoint.
 * onConnComplete refills the shared list field from the reply and then shows either the
 * RecyclerView or the empty text. The inner adapter holds that same list instance, so a clear,
 * addAll and notifyDataSetChanged redraws the rows. Tapping a row opens ConversionCodeDetailsFrag
 * with that row's data, and both the back key and the bar's left button set RESULT_OK.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;
import com.solmeza.mfqq.view.SimpleOnItemClickListener;
import com.solmeza.mfqq.view.UltimateSimpleOnItemTouchListener;

import java.util.List;
import java.util.Map;

/**
 * 界面描述：兑换券
 */
public class MyConversionCodeFrag1 extends MyRedPicketFrag1 {


    public static final int REQUEST_CODE = 50;

    @Override
    public void openUrl() {
        // Logs the session id under the tag "sess_id" just before the same value is sent as the
        // request's only parameter.
        Log.d("sess_id", getSessId());
        openUrl(Cons.URL.BASE + "/user/index/cdKeyTwo", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);

    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Clearing first makes each reply replace the rows instead of appending to them, and an
        // empty reply leaves zero rows behind.
        list.clear();
        // Keeps only these six keys of each array element; title, add_time and shop_logo feed the
        // row view, and the whole map later goes to the details screen.
        List<Map<String, Object>> resultlist = JsonFormat.formatArray(result, "title", "cdkey", "order_sn", "order_type", "add_time", "shop_logo");
        if (resultlist.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            list.addAll(resultlist);
            // The adapter reads the list object it was given in initEvent, so notifying it is
            // enough to redraw the new rows.
            recyclerView.getAdapter().notifyDataSetChanged();
        }else {
            // In the empty case the list view is hidden rather than redrawn, and the text view
            // carries the message instead.
            tvEmpty.setText("您还没有兑换券");
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Forces the flexible title bar visible for this screen, before its title and click
        // handling are set.
        getFlexibleBar().setVisibility(View.VISIBLE);
        setFlexTitle("我的兑换");
        setOnFlexibleClickListener();
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // These steps run after super.initEvent, so they set the layout manager, animator and
        // adapter used for this screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets a reference to this fragment's list rather than a copy, which is what
        // lets onConnComplete refresh it.
        recyclerView.setAdapter(new MyConversionAdapter(getActivity(), list, R.layout.lay_conversion_code_item));

        recyclerView.addOnItemTouchListener(new UltimateSimpleOnItemTouchListener(new SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes list directly, so it matches because the adapter adds no
                // header rows; the tapped map goes through JsonFormat.decodeJsonObject and is
                // passed as the "s_data" argument.
                replaceFragment(new ConversionCodeDetailsFrag().setArgument(new String[]{"s_data"}, new Object[]{JsonFormat.decodeJsonObject(list.get(position))}),true);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Binds each voucher map to a row with a shop title, relative date and logo, and builds no
     * header holders.
     */
    private class MyConversionAdapter extends UltimateViewAdapter<MyConversionAdapter.MyViewHolder> {
        private Context context;
        private List<Map<String, Object>> list;
        private int itemLayout;

        public MyConversionAdapter(FragmentActivity activity, List<Map<String, Object>> list, int item) {
            this.context = activity;
            this.list = list;
            this.itemLayout = item;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
        }

        @Override
        public int getAdapterItemCount() {
            return list.size();
        }

        @Override
        public long generateHeaderId(int position) {


            // Every position gets header id 0.
            return 0;
        }

        @Override
        public MyViewHolder getViewHolder(View view) {
            return null;
        }

        public MyViewHolder newHeaderHolder(View view) {
            return null;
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
            // add_time is in seconds and is multiplied by 1000 to get milliseconds, e.g.
            // 1500000000 becomes 1500000000000. A missing value throws NullPointerException, and a
            // non-numeric one throws NumberFormatException.
            holder.tvDate.setText(DateFormat.formatRelativeDate(Long.parseLong(map.get("add_time").toString()) * 1000L));
            // Appending an empty string turns any value into text, so a missing title shows as
            // "null".
            holder.tvShopName.setText(map.get("title")+"");
            UltimateImageLoaderHelper.loadImage(map.get("shop_logo"), holder.imageView);
        }


        /**
         * Looks up the three child views once per inflated row so that binding does not search the
         * view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvShopName, tvDate;
            private UltimateImageView imageView;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                imageView = (UltimateImageView) itemView.findViewById(R.id.iv_img);


            }
        }

    }

    @Override
    public void onLeftClickListener() {
        // Reports RESULT_OK with no data intent when the left bar button is pressed.
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the ACTION_DOWN event of the back key is consumed here. Back ACTION_UP and every
        // other key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
