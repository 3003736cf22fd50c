/*
 * Lists travel-consulting topics and opens one as a page. openUrl fetches the list with the
 * session id, and the response is a bare JSON array, unlike the order list. Each row shows only
 * its title, with the image hidden. A tap opens UserAgreementFrag with the current title, the
 * detail URL and parallel keys and values arrays holding the session id and the item id.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.Map;

public class TravelConsultingFrag extends UltimateMaterialRecyclerFrag
        implements UltimateRecycleAdapter.OnItemClickListener {


    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/advisory/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String s, int which, Object... tag) {
        // The response itself is the array, with no wrapping key.
        insertDataCompat(JsonFormat.formatAllArray(s), s, which, tag);
    }

    @Override
    public void initFlexibleBar() {
        // No title is set here, but the click handler passes getFlexTitle() on as the detail page
        // title.
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void convertItem(Object item, UltimateRecycleHolder helper, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        helper.setText(R.id.tv_name, map.get("title"));
        // Shares the travel row layout, whose image slot this list does not use.
        helper.setVisibility(R.id.iv_img, View.GONE);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_travel_item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRecycleItemClickListener(Object item, View itemView, int type, long itemId, int itemState) {
        Map<String, Object> map = (Map<String, Object>) item;
        Bundle bundle = new Bundle();
        // keys and values are parallel: index 0 pairs sess_id with the session id, and index 1
        // pairs id with the tapped item's id.
        bundle.putStringArray("keys", new String[]{"sess_id", "id"});
        bundle.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                new Object[]{getFlexTitle(), Cons.URL.BASE + "/service/advisory/detail"})
                .appendArguments(bundle), true);
    }
}
