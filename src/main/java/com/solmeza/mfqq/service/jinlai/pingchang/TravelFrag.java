/*
 * Lists travel services below a header whose ticket entry opens CarTcketInquiryFrag. initView
 * inflates and adds the header, openUrl fetches the list with the session id, and onConnComplete
 * inserts the bare JSON array. convertItem shows each title and loads its icon over HTTP.
 * Pull-to-refresh reloads the list. A tap opens UserAgreementFrag with the detail URL and keys and
 * values arrays for the session id and the item id, as the consulting list does.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.ticket.CarTcketInquiryFrag;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TravelFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Ticket entry in the header; its clicks go to onClick.
     */
    private LinearLayout llTicket;


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
    }

    @Override
    public void buildEmptyView() {
        // The empty state is a plain text view telling the user there are no travel services yet.
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无出行服务");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("出行服务");
    }

    @Override
    protected void initView() {
        super.initView();
        // Inflated with a null root, so layout params declared on the header's root element are
        // not applied.
        View headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_qby_trip_service, null);
        addHeaderView(headView);
        llTicket = (LinearLayout) headView.findViewById(R.id.ll_qby_ticket);
        // This is the only view given this click listener, so onClick needs no id check.
        llTicket.setOnClickListener(this);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/travel/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Runs for every bound row, including recycled ones, before the icon is loaded.
        Compatible.compatSize(holder.getView(R.id.iv_img), 90);
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, map.get("title"));
        // Requests the T_500 thumbnail size for each icon.
        holder.setImageViewByAddress(map.get("icon"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_500);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_travel_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        insertDataCompat(JsonFormat.formatAllArray(result), result, which, tag);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRecycleItemClickListener(Object item, View itemView, int type, long itemId, int itemState) {
        Map<String, Object> map = (Map<String, Object>) item;
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id", "id"});
        // keys and values are parallel arrays: sess_id pairs with the session id, and id pairs
        // with the tapped item's id.
        bundle.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                new Object[]{getFlexTitle(), Cons.URL.BASE + "/service/travel/detail"})
                .appendArguments(bundle), true);
    }

    @Override
    public void onClick(View v) {
        // Every click here comes from the header ticket entry and opens the inquiry screen.
        replaceFragment(new CarTcketInquiryFrag(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
