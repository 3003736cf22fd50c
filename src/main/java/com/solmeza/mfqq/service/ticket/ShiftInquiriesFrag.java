/*
 * Shows the bus schedules leaving one station on a single day and lets the user step that day
 * backward or forward. initView reads the station names, the station id and the first day from the
 * "carTcketInquiry" preferences. The first day is stored as epoch milliseconds in a string. mTime
 * is the day shown, and jTime keeps the first day as the lowest the user may go back to. Each day
 * change or pull-to-refresh calls openUrl, and onConnComplete turns the JSON reply into row maps
 * for convertItem. Tapping a row copies its fields into the "siftInquiries" preferences and opens
 * ShopActivity to host FaoFrag.
 */
package com.solmeza.mfqq.service.ticket;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.ShopActivity;
import com.solmeza.mfqq.util.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ShiftInquiriesFrag extends UltimateMaterialRecyclerFrag implements   OnRefreshListener ,View.OnClickListener{
    private Map<String, Object> data;
    private String stopName;
    private String startName;
    private String startId;
    private TextView tvData;
    private TextView tvWeek;
    /**
     * Day currently shown, in epoch milliseconds; previousDay and nextDay move it in steps of
     * oneDay.
     */
    private Long mTime;
    /**
     * Lower bound for previousDay, assigned only in initView from the same preference as mTime.
     */
    private Long jTime;
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000); day stepping adds or subtracts this fixed
     * amount rather than using calendar arithmetic.
     */
    private static final int oneDay = 86400000;
    private LinearLayout llQ;
    private LinearLayout llH;
    private String strDate;
    private String EndDrvDate;

    public ShiftInquiriesFrag() {
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        super.onConnComplete(result, which, tag);
        Log.d("ShiftInquiries", result);
        // Each element of the JSON array becomes a map holding only the listed keys; convertItem
        // and the row click read their fields from these maps.
        List<Map<String, Object>> maps = JsonFormat.formatArray(result, "carrystaid", "carrystaname", "signid", "drvdatetime"
                , "schid", "endstaname", "fullprice", "halfprice", "samount", "childsamount", "schtypeid", "mile", "extraflag",
                "bus", "schtypename", "bustypename", "passid", "motname", "stopname");
        Log.i("spf",result);
        insertAllData(maps, true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setOnRefreshListener(this);
        setListBackgroundColor(getColor(R.color.c_f0f0f0));
    }

    @Override
    protected void initView() {
        super.initView();
        View heard = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shift_inquiries_hean, null);
        addHeaderView(heard);
        llQ = (LinearLayout) heard.findViewById(R.id.ll_qby_day_after_day);
        llH = (LinearLayout) heard.findViewById(R.id.ll_qby_the_day_after);
        tvData = (TextView) heard.findViewById(R.id.tv_qby_data);
        tvWeek = (TextView) heard.findViewById(R.id.tv_qby_week);
        llQ.setOnClickListener(this);
        llH.setOnClickListener(this);
        // endDrvDate must hold a decimal millisecond value, because Long.valueOf on a missing
        // entry throws NumberFormatException.
        SharedPreferences share = getActivity().getSharedPreferences("carTcketInquiry", getContext().MODE_PRIVATE);
        stopName = share.getString("StopName", "");
        startName = share.getString("startName", "");
        startId = share.getString("startId", "");
        // mTime and jTime start equal, so the first day shown is also the earliest allowed.
        mTime = Long.valueOf(share.getString("endDrvDate", ""));
        jTime = Long.valueOf(share.getString("endDrvDate", ""));
        EndDrvDate = getDataMMdd(mTime);
        tvData.setText(getDataMMdd(mTime));
        tvWeek.setText(DateFormat.formatLongWeek(mTime, jTime));
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("车票班次查询");
    }

    private void saveLocalData() {
    }

    @Override
    public void openUrl() {
        // BeginDrvDate carries the full timestamp of mTime, while EndDrvDate is the same calendar
        // day at 23:59:59. The query therefore runs from mTime to the end of that day, and on the
        // first day the stored time of day is the start.
        String dataTam = com.bellebex.ultimatefram.util.DateFormat.format(mTime, "yyyy-MM-dd HH:mm:ss");
        super.openUrl();
        openUrl(Cons.URL.BASE + "/service/station2/GetSchTkPlanByStation",
                new RequestParams(new String[]{"sess_id", "CarryStaId", "CarryStaName", "StopName", "BeginDrvDate", "EndDrvDate"},
                        new String[]{
                                getSessId(),
                                startId,
                                startName,
                                stopName,
                                dataTam,
                                com.bellebex.ultimatefram.util.DateFormat.format(mTime, "yyyy-MM-dd") + " 23:59:59"
                        }));
        Log.d("ShiftInquiries", "url = " + Cons.URL.BASE + "/service/station2/GetSchTkPlanByStation"
                + " , CarryStaId = " + startId + " , CarryStaName = " + startName + " , stopName = " + stopName +
                " , BeginDrvDate = " + dataTam + " , EndDrvDate = " + com.bellebex.ultimatefram.util.DateFormat.format(mTime, "yyyy-MM-dd") + " 23:59:59");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_qby_shift_inquiries;
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        // Shows the last five characters of drvdatetime, so a value ending in "08:30" shows
        // "08:30"; the string must be at least five characters long or substring throws.
        holder.setText(R.id.tv_qby_item_time, map.get("drvdatetime").toString().substring(map.get("drvdatetime").toString().
                length() - 5, map.get("drvdatetime").toString().length()));
        holder.setText(R.id.tv_qby_item_car, map.get("bustypename"));
        holder.setText(R.id.tv_qby_departure_station, map.get("carrystaname"));
        holder.setText(R.id.tv_qby_item_terminus, map.get("stopname"));
        holder.setText(R.id.tv_qby_item_ticket, map.get("samount") + "张");
        // Drops the last two characters of fullprice, so "12345" would show as "123". The same cut
        // is applied to halfprice below, and the row click stores this trimmed price.
        final String price = map.get("fullprice").toString().substring(0, map.get("fullprice").toString().length() - 2);
        holder.setText(R.id.tv_qby_item_money, "￥" + price);
        holder.setOnClickListener(R.id.ll_qby_rv_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected schedule is passed on through the "siftInquiries" preferences with
                // "type" set to "1"; commit writes synchronously, so the values are stored before
                // ShopActivity starts.
                SharedPreferences share = getActivity().getSharedPreferences("siftInquiries", getContext().MODE_PRIVATE);
                SharedPreferences.Editor sp = share.edit();
                sp.putString("type", "1");
                sp.putString("CarryStaId", map.get("carrystaid").toString());
                sp.putString("CarryStaName", map.get("carrystaname").toString());
                sp.putString("DrvDateTime", map.get("drvdatetime").toString());
                sp.putString("SchId", map.get("schid").toString());
                // EndStaName is filled from stopname, not from endstaname.
                sp.putString("EndStaName", map.get("stopname").toString());
                sp.putString("BusTypeName", map.get("bustypename").toString());
                sp.putString("Mile", map.get("mile").toString());
                sp.putString("ChildSAmount", map.get("childsamount").toString());
                sp.putString("price", price);
                sp.putString("HalfPrice",map.get("halfprice").toString().substring(0, map.get("halfprice").toString().length() - 2));
                Log.d("HalfPrice",map.get("halfprice").toString());
                sp.commit();
                // The key and value arrays tell ShopActivity to show FaoFrag, with 50 as the
                // request code.
                ShiftInquiriesFrag.this.startActivityForResult(ShopActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", FaoFrag.class}, 50);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qby_day_after_day:
                previousDay();
                break;
            case R.id.ll_qby_the_day_after:
                nextDay();
                break;
        }
    }

    /**
     * Moves back one day unless that would go before jTime. With jTime = T and mTime = T + oneDay,
     * one call gives T and reloads. A second call computes T − oneDay, which is below T, so mTime
     * is put back to T and only the toast appears.
     */
    private void previousDay() {
        mTime = mTime - oneDay;
        if (mTime < jTime) {
            // stay on the earliest allowed day
            mTime = mTime + oneDay;
            toast("日期不能小于今天");
        } else if (mTime >= oneDay) {
            updateDate(mTime);
            strDate = getDatayyyyMMdd(mTime);
        }
    }


    /**
     * Moves forward one day with no upper limit, then relabels the header and reloads.
     */
    private void nextDay() {
        mTime = mTime + oneDay;
        updateDate(mTime);
        strDate = getDatayyyyMMdd(mTime);
    }


    /**
     * The day label uses date but the weekday label reads mTime and jTime directly, so callers
     * pass mTime; the openUrl call reloads the list for the new day.
     */
    private void updateDate(Long date) {
        EndDrvDate = getDataMMdd(date);
        setText(tvData, EndDrvDate);
        setText(tvWeek, DateFormat.formatLongWeek(mTime, jTime));
        openUrl();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    private String getDatammss(String data) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long time = 0;
        try {
            Date date = formatter.parse(data);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dataTam = com.bellebex.ultimatefram.util.DateFormat.format(time, "mm:ss");
        return dataTam;
    }

    /**
     * Month and day with the 月 separator, used for the header label.
     */
    private String getDataMMdd(Long data) {
        String dataTam = com.bellebex.ultimatefram.util.DateFormat.format(data, "MM月dd");
        return dataTam;
    }

    private String getDatayyyyMMdd(Long data) {
        String dataTam = com.bellebex.ultimatefram.util.DateFormat.format(data, "yyyy-MM-dd");
        return dataTam;
    }
}
