/*
 * Lists the user's housekeeping appointments by fetching them for the current session and dressing
 * each row with its category title, remark and icon. It relies on PropertyOrderFrag1 for the base
 * row binding and overrides the cancel and score actions to send housekeeping ids and types.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class HousekeepingOrderFrag extends PropertyOrderFrag1 {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/housekeep/myAppoint", new RequestParams(new String[]{"sess_id"}, new String[]{
                getSessId()
        }), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        onRefreshComplete();
        // The reply is a top-level array, and each element is cut down to the listed keys.
        insertAllData(JsonFormat.formatArray(result, "appointid", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category", "is_evaluate", "info_imgs"), true);
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // The parent binds the row first; the lines after it hide the type and content sections
        // and add the category title and icon.
        super.convertItem(item, holder, position);
        Map<String, Object> map = (Map<String, Object>) item;
        // "category" holds nested JSON, so it is parsed again to get its name and its icon.
        Map<String, Object> map1 = JsonFormat.formatJson(map.get("category"), "cateid", "cate_name", "icon");
        holder.setVisibility(R.id.lin_type, View.GONE);
        holder.setVisibility(R.id.lin_content, View.GONE);
        holder.setText(R.id.tv_service_title, map1.get("cate_name"));
        // A null message hides the whole remark section instead of showing an empty text.
        if (map.get("message") != null) {
            holder.setText(R.id.tv_service_remark, map.get("message"));
        } else {
            holder.setVisibility(R.id.lin_remark, View.GONE);
        }
        if (!isEmpty(map1.get("icon"))) {
            // The icon value is itself a JSON string with escaped characters, so the backslashes
            // are removed before it is parsed into a glyph "name" and a background "color".
            String strIcon = map1.get("icon").toString().replace("\\", "");
            Map<String, Object> map2 = JsonFormat.formatJson(strIcon, "name", "color");
            String icon=map2.get("name").toString().substring(0, 7).replace("&#x","\\u");
            Log.d("icon",icon+"++++"+icon.length());
            // The glyph name is drawn as a font glyph in white on a square filled with the icon's
            // color; Color.parseColor throws IllegalArgumentException if that color is not a valid
            // color string.
            holder.setTypeFace(R.id.tv_title_icon, map2.get("name").toString());
            holder.setTextColor(R.id.tv_title_icon, Color.parseColor("#ffffff"));
            UltimateImageView imageView = (UltimateImageView) holder.getView(R.id.iv_title_icon_bg);
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor(map2.get("color").toString())));
        }
    }

    @Override
    protected void cancelOrder(Map<String, Object> map, UltimateRecycleHolder holder) {
        // Cancel type 1 marks a housekeeping order, keyed by "appointid". Request code 16 lets a
        // successful cancel remove the row at the position passed here.
        startFragmentForResult(new CancelOrderFrag()
                .setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                        new Object[]{1, map.get("appointid"), holder.getLayoutPosition()}), 16);
    }


    @Override
    protected void scoreOrder(Map<String, Object> map) {
        // The "house_keep" type tells the score screen which service the "appointid" belongs to.
        startFragmentForResult(
                new ServiceScoreFrag().setArgument(new String[]{"s_type", "s_order_id"},
                        new Object[]{"house_keep", map.get("appointid")}), 0);
    }
}
