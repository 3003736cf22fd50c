/*
 * Shows the signed-in user's door keys in a refreshable list and opens locks over Bluetooth
 * through MiaodouKeyAgent. initEvent sets up the agent with this fragment as its listener and
 * wires the list. openUrl fetches keys with the session id, and onConnComplete refills mykeyList,
 * redraws it and hands every key to the agent so that a shake can open a door. A tap on a row
 * calls openDoor, which stores the key name in homeName and shows a progress dialog. The agent
 * later calls onComplete or onError, which dismiss that dialog and show the result, using an empty
 * homeName to tell a shake open from a tap.
 */
package com.solmeza.mfqq.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartKeyFrag2 extends UltimateNetFrag implements MDActionListener {
    LinearLayout headView;
    UltimateMaterialRecyclerView lv;
    /**
     * Rows parsed from the key query, one map per key. The adapter, shakeOpenDoor and openDoor all
     * share this list, so it is cleared and refilled in place rather than replaced.
     */
    List<Map<String, Object>> mykeyList = new ArrayList<Map<String, Object>>();

    /**
     * Progress dialog, created on the first tap and reused after that. The agent callbacks dismiss
     * it.
     */
    IOSProgressDialog dialog;
    int num = 0;

    private static final int SENSOR_SHAKE = 10;
    SensorManager sensorManager;
    /**
     * Result dialog, created by showDialog on the first result and reused for every later one.
     */
    IOSAlertDialog iosAlertDialog = null;
    /**
     * Name of the key a tap is opening. openDoor sets it and onComplete or onError clears it, so
     * it stays null when a shake starts the open.
     */
    String homeName;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

        // An empty reply, or the literal text "null", leaves both the current list and the agent's
        // keys as they were.
        if (!isEmpty(result) && !"null".equals(result)) {
            mykeyList.clear();
            mykeyList.addAll(
                    JsonFormat.formatArray(result, new String[]{
                            "id",
                            "keyName",
                            "departid",
                            "lock_id",
                            "reqTime",
                            "agtcode",
                            "pid",
                            "algorithmver",
                            "validtime",
                            "ksid",
                            "status",
                            "from"
                    })
            );
            // The adapter was given this same list object, so a notify is enough to redraw it.
            lv.getAdapter().notifyDataSetChanged();
            // This runs after the list is filled, so the agent's key list matches the rows now on
            // screen.
            shakeOpenDoor();
        }
    }

    @Override
    public void openUrl() {
        // Posts the session id to the key query, and the reply arrives in onConnComplete. Pull to
        // refresh calls this method too.
        openUrl(
                Cons.URL.BASE + "/service/lock/query_keys",
                new RequestParams(
                        new String[]{"sess_id"},
                        new String[]{getSessId()}
                )
        );
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_smartkey_frag1;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
        setFlexTitle("智能门锁");
        setFlexRightText("申请钥匙");
        setFlexRightTextSize(ScreenInfo.dip2Px(10));

        headView = (LinearLayout) findViewById(R.id.headview);
        lv = (UltimateMaterialRecyclerView) findViewById(R.id.ultimate_recycler_view);

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Registers the agent and sets this fragment as its listener. onDestroy undoes the
        // registration.
        initMDKeyAgent();

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new MyKeyShare(), true);

            }
        });
        lv.setRecylerViewBackgroundColor(Color.parseColor("#f0f0f0"));
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(4), Color.parseColor("#f0f0f0")));
        // The adapter gets mykeyList itself, which onConnComplete later refills.
        lv.setAdapter(new MyUltimateAdapter(getActivity(), mykeyList, R.layout.item_keylist));
        lv.setBackgroundResource(R.color.c_f0f0f0);
        lv.setOnItemClickListener(new UltimateRecycleAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {


                // The row position is used directly as an index into mykeyList.
                openDoor(position);
            }
        });
        lv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                openUrl();
            }
        });

    }

    /**
     * Builds one virtual key per row from its keyName, departid and lock_id plus the stored
     * account. It then publishes the whole list on MiaodouKeyAgent.keyList, replacing any earlier
     * list. With the sensor turned on in initMDKeyAgent, these are the keys a shake works with. An
     * empty mykeyList publishes an empty list.
     */
    private void shakeOpenDoor() {
        List<MDVirtualKey> keyList = new ArrayList<MDVirtualKey>();

        // The account is read from the user_info preferences. String.valueOf turns a missing entry
        // into the text "null" rather than failing.
        String userId = String.valueOf(
                this.getPreference("user_info", new String[]{"s_password", "s_account"}).get("s_account"));

        for (Map<String, Object> map : mykeyList) {
            String keyName = String.valueOf(map.get("keyName"));
            String community = String.valueOf(map.get("departid"));
            String keyId = String.valueOf(map.get("lock_id"));
            Log.d("SmartKeyFrag", keyId + keyName + community + userId);
            MDVirtualKey key = MiaodouKeyAgent.makeVirtualKey(getActivity(), userId, keyName, community, keyId);
            keyList.add(key);
        }

        MiaodouKeyAgent.keyList = keyList;
    }

    /**
     * Opens the lock of the tapped row, using the same fields as shakeOpenDoor. If the Bluetooth
     * adapter is off, or the device has none, it only shows a toast and starts nothing.
     */
    private void openDoor(int position) {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Map<String, Object> map = (HashMap<String, Object>) mykeyList.get(position);

            String userId = String.valueOf(getPreference("user_info", new String[]{"s_password", "s_account"}).get("s_account"));
            String keyName = String.valueOf(map.get("keyName"));
            String community = String.valueOf(map.get("departid"));
            String keyId = String.valueOf(map.get("lock_id"));


            Log.i("userId", "++++++" + userId);
            Log.i("SmartKeyFrag", "++++++keyname:" + keyName + "community:" + community + "keyId:" + keyId);
            // Marks this as a tap open, so the callbacks name this key in their result.
            homeName = keyName;
            MiaodouKeyAgent.openDoor(getActivity(), userId, keyName, community, keyId);
            // The progress dialog is created once and shown for each tap. onComplete or onError
            // dismisses it.
            if (isEmpty(dialog)) {
                dialog = new IOSProgressDialog(getActivity());
            }
            dialog.show();

        } else {
            toast("请先开启蓝牙！");
        }
    }

    /**
     * 右上角按钮功能
     */
    @Override
    public void onRightClickListener() {
        replaceFragment(new ApplyForKey(), true);
    }

    /**
     * Initialises the agent with the application context, then registers Bluetooth against the
     * activity. It next sets this fragment as the listener and turns on the agent's own toasts and
     * its sensor, which is used for shake opening.
     */
    private void initMDKeyAgent() {
        Log.i("initMDKeyAgent", "++++init");
        // 初始化
        MiaodouKeyAgent.init(getActivity().getApplication());
        //注册
        Log.i("initMDKeyAgent", "++++register");
        MiaodouKeyAgent.registerBluetooth(getActivity());
        Log.i("initMDKeyAgent", "++++actionlistener");
        // 设置秒豆开门监听
        MiaodouKeyAgent.setMDActionListener(this);
        // 开启 toast
        MiaodouKeyAgent.enableToast();
        // 开启传感器
        MiaodouKeyAgent.setNeedSensor(true);
    }

    /**
     * 秒豆开门监听的方法
     */
    @Override
    public void onDisconnect() {
    }

    @Override
    public void findAvaliableKey(MDVirtualKey key) {
    }

    @Override
    public void scaningDevices() {
    }

    @Override
    public void onOpendoorGetSurpirsed(List<BigSurprise> surprises) {
    }

    /**
     * Success callback for both tap and shake opens. An empty homeName shows the shake message.
     * Otherwise it shows the key name and resets homeName, so a later shake is not reported under
     * that name.
     */
    @Override
    public void onComplete(int actionCode, MDVirtualKey key) {
        if (!isEmpty(dialog)) {
            dialog.dismiss();
        }
        Log.d("SmartKeyFrag onComplete", num + "");
        if (isEmpty(homeName)) {
            showDialog(R.drawable.opendoor_success1, "摇一摇开启成功");
        } else {
            showDialog(R.drawable.opendoor_success1, homeName + "开启成功");
            homeName = null;
        }

    }

    /**
     * Failure path, mirroring onComplete. errorCode is translated to a toast after the failure
     * dialog is shown, and homeName is cleared only when a tap started the open.
     */
    @Override
    public void onError(int actionCode, int errorCode) {
        if (!isEmpty(dialog)) {
            dialog.dismiss();
        }

        if (isEmpty(homeName)) {
            showDialog(R.drawable.opendoor_failed1, "摇一摇开启失败");
            errorCode(errorCode);
        } else {
            showDialog(R.drawable.opendoor_failed1, homeName + "开启失败");
            homeName = null;
            errorCode(errorCode);
        }

    }

    @Override
    public void onError(int actionCode, int errorCode, MDVirtualKey key) {

    }

    /**
     * Turns an agent error code into a toast after onError has shown its dialog. Some cases use
     * the toast helper and others use Toast.makeText with a short duration. Any code not listed,
     * such as -2013 or -2019, falls through to the default message.
     */
    private void errorCode(int errorCode) {
        switch (errorCode) {
            case -1000:
                toast("APP_ID 缺失");
                break;
            case -2001:
                toast("设备 mac 地址为空");
                break;
            case -2002:
                Toast.makeText(getActivity(), "蓝牙未开启！", Toast.LENGTH_SHORT).show();
                break;
            case -2003:
                Toast.makeText(getActivity(), "钥匙失效！", Toast.LENGTH_SHORT).show();
                break;
            case -2004:
                Toast.makeText(getActivity(), "与设备建立连接失败！", Toast.LENGTH_SHORT).show();
                break;
            case -2005:
                Toast.makeText(getActivity(), "开门失败！", Toast.LENGTH_SHORT).show();
                break;
            case -2006:
                toast("与设备断开连接");
                break;
            case -2007:
                toast("解析数据失败");
                break;
            case -2008:
                toast("APP_KEY 与应用不匹配");
                break;
            case -2009:
                toast("附近没有可用设备");
                break;
            case -2010:
                toast("设备扫描超时");
                break;
            case -2011:
                Toast.makeText(getActivity(), "设备连接超时！", Toast.LENGTH_SHORT).show();
                break;
            case -2012:
                toast("钥匙信息解析失败");
                break;
            case -2014:
                toast("开门参数中存在nil或空字符串");
                break;
            case -2015:
                toast("蓝牙服务发现失败");
                break;
            case -2016:
                toast("蓝牙特征值发现失败");
                break;
            case -2017:
                toast("获取蓝牙订阅值错误");
                break;
            case -2018:
                toast("钥匙有效期失效");
                break;
            case -2020:
                toast("蓝牙错误");
                break;
            case -2021:
                Toast.makeText(getActivity(), "手机没有蓝牙模块！", Toast.LENGTH_SHORT).show();
                break;
            case -2022:
                toast("设备回调超时");
                break;
            case -2023:
                toast("BLE通道服务未在Mainfest中注册");
                break;
            case -2024:
                toast("手机不支持BLE");
                break;
            case -2027:
                toast("写入失败");
                break;
            default:
                Toast.makeText(getActivity(), "开锁失败！", Toast.LENGTH_SHORT).show();
                break;


        }
    }

    /**
     * Shows a result, as an image plus text, in the single reused alert dialog. A fresh layout is
     * inflated on each call and set as the content. If the dialog is already up, only its content
     * changes, so a second result replaces the first instead of stacking.
     */
    private void showDialog(int imageId, String result) {

        if (isEmpty(iosAlertDialog)) {
            iosAlertDialog = new IOSAlertDialog(getActivity());
        }
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.smart_door_image, null, false);
        ImageView door_image = (ImageView) relativeLayout.findViewById(R.id.iv_door);
        TextView tv_Door = (TextView) relativeLayout.findViewById(R.id.tv_door);
        tv_Door.setText(result);
        door_image.setImageResource(imageId);
        iosAlertDialog.setContentView(relativeLayout);
        iosAlertDialog.setCanceledOnTouchOutside(true);
        if (!iosAlertDialog.isShowing()) {
            iosAlertDialog.show();
        }

    }

    /**
     * Binds each key map to an item_keylist row and opens the share screen for that key.
     */
    class MyUltimateAdapter extends UltimateRecycleAdapter {

        public MyUltimateAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) o;
            // The cast needs keyName to be a String in the parsed map.
            Log.i("keyName", (String) map.get("keyName"));
            holder.setText(R.id.tv_keyname, map.get("keyName"));
            long now = new Date().getTime();

            // validtime is in milliseconds, and dividing by 1000 gives seconds for formatUnixDate,
            // so 86400000 becomes 86400. The cast needs the stored value to be a Long.
            if (!isEmpty(map.get("validtime"))) {
                String time = DateFormat.formatUnixDate((long) map.get("validtime") / 1000, "yyyy年MM月dd日");
                holder.setText(R.id.tv_datetime, "有效期至：" + time);
                holder.setEnable(R.id.lin_item, true);
                holder.setEnable(R.id.lin_sharekey, true);
            }

            // A key whose validtime is earlier than now is greyed out, labelled expired and
            // disabled. This overrides the date text and enabled state set just above.
            if (!isEmpty(map.get("validtime")) && (Long) map.get("validtime") < new Date().getTime()) {
                Log.d("SmartKeyFrag1", now + "");
                holder.setBackgroundColor(R.id.lin_item, Color.parseColor("#e8e8e8"));
                holder.setText(R.id.tv_datetime, "已过期");
                holder.setEnable(R.id.lin_item, false);
                holder.setEnable(R.id.lin_sharekey, false);
            }
            // A status of "1" also greys out and disables the row, whether or not it has expired,
            // and the date text is kept.
            if ("1".equals(map.get("status"))) {
                holder.setBackgroundColor(R.id.lin_item, Color.parseColor("#e8e8e8"));
                holder.setEnable(R.id.lin_item, false);
                holder.setEnable(R.id.lin_sharekey, false);
            }
            // The share screen receives the key's id, pid, validtime, ksid and from as arguments
            // under the same names.
            holder.setOnClickListener(R.id.lin_sharekey, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(
                            (new ShareKeyFragAll())
                                    .setArgument(
                                            new String[]{"id", "pid", "validtime", "ksid", "from"},
                                            new Object[]{map.get("id"), map.get("pid"), map.get("validtime"), map.get("ksid"), map.get("from")}),
                            true);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the agent registered in initMDKeyAgent when the fragment is destroyed.
        MiaodouKeyAgent.unregisterMiaodouAgent();
    }
}
