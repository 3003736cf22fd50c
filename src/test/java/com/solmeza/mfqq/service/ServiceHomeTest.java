/*
 * Robolectric tests for the service tab's grid home, which is built from the module reply: its
 * entry count, the notice flipper, and the screens that entries open. Most tests open an entry
 * with openEntry and wait for the expected fragment and one known row. Further tests change
 * replies with answer() to cover an entry that has no screen, ticket booking with list rows that
 * are reused while scrolling, and an update offer whose download is not an apk.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.service.government.GovernmentNotifyFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TicketsBookingFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TicketsOnlineFrag;
import com.solmeza.mfqq.service.jinlai.pingchang.TicketsOrderFrag;
import com.solmeza.mfqq.service.ticket.AlarmCallFrag;
import com.solmeza.mfqq.service.ticket.CarTcketInquiryFrag;
import com.solmeza.mfqq.service.ticket.CarTcketOrderFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The service tab's grid home (ServiceFrag, manifest module yz_module): entries from the module reply. */
public class ServiceHomeTest extends ServiceTestBase {

    @Test
    public void gridComesFromModuleReplyAndNoticesFlip() throws Exception {
        serviceTab();
        // 33 entries is the count the module reply produces.
        await(() -> service.getAdapter().getAdapterItemCount() == 33);
        ViewFlipper notices = service.getView().findViewById(R.id.vf);
        // The two notices are added to the flipper once their reply arrives.
        await(() -> notices.getChildCount() == 2);
        assertNotNull(findText(notices, "孤山风景区免费开放日"));
        // row() fails at once if no grid cell shows the name; its cell also carries an image view.
        View entry = row(service.getRecyclerView(), "政务公告");
        assertNotNull(entry.findViewById(R.id.iv_service_img));
        Activity a = openEntry("政务公告");
        assertEquals("政务公告", title(awaitScreen(a, GovernmentNotifyFrag.class)));
        // openEntry reuses the service tab that is already open, since the field is set by the
        // first call.
        Activity b = openEntry("家政服务");
        assertEquals("家政服务", title(awaitScreen(b, HousekeepingServiceFrag.class)));
    }

    /** The scenic ticket, bus ticket and alarm entries that the shipped module reply names open their screens. */
    @Test
    public void ticketBusAndAlarmEntriesOpenTheirScreens() throws Exception {
        // Each entry holds the grid name, the screen type it opens and a row text that screen
        // should list.
        Object[][] entries = {{"在线购票", TicketsOnlineFrag.class, "孤山风景区门票"}, {"我的门票", TicketsOrderFrag.class, "孤山风景区门票"},
                {"汽车票订单", CarTcketOrderFrag.class, "发车时间：2030-05-01 08:30"}, {"一键报警", AlarmCallFrag.class, "报警电话"}};
        for (Object[] e : entries) {
            Fragment screen = awaitScreen(openEntry((String) e[0]), (Class<? extends Fragment>) e[1]);
            awaitRow(find(screen.getView(), RecyclerView.class), (String) e[2]);
        }
        Activity bus = openEntry("汽车票");
        // The bus ticket entry opens a travel screen first, and its ticket button leads on to the
        // inquiry screen.
        click(awaitScreen(bus, com.solmeza.mfqq.service.jinlai.pingchang.TravelFrag.class).getView().findViewById(R.id.ll_qby_ticket));
        awaitScreen(bus, CarTcketInquiryFrag.class);
    }

    /** Four tickets: contacts typed while paging down the booking form, whose rows get reused, all reach the order. */
    @Test
    public void ticketBookingSendsTheCountAndTheContactsTypedWhileScrolling() throws Exception {
        Fragment tickets = awaitScreen(openEntry("在线购票"), TicketsOnlineFrag.class);
        click(awaitRow(find(tickets.getView(), RecyclerView.class), "孤山风景区门票").findViewById(R.id.tv_booking));
        View v = awaitScreen(tickets.getActivity(), TicketsBookingFrag.class).getView();
        // Three plus clicks take the count from one ticket to four, and the total shows ¥120.00.
        for (int i = 0; i < 3; i++) click(v.findViewById(R.id.tv_ic_plus));
        assertEquals("¥120.00", String.valueOf(((TextView) v.findViewById(R.id.tv_current_price)).getText()));
        ListView list = v.findViewById(R.id.lv);
        for (int i = 1; i <= 4; i++) {
            String label = "联系人" + i;
            // Scrolls at most three pages down until the label shows, since only the rows on
            // screen exist.
            for (int page = 0; findText(list, label) == null && page < 3; page++) list.scrollListBy(list.getHeight());
            // The label's parent is the contact row that holds the three input fields.
            View row = (View) findText(list, label).getParent();
            type(row, R.id.et_name, "游客" + i);
            type(row, R.id.et_phone_num, "1380000000" + i);
            // The id number for contact 1 is 320000199001010011, which the order check below
            // expects.
            type(row, R.id.et_card, "32000019900101001" + i);
        }
        click(v.findViewById(R.id.tv_confirm));
        String line = awaitRequest("/ticket/index/add_order");
        // All four contacts must reach the order, including those typed into rows that were later
        // reused for others.
        assertTrue(line, line.contains("\"size\":\"4\"") && line.contains("\"name\":\"游客1\"")
                && line.contains("\"mobile\":\"13800000001\"") && line.contains("\"id_number\":\"320000199001010011\"")
                && line.contains("游客4"));
    }

    @Test
    public void entryWithoutScreenSaysComingSoon() throws Exception {
        // Reads the module reply and points the 更多服务 entry at a controller name that matches no
        // screen.
        String module = new String(Files.readAllBytes(data.resolve("user/module/index.json")), StandardCharsets.UTF_8);
        answer("/user/module/index", module.replace("\"controller\":\"ServiceMore\"", "\"controller\":\"NoSuchFrag\""));
        serviceTab();
        await(() -> service.getAdapter().getAdapterItemCount() == 33);
        click(row(service.getRecyclerView(), "更多服务"));
        assertEquals("敬请期待", toast());
        // No activity is started for an entry that has no screen, only the toast.
        assertNull(nextStarted(main));
    }

    @Test
    public void newerVersionDownloadsButInstallsOnlyASignedApk() throws Exception {
        // A higher version than the app's is answered, with a package link to an html page on the
        // local backend.
        answer("/main/index/index", "{\"code\":200,\"data\":{\"os\":\"android\",\"version\":\"9.0.0\",\"pkg\":\"http://127.0.0.1:"
                + backend.port() + "/public/app.html\"}}");
        serviceTab();
        // The update prompt must show before its positive button can be clicked.
        await(() -> dialogShows(main.getString(R.string.text_whether_update_now)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        awaitRequest("/public/app.html");
        idle(Duration.ofMillis(500));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The download finishes and the dialog closes, but no install activity is started for a
        // file that is not a signed apk.
        assertNull(nextStarted(main));
    }
}
