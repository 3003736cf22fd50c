/*
 * Checks the personal tab itself: the profile and counters it renders, signing in, the hotline
 * dialog and its failure case, and the coupons placeholder. Every test starts with ownTab(), which
 * logs in, launches the main screen, switches to the tab and waits for the profile request and the
 * user's name. The hotline error test overwrites the mock reply file under data and writes the
 * saved bytes back in finally, so later tests see the original reply even if this one fails.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.solmeza.mfqq.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class OwnFragTest extends OwnTestBase {
    @Test
    public void personalTabShowsProfileCountersAndModuleRows() throws Exception {
        ownTab();
        String shown = texts(own.getView());
        // Each expected string is checked on its own, so a failure names the missing text and
        // prints everything shown.
        for (String text : new String[]{"靖江游客", "28岁", "120", "88.00", "靖江城区", "我的红包", "景区切换",
                "普通订单", "门票订单", "客服热线", "关于我们", "店铺申请"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
    }

    @Test
    public void signInSendsRegistrationAndAddsPoints() throws Exception {
        ownTab();
        click(own.getView().findViewById(R.id.tv_sign_in));
        String request = awaitRequest("/user/index/registration");
        // The registration request carries the totals "total":"5" and "continuous":"2".
        assertTrue(request, request.contains("\"total\":\"5\"") && request.contains("\"continuous\":\"2\""));
        // The tab first shows 120 points and must show 125 after signing in; the button then reads
        // the signed-in text and is disabled.
        await(() -> "125".equals(((TextView) own.getView().findViewById(R.id.tv_integral_num)).getText().toString()));
        assertEquals(own.getString(R.string.text_signin), ((TextView) own.getView().findViewById(R.id.tv_sign_in)).getText().toString());
        assertFalse(own.getView().findViewById(R.id.tv_sign_in).isEnabled());
    }

    @Test
    public void servicePhoneListsHotlinesAndDials() throws Exception {
        ownTab();
        click(own.getView().findViewById(R.id.lin_service_phone));
        awaitRequest("/main/customerhotline/index");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(java.time.Duration.ofMillis(100));
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("客服热线 0523-84888888"));
        TextView row = findText(dialog.getWindow().getDecorView(), "客服热线 0523-84888888");
        click(row);
        // ACTION_DIAL only opens the dialer. The hyphen is dropped from the number, so
        // "0523-84888888" becomes "tel:052384888888".
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:052384888888", dial.getDataString());
    }

    @Test
    public void hotlineErrorSaysNoService() throws Exception {
        Path file = data.resolve("main/customerhotline/index.json");
        byte[] saved = Files.readAllBytes(file);
        // A reply with code 500 and empty data must lead to the "no service" toast instead of a
        // dialog.
        Files.write(file, "{\"code\":500,\"data\":\"\"}".getBytes(StandardCharsets.UTF_8));
        try {
            ownTab();
            click(own.getView().findViewById(R.id.lin_service_phone));
            await(() -> "暂无客服".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            Files.write(file, saved);
        }
    }

    @Test
    public void couponsAreAnnouncedAsComing() throws Exception {
        ownTab();
        click(own.getView().findViewById(R.id.lin_coupons));
        // The coupons row has no screen yet and only toasts "look forward to it".
        await(() -> own.getString(R.string.text_do_please_look_forward_to).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
