/*
 * Checks the community and life-service entries of the service grid. Each test opens an entry,
 * waits for its screen, clicks a row found by its text and asserts what follows: a detail page
 * whose request carries the row's id, a dial intent, or a web page titled with the row's text. The
 * more-services test also loads the shipped icon font with java.awt to confirm that the icon text
 * is a glyph of that font. The laundry test follows the requests that load a shop's goods into its
 * page.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.UserAgreementFrag;
import com.solmeza.mfqq.service.government.EmploymentBusinessFrag;
import com.solmeza.mfqq.service.government.GovernmentServiceMore;

import org.junit.Test;

/** Community/life service lists: notices, phone book, travel links, more services, education, laundry. */
public class CommunityTest extends ServiceTestBase {

    @Test
    public void communityNoticesShowStateAndDetail() throws Exception {
        Activity a = openEntry("社区公告");
        CommunityNotifyFrag f = awaitScreen(a, CommunityNotifyFrag.class);
        RecyclerView rv = find(f.getView(), RecyclerView.class);
        View urgent = awaitRow(rv, "五一假期景区开放时间调整");
        // The urgent notice row shows both its urgency tag and its date.
        assertNotNull(findText(urgent, "紧急"));
        assertNotNull(findText(urgent, "2024-04-28"));
        // A notice past its time shows the out-of-date label instead.
        assertNotNull(findText(awaitRow(rv, "小区停水通知"), a.getString(R.string.text_out_of_date)));
        click(awaitRow(rv, "五一假期景区开放时间调整"));
        UserAgreementFrag d = awaitScreen(a, UserAgreementFrag.class);
        // The detail request carries noticeid 1, the id of the clicked notice.
        assertTrue(awaitRequest("/service/notify/notifydetail").contains("\"noticeid\":\"1\""));
        // The detail HTML is set after its reply arrives, so the wait checks for null before
        // looking for the text.
        await(() -> html(d.getView()) != null && html(d.getView()).contains("延长至 18:00"));
    }

    @Test
    public void employmentNoticeOpensDetail() throws Exception {
        Activity a = openEntry("就业创业");
        EmploymentBusinessFrag f = awaitScreen(a, EmploymentBusinessFrag.class);
        click(awaitRow(find(f.getView(), RecyclerView.class), "青年创业贴息贷款申报"));
        UserAgreementFrag d = awaitScreen(a, UserAgreementFrag.class);
        assertTrue(awaitRequest("/service/poineering/notifydetail").contains("\"poineeringid\":\"1\""));
        await(() -> html(d.getView()) != null && html(d.getView()).contains("贴息贷款"));
    }

    @Test
    public void conveniencePhoneDials() throws Exception {
        Activity a = openEntry("便民电话");
        ConveniencePhoneFrag f = awaitScreen(a, ConveniencePhoneFrag.class);
        click(awaitRow(find(f.getView(), RecyclerView.class), "自来水热线"));
        // Clicking a phone row starts a dial intent for the number rather than placing the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0523-84811111", dial.getDataString());
    }

    @Test
    public void travelLinkOpensWebPage() throws Exception {
        Activity a = openEntry("出行服务");
        TravelFrag f = awaitScreen(a, TravelFrag.class);
        click(awaitRow(find(f.getView(), RecyclerView.class), "飞机票"));
        UltimateWebFrag web = awaitScreen(a, UltimateWebFrag.class);
        assertEquals("飞机票", title(web));
        // The web page gets the row's title and a URL ending in the app page path.
        assertTrue(find(web.getView(), android.webkit.WebView.class).getUrl().endsWith("/public/app.html"));
    }

    @Test
    public void moreGovernmentServicesOpenTheirPage() throws Exception {
        Activity a = openEntry("更多政务");
        GovernmentServiceMore f = awaitScreen(a, GovernmentServiceMore.class);
        // Waiting for the function index request ensures the rows come from that reply.
        awaitRequest("/government/function/index");
        View row = awaitRow(find(f.getView(), RecyclerView.class), "社保查询");
        // the icon code is a glyph of the shipped icon font
        java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new java.io.File("src/main/assets/iconfont/iconfont.ttf"));
        // canDisplayUpTo returns -1 only when the font has a glyph for every character of the
        // string.
        assertEquals(-1, font.canDisplayUpTo(String.valueOf(((android.widget.TextView) row.findViewById(R.id.tv_ic_service)).getText())));
        click(row);
        UltimateWebFrag web = awaitScreen(a, UltimateWebFrag.class);
        assertEquals("社保查询", title(web));
    }

    @Test
    public void educationOnlineOpensItsPage() throws Exception {
        Activity a = openEntry("教育培训");
        EducationFrag f = awaitScreen(a, EducationFrag.class);
        // This fixed entry on the education page opens the online education page.
        click(f.getView().findViewById(R.id.lin_temp1));
        EducationOnlineFrag online = awaitScreen(a, EducationOnlineFrag.class);
        assertEquals("在线教育", title(online));
        // The URL is read from the WebView shadow's last load, since the page loads a fixed
        // address.
        assertEquals("http://www.baidu.com", shadowOf(find(online.getView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void laundryLoadsTheLaundryShopGoods() throws Exception {
        Activity a = openEntry("洗衣店");
        awaitRequest("/service/laundry/index");
        // The laundry entry first fetches its own index, then asks for the shop notice with shop
        // id 3.
        awaitSent("/shop/TakeOut/shopNotice", "id", "3");
        DryCleaningFrag goods = awaitFragment(a, DryCleaningFrag.class);
        // The goods list fills asynchronously, so the test polls for a known item name.
        await(() -> findText(goods.getView(), "蟹黄汤包") != null);
    }
}
