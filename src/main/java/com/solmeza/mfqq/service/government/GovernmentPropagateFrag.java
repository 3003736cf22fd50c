/*
 * Lists policy-promotion items by extending GovernmentNotifyFrag. It keeps the inherited spacer
 * header, refresh wiring and item-click registration, but swaps the endpoint, the parsed fields,
 * the row layout binding and the detail URL. The inherited onRefresh calls this class's openUrl,
 * so refresh also loads the policy index. Load-more uses this class's own page field.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import java.util.List;
import java.util.Map;

/**
 *"政府宣传"
 */
public class GovernmentPropagateFrag extends GovernmentNotifyFrag implements UltimateRecyclerView.OnLoadMoreListener {

    /**
     * The parent's mPage is private, so this field is separate. Only this class's onConnComplete
     * and loadMore read or write it.
     */
    protected String mPage;


    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/government/policy/index",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
    }


    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无政策宣传");
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list"});
        // Same page-plus-one rule as the parent, stored in this class's own mPage: page 1 gives
        // "2".
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString())+1);
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"policy_id", "title", "create_time", "image"});
        insertDataCompat(list, result, which, tag);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        // The image is loaded over HTTP at the T_300 thumbnail size instead of the parent's plain
        // loadImage.
        holder.setImageViewByAddress(map.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // Shows only the day in yyyy-MM-dd form. String.valueOf turns a missing create_time into
        // "null", which Long.valueOf then rejects.
        holder.setText(R.id.tv_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd"));
        holder.setText(R.id.text1, map.get("title"));
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        openUrl(Cons.URL.BASE+"/government/policy/index",new RequestParams(new String[]{"sess_id","page"},new String[]{getSessId(),mPage}),false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int position, long id, int holderType) {
        // Same detail flow as the parent, but keyed by policy_id and pointed at the policy_detail
        // page.
        Bundle bundle=new Bundle();
        bundle.putStringArray("keys",new String[]{"sess_id","policy_id"});
        bundle.putStringArray("values",new String[]{getSessId(),((Map<String,Object>)data).get("policy_id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"},new Object[]{getFlexTitle(),Cons.URL.BASE+"/government/policy/policy_detail"}).appendArguments(bundle),true);
    }
}
