/*
 * Shows the home screen for the selected watch, reading its IMEI, name, sex, phone and last status
 * line from the "user_info" preferences, and opens the watch list instead when no IMEI is stored.
 * setView builds two newline-terminated command lines from the IMEI and binds WatchService. Once
 * it connects, the binder gets the local handler and the T1 login line; an S1 reply triggers the
 * S50 line, and T2 and T50 replies refresh the status bar, the step total and the average pulse.
 * T2 status also arrives as an EventBus event, and the latitude and longitude it carries decide
 * what the location button passes to the map. Picking another watch from the title-bar list reruns
 * setView and sends the login again.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.others.WatchService;
import com.solmeza.mfqq.service.ServiceActivity;
import com.solmeza.mfqq.util.T2EventType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手表首页
 *
 */
public class WatchIndexFrag extends UltimateFragment implements View.OnClickListener {
    TextView  jiancheTv; // 监测 时间
    TextView  shengduTv; // 深度 睡眠 时间
    TextView  pinjiaTv;  // 健康 评价
    /**
     * Top status bar holding address, weather and battery. Only the T2 paths here make it visible;
     * setView leaves its visibility unchanged.
     */
    LinearLayout topMsg;//顶部信息栏

    @Override
    protected void initView() {
        jiancheTv = (TextView) findViewById(R.id.tv_jiancheshijian);
        shengduTv = (TextView) findViewById(R.id.tv_shengdushijian);
        pinjiaTv = (TextView) findViewById(R.id.tv_pinjia);
        topMsg = (LinearLayout) findViewById(R.id.lin_top_msg);
        Spanned span;
        // Html.fromHtml draws the hour and minute units as smaller grey text between the digits,
        // giving 06h35min; deep sleep below uses the same form.
        span = Html.fromHtml("06<font color='#aaaaaa'><small><small>h</small></small></font>35<font color='#aaaaaa'><small><small>min</small></small></font>");
        jiancheTv.setText(span);
        span = Html.fromHtml("05<font color='#aaaaaa'><small><small>h</small></small></font>40<font color='#aaaaaa'><small><small>min</small></small></font>");
        shengduTv.setText(span);
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_watch_index;
    }

    @Override
    protected void initEvent(Bundle savInstanct) {
        // All setup beyond the view lookup happens in setView, which onActivityResult calls again
        // after a different watch is chosen.
        setView();
    }

    private SharedPreferences sharedPreferences;
    private String watch_imei,watch_phone;
    String watch_name,watch_sex;
    private WatchService.WatchBinder watchBinder;
    /**
     * Month-day pattern that stamps the pulse and step labels with the date the screen was set up,
     * not with a time taken from the watch data.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
    private TextView tv_watch_address,tv_watch_battery,tv_watch_weather,tv_watch_pulse_time,tv_watch_step_time,tv_watch_pulse,tv_watch_steps;
    private int steps;//累计步数
    private boolean serviceBound;
    /**
     * Command lines built in setView from the current IMEI. T1 is sent on connection, and S50 is
     * sent after the watch answers S1.
     */
    private String T1,S50;
    private void setView(){
        //注册eventbus
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //获取登录存储的数据
        sharedPreferences = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // These keys are written by WatchListFrag when a watch is tapped; watch_heart is the last
        // T2 payload saved by the handler below.
        watch_imei = sharedPreferences.getString("watch_imei",null);
        watch_name = sharedPreferences.getString("watch_name",null);
        watch_sex = sharedPreferences.getString("watch_sex",null);
        watch_phone = sharedPreferences.getString("watch_phone",null);
        String watch_heart = sharedPreferences.getString("watch_heart",null);

        //imei不存在时进入关注人列表
        if(watch_imei ==null){
            Log.i("watchlist","imei == null");
            replaceFragment(new WatchListFrag(),false);
        }else {
            //注册登录
            T1 = "{2:1:0:232322:"+watch_imei+":T1:001}\n";
            SimpleDateFormat ymdSimpleDate = new SimpleDateFormat("yyyyMMdd");
            S50 = "{1:1:0:232322:"+watch_imei+":S50:"+ymdSimpleDate.format(new Date())+" }\n";
        }


        setFlexTitle("老人健康监控");
        setFlexRightText("列表");
        //初始化服务
        Intent intent = new Intent(getContext(), WatchService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected below then
        // hands over the handler and sends T1.
        getContext().bindService(intent,connection, Context.BIND_AUTO_CREATE);
        serviceBound = true;

        setOnFlexibleClickListener();//标题栏 点击事件
        setOnClick(this,R.id.btn_watch_call,
                R.id.btn_watch_health,
                R.id.btn_watch_location,
                R.id.btn_watch_message,
                R.id.btn_watch_me);

        //显示header
        TextView tv_watch_name = (TextView) findViewById(R.id.tv_watch_name);
        tv_watch_name.setText(watch_name);
        ImageView headImageView = (ImageView) findViewById(R.id.img_watch_head_img);
        // The value is compared with the same female label that WatchListFrag stores as watch_sex;
        // any other value, null included, shows the male icon.
        if("女".equals(watch_sex)){
            Log.d("WatchIndexFrag","+++++"+watch_sex);
            headImageView.setImageResource(R.drawable.icon_watch_woman);
        }else {
            headImageView.setImageResource(R.drawable.icon_watch_man);
        }
        //地址、天气和电量
        tv_watch_address = (TextView) findViewById(R.id.tv_watch_address);
        tv_watch_battery = (TextView) findViewById(R.id.tv_watch_battery);
        tv_watch_weather = (TextView) findViewById(R.id.tv_watch_weather);
        // Restores the status bar from the saved T2 payload. Only address, weather and battery are
        // used here, so latitude and longitude stay "0" until a new T2 arrives.
        if(watch_heart!=null) {
            String[] T2Msg = watch_heart.split(",");//address,weather,battery,longitude,latitude
            tv_watch_address.setText(T2Msg[0]);
            tv_watch_weather.setText(T2Msg[1]);
            tv_watch_battery.setText("电量:" + T2Msg[2]);
        }

        //最近脉率和累计步数
        tv_watch_pulse = (TextView) findViewById(R.id.tv_watch_pulse);
        tv_watch_steps = (TextView) findViewById(R.id.tv_watch_steps);

        //探测时间
        tv_watch_pulse_time = (TextView) findViewById(R.id.tv_watch_pulse_time);
        tv_watch_pulse_time.setText(simpleDateFormat.format(new Date()));
        tv_watch_step_time = (TextView) findViewById(R.id.tv_watch_step_time);
        tv_watch_step_time.setText(simpleDateFormat.format(new Date()));

    }
    private ServiceConnection connection = new ServiceConnection() {
        // The Handler binds to the looper of the thread that creates the fragment. what 0 carries
        // a parsed socket line as a String array, with the command at index 5 and its payload at
        // index 6; what 1 reports a failed connection.
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        try {
                            String[] SocketMsg = (String[])msg.obj;
                            Log.i("watchindex+++",SocketMsg[5] + ":" + SocketMsg[6]);

                            //登录成功 执行所有命令
                           if(SocketMsg[5].equals("S1")){
                               watchBinder.sendMessage(S50);

                           }else if(SocketMsg[5].equals("T2")){
                               //T2数据 SocketMsg[6]
                               sharedPreferences.edit().putString("watch_heart", SocketMsg[6]).commit();
                               Log.i("T2: watch_heart+++",SocketMsg[6]);
                               // Longitude is field 3 and latitude is field 4, and both feed the
                               // location button.
                               String[] T2Msg = SocketMsg[6].split(",");//address,weather,battery,longitude,latitude
                               topMsg.setVisibility(View.VISIBLE);
                               tv_watch_address.setText(T2Msg[0]);
                               tv_watch_weather.setText(T2Msg[1]);
                               tv_watch_battery.setText("电量:" + T2Msg[2]);
                               latitude = T2Msg[4];
                               longitude = T2Msg[3];
                           }else if(SocketMsg[5].equals("T50")){
                               //T50: 步数和脉率
                               if(!SocketMsg[6].equals("empty") && !SocketMsg[6].equals("end")) {
                                    try {
                                        String[] T50Msg = SocketMsg[6].split(",");
                                        //解析步数
                                        int index = T50Msg[1].lastIndexOf("|");
                                        String stepsValue = T50Msg[1].substring(index + 1);
                                        // Steps add up over every T50 packet. The total resets
                                        // when the fragment is created anew or another watch is
                                        // picked.
                                        steps = steps + Integer.valueOf(stepsValue);
                                        tv_watch_steps.setText(String.valueOf(steps));
                                        //解析脉率
                                        String[] pulseTmps = T50Msg[5].split("\\|");
                                        int pulseCount = 0;
                                        int pulseSum = 0;
                                        for (int i = 0; i < 12; ++i) {
                                            int pulse = Integer.parseInt(pulseTmps[i]);
                                            if (pulse != 0) {
                                                pulseCount++;
                                                pulseSum += pulse;
                                            }
                                        }
                                        int pulseNum = pulseSum / pulseCount;
                                        Log.d("test",pulseNum+"");
                                        tv_watch_pulse.setText(String.valueOf(pulseNum));

                                    }catch (Exception e){
                                        Log.d("test",e.getMessage());
                                    }
                               }
                           }
                        }catch (Exception e){
                            Log.d("test",e.getMessage());
                        }
                        break;
                    // Posted when the phone could not connect.
                    case 1:
                        toast("手机连接失败.");
                        break;
                        default:
                            super.handleMessage(msg);
                }
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            watchBinder = (WatchService.WatchBinder)service;
            // Only when the binder reports both a socket and a writer does it get the handler and
            // the login line; otherwise this callback neither installs the handler nor sends T1.
            if(watchBinder.getSocketExist()&&watchBinder.getWriteExist()){
                watchBinder.setHandle(handler);

                watchBinder.sendMessage(T1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * With the default "0", the location button opens the map without coordinates until T2 data
     * replaces these values.
     */
    String longitude = "0";
    String latitude = "0";
    // 实现点击事件
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_watch_health:
                startActivity(ServiceActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", WatchDataFrag.class},
                        false);
                break;
            case R.id.btn_watch_location:
                // If either coordinate is still "0", the map opens with just the map type and
                // IMEI; otherwise both are parsed to Double and passed along.
                if("0".equals(latitude.toString().trim()) || "0".equals(longitude.toString().trim())){
                    replaceFragment(new WatchMapFrag1().setArgument(new String[]{"s_baidu_map_type","s_imei"},new Object[]{"s_map_type_normal", watch_imei}),true);
                }else{
                    Double latitude_double = Double.valueOf(latitude.toString().trim());
                    Double longitude_double = Double.valueOf(longitude.toString().trim());
                    replaceFragment(new WatchMapFrag1().setArgument(new String[]{"d_latitude","d_longitude","s_baidu_map_type","s_imei"},new Object[]{latitude_double, longitude_double,"s_map_type_normal", watch_imei}),true);
                }

                break;
            case R.id.btn_watch_message:
                toast("暂无报警消息");
                break;
            case R.id.btn_watch_me:
                replaceFragment(new PersonInfoFrag(),true);
                break;
            case R.id.btn_watch_call:
                String phoneNum =  watch_phone;//电话号码
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNum));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRightClickListener() {
        // Key "2" sends WatchListFrag's item click down its setResult path, whose RESULT_OK under
        // request 123 reaches onActivityResult below.
        startFragmentForResult(new WatchListFrag().setArgument(new String[]{"key"}, new Object[]{"2"}),123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 matches the request made in onRightClickListener. After another watch is picked,
        // setView rereads it from preferences and the login is sent again on the bound service.
        if(requestCode == 123 && resultCode == Activity.RESULT_OK){
            steps = 0;
            setView();
            if(watchBinder != null){
                connection.onServiceConnected(null, watchBinder);
            }
        }
    }

    //接收T2消息 更新地址、天气和电量
    @Subscribe
    public void handT2Msg(T2EventType t2EventType){
        // This is the same status update as the handler's T2 branch, but it does not save to
        // preferences. With a plain @Subscribe, EventBus delivers on the posting thread.
        Log.i("handt2Msg",t2EventType.getT2Msg());
        String[] T2Msg = t2EventType.getT2Msg().split(",");
        topMsg.setVisibility(View.VISIBLE);
        tv_watch_address.setText(T2Msg[0]);
        tv_watch_weather.setText(T2Msg[1]);
        tv_watch_battery.setText("电量:" + T2Msg[2]);
        latitude = T2Msg[4];
        longitude = T2Msg[3];
    }
    @Override
    protected boolean onBackPressed() {
        // Back finishes the host activity, and the method returns true.
        getActivity().finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setView.
        EventBus.getDefault().unregister(this);
        // Unbinds whenever bindService was called, even if the service never connected.
        if(serviceBound){
            serviceBound = false;
            getContext().unbindService(connection);
        }
    }


}
