/*
 * Shows a watch's blood-pressure readings as a seven-day line chart ending on a selected day,
 * along with the latest low, high and pulse values. The previous-day and next-day buttons move
 * dateOffset and relabel the date controls. They then call resetDate, which empties the record
 * buffer and posts a request tagged "pressure" on the default EventBus. Replies arrive as
 * T45EventType events and go one at a time to updateData, which buffers each comma-separated
 * record in dataList. The string "end" makes it build the chart from that buffer. The axis
 * formatter reads dateOffset on every call, so its labels follow the selected day.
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
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.StrEvnetType;
import com.solmeza.mfqq.util.T45EventType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchPressureFrag extends Fragment implements View.OnClickListener {

    private LineChart lineChart;
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent;
    private TextView tv_watch_pressure_pulse,tv_watch_pressure_high,tv_watch_pressure_low;
    private Button btn_pressure_yesterday,btn_pressure_tomorrow,btn_pressure_text;
    String result;
    /**
     * Records received since the last resetDate, split on commas: field 0 is the low value, 1 the
     * high value, 2 the pulse and 3 the timestamp passed to DateFormat.formatUnixDate. Only
     * resetDate empties it, so a second "end" redraws from the same records.
     */
    private List<String> dataList = new ArrayList<>();
    private SimpleDateFormat mdDateFormat = new SimpleDateFormat("MM月dd日");
    /**
     * Pattern shared by the record-to-day match in updateData and by the x-axis labels; both sides
     * use MM/dd, so a label and the point under it refer to the same day.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Today's date as MM月dd日, captured once in onCreateView; the next-day button compares the
     * displayed label with it to stop at today.
     */
    private String today;
    /**
     * Selected day relative to today: 0 is today and -3 is three days earlier. Only the day
     * buttons change it, and the next-day guard stops it once the label shows today.
     */
    private int dateOffset;
    Calendar firstcal = Calendar.getInstance();
    private String date = "0";
    List<Entry> highEntryArray,lowEntryArray;
    private LineDataSet lowDataSet,highDataSet;
    /**
     * The list handed to the chart's LineData in onCreateView; updateData takes the two pressure
     * sets out of it and adds new ones back.
     */
    private List<ILineDataSet> dataSets;
    private LineData data;
    private TextView tv_watch_pressure_date;
    public String watch_imei;
    BroadcastReceiver receiver;
    /**
     * Scratch list holding the records that match one chart day, rebuilt for each of the seven
     * days.
     */
    List<String> todayData;

    /**
     * Handles one reply message: "" or "empty" clears the chart, "end" renders the buffered
     * records, and any other string is appended to dataList without checks. A malformed record
     * only fails at "end", where a missing field or a non-numeric value throws out of this method
     * and out of onMessageEvent.
     */
    public void updateData(String s) {
        Log.d("watchpressure update",s);
        result=s;
        if("".equals(s)||"empty".equals(s)){
            // The null checks let an empty reply arrive before the chart has data without failing.
            if(lineChart != null && lineChart.getLineData() != null) {
                lineChart.clear();
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }else if (!s.equals("end")){
            String[] str=s.split(",");
            dataList.add(s);
        }else{
            if (dataList.size()!=0){
                // Removing the previous sets first keeps repeated "end" messages from stacking
                // extra lines; removal is by reference, so only the sets this fragment last
                // created are dropped.
                dataSets.remove(lowDataSet);
                dataSets.remove(highDataSet);
                highEntryArray=new ArrayList<>();
                lowEntryArray=new ArrayList<>();
                // one point per day for the last seven days, using the latest reading of that day
                for (int i=0;i<7;i++){
                    Calendar cal=Calendar.getInstance();
                    // Slot i is today + i - 6 + dateOffset, so i = 6 is the selected day; with
                    // dateOffset -2, i = 0 is eight days ago and i = 6 is two days ago. A day with
                    // no record adds no entry at that x.
                    cal.add(Calendar.DATE, i-6+dateOffset);
                    String dateString=simpleDateFormat.format(cal.getTime());
                    todayData=new ArrayList<>();
                    for (String string:dataList){
                        Log.d("test","datalist:"+string);
                        String[] tmp=string.split(",");
                        // Matches by month and day only, formatting the record's timestamp as
                        // MM/dd and comparing it with the slot's label.
                        if (DateFormat.formatUnixDate(Long.valueOf(tmp[3]), "MM/dd").equals(dateString)){
                            Log.d("test","date:"+tmp[0]+tmp[1]+tmp[3]);
                            todayData.add(string);
                        }
                    }
                    if (todayData.size()>0){
                        // The last matching record in arrival order is plotted, so a later record
                        // for the same day replaces earlier ones.
                        String[] msg=todayData.get(todayData.size() - 1).split(",");
                        lowEntryArray.add(new Entry(i, Integer.valueOf(msg[0])));
                        highEntryArray.add(new Entry(i, Integer.valueOf(msg[1])));
                    }
                }
                // The number boxes show the last record received, whichever chart day it matched.
                String[] info=dataList.get(dataList.size() - 1).split(",");
                Log.d("watchpressure",info[0]+"+++"+info[1]+"+++"+info[2]);
                tv_watch_pressure_high.setText(info[1]);
                tv_watch_pressure_pulse.setText(info[2]);
                tv_watch_pressure_low.setText(info[0]);

                lowDataSet = new LineDataSet(lowEntryArray, "血压(低)");
                lowDataSet.setLineWidth(3.0f);
                lowDataSet.setCircleRadius(5f);
                lowDataSet.setCircleHoleRadius(3.5f);
                lowDataSet.setColor(0xff18b4ed);
                highDataSet = new LineDataSet(highEntryArray, "血压(高)");
                highDataSet.setLineWidth(3.0f);
                highDataSet.setCircleRadius(5f);
                highDataSet.setCircleHoleRadius(3.5f);
                highDataSet.setColor(0xffed2727);


                // If the chart has no data, for example after lineChart.clear() on an empty reply,
                // a fresh list and LineData are created; otherwise the list from onCreateView is
                // reused.
                if(lineChart.getData() == null) {
                    dataSets = new ArrayList<>();
                    data =new LineData(dataSets);
                    lineChart.setData(data);
                }

                // Low is added before high, so in the chart's data the low set is index 0 and the
                // high set index 1.
                dataSets.add(lowDataSet);
                dataSets.add(highDataSet);
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard matters because onCreateView can run again for the same instance, which stays
        // registered until onDestroy, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View v = inflater.inflate(R.layout.lay_watch_pressure, container, false);
        lineChart= (LineChart) v.findViewById(R.id.pressure_line_chart);
        tv_watch_pressure_date= (TextView) v.findViewById(R.id.tv_watch_press_date);
        tv_watch_pressure_date.setText(ymdDateFormat.format(new Date()));
        btn_pressure_text= (Button) v.findViewById(R.id.btn_pressure_text);
        today=mdDateFormat.format(new Date());
        btn_pressure_text.setText(today);
        btn_pressure_yesterday= (Button) v.findViewById(R.id.btn_pressure_yesterday);
        btn_pressure_yesterday.setOnClickListener(this);
        btn_pressure_tomorrow= (Button) v.findViewById(R.id.btn_pressure_tomorrow);
        btn_pressure_tomorrow.setOnClickListener(this);
        tv_watch_pressure_high= (TextView) v.findViewById(R.id.tv_watch_pressure_high);
        tv_watch_pressure_low= (TextView) v.findViewById(R.id.tv_watch_pressure_low);
        tv_watch_pressure_pulse=(TextView) v.findViewById(R.id.tv_watch_pressure_pulse);
        dateOffset=0;
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The 0–6 range matches the seven day slots built in updateData.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(6f);
        xAxis.setTextSize(12f);
        xAxis.setValueFormatter(new WatchPressureFrag.MyAxisValueFormatter());

        YAxis l_yAxis = lineChart.getAxisLeft();
        // The pressure axis has a fixed range and does not rescale to the readings.
        l_yAxis.setAxisMinimum(30f);
        l_yAxis.setAxisMaximum(180f);

        YAxis r_yAxis = lineChart.getAxisRight();
        r_yAxis.setEnabled(false);

        Description description = new Description();
        description.setText("血压监测表");
        description.setTextSize(12f);
        lineChart.setDescription(description);

        List<Entry> lowEntryArray=new ArrayList<>();
        lowEntryArray.add(new Entry(0,70));
        lowEntryArray.add(new Entry(1,70));
        lowEntryArray.add(new Entry(2,70));
        lowEntryArray.add(new Entry(3,70));
        lowEntryArray.add(new Entry(4,70));
        lowEntryArray.add(new Entry(5,70));
        lowEntryArray.add(new Entry(6,70));
        lowDataSet=new LineDataSet(lowEntryArray,"血压（低）（单位 mmhg）");
        lowDataSet.setColor(0xff18b4ed);

        List<Entry> highEntryArray=new ArrayList<>();
        highEntryArray.add(new Entry(0,90));
        highEntryArray.add(new Entry(1,90));
        highEntryArray.add(new Entry(2,90));
        highEntryArray.add(new Entry(3,90));
        highEntryArray.add(new Entry(4,90));
        highEntryArray.add(new Entry(5,90));
        highEntryArray.add(new Entry(6,90));
        highDataSet=new LineDataSet(highEntryArray,"血压（高）（单位 mmhg）");
        highDataSet.setColor(0xffff0000);
        dataSets=new ArrayList<>();
        dataSets.add(lowDataSet);
        dataSets.add(highDataSet);

        // Clearing before wrapping makes the chart start with no lines. The 70 and 90 sets above
        // are then held only by lowDataSet and highDataSet, so the first remove calls in
        // updateData find nothing in the list.
        dataSets.clear();
        data=new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();

        localBroadcastManager= LocalBroadcastManager.getInstance(getContext());
        intent = new Intent("com.solmeza.jlsq.socket.watch");

        return v;
    }

    private void setView(){
        if("".equals(result)||"empty".equals(result)){
            if(lineChart.getLineData() != null) {
                lineChart.clear();
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }else {
            if (dataList.size()>0){
                String[] str=dataList.get(dataList.size() - 1).split(",");
                tv_watch_pressure_high.setText(str[0]);
                tv_watch_pressure_pulse.setText(str[2]);
                tv_watch_pressure_low.setText(str[1]);
            }
            if (!UltimateUtils.isEmpty(lowEntryArray)&&lowEntryArray.size()>0){
                lowDataSet = new LineDataSet(lowEntryArray, "血压(低)");
                lowDataSet.setLineWidth(3.0f);
                lowDataSet.setCircleRadius(5f);
                lowDataSet.setCircleHoleRadius(3.5f);
                lowDataSet.setColor(0xff18b4ed);
                lowDataSet.setValueTextSize(12f);
            }
            if (!UltimateUtils.isEmpty(highEntryArray)&&highEntryArray.size()>0){
                highDataSet = new LineDataSet(highEntryArray, "血压(高)");
                highDataSet.setLineWidth(3.0f);
                highDataSet.setCircleRadius(5f);
                highDataSet.setCircleHoleRadius(3.5f);
                highDataSet.setColor(0xffed2727);
                highDataSet.setValueTextSize(12f);
            }

            if(lineChart.getData() == null) {
                dataSets = new ArrayList<>();
                data = new LineData(dataSets);
                lineChart.setData(data);
            }

            dataSets.add(lowDataSet);
            dataSets.add(highDataSet);
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    @Subscribe
    public void onMessageEvent(T45EventType type){
        String str=type.getStr();
        updateData(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pressure_yesterday:
                Calendar cal=Calendar.getInstance();
                // The date is recomputed from the current time plus the whole offset rather than
                // from the last shown date, keeping the labels, the request and the chart window
                // in step.
                dateOffset--;
                cal.add(Calendar.DATE, dateOffset);
                firstcal = cal;
                btn_pressure_text.setText(mdDateFormat.format(cal.getTime()));
                tv_watch_pressure_date.setText(ymdDateFormat.format(cal.getTime()));
                resetDate(cal.getTime());
                // The readings read 0 until the new day's reply reaches "end".
                tv_watch_pressure_high.setText("0");
                tv_watch_pressure_pulse.setText("0");
                tv_watch_pressure_low.setText("0");
                break;
            case R.id.btn_pressure_tomorrow:
                // Compares the displayed label with today's, so stepping forward stops at today:
                // from offset -1 one tap reaches 0, and the next tap shows the toast.
                if (!btn_pressure_text.getText().toString().equals(today)) {
                    Calendar cal1 = Calendar.getInstance();
                    dateOffset++;
                    cal1.add(Calendar.DATE, dateOffset);
                    firstcal = cal1;
                    btn_pressure_text.setText(mdDateFormat.format(cal1.getTime()));
                    tv_watch_pressure_date.setText(ymdDateFormat.format(cal1.getTime()));
                    resetDate(cal1.getTime());
                    tv_watch_pressure_high.setText("0");
                    tv_watch_pressure_pulse.setText("0");
                    tv_watch_pressure_low.setText("0");
                }else{
                    Toast.makeText(getContext(),"选择时间不能超过今日",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Starts a new request. dataList is emptied first so that records for the previously selected
     * day are not mixed into the next "end" render. If no IMEI was stored under "user_info", the
     * string concatenation puts the text null into the request.
     */
    private void resetDate(Date date) {
        dataList.clear();
        SimpleDateFormat sdateFormat=new SimpleDateFormat("yyyyMMdd");
        String yMd = sdateFormat.format(date);
        SharedPreferences preferences =getContext().getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        watch_imei = preferences.getString("watch_imei", null);
        // request the watch's blood pressure records for the chosen day
        String S45="{1:1:0:232322:" + watch_imei + ":S45:"+yMd+" }"+"\n" ;
        Log.d("watchpressure s45",S45);
        EventBus.getDefault().post(new StrEvnetType(S45,"pressure"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A non-static inner class, so each call reads the fragment's current dateOffset and date
     * format.
     */
    public class MyAxisValueFormatter implements IAxisValueFormatter
    {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String s;
            // Only even slots get a label: x = 0, 2, 4 and 6 show a date, and 1, 3 and 5 show a
            // blank.
            if (Math.ceil(value) % 2.0!= 0){
                s=" ";
            }else{
                Calendar cal=Calendar.getInstance();
                // Uses the same day arithmetic as updateData, so a label matches the points at
                // that x: value 4 with dateOffset -1 gives today minus 3 days, and value 6 gives
                // the selected day.
                cal.add(Calendar.DATE, (int) value-6+ dateOffset);
                s=simpleDateFormat.format(cal.getTime());
            }
            return s;
        }
    }

}
