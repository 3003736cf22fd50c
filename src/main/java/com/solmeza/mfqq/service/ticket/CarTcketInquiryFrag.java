/*
 * Runs a bus-ticket query screen held entirely in a header view of a recycler fragment that shows
 * no list items of its own. The user picks a departure station and a destination in child
 * fragments, whose results come back through onActivityResult keyed by request code, and picks a
 * travel date in a time popup that also sets a today, tomorrow or weekday label. The start button
 * writes the stop, date, departure name and id to the "carTcketInquiry" preferences, posts the
 * stop to the add_lately endpoint, then opens ShiftInquiriesFrag inside ServiceActivity.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.ServiceActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Function: 汽车票查询
 */
public class CarTcketInquiryFrag extends UltimateRecyclerFrag implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tvPcd, tvData, tvStopName, tvWeek;
    private LinearLayout llDestination, llData, linStart;
    /**
     * Taken once in initView and used as "today" for the date label, as the lower bound when
     * picking a date, and as the travel time when the label reads today.
     */
    private long mTime;
    private Button btnStart;
    /**
     * 86,400,000 milliseconds in one day, which still fits in an int.
     */
    private static final int oneDayTime = 24 * 60 * 60 * 1000;
    /**
     * formatDate holds the last accepted picked time; dateTime is the value actually saved when
     * the search starts.
     */
    private Long formatDate, dateTime;
    /**
     * Set only when the departure picker returns a station name; until then it stays null and null
     * is what gets stored.
     */
    private String idStart;

    @Override
    public int getItemViewRes() {
        // No item layout is given; all visible content lives in the header added in initView.
        return 0;
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder ultimateRecycleHolder, int i) {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setListBackgroundColor(getColor(R.color.c_f0f0f0));

    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("汽车票查询");
    }


    @Override
    protected void initView() {
        super.initView();
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.lay_car_tcket_inquiry_head, null);
        addHeaderView(head);
        // Must be set before the date text below is formatted from it.
        mTime = System.currentTimeMillis();
        tvPcd = (TextView) head.findViewById(R.id.tv_qby_pzd);
        llData = (LinearLayout) head.findViewById(R.id.ll_tcket_data);
        tvStopName = (TextView) head.findViewById(R.id.tv_qby_mdd);
        tvData = (TextView) head.findViewById(R.id.tv_tcket_data);
        tvWeek = (TextView) head.findViewById(R.id.tv_tcket_week);
        llDestination = (LinearLayout) head.findViewById(R.id.ll_qby_destination);
        linStart = (LinearLayout) head.findViewById(R.id.lin_start);
        btnStart = (Button) head.findViewById(R.id.btn_qby_start);
        setText(tvPcd, "平昌东客站");
        setText(tvData, DateFormat.formatDate(mTime, "MM月dd日"));
        llData.setOnClickListener(this);
        llDestination.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        linStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_start:
               // The request code is matched in onActivityResult, which reads station_name and
               // station_id from the result.
               startFragmentForResult(new StratDestinationFrag().setArgument(new String[]{"text"}, new Object[]{""}), 0x70);

                break;
            case R.id.ll_qby_destination:
                // The result for this request code is read back as the "stopNme" extra.
                startFragmentForResult(new DestinationFrag().setArgument(new String[]{"text"}, new Object[]{""}), 0x6f);
                break;
            case R.id.ll_tcket_data:
                showPopupWindow(1);
                break;
            case R.id.btn_qby_start:
                // While the label still shows this placeholder text, no destination has been
                // chosen, so the search is blocked.
                if(tvStopName.getText().toString().equals("目的地")){
                   toast("请选择目的地");
                }else{
                    // The label decides the saved time: "今天" uses mTime, any other label uses the
                    // picked time in formatDate.
                    if (tvWeek.getText().toString().equals("今天")){
                        dateTime = mTime;
                    }else{
                        dateTime = formatDate;
                    }
                    SharedPreferences preferences = getActivity().getSharedPreferences("carTcketInquiry", getContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("StopName", tvStopName.getText().toString());
                    // Stored as the millisecond count in decimal text, not as a formatted date.
                    editor.putString("endDrvDate", dateTime.toString());
                    editor.putString("startName", tvPcd.getText().toString());
                    editor.putString("startId", idStart);
                    // commit writes synchronously, so the values are stored before the next screen
                    // is started.
                    editor.commit();
                    openUrl(Cons.URL.BASE + "/service/station2/add_lately", new RequestParams(new String[]{"sess_id", "StopName"}
                            , new String[]{getSessId(), tvStopName.getText().toString()}));
                    startActivity(ServiceActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", ShiftInquiriesFrag.class}, false);
                }
                break;
        }
    }

    @Override
    public void onResponse(String response, int flag, Object... ex) {
        super.onResponse(response, flag, ex);
        // Any response whose text contains "200" anywhere passes; the branch only logs.
        if (response.contains("200")) {
            Log.d("开始查询", "开始查询");


        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {

        private String date;
        private String electsDate;

        @Override
        public void onTimeSelect(Date date, Object extra, int which) {

            long time = date.getTime();
            // A time earlier than mTime is refused with a toast, leaving formatDate and both
            // labels unchanged.
            if (time < mTime) {
                toast("选择日期必须大于今天日期");
            } else {
                electsDate = DateFormat.formatDate(time, "MM月dd日");
                // Only accepted times reach formatDate, which the start button reads when the
                // label is not today.
                setFormatDate(time);
                setText(R.id.tv_tcket_data, electsDate);
                setText(R.id.tv_tcket_week, getStringDay(date));

            }
        }

    }

    @Override
    protected PopupWindow onCreatePopup(int which, Bundle bundle, Object o) {
        return UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect());
    }

    @Override
    protected void onPreparePopup(int which, PopupWindow popupWindow, Bundle bundle, Object o) {
        ((TimePopupWindow) popupWindow).showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0, new Date());
    }


    private void setFormatDate(Long time) {
        formatDate = time;
    }

    /**
     * 返回星期
     */
    private String getStringDay(Date date) {
        // Both times are formatted to day strings and parsed back so the time of day is dropped
        // and the difference is in whole days.
        String pickedDay = DateFormat.format(date.getTime(), "yyyy-MM-dd");
        String today = DateFormat.format(mTime, "yyyy-MM-dd");
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day = 0;
        try {
            day = (myFormatter.parse(pickedDay).getTime() - myFormatter.parse(today).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("spf", day / oneDayTime + "");
        String text = null;
        // Example: today at 18:00 and a pick for tomorrow at 09:00 parse to midnights one day
        // apart, giving 86,400,000 / oneDayTime = 1, so "明天"; 0 gives "今天" and larger values fall
        // through to the weekday name.
        if (day / oneDayTime == 0) {
            text = "今天";
        } else if (day / oneDayTime == 1) {
            text = "明天";
        } else {
            text = getWeekOfDate(date);
        }
        return text;
    }

    public String getWeekOfDate(Date date) {
        String[] weekOfDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current moment, so the current weekday is
        // returned.
        if (date != null) {
            calendar.setTime(date);
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // starting at 周日.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekOfDays[w];
    }


    // 调用startActivityForResult打开另一个页面后,数据返回的时候就会执行到此方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data就是子窗口向父窗口返回的数据
        // 父窗口可以根据requestCode来判断具体是哪个子窗口返回的数据

        if (resultCode == Activity.RESULT_OK && requestCode == 0x6f) {
            // A missing extra keeps the previous destination label.
            String stopNme = data.getStringExtra("stopNme");
            if (stopNme != null) {
                tvStopName.setText(stopNme);
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 0x70) {
            String stopNme = data.getStringExtra("station_name");
            if (stopNme != null) {
                tvPcd.setText(stopNme);
                // The id is updated only together with a non-null name, so name and id stay
                // paired.
                idStart = data.getStringExtra("station_id");
            }
        }

    }

}
