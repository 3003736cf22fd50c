/*
 * Opens the care entries of the service grid and checks each screen's requests, toasts, dialogs
 * and web content against the backend's replies. The nursing tests go through the appointment
 * form, and one of them swaps the default-address reply for an empty one. The other tests open a
 * menu, tap a row or button, and look at the page, web view or dial intent that follows. loaded
 * and find serve the tests whose page is a UserAgreementFrag, and ComplaintTest also uses find.
 */
package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** The care services (医疗健康) of the module reply and the training entry. */
public class CareTest extends JinlaiTestBase {
    @Test
    public void homeNursingAppointmentSendsTimeAddressAndNeed() throws Exception {
        Activity form = openService("家庭护理");
        awaitRequest("/main/addrecenter/getDefaultAddress");
        await(() -> "靖江市人民路20号".equals(text(form, R.id.tv_address)));

        // Submitting before a time is chosen, and opening the content list before a type is
        // chosen, must each be refused with its own toast; the idle lets each toast show before it
        // is read.
        click(form.findViewById(R.id.tv_submit_order));
        idle(Duration.ofMillis(100));
        assertEquals("请选择上门时间", ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.lin_service_content_group));
        idle(Duration.ofMillis(100));
        assertEquals("请先选择护理类型!", ShadowToast.getTextOfLatestToast());

        click(form.findViewById(R.id.tv_choose_time));
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView year = (WheelView) picker.getContentView().findViewById(R.id.year);
        // One step past the current item on the year wheel gives next year when the wheel starts
        // at this year, which is what the startsWith check on the chosen time expects.
        year.setCurrentItem(year.getCurrentItem() + 1);
        click(picker.getContentView().findViewById(R.id.tv_submit));
        assertTrue(text(form, R.id.tv_choose_time).startsWith(String.valueOf(LocalDate.now().getYear() + 1)));

        click(form.findViewById(R.id.lin_service_type_group));
        awaitRequest("/jinlai/nurse/category");
        await(() -> ShadowDialog.getLatestDialog() != null && findText(dialogView(), "上门护理") != null);
        clickInDialog("上门护理");
        click(form.findViewById(R.id.lin_service_content_group));
        // The content list is requested with the chosen type's cateid, "1" for 上门护理. The
        // appointment later sends that value as parentid and sends 康复理疗's id "2" as cateid.
        assertTrue(awaitRequest("/jinlai/nurse/category", "cateid").contains("\"cateid\":\"1\""));
        await(() -> findText(dialogView(), "康复理疗") != null);
        clickInDialog("康复理疗");
        assertEquals("康复理疗", text(form, R.id.tv_service_content));
        type(form, R.id.et_your_need, "需要测血压");
        click(form.findViewById(R.id.tv_submit_order));
        String appoint = awaitRequest("/jinlai/nurse/appoint");
        // visit_time is only checked for presence, because its value depends on the day the test
        // runs.
        assertTrue(appoint, appoint.contains("\"address\":\"靖江市人民路20号\"") && appoint.contains("\"message\":\"需要测血压\"")
                && appoint.contains("\"visit_time\":\"")
                && appoint.contains("\"parentid\":\"1\"") && appoint.contains("\"cateid\":\"2\""));
        await(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
    }

    @Test
    public void withoutDefaultAddressTheAddressRowLeavesTheTypeListWorking() throws Exception {
        // The default-address reply is overwritten with empty data and written back in finally, so
        // later tests read the original reply even when this one fails.
        java.nio.file.Path reply = data.resolve("main/addrecenter/getDefaultAddress.json");
        byte[] saved = java.nio.file.Files.readAllBytes(reply);
        java.nio.file.Files.write(reply, "{\"code\":200,\"data\":\"\"}".getBytes("UTF-8"));
        try {
            Activity form = openService("家庭护理");
            awaitRequest("/main/addrecenter/getDefaultAddress");
            click(form.findViewById(R.id.lin_add_address_group));
            // A tap on the address row asks for the default address again; waiting for that second
            // request shows the tap was handled before going back.
            await(() -> requests().stream().filter(l -> l.contains("/main/addrecenter/getDefaultAddress")).count() == 2);
            idle(Duration.ofMillis(300));
            form.onBackPressed();
            idle(Duration.ofMillis(300));
            // After going back, the type dialog must still open and list 上门护理 even though no
            // address was set.
            click(form.findViewById(R.id.lin_service_type_group));
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && findText(dialogView(), "上门护理") != null);
        } finally {
            java.nio.file.Files.write(reply, saved);
        }
    }

    @Test
    public void hospitalMenuOpensTheStationPage() throws Exception {
        Activity menu = openService("医院卫生站");
        click(menu.findViewById(R.id.lin_temp1));
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        click(menu.findViewById(R.id.lin_temp));
        // The intro page is looked up only after the station request, which must carry sess1.
        assertTrue(awaitRequest("/jinlai/healthstation/index").contains("sess1"));
        UserAgreementFrag page = fragment(menu, UserAgreementFrag.class);
        assertEquals("医院卫生站介绍", title(menu));
        await(() -> loaded(page).contains("社区卫生服务站"));
    }

    @Test
    public void healthArticlesOpenTheirContent() throws Exception {
        Activity menu = openService("医院卫生站");
        click(menu.findViewById(R.id.lin_temp2));
        awaitRequest("/jinlai/healthconsult/index");
        await(() -> shows(menu, "春季养生小贴士"));
        clickRow(menu, "春季养生小贴士");
        assertEquals("春季养生小贴士", title(menu));
        assertTrue(webText((WebView) menu.findViewById(R.id.web_view_test)).contains("早睡早起"));
    }

    @Test
    public void trainingListOpensTheCourse() throws Exception {
        Activity education = openService("教育培训");
        click(education.findViewById(R.id.lin_temp));
        awaitRequest("/jinlai/educate/index");
        await(() -> shows(education, "老年智能手机培训班"));
        clickRow(education, "老年智能手机培训班");
        assertTrue(webText((WebView) education.findViewById(R.id.web_view_test)).contains("社区活动室"));
    }

    @Test
    public void elderlyRegistryShowsThePersonAndDials() throws Exception {
        Activity registry = openService("公益信息");
        awaitRequest("/jinlai/old/index");
        await(() -> shows(registry, "张奶奶"));
        clickRow(registry, "张奶奶");
        assertEquals("姓名: 张奶奶", text(registry, R.id.tv_name));
        // The reply's birth year of 1950 gives the age as this year minus 1950, so the expected
        // text changes each year.
        assertEquals("年龄: " + (LocalDate.now().getYear() - 1950), text(registry, R.id.tv_age));
        assertEquals("详细信息: 身体健康", text(registry, R.id.tv_detail_info));
        click(registry.findViewById(R.id.btn_call_oldman));
        Intent dial = shadowOf(registry).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());
    }

    @Test
    public void entertainmentGuideOpensTheProgramme() throws Exception {
        Activity guide = openService("尽享娱乐");
        awaitRequest("/jinlai/programguides/index");
        await(() -> shows(guide, "周末戏曲专场"));
        assertTrue(shows(guide, "2024-01-01"));
        clickRow(guide, "周末戏曲专场");
        // The detail request sends the tapped programme's id "1"; its content then reaches the web
        // view of the UserAgreementFrag.
        assertTrue(awaitRequest("/jinlai/programguides/detail").contains("\"id\":\"1\""));
        UserAgreementFrag page = fragment(guide, UserAgreementFrag.class);
        await(() -> loaded(page).contains("珍珠塔"));
    }

    @Test
    public void onlineDoctorLoadsTheHospitalSite() throws Exception {
        Activity doctor = openService("在线医疗");
        WebView web = (WebView) doctor.findViewById(R.id.web_view_online_doc);
        assertEquals("https://app.quyiyuan.com/quyiyuan/?from=singlemessage&isappinstalled=0#/multiple_city_list",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The latest dialog must still be showing right after launch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the HTML or URL last given to the first WebView inside the page's view.
     */
    private static String loaded(UserAgreementFrag page) {
        return webText(find(page.getView()));
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when
     * neither root nor any of its descendants is one.
     */
    static WebView find(android.view.View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
