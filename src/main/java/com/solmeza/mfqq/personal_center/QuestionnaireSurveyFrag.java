/*
 * Lists the surveys available to the session in a recycler list and opens a tapped survey's page
 * in a web fragment. openUrl requests the list, and onConnComplete parses each entry's id, text,
 * url and sort and passes them to insertAllData. convertItem shows each title, and a tap pushes an
 * UltimateWebFrag built from the entry's url and this screen's title.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * @description: 问卷调查
 * ---------------
 */

public class QuestionnaireSurveyFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {

    protected UltimateMaterialRecyclerView lv;

    @Override
    public void initView() {
        super.initView();
        // Caches the recycler that the base initView creates, so this line must come after
        // super.initView().
        lv = getUltimateRecycler();
    }

    @Override
    public void buildEmptyView() {
        // The empty state uses a simple text layout, and its text1 view is set to the no-surveys
        // message.
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无调查");
    }

    @Override
    protected void convertItem(Object itemData, UltimateRecycleHolder holder, int position) {
        Map<String, Object> mapSurvey = (Map<String, Object>) itemData;
        // Only the title is bound here; the url is read from the same map when the item is tapped.
        holder.setText(R.id.tv_shop_name, mapSurvey.get("text"));//text - 问卷标题
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("问卷调查");
        setOnFlexibleClickListener();//设置点击事件
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);//设置点击监听
        removeCurrentItemDecoration();//移除分割线
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/aboutus/question", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        List<Map<String, Object>> listFollow = JsonFormat.formatArray(result, new String[]{"id", "text", "url", "sort"});//id-问卷id ;text-问卷标题;url-问卷链接地址;sort-排序
        // Every reply is treated as the full survey list, since the request id is not checked.
        insertAllData(listFollow, true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surey_item;
    }

    @Override
    public void onRecycleItemClickListener(Object item, View itemView, int position, long id, int viewType) {
        Map<String, Object> mapSurvey = (Map<String, Object>) item;
        // Opens the survey url in a web fragment that carries the same title as this list.
        replaceFragment(new UltimateWebFrag().setArgument(new String[]{"s_web_load_url", "s_flex_title"}, new Object[]{mapSurvey.get("url"), getFlexTitle()}), true);
    }
}
