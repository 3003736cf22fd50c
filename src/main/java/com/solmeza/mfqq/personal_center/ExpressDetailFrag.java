/*
 * Shows tracking for one parcel. initView reads the courier number argument, builds a list whose
 * header holds the company, number and delivery state, and requests tracking data from the courier
 * endpoint. When the reply comes, onConnComplete refills the shared arrList that the adapter was
 * built on with status and time entries. It then fills the header views and notifies the adapter.
 * The header views must be found before the reply arrives, which is why initHeadView runs inside
 * initView.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressDetailFrag extends UltimateNetFrag {
    View headerView;
    LayoutInflater inflater;
    private Map<String, Object> argument;
    private TextView express_company;//快递公司
    private TextView express_number;//快递号
    private TextView express_type;//状态


    UltimateMaterialRecyclerView recyclerView;
    /**
     * This is the same list instance the adapter holds; it is cleared and refilled in place, so
     * the adapter sees the new entries.
     */
    List<Map<String, Object>> arrList = new ArrayList<>();

    @Override
    public void onConnComplete(String jstr, int b, Object... objects) {
        Log.d("kin_w", "-----我来看看数据的返回----" + jstr);
        Map<String, Object> map = JsonFormat.formatJson(jstr, "list", "issign", "type", "number", "deliverystatus");
        // Each tracking entry keeps only its status text and time.
        List<Map<String, Object>> listm =JsonFormat.formatArray(map.get("list"), "status", "time");
        arrList.clear();
        arrList.addAll(listm);
        express_company.setText(map.get("type").toString());
        express_number.setText(map.get("number").toString());
        // Delivery codes 1 to 4 map to in transit, out for delivery, signed for and failed
        // delivery; any other code leaves the status text as it was.
        switch (Integer.parseInt(map.get("deliverystatus").toString())) {
            case 1:
                express_type.setText("在途中");
                break;
            case 2:
                express_type.setText("派件中");
                break;
            case 3:
                express_type.setText("已签收");
                break;
            case 4:
                express_type.setText("派送失败");
                break;
        }
        // The adapter reads arrList directly, so this redraws the rows with the entries just
        // added.
        recyclerView.getAdapter().notifyDataSetChanged();

    }


    @Override
    protected int setContentView() {
        return R.layout.frag_service_tour;
    }

    @Override
    protected void initView() {


        argument = getArgument("courier_number");
        setOnFlexibleClickListener();
        setFlexTitle("查看物流");

        inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the recycler view attaches it as its header.
        headerView = inflater.inflate(R.layout.lay_express_head, null, false);
        initHeadView();

        recyclerView = (UltimateMaterialRecyclerView) findViewById(R.id.rv_service_tour);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        UltimateItemDecoration ultimateItemDecoration = new UltimateItemDecoration(getActivity(), 1, 1, Color.parseColor("#ffffff"));
        recyclerView.addItemDecoration(ultimateItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNormalHeader(headerView);
        recyclerView.setAdapter(new TourRecycleAdapter(getActivity(), arrList, R.layout.lay_express_item));

        // The argument must carry courier_number, which is sent with the session id as the number
        // parameter.
        openUrl(Cons.URL.BASE + "/user/myorder/showCourier",
                new RequestParams(new String[]{"sess_id", "number"}, new String[]{getSessId(), argument.get("courier_number").toString()}));
        Log.d("kin_w", "----看看路径对么---" + Cons.URL.BASE + "/user/myorder/showCourier");
        Log.d("kin_w", "----看看数值对么---" + argument.get("courier_number").toString());

    }

    private void initHeadView() {
        express_number = (TextView) headerView.findViewById(R.id.express_number);
        express_company = (TextView) headerView.findViewById(R.id.express_company);
        express_type = (TextView) headerView.findViewById(R.id.express_type);

    }


    /**
     * Fills each row's time and content views from one tracking entry map.
     */
    class TourRecycleAdapter extends UltimateRecycleAdapter<Map<String, Object>> {

        public TourRecycleAdapter(Context context, List<Map<String, Object>> datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Map<String, Object> item, UltimateRecycleHolder holder, int position) {

            holder.setText(R.id.express_time, item.get("time"));
            holder.setText(R.id.content, item.get("status"));
        }
    }


}
