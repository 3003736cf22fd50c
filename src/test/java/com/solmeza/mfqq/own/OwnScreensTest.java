/*
 * Walks the remaining rows of the personal tab: my releases, zone switching, messages, shop
 * application, order lists, survey, complaints and about-us. Each test opens its row's activity
 * with openRow and checks the requests sent and what ends up shown. release() opens the releases
 * list and waits for a known item. rowOf() climbs from a text to the nearest ancestor holding a
 * given child id, which is the item's row. Tests that need a different backend reply either
 * rewrite a mock JSON file under data and restore its bytes in finally, or patch the reply through
 * serve.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.AboutUsFrag;
import com.solmeza.mfqq.personal_center.ComplaintsProposalsFrag;
import com.solmeza.mfqq.personal_center.FeedBackFrag;
import com.solmeza.mfqq.personal_center.MessageCenterFrag;
import com.solmeza.mfqq.personal_center.MyComplaintFrag;
import com.solmeza.mfqq.personal_center.MyReleaseFrag;
import com.solmeza.mfqq.personal_center.MyZoneFrag;
import com.solmeza.mfqq.personal_center.QrCodeFrag;
import com.solmeza.mfqq.personal_center.QuestionnaireSurveyFrag;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.scene.MyTicketFrag;
import com.solmeza.mfqq.service.ApplyForFrag;
import com.solmeza.mfqq.service.HouseApplyReleaseFrag;
import com.solmeza.mfqq.service.PostMessageFrag;
import com.solmeza.mfqq.service.ticket.HotelOrderDetailsFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class OwnScreensTest extends OwnTestBase {
    /**
     * Returns only after the list request is recorded and the bicycle item is shown, so callers
     * can act on rows at once.
     */
    private Activity release() throws Exception {
        Activity activity = openRow(R.id.lin_my_release);
        awaitRequest("/user/issue/index");
        await(() -> shown(activity, MyReleaseFrag.class) != null
                && texts(shown(activity, MyReleaseFrag.class).getView()).contains("九成新自行车"));
        return activity;
    }

    private View rowOf(View root, String text, int childId) {
        // Climbs parents until the view contains childId; the same text gives different rows for
        // lin_del and lin_edit only if those ids sit at different depths.
        View row = findText(root, text);
        while (row.findViewById(childId) == null) row = (View) row.getParent();
        return row;
    }

    @Test
    public void myReleasesListAndDeleteOne() throws Exception {
        Activity activity = release();
        View list = shown(activity, MyReleaseFrag.class).getView();
        // Both items are listed, and the flat's view count is rendered as "浏览15次".
        assertTrue(texts(list), texts(list).contains("人民路精装两居室") && texts(list).contains("浏览15次"));
        click(rowOf(list, "九成新自行车", R.id.lin_del).findViewById(R.id.lin_del));
        String request = awaitRequest("/user/issue/delete");
        // The bicycle item has id 2, and the row disappears without a separate reload wait.
        assertTrue(request, request.contains("\"id\":\"2\""));
        await(() -> !texts(shown(activity, MyReleaseFrag.class).getView()).contains("九成新自行车"));
    }

    /** Two deletes in a row remove exactly those two rows, the second by the row's position at the tap. */
    @Test
    public void myReleasesDeleteTwoRowsOneAfterTheOther() throws Exception {
        // Adds a third item (id 3, 旧书桌) to the list reply, written as a replacement for the
        // reply's closing "}]}", so two rows remain after the first delete.
        serve("/user/issue/index", "}]}", "},{\"id\":\"3\",\"title\":\"旧书桌\",\"see_count\":\"3\",\"create_time\":\"1704067200\""
                + ",\"type\":\"1\",\"issue_type\":\"2\",\"imageurl\":\"http://127.0.0.1:8080/public/images/sample.png\"}]}");
        Activity activity = release();
        click(rowOf(shown(activity, MyReleaseFrag.class).getView(), "人民路精装两居室", R.id.lin_del).findViewById(R.id.lin_del));
        // Deleting the flat sends its id 1.
        assertTrue(awaitRequest("/user/issue/delete").contains("\"id\":\"1\""));
        await(() -> !texts(shown(activity, MyReleaseFrag.class).getView()).contains("人民路精装两居室"));
        // By now the rows below the deleted one have moved up; this second delete must still send
        // id 2 and leave 旧书桌 in place.
        click(rowOf(shown(activity, MyReleaseFrag.class).getView(), "九成新自行车", R.id.lin_del).findViewById(R.id.lin_del));
        await(() -> requests().stream().anyMatch(r -> r.contains("/user/issue/delete") && r.contains("\"id\":\"2\"")));
        await(() -> !texts(shown(activity, MyReleaseFrag.class).getView()).contains("九成新自行车"));
        assertTrue(texts(shown(activity, MyReleaseFrag.class).getView()).contains("旧书桌"));
    }

    @Test
    public void myReleasesOpenTheirEditors() throws Exception {
        Activity activity = release();
        View list = shown(activity, MyReleaseFrag.class).getView();
        click(rowOf(list, "九成新自行车", R.id.lin_edit).findViewById(R.id.lin_edit));
        String request = awaitRequest("/user/issue/issueDetail");
        // The bicycle's editor is loaded by id together with its issue_type "2", and that kind
        // opens PostMessageFrag.
        assertTrue(request, request.contains("\"id\":\"2\"") && request.contains("\"issue_type\":\"2\""));
        await(() -> shown(activity, PostMessageFrag.class) != null);
        activity.onBackPressed();
        // After going back, the list view is looked up again rather than reused.
        idle(java.time.Duration.ofMillis(100));
        await(() -> shown(activity, MyReleaseFrag.class) != null);
        list = shown(activity, MyReleaseFrag.class).getView();
        click(rowOf(list, "人民路精装两居室", R.id.lin_edit).findViewById(R.id.lin_edit));
        // The flat row opens the house editor instead of the message editor.
        await(() -> shown(activity, HouseApplyReleaseFrag.class) != null);
    }

    @Test
    public void zoneSwitchAsksThenSetsZoneAndShowsItOnTab() throws Exception {
        Path file = data.resolve("user/myzone/setZone.json");
        byte[] saved = Files.readAllBytes(file);
        // The setZone reply is rewritten so that zone 2 is called 孤山景区, which is the name the tab
        // must show afterwards.
        Files.write(file, "{\"code\":200,\"data\":{\"zone_id\":\"2\",\"zone_name\":\"孤山景区\"}}".getBytes(StandardCharsets.UTF_8));
        try {
            Activity activity = openRow(R.id.lin_zone_mgr);
            awaitRequest("/user/myzone/index");
            await(() -> shown(activity, MyZoneFrag.class) != null
                    && texts(shown(activity, MyZoneFrag.class).getView()).contains("孤山景区"));
            View list = shown(activity, MyZoneFrag.class).getView();
            // The switch button of that zone's row opens a confirmation dialog that names the
            // zone.
            click(rowOf(list, "孤山景区", R.id.tv_switch).findViewById(R.id.tv_switch));
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(texts(dialog), texts(dialog).contains("孤山景区"));
            click(dialog.findViewById(R.id.tv_positive));
            String request = awaitRequest("/user/myzone/setZone");
            assertTrue(request, request.contains("\"id\":\"2\""));
            // The personal tab stays alive behind the zone screen and must show the new zone in
            // its current-zone field.
            await(() -> "孤山景区".equals(((TextView) own.getView().findViewById(R.id.tv_current_zone)).getText().toString()));
        } finally {
            Files.write(file, saved);
        }
    }

    @Test
    public void messageCentreListsPushedMessages() throws Exception {
        Activity activity = openRow(R.id.lin_message_center);
        awaitRequest("/message/MsgIndex/pushMgs");
        await(() -> shown(activity, MessageCenterFrag.class) != null
                && texts(shown(activity, MessageCenterFrag.class).getView()).contains("您的门票订单已支付成功。"));
        assertTrue(texts(shown(activity, MessageCenterFrag.class).getView()).contains("2024-01-01"));
        // tapRow sends a down and an up touch to the list at the row's centre instead of calling
        // click on the row.
        tapRow(activity, "您的门票订单已支付成功。");
        assertTrue(awaitRequest("/message/MsgIndex/pushDetails").contains("\"id\":\"1\""));
        // The detail shows the full message, which is longer than the text listed.
        awaitText(activity, "您的门票订单已支付成功，请按时入园。");
    }

    @Test
    public void applyShopChecksFieldsThenSends() throws Exception {
        Activity activity = openRow(R.id.lin_apply_shop);
        View form = shown(activity, ApplyForFrag.class).getView();
        ((EditText) form.findViewById(R.id.et_name)).setText("王老板");
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("13900000002");
        ((EditText) form.findViewById(R.id.et_mailbox)).setText("not-a-mail");
        click(form.findViewById(R.id.tv_apply_for));
        // An address without a valid mail shape is rejected with a toast before anything is sent.
        awaitToast("请输入有效的邮箱!");
        ((EditText) form.findViewById(R.id.et_mailbox)).setText("boss@example.com");
        ((EditText) form.findViewById(R.id.et_address)).setText("人民路1号");
        click(form.findViewById(R.id.tv_apply_for));
        String request = awaitRequest("/shop/Apply/apply");
        // The contact name is sent as "linkman".
        assertTrue(request, request.contains("\"linkman\":\"王老板\"") && request.contains("\"mail\":\"boss@example.com\""));
        awaitToast("申请成功!");
    }

    @Test
    public void hotelAndTicketOrderRowsOpenTheirLists() throws Exception {
        Activity hotel = openRow(R.id.lin_delivery_order);
        awaitRequest("/hotel/order/index");
        await(() -> shown(hotel, HotelOrderDetailsFrag.class) != null
                && texts(shown(hotel, HotelOrderDetailsFrag.class).getView()).contains("靖江国际大酒店"));
        Activity tickets = openRow(R.id.lin_service_order);
        // The ticket order list starts by requesting status "1".
        await(() -> requests().stream().anyMatch(l -> l.contains("/ticket/ticket/order_list") && l.contains("\"order_status\":\"1\"")));
        assertNotNull(shown(tickets, MyTicketFrag.class));
    }

    @Test
    public void questionnaireOpensSurveyPage() throws Exception {
        Activity activity = openRow(R.id.lin_questionnaire_survey);
        awaitRequest("/user/aboutus/question");
        await(() -> shown(activity, QuestionnaireSurveyFrag.class) != null
                && texts(shown(activity, QuestionnaireSurveyFrag.class).getView()).contains("景区服务满意度调查"));
        clickUp(findText(shown(activity, QuestionnaireSurveyFrag.class).getView(), "景区服务满意度调查"));
        UltimateWebFrag web = shown(activity, UltimateWebFrag.class);
        assertNotNull(web);
        // Tapping the survey opens a web fragment whose URL comes in the "s_web_load_url"
        // argument.
        assertEquals("http://127.0.0.1:8080/public/app.html", web.getArguments().getString("s_web_load_url"));
    }

    @Test
    public void complaintIsSentWithPlaceAndListed() throws Exception {
        Activity activity = openRow(R.id.lin_complaints_proposals);
        View form = shown(activity, ComplaintsProposalsFrag.class).getView();
        ((EditText) form.findViewById(R.id.et_title)).setText("厕所太少");
        click(form.findViewById(R.id.tv_affirm));
        // A title alone is not enough: the suggestion text is required as well.
        awaitToast("请输入标题或意见!");
        ((EditText) form.findViewById(R.id.et_suggest)).setText("孤山景区需要增加公厕。");
        click(form.findViewById(R.id.tv_affirm));
        String request = awaitRequest("/main/suggestion/add");
        assertTrue(request, request.contains("\"title\":\"厕所太少\"") && request.contains("\"content\":\"孤山景区需要增加公厕。\"")
                && request.matches(".*\"latitude\":\"[0-9.]+\".*"));
        awaitToast("建议或投诉成功!");
        // After a successful submit the complaint screen closes its activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void complaintFieldsShowTheirTextAtTheDesignSize() throws Exception {
        Activity activity = openRow(R.id.lin_complaints_proposals);
        View form = shown(activity, ComplaintsProposalsFrag.class).getView();
        // the design's 42 px text, scaled to this screen as the framework scales every size
        for (int id : new int[]{R.id.et_title, R.id.et_suggest})
            assertEquals(Compatible.compatTextSize(42), ((EditText) form.findViewById(id)).getTextSize(), 0f);
    }

    @Test
    public void myComplaintsShowReplies() throws Exception {
        Activity activity = openRow(R.id.lin_complaints_proposals);
        clickRight(shown(activity, ComplaintsProposalsFrag.class));
        // follow returns the activity started from the complaint screen, which hosts
        // MyComplaintFrag.
        Activity mine = follow(activity);
        awaitRequest("/main/suggestion/index");
        await(() -> shown(mine, MyComplaintFrag.class) != null
                && texts(shown(mine, MyComplaintFrag.class).getView()).contains("已增设临时停车场。"));
        assertTrue(texts(shown(mine, MyComplaintFrag.class).getView()).contains("停车难"));
    }

    @Test
    public void aboutUsSendsFeedback() throws Exception {
        Activity activity = openRow(R.id.lin_about_us);
        click(activity.findViewById(R.id.lin_help_and_feedback));
        FeedBackFrag feedback = shown(activity, FeedBackFrag.class);
        ((EditText) feedback.getView().findViewById(R.id.ed_feedback)).setText("希望增加英文版");
        click(feedback.getView().findViewById(R.id.tv_commit));
        String request = awaitRequest("/user/aboutus/feedback");
        // Feedback is sent with "type":"0" and the typed text.
        assertTrue(request, request.contains("\"type\":\"0\"") && request.contains("\"content\":\"希望增加英文版\""));
        awaitToast(activity.getString(R.string.text_feedback_submit_success));
        // After the success toast the feedback screen gives way to AboutUsFrag again.
        await(() -> shown(activity, AboutUsFrag.class) != null);
    }

    @Test
    public void aboutUsChecksVersionAndShowsAgreementAndQrCode() throws Exception {
        Activity activity = openRow(R.id.lin_about_us);
        click(activity.findViewById(R.id.lin_version_update));
        String request = awaitRequest("/main/index/index");
        // The version check identifies the platform as "agent":"android". With the unchanged
        // reply, the toast says the app is up to date.
        assertTrue(request, request.contains("\"agent\":\"android\""));
        awaitToast(activity.getString(R.string.text_latest_version));
        click(activity.findViewById(R.id.lin_user_agreement));
        awaitRequest("/user/aboutus/agreement");
        assertNotNull(shown(activity, UserAgreementFrag.class));
        activity.onBackPressed();
        // Idling lets the back press pop the agreement before AboutUsFrag is awaited.
        idle(java.time.Duration.ofMillis(100));
        await(() -> shown(activity, AboutUsFrag.class) != null);
        click(activity.findViewById(R.id.lin_qr_code));
        awaitRequest("/user/aboutus/getQrcode");
        assertNotNull(shown(activity, QrCodeFrag.class));
    }

    @Test
    public void aboutUsNewVersionAsksThenDownloadsAndInstalls() throws Exception {
        Path file = data.resolve("main/index/index.json");
        byte[] saved = Files.readAllBytes(file);
        // The reply is rewritten to offer version 1.2.0, with its links pointed at the test
        // backend's port, so the download below reaches it.
        Files.write(file, new String(saved, StandardCharsets.UTF_8).replace("1.1.0", "1.2.0")
                .replace("127.0.0.1:8080", "127.0.0.1:" + backend.port()).getBytes(StandardCharsets.UTF_8));
        try {
            Activity activity = openRow(R.id.lin_about_us);
            click(activity.findViewById(R.id.lin_version_update));
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.text_found_the_new_version)));
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_positive));
            awaitRequest("/public/app.html");
            // The one-element array lets the lambda keep the last started intent. Each poll takes
            // the next one until an ACTION_VIEW intent appears.
            Intent[] install = new Intent[1];
            await(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The downloaded file is handed to the installer through the package-archive MIME
            // type.
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            Files.write(file, saved);
        }
    }

    @Test
    public void aboutUsSwitchesServerAddress() throws Exception {
        Activity activity = openRow(R.id.lin_about_us);
        CheckBox server = activity.findViewById(R.id.checkbox);
        // The server checkbox starts checked; clicking it switches to the second address from the
        // manifest meta-data "base_url1".
        assertTrue(server.isChecked());
        click(server);
        String other = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_META_DATA)
                .metaData.getString("base_url1");
        assertEquals(other, Cons.URL.BASE);
        // The new address is both set in Cons.URL.BASE and stored under "base_url" in the
        // "Base_url" preferences, and it is then toasted.
        assertEquals(other, activity.getSharedPreferences("Base_url", 0).getString("base_url", ""));
        awaitToast(other);
    }
}
