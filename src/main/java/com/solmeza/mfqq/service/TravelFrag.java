/*
 * Reuses the CommunityNotifyFrag list screen for travel services. It fetches the travel index with
 * the session id and fills the list with the content, type, text and id fields. Each row shows the
 * text and an icon chosen by type, and a tap opens that item's content in a web page titled with
 * its text.
 */
package com.solmeza.mfqq.service;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class TravelFrag extends CommunityNotifyFrag {


    @Override
    public void openUrl() {
        openUrl(
                Cons.URL.BASE + "/jinlai/travel/index",
                new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}
                )
        );


    }

    /**
     * Used when there are no items; it sets the empty layout's text view to its message.
     */
    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        (((TextView) getEmptyView().findViewById(android.R.id.text1))).setText("暂无公告");
    }

    @Override
    public void onConnComplete(String result, int statusCode, Object[] tag) {
        Log.d("travel", "++++++" + result);
        // Stops the refresh indicator, then inserts every parsed row through the adapter with the
        // flag set to true.
        lv.onRefreshComplete();
        adapter.insertAll(
                JsonFormat.formatArray(
                        result,
                        new String[]{"content", "type", "text", "id"}
                ), true
        );

    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    /**
     * The content field becomes the web page's load address and text becomes its title, so content
     * must hold an address.
     */
    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        final Map<String, Object> map = (Map<String, Object>) data;

        replaceFragment(
                (new UltimateWebFrag())
                        .setArgument(
                                new String[]{"s_web_load_url", "s_flex_title"},
                                new Object[]{map.get("content"), map.get("text")}), true);


    }

    /**
     * type is read with a String cast, so the parsed value must be a String.
     */
    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {

        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_service_name, map.get("text"));
        String type = (String) map.get("type");

        // type must be a numeric string. Values 1 to 5 pick an icon. Any other value loads an
        // empty address, which clears the image, so the row shows no icon.
        switch (Integer.valueOf(type)) {

            case 1:
                holder.setImageResource(R.id.iv_travel, R.drawable.icon_huoche);

                break;
            case 2:

                holder.setImageResource(R.id.iv_travel, R.drawable.icon_plane);
                break;
            case 3:

                holder.setImageResource(R.id.iv_travel, R.drawable.icon_travel);
                break;
            case 4:


                holder.setImageResource(R.id.iv_travel, R.drawable.icon_zuche);
                break;
            case 5:

                holder.setImageResource(R.id.iv_travel, R.drawable.icon_phone_red);
                break;
            default:
                holder.setImageViewByAddress(null, R.id.iv_travel, null, null);
                break;


        }


    }

    /**
     * Row layout for each travel item, holding tv_service_name and iv_travel.
     */
    @Override
    public int getItemViewRes() {
        return R.layout.lay_service_travel_item;
    }
}
