/*
 * Shows a paged list of scenic-spot tickets from the server, where tapping a row opens its detail
 * screen. openUrl asks for the first page with only the session id, and loadMore asks for the page
 * held in mPage. onConnComplete parses each reply, sets mPage to the reply's page plus one,
 * records Total, adds the row count to Size and hands the rows to insertDataCompat. A pull to
 * refresh runs openUrl again, and convertItem binds each row and opens TicketDetailFrag with the
 * row's id.
 */
package com.solmeza.mfqq.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 景点门票
 */

public class TicketFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {


    @Override
    public void openUrl() {
        super.openUrl();
        // No "page" is sent here, so the server chooses the starting page; the parent openUrl runs
        // first.
        openUrl(Cons.URL.BASE + "/ticket/scenic/index", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(0xfff0f0f0);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("景点");
        setOnFlexibleClickListener();
    }


    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
        // mPage is kept as a string for RequestParams: a reply with page 1 gives "2", so the next
        // loadMore asks for page 2.
        mPage = (Integer.valueOf(map.get("page").toString()) + 1) + "";
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{"id", "name", "intro", "image", "longitude", "latitude"});
        Total = Integer.valueOf(map.get("total").toString());
        // Size adds up the rows received across pages: two pages of 10 rows give 20.
        Size += list.size();
        insertDataCompat(list, result, which, tag);
        onRefreshComplete();
    }


    @Override
    public int getItemViewRes() {
        return R.layout.item_ticket;
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Declared final so the click listener below can read the row's id.
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_title, map.get("name"));
        holder.setText(R.id.tv_content, map.get("intro"));
        // toString is called on "image", so each row must carry an image value.
        Glide.with(getActivity()).load(map.get("image").toString()).into((ImageView) holder.getView(R.id.img));
        holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bd = new Bundle();
                // The id goes to the detail screen as a string under the key "id".
                bd.putString("id", map.get("id").toString());
                replaceFragment(new TicketDetailFrag().setArgument(bd),true);
            }
        });
    }


    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // itemsCount and the position are ignored; the page to fetch comes only from mPage, which
        // the last reply set.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/ticket/scenic/index", 0, new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), mPage}));
    }
}
