/*
 * Lists entertainment programme entries from the server page by page and opens a detail page for a
 * tapped entry. It reuses the list, paging and empty-view behaviour of ShopPromotionFrag. The
 * first request and each load-more request go to the same endpoint, and each response sets mPage
 * for the next page.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.shopping.ShopPromotionFrag;

import java.util.List;
import java.util.Map;

/**
 * @description：尽享娱乐
 */

public class RelaxFrag extends ShopPromotionFrag {
    /**
     * Holds only the relative path until the constructor prefixes the base URL, so every request
     * below uses the absolute address.
     */
    private String Uri = "/jinlai/programguides/index";

    public RelaxFrag() {
        Uri = Cons.URL.BASE +Uri;
    }

    @Override
    public void openUrl() {
        // The first request sends only the session id, so the server picks the starting page.
        openUrl(Uri,new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView)getEmptyView().findViewById(android.R.id.text1)).setText("暂无娱乐活动");
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String,Object> map = JsonFormat.formatJson(result,"curPage","list");
        // mPage becomes the server's curPage plus one, as text: curPage "2" gives "3" for the next
        // loadMore. curPage must be integer text.
        mPage = String.valueOf(Integer.valueOf(map.get("curPage").toString())+1);
        // Only id, title and add_time are kept per item, and these are the only fields the holder
        // and click handler read.
        List<Map<String,Object>> list = JsonFormat.formatArray(map.get("list"),"id","title","add_time");
        insertDataCompat(list,result,which,tag);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatHeight(holder.getContentView(),240);
        Map<String,Object> map = (Map<String, Object>) data;
        // add_time arrives as Unix-time text and is shown as yyyy-MM-dd.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))),"yyyy-MM-dd"));
        holder.setText(R.id.tv_name,map.get("title"));
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Requests the page stored by the last onConnComplete.
        openUrl(Uri,new RequestParams(new String[]{"sess_id","page"},new String[]{getSessId(),mPage}),false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long itemId, int clickType) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys",new String[]{"sess_id","id"});
        // The detail page gets parallel keys and values arrays, with the clicked item's id paired
        // with "id".
        bundle.putStringArray("values",new String[]{getSessId(),((Map)data).get("id").toString()});
        replaceFragment(new UserAgreementFrag()
                .setArgument(new String[]{"s_title","s_url"},new Object[]{
                        getFlexTitle(),Cons.URL.BASE+"/jinlai/programguides/detail"
        }).appendArguments(bundle),true);
    }
}
