/*
 * Shows a scrollable list of shop promotions fetched from the shop activity index endpoint with
 * the user's session id. The first load and every pull-to-refresh call the endpoint without a page
 * number, while load-more sends the page stored from the previous response. Each response is
 * parsed in onConnComplete, which records the next page and a shared base url before handing the
 * rows to the base class. Rows are bound in convertItem, and tapping one opens a detail fragment
 * with that row's id and title plus the stored base url.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class ShopPromotionFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Next page to request, as a string; it is written only in onConnComplete, so it stays null
     * until the first response arrives.
     */
    protected String mPage;
    /**
     * The "url" value from the latest response, passed unchanged to the detail fragment whichever
     * row is tapped.
     */
    private Object mBaseUrl;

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
        getRecyclerView().setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10));
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getContext(), 1, 10, getColor(R.color.c_f5f5f5)));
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
        text.setText("暂无活动");
        tvIc.setText(R.string.text_ic_gift);
    }


    @Override
    public void openUrl() {
        // Sends only sess_id, with no page, so the server decides which page comes back; onRefresh
        // reuses this request.
        openUrl(Cons.URL.BASE + "/shop/activity/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_promotion_item;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "list", "url"});
        mBaseUrl= map.get("url");
        List<Map<String, Object>> list = JsonFormat.formatAllArray(map.get("list"));
        // The next page is the returned page plus one, e.g. a response with page 2 makes the
        // following load-more ask for page "3".
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
        insertDataCompat(list, result, which, tag);

    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map) data;
        // The keys s_id, s_url and s_title pair by position with the row's id, the stored base url
        // and the activity name.
        replaceFragment(new ShopPromotionDetailFrag().setArgument(new String[]{"s_id", "s_url", "s_title"}, new Object[]{map.get("id"), mBaseUrl, map.get("activity_name")}), true);
    }


    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatHeight(holder.getView(R.id.iv_img), 450);
        Map<String, Object> map = (Map) data;
        // add_time is read as seconds and multiplied by 1000 to get milliseconds, so a value of 1
        // becomes 1000 before relative formatting.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(String.valueOf(map.get("add_time"))) * 1000l));
        holder.setText(R.id.tv_name, map.get("activity_name"));
        holder.setText(R.id.tv_describe, map.get("brief"));
        holder.setImageViewByAddress(map.get("activity_image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Shows the load-more indicator, then requests the page recorded from the last response
        // together with sess_id.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/shop/activity/index", new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}), false);
    }
}
