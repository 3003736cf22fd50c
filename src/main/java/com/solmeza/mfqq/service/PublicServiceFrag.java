/*
 * Builds a public-service page as a vertical list of three titled sections, each holding a
 * four-column grid of entries. Section 0 comes from the travel index response. Sections 1 and 2
 * are fixed entries rebuilt on each response, each naming a drawable icon and a fragment class.
 * Tapping a section 0 entry opens UserAgreementFrag on the travel detail URL with the entry id.
 * Tapping a fixed entry instantiates its class by reflection and passes the title.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.HotLineFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.InFormationFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.SuggestionFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TravelConsultingFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TravelReportFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共服务
 */
public class PublicServiceFrag extends UltimateNetFrag {
    /**
     * Outer list; it gets its layout manager in initView and a new adapter on every response.
     */
    private RecyclerView recyclerView;
    /**
     * data holds section 0 and is replaced by each response. data2 and data3 are filled locally
     * and rebuilt in onConnComplete.
     */
    private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>(),
            data2 = new ArrayList<Map<String, Object>>(),
            data = new ArrayList<Map<String, Object>>();

    @Override
    protected int setContentView() {
        return R.layout.frag_public_service;
    }

    @Override
    public void openUrl() {
        //请求url
        openUrl(Cons.URL.BASE + "/service/travel/index", new RequestParams(
                new String[]{"sess_id"},
                new String[]{getSessId()}), false);

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {

        // The whole parsed array replaces section 0.
        data = JsonFormat.formatArray(result, new String[]{"id", "title", "icon"});
        // Clearing first keeps repeated responses from duplicating the fixed entries.
        data2.clear();
        data3.clear();
        // These three titles are the outer list's items; their order sets the section positions 0,
        // 1 and 2 that ServiceAdapter switches on.
        List<String> list = new ArrayList<String>();
        list.add("出行服务");
        list.add("游客服务");
        list.add("咨询投诉");
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "找公厕");
        map2.put("icon", R.drawable.icon_find_toilet);
        map2.put("class", NewToiletFrag.class);
        data2.add(map2);
        Map<String, Object> map21 = new HashMap<String, Object>();
        map21.put("title", "服务热线");
        map21.put("icon", R.drawable.icon_service_hotline);
        map21.put("class", HotLineFrag.class);
        data2.add(map21);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "旅游咨询");
        map3.put("icon", R.drawable.icon_tour_ask);
        map3.put("class", TravelConsultingFrag.class);
        data3.add(map3);
        Map<String, Object> map31 = new HashMap<String, Object>();
        map31.put("title", "游客举报");
        map31.put("icon", R.drawable.icon_visitor_report);
        map31.put("class", TravelReportFrag.class);
        data3.add(map31);

        Map<String, Object> map32 = new HashMap<String, Object>();
        map32.put("title", "建议意见");
        map32.put("icon", R.drawable.icon_advice);
        map32.put("class", SuggestionFrag.class);
        data3.add(map32);
        Map<String, Object> map33 = new HashMap<String, Object>();
        map33.put("title", "旅游资讯");
        map33.put("icon", R.drawable.icon_tour_message);
        map33.put("class", InFormationFrag.class);
        data3.add(map33);
        // The adapter is set only after all three lists are filled, because ServiceAdapter reads
        // these fields when rows bind.
        recyclerView.setAdapter(new ServiceAdapter(getApplicationContext(), list, R.layout.item_public_service));

    }

    @Override
    protected void initView() {
        setFlexTitle("公共服务");

        setOnFlexibleClickListener();

        recyclerView = (RecyclerView) findViewById(R.id.recy);
        // A vertical list, one row per section.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


    }

    private class ServiceAdapter extends UltimateRecycleAdapter {

        public ServiceAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            holder.setText(R.id.tv, o.toString());
            RecyclerView recy = (RecyclerView) holder.getView(R.id.recy);
            GridLayoutManager g = new GridLayoutManager(getActivity(), 4);
            recy.setLayoutManager(g);

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            String type = "";
            switch (position) {
                case 0:
                    list = data;
                    type = "0";
                    break;
                case 1:
                    list = data2;
                    type = "1";
                    break;
                case 2:
                    list = data3;
                    type = "2";
                    break;

            }

            recy.setAdapter(new ServiceDetailsAdapter(getContext(), list, R.layout.item_public_service_details, type));
        }
    }

    private class ServiceDetailsAdapter extends UltimateRecycleAdapter {
        private String type;

        public ServiceDetailsAdapter(Context context, List datum, int resItemID, String type) {
            super(context, datum, resItemID);
            this.type = type;
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) o;
            holder.setText(R.id.tv, map.get("title"));
            // Section 0 passes the icon value from the response; the fixed sections pass a
            // drawable resource id.
            Glide.with(getContext()).load(map.get("icon")).into((ImageView) holder.getView(R.id.img));
            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("0")) {
                        Bundle bundle = new Bundle();
                        // The keys and values arrays carry the detail request's parameters and are
                        // appended to the fragment arguments along with its title and URL.
                        bundle.putStringArray("keys", new String[]{"sess_id", "id"});
                        bundle.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
                        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                                new Object[]{map.get("title").toString(), Cons.URL.BASE + "/service/travel/detail"}).appendArguments(bundle), true);
                    } else {
                        try {
                            // The class needs an accessible no-argument constructor; if
                            // instantiation fails, the exception is printed and the tap does
                            // nothing.
                            UltimateFragment fragment = (UltimateFragment) ((Class) map.get("class")).newInstance();
                            fragment.setArgument(new String[]{"s_flex_title"}, new Object[]{map.get("title")});
                            replaceFragment(fragment, true);
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

        }
    }

}
