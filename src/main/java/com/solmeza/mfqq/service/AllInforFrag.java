/*
 * Shows one of two article lists, chosen by the "from" argument ("1" or "2"), each with its own
 * index endpoint, detail endpoint and image field. initEvent stores the argument and sets the
 * title; openUrl, which refresh also calls, loads the list with flag 1. A tapped row requests its
 * detail with flag 2, and that detail's title and content open in WebViewDataFrag. With any other
 * argument value, no request is made, no title is set and no image is loaded.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.WebViewDataFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllInforFrag extends UltimateNetFrag implements OnRefreshListener,UltimateRecycleAdapter.OnItemClickListener {

    UltimateMaterialRecyclerView recyclerView;
    /**
     * The "from" argument; the requests, the title and the image field in each row all branch on
     * it.
     */
    private Object argument;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

        switch (flag){
            case 1:
                List<Map<String, Object>> mList = JsonFormat.formatArray(result,new String[]{"title","icon","id","image"});
                // Replaces the contents of the same list the adapter holds, rather than swapping
                // the list object, so the adapter sees the new data.
                list.clear();
                list.addAll(mList);
                recyclerView.getAdapter().notifyDataSetChanged();
                // Stops the pull-to-refresh indicator after the data is in place.
                recyclerView.onRefreshComplete();
                break;
            case 2:
                Map<String, Object> map= JsonFormat.formatJson(result,new String[]{"title","content"});
                WebViewDataFrag frag = new WebViewDataFrag();
                // Only the title and content of the detail are forwarded to the web view fragment.
                frag.setArgument(new String[]{"title","content"},new Object[]{map.get("title"),map.get("content")});
                replaceFragment(frag,true);
                break;
        }


    }

    @Override
    public void openUrl() {
        if (!isEmpty(argument)){
            if ("2".equals(argument)){//特色活动
                openUrl(Cons.URL.BASE + "/service/attractions/index",
                        new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
            }else if ("1".equals(argument)){//美丽靖江
                openUrl(Cons.URL.BASE + "/service/beautiful/index",
                        new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
            }
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.layout_allinfor;
    }

    @Override
    protected void initView() {
        recyclerView = (UltimateMaterialRecyclerView) findViewById(R.id.rv_infor);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(new AllInfoListAdapter(getActivity(),list,R.layout.frag_allinfo_item));

        recyclerView.setOnItemClickListener(this);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Stored before the superclass setup runs, so it is already set for anything that setup
        // triggers.
        argument = getArgument(new String[]{"from"}).get("from");
        super.initEvent(savedInstanceState);

        setOnFlexibleClickListener();
        if (!isEmpty(argument)){
            if ("1".equals(argument)){
                setFlexTitle("美丽靖江");
            }else if ("2".equals(argument)){
                setFlexTitle("特色活动");
            }
        }


    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the list through the same request as the first load.
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {
        // The row's map; String.valueOf turns a missing id into the text "null" rather than
        // throwing.
        Map<String, Object> map= (Map<String, Object>) o;
        if (!isEmpty(argument)){
            if ("1".equals(argument)){//美丽靖江
                openUrl(Cons.URL.BASE + "/service/beautiful/detail",
                        new RequestParams(new String[]{"sess_id","id"}, new String[]{getSessId(),String.valueOf(map.get("id"))}), 2);
            }else if ("2".equals(argument)){//特色活动
                openUrl(Cons.URL.BASE + "/service/attractions/detail",
                        new RequestParams(new String[]{"sess_id","id"}, new String[]{getSessId(),String.valueOf(map.get("id"))}), 2);
            }
        }
    }

    class AllInfoListAdapter extends UltimateRecycleAdapter<Map<String,Object>>{
        public AllInfoListAdapter(Context context, List<Map<String,Object>> datum, int resItemID) {
            super(context, datum, resItemID);
        }

        /**
         * Binds a row's title, then loads its image from the "icon" field when the argument is "1"
         * or from the "image" field when it is "2".
         */
        @Override
        protected void convert(Map<String, Object> map, UltimateRecycleHolder holder, int position) {

            holder.setText(R.id.tv_title,map.get("title"));

            if (!isEmpty(argument)){
                if ("1".equals(argument)){//美丽靖江
                    holder.setImageViewByAddress(map.get("icon"),R.id.iv, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                }else if ("2".equals(argument)){//特色活动
                    holder.setImageViewByAddress(map.get("image"),R.id.iv, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                }
            }


        }
    }

    /**
     * Initialised with the fragment, so it already exists when initView hands it to the adapter.
     */
    List<Map<String,Object>> list = new ArrayList<>();


}
