/*
 * Shows a scenic spot's details and the tickets on sale for a chosen date. openUrl loads the
 * detail with flag 1; that reply fills the image, name, address, intro and play items, and when
 * sale dates exist it selects the first one, shows up to four dates in a horizontal strip and
 * requests ticket lists for that date with flag 2. The flag 2 reply fills two lists, "ticket" and
 * "tickets", each hidden when empty, and ordering from either opens TicketsDetailFrag with type
 * "1" or "2". The Select flags and orderDate are shared by the strip, the calendar result handler
 * and the ticket requests. Location updates fill loc_now, which the navigation dialog needs.
 */
package com.solmeza.mfqq.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.scene.Calendar.MoreInfoCalendarActivity;
import com.solmeza.mfqq.shopping.WebViewDataFrag;
import com.solmeza.mfqq.util.TimeToDate;
import com.solmeza.mfqq.util.nav.Location;
import com.solmeza.mfqq.util.nav.NativeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TicketDetailFrag extends UltimateNetFrag implements BaiduLocationHelper.OnReceiveLocationListener, View.OnClickListener {
    private RecyclerView recyPlay, recyclerViewDate,recyclerViewTicket,recyclerViewTickets;
    private LinearLayout linPlay,linDate,linSelect;
    private TextView tvName, tvAddress;
    private Map<String, Object> mapInfo;
    private String intro;
    private Location loc_end, loc_now;
    private ImageView Img;
    /**
     * The sale date currently chosen; it is set from the first date, a strip tap or a calendar
     * result.
     */
    private String orderDate;
    private NestedScrollView mScrollview;
    /**
     * Selection flags indexed by strip position; they are sized to all sale dates, even though the
     * strip shows at most four.
     */
    public List<Boolean> Select = new ArrayList<>();
    public List<String> ticketDate = new ArrayList<>();
    /**
     * Filled only when there are four or more sale dates; its last slot can be swapped for a date
     * picked in the calendar.
     */
    public List<String> dateFour = new ArrayList<>();
    /**
     * Created only when sale dates exist; onActivityResult refreshes it after a calendar pick.
     */
    private TimeAdapter timeAdapter;
    private BaiduLocationHelper baiduLocationHelper;

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void openUrl() {
        super.openUrl();
        // The progress shown here is dismissed at the end of onConnComplete, after either branch.
        showProgress(1);
        openUrl(Cons.URL.BASE + "/ticket/scenic/detail", 0, new RequestParams(new String[]{"id","sess_id"},new String[]{getArguments().getString("id"),getSessId()}),1);

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            case 1:
                mapInfo = JsonFormat.formatJson(result, new String[]{"plays", "sale_date", "address", "name", "image", "content", "longitude", "latitude"});
                Glide.with((getActivity())).load(mapInfo.get("image").toString()).into(Img);
                tvName.setText(mapInfo.get("name").toString());
                tvAddress.setText(mapInfo.get("address").toString());
                intro = mapInfo.get("content").toString();
                ticketDate=JsonFormat.formatArray((mapInfo.get("sale_date")));
                // No sale dates shows the empty view and hides the scroll area and date strip;
                // otherwise the first date is chosen and its tickets are loaded.
                if(ticketDate.size()>0){
                    orderDate=ticketDate.get(0);
                    mScrollview.setVisibility(View.VISIBLE);
                    setViewVisible(R.id.lin_null,View.GONE);
                    linDate.setVisibility(View.VISIBLE);
                    openUrl(Cons.URL.BASE + "/ticket/ticket/lists", 0, new RequestParams(new String[]{"sess_id", "start_time","id"}, new String[]{getSessId(), ticketDate.get(0), getArguments().getString("id")}), 2);
                    for (int i = 0; i < ticketDate.size(); i++) {
                        Select.add(false);//全部填充为false
                    }
                    // Index 0 exists because Select was just filled to the same size as
                    // ticketDate, which is non-empty here.
                    Select.set(0, true);
                    // Below four dates, the strip shows them all and the calendar button is
                    // hidden. From four up, it shows the first four and the button opens the full
                    // list; with 6 dates, for example, the strip shows positions 0–3 while Select
                    // holds 6 flags.
                    if(ticketDate.size()<4){
                        linSelect.setVisibility(View.GONE);
                        timeAdapter = new TimeAdapter(getActivity(), ticketDate, R.layout.item_date);
                        recyclerViewDate.setAdapter(timeAdapter);
                    }else{
                        linSelect.setVisibility(View.VISIBLE);
                        for (int i=0;i<4;i++){
                            dateFour.add(ticketDate.get(i));
                        }
                        timeAdapter = new TimeAdapter(getActivity(), dateFour, R.layout.item_date);
                        Log.d("timeAdapter",dateFour.toString());
                        recyclerViewDate.setAdapter(timeAdapter);
                    }
                }else{
                    setViewVisible(R.id.lin_null,View.VISIBLE);
                    mScrollview.setVisibility(View.GONE);
                    linDate.setVisibility(View.GONE);
                }
                // The play items grid is hidden when the detail has none.
                List<Map<String,Object>> mapList = JsonFormat.formatArray(mapInfo.get("plays"),new String[]{"name","image"});
                if (mapList.size()>0){
                    linPlay.setVisibility(View.VISIBLE);
                    recyPlay.setAdapter(new PlayAdapter(getApplicationContext(), mapList, R.layout.item_play));
                }else{
                    linPlay.setVisibility(View.GONE);
                }
                break;
            case 2:
                // The reply holds two arrays with the same fields, each shown in its own list.
                Map<String,Object> map = JsonFormat.formatJson(result,new String[]{"ticket","tickets"});
                List<Map<String,Object>> list = JsonFormat.formatArray(map.get("ticket"),new String[]{"id","image","sale_price","ticket_name"});
                List<Map<String,Object>> lists = JsonFormat.formatArray(map.get("tickets"),new String[]{"id","image","sale_price","ticket_name"});
                if(list.size()>0){
                    setViewVisible(R.id.lin_ticket,View.VISIBLE);
                    // Type "1" marks this list; it is passed on as the "type" argument when a
                    // ticket is ordered.
                    recyclerViewTicket.setAdapter(new TicketAdapter(getActivity(),list,R.layout.item_ticket_detail,"1"));
                }else{
                    setViewVisible(R.id.lin_ticket,View.GONE);
                }
                if(lists.size()>0){
                    setViewVisible(R.id.lin_season,View.VISIBLE);
                    recyclerViewTickets.setAdapter(new TicketAdapter(getActivity(),lists,R.layout.item_ticket_detail,"2"));
                }else{
                    setViewVisible(R.id.lin_season,View.GONE);
                }
                break;
        }
        // Runs for both flags, closing the progress opened by openUrl, a strip tap or a calendar
        // result.
        dismissProgress();
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_ticket_detail;
    }

    @Override
    protected void initView() {
        mScrollview = (NestedScrollView) findViewById(R.id.scrollview);
        Img = (ImageView) findViewById(R.id.img);
        tvName = (TextView) findViewById(R.id.tv_name);
        linPlay = (LinearLayout)findViewById(R.id.lin_play);
        recyPlay = (RecyclerView) findViewById(R.id.recy_play);
        // Play items are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyPlay.setLayoutManager(gridLayoutManager);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        linDate= (LinearLayout) findViewById(R.id.lin_date);
        linSelect=(LinearLayout)findViewById(R.id.lin_select);
        recyclerViewDate = (RecyclerView) findViewById(R.id.recyclerView_date);
        recyclerViewTicket = (RecyclerView)findViewById(R.id.recy_ticket);
        recyclerViewTickets = (RecyclerView)findViewById(R.id.recy_season);
        recyclerViewTicket.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewTickets.setLayoutManager(new LinearLayoutManager(getActivity()));
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewDate.setLayoutManager(lm);
        // Location updates start arriving through onReceiveLocation, and onDestroy stops them.
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);
        // One click handler serves the introduction, navigation, back and calendar views, and
        // switches on the view id.
        setOnClick(this, R.id.lin_introduce, R.id.lin_nav, R.id.img_back, R.id.lin_select);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping ends location callbacks once the screen is gone.
        if (null != baiduLocationHelper) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }

    }

    /**
     * loc_now is replaced on each fix; it stays null until the first fix, which keeps the
     * navigation dialog from opening.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        //Receive Location
        loc_now = new Location(location.getLatitude(), location.getLongitude(), location.getAddrStr());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                popBackStack();
                break;
            case R.id.lin_introduce:
                WebViewDataFrag web=new WebViewDataFrag();
                web.setArgument(new String[]{"title", "content"}, new Object[]{"景点介绍", intro});
                replaceFragment(web, true);
                break;
            case R.id.lin_nav:
                Log.d("lin_nav",mapInfo.get("latitude").toString()+"?"+mapInfo.get("longitude").toString());
                // The destination comes from the detail's coordinates, parsed with Float.valueOf,
                // and its address.
                loc_end = new Location(Float.valueOf(mapInfo.get("latitude").toString()), Float.valueOf(mapInfo.get("longitude").toString()), mapInfo.get("address").toString());
                // The dialog opens only once a current location and both of its string forms
                // exist; otherwise the tap does nothing.
                if (null != mapInfo.get("longitude").toString() && null != mapInfo.get("latitude").toString() && null != loc_now && null != loc_now.getStringLatLng() && null != loc_now.getStringLngLat()) {
                    NativeDialog m = new NativeDialog(getActivity(), loc_now, loc_end);
                    m.show();
                }
                break;
            case R.id.lin_select:
                try {
                    Intent intentdate = new Intent(getActivity(), MoreInfoCalendarActivity.class);
                    // All sale dates go to the calendar as a JSON array string under "date", with
                    // request code 1.
                    intentdate.putExtra("date", GoodIn2Json(ticketDate));
                    startActivityForResult(intentdate, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means a date was picked, returned under "data"; its tickets are reloaded
        // right away.
        if (resultCode == 1) {
            orderDate=data.getStringExtra("data");
            showProgress(1);
            openUrl(Cons.URL.BASE + "/ticket/ticket/lists", 0, new RequestParams(new String[]{"sess_id", "start_time","id"}, new String[]{getSessId(), orderDate, getArguments().getString("id")}), 2);
            // Flags are rebuilt as all false, one per sale date, before the new choice is marked.
            Select.clear();
            for (int i = 0; i < ticketDate.size(); i++) {
                Select.add(false);//全部填充为false
            }
            boolean dateHave=false;
            // A picked date already in the strip selects its position; otherwise slot 3 takes the
            // date and is selected, so picking a seventh date turns the strip into dates 1, 2, 3
            // and 7 with the last one lit. Slot 3 exists because the calendar button is shown only
            // when dateFour holds four dates.
            for (int k=0;k<dateFour.size();k++){
                if(data.getStringExtra("data").equals(dateFour.get(k))){
                    Select.set(k,true);
                    dateHave=true;
                }
            }
            if (!dateHave){
                //所选日期不在前四天中时替换第四个并选中
                dateFour.set(3, data.getStringExtra("data"));
                Select.set(3, true);
            }
            // Rebinds the strip so the labels and highlight follow the new choice.
            timeAdapter.notifyDataSetChanged();
        }
    }

    public class TimeAdapter extends UltimateRecycleAdapter {

        public TimeAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(final Object o, UltimateRecycleHolder holder, final int position) {
            // Dates arrive as yyyy-MM-dd and are shown as MM.dd with a weekday label.
            holder.setText(R.id.tv_date, TimeToDate.getDateStrToDateStr(o.toString(), "yyyy-MM-dd", "MM.dd"));
            holder.setText(R.id.tv_week, TimeToDate.getDayofweek(o.toString(), true));
            // The selected date gets white text on a filled background; the others get dark text
            // on an outlined one.
            if (null != Select.get(position) && Select.get(position)) {
                holder.setTextColor(R.id.tv_week, 0xFFFFFFFF);
                holder.setTextColor(R.id.tv_date, 0xFFFFFFFF);
                holder.setBackgroundResource(R.id.lin, R.drawable.bg_corner_2_solid_e4a766);
            } else {
                holder.setTextColor(R.id.tv_week, 0xFF333333);
                holder.setTextColor(R.id.tv_date, 0xFF333333);
                holder.setBackgroundResource(R.id.lin, R.drawable.bg_stoke_c1c1c1_corner_5);
            }
            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap makes this the only selected date, rebinds the strip, and reloads both
                    // ticket lists for it with flag 2.
                    for (int i = 0; i < Select.size(); i++) {
                        Select.set(i, false);
                    }
                    Select.set(position, true);
                    notifyDataSetChanged();
                    orderDate=o.toString();
                    showProgress(1);
                    openUrl(Cons.URL.BASE + "/ticket/ticket/lists", 0, new RequestParams(new String[]{"id", "sess_id", "start_time",},new String[]{getArguments().getString("id"), getSessId(), orderDate}), 2);
                }
            });
        }
    }
    /**
     * Turns a list of strings into JSON array text, so ["a","b"] becomes the text ["a","b"]; a
     * null list gives an empty string.
     */
    public static String GoodIn2Json(List<String> itemIn) throws JSONException {
        String json = "";
        if (itemIn == null) {
            json = "";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < itemIn.size(); i++) {
                jsonArray.put(itemIn.get(i));
            }
            json = jsonArray.toString();
        }
        return json;
    }
    public  class TicketAdapter extends UltimateRecycleAdapter{
        /**
         * "1" or "2", telling the detail screen which list the ticket came from.
         */
        String type;
        public TicketAdapter(Context context, List datum, int resItemID,String t) {
            super(context, datum, resItemID);
            type=t;
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            final Map<String,Object> map = (Map<String, Object>) o;
            Glide.with(getContext()).load(map.get("image")).into((ImageView) holder.getView(R.id.img));
            holder.setText(R.id.tv_name,map.get("ticket_name"));
            // The price is shown after the currency text from string resources.
            holder.setText(R.id.tv_price,getResources().getString(R.string.text_rmb)+map.get("sale_price"));
            holder.setOnClickListener(R.id.tv_order, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundles = new Bundle();
                    bundles.putString("type",type);
                    // The ticket id and list type are what the detail screen receives.
                    bundles.putString("id",map.get("id").toString());
                    replaceFragment(new TicketsDetailFrag().setArgument(bundles),true);
                }
            });
        }
    }
    public class PlayAdapter extends UltimateRecycleAdapter {

        public PlayAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) o;
            // Concatenation turns a missing image into the text "null", so no load is attempted in
            // that case.
            String str = "" + map.get("image");
            if (!str.equals("null")) {
                Glide.with(getContext()).load(map.get("image")).into((ImageView) holder.getView(R.id.img));
            }
            holder.setText(R.id.tv_name, map.get("name"));
        }
    }
}
