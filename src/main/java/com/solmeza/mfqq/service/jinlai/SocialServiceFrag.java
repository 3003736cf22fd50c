/*
 * Shows a list of people from a server endpoint as name cards, with pull-to-refresh reloading the
 * first page. Each response replaces the list field, and item clicks read that field by position.
 * A click computes the person's age and opens OldPeopleInfoFrag with name, age, health and phone.
 * Load-more is registered but does nothing, so only the first page is ever requested.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description：公益信息
 */

public class SocialServiceFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener
        , UltimateRecycleAdapter.OnItemClickListener
        , UltimateRecyclerView.OnLoadMoreListener{
    /**
     * Set from each response to the server's curPage plus one. No request here reads it.
     */
    protected String mPage;
    private String Uri = "/jinlai/old/index";
    /**
     * The items of the most recent response. The click handler looks up tapped rows here by
     * position.
     */
    private List<Map<String,Object>> list;
    public SocialServiceFrag() {
        // Turns the relative path into the absolute address used by openUrl.
        Uri = Cons.URL.BASE+Uri;
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        // Insets the list by 13 dp left and right and 10 dp top and bottom.
        getRecyclerView()
                .setPadding((int) ScreenInfo.dip2Px(13),(int) ScreenInfo.dip2Px(10)
                        ,(int) ScreenInfo.dip2Px(13),(int) ScreenInfo.dip2Px(10));
        // Drops the default divider so the only gap between cards is the 10-unit vertical
        // decoration, which uses the list background colour.
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getContext(), LinearLayout.VERTICAL, 10, getColor(R.color.c_f5f5f5)));
        setOnLoadMoreListener(this);
        getRecyclerView().setVerticalScrollBarEnabled(false);

    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        View emptyView = getEmptyView();
        TextView text = (TextView) emptyView.findViewById(R.id.text1);
        TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
        text.setText("暂无公益信息");
        tvIc.setText(R.string.text_ic_gift);
    }

    @Override
    public void openUrl() {
        openUrl(Uri,new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_social_service;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Log.d("ScoialServiceFrag",result);
        Map<String,Object> map = JsonFormat.formatJson(result, "total", "curPage", "list");
        // Unlike the field-filtered parsing elsewhere, every field of each item is kept, because
        // the click handler needs name, birth, health and mobile.
        list = JsonFormat.formatAllArray(map.get("list"));
        Log.d("ScoialServiceFrag",list.size()+"");
        // curPage must be integer text. For example, "1" stores "2".
        mPage = String.valueOf(Integer.valueOf(map.get("curPage").toString())+1);
        insertDataCompat(list,result,which,tag);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long itemId, int clickType) {
        // Reads from the stored list rather than the data argument, so position must index the
        // latest response.
        Map<String,Object> map = list.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("name",map.get("name").toString());
        //获取当前年
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String nowYear = simpleDateFormat.format(new Date());;
        //年龄 = 当前年 - 出生年
        bundle.putString("age",String.valueOf(Integer.valueOf(nowYear)-Integer.valueOf(map.get("birth").toString().split("/")[0])));
        bundle.putString("health",map.get("health").toString());
        // The server's mobile field is passed under the key "phone".
        bundle.putString("phone",map.get("mobile").toString());
        OldPeopleInfoFrag oldPeopleInfoFrag = new OldPeopleInfoFrag();
        oldPeopleInfoFrag.setArguments(bundle);
        replaceFragment(oldPeopleInfoFrag,false);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Scales the head image height to the 338 reference value.
        Compatible.compatHeight(holder.getView(R.id.iv_head),338);
        holder.setText(R.id.tv_name,((Map<String,Object>)data).get("name"));
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the first-page request, and its response replaces the list.
        openUrl();
    }


    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {

    }
}
