/*
 * Lists shop activities by reusing the promotion list screen with its own endpoint and row
 * binding. openUrl posts the session id to the activity list endpoint, and onConnComplete branches
 * on the reply's type field. A "list" reply fills the rows, and a "detail" reply skips the list
 * and opens that one promotion's detail screen. Load-more is switched off, so only the initial
 * load and refreshes fetch data.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 活动展示界面
 */

public class ActivityShowListFrag extends ShopPromotionFrag {


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // Passing null removes the load-more callback inherited from the promotion screen; the
        // request below carries no page parameter.
        setOnLoadMoreListener(null);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/activity/get_activity_list", new RequestParams(
                new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {

        // Refresh is ended before branching, so the indicator stops whatever type the reply
        // carries.
        onRefreshComplete();
        Object type;
        Map<String, Object> data;
        data = JsonFormat.formatJson(result, new String[]{"type", "data"});
        type = data.get("type");
        // A "list" reply becomes one map per promotion with the nine listed keys; a "detail"
        // reply's data is parsed as a single promotion with the same keys.
        if (type.equals("list"))
            insertAllData(JsonFormat.formatArray(data.get("data"),
                    new String[]{"promotion_id", "promotion_name", "promotion_detail",
                            "promotion_background", "status", "promotion_type", "relevance_id",
                            "start_time", "end_time"}), true);
        else if (type.equals("detail")) {
            data = JsonFormat.formatJson(data.get("data"), new String[]{"promotion_id",
                    "promotion_name", "promotion_detail", "promotion_background", "status", "promotion_type", "relevance_id",
                    "start_time", "end_time"});
            // The promotion's relevance_id, promotion_type and promotion_background become the
            // detail screen's s_id, s_type and s_img, with b_is_finish set to true.
            replaceFragment(new ShopPromotionDetailFrag()
                    .setArgument(new String[]{"s_id", "s_type", "s_img", "b_is_finish"},
                            new Object[]{data.get("relevance_id"), data.get("promotion_type"),
                                    data.get("promotion_background"), true}), true);
        }
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        // start_time and end_time are Unix timestamps read through String.valueOf and
        // Long.valueOf, so a missing value becomes "null" and fails to parse; both dates fill the
        // promotion date format string as yyyy-MM-dd.
        holder.setText(R.id.tv_date, getString(R.string.text_f_promotion_date,
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("start_time"))), "yyyy-MM-dd"),
                DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("end_time"))), "yyyy-MM-dd")));
        holder.setText(R.id.tv_name, map.get("promotion_name"));
    }
}
