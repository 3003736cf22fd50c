/*
 * Receives push SDK callbacks and turns pass-through messages into screen launches.
 * onReceiveMessageData decodes the payload as JSON and branches on its numeric action. Action
 * 10001 sends a receipt and passes the inner payload to processMsg. Action 10002 and
 * onReceiveClientId both store the client id under "clientid" in the private "Userr" preferences,
 * and the other actions only log. processMsg reads Map.toString-style text through parseString and
 * add, then starts the named activity with a Bundle built from the arguments, optionally aimed at
 * a fragment class.
 */
package com.solmeza.mfqq.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.solmeza.mfqq.personal_center.MessageActivity;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.shopping.ShopPromotionDetailFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

	/**
	 * Reloaded from the "Userr" file each time a client id is stored; no method reads it before
	 * assigning it.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

		// 透传消息的处理
		String json = new String(msg.getPayload());
		HashMap<String, Object> data = new HashMap<>(JsonFormat.formatAllJson(json));

		// The payload must carry an "action" whose text parses as an int; a missing key or
		// non-numeric text throws here before any branch runs.
		switch (Integer.parseInt(data.get("action").toString())) {

			case 10001: // 透传数据
				byte[] payload = data.get("payload") == null ? null : data.get("payload").toString().getBytes();
				String taskid = (String) data.get("taskid");
				String messageid = (String) data.get("messageid");
				// Reports the task and message ids back to the push service with custom action
				// 90001; the outcome is only logged and does not stop processing.
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				UltimateLogger.d("第三方回执接口调用" + (result ? "成功" : "失败"));
				Log.d("test", "" + payload);
				if (payload != null) {
					processMsg(context, new String(payload));
				}

				Log.d("PushDemoReceiver", "个推--" + "TaskId:" + taskid + "\t" + "ClientId:" + data.get("clientid"));
				break;

			case 10002: // 获取ClientID(CID)
				String cid = (String) data.get("clientid");
				// Same key and file as onReceiveClientId, so whichever runs later wins; commit
				// writes synchronously.
				sharedPreferences = this.getSharedPreferences("Userr", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("clientid", cid);
				editor.commit();
				break;

			case 10007: // 在线状态
				boolean online = (Boolean) data.get("onlineState");
				Log.d("PushDemoReceiver", "online = " + online);
				break;

			case 10009: // 设置标签结果
				String sn = (String) data.get("sn");
				String code = (String) data.get("code");
				String msgFeedback = "设置标签失败, 未知异常";
				// Code must be numeric text; any code not listed keeps the default unknown-error
				// text, which 20005 also maps to.
				switch (Integer.valueOf(code)) {
					case 0:
						msgFeedback = "设置标签成功";
						break;

					case 20001:
						msgFeedback = "设置标签失败, tag数量过大, 最大不能超过200个";
						break;

					case 20002:
						msgFeedback = "设置标签失败, 频率过快, 两次间隔应大于1s";
						break;

					case 20003:
						msgFeedback = "设置标签失败, 标签重复";
						break;

					case 20004:
						msgFeedback = "设置标签失败, 服务未初始化成功";
						break;

					case 20005:
						msgFeedback = "设置标签失败, 未知异常";
						break;

					case 20006:
						msgFeedback = "设置标签失败, tag 为空";
						break;

					case 20008:
						msgFeedback = "还未登陆成功";
						break;

					case 20009:
						msgFeedback = "该应用已经在黑名单中,请联系售后支持!";
						break;

					case 20010:
						msgFeedback = "已存 tag 超过限制";
						break;
					default:
						break;
				}
				Log.d("PushDemoReceiver", "settag result sn = " + sn + ", code = " + code);
				Log.d("PushDemoReceiver", "settag result sn = " + msgFeedback);

				break;

			default:
				break;
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("kin_w", "onReceiveClientId ---> clientid = " + clientid);
		sharedPreferences = this.getSharedPreferences("Userr", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("clientid", clientid);
		editor.commit();
		Log.e("kin_w", "啥aq" + sharedPreferences.getString("clientid", "NULL"));

	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d("kin_w", "点击事件的回执------onReceiveOnlineState");
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d("kin_w", "点击事件的回执------onReceiveCommandResult");
	}

	/**
	 * Expects text like {activity=..., class=..., arguments={...}}. An "activity" of exactly
	 * "MessageActivity" starts that screen first. The try block then loads "activity" as a class
	 * name, so it launches only when that name resolves. Any exception inside, such as an unknown
	 * class, is printed and nothing more is started.
	 */
	private void processMsg(Context context, String data) {
		Log.d("PushDemoReceiver", "Data:" + data);
		Map<String, Object> jsonMap = parseString(data);
		if ("MessageActivity".equals(jsonMap.get("activity"))) {
			//不是跳转到详情界面的
			Intent intent = new Intent(context, MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		try {
			Intent intent = new Intent(context, Class.forName(String.valueOf(jsonMap.get("activity"))));
			Bundle bundle = new Bundle();
			Map<String, Object> argumentsMap = parseString((String) jsonMap.get("arguments"));
			String[] keys = new String[argumentsMap.size()];
			Object[] values = new Object[argumentsMap.size()];
			UltimateFragment frag = null;
			List<String> appendKeys = null; //存放用于推送的keys和value(url,参数对)
			List<String> appendValues = null;
			// When "class" names an UltimateFragment, the two bundle entries mark the launch as a
			// fragment jump to that class; a class of any other type is instantiated but leaves
			// frag null.
			if (!UltimateUtils.isEmpty(jsonMap.get("class"))) {
				Class<?> fragClazz = Class.forName(UltimateUtils.getString(jsonMap.get("class")));
				Object fragObj = fragClazz.newInstance();
				if (fragObj instanceof UltimateFragment) {
					frag = (UltimateFragment) fragObj;
					bundle.putSerializable("what_ultimate_key", "key_ultimate_frag_jump");
					bundle.putSerializable("ultimate_jump_class",
							Class.forName(String.valueOf(jsonMap.get("class"))));
				}
			}
			// Fills keys and values by position i. A null frag, ShopPromotionDetailFrag and any
			// other fragment copy every argument. UserAgreementFrag keeps only s_url and s_title
			// there and moves the rest to the append lists as strings; their slots in keys and
			// values stay null because i still advances.
			int i = 0;
			for (Map.Entry<String, Object> entry : argumentsMap.entrySet()) {
				if (frag instanceof ShopPromotionDetailFrag) {
					keys[i] = entry.getKey();
					values[i] = entry.getValue();
				} else if (frag instanceof UserAgreementFrag) {
					if (null == appendKeys) {
						appendKeys = new ArrayList<String>();
						appendValues = new ArrayList<String>();
					}
					if (entry.getKey().equals("s_url")) {
						keys[i] = entry.getKey();
						values[i] = entry.getValue();
					} else if (entry.getKey().equals("s_title")) {
						keys[i] = entry.getKey();
						values[i] = entry.getValue();
					} else {
						appendKeys.add(entry.getKey());
						appendValues.add(UltimateUtils.getString(entry.getValue()));
					}
				} else {
					keys[i] = entry.getKey();
					values[i] = entry.getValue();
				}
				i++;
			}
			UltimateFragment.setBundleArgument(bundle, keys, values);
			// Set only for UserAgreementFrag with at least one argument: the session id from the
			// "app_info" preferences is appended last, and both lists go into the bundle as
			// parallel "keys" and "values" arrays.
			if (null != appendKeys) {
				appendKeys.add("sess_id");
				appendValues.add(UltimateUtils.getString(UltimatePreferenceHelper.get("app_info", new String[]{"s_sess_id"}).get(
						"s_sess_id")));
				String[] arrayTemp = new String[appendKeys.size()];
				appendKeys.toArray(arrayTemp);
				bundle.putStringArray("keys", arrayTemp);
				arrayTemp = new String[appendValues.size()];
				appendValues.toArray(arrayTemp);
				bundle.putStringArray("values", arrayTemp);
			}
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses Map.toString-style text, not JSON: it drops the first and last characters, cuts out
	 * each key={...} group whole, and add splits the rest on commas. Example: "{activity=a.B,
	 * arguments={s_url=u, s_title=t}}" stores arguments -> "{s_url=u, s_title=t}" and leaves
	 * "activity=a.B," for add, which yields activity -> "a.B". Input that UltimateUtils.isEmpty
	 * accepts gives an empty map.
	 */
	private Map<String, Object> parseString(String msg) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		if (!UltimateUtils.isEmpty(msg)) {
			String resultData = msg.substring(1, msg.length());
			resultData = resultData.substring(0, resultData.length() - 1);
			while (checkHasMap(resultData)) {
				// A group ends at the first "}", so only one level of nesting is handled; it
				// starts just after the last comma before the first "{", or at 0 when there is
				// none.
				int index = resultData.indexOf("{") + 1;
				int lastIndex = resultData.indexOf("}") + 1;
				String otherArray = resultData.substring(0, index);
				index = otherArray.lastIndexOf(",") + 1;
				String m1 = resultData.substring(index, lastIndex);
				index = m1.indexOf("=");
				String key = m1.substring(0, index);
				String value = m1.substring(index + 1);
				jsonMap.put(key.trim(), value);
				resultData = resultData.replace(m1, "");
			}
			add(jsonMap, resultData);
		}
		return jsonMap;
	}

	private boolean checkHasMap(String temp) {
		return temp != null && temp.contains("{") && temp.contains("}");
	}

	/**
	 * Each non-blank piece must contain "=": the key, trimmed, ends at the first "=", so the value
	 * keeps any later "=", but a comma inside a value splits it. A piece without "=" makes
	 * substring throw.
	 */
	private void add(Map<String, Object> jsonMap, String temp) {
		String[] arrayTemp = temp.split(",");
		for (String str : arrayTemp) {
			if (str.trim().isEmpty()) {
				continue;
			}
			int index = str.indexOf("=");
			String key = str.substring(0, index);
			String value = str.substring(index + 1, str.length());
			jsonMap.put(key.trim(), value);
		}
	}
}
