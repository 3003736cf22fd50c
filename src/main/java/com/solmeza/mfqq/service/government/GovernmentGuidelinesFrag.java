/*
 * Lists government service guidelines grouped by category. The list comes from the category
 * endpoint, whose reply holds parent categories, each with a son array of children. The reply
 * handler flattens all children into one list and records at which position each parent's header
 * belongs, then hands both to the adapter from HousekeepingServiceFrag. Tapping a child opens
 * GuidelinesEditFrag with that child's id, name and parsed text.
 */
package com.solmeza.mfqq.service.government;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.GuidelinesEditFrag;
import com.solmeza.mfqq.service.HousekeepingServiceFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GovernmentGuidelinesFrag extends HousekeepingServiceFrag {

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first; only its text1 label is replaced here.
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无政务服务");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Government/category",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The pull-to-refresh indicator is stopped before parsing, so it stops whatever the reply
        // holds.
        lv.onRefreshComplete();
        List<Map<String, Object>> data = JsonFormat.formatArray(result,
                new String[] {"icon", "cateid", "zone_id", "communityid", "son", "show", "parentid", "cate_name"});
        List<Map<String, Object>> list = new ArrayList<>();
        Map<Integer, Map<String, Object>> headerData = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            // A parent with no son entries is skipped entirely and gets no header.
            if (!isEmpty(data.get(i).get("son"))) {
                // The header is keyed by list.size() taken before that parent's children are
                // added, which is the index of its first child. For example, parents with 3 and 2
                // children get headers at 0 and 3.
                headerData.put(list.size(), data.get(i));
                list.addAll(JsonFormat.formatArray(data.get(i).get("son"), new String[]{
                        "cateid", "zone_id", "icon", "communityid", "show", "parentid", "cate_name", "text"}));
            }
        }
        adapter.insertAll(list, headerData, true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> data1 = (Map<String, Object>) data;
        // Each child's text field is itself a JSON object, and its title and content are parsed
        // here. Those two values are passed to the edit screen as s_text and s_content.
        Map<String, Object> json = JsonFormat.formatJson(data1.get("text"), new String[]{"title", "content"});
        replaceFragment(new GuidelinesEditFrag().setArgument(new String[] {
                "s_cateid", "s_cate_name", "s_text", "s_content"},
                new Object[] {data1.get("cateid"), data1.get("cate_name"), json.get("title"), json.get("content")}), true);
    }
}
