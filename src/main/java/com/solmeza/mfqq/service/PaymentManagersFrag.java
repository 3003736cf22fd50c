/*
 * Lists payment categories: two fixed entries, property fee and living payments, at positions 0
 * and 1, followed by the types returned from the server. The fixed pair is shown at once in
 * initEvent and rebuilt in front of the server list when the reply arrives. A tap is routed by
 * position, so the fixed entries open their own fragments and each later entry opens AfforestFrag
 * with that type's id and name.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentManagersFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {
    private List<Map<String, Object>> list;
    protected UltimateMaterialRecyclerView lv;

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder helper, int position) {
        // Each row shows only the type value; the fixed entries carry no other keys.
        helper.setText(R.id.tv_name, ((Map<String, Object>) item).get("type"));
    }

    @Override
    public void initView() {
        super.initView();
        lv = getUltimateRecycler();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        list = new ArrayList<>();
        Map<String, Object> propertyFee = new HashMap<>();
        propertyFee.put("type", "物业费");
        // Inserted before any server reply so the two fixed entries are visible at once.
        list.add(0, propertyFee);
        Map<String, Object> lifePayManager = new HashMap<>();
        lifePayManager.put("type", "生活缴费");
        list.add(1, lifePayManager);
        insertAllData(list);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无缴费管理");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_payment_managers_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Customizefee/get_type",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                false);
    }

    @Override
    public void onConnComplete(String respond, int requestCode, Object... compaments) {
        // The server list replaces the local one, so the fixed pair is inserted again; with server
        // types A and B the rows become property fee, living payments, A, B.
        list = JsonFormat.formatArray(respond, new String[]{"id", "type", "delete", "create_time", "zone_id"});
        Map<String, Object> propertyFee = new HashMap<>();
        propertyFee.put("type", "物业费");
        list.add(0, propertyFee);
        Map<String, Object> lifePayManager = new HashMap<>();
        lifePayManager.put("type", "生活缴费");
        list.add(1, lifePayManager);
        insertAllData(list, true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map map = (Map) data;
        // Positions 0 and 1 are the fixed entries; position 2 and above map to the server type at
        // position minus two, so tapping position 2 passes A's id and type.
        if (position == 0) {
            replaceFragment(new PropertyFeeFrag(), true);
        } else if (position == 1) {
            replaceFragment(new LifePayManagerFrag(), true);
        } else {
            replaceFragment(new AfforestFrag().setArgument(new String[]{"s_id", "s_type"}, new Object[]{map.get("id"),map.get("type")}), true);
        }
    }
}
