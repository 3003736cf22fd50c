/*
 * Wraps two payment SDKs and keeps a registry of pay-type codes. The Alipay path runs PayTask on a
 * new thread, parses the raw reply with PayResult, and treats only status "9000" as success. It
 * can post a toast on failure, then tells the listener. The WeChat path reads the app id, partner
 * id and API key from manifest metadata through UltimateService the first time each is needed, and
 * caches them in WXPayConstants' static fields. It then builds a PayReq with a fresh nonce and
 * timestamp, signs it with buildSign, registers the app and sends the request.
 */
package com.bellebex.ultimatefram.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PayHelper {

	public static final String PAY_SUCC = "pay_succ";
	public static Object tag;

	public static class PAY_TYPE {
		/**
		 * Maps each pay-type code to the type string sent elsewhere; filled by the static block
		 * below and open to extra entries through addPayType, shared by every caller as one plain
		 * HashMap.
		 */
		private static final Map<Integer, String> typeNames = new HashMap<>();
		public static final int ALIPAY = 0;// 支付宝
		public static final String ALIPAY_TYPE = "ALIPAY";
		public static final int WECHAT = 1;// 微信
		public static final String WECHAT_TYPE = "WXPAY";
		public static final int DELIVERY = 2;// 货到付款
		public static final String DELIVERY_TYPE = "OUTLINEPAY";
		public static final int WALLET = 3;// 钱包支付
		public static final String WALLET_TYPE = "WALLETPAY";

		static {
			typeNames.put(ALIPAY, ALIPAY_TYPE);
			typeNames.put(WECHAT, WECHAT_TYPE);
			typeNames.put(DELIVERY, DELIVERY_TYPE);
			typeNames.put(WALLET, WALLET_TYPE);
		}
	}

	/**
	 * Replaces any name already held for the same code, e.g. addPayType(1, "X") makes
	 * getPayType(1) return "X" instead of "WXPAY".
	 */
	public static void addPayType(int type, String name) {
		PAY_TYPE.typeNames.put(type, name);
	}

	/**
	 * Returns null for a code that was never registered.
	 */
	public static String getPayType(int type) {
		return PAY_TYPE.typeNames.get(type);
	}

	/**
	 * Alipay 支付宝
	 *
	 */
	public static class ALIPAY_RESULT {
		public static final String ALIPAY_SUCCESS = "9000";
		/**
		 * Only used to pick the toast text for a failed status; a status not listed here gives a
		 * null text.
		 */
		public final static Map<String, String> resultMap = new HashMap<>();

		static {
			resultMap.put("9000", "支付成功");
			resultMap.put("8000", "支付结果确认中");
			resultMap.put("4000", "订单支付失败");
			resultMap.put("4001", "数据格式不正确");
			resultMap.put("6001", "用户中途取消支付操作");
			resultMap.put("6002", "网络链接异常");
		}
	}

	public static final class PayResult {
		private String resultStatus;
		private String memo;
		private String result;

		/**
		 * A null or empty reply leaves all three fields null.
		 */
		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult))
				return;
			UltimateLogger.d("支付结果:" + rawResult);
			// The reply is a run of key={value} segments joined by ';', and each segment is tested
			// against the three keys.
			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = extractValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractValue(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * Takes the text after "key={" up to the segment's last '}', e.g. "memo={abc}" with key
		 * "memo" gives "abc".
		 */
		private String extractValue(String resultParam, String key) {
			key += "={";
			int dx0 = resultParam.indexOf(key);
			return resultParam.substring(dx0 + key.length(),
					resultParam.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		public String getMemo() {
			return memo;
		}

		public String getResult() {
			return result;
		}

	}

	public interface OnPayListener {
		void onPayFinish(boolean success);
	}

	/**
	 * Same as the overload below with showErrorToast false.
	 */
	public static void aliPay(final Activity activity, final String info,
			final OnPayListener listener) {
		aliPay(activity, info, false, listener);
	}

	public static void aliPay(final Activity activity, final String info, final boolean showErrorToast,
			final OnPayListener listener) {
		// PayTask.pay blocks until the payment flow ends, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask aliPay = new PayTask(activity);
				final PayResult payResult = new PayResult(aliPay.pay(info, true));
				final String resultStatus = payResult.getResultStatus();
				// Any other status counts as failure, including "8000", which resultMap lists as
				// still being confirmed.
				final boolean succ = resultStatus.equals(ALIPAY_RESULT.ALIPAY_SUCCESS);
				if(!succ && showErrorToast){
					// Toasts must be shown on the UI thread, so the message is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, ALIPAY_RESULT.resultMap.get(resultStatus), Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Called on the worker thread, not the UI thread, so a listener that touches views
				// must switch threads itself.
				listener.onPayFinish(succ);
			}
		}).start();
	}

	/**
	 * wechat 微信支付
	 *
	 */
	public static class WXPayConstants {
		public static final String WX_KEY_APP_ID = "wx_appID";
		public static final String WX_KEY_API_KEY = "wx_apiKey";
		public static final String WX_KEY_PARTNER_ID = "wx_partnerId";
		public static final String WX_KEY_PREPAY_ID = "prepayId";
		public static final String WX_KEY_NONCE_STR = "nonceStr";
		public static final String WX_KEY_TIME_STAMP = "timeStamp";
		public static final String WX_KEY_SIGN = "sign";
		/**
		 * These stay null until wxPay or buildSign first loads them, so getWXPayParams before the
		 * first payment returns null values.
		 */
		private static String apiKey;
		private static String appId;
		private static String partnerId;

		public static Map<String, String> getWXPayParams() {
			Map<String, String> result = new HashMap<>();
			result.put(WX_KEY_API_KEY, apiKey);
			result.put(WX_KEY_APP_ID, appId);
			result.put(WX_KEY_PARTNER_ID, partnerId);
			return result;
		}
	}

	public static void wxPay(Context context, Map<String, Object> param){
		wxPay(context, param, null);
	}

	public static void wxPay(Context context, Map<String, Object> param, String extraData) {
		// The metadata is read once; later calls reuse the cached app id.
		String appId = WXPayConstants.appId == null ?
				(WXPayConstants.appId = UltimateService.getStringMateData(context, PayHelper.WXPayConstants.WX_KEY_APP_ID)) :
				WXPayConstants.appId;
		IWXAPI wxapi = PayHelper.createWXAPI(context, appId);
		PayReq req = new PayReq();
		req.appId = appId;
		// The partner id is stored in metadata as an int and kept here as its decimal string.
		WXPayConstants.partnerId = WXPayConstants.partnerId == null ? (WXPayConstants.partnerId = String.valueOf((UltimateService.getIntMateData(context, PayHelper.WXPayConstants.WX_KEY_PARTNER_ID)))) : WXPayConstants.partnerId;
		req.partnerId = WXPayConstants.partnerId;
		// The caller's map must hold the prepay id under "prepayId"; a missing entry becomes the
		// text "null" through String.valueOf.
		req.prepayId = String.valueOf(param.get(WXPayConstants.WX_KEY_PREPAY_ID));
		req.packageValue = "Sign=WXPay";
		req.nonceStr = PayHelper.generateNonceStr();
		req.timeStamp = String.valueOf(PayHelper.currentTimestamp());
		// The pairs go into the signed string in this order, which is ascending by name;
		// reordering them changes the signature.
		List<NameValuePair> signParams = new LinkedList<>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// Signed only after every field it covers has been set.
		req.sign = PayHelper.buildSign(context, signParams);
		req.extData = extraData;
		wxapi.registerApp(appId);
		// The result only says whether the request was handed off; it is logged and not returned.
		boolean isOkay = wxapi.sendReq(req);
		Log.d("PayHelper", "IsOkay:" + isOkay + "   AppID:" + appId
				+ "   PartnerID:" + WXPayConstants.partnerId + " ," + "  z = " + wxapi.registerApp(appId));
		UltimateLogger.d("IsOkay:" + isOkay + "   AppID:" + appId
				+ "   PartnerID:" + WXPayConstants.partnerId);
	}

	/**
	 * Whole seconds since the epoch.
	 */
	private static long currentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The nonce is the MD5 digest string of a random int from 0 to 9999.
	 */
	private static String generateNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Joins the pairs as name=value&, appends key=apiKey, then upper-cases the MD5 digest string,
	 * e.g. pairs a=1, b=2 with key K hash "a=1&b=2&key=K".
	 */
	private static String buildSign(Context context, List<NameValuePair> signParams) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < signParams.size(); i++) {
			sb.append(signParams.get(i).getName());
			sb.append('=');
			sb.append(signParams.get(i).getValue());
			sb.append('&');
		}
		// The API key is loaded from metadata on first signing and cached afterwards.
		WXPayConstants.apiKey = WXPayConstants.apiKey == null ? (WXPayConstants.apiKey = UltimateService.getStringMateData(context, PayHelper.WXPayConstants.WX_KEY_API_KEY)) : WXPayConstants.apiKey;
		sb.append("key=");
		sb.append(WXPayConstants.apiKey);
		String temp = sb.toString();
		String out = MD5.getMessageDigest(temp.getBytes());
		out = out.toUpperCase();
		return out;
	}

	public static IWXAPI createWXAPI(Context context, String appId){
		return WXAPIFactory.createWXAPI(context, appId);
	}

}
