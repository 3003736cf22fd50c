/*
 * Shows one season's foods. It fetches the foods for the season id passed in the "type" argument,
 * and each row shows a cover image plus a horizontal strip of dishes from that food's nested
 * "list" array. Tapping the cover or a dish replaces this page with UserAgreementFrag, which loads
 * the food detail URL with sess_id and the item's id appended as keys and values. Pull-to-refresh
 * repeats the same request.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.List;
import java.util.Map;

/**
 * 美味详细Frag
 */

public class FoodDetailsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {

    @Override
    public void initFlexibleBar() {

    }

    @Override
    protected void initView() {
        super.initView();
        setOnRefreshListener(this);
        removeCurrentItemDecoration();
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_food_details;
    }

    @Override
    public void openUrl() {
        // The "type" argument must be present. FoodFrag sets it to the season id when it builds
        // each page.
        openUrl(Cons.URL.BASE+"/ticket/foods/index",new RequestParams(new String[]{"sess_id","season"},new String[]{getSessId(),getArguments().getString("type")}),false,new Object[]{});
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Keeps id, name, image and the nested list for each food. convertItem parses the nested
        // list again for each row.
        List<Map<String,Object>> list= JsonFormat.formatArray(result,"id","name","image","list");
        insertDataCompat(list,result,flag,tag);
    }

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String,Object> map = (Map<String, Object>) data;
        Glide.with(getApplicationContext()).load(map.get("image")).into((ImageView)holder.getView(R.id.img));
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recy);
        // Each row's inner RecyclerView gets its own horizontal manager and a fresh adapter on
        // every bind, because a recycled holder may have shown another food's dishes.
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Nested dish entries keep only id, name and image, which is all FoodAdapter reads.
        List<Map<String,Object>> datum = JsonFormat.formatArray(map.get("list"),"id","name","image");
        recyclerView.setAdapter(new FoodAdapter(getApplicationContext(),datum,R.layout.item_food_detailss));
        holder.setOnClickListener(R.id.img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // keys and values are parallel arrays: keys[0] pairs with values[0], so sess_id
                // and id must stay in the same order in both.
                bundle.putStringArray("keys", new String[]{"sess_id", "id"});
                bundle.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
                replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                        new Object[]{map.get("name").toString(), Cons.URL.BASE + "/ticket/foods/detail"}).appendArguments(bundle),true);
            }
        });
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    //适配器
    private class FoodAdapter extends UltimateRecycleAdapter{
        public FoodAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, UltimateRecycleHolder holder, int position) {
            final Map<String,Object> map = (Map<String, Object>) data;
            Glide.with(getApplicationContext()).load(map.get("image")).into((ImageView) holder.getView(R.id.img));
            holder.setText(R.id.tv,map.get("name"));
            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("keys", new String[]{"sess_id", "id"});
                    bundle.putStringArray("values",new String[]{getSessId(),map.get("id").toString()});
                    replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                            new Object[]{map.get("name").toString(), Cons.URL.BASE+"/ticket/foods/detail"}).appendArguments(bundle),true);
                }
            });
        }
    }


}
