/*
 * Shows the tracking history of one parcel. openUrl reads the express name and number arguments
 * into fields and queries searchOnline. initEvent builds a header with those values, the status
 * text and a company image. onConnComplete maps the state code to a label and inserts the trace
 * entries. It also loads the photo into the header. convertItem draws each entry as a timeline
 * step.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.CommunityNotifyFrag;

import java.util.HashMap;
import java.util.Map;

/**
 * 快递查询界面
 */
public class ExpressQueryFrag extends CommunityNotifyFrag {

    private TextView tvLogisticsStatus;//物流状态
    private ImageView iv;
    /**
     * Maps the server's state code to a label; "" maps to "无", and any other unlisted code yields
     * null.
     */
    private Map<String, String> expressState = new HashMap<>();
    private String orderNum;
    private String expressName;

    /**
     * The table is filled once, in the constructor, so it is ready before any response arrives.
     */
    public ExpressQueryFrag() {
        expressState.put("0", "在途");
        expressState.put("1", "揽件");
        expressState.put("2", "疑难");
        expressState.put("3", "签收");
        expressState.put("4", "退签");
        expressState.put("5", "派件");
        expressState.put("6", "退回");
        expressState.put("", "无");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_express_query);
    }

    /**
     * Left empty, so no empty view is built for this list.
     */
    @Override
    public void buildEmptyView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Passing null leaves the trace rows with no click handling.
        setOnItemClickListener(null);
        // Removes the list's current item divider, since the timeline line drawn in convertItem
        // separates the entries.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_express_query_header, null);
        tvLogisticsStatus = (TextView) headerView.findViewById(R.id.tv_logistics_status);
        iv = (ImageView) headerView.findViewById(R.id.iv_img);
        Compatible.compatSize(iv, 150);
        // Uses orderNum and expressName, which openUrl fills from the arguments.
        setText(new View[]{headerView.findViewById(R.id.tv_express_order_num), headerView.findViewById(R.id.tv_express_company)},
                new Object[]{"物流单号 : " + orderNum, expressName});
        lv.setParallaxHeader(headerView);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_express_query_item;
    }

    @Override
    public void openUrl() {
        Map temp = getArgument(new String[]{"s_express_name", "s_orderNum"});
        expressName = (String) temp.get("s_express_name");
        orderNum = (String) temp.get("s_orderNum");
        openUrl(Cons.URL.BASE + "/service/express/searchOnline", new RequestParams(new String[]{"sess_id", "express_name", "orderNum"},
                new String[]{getSessId(), expressName, orderNum}), false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        lv.onRefreshComplete();
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ischeck", "status", "condition", "state", "data", "exp_photo"});
        // The state string is looked up in expressState; for example "3" shows 签收 in the formatted
        // status text.
        setText(tvLogisticsStatus, getString(R.string.text_f_logistics_state, expressState.get(map.get("state"))));
        // The "data" field is itself a JSON array, and each element keeps time, context and ftime.
        adapter.insertAll(JsonFormat.formatArray(map.get("data"), new String[]{"time", "context", "ftime"}), true);
        UltimateImageLoaderHelper.loadImage(map.get("exp_photo"), iv);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_status, map.get("context"));
        holder.setText(R.id.tv_time, map.get("ftime"));
        View vTemp = holder.getView(R.id.v_temp);
        // A new 1dp-wide, full-height, centred layout is built on every bind, so rules from a
        // recycled row never carry over.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) ScreenInfo.dip2Px(1.0F), RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Position 1 gets the larger marker, blue colours and a line starting below its marker;
        // every other position gets the small grey style.
        if (position == 1) {
            lp.addRule(RelativeLayout.BELOW, R.id.iv_img);
            Compatible.compatSize(holder.getView(R.id.iv_img), 40);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_18b4ed);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_53ccde));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_53ccde));
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_img), 20);
            holder.setBackgroundResource(R.id.iv_img, R.drawable.bg_oval_solid_999999);
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setTextColor(R.id.tv_time, getResources().getColor(R.color.c_999999));
        }
        // Applied after the position rule is added, so the line follows the marker style chosen
        // above.
        vTemp.setLayoutParams(lp);
    }
}
