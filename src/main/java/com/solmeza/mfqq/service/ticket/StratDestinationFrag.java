/*
 * Lets the user pick a departure station from the server's list and returns it to the calling
 * activity. openUrl and onRefresh both request the start-station list with request code 1 and
 * blank station filters. onConnComplete parses each entry's station_id and station_name and
 * rebinds a ListView that lives inside the recycler's header. Tapping a station stores its name
 * and id and goes through onRightClickListener, which puts them into a RESULT_OK intent before the
 * base class handles the right-button action. The recycler's item layout is 0 and convertItem
 * binds nothing, so the stations appear only in the header ListView.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StratDestinationFrag extends UltimateRecyclerFrag implements OnRefreshListener ,View.OnClickListener{

    private ListView lv;
    private DestinationAdaper adapter;
    private List<Map<String, Object>> maps;
    /**
     * Station ids, filled in response order by addListData and kept parallel to stopName.
     */
    ArrayList<String> shortName = new ArrayList<String>();
    /**
     * Station names, at the same indexes as shortName.
     */
    ArrayList<String> stopName = new ArrayList<String>();
    private LinearLayout llC;
    private LinearLayout llQby;
    private LinearLayout llZ;
    private String startId;
    private String startName;


    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("始发站");
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // The adapter and click listener are rebuilt on every response. llZ is shown only when
        // the response holds stations.
        maps = JsonFormat.formatArray(result, "station_id", "station_name");
        if (maps.size() > 0)
            llZ.setVisibility(View.VISIBLE);
        else
            llZ.setVisibility(View.GONE);
        addListData();
        adapter = new DestinationAdaper(getActivity(), maps, R.layout.item_qby_t);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes maps directly, which holds because the ListView's adapter
                // is built on the same maps list and no header views are added to that ListView.
                addStopName(maps.get(position).get("station_name").toString(), maps.get(position).get("station_id").toString());
            }
        });
        // The base handler runs last, after the header list is already bound.
        super.onConnComplete(result, which, tag);
    }

    private void addStopName(String name, String id) {
        startName = name;
        startId = id;
        onRightClickListener();
    }
    @Override
    public void onRightClickListener() {
        // If this runs before any station was tapped, startName and startId are still null, and so
        // are both extras.
        Intent intent = new Intent();
        intent.putExtra("station_name",startName);
        intent.putExtra("station_id",startId);
        setResult(Activity.RESULT_OK, intent);
        Log.d("spffff",startName+"/"+startId);
        super.onRightClickListener();
    }

    /**
     * Rebuilds both lists from maps; clearing them first keeps entries from an earlier response
     * from piling up.
     */
    private void addListData() {
        shortName.clear();
        stopName.clear();
        for (int i = 0; i < maps.size(); i++) {
            shortName.add(maps.get(i).get("station_id").toString());
            stopName.add(maps.get(i).get("station_name").toString());
        }
    }

    @Override
    public void onConnError(String result, int which, Object... tag) {
        super.onConnError(result, which, tag);
    }

    @Override
    protected void initView() {
        super.initView();
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.lay_destination_head, null);
        addHeaderView(head);
        lv = (ListView) head.findViewById(R.id.lv_qby);
        llC = (LinearLayout) head.findViewById(R.id.ll_qby_c);
        llQby = (LinearLayout) head.findViewById(R.id.ll_qby);
        // The ll_qby section is shown at once, while llZ's visibility is set per response.
        llQby.setVisibility(View.VISIBLE);
        llZ = (LinearLayout) head.findViewById(R.id.ll_qby_visibility_z);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setOnRefreshListener(this);
        setListBackgroundColor(getColor(R.color.c_f0f0f0));
    }

    @Override
    public int getItemViewRes() {
        return 0;
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {

    }

    @Override
    public void openUrl() {
        // super.openUrl() runs before the explicit request; onRefresh sends the same request
        // without it.
        super.openUrl();
        openUrl(Cons.URL.BASE + "/service/station2/getStartStation", new RequestParams(new String[]{"sess_id", "CarryStaId", "CarryStaName", "StopName"},
                new String[]{getSessId(), "", "", ""}),1);
    }
    @Override
    public void onRefresh() {
        openUrl(Cons.URL.BASE + "/service/station2/getStartStation", new RequestParams(new String[]{"sess_id", "CarryStaId", "CarryStaName", "StopName"},
                new String[]{getSessId(), "", "", ""}),1);
    }

    class DestinationAdaper extends CommonAdapter {

        public DestinationAdaper(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        protected void convert(Object data, Holder holder, int position) {
            // Each header row shows only the station name; the click handler reads the id from
            // maps.
            holder.setText(R.id.tv_qby_name, ((Map) data).get("station_name"));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
