/*
 * Shows a daily sleep screen for a paired watch: onCreateView inflates the layout, fills both
 * duration labels with a zeroed placeholder, sets the date labels to today and prepares a local
 * broadcast intent. The yesterday and tomorrow buttons move a day offset relative to the current
 * date and refresh the two date labels, refusing to move past today. resetDate turns a chosen date
 * plus the watch IMEI from shared preferences into a command string and sends it as a local
 * broadcast, so it depends on the intent and broadcast manager created in onCreateView. getData
 * and setupChart build and style a random-valued MPAndroidChart line chart.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.solmeza.mfqq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WatchSleepFrag extends Fragment implements View.OnClickListener {
    Button
            btnActText,
            btnActYesterday,
            btnActTomorrow;
    TextView
            tvJianchesleep,
            tvWatchSleepDate,
            tvDeepsleep;
    BarChart barChart;
    /**
     * Cleared by resetDate before each new request is broadcast.
     */
    public List<String> dataList = new ArrayList<>();
    Calendar cal ;
    public String watch_imei;
    private Intent intent;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Total number of days between the shown date and today; onClick adds it to a fresh
     * current-date Calendar, so -1 means yesterday.
     */
    private int dateOffset = 0;
    private SimpleDateFormat mdDateFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Month-day text of the date when the fragment object was created; the tomorrow button
     * compares the label with it to stop at today.
     */
    String today = mdDateFormat.format(new Date());
    private int[] mColors = new int[] {
            Color.rgb(137, 230, 81),
            Color.rgb(240, 240, 30),
            Color.rgb(89, 199, 250),
            Color.rgb(250, 104, 104)

    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_watch_sleep, container, false);
        btnActText = (Button) view.findViewById(R.id.btn_act_text);
        btnActYesterday = (Button) view.findViewById(R.id.btn_act_yesterday);
        btnActTomorrow = (Button) view.findViewById(R.id.btn_act_tomorrow);
        tvJianchesleep = (TextView) view.findViewById(R.id.tv_jianchesleep);
        tvWatchSleepDate = (TextView) view.findViewById(R.id.tv_watch_sleep_date);
        tvDeepsleep = (TextView) view.findViewById(R.id.tv_deepsleep);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        // Html.fromHtml keeps the digits at normal size and draws the h and min units smaller and
        // grey, giving a 00h00min placeholder.
        tvJianchesleep.setText(Html.fromHtml("00<font color='#aaaaaa'><small><small>h</small></small></font>00<font color='#aaaaaa'><small><small>min</small></small></font>"));
        tvDeepsleep.setText(Html.fromHtml("00<font color='#aaaaaa'><small><small>h</small></small></font>00<font color='#aaaaaa'><small><small>min</small></small></font>"));
        tvWatchSleepDate.setText(ymdDateFormat.format(new Date()));
        btnActYesterday.setOnClickListener(this);
        btnActTomorrow.setOnClickListener(this);
        cal = Calendar.getInstance();
        btnActText.setText(mdDateFormat.format(cal.getTime()));
        // The manager and intent are only created here, so resetDate must not run before the view
        // has been created.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        intent = new Intent("com.solmeza.jlsq.socket.watch");

        return view;
    }

    /**
     * Expects data whose dataset at index 0 is a LineDataSet, or the cast fails; each circle hole
     * gets the chart background color so points look hollow, and legend and all axes are hidden so
     * only the line remains.
     */
    private void setupChart(LineChart chart, LineData data, int color) {

        ((LineDataSet) data.getDataSetByIndex(0))
                .setCircleColorHole(color);

        // no description text
        chart.getDescription().setEnabled(false);

        // enable / disable grid background
        chart.setDrawGridBackground(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        // set an alternative background color
        chart.setBackgroundColor(color);
        // Offsets are in pixels: 10 on the left and right and none on top and bottom, so the line
        // nearly fills the chart.
        chart.setViewPortOffsets(10, 0, 10, 0);

        // add data
        chart.setData(data);

        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        // Even with the axis hidden, its spacing still shapes the y range, adding 40 percent
        // headroom above and below the data.
        chart.getAxisLeft().setSpaceTop(40);
        chart.getAxisLeft().setSpaceBottom(40);
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setEnabled(false);


        // animate calls invalidate()...
        chart.animateX(2500);
    }


    /**
     * Builds one white dataset of count points at x = 0 to count - 1 with random y in [3, range +
     * 3); for range 10 every point lies between 3 and just under 13, and value labels are hidden.
     */
    private LineData getData(int count, float range) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            float val = (float) (Math.random() * range) + 3;
            yVals.add(new Entry(i, val));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setLineWidth(1.75f);
        set1.setCircleRadius(5f);
        set1.setCircleHoleRadius(2.5f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setHighLightColor(Color.WHITE);
        set1.setDrawValues(false);

        // create a data object with the datasets
        LineData data = new LineData(set1);

        return data;
    }
    @Override
    public void onClick(View v) {
        // A new Calendar at the current time is taken on every click and dateOffset holds the
        // whole shift, so two yesterday clicks give offset -2 and the date two days before today
        // rather than a compounding shift.
        Calendar cal = Calendar.getInstance();

        switch (v.getId()){
            case R.id.btn_act_yesterday:
                dateOffset--;
                cal.add(Calendar.DATE,dateOffset);
                btnActText.setText(mdDateFormat.format(cal.getTime()));
                tvWatchSleepDate.setText(ymdDateFormat.format(cal.getTime()));
                break;
            case R.id.btn_act_tomorrow:
                // The label holds only month and day, so this matches today's text; at offset 0
                // the label equals it, the offset is not raised and a toast is shown instead.
                if(btnActText.getText().toString().equals(today)){
                    Toast.makeText(getContext(),"选择时间不能超过今日",Toast.LENGTH_SHORT).show();
                }else {
                    dateOffset++;
                    cal.add(Calendar.DATE,dateOffset);
                    btnActText.setText(mdDateFormat.format(cal.getTime()));
                    tvWatchSleepDate.setText(ymdDateFormat.format(cal.getTime()));
                }

                break;
        }
    }
    /**
     * Requests one day's data: the date becomes eight digits, year then month then day, and the
     * IMEI comes from the user_info preferences; if the key is missing getString returns null and
     * the text null is joined into the message. The same intent object is reused, so each putExtra
     * replaces the previous call's values.
     */
    private void resetDate(Date date) {
        if (dataList.size() != 0) {
            dataList.clear();
        }
        // This local formatter hides the field of the same name and only affects the date text
        // built here.
        SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyyMMdd");
        String yyyyMMdd = ymdDateFormat.format(date);
        watch_imei = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("watch_imei", null);
        String S50 = "{1:1:0:232322:" + watch_imei + ":S50:" + yyyyMMdd + " }\n";
        intent.putExtra("content", S50);
        intent.putExtra("tag", 1);
        localBroadcastManager.sendBroadcast(intent);
    }
}
