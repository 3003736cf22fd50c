/*
 * Wraps the WeChat Open SDK: a lazily created singleton registers the app id once, and sendMessage
 * builds a text request from a string and submits it, returning the SDK's send result.
 */
package com.solmeza.mfqq.others;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxChatHelp {

	// APPKEY：从微信开放平台获取 http://open.weixin.qq.com
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static WxChatHelp wxChatHelp;
	Context context;
	private IWXAPI iwxapi; // 微信开放平台API对象

	/**
	 * Only the first context is kept; later arguments are ignored.
	 */
	public static WxChatHelp getIntence(Context context){
		if(wxChatHelp==null){
			wxChatHelp = new WxChatHelp(context);
		}
		return wxChatHelp ;
	}
	
	public WxChatHelp(Context context){
		this.context = context;
		iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		iwxapi.registerApp(APP_ID);
	}

	public IWXAPI getIwxapi() {
		return iwxapi;
	}

	/**
	 * Replacing the API object changes what sendMessage submits through.
	 */
	public void setIwxapi(IWXAPI iwxapi) {
		this.iwxapi = iwxapi;
	}
	
	
	/***
	 * 发送文本
	 * @param string
	 * @return
	 */
	public boolean sendMessage(String string){
		
		boolean result;
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = string;
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = string;
        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that ties the request to
        // its response.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        result = iwxapi.sendReq(req); // 向微信发送请求
        return result;
	}

}
