/*
 * Callback that receives a network result or an error.
 */
package com.solmeza.mfqq.util;

import com.android.volley.VolleyError;

/**
 * 用于从网络获取数据的回调
 */
public interface HttpResponse {

    void onResponse(String result);

    void onError(VolleyError error);

}
