/*
 * Shows one day's watch activity as a step line chart over 24 hours, with totals for steps, meters
 * and the cols field. Raw records arrive as EventBus StrEvnetType events with an empty tag and
 * pass to updateData. Records for the selected day are buffered, the text "end" draws the buffer,
 * and "" or "empty" zeroes the display. The day buttons move the selected day, clear the buffer
 * and post an S50 request text tagged "act". The fragment registers with EventBus in onCreateView
 * and unregisters in onDestroy.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.util.DateFormat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.StrEvnetType;
import com.solmeza.mfqq.view.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description：运动监测
 */

public class WatchActFrag extends Fragment implements View.OnClickListener {
    private LineChart lineChart;
    private LineData data;
    private LineDataSet lineDataSet;
    private SimpleDateFormat mdDateFormat;
    private SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat yyyymmddhh = new SimpleDateFormat("yyyy/MM/dd/hh/mm/ss");
    /**
     * Days relative to today: 0 is today and each yesterday click subtracts one. The tomorrow
     * button refuses to go past today, so it never becomes positive.
     */
    private int dateOffset;
    private Button btn_act_tomorrow;
    private Button btn_act_yesterday;
    private Button btn_act_text;
    public String watch_imei;
    private String stryyyymmddhh;
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent;
    BroadcastReceiver receiver;
    private String today;
    private TextView tv_watch_cols;
    private TextView tv_watch_meters;
    private TextView tv_watch_step;
    /**
     * Chart points rebuilt on each "end": x is the hour and y is that record's steps.
     */
    List<Entry> entries;
    RoundProgressBar roundProgressBar;
    String normalHour;
    private YAxis l_yAxis;
    /**
     * Raw records accepted for the selected day. Only resetDate clears it, so a second "end"
     * redraws the same records plus any added since.
     */
    private List<String> dataList = new ArrayList<>();
    private TextView tv_watch_act_date;
    String result;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_watch_act,container,false);
        Log.d("watchact oncreateview","oncreateview");
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        lineChart = (LineChart)view.findViewById(R.id.act_line_chart);
        tv_watch_act_date = (TextView)view.findViewById(R.id.tv_watch_act_date);
        tv_watch_act_date.setText(ymdDateFormat.format(new Date()));
        roundProgressBar = (RoundProgressBar)view.findViewById(R.id.roundbar_act);
        btn_act_text = (Button)view.findViewById(R.id.btn_act_text);
        // updateData formats with this, so no event may be processed before onCreateView has run.
        mdDateFormat = new SimpleDateFormat("MM月dd日");
        today = mdDateFormat.format(new Date());
        btn_act_text.setText(today);
        tv_watch_cols = (TextView)view.findViewById(R.id.tv_watch_col);
        tv_watch_step = (TextView)view.findViewById(R.id.tv_watch_step);
        tv_watch_meters = (TextView)view.findViewById(R.id.tv_watch_meter);
        tv_watch_step.setText(String.valueOf(0));
        tv_watch_meters.setText(String.valueOf(0));
        tv_watch_cols.setText(String.valueOf(0));
        btn_act_text = (Button)view.findViewById(R.id.btn_act_text);
        btn_act_yesterday = (Button)view.findViewById(R.id.btn_act_yesterday);
        btn_act_yesterday.setOnClickListener(this);
        btn_act_tomorrow = (Button)view.findViewById(R.id.btn_act_tomorrow);
        btn_act_tomorrow.setOnClickListener(this);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The x axis spans hours 0 to 24, matching the hour value used for each entry.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(24);
        xAxis.setTextSize(15);
        l_yAxis = lineChart.getAxisLeft();
        l_yAxis.setAxisMinimum(0);
        // Starting ceiling only. The first "end" overwrites it from the data, so it can fall below
        // 1800.
        l_yAxis.setAxisMaximum(1800);
        YAxis r_yAxis = lineChart.getAxisRight();
        r_yAxis.setEnabled(false);
        Description description = new Description();
        description.setText("运动监测表");
        description.setTextSize(12);
        lineChart.setDescription(description);
        lineChart.invalidate();
        return view;
    }

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
    /**
     * The selected day, initially now. Incoming records are compared with its month and day.
     */
    Calendar firstcal = Calendar.getInstance();
    //根据返回的数据进行绘制
    public void updateData(String str){
        Log.d("watchact updatedate----",str);
        result = str;
        // "" or "empty" zeroes the display. "end" draws the buffer. Any other text is one
        // comma-separated record.
        if(!"".equals(str)&&!"empty".equals(str)){
            if(!str.equals("end")){
                String[] string = str.split(",");
                // Field 6 is read as Unix seconds, moved back 28800 s (8 h) and multiplied by 1000
                // for the millisecond-based formatter.
                String day = mdDateFormat.format(Long.valueOf((Long.valueOf(string[6].trim())-28800)*1000));
                //在此处判断是否符合日期
                if(day.equals(mdDateFormat.format(firstcal.getTime()))){
                    dataList.add(str);
                }
            }else{
                // An "end" with nothing buffered leaves the current chart and totals unchanged.
                if(dataList.size()!=0){
                    int steps = 0;
                    int meters = 0;
                    int cols = 0;
                    int max = 0;
                    entries = new ArrayList<>();
                    Iterator<String> it = dataList.iterator();
                    while(it.hasNext()){
                        String s = it.next();
                        String[] s_data = s.split(",");
                        // Fields 1 to 3 hold "|"-separated parts, and the value is the part after
                        // the last "|": "a|b|523" gives 523.
                        int index_step = s_data[1].lastIndexOf("|");
                        int step = Integer.valueOf(s_data[1].substring(index_step+1));
                        Log.d("watchact step",String.valueOf(step));
                        //y坐标动态改变
                        if(step>max){
                            max = step;
                            int digit = 0;
                            int pre = max;
                            while(true){
                                pre/=10;
                                if(pre<=0){
                                    break;
                                }
                                digit++;
                            }
                            if(l_yAxis!=null)
                                l_yAxis.setAxisMaximum(max+(float)(2*Math.pow(10,digit)));
                        }

                        steps += step;
                        int index_meter = s_data[2].lastIndexOf("|");
                        meters += Integer.valueOf(s_data[2].substring(index_meter+1));
                        int index_col = s_data[3].lastIndexOf("|");
                        cols += Integer.valueOf(s_data[3].substring(index_col+1));

                        // The same 28800 s shift is applied before formatting, and index 3 of the
                        // resulting text is the 24-hour HH value.
                        String day = DateFormat.formatUnixDate(Long.valueOf(s_data[6].trim())-28800,"yyyy/MM/dd/HH/mm/ss");
                        String hour = day.split("/")[3];
                        Log.d("test",hour+"NormalHour++++++"+normalHour);
                        Log.d("watchact day",day);
                        Log.d("test",hour+"===="+step);
                        // Several records in the same hour become separate points at the same x.
                        Entry entry = new Entry(Integer.valueOf(hour),step);
                        entries.add(entry);
                    }
                    if(roundProgressBar!=null)
                        roundProgressBar.setProgress(steps);
                    lineDataSet = new LineDataSet(entries,"步数");
                    lineDataSet.setLineWidth(3);
                    lineDataSet.setCircleRadius(5);
                    lineDataSet.setCircleHoleRadius(3.5f);
                    lineDataSet.setColor(0xff18b4ed);
                    lineDataSet.setValueTextSize(12);
                    data = new LineData(lineDataSet);
                    // Every point label formats to a blank, so no values are drawn beside the
                    // points.
                    data.setValueFormatter(new MyValueFormatter());
                    lineChart.setData(data);
                    tv_watch_step.setText(steps+"");
                    tv_watch_cols.setText(cols+"");
                    tv_watch_meters.setText(meters+"");
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                }
            }
        }else{
            // A reset to zero totals and an empty chart. dataList is left as it is.
            int steps = 0;
            int meters = 0;
            int cols = 0;
            tv_watch_step.setText(steps+"");
            tv_watch_cols.setText(cols+"");
            tv_watch_meters.setText(meters+"");
            lineChart.clear();
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    @Subscribe
    public void onMessageEvent(StrEvnetType strEvnetType){
        try {
            // Only empty-tag events are handled, so the "act"-tagged requests this class posts
            // itself are not fed back into updateData. Parsing exceptions are caught and printed.
            if("".equals(strEvnetType.getTag())){
                updateData(strEvnetType.getStr());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public class MyValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return " ";
        }
    }
    @Override
    public void onClick(View v) {
        // Starts from now and applies the whole cumulative offset: after two yesterday clicks
        // dateOffset is -2, so the calendar shows two days back.
        Calendar cal = Calendar.getInstance();
        switch (v.getId()){
            case R.id.btn_act_yesterday:
                dateOffset--;
                cal.add(Calendar.DATE,dateOffset);
                // Replacing firstcal changes which records updateData accepts from now on.
                firstcal = cal;
                btn_act_text.setText(mdDateFormat.format(cal.getTime()));
                tv_watch_act_date.setText(ymdDateFormat.format(cal.getTime()));
                resetDate(cal.getTime());
                break;
            case R.id.btn_act_tomorrow:
                // Compares the button label with today's MM月dd日 text. Stepping forward only
                // happens while the label still shows a past day.
                if(!btn_act_text.getText().toString().equals(today)){
                    dateOffset++;
                    cal.add(Calendar.DATE,dateOffset);
                    firstcal = cal;
                    btn_act_text.setText(mdDateFormat.format(cal.getTime()));
                    tv_watch_act_date.setText(ymdDateFormat.format(cal.getTime()));
                    resetDate(cal.getTime());
                }else{
                    Toast.makeText(getContext(), "选择时间不能超过今日", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Discards the buffered records and asks for the given day's data by posting an S50 text with
     * the stored IMEI and the date as yyyyMMdd. The request is tagged "act" so this class's own
     * handler skips it. If no IMEI is stored, string concatenation inserts "null".
     */
    private void resetDate(Date date){
        dataList.clear();
        String yyyyMMdd;
        // This local yyyyMMdd format hides the field of the same name.
        SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyyMMdd");
        yyyyMMdd = ymdDateFormat.format(date);
        stryyyymmddhh =  yyyymmddhh.format(date);
        watch_imei = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("watch_imei", null);
        String S50 = "{1:1:0:232322:" + watch_imei + ":S50:" + yyyyMMdd +" }\n";
        Log.d("watchact s50",S50);
        EventBus.getDefault().post(new StrEvnetType(S50,"act"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
