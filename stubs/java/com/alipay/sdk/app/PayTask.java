// Stand-in of the Alipay SDK (com.alipay.sdk), which no registry serves: no payment is made; every order answers
// unpaid with resultStatus 6001 (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
