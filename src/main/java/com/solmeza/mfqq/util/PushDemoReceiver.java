/*
 * Handles broadcasts from the push SDK by branching on the intent's integer "action" extra. A
 * payload broadcast is acknowledged through PushManager, decoded to a string and passed to
 * processMsg. processMsg flattens it with parseString and add into a map, then starts the activity
 * the map names, with a bundle built from its nested "arguments". Tag-setting results are only
 * mapped to a message and logged. Any exception in processMsg's launch step is printed, and no
 * activity starts.
 */
package com.solmeza.mfqq.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.igexin.sdk.PushManager;
import com.solmeza.mfqq.personal_center.InforDetailFrag;
import com.solmeza.mfqq.personal_center.MessageActivity;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.shopping.ShopPromotionDetailFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个推消息接收类.
 */
public class PushDemoReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("PushDemoReceiver", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                UltimateLogger.d("第三方回执接口调用" + (result ? "成功" : "失败"));
                Log.d("test", String.valueOf(payload));
                // Broadcasts without payload bytes skip processMsg; new String decodes the bytes
                // with the platform default charset.
                if (payload != null) {
                    processMsg(context, new String(payload));
                }

                Log.d("PushDemoReceiver", "个推--" + "TaskId:" + taskid + "\tClientId:" + bundle.getString("clientid"));
                break;

            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;

            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                Log.d("PushDemoReceiver", "online = " + online);
                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                String text = "设置标签失败, 未知异常";
                // Codes not listed keep the initial unknown-error text, and the chosen text is
                // only logged; for example, code "20003" selects the duplicate-tag message.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;
                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;
                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;
                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;
                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;
                    case 20008:
                        text = "还未登陆成功";
                        break;
                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20010:
                        text = "已存 tag 超过限制";
                        break;
                    default:
                        break;
                }

                Log.d("PushDemoReceiver", "settag result sn = " + sn + ", code = " + code);
                Log.d("PushDemoReceiver", "settag result sn = " + text);
                break;
            default:
                break;
        }
    }

    /**
     * Reads a payload of the form {activity=..., class=..., arguments={k=v, ...}}, where
     * "activity" is the class to launch, "arguments" holds nested pairs for its bundle, and the
     * optional "class" names a fragment class.
     */
    private void processMsg(Context context, String data) {
        Log.d("PushDemoReceiver", "Data:" + data);
        Map<String, Object> map = parseString(data);
        
        Log.d("kin_w","看看map的内容"+map.toString());
        
        // An exact "MessageActivity" value starts that screen outside the try block, and the code
        // then still continues to the generic launch below.
        if ("MessageActivity".equals(map.get("activity"))) {
        	
            Intent mintent = new Intent(context, MessageActivity.class);
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mintent);
            
        }
        
        
        try {
            // Class.forName needs a fully qualified name; a failed lookup is caught below and
            // nothing is launched.
            Intent intent = new Intent(context, Class.forName(String.valueOf(map.get("activity"))));
            Bundle bundle = new Bundle();
            
            // 以下做ULTIMATE的特殊处理start
            List<String> keysList = null;
            List<String> valuesList = null;
            
            Map<String, Object> map2 = parseString((String)map.get("arguments"));
            Log.d("kin_w","看看arguments的内容"+map2.toString());
            // Both arrays are sized to the argument count and filled through the shared index i,
            // so slot i always pairs a key with its value.
            String[] keys = new String[map2.size()];
            Object[] values = new Object[map2.size()];
            
            UltimateFragment uf = null;
            if (!UltimateUtils.isEmpty(map.get("class"))) {
				// The fragment is instantiated only to test its type, so it needs an accessible
				// no-argument constructor or the catch drops the launch; a class that is not an
				// UltimateFragment leaves uf null and adds no jump extras.
				Object fragobj = Class.forName(UltimateUtils.getString(map.get("class"))).newInstance();
				if (fragobj instanceof UltimateFragment) {
					uf = (UltimateFragment)fragobj;
					bundle.putSerializable("what_ultimate_key", "key_ultimate_frag_jump");
					bundle.putSerializable("ultimate_jump_class", Class.forName(String.valueOf(map.get("class"))));
				}

				Log.d("kactivity", String.valueOf(map.get("activity").toString()));
			}

            int i = 0;
            for (Map.Entry<String, Object> entry: map2.entrySet()) {
            	// 以下做ULTIMATE的特殊处理
            	if (uf instanceof ShopPromotionDetailFrag) {// 店铺优惠券
            		keys[i] = entry.getKey();
            		values[i] = entry.getValue();
				} else if (uf instanceof UserAgreementFrag) {// 网页
					if (keysList == null) {
						keysList = new ArrayList<String>();
						valuesList = new ArrayList<String>();
					}
					// Only s_url and s_title go into the arrays; other arguments go to the lists
					// and leave their array slot null, so {s_url=a, s_title=b, id=3} gives one
					// null slot and the lists [id] and [3].
					if (entry.getKey().equals("s_url")) { keys[i] = entry.getKey(); values[i] = entry.getValue(); }
					else if (entry.getKey().equals("s_title")) { keys[i] = entry.getKey(); values[i] = entry.getValue(); }
					else {
						keysList.add(entry.getKey());
						valuesList.add(UltimateUtils.getString(entry.getValue()));
					}
				} else if (uf instanceof InforDetailFrag) {
					keys[i] = entry.getKey();
            		values[i] = entry.getValue();
				} else {
					keys[i] = entry.getKey();
            		values[i] = entry.getValue();
				}
            	i++;
            }
            UltimateFragment.setBundleArgument(bundle, keys, values);
            // 以下做ULTIMATE的特殊处理end
            
            // 对于是网页则需要把数据放入bundle中
            if (keysList != null) {
    			keysList.add("sess_id");
    			valuesList.add(UltimateUtils.getString(UltimatePreferenceHelper.get("app_info", new String[] { "s_sess_id" }).get("s_sess_id")));

            	String[] strKeyTemp = new String[keysList.size()];
            	keysList.toArray(strKeyTemp);
            	bundle.putStringArray("keys", strKeyTemp);
            	strKeyTemp = new String[valuesList.size()];
            	valuesList.toArray(strKeyTemp);
            	bundle.putStringArray("values", strKeyTemp);
            }
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns {k=v, k2={a=b}} text into a map with trimmed keys and untrimmed values; the first and
     * last characters are dropped without checking that they are braces.
     */
    private Map<String, Object> parseString(String originData) {

        Map<String, Object> map = new HashMap<String, Object>();
        if (!UltimateUtils.isEmpty(originData)) {
            String str = originData.substring(1, originData.length());           //去开头 "{" 符号
            str = str.substring(0, str.length() - 1);                                // 去结尾 "}"符号
            // Each pass removes one braced entry, cut from the comma before the first "{" to the
            // first "}". For the inner text "a=1, m={x=2}, b=3" it yields key "m" with value
            // "{x=2}", keeping the braces for a later parseString call, and leaves "a=1,, b=3" for
            // add. The cut stops at the first "}", whatever the nesting.
            while (checkHasMap(str)) {                                        //检查是否存在内嵌的map
                int oneThen = str.indexOf("{") + 1;                            //记录第一个 "{"
                int lastThen = str.indexOf("}") + 1;                        //记录第一个 "}"
                String hadmapStr = str.substring(0, oneThen);               //截取到 "{" 为止的字符串
                String perhap = str.substring(hadmapStr.lastIndexOf(",") + 1, lastThen);        //截取 "," 到 "}" 中间字符
                str = str.replace(perhap, "");

                int dimen = perhap.indexOf("=");
                String key = perhap.substring(0, dimen);
                String value = perhap.substring(dimen + 1);

                map.put(key.trim(), value);

            }
            // Flat pairs are put after the braced ones, so a duplicate key here overwrites the
            // braced value.
            add(map, str);
        }
        return map;
    }

    private boolean checkHasMap(String pre) {
        return !(pre == null || !pre.contains("{") || !pre.contains("}"));
    }


    /**
     * Splits on every comma, so plain values cannot contain commas; pieces without "=", such as
     * the empty one left by a removed braced entry, are skipped, and the first "=" separates key
     * from value.
     */
    private void add(Map<String, Object> map, String array) {
        String[] arrs = array.split(",");
        //标记” = “出现位置
        int mark;

        for (String s : arrs) {
            mark = s.indexOf("=");
            if (mark < 0) {
                continue;
            }
            String key = s.substring(0, mark);
            String value = s.substring(mark + 1, s.length());
            map.put(key.trim(), value);
        }

    }
}
