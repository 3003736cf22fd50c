/*
 * Lists the user's door keys and opens a lock over Bluetooth when one is tapped. initEvent first
 * sets up the key-agent SDK with this fragment as its listener, then posts the session id to
 * query_keys. onConnComplete parses the reply into maps and shows them through KeylistAdapter, or
 * shows the empty label when there is nothing. A tap builds a virtual key from the stored account
 * and the row's keyName, departid and lock_id, then asks the SDK to open the door. The SDK reports
 * back through the MDActionListener callbacks, which show toasts, and onDestroy unregisters the
 * agent.
 */
package com.solmeza.mfqq.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartKeyFrag extends UltimateNetFrag implements View.OnClickListener , MDActionListener{

    public static final int REQUEST_CODE = 10;

    private ListView keyList;
    private Button btn;
    private TextView tvNone;


    @Override
    public void onConnComplete(String result,int responseCode, Object... tag) {

        Log.i("applyForFrag", "++++++" + result);
        // An empty string, a null, or the literal text "null" are all treated as having no keys.
        if("".equals(result)||result==null||"null".equals(result)){
            keyList.setVisibility(View.GONE);
            tvNone.setVisibility(View.VISIBLE);
        }else{
            tvNone.setVisibility(View.GONE);
            keyList.setVisibility(View.VISIBLE);

            // Each JSON object becomes a map holding only the listed fields; keyName and validtime
            // feed the rows, and keyName, departid and lock_id feed the unlock call.
            List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"keyName", "departid", "lock_id", "reqTime", "agtcode", "pid","algorithmver","validtime"});
            Log.i("applyForFrag","++++++list"+String.valueOf(list));
            // A reply that parses to no entries gets the same empty view as an empty reply.
            if(list.isEmpty()){
                keyList.setVisibility(View.GONE);
                tvNone.setVisibility(View.VISIBLE);
                return;
            }


            keyList.setDivider(new ColorDrawable(Color.parseColor("#f5f5f5")));
            // ListView divider height is in pixels.
            keyList.setDividerHeight(10);
            KeylistAdapter keylistAdapter = new KeylistAdapter(list, getActivity());
            keyList.setAdapter(keylistAdapter);



            // The listener captures list, so position indexes the same entries the adapter draws;
            // a new reply replaces both the adapter and the listener.
            keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A null adapter, meaning the device has no Bluetooth, or a disabled one both
                    // lead to the turn-on-Bluetooth toast, and the SDK is not called.
                    if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
                        Map map = (HashMap)list.get(position);

                        // The user id is the saved s_account preference; String.valueOf turns an
                        // absent value into the text "null" rather than failing.
                        final String userId=String.valueOf(getPreference("user_info", new String[]{"s_password", "s_account"}).get("s_account"));
                        String keyName=String.valueOf(map.get("keyName"));
                        String community=String.valueOf(map.get("departid"));
                        String keyId=String.valueOf(map.get("lock_id"));

                        Log.i("userId","++++++"+userId);
                        Log.i("SmartKeyFrag","++++++keyname:"+keyName+"community:"+community+"keyId:"+keyId);
                        //开门
                        MDVirtualKey mdVirtualKey=MiaodouKeyAgent.makeVirtualKey(getActivity(), userId, keyName, community, keyId);
                        Log.i("SmartKeyFrag", "++++++key is ok");
                        // Nothing is returned to check here; success or failure comes back later
                        // through onComplete or onError.
                        MiaodouKeyAgent.openDoor(mdVirtualKey, true);

                    }else{
                        Toast.makeText(getContext(),"请先开启蓝牙",Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

    }

    /**
     * Adapter over the parsed key maps, where each item id is simply its position.
     */
    class KeylistAdapter extends BaseAdapter{
        List<Map<String, Object>> arraylist;
        Context context;

        public KeylistAdapter(List<Map<String, Object>> list, Context c) {
            arraylist = list;
            context = c;
        }

        public int getCount() {
            return arraylist.size();
        }
        public Object getItem(int position) {
            return arraylist.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and their text views cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.item_keylist, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_keyname);
                viewHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_datetime);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.tvTitle.setText(String.valueOf(arraylist.get(position).get("keyName")));
            String time=String.valueOf(arraylist.get(position).get("validtime"));
            // The date label is filled only when the validtime text is non-empty, and cleared otherwise.
            if(!TextUtils.isEmpty(time)){
                SimpleDateFormat simpleDataFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                // validtime is read as epoch milliseconds, so its text must parse as a long.
                Long longTime = Long.valueOf(time);
                String formatTime = simpleDataFormat.format(longTime);
                // The "yyyy-MM-dd" output is ten characters with dashes at indexes 4 and 7, so
                // substrings 0–4, 5–7 and 8–10 pick out the year, month and day for the label, in
                // the device's default time zone.
                viewHolder.tvDate.setText("有效期至："+formatTime.substring(0, 4) + "年"
                        + formatTime.substring(5, 7) + "月"
                        + formatTime.substring(8, 10) + "日");
            }else{
                viewHolder.tvDate.setText("");
            }

            return convertView;
        }

        public class ViewHolder{
            ImageView keyIcon, rightIcon;
            TextView tvTitle, tvDate;
        }
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_for;
    }

    @Override
    public void initView() {
        keyList = (ListView) findViewById(R.id.lv_keylist);

        tvNone=(TextView)findViewById(R.id.tv_none);

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The agent is set up before the key query goes out, so the listener is in place before
        // any row can be tapped.
        initMDKeyAgent();



        setOnFlexibleClickListener();
        setFlexTitle("智能门锁");
        // The right title text leads to ApplyForKey through onRightClickListener.
        setFlexRightText(R.string.text_ic_add);

        openUrl(Cons.URL.BASE + "/service/lock/query_keys",
                new RequestParams(new String[]{"sess_id"},
                        new String[]{getSessId()}));
    }

    /**
     * 初始化蓝牙钥匙SDK
     */
    private void initMDKeyAgent() {
        Log.i("initMDKeyAgent", "++++init");
        MiaodouKeyAgent.init(getActivity().getApplication());
        Log.i("initMDKeyAgent", "++++register");
        MiaodouKeyAgent.registerBluetooth(getActivity());
        /*********** 设置监听器 ***********/
        Log.i("initMDKeyAgent", "++++actionlistener");
        // Routes the SDK's unlock events to this fragment's MDActionListener callbacks.
        MiaodouKeyAgent.setMDActionListener(this);
        MiaodouKeyAgent.disableToast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initMDKeyAgent, so the agent is released when the
        // fragment is destroyed.
        MiaodouKeyAgent.unregisterMiaodouAgent();
    }

    @Override
    public void onRightClickListener() {
        replaceFragment(new ApplyForKey(),true);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * This callback and the other empty ones below receive SDK events but change nothing on
     * screen.
     */
    @Override
    public void scaningDevices() {

    }

    @Override
    public void findAvaliableKey(MDVirtualKey mdVirtualKey) {

    }

    @Override
    public void onComplete(int actionCode, MDVirtualKey mdVirtualKey) {
        Log.i("SmartKeyFrag", "+++++complete");
        // The same toast appears whatever actionCode is.
        Toast.makeText(getActivity(), "已经完成开锁！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int actionCode, int errorCode) {
        // Each listed error code gets its own message, and any other code shows the generic
        // unlock-failed text.
        switch (errorCode) {
            case -2021:
                Toast.makeText(getActivity(), "手机没有蓝牙模块！", Toast.LENGTH_SHORT)
                        .show();
                break;

            case -2002:
                Toast.makeText(getActivity(), "蓝牙未开启！", Toast.LENGTH_SHORT).show();
                break;

            case -2003:
                Toast.makeText(getActivity(), "钥匙失效！", Toast.LENGTH_SHORT).show();
                break;

            case -2004:
                Toast.makeText(getActivity(), "与设备建立连接失败！", Toast.LENGTH_SHORT)
                        .show();
                break;

            case -2011:
                Toast.makeText(getActivity(), "设备连接超时！", Toast.LENGTH_SHORT).show();
                break;

            case -2005:
                Toast.makeText(getActivity(), "开门失败！", Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(getActivity(), "开锁失败！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onError(int actionCode, int errorCode, MDVirtualKey mdVirtualKey) {

    }

    @Override
    public void onOpendoorGetSurpirsed(List<BigSurprise> list) {

    }

    @Override
    public void onDisconnect() {

    }
}
