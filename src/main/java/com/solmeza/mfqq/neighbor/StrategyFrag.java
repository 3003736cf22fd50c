/*
 * Shows a paged, pull-to-refresh list of strategy articles from the server's /sns/strategy/index
 * endpoint, sending the session id with each request. openUrl requests without a page parameter,
 * and loadMore sends mPage; each response in onConnComplete sets mPage to the returned page plus
 * one. Each row shows a title, a relative creation time and an image. Tapping a row opens
 * UserAgreementFrag on the detail URL with the session id and the article id.
 */
package com.solmeza.mfqq.neighbor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.util.DateFormat;

import java.util.List;
import java.util.Map;

public class StrategyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {
    @Override
    public void openUrl() {
        super.openUrl();
        // Refresh sends no "page" parameter, unlike loadMore.
        openUrl(Cons.URL.BASE + "/sns/strategy/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setListBackgroundColor(0xfff0f0f0);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
        // Stores the next page to request as a string. For example, a response with page 1 sets
        // mPage to "2" for the next loadMore.
        mPage = (Integer.valueOf(map.get("page").toString()) + 1) + "";
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"id", "title", "image", "create_time"});
        // Total comes from the server each time, while Size adds up the rows received across
        // responses and is not reset here.
        Total = Integer.valueOf(map.get("total").toString());
        Size += list.size();
        insertDataCompat(list, result, flag, tag);
        // Ends the pull-to-refresh indicator after the rows are inserted.
        onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("攻略");
        setFlexLeftText("");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_strategy;
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) o;
        holder.setText(R.id.tv_title, map.get("title"));
        // create_time is in seconds and is multiplied by 1000 for a millisecond time; for example,
        // 90 becomes 90000.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate((Long.valueOf(String.valueOf(map.get("create_time"))) * 1000)));
        // Glide loads the image URL into the row's ImageView, bound to the activity's lifecycle.
        Glide.with(getActivity())
                .load(map.get("image").toString())
                .into((ImageView) holder.getView(R.id.img));
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) o;
        Bundle bundle = new Bundle();
        // The "keys" and "values" arrays are matched by index, so the session id goes with
        // "sess_id" and the article id with "id".
        bundle.putStringArray("keys", new String[]{"sess_id", "id"});
        bundle.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"攻略详情", Cons.URL.BASE + "/sns/strategy/detail"}).appendArguments(bundle), true);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Shows the loading footer, then requests the page held in mPage.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/sns/strategy/index", new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}));
    }
}
