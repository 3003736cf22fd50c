/*
 * Hosts five health tabs over a ViewPager and connects them to WatchService. On start it reads the
 * saved watch IMEI, hands it to three child pages, builds the S50 and S45 query lines stamped with
 * today's yyyyMMdd date, and binds to the service. Once connected, it gives the service its
 * Handler and sends both queries. Replies come back through the Handler as string arrays and are
 * reposted on EventBus by command code. Child pages post StrEvnetType requests, which the
 * subscriber forwards to the service. The EventBus registration and the binding made in initEvent
 * are both undone in onDestroy.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.others.WatchService;
import com.solmeza.mfqq.util.StrEvnetType;
import com.solmeza.mfqq.util.T2EventType;
import com.solmeza.mfqq.util.T45EventType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchDataFrag extends UltimateFragment {
    private TabLayout tabLayout;
    private MyViewPagerAdapter myViewPagerAdaper;
    /**
     * Order must match fragmentList, because the adapter takes its page count from this array and
     * looks up pages by list index.
     */
    private String[] tabTitleArray = new String[]{"睡眠", "运动", "心率", "血压", "血糖"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private WatchActFrag watchActFrag;
    private WatchPulseFrag watchPulseFrag;
    private WatchPressureFrag watchPressureFrag;
    private String watch_imei;
    private WatchService.WatchBinder watchBinder;
    private boolean serviceBound;

    private int tag=0;
    private String S50;
    private String S45;

    /**
     * A Handler built with no looper argument attaches to the looper of the thread that creates
     * it, so the EventBus posts below happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // msg.obj is expected to be a split reply with at least seven fields: index 5
                    // holds the command code and index 6 holds the payload.
                    String[] data = (String[])msg.obj;
                    Log.d("watchdatafrag+++",data[5]+":"+data[6]);
                    if("T50".equals(data[5].trim())){
                        Log.d("data0",data[6].split(",").length+"");
                        // A T50 payload is passed on only when it has exactly seven
                        // comma-separated parts or is the marker "empty" or "end"; anything else
                        // is dropped. It is posted with an empty tag, which matches no case in
                        // onEventMessage, so it is not sent back to the service.
                        if(data[6].split(",").length == 7 || "empty".equals(data[6]) || "end".equals(data[6])){
                            EventBus.getDefault().post(new StrEvnetType(data[6],""));
                        }
                    }else if ("T45".equals(data[5].trim())){
                        EventBus.getDefault().post(new T45EventType(data[6]));
                    }else if ("T2".equals(data[5].trim())){
                        EventBus.getDefault().post(new T2EventType(data[6]));
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public WatchDataFrag() {
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_watch_data;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("健康监测");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = simpleDateFormat.format(new Date());
        EventBus.getDefault().register(this);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        for (int i = 0; i < tabTitleArray.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitleArray[i]));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragmentList.add(new WatchSleepFrag());

        SharedPreferences sp = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        watch_imei = sp.getString("watch_imei", null);
        // The query lines are built only when a watch is saved, and each is stamped with today's
        // date.
        if (watch_imei != null) {
            //查询指令，服务连接后发送
            S50 = "{1:1:0:232322:" + watch_imei + ":S50:"+format+" }\n";
            S45 = "{1:1:0:232322:" + watch_imei + ":S45:"+format+" }\n";
        }

        watchActFrag = new WatchActFrag();
        // Assigned before the pager creates the pages, so each page has the IMEI from its first
        // use.
        watchActFrag.watch_imei = watch_imei;
        fragmentList.add(watchActFrag);

        watchPulseFrag = new WatchPulseFrag();
        watchPulseFrag.watch_imei = watch_imei;
        fragmentList.add(watchPulseFrag);

        watchPressureFrag = new WatchPressureFrag();
        watchPressureFrag.watch_imei = watch_imei;
        fragmentList.add(watchPressureFrag);

        fragmentList.add(new WatchSugarFrag());

        myViewPagerAdaper = new MyViewPagerAdapter(getSupportFragmentManager(), getContext(), fragmentList, tabTitleArray);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(myViewPagerAdaper);
        // With five pages, a limit of 4 keeps every page alive, so off-screen pages can still
        // receive EventBus posts.
        viewPager.setOffscreenPageLimit(4);

        //关联ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // Opens on index 2, the third tab.
        viewPager.setCurrentItem(2);
        //绑定WatchService服务
        Intent bindIntend = new Intent(getContext(), WatchService.class);
        // The returned flag decides whether onDestroy unbinds.
        serviceBound = getContext().bindService(bindIntend, connection, Context.BIND_AUTO_CREATE);
    }
    @Subscribe
    public void onEventMessage(StrEvnetType event){
        // Requests that arrive before onServiceConnected are dropped, not queued.
        if (watchBinder == null) {
            return;
        }
        // The three handled tags all forward the payload unchanged; other tags, including the
        // empty one used for T50 replies, are ignored.
        switch (event.getTag()){
            case "pulse":
                watchBinder.sendMessage(event.getStr());
                break;
            case "pressure":
                watchBinder.sendMessage(event.getStr());
                break;
            case "act":
                watchBinder.sendMessage(event.getStr());
                break;
        }

    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            watchBinder = (WatchService.WatchBinder) service;
            // The handler is set before the queries go out, so replies to them have somewhere to
            // land.
            watchBinder.setHandle(handler);
            Log.i("WatchData", S50 + "+++" + S45);
            watchBinder.sendMessage(S50);
            watchBinder.sendMessage(S45);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("test", "disconnected on service");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serviceBound records whether bindService succeeded, so unbinding happens whenever a
        // binding was requested.
        if (serviceBound) {
            getContext().unbindService(connection);
        }
        // Pairs with the register call in initEvent.
        EventBus.getDefault().unregister(this);
    }

    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private String[] tabTitleArray = {};

        public MyViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments, String[] tabTitleArray) {
            super(fm);
            this.tabTitleArray = tabTitleArray;
            this.fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the titles, so fragmentList needs at least as many entries, or
            // getItem throws.
            return tabTitleArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitleArray[position % tabTitleArray.length];
        }
    }
}
