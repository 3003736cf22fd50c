/*
 * Shows one day of a watch's pulse readings as a chart of per-record averages plotted by hour,
 * with the latest average in a text box. The day buttons and the today button update dateOffset
 * and firstcal, then call resetDate, which empties the buffer and posts a request tagged "pulse"
 * on the default EventBus. Replies arrive as StrEvnetType events with an empty tag and go to
 * updateData. It keeps only records dated on firstcal's day and, on "end", replaces the chart data
 * with one point per kept record.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.StrEvnetType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchPulseFrag extends Fragment implements View.OnClickListener{

    private LineChart lineChart;
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent;
    private TextView tv_watch_pulse,tv_watch_pulse_date;
    private Button btn_pulse_yesterday,btn_pulse_tomorrow,btn_pulse_text,btnCheliang;
    String result;
    /**
     * Records that passed the day filter since the last resetDate; field 5 holds '|'-separated
     * readings and field 6 a timestamp in seconds.
     */
    private List<String> dataList = new ArrayList<>();
    private SimpleDateFormat mdDateFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private String today;
    private int dateOffset;
    /**
     * The selected day; updateData keeps only records whose shifted timestamp falls on its month
     * and day, so it must be set before a request goes out. Until a button is tapped, it holds the
     * moment the fragment was created.
     */
    Calendar firstcal = Calendar.getInstance();
    List<Entry> entries;
    private LineDataSet lineDataSet;
    private List<ILineDataSet> dataSets;
    private LineData data;
    public String watch_imei;
    BroadcastReceiver receiver;
    IOSProgressDialog iosProgressDialog;

    /**
     * Average of the record processed last at "end", shown as the current pulse.
     */
    int pulseNumNow;
    String normalHour;

    /**
     * Handles one reply message: "" or "empty" clears the chart, "end" redraws from dataList, and
     * any other string is date-checked at once. Parsing errors propagate to onMessageEvent, which
     * catches them, so a bad record is dropped and a failure during "end" leaves the previous
     * chart in place.
     */
    public void updateData(String s){
        result=s;
        Log.d("watchpulse update--", s);
        if ("".equals(s)||"empty".equals(s)){
            if (lineChart !=null && lineChart.getLineData() != null){
                lineChart.clear();
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }else if (!s.equals("end")) {
            String[] str = s.split(",");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            // timestamps are shifted back by 8 hours before comparing days
            String bt = simpleDateFormat.format(Long.valueOf((Long.valueOf(str[6].trim()) - 28800L) * 1000L));
            // SimpleDateFormat.format takes milliseconds, which is why the shifted seconds above
            // are multiplied by 1000.
            String nt = simpleDateFormat.format(firstcal.getTime());
            // The days are compared as MM月dd日 strings, so records from other days are discarded
            // here rather than at "end".
            if (bt.equals(nt))
                dataList.add(s);
        }else if (s.equals("end")){
            // An "end" with no kept records returns before touching the chart, so whatever was
            // drawn before stays visible.
            if (dataList.size() == 0) {
                return;
            }
            entries=new ArrayList<>();
            pulseNumNow=0;
            for (String tmpstr:dataList){
                String[] pulses=tmpstr.split(",");
                String[] pulsearr=pulses[5].split("\\|");
                int pulsenum=0;
                int total=0;
                // average of the non-zero readings in the record
                for (int i = 0; i <12 ; i++) {
                    int pulsevalue=Integer.parseInt(pulsearr[i]);
                    if (pulsevalue!=0){
                        pulsenum++;
                        total+=pulsevalue;
                    }
                }
                // Integer division: readings 70, 0 and 81 followed by nine zeros give 151 / 2 =
                // 75, and a record of all zeros stays 0 and is plotted at 0. Exactly the first 12
                // readings are read, so a record with fewer throws.
                if (pulsenum!=0)pulsenum=total/pulsenum;
                // The hour field (0–23) of the timestamp, shifted by the same 28800 seconds,
                // becomes the x value, so two records in the same hour give two points with the
                // same x.
                String hour=DateFormat.formatUnixDate(Long.valueOf(pulses[6].trim())-28800, "yyyy/MM/dd/HH/mm/ss").split("/")[3];
                // Overwritten on each pass, so it ends as the average of the last record in
                // dataList order.
                pulseNumNow=pulsenum;
                entries.add(new Entry(Integer.valueOf(hour), pulsenum));
            }
            tv_watch_pulse.setText(String.valueOf(pulseNumNow));
            // The set and a new LineData are rebuilt on every "end", replacing the chart's data
            // rather than editing it.
            lineDataSet = new LineDataSet(entries, "安全范围：55~100次/分");
            lineDataSet.setLineWidth(3.0f);
            lineDataSet.setCircleRadius(5f);
            lineDataSet.setCircleHoleRadius(3.5f);
            lineDataSet.setColor(0xff18b4ed);
            lineDataSet.setValueTextSize(10f);
            data = new LineData(lineDataSet);
            if (lineChart != null) {
                lineChart.setData(data);
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_watch_rate, container, false);
        lineChart= (LineChart) v.findViewById(R.id.pulse_line_chart);
        tv_watch_pulse_date= (TextView) v.findViewById(R.id.tv_watch_pulse_date);
        tv_watch_pulse_date.setText(ymdDateFormat.format(new Date()));
        btn_pulse_text= (Button) v.findViewById(R.id.btn_pulse_text);
        btnCheliang = (Button) v.findViewById(R.id.btn_cheliang);
        btnCheliang.setOnClickListener(this);
        today=mdDateFormat.format(new Date());
        btn_pulse_text.setText(today);
        btn_pulse_yesterday= (Button) v.findViewById(R.id.btn_pulse_yesterday);
        btn_pulse_yesterday.setOnClickListener(this);
        btn_pulse_tomorrow= (Button) v.findViewById(R.id.btn_pulse_tomorrow);
        btn_pulse_tomorrow.setOnClickListener(this);
        tv_watch_pulse= (TextView) v.findViewById(R.id.tv_watch_pulse);
        dateOffset=0;
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(0, 60));

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        // The 0–24 range covers the hour values used as x in updateData.
        xAxis.setAxisMaximum(24f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(15f);


        YAxis l_yAxis = lineChart.getAxisLeft();
        l_yAxis.setAxisMinimum(0f);
        l_yAxis.setAxisMaximum(150f);

        YAxis r_yAxis = lineChart.getAxisRight();
        r_yAxis.setEnabled(false);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.invalidate();
        // The guard skips a second registration when the view is recreated for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        localBroadcastManager= LocalBroadcastManager.getInstance(getContext());
        intent = new Intent("com.solmeza.jlsq.socket.watch");
        return v;
    }

    @Subscribe
    public void onMessageEvent(StrEvnetType strEvnetType){
        try {
            // Only events with an empty tag are treated as replies; this fragment's own requests
            // carry "pulse", so they are not fed back into updateData.
            if ("".equals(strEvnetType.getTag())) {
                updateData(strEvnetType.getStr());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cheliang:
                // Jumps back to today: firstcal and the offset are reset before resetDate, so the
                // day filter accepts today's records. Unlike the day buttons, this case leaves the
                // pulse box at its old value.
                firstcal = Calendar.getInstance();
                dateOffset = 0;
                btn_pulse_text.setText(mdDateFormat.format(firstcal.getTime()));
                tv_watch_pulse_date.setText(ymdDateFormat.format(firstcal.getTime()));
                resetDate(new Date());
                break;
            case R.id.btn_pulse_yesterday:
                Calendar cal=Calendar.getInstance();
                dateOffset--;
                cal.add(Calendar.DATE, dateOffset);
                // firstcal is replaced before resetDate runs because updateData filters the
                // replies against it.
                firstcal = cal;
                btn_pulse_text.setText(mdDateFormat.format(cal.getTime()));
                tv_watch_pulse_date.setText(ymdDateFormat.format(cal.getTime()));
                resetDate(cal.getTime());
                tv_watch_pulse.setText(String.valueOf(0));
                break;
            case R.id.btn_pulse_tomorrow:
                // Stops at today by comparing labels: at offset 0 the label equals today, so the
                // toast is shown instead of moving forward.
                if (!btn_pulse_text.getText().toString().equals(today)) {
                    Calendar cal1 = Calendar.getInstance();
                    dateOffset++;
                    cal1.add(Calendar.DATE, dateOffset);
                    firstcal = cal1;
                    btn_pulse_text.setText(mdDateFormat.format(cal1.getTime()));
                    tv_watch_pulse_date.setText(ymdDateFormat.format(cal1.getTime()));
                    resetDate(cal1.getTime());
                    tv_watch_pulse.setText(String.valueOf(0));
                }else{
                    Toast.makeText(getContext(),"选择时间不能超过今日",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Empties dataList so only the new day's records reach the next "end"; if no IMEI is stored in
     * the preferences, the text null goes into the request.
     */
    private void resetDate(Date date) {
        dataList.clear();
        SimpleDateFormat sdateFormat=new SimpleDateFormat("yyyyMMdd");
        String yMd =sdateFormat.format(date);
        SharedPreferences preferences =getContext().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        watch_imei = preferences.getString("watch_imei", null);
        // request the watch's pulse records for the chosen day
        String S50="{1:1:0:232322:" + watch_imei + ":S50:"+yMd+" }"+"\n" ;
        Log.d("watchpulse s50",S50);
        EventBus.getDefault().post(new StrEvnetType(S50,"pulse"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
