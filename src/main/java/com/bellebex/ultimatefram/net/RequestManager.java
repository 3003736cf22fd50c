/*
 * Holds the single Volley RequestQueue, built with a MultipartHurlStack, that requests in this
 * package are added to and cancelled from by tag.
 */
package com.bellebex.ultimatefram.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * 网络请求管理类<br>
 * <b>功能：</b>单例模式对接Volley<br>
 */
@SuppressWarnings("rawtypes")
public class RequestManager {
	private static RequestManager instance;
	private static RequestQueue queue;

	private RequestManager() {
		// The static queue is created only here, so getInstance must have run before addRequest or
		// cancelAll use it.
		queue = Volley.newRequestQueue(UltimateApplication.getAppInstance(), new MultipartHurlStack());
	}

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public static void addRequest(Request<?> request, Object tag) {
		UltimateUtils.isInitInApp(queue);
		// A null tag leaves the request untagged, so cancelAll cannot reach it.
		if (tag != null) {
			request.setTag(tag);
		}
		queue.add(request);
	}
	
	public static void cancelAll(Object tag) {
		UltimateUtils.isInitInApp(queue);
		if(queue != null){
			queue.cancelAll(tag);
		}
	}
}
