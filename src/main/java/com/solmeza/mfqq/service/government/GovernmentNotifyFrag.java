/*
 * Lists government notices in a paged list with pull-to-refresh and load-more, plus a thin grey
 * spacer header. Each reply's page number plus one is kept for the next load-more request. Tapping
 * a row opens a detail page in UserAgreementFrag, passing the session id and the row's notify_id
 * as paired key and value arrays. GovernmentPropagateFrag extends this class and inherits its
 * header, listeners and refresh.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.util.DateFormat;

import java.util.List;
import java.util.Map;

/**
 *"政府公告"
 */
public class GovernmentNotifyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener, UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Next page to send on load-more, derived from the last reply's "page" plus one; it is null
     * before any reply.
     */
    private String mPage;
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        // A plain View becomes a spacer header coloured c_f5f5f5. Its height of 13 dp is set after
        // adding, through header index 0, so this must stay the first header added.
        View v=new View(getActivity());
        v.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        addHeaderView(v);
        ((View) getHeaderViewList().get(0)).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)ScreenInfo.dip2Px(13)));
        setOnLoadMoreListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无公告");
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_government_notify_item;
    }


    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/government/notify/index",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Logs the raw response text under the tag "result++++" before parsing.
        Log.d("result++++",result);
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list"});
        // Example: page 3 in the reply gives mPage "4" for the next load-more.
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString())+1);
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"notify_id", "title", "image","create_time"});
        insertDataCompat(list, result, which, tag);
    }


    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        UltimateImageLoaderHelper.loadImage(map.get("image"), (ImageView) holder.getView(R.id.iv_img));
        holder.setText(R.id.text1, map.get("title"));
        // create_time is multiplied by 1000 before formatRelativeDate, so a value of 120 becomes
        // 120000.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.parseLong(map.get("create_time").toString()) * 1000));
    }

    @Override
    public void onRefresh() {
        // Refresh calls openUrl(), so a subclass that overrides openUrl changes what refresh
        // loads.
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        openUrl(Cons.URL.BASE+"/government/notify/index",new RequestParams(new String[]{"sess_id","page"},new String[]{getSessId(),mPage}),false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int position, long id, int holderType) {
        // The "keys" and "values" arrays pair up by index: sess_id with the session id and
        // notify_id with the tapped row's id. The detail screen reuses the current bar title and
        // the gov_detail URL.
        Bundle bundle=new Bundle();
        bundle.putStringArray("keys",new String[]{"sess_id","notify_id"});
        bundle.putStringArray("values",new String[]{getSessId(),((Map<String,Object>)data).get("notify_id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"},new Object[]{getFlexTitle(),Cons.URL.BASE+"/government/notify/gov_detail"}).appendArguments(bundle),true);
    }
}
