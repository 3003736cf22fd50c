/*
 * Opens the consulting-complaint and public-service entries of the scenic-area service tab and
 * checks each sub-page's requests, toasts and follow-on page. complaints opens the complaint menu
 * through openTourEntry, which sets the module meta-data before start, and checks the menu's
 * title. Each test then taps a menu row, waits for the list request and its text, and acts on a
 * row. The form tests check the refusal toasts in order before a valid submit, then accept the
 * form page either removed or hidden.
 */
package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.InforDetailFrag;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.SuggestionFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TravelReportFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 咨询投诉 and 公共服务 of the scenic-area service tab (ServiceTourFrag). */
public class ComplaintTest extends JinlaiTestBase {
    private Activity complaints() throws Exception {
        Activity menu = openTourEntry(R.id.lin_complaint);
        assertEquals("咨询投诉", title(menu));
        return menu;
    }

    @Test
    public void consultingListOpensTheAnswer() throws Exception {
        Activity menu = complaints();
        clickRow(menu, "旅游咨询");
        awaitRequest("/service/advisory/index");
        await(() -> shows(menu, "孤山开放时间是几点？"));
        clickRow(menu, "景区门票如何预订？");
        // The answer is requested by the tapped question's id "1", and its content reaches the web
        // view of the UserAgreementFrag.
        assertTrue(awaitRequest("/service/advisory/detail").contains("\"id\":\"1\""));
        UserAgreementFrag answer = fragment(menu, UserAgreementFrag.class);
        await(() -> webText(CareTest.find(answer.getView())).contains("在线购票"));
    }

    @Test
    public void touristReportSendsTheChosenTypeAndPhone() throws Exception {
        Activity menu = complaints();
        clickRow(menu, "游客举报");
        awaitRequest("/service/report/type");
        await(() -> findText(menu.getWindow().getDecorView(), "服务质量") != null);
        CheckBox fraud = (CheckBox) findText(menu.getWindow().getDecorView(), "价格欺诈");
        CheckBox service = (CheckBox) findText(menu.getWindow().getDecorView(), "服务质量");
        // 价格欺诈 starts checked and clicking 服务质量 clears it, so only one type is chosen at a time;
        // 服务质量's id "2" is what the report sends.
        assertTrue(fraud.isChecked());
        click(service);
        assertFalse(fraud.isChecked());

        click(menu.findViewById(R.id.tv_affirm));
        idle(Duration.ofMillis(100));
        // An empty title is refused first. The seven-digit 1380000 is then refused with the phone
        // toast, and only the eleven-digit number lets the report through.
        assertEquals("请输入标题或意见!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.et_title, "导游强制购物");
        type(menu, R.id.et_phone_num, "1380000");
        click(menu.findViewById(R.id.tv_affirm));
        idle(Duration.ofMillis(100));
        assertEquals("请填写手机号!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.et_phone_num, "13800000008");
        click(menu.findViewById(R.id.tv_affirm));
        String report = awaitRequest("/service/report/add");
        // The et_title text is sent as content.
        assertTrue(report, report.contains("\"content\":\"导游强制购物\"") && report.contains("\"type_id\":\"2\"")
                && report.contains("\"phone\":\"13800000008\""));
        await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        idle(Duration.ofMillis(300));
        // Success may either remove the report page or hide it; both outcomes pass.
        assertTrue(fragment(menu, TravelReportFrag.class) == null || !fragment(menu, TravelReportFrag.class).isVisible());
    }

    @Test
    public void suggestionIsSent() throws Exception {
        Activity menu = complaints();
        clickRow(menu, "建议意见");
        click(menu.findViewById(R.id.tv_affirm));
        idle(Duration.ofMillis(100));
        assertEquals("请输入标题或意见!", ShadowToast.getTextOfLatestToast());
        type(menu, R.id.et_title, "希望增加停车位");
        click(menu.findViewById(R.id.tv_affirm));
        assertTrue(awaitRequest("/service/suggestions/add").contains("\"content\":\"希望增加停车位\""));
        await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        idle(Duration.ofMillis(300));
        assertTrue(fragment(menu, SuggestionFrag.class) == null || !fragment(menu, SuggestionFrag.class).isVisible());
    }

    @Test
    public void bulletinOpensItsDetail() throws Exception {
        Activity menu = complaints();
        clickRow(menu, "旅游资讯");
        awaitRequest("/service/bulletin/index");
        await(() -> shows(menu, "孤山樱花进入最佳观赏期"));
        clickRow(menu, "孤山樱花进入最佳观赏期");
        assertTrue(awaitRequest("/service/bulletin/detail").contains("\"id\":\"1\""));
        assertTrue(fragment(menu, InforDetailFrag.class).isVisible());
    }

    @Test
    public void hotlineRowDials() throws Exception {
        Activity publicService = openTourEntry(R.id.lin_public);
        await(() -> shows(publicService, "服务热线"));
        // Climbs from the label to the ancestor with id lin, the cell that takes the click; if no
        // ancestor has that id, the cast or getParent fails with an exception.
        android.view.View cell = findText(publicService.getWindow().getDecorView(), "服务热线");
        while (cell.getId() != R.id.lin) cell = (android.view.View) cell.getParent();
        click(cell);
        idle(Duration.ofMillis(300));
        awaitRequest("/service/hotline/index");
        await(() -> shows(publicService, "旅游投诉热线"));
        android.view.View row = findText(publicService.getWindow().getDecorView(), "旅游投诉热线");
        while (row.getId() != R.id.lin_temp) row = (android.view.View) row.getParent();
        click(row);
        Intent dial = shadowOf(publicService).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0523-84888888", dial.getDataString());
    }
}
