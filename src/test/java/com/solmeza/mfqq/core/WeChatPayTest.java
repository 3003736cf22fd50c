/*
 * Launches WXPayEntryActivity under Robolectric with a pay-result intent and checks what the
 * screen does for result codes -2, -1 and 0. payResult builds the intent from the PayResp bundle
 * and the message extras, and result builds and sets up the activity with that intent and then
 * idles. Each test logs in before calling result. The code-0 case also depends on the static
 * PayHelper.tag, which that test sets to "ticket" before the result and clears afterwards.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.ultimatefram.util.PayHelper;
import com.solmeza.mfqq.service.jinlai.pingchang.TicketsBuySuccessFrag;
import com.solmeza.mfqq.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The screen WeChat opens with a pay result; without a WeChat app no pay is made, so the result is never "paid". */
public class WeChatPayTest extends CoreTestBase {

    /** The intent WeChat sends back to the app's WXPayEntryActivity with a pay result. */
    private static Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // errCode reaches the activity only through this bundle, which becomes the intent's extras
        // below.
        resp.toBundle(bundle);
        // The content, sdk and pkg locals are each put as extras and are also passed to the call
        // that fills the checksum extra, so a change to one of them changes both uses together.
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
    }

    private Activity result(int errCode) {
        Activity screen = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(errCode)).setup().get();
        idle(Duration.ZERO);
        return screen;
    }

    @Test
    public void cancelledPayIsReportedAndCloses() throws Exception {
        loggedIn();
        Activity screen = result(-2);
        assertEquals("用户中途取消支付操作", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidTicketOpensTheTicketSuccessPage() throws Exception {
        loggedIn();
        // The tag is static state that later tests see too; here "ticket" is what leads a code-0
        // result to the ticket success page, so it must be set before result(0) is called.
        PayHelper.tag = "ticket";
        Activity screen = result(0);
        assertEquals(1, fragments(screen, TicketsBuySuccessFrag.class).size());
        PayHelper.tag = null;
    }

    @Test
    public void failedPayIsReportedAsUnknown() throws Exception {
        loggedIn();
        Activity screen = result(-1);
        assertEquals("未知异常", toast());
        assertTrue(screen.isFinishing());
    }
}
