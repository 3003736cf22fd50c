/*
 * Lists the user's property-service appointments on top of the recommendations list, with no
 * flexible bar and with an empty-list layout. openUrl fetches the session's appointments,
 * onConnComplete loads them, and convertItem fills each row with category, dates, address,
 * message, a status-dependent action and an optional grid of photos. Subclasses change the row
 * through getItemViewRes, convertItem, cancelOrder and scoreOrder. All of them share
 * onActivityResult: a successful cancel (request code 16) removes the row, and any other result
 * reloads the whole list.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;

import java.util.List;
import java.util.Map;

public class PropertyOrderFrag extends NewRecommendations {
    private GridView gv;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Removes the divider drawing the parent list adds between rows.
        removeCurrentItemDecoration();
        gv = (GridView) findViewById(R.id.gv);
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown at once, so the screen shows it until data arrives.
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/property/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{
                getSessId()
        }), false);
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        onRefreshComplete();
        // Here the order id is read from the "appoint" key; the cancel and score actions below
        // send that same key.
        insertAllData(JsonFormat.formatArray(result, "appoint", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category", "is_evaluate", "info_imgs"), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_item;
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map) item;
        holder.setText(R.id.tv_cate_name, JsonFormat.formatJson(map.get("category"), "cateid", "cate_name").get("cate_name"));
        // "visit_time" and "create_time" go through String and then Long, so both must hold
        // whole-number strings; a missing value becomes "null" and Long.valueOf throws
        // NumberFormatException.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("visit_time"))), "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_leave_message, map.get("message"));
        holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd")));

        // Recycled rows may still show the score button, so it is hidden first and shown again
        // only for accepted orders.
        holder.setVisibility(R.id.tv_score, View.GONE);
        // default status
        if (map.get("status").equals("0")) { // wait to get order
            holder.getView(R.id.tv_cancel_order).setEnabled(true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(map, holder); // 取消物业订单
                }
            });
        } else if (map.get("status").equals("1")) {
            holder.setVisibility(R.id.tv_score, View.VISIBLE);
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
            if (map.get("is_evaluate").equals("0")) {
                holder.setText(R.id.tv_score, "去评分");
                holder.setEnable(R.id.tv_score, true);
                holder.setOnClickListener(R.id.tv_score, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scoreOrder(map);
                    }
                });
            } else {
                holder.setText(R.id.tv_score, "已评分");
                holder.setEnable(R.id.tv_score, false);
            }
        } else if (map.get("status").equals("3")) { // platform refused to order
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_has_refused_to));
        } else {
            holder.getView(R.id.tv_cancel_order).setEnabled(false);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
        }
        // Rows with photos get a grid, and rows without photos hide it, so a recycled row never
        // shows another order's images.
        if (!isEmpty(map.get("info_imgs"))) {
            holder.setVisibility(R.id.gv, View.VISIBLE);
            holder.setBackgroundDrawable(R.id.gv, getResources().getDrawable(R.drawable.bg_corner_6_solid_white));
            GridView gv = (GridView) holder.getView(R.id.gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the full-screen viewer with the grid's whole URL list and the tapped
                    // index, so the user can page through every photo from the one they tapped.
                    startActivity(DisplayImageActivity.class,
                            new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((StaticImageAdapter) (parent.getAdapter())).getDatum(), "data_list",
                                    UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            // "info_imgs" is parsed into a list of image addresses that feeds the grid adapter.
            gv.setAdapter(new StaticImageAdapter(getActivity(), JsonFormat.formatArray(map.get("info_imgs")), R.layout.lay_simple_round_imageview));
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }
    }

    /**
     * The "property" type and the "appoint" id tell the score screen which order to score; request
     * code 0 makes onActivityResult reload the list afterwards.
     */
    protected void scoreOrder(Map<String, Object> map) { // 物业订单评分
        startFragmentForResult(new ServiceScoreFrag()
                        .setArgument(new String[]{"s_type", "s_order_id"},
                                new Object[]{"property", map.get("appoint")}),
                0);
    }

    protected void cancelOrder(Map<String, Object> map, UltimateRecycleHolder holder) {
        // Cancel type 2 marks a property order. The row position is sent so the cancel screen can
        // return it as "orderPosition".
        startFragmentForResult(new CancelOrderFrag()
                        .setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                                new Object[]{2, map.get("appoint"), holder.getLayoutPosition()}),
                16); // 取消物业订单
    }

    /**
     * Draws each photo address as a fixed-size thumbnail cell in the row's grid.
     */
    private class StaticImageAdapter extends CommonAdapter {

        public StaticImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView view = (ImageView) holder.getContentView();
            view.setAdjustViewBounds(false);
            // Each cell is a square of 240 units times the screen scale, for example 360 pixels at
            // a scale of 1.5, and the image is loaded over HTTP at the 300 thumbnail size.
            view.setLayoutParams(new AbsListView.LayoutParams((int) (240 * mScreenScale), (int) (240 * mScreenScale)));
            holder.setImageViewByAddress(item, view, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // A confirmed cancel removes just that row, using the position read from "orderPosition"
        // (0 if absent). Any other result, including a score or an aborted cancel, reloads the
        // list from the server.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            itemRemove(data.getIntExtra("orderPosition", 0));
        } else {
            openUrl();
        }
    }
}
