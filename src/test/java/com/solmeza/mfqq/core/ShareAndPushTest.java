/*
 * Checks two outward paths. On the personal tab, the share dialog must close without reporting
 * success. For push, a transmitted message handed to DemoIntentService must open a screen. push
 * builds the delivery intent, runs the service synchronously, then builds whichever activity the
 * service started so the tests can inspect it.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bellebex.ultimatefram.view.viewpager.SwitcherTabView1;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.MessageActivity;
import com.solmeza.mfqq.personal_center.MessageCenterFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.personal_center.OwnFrag;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.DemoIntentService;
import com.solmeza.mfqq.view.ShareListDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

public class ShareAndPushTest extends CoreTestBase {

    @Test
    public void shareDialogReportsNoShare() throws Exception {
        loggedIn();
        MainActivity main = (MainActivity) launch();
        List<SwitcherTabView1> tabs = views(main.getWindow().getDecorView(), SwitcherTabView1.class);
        // The personal page is the last tab.
        click(tabs.get(tabs.size() - 1));
        OwnFrag own = (OwnFrag) main.getCurrentFrag();
        awaitRequest("/user/index/index");
        // Polls until the flexible view carries a tag after the user index reply, so the share
        // call comes after the page is filled.
        await(() -> own.getView().findViewById(com.solmeza.mfqq.R.id.flexible).getTag() != null);
        // the page hides its title bar, whose right button is the only way to the share dialog
        own.onRightClickListener();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareListDialog);
        // After choosing the 微信 entry the dialog must be closed, and the success toast must not be
        // the last one shown.
        clickText(dialog(), "微信");
        idle(Duration.ofMillis(300));
        assertFalse(share.isShowing());
        assertFalse("分享成功!".equals(toast()));
    }

    /** What the Getui SDK hands to the app's push intent service when a transmitted message arrives. */
    private Activity push(String payload) {
        // The message has action 10001, task and message ids, and the payload as a JSON string.
        // The payload is inserted unescaped, so the payloads passed here use braces and = without
        // any double quotes.
        String message = "{\"action\":10001,\"taskid\":\"task1\",\"messageid\":\"msg1\",\"payload\":\"" + payload + "\"}";
        Intent delivery = new Intent(RuntimeEnvironment.getApplication(), DemoIntentService.class)
                .putExtra("action", 10001).putExtra("payload", message.getBytes(StandardCharsets.UTF_8));
        // create().handleIntent() runs the service on the test thread, so the started activity is
        // recorded by the time the next line reads it.
        Robolectric.buildIntentService(DemoIntentService.class, delivery).create().handleIntent();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an opened screen", opened);
        // The service starts the activity from a non-activity context, which requires the NEW_TASK
        // flag.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The recorded intent is replayed into a real activity of the named class, and idle lets
        // its startup work run.
        Activity screen = Robolectric.buildActivity(activity(opened), opened).setup().get();
        idle(Duration.ZERO);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushMessageOpensMessageCenter() throws Exception {
        loggedIn();
        launch();
        // A payload that names only an activity, with an empty class and empty arguments, opens
        // that activity with its default page.
        Activity screen = push("{activity=MessageActivity, class=, arguments={}}");
        assertTrue(screen instanceof MessageActivity);
        assertNotNull(fragment(screen, MessageCenterFrag.class));
        assertTrue(awaitRequest("/message/MsgIndex/pushMgs").contains("\"sess_id\":\"sess1\""));
        await(() -> text(screen, "您的门票订单已支付成功。") != null);
        assertNotNull(text(screen, "消息中心"));
    }

    @Test
    public void pushMessageOpensNamedWebPage() throws Exception {
        loggedIn();
        launch();
        // This payload names the activity, the fragment class and its arguments. The address
        // points at the local test backend's port, so the page's request is recorded.
        Activity screen = push("{activity=" + OwnActivity.class.getName() + ", class=" + UserAgreementFrag.class.getName()
                + ", arguments={s_title=导览详情, s_url=http://127.0.0.1:" + backend.port() + "/service/panoramic/detail, id=1}}");
        assertTrue(screen instanceof OwnActivity);
        UserAgreementFrag page = fragment(screen, UserAgreementFrag.class);
        assertNotNull(page);
        String line = awaitRequest("/service/panoramic/detail");
        assertTrue(line, line.contains("\"id\":\"1\"") && line.contains("\"sess_id\":\"sess1\""));
        assertNotNull(text(screen, "导览详情"));
    }
}
