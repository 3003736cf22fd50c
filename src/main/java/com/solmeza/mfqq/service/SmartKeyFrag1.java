/*
 * Shows the signed-in user's door keys in a refreshable list and opens a lock over Bluetooth when
 * a key is tapped. openUrl requests the keys, and onConnComplete parses the reply into mykeyList,
 * which both the adapter rows and the click handler index by position. The same list is then
 * turned into virtual keys and handed to MiaodouKeyAgent. initEvent registers this fragment as the
 * agent's listener, so the open-door callbacks close the progress dialog that the tap opened and
 * show the result. onDestroy unregisters the agent again.
 */
package com.solmeza.mfqq.service;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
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

public class SmartKeyFrag1 extends UltimateMaterialRecyclerFrag implements MDActionListener{

	/**
	 * Each map holds one key under the nine field names used in onConnComplete; row positions in
	 * the list index straight into it.
	 */
	List<Map<String, Object>> mykeyList = new ArrayList<Map<String, Object>>();
	/**
	 * Kept as a field so the SDK callbacks can dismiss the progress dialog that the item click
	 * opened.
	 */
	IOSProgressDialog dialog;
	LinearLayout headView;
	String homeName;

	@Override
	public void onConnComplete(String result, int requestType, Object... params) {
		Log.i("SmartKeyFrag1", getSessId()+"..."+result);

		// An empty reply or the literal text "null" leaves the current list and the SDK key list
		// as they were.
		if (!isEmpty(result) && !"null".equals(result)) {
			// Clearing before addAll replaces the keys, so a pull-to-refresh does not add
			// duplicates.
			mykeyList.clear();
			mykeyList.addAll(JsonFormat.formatArray(result,	new String[] { "keyName", "departid", "lock_id","reqTime","agtcode","pid","algorithmver","validtime","ksid"}));
			insertAllData(mykeyList,true);
			// Runs after the list is filled, so the SDK gets exactly the keys now shown.
			shakeOpenDoor();
		}
		
	}
	//将数据传到SDK中
	private void shakeOpenDoor() {
		//将信息传到Sdk中
		List<MDVirtualKey> keyList = new ArrayList<MDVirtualKey>();
		// The account is read from the "user_info" preferences; if it is absent, String.valueOf
		// gives the text "null".
		String userId = String.valueOf(getPreference("user_info", new String[] { "s_password","s_account"}).get("s_account"));
		MDVirtualKey key;
		for (Map<String, Object>map :mykeyList){
			String keyName = String.valueOf(map.get("keyName"));
			String community= String.valueOf(map.get("departid"));
			String keyId = String.valueOf(map.get("lock_id"));
			
			Log.d("SmartKeyFrag",keyId+keyName+community+userId);
			// Each virtual key is built from the account plus the map's keyName, departid and
			// lock_id, the same four values openDoor receives on a tap.
			key = MiaodouKeyAgent.makeVirtualKey(getActivity(), userId, keyName, community, keyId);
			keyList.add(key);
		}
		
		Log.d("keyList",keyList+"");
		// Replaces the agent's static key list as a whole rather than adding to it.
		MiaodouKeyAgent.keyList = keyList;
		
	}


	@Override
	public void openUrl() {
		// The server finds the keys by the session id alone.
		openUrl(Cons.URL.BASE + "/service/lock/query_keys", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}
	
	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_compat_textview);
		((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无可用钥匙");
	}

	
	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexTitle("智能门锁");
		setFlexRightText(R.string.text_ic_add);

	}

	@Override
	public int setContentView() {
		return R.layout.lay_smartkey_frag1;
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		// The agent is set up before the click handler can call openDoor, and this fragment
		// becomes its action listener.
		initMDKeyAgent();

		removeCurrentItemDecoration();
		// The list fills the width and takes only the height it needs.
		getRecyclerView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Adds a 5 dp divider in a light grey, converted to pixels for the current screen.
		getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(5.0F),	Color.parseColor("#f0f0f0")));
		
		setOnItemClickListener(new UltimateRecycleAdapter.OnItemClickListener() {
			
			@Override
			public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int itemViewType) {
				//判断手机蓝牙是否打开
				BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter(); 
				// A null adapter means the phone has no Bluetooth, which is treated the same as
				// Bluetooth being off.
				boolean open=bluetoothAdapter!=null&&bluetoothAdapter.isEnabled();
				if (open) {
					// The position is used directly as an index into mykeyList, which holds the
					// keys in the order they are shown.
					HashMap<String, Object> map = (HashMap<String, Object>) mykeyList.get(position);
					
					//用户名
					String userId = String.valueOf(getPreference("user_info", new String[] { "s_password","s_account"}).get("s_account"));
					
					
					String keyName = String.valueOf(map.get("keyName"));
					String community= String.valueOf(map.get("departid"));
					String keyId = String.valueOf(map.get("lock_id"));
					
					Log.i("userId", "++++++" +userId);
					
					Log.i("SmartKeyFrag", "++++++"+"keyname:"+keyName+"community:"+community+"keyId:"+keyId);
					
					//存储
					homeName=keyName;
					//进行开锁操作
					MiaodouKeyAgent.openDoor(getActivity(),userId,keyName,community, keyId);
					
					//创建开锁中等待的dialog
					 dialog = new IOSProgressDialog(getActivity());
					 // The dialog stays open until onComplete or the two-argument onError
					 // dismisses it.
					 dialog.show();
				
				}else{
					toast("请先开启蓝牙！");
				}
			}
		});
			
		
		
		

		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh repeats the same key query, and its reply goes through onConnComplete
				// again.
				openUrl();
			}
		});
		//分享界面
		setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceFragment(new MyKeyShare(), true);
			}
		}, new int[] { R.id.tv_share });
	}

	

	private LinearLayout initHeadView() {
		return (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.head_view, null, false);
	}


	@Override
	public int getItemViewRes() {
		return R.layout.item_keylist;
	}

	@Override
	protected void convertItem(Object originalBean, final UltimateRecycleHolder helper, final int position) {
	
			final Map<String, Object> map = mykeyList.get(position);
			helper.setText(R.id.tv_keyname, mykeyList.get(position).get("keyName"));
			//密钥过期时间
		
			long now = new Date().getTime();
			String time="";
			//判断过期时间是否为空
			if (!isEmpty(mykeyList.get(position).get("validtime"))) {
				// validtime is in milliseconds and formatUnixDate takes seconds, so
				// 1,700,000,000,000 ms becomes 1,700,000,000 s before it is formatted.
				time = DateFormat.formatUnixDate((Long) mykeyList.get(position).get("validtime") / 1000, "yyyy年MM月dd日");
				 helper.setText(R.id.tv_datetime,"有效期至："+time );
			}
			//判断过期时间，如果过期，则将背景色改变了
			if (!isEmpty(mykeyList.get(position).get("validtime")) && (Long) mykeyList.get(position).get("validtime") < new Date().getTime()) {
				Log.d("SmartKeyFrag1", now+"");
				helper.setBackgroundColor(R.id.lin_item, Color.parseColor("#e8e8e8"));
				helper.setText(R.id.tv_datetime, "已过期" );
			}
			
			//每条记录的分享钥匙功能
			helper.setOnClickListener(R.id.lin_sharekey, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes this row's pid, validtime and ksid to the share screen, taken from
					// the map captured for the row.
					replaceFragment(new ShareKeyFrag().setArgument(new String[]{"pid","validtime","ksid"}, new Object[]{map.get("pid"),map.get("validtime"),map.get("ksid")}), true);
				}
			});
			
		
	}
	

	@Override
	public void onRightClickListener() {
		replaceFragment(new ApplyForKey(), true);
	}
	/**
	 * 秒豆智能门锁的属性指定
	 */
	private void initMDKeyAgent(){
		
		
		Log.i("initMDKeyAgent", "++++init");
		//初始化秒豆
		MiaodouKeyAgent.init(getActivity().getApplication());
		Log.i("initMDKeyAgent", "++++register");
		//注册蓝牙
		MiaodouKeyAgent.registerBluetooth(getActivity());
		Log.i("initMDKeyAgent", "++++actionlistener");
		//设置actionlistener监听
		MiaodouKeyAgent.setMDActionListener(this);
		//去掉toast
		MiaodouKeyAgent.disableToast();
		//启用传感器
		MiaodouKeyAgent.setNeedSensor(true);
		
	}

	@Override
	public void scaningDevices() {
		
	}

	@Override
	public void findAvaliableKey(MDVirtualKey key) {
		
	}

	/**
	 * Success callback: it closes the progress dialog and shows the success picture with the key
	 * name saved at tap time.
	 */
	@Override
	public void onComplete(int opendoorType, MDVirtualKey key) {
		//开门成功
		if (dialog!=null) {
			dialog.dismiss();
		}
		//开门成功的图片
		showDialog(R.drawable.opendoor_success1, homeName+"开启成功");


	}

	/**
	 * The overload that also receives the key does nothing, so only the two-argument onError below
	 * reacts to failures.
	 */
	@Override
	public void onError(int opendoorType, int errorType, MDVirtualKey key) {
		
	}

	@Override
	public void onOpendoorGetSurpirsed(List<BigSurprise> bigSurprise) {
		
	}

	@Override
	public void onDisconnect() {
		
	}

	/**
	 * Failure callback: it closes the progress dialog, shows the failure picture with homeName,
	 * and then a toast picked by errorType.
	 */
	@Override
	public void onError(int opendoorType, int errorType) {
		//开门失败
		if (dialog!=null) {
			dialog.dismiss();
		}
		//出现开门失败的图片
		showDialog(R.drawable.opendoor_failed1, homeName+"开启失败");
		// Each known code gets its own message, and any other code falls to the default "开锁失败！"
		// toast.
		switch (errorType) {
		case -2014:
			toast("开门参数中存在nil或空字符串");
			break;
		case -2009:
			toast("附近没有可用设备");
			break;
		case -1000:
			toast("APP_ID 缺失");
			break;
		case -2020:
			toast("蓝牙错误");
			break;
		case -2010:
			
			toast("设备扫描超时");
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
		case -2022:
			toast("设备回调超时");
			break;
		case -2027:
			toast("写入失败");
			break;
		case -2007:
			toast("解析数据失败");
			break;
		case -2006:
			toast("与设备断开连接");
			break;
		case -2024:
			toast("手机不支持BLE");
			break;
		case -2023:
			toast("BLE通道服务未在Mainfest中注册");
			break;
		case -2018:
			toast("钥匙有效期失效");
			break;
		case -2012:
			toast("钥匙信息解析失败");
			break;
		case -2008:
			toast("APP_KEY 与应用不匹配");
			break;
		case -2001:
			toast("设备 mac 地址为空");
			break;
		case -2005:
			Toast.makeText(getActivity(), "开门失败！", Toast.LENGTH_SHORT).show();
							
			break;
		case -2011:
			
			Toast.makeText(getActivity(), "设备连接超时！", Toast.LENGTH_SHORT).show();
			break;
			
		case -2004:
			Toast.makeText(getActivity(), "与设备建立连接失败！", Toast.LENGTH_SHORT).show();
			break;
		case -2003:
			Toast.makeText(getActivity(), "钥匙失效！", Toast.LENGTH_SHORT).show();
			break;
		case -2002:
			Toast.makeText(getActivity(), "蓝牙未开启！", Toast.LENGTH_SHORT).show();
			break;
		case -2021:
			Toast.makeText(getActivity(), "手机没有蓝牙模块！", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(getActivity(), "开锁失败！", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	
	/**
	 * Builds a dialog from the smart_door_image layout with the given picture and text; a touch
	 * outside the dialog closes it.
	 */
	private void showDialog(int imageid,String text){
		IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity());
		//下面是自定义的内容
		RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.smart_door_image, null,false);
		ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.iv_door);
		TextView textView = (TextView)relativeLayout.findViewById(R.id.tv_door);
		textView.setText(text);
		imageView.setImageResource(imageid);
		
		alertDialog.setContentView(relativeLayout);
		alertDialog.setCanceledOnTouchOutside(true);
		
		alertDialog.show();
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the agent set up in initMDKeyAgent when the fragment is destroyed.
		MiaodouKeyAgent.unregisterMiaodouAgent();
	}
	
	
}
