/*
 * Menu list of four fixed entries, each a map holding a display name, a drawable resource and a
 * fragment class. initEvent builds the list and registers itself as the item listener, convertItem
 * draws each row from the name and img keys, and a click creates the entry's fragment by
 * reflection and opens it with the entry name as its title argument.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultingReportFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
        // Insertion order is the on-screen order; every row needs the name, img and class keys,
        // since both convertItem and the click handler read them.
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("name", "旅游咨询");
        map.put("img", R.drawable.icon_consult);
        map.put("class", TravelConsultingFrag.class);
        data.add(map);
        map = new HashMap<>();
        map.put("name", "游客举报");
        map.put("img", R.drawable.icon_report);
        map.put("class", TravelReportFrag.class);
        data.add(map);
        map = new HashMap<>();
        map.put("name", "建议意见");
        map.put("img", R.drawable.icon_opinion);
        map.put("class", SuggestionFrag.class);
        data.add(map);
        map = new HashMap<>();
        map.put("name", "旅游资讯");
        map.put("img", R.drawable.information);
        map.put("class", InFormationFrag.class);
        data.add(map);
        insertAllData(data);
        setOnItemClickListener(this);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("咨询投诉");
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 90);
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, map.get("name"));
        // The img value is a drawable resource id, so it is loaded with the DRAWABLE load type
        // rather than from a URL.
        holder.setImageViewByAddress(map.get("img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_travel_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, final int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        try {
            UltimateFragment fragment = ((Class<UltimateFragment>) map.get("class")).newInstance();
            // The opened fragment receives the same text shown on the row as its s_flex_title
            // argument.
            fragment.setArgument(new String[]{"s_flex_title"}, new Object[]{map.get("name")});
            replaceFragment(fragment, true);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
