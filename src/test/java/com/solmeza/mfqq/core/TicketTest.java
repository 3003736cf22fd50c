/*
 * Follows tickets from choosing to paying. spotPage opens one spot's detail from the guide's spot
 * list. From there the tests buy through the web detail page and its JavaScript bridge, change the
 * sale day through the calendar activity, and check navigation and the introduction. The order
 * tests start from the personal tab through myTicketOrders, which returns only once three order
 * list fragments exist. Each step is checked against the request bodies the backend records.
 */
package com.solmeza.mfqq.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bellebex.ultimatefram.view.viewpager.SwitcherTabView1;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.scene.Calendar.MoreInfoCalendarActivity;
import com.solmeza.mfqq.scene.MyTicketDetailsFrag;
import com.solmeza.mfqq.scene.MyTicketListFrag;
import com.solmeza.mfqq.scene.TicketConfirmFrag;
import com.solmeza.mfqq.scene.TicketDetailFrag;
import com.solmeza.mfqq.scene.TicketFrag;
import com.solmeza.mfqq.scene.TicketsDetailFrag;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class TicketTest extends CoreTestBase {

    /** The spot page of 孤山风景区, opened from the guide tab's spot list, with its tickets shown. */
    private TicketDetailFrag spotPage(MainActivity main) {
        TicketFrag spots = fragments(main, TicketFrag.class).get(0);
        click(row(spots.getView(), "孤山风景区").findViewById(R.id.lin));
        TicketDetailFrag page = fragments(main, TicketDetailFrag.class).get(0);
        // Waits for a ticket name so the ticket list reply is shown before the caller uses the
        // page.
        await(() -> text(page.getView(), "孤山成人票") != null);
        return page;
    }

    @Test
    public void buyTicketFromSpotPage() throws Exception {
        MainActivity main = guidePage("景点");
        TicketDetailFrag spot = spotPage(main);
        click(row(spot.getView(), "孤山成人票").findViewById(R.id.tv_order));
        TicketsDetailFrag detail = fragments(main, TicketsDetailFrag.class).get(0);
        assertTrue(detail.isVisible());
        assertNotNull(text(main, "门票详情"));
        WebView web = views(detail.getView(), WebView.class).get(0);
        // The ticket detail is a web page loaded from the local backend's port.
        assertEquals("http://127.0.0.1:" + backend.port() + "/ticket/web/ticket_detail", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand. The app
        // then loads a javascript: URL that passes the ticket settings to the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // JSON-escaped slashes are undone so the path in the settings can be matched.
        String setting = shadowOf(web).getLastLoadedUrl().replace("\\/", "/");
        assertTrue(setting, setting.startsWith("javascript:getSetting(") && setting.contains("\"id\":\"11\"")
                && setting.contains("/ticket/ticket/detail"));

        // the page asks the app to buy, as its "立即购买" button does
        JSONObject ticket = new JSONObject(new String(java.nio.file.Files.readAllBytes(data.resolve("ticket/ticket/detail.json")), "UTF-8"))
                .getJSONObject("data").put("date", "2030-05-01").put("ticket_number", "2");
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The bridge method runs on a separate thread, as WebView calls JavaScript interfaces off
        // the main thread. join waits for the call, and idle then lets the UI work it posted run.
        Thread js = new Thread(() -> {
            try {
                bridge.getClass().getMethod("ticketBuySoon", String.class).invoke(bridge, ticket.toString());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        js.start();
        js.join();
        idle(Duration.ofMillis(300));

        TicketConfirmFrag confirm = fragments(main, TicketConfirmFrag.class).get(0);
        View form = confirm.getView();
        assertTrue(confirm.isVisible());
        assertTrue(awaitRequest("/ticket/ticket/get_pays").contains("\"sess_id\":\"sess1\""));
        await(() -> text(form, "支付宝支付") != null);
        assertEquals("¥60.0", ((android.widget.TextView) form.findViewById(R.id.tv_money)).getText().toString());
        // The count 2 from the bridge payload is shown as x2.
        assertEquals("x2", ((android.widget.TextView) form.findViewById(R.id.tv_num)).getText().toString());
        // The pay row is chosen by its label before confirming; the order must then carry pay_type
        // 2.
        click(row(form, "支付宝支付"));
        click(form.findViewById(R.id.tv_confirm));
        String order = awaitRequest("/ticket/ticket/add_order");
        // Each parameter is checked on its own, so a failure names the one that is missing.
        for (String param : new String[]{"\"ticket_id\":\"11\"", "\"ticket_type\":\"1\"", "\"ticket_number\":\"2\"",
                "\"start_time\":\"2030-05-01\"", "\"scenic_id\":\"1\"", "\"pay_type\":\"2\""}) {
            assertTrue(order + " has " + param, order.contains(param));
        }
        await(() -> !fragments(main, BuySuccessFrag.class).isEmpty() && fragments(main, BuySuccessFrag.class).get(0).isVisible());
        assertNotNull(text(main, main.getString(R.string.text_congratulation_place_an_order_suceess)));
    }

    @Test
    public void calendarPicksLaterSaleDate() throws Exception {
        MainActivity main = guidePage("景点");
        TicketDetailFrag spot = spotPage(main);
        // Counts the requests so far, so the later awaitRequest only looks at requests sent after
        // the calendar.
        int seen = requests().size();
        click(spot.getView().findViewById(R.id.lin_select));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MoreInfoCalendarActivity.class.getName(), request.intent.getComponent().getClassName());
        // The calendar receives five sale days as a JSON array string in the date extra.
        assertEquals(5, new JSONArray(request.intent.getStringExtra("date")).length());
        Activity calendar = org.robolectric.Robolectric.buildActivity(MoreInfoCalendarActivity.class, request.intent).setup().get();
        idle(Duration.ZERO);
        // Tapping the day labelled 5 finishes the calendar, and its result is fed back to the main
        // activity by hand.
        click(text(calendar, "5"));
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // The picked day triggers a new ticket list request; seen skips the earlier load for the
        // first day.
        assertTrue(awaitRequest("/ticket/ticket/lists", seen).contains("\"start_time\":\"2030-05-05\""));
        idle(Duration.ofMillis(300));
        assertNotNull(text(spot.getView(), "05.05"));
        assertEquals(null, text(spot.getView(), "05.04"));
    }

    @Test
    public void spotIntroductionAndNavigation() throws Exception {
        MainActivity main = guidePage("景点");
        TicketDetailFrag spot = spotPage(main);
        click(spot.getView().findViewById(R.id.lin_nav));
        // With no map app installed, navigation shows only a hint toast.
        assertEquals("请先安装百度或者高德地图", toast());

        android.content.pm.PackageInfo baidu = new android.content.pm.PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Registering the map package makes the navigation chooser offer it as an entry.
        shadowOf(main.getPackageManager()).installPackage(baidu);
        click(spot.getView().findViewById(R.id.lin_nav));
        clickText(dialog(), "百度地图");
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigate.getPackage());
        // The direction URI must carry both an origin and a destination coordinate.
        assertTrue(navigate.getDataString(), navigate.getDataString().startsWith("baidumap://map/direction?origin=latlng:32.01,120.27")
                && navigate.getDataString().contains("destination=latlng:32.0144"));

        click(spot.getView().findViewById(R.id.lin_introduce));
        idle(Duration.ofMillis(300));
        assertNotNull(text(main, "景点介绍"));
    }

    private Activity myTicketOrders() throws Exception {
        loggedIn();
        MainActivity main = (MainActivity) launch();
        java.util.List<SwitcherTabView1> tabs = views(main.getWindow().getDecorView(), SwitcherTabView1.class);
        // The personal page is the last tab.
        click(tabs.get(tabs.size() - 1));
        idle(Duration.ofMillis(300));
        click(main.getCurrentFrag().getView().findViewById(R.id.lin_service_order));
        Activity orders = follow(main);
        // Waits for three MyTicketListFrag instances before any of them is read; the tests use the
        // first one.
        await(() -> fragments(orders, MyTicketListFrag.class).size() == 3);
        return orders;
    }

    @Test
    public void myTicketOrdersShowListAndDetail() throws Exception {
        Activity orders = myTicketOrders();
        assertNotNull(text(orders, "我的订单"));
        // The first list asks for order_status 1.
        assertTrue(awaitRequest("/ticket/ticket/order_list").contains("\"order_status\":\"1\""));
        View toPay = fragments(orders, MyTicketListFrag.class).get(0).getView();
        View row = row(toPay, "订单编号：T2030050100001");
        assertNotNull(text(row, "孤山成人票"));
        assertNotNull(text(row, "x2"));
        click(row);
        String detail = awaitRequest("/ticket/ticket/order_detail");
        assertTrue(detail, detail.contains("\"id\":\"301\"") && detail.contains("\"order_sn\":\"T2030050100001\""));
        MyTicketDetailsFrag page = fragments(orders, MyTicketDetailsFrag.class).get(0);
        await(() -> text(page.getView(), "待付款") != null);
        assertNotNull(text(page.getView(), "微信支付"));
        assertNotNull(text(page.getView(), "T2030050100001"));
    }

    @Test
    public void payAndDeleteTicketOrder() throws Exception {
        Activity orders = myTicketOrders();
        View toPay = fragments(orders, MyTicketListFrag.class).get(0).getView();
        View row = row(toPay, "订单编号：T2030050100001");
        // On this row tv_operate2 pays and tv_operate1 deletes.
        click(row.findViewById(R.id.tv_operate2));
        String pay = awaitRequest("/ticket/ticket/pay");
        assertTrue(pay.contains("\"order_sn\":\"T2030050100001\""));
        // the refresh is the list request after the payment with no page: the tabs' own load-more may still come in
        int paid = requests().indexOf(pay);
        await(() -> requests().stream().skip(paid).anyMatch(l -> l.contains("\"path\":\"/ticket/ticket/order_list\"")
                && l.contains("\"order_status\":\"1\"") && !l.contains("\"page\"")));
        // The row is looked up again because the refresh may rebuild the list's views.
        click(row(toPay, "订单编号：T2030050100001").findViewById(R.id.tv_operate1));
        View ask = dialog();
        assertNotNull(text(ask, "是否删除该订单?"));
        // Confirming the dialog must send the delete for order id 301.
        click(ask.findViewById(R.id.tv_positive));
        assertTrue(awaitRequest("/ticket/ticket/order_delete").contains("\"id\":\"301\""));
    }
}
