/*
 * Shows a hotel's comments in a recycler list. openUrl sends the session id, the hotel_id argument
 * and page "1". onConnComplete parses the reply array, writes the count into the header, reverses
 * the order and inserts every row. convertItem binds each comment's avatar, name, rating, time and
 * text, plus an optional merchant reply and an optional grid of images. initEvent inflates the
 * header and caches tvCommentSize, which onConnComplete writes to.
 */
package com.solmeza.mfqq.service.ticket;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Desc: 评论列表
 * <br/>
 */
public class HotelCommentListFrag extends UltimateRecyclerFrag {
    private static final String TAG = "HotelCommentListFrag";
    private TextView tvCommentSize;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("酒店评论");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_hotel_comment_list;
    }

    @Override
    public void openUrl() {

        // Only the first page is requested. hotel_id is read from the fragment arguments and
        // concatenated with "" to turn it into a String parameter.
        openUrl(Cons.URL.BASE + "/hotel/index/comment", new RequestParams(new String[]{"sess_id", "hotel_id", "page"}, new String[]{getSessId(), getArgument(new String[]{"hotel_id"}).get("hotel_id") + "", "1"}), 1);
        Log.d(TAG, "url = " + Cons.URL.BASE + "/hotel/index/comment , " + "sess_id = " + getSessId() + " , " + "hotel_id = " + getArgument(new String[]{"hotel_id"}).get("hotel_id"));
        super.openUrl();
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"content", "user_name", "score", "user_photo", "reply",
                "images", "reply_time", "add_time"});
        // The count is taken from this single response, which is only page one.
        tvCommentSize.setText("全部评论(" + list.size() + ")");
        // The reply is reversed, so its last element appears first. For example, comments a, b, c
        // are shown as c, b, a.
        Collections.reverse(list);
        insertAllData(list);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        View Header = LayoutInflater.from(getActivity()).inflate(R.layout.header_comment_list,null);
        addHeaderView(Header);
        tvCommentSize = (TextView) Header.findViewById(R.id.tv_comment_size);
        super.initEvent(savedInstanceState);
    }

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        UltimateImageLoaderHelper.loadImage(map.get("user_photo"), (ImageView) holder.getView(R.id.iv_icon_bg));
        holder.setText(R.id.tv_name_s, map.get("user_name"));
        RatingBar rb = (RatingBar) holder.getView(R.id.rating);
        // The score text is parsed as a float. For example, "4.5" gives four and a half stars.
        rb.setRating(Float.valueOf(map.get("score").toString()));
        // add_time is in seconds and is multiplied by 1000 to get milliseconds. For example,
        // 1500000000 becomes 1500000000000.
        holder.setText(R.id.tv_date_s, DateFormat.format(Long.valueOf(map.get("add_time").toString()) * 1000, "yyyy年MM月dd日 HH:mm"));
        holder.setText(R.id.tv_heard, map.get("content"));
        // Holders can be reused across rows, so both branches below set visibility explicitly.
        // This stops a recycled row from keeping the previous comment's reply or images.
        GridView gridView = holder.findViewByIdEfficient(R.id.gv_icon);

        // The reply section is shown only for a non-empty reply, with a merchant-reply label in
        // front of it.
        if (!isEmpty(map.get("reply"))) {
            holder.setVisibility(R.id.ll_sta_a, View.VISIBLE);
            holder.setText(R.id.tv_p, "[商家回复]" + map.get("reply"));

        } else {
            holder.setVisibility(R.id.ll_sta_a, View.GONE);
        }
        if (!isEmpty(map.get("images"))) {

            gridView.setVisibility(View.VISIBLE);
            // The images field is parsed into a list of strings, and each grid cell loads one of
            // them through IconAdapter.
            List<String> images = JsonFormat.formatArray(map.get("images"));
            gridView.setAdapter(new IconAdapter(getContext(), images, R.layout.item_gr_h));
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    class IconAdapter extends CommonAdapter {
        public IconAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, Holder holder, int position) {
            // Each item is cast to String and passed to the image loader for that cell.
            String strData = (String) data;
            UltimateImageLoaderHelper.loadImage(strData, (ImageView) holder.getView(R.id.iv_img));
        }
    }
}
