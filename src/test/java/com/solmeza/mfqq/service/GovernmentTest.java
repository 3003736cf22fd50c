/*
 * Exercises the government entries of the service grid. listToDetail holds the shared
 * list-to-detail path: it opens the entry, checks the screen title and one row, clicks the row,
 * and checks that the detail request carries id 1 and that the rendered HTML repeats the row
 * title. The other tests drive the forms (guide search, opinions, party report, activity publish)
 * through their validation toasts to the request they send. partyActivities reuses the step from
 * the party hub to the activity list once the party entry is open.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.government.GovernmentActivityFrag;
import com.solmeza.mfqq.service.government.GovernmentCommunityFrag;
import com.solmeza.mfqq.service.government.GovernmentHouseHoldFrag;
import com.solmeza.mfqq.service.government.GovernmentLawGuideFrag;
import com.solmeza.mfqq.service.government.GovernmentLawGuideSearchFrag;
import com.solmeza.mfqq.service.government.GovernmentMyHouseHoldFrag;
import com.solmeza.mfqq.service.government.GovernmentNotifyFrag;
import com.solmeza.mfqq.service.government.GovernmentReportFrag;
import com.solmeza.mfqq.service.government.GovernmentStartupFrag;

import org.junit.Test;

/** The government entries of the service grid (module reply gov_service). */
public class GovernmentTest extends ServiceTestBase {

    /** Opens a list entry, checks the first row and that its click loads the detail page with the row's id. */
    private void listToDetail(String entry, Class<? extends UltimateFragment> list, String title, String shown,
                              String detailPath, String idKey) throws Exception {
        Activity a = openEntry(entry);
        UltimateFragment f = awaitScreen(a, list);
        // The list screen's title is the grid entry label itself.
        assertEquals(entry, title(f));
        RecyclerView rv = find(f.getView(), RecyclerView.class);
        View row = awaitRow(rv, title);
        // shown is text that the row must also display, such as a date or a category; shown
        // doubles as the failure message.
        assertNotNull(shown, findText(row, shown));
        click(row);
        UserAgreementFrag detail = awaitScreen(a, UserAgreementFrag.class);
        // Every detail request must send idKey with the value 1, the id of the first row in the
        // stubbed list.
        assertTrue(awaitRequest(detailPath).contains("\"" + idKey + "\":\"1\""));
        // The detail HTML must contain the row title, so the page shows the clicked item and not
        // just any detail.
        await(() -> html(detail.getView()) != null && html(detail.getView()).contains(title));
    }

    @Test
    public void noticesShowListAndDetail() throws Exception {
        listToDetail("政务公告", GovernmentNotifyFrag.class, "关于做好春季防火工作的通知", "2024-01-01",
                "/government/notify/gov_detail", "notify_id");
    }

    @Test
    public void startupSupportShowsListAndDetail() throws Exception {
        listToDetail("创业扶持", GovernmentStartupFrag.class, "大学生创业园入驻指南", "创业扶持",
                "/government/venture/venture_detail", "venture_id");
    }

    @Test
    public void guideSearchUsesPickedThemeAndDepartment() throws Exception {
        Activity a = openEntry("办事指南");
        GovernmentLawGuideFrag f = awaitScreen(a, GovernmentLawGuideFrag.class);
        click(f.getView().findViewById(R.id.lin_theme));
        pick("社保医保");
        click(f.getView().findViewById(R.id.lin_department));
        pick("公安局");
        // The picked theme label is shown back on the page before searching.
        assertEquals("社保医保", ((android.widget.TextView) f.getView().findViewById(R.id.tv_theme)).getText().toString());
        click(f.getView().findViewById(R.id.tv_search));
        GovernmentLawGuideSearchFrag search = awaitScreen(a, GovernmentLawGuideSearchFrag.class);
        String line = awaitRequest("/government/guide/search");
        // The search sends the ids of the picked theme and department (2 and 1), not their labels.
        assertTrue(line, line.contains("\"theme_id\":\"2\"") && line.contains("\"department_id\":\"1\""));
        RecyclerView rv = find(search.getView(), RecyclerView.class);
        // The result row found by its title opens a guide detail whose request carries guide_id 1.
        click(awaitRow(rv, "新生儿户口登记"));
        UserAgreementFrag detail = awaitScreen(a, UserAgreementFrag.class);
        assertTrue(awaitRequest("/government/guide/guide_detail").contains("\"guide_id\":\"1\""));
        await(() -> html(detail.getView()) != null && html(detail.getView()).contains("出生医学证明"));
    }

    @Test
    public void opinionNeedsPhoneAndAllFieldsThenSends() throws Exception {
        Activity a = openEntry("意见征集");
        GovernmentHouseHoldFrag f = awaitScreen(a, GovernmentHouseHoldFrag.class);
        View v = f.getView();
        click(v.findViewById(R.id.tv_get_verificationCode));
        // The code button checks for a phone number first.
        assertEquals("请先输入手机号码", toast());
        type(v, R.id.et_phone_num, "13800000000");
        click(v.findViewById(R.id.tv_get_verificationCode));
        assertTrue(awaitRequest("/government/opinion/getVerityCode").contains("\"mobile\":\"13800000000\""));
        awaitToast("验证码已发送至您的手机");
        // After a code is sent, the button is disabled.
        assertTrue(!v.findViewById(R.id.tv_get_verificationCode).isEnabled());
        click(v.findViewById(R.id.tv_submit));
        // Submitting still needs the nickname, the content and the code, and the missing fields
        // give one combined toast.
        assertEquals("请输入详细信息", toast());
        type(v, R.id.et_nickname, "张三");
        type(v, R.id.et_content, "多设座椅");
        type(v, R.id.et_verifiCode, "1234");
        click(v.findViewById(R.id.tv_submit));
        String line = awaitRequest("/government/opinion/add");
        // The code is sent under opinion_code_verify, next to the content.
        assertTrue(line, line.contains("\"content\":\"多设座椅\"") && line.contains("\"opinion_code_verify\":\"1234\""));
        awaitToast("提交成功");
    }

    @Test
    public void myOpinionsShowReply() throws Exception {
        Activity a = openEntry("意见征集");
        GovernmentHouseHoldFrag f = awaitScreen(a, GovernmentHouseHoldFrag.class);
        // The right button of the opinion page's bar opens the user's own opinions.
        clickRight(f);
        GovernmentMyHouseHoldFrag mine = awaitScreen(a, GovernmentMyHouseHoldFrag.class);
        View row = awaitRow(find(mine.getView(), RecyclerView.class), "建议孤山景区增加停车位。");
        // Each opinion row shows its reply text next to the opinion.
        assertNotNull(findText(row, "已纳入年度改造计划，感谢建议。"));
    }

    @Test
    public void partyActivitySignUpReloadsList() throws Exception {
        Activity a = openEntry("党建园地");
        GovernmentCommunityFrag hub = awaitScreen(a, GovernmentCommunityFrag.class);
        click(hub.getView().findViewById(R.id.lin_notice));
        // The notice tile is not available yet, so it only shows a toast.
        assertEquals("暂未开通", toast());
        click(hub.getView().findViewById(R.id.lin_temp2));
        GovernmentActivityFrag list = awaitScreen(a, GovernmentActivityFrag.class);
        RecyclerView rv = find(list.getView(), RecyclerView.class);
        View row = awaitRow(rv, "党员志愿服务日");
        // Sign-up is triggered from the row's own button, without opening the detail page.
        click(findText(row, "报名"));
        assertTrue(awaitRequest("/government/event/register").contains("\"event_id\":\"1\""));
        awaitToast("报名成功");
    }

    @Test
    public void partyReportSendsFields() throws Exception {
        Activity a = openEntry("党建园地");
        GovernmentCommunityFrag hub = awaitScreen(a, GovernmentCommunityFrag.class);
        click(hub.getView().findViewById(R.id.lin_temp1));
        GovernmentReportFrag f = awaitScreen(a, GovernmentReportFrag.class);
        View v = f.getView();
        type(v, R.id.et_name, "李四");
        click(v.findViewById(R.id.tv_sex));
        // The sex is picked from a list, and the request sends the code 2 for the picked label
        // rather than the label.
        pick("女");
        type(v, R.id.et_nationality, "汉");
        type(v, R.id.et_card, "320000199001010000");
        type(v, R.id.et_phone_num, "13800000000");
        type(v, R.id.et_address, "人民路1号");
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/government/member/add");
        assertTrue(line, line.contains("\"name\":\"李四\"") && line.contains("\"sex\":\"2\"") && line.contains("\"mobile\":\"13800000000\""));
        awaitToast("报备成功");
    }

    /**
     * Expects the party hub to be on screen already; it opens the activity list from the hub and
     * returns it.
     */
    private GovernmentActivityFrag partyActivities(Activity a) {
        GovernmentCommunityFrag hub = awaitScreen(a, GovernmentCommunityFrag.class);
        click(hub.getView().findViewById(R.id.lin_temp2));
        return awaitScreen(a, GovernmentActivityFrag.class);
    }

    @Test
    public void partyActivityDetailShowsEventAndSignsUp() throws Exception {
        Activity a = openEntry("党建园地");
        GovernmentActivityFrag list = partyActivities(a);
        click(awaitRow(find(list.getView(), RecyclerView.class), "党员志愿服务日"));
        com.solmeza.mfqq.service.government.GovernmentActivityDetailsFrag d =
                awaitScreen(a, com.solmeza.mfqq.service.government.GovernmentActivityDetailsFrag.class);
        assertTrue(awaitRequest("/government/event/eventDetail").contains("\"event_id\":\"1\""));
        android.widget.TextView status = d.getView().findViewById(R.id.tv_status);
        await(() -> "社区党支部".equals(String.valueOf(((android.widget.TextView) d.getView().findViewById(R.id.tv_company)).getText())));
        assertEquals("清扫街巷，服务群众。", String.valueOf(((android.widget.TextView) d.getView().findViewById(R.id.tv_content)).getText()));
        // Before signing up, the status button offers sign-up.
        assertEquals("报名", String.valueOf(status.getText()));
        // once signed up, the details that the page reloads say so
        serve("/government/event/eventDetail", "\"is_join\":0", "\"is_join\":1");
        // The status button both shows the state and performs the sign-up.
        click(status);
        assertTrue(awaitRequest("/government/event/register").contains("\"event_id\":\"1\""));
        // The label flips to cancel sign-up only after the reloaded details carry is_join 1.
        await(() -> "取消报名".equals(String.valueOf(status.getText())));
    }

    @Test
    public void partyActivityPublishChecksTimesThenSendsAndRefreshes() throws Exception {
        Activity a = openEntry("党建园地");
        GovernmentActivityFrag list = partyActivities(a);
        // Waiting for the first list load makes the later count of at least two index requests
        // prove a refresh.
        awaitRequest("/government/event/index");
        clickRight(list);
        com.solmeza.mfqq.service.government.GovernmentActivityReleaseFrag form =
                awaitScreen(a, com.solmeza.mfqq.service.government.GovernmentActivityReleaseFrag.class);
        View v = form.getView();
        type(v, R.id.et_title, "植树节活动");
        type(v, R.id.et_limit_num, "20");
        type(v, R.id.et_address, "马洲公园");
        pickTime(v.findViewById(R.id.tv_start_time), 2);
        // An end time picked with 1 against a start picked with 2 trips the end-after-start check
        // on the first publish.
        pickTime(v.findViewById(R.id.tv_end_time), 1);
        pickTime(v.findViewById(R.id.tv_end_of_registration_time), 1);
        clickRight(form);
        assertEquals("结束时间应大于开始时间", toast());
        // Re-picking the end with 3 puts it after the start, so the next publish moves on to the
        // second page.
        pickTime(v.findViewById(R.id.tv_end_time), 3);
        clickRight(form);
        com.solmeza.mfqq.service.government.GovernmentActivityReleaseNextFrag next =
                awaitScreen(a, com.solmeza.mfqq.service.government.GovernmentActivityReleaseNextFrag.class);
        type(next.getView(), R.id.et_dynamic, "欢迎党员参加");
        // The list refreshes with an animated pull-to-refresh header: wait with a moving clock from here on.
        next.getView().findViewById(R.id.flexible_bar_right).performClick();
        awaitStepping(() -> requests().stream().anyMatch(l -> l.contains("/government/event/sendEvent")));
        // The first logged sendEvent line is the one the publish just sent.
        String line = requests().stream().filter(l -> l.contains("/government/event/sendEvent")).findFirst().get();
        assertTrue(line, line.contains("\"title\":\"植树节活动\"") && line.contains("\"person_limit\":\"20\"")
                && line.contains("\"text\":\"欢迎党员参加\""));
        awaitStepping(() -> a.getString(R.string.text_release_success).equals(toast()));
        // After the success toast the list screen is back on top and has requested its index
        // again.
        awaitStepping(() -> screen(a) instanceof GovernmentActivityFrag
                && requests().stream().filter(l -> l.contains("/government/event/index")).count() >= 2);
    }
}
