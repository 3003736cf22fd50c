/*
 * Receives WeChat Pay results. initEvent builds the IWXAPI with the app id from PayHelper's WeChat
 * params and passes it the launching intent, and onNewIntent does the same for later intents.
 * onResp handles only pay responses. A cancel or an unknown error posts a toast and finishes;
 * success either shows a toast and finishes, or opens a success fragment chosen by PayHelper.tag.
 */
package com.solmeza.mfqq.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.solmeza.mfqq.common.BaseActivity;
import com.solmeza.mfqq.service.jinlai.pingchang.TicketsBuySuccessFrag;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

/**
 * 微信支付结果回调Activity
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent. The api object used next was created
        // in initEvent, so this path depends on initEvent having run first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        api = PayHelper.createWXAPI(this,
                (String) PayHelper.WXPayConstants.getWXPayParams().get("wx_appID"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay command response
        if (resp.getType() == 5) {
            // An errCode of -2 is WeChat's user-cancel code.
            if (resp.errCode == -2) {
                MessageHandler.sendMessage(
                         MessageHandler.MessageInfo.getMessageInfo(null, "用户中途取消支付操作", null),
                         94208);
                finish();
            } else if (resp.errCode == 0) {
               // PayHelper.tag selects the outcome. If it is null, the activity shows a toast and
               // finishes. If it is "8", it opens the success page with order id "0" and type 9; if
               // "ticket", the ticket success page. Otherwise the tag is read as
               // "integral/type[/orderId]". The fragment branches do not call finish.
               if(PayHelper.tag == null)
               {
                   MessageHandler.sendMessage(
                           MessageHandler.MessageInfo.getMessageInfo(null, "购买成功", null),
                           94208);
                   finish();
               }
                else if ("8".equals(PayHelper.tag.toString())){
                   startFragment(new BuySuccessFrag().setArgument(new String[]{"s_order_id", "i_order_type"},
                           new Object[]{"0", 9}), true);
               } else if ("ticket".equals(PayHelper.tag.toString())) {
                   startFragment(new TicketsBuySuccessFrag(), true);
               }else {
                   // For example, "100/3/A1" gives s_integral "100", i_order_type "3" and
                   // s_order_id "A1". "100/3" passes only the first two and uses the one-argument
                   // startFragment call. A tag with no "/" leaves split[1] out of range.
                   String[] split = PayHelper.tag.toString().split("/");
                    if(split.length>2)
                    startFragment(new BuySuccessFrag()
                            .setArgument(new String[]{"s_integral", "i_order_type","s_order_id"},
                            new Object[]{split[0], split[1],split[2]}), true);
                   else  startFragment(new BuySuccessFrag()
                           .setArgument(new String[]{"s_integral", "i_order_type"},
                                   new Object[]{split[0], split[1]}));
               }

            }else {
                // Any other errCode is logged together with errStr before the generic error toast
                // is shown.
                UltimateLogger.d("errStr:"+resp.errStr+"   errCode"+resp.errCode);
                MessageHandler.sendMessage(
                        MessageHandler.MessageInfo.getMessageInfo(null, "未知异常", null),
                        94208);
                finish();
            }
        }
    }


}
