/*
 * Opens 酒店订单 from the personal tab and drives the list rows, the order detail, the review page and
 * the refund page against the backend's replies. hotelOrders starts the app, moves to tab 4, taps
 * the order entry and waits for the list. row finds a list row by its shown text, and confirm
 * answers the latest alert after checking its message. After paying through confirm and the pay
 * request, the list reloads and the order still shows 待付款. The refund test rewrites the list reply
 * file and restores it in finally.
 */
package com.solmeza.mfqq.jinlai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.service.ticket.ApplyForRefundFrag;
import com.solmeza.mfqq.service.ticket.HotelOrderFrag;
import com.solmeza.mfqq.service.ticket.Text;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** 酒店订单 of the personal tab: the list, pay, delete, detail, refund and review. */
public class HotelOrderTest extends JinlaiTestBase {
    /**
     * Waiting for 已入住 as well as the index request makes sure the list rows are bound before a
     * test looks for them.
     */
    private Activity hotelOrders() throws Exception {
        start();
        main.setCurrentItem(4);
        idle(Duration.ofMillis(300));
        click(main.getCurrentFrag().getView().findViewById(R.id.lin_delivery_order));
        Activity orders = follow(main);
        awaitRequest("/hotel/order/index");
        await(() -> shows(orders, "已入住"));
        return orders;
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // findText returns null when no shown view has the text, and the walk then fails with an
        // exception instead of returning null; otherwise it stops at the direct child of the
        // RecyclerView.
        View child = findText(activity.getWindow().getDecorView(), text);
        while (!(child.getParent() instanceof android.support.v7.widget.RecyclerView)) child = (View) child.getParent();
        return child;
    }

    private void confirm(String message) {
        // Only the latest alert dialog is checked, so each call must come right after the click
        // that opened the dialog it expects.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
    }

    @Test
    public void unpaidOrderPayStaysUnpaidAndDeleteRemovesIt() throws Exception {
        Activity orders = hotelOrders();
        View unpaid = row(orders, "待付款");
        assertEquals("靖江国际大酒店", String.valueOf(((TextView) unpaid.findViewById(R.id.tv_qb_hotel_name)).getText()));
        assertEquals("豪华大床房    1间", String.valueOf(((TextView) unpaid.findViewById(R.id.tv_qb_name)).getText()));
        assertEquals("￥288.00", String.valueOf(((TextView) unpaid.findViewById(R.id.tv_qby_need_pay)).getText()));
        assertEquals("去付款", String.valueOf(((TextView) unpaid.findViewById(R.id.btn_qby_state)).getText()));

        click(unpaid.findViewById(R.id.btn_qby_state));
        confirm("确定支付金额为￥288.00的订单");
        // The pay request carries the unpaid order's id "1".
        assertTrue(awaitRequest("/hotel/order/pay").contains("\"id\":\"1\""));
        // A second index request means the list was reloaded after the pay reply; the order still
        // shows 待付款 and no BuySuccessFrag is added.
        await(() -> requests().stream().filter(l -> l.contains("/hotel/order/index")).count() == 2);
        await(() -> shows(orders, "待付款"));
        idle(Duration.ofMillis(300));
        assertNull(fragment(orders, BuySuccessFrag.class));

        click(row(orders, "待付款").findViewById(R.id.btn_qby_delete));
        confirm("是否确定删除订单信息");
        assertTrue(awaitRequest("/hotel/order/delete").contains("\"id\":\"1\""));
        await(() -> "删除订单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A wallet pay reply is taken in the list, which reloads, and in the detail, which stays shown. */
    @Test
    public void walletPayReplyReloadsTheListAndKeepsTheDetail() throws Exception {
        // serve is given the pay path with ALIPAY and WALLETPAY, which makes the pay reply a
        // wallet one for both pays in this test.
        serve("/hotel/order/pay", "ALIPAY", "WALLETPAY");
        Activity orders = hotelOrders();
        click(row(orders, "待付款").findViewById(R.id.btn_qby_state));
        confirm("确定支付金额为￥288.00的订单");
        await(() -> requests().stream().filter(l -> l.contains("/hotel/order/index")).count() == 2);
        await(() -> shows(orders, "待付款"));
        click(row(orders, "待付款").findViewById(R.id.ll_qbY_onclik));
        idle(Duration.ofMillis(300));
        click(fragment(orders, HotelOrderFrag.class).getView().findViewById(R.id.btn_qby_state));
        confirm("确定支付金额为￥288.00的订单");
        // Two pay requests are expected, one from the list and one from the detail; after the
        // second, the detail page must still be visible.
        await(() -> requests().stream().filter(l -> l.contains("/hotel/order/pay")).count() == 2);
        idle(Duration.ofMillis(500));
        assertTrue(fragment(orders, HotelOrderFrag.class).isVisible());
    }

    @Test
    public void rowOpensTheOrderDetail() throws Exception {
        Activity orders = hotelOrders();
        click(row(orders, "待付款").findViewById(R.id.ll_qbY_onclik));
        idle(Duration.ofMillis(300));
        assertTrue(fragment(orders, HotelOrderFrag.class).isVisible());
        assertEquals("订单号：H2030050100001", text(orders, R.id.tv_qby_order_sn));
        assertEquals("豪华大床房 1间", text(orders, R.id.tv_qby_room_name1));
        assertEquals("支付宝", text(orders, R.id.tv_qby_pay_type));
        assertEquals("暂无", text(orders, R.id.tv_qby_cdkey_number));
        assertEquals("去付款", text(orders, R.id.btn_qby_state));
    }

    @Test
    public void reviewSendsTweetAndComment() throws Exception {
        Activity orders = hotelOrders();
        click(row(orders, "已入住").findViewById(R.id.btn_qby_state));
        idle(Duration.ofMillis(300));
        assertTrue(fragment(orders, Text.class).isVisible());
        ((RatingBar) orders.findViewById(R.id.rating_qby)).setRating(4);
        type(orders, R.id.edt_qby_eva, "房间干净，服务好");
        android.widget.GridView photos = (android.widget.GridView) orders.findViewById(R.id.gv_qby);
        // Tapping the first cell of the photo grid opens the source-choice dialog, and the album
        // request must allow up to nine pictures.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        idle(Duration.ofMillis(100));
        clickInDialog("从相册选择");
        org.robolectric.shadows.ShadowActivity.IntentForResult album = org.robolectric.Shadows.shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(9, album.intent.getIntExtra("i_max_select", 0));
        Path photo = Files.createTempFile("photo", ".png");
        Files.copy(getClass().getResourceAsStream("/com/solmeza/mfqq/jinlai/photo.png"), photo, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.util.ArrayList<String> picked = new java.util.ArrayList<>(java.util.Collections.singletonList(photo.toString()));
        // The album result returns one picked file path under pickImage, after which the grid
        // counts 2 items.
        org.robolectric.Shadows.shadowOf(orders).receiveResult(album.intent, Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("pickImage", picked));
        idle(Duration.ofMillis(100));
        assertEquals(2, photos.getAdapter().getCount());
        click(orders.findViewById(R.id.btn_qby_submit));
        assertTrue(awaitRequest("/sns/tweet/sendTweet").contains("\"text\":\"房间干净，服务好\""));
        String comment = awaitRequest("/hotel/order/comment");
        // The comment request carries the picked file under file[], the checked-in order's id "2",
        // the rating 4 and the text; the tweet request is sent with the same text before it.
        assertTrue(comment, comment.contains("\"field\":\"file[]\"") && comment.contains("\"id\":\"2\"") && comment.contains("\"score\":\"4\"")
                && comment.contains("\"content\":\"房间干净，服务好\""));
        // the first reply closes the screen with RESULT_OK
        await(() -> orders.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(orders).getResultCode());
    }

    @Test
    public void paidOrderRefundSendsTheReason() throws Exception {
        Path list = data.resolve("hotel/order/index.json");
        String saved = new String(Files.readAllBytes(list), StandardCharsets.UTF_8);
        // Replaces the start of one order's operation list, 删除 followed by 去评价, with 申请退款, so the
        // 已入住 row's button offers a refund.
        Files.write(list, saved.replace("[{\"operate\":\"删除\",\"api\":\"/hotel/order/delete\",\"param\":\"id\"},{\"operate\":\"去评价\"",
                "[{\"operate\":\"申请退款\"").getBytes(StandardCharsets.UTF_8));
        try {
            Activity orders = hotelOrders();
            View paid = row(orders, "已入住");
            assertEquals("申请退款", String.valueOf(((TextView) paid.findViewById(R.id.btn_qby_state)).getText()));
            click(paid.findViewById(R.id.btn_qby_state));
            idle(Duration.ofMillis(300));
            // The refund goes through ApplyForRefundFrag, which sends the order id "2" together
            // with the typed reason.
            assertTrue(fragment(orders, ApplyForRefundFrag.class).isVisible());
            type(orders, R.id.edt_qby_tk, "行程有变");
            click(orders.findViewById(R.id.btn_qby_submit));
            String refund = awaitRequest("/hotel/order/refund");
            assertTrue(refund, refund.contains("\"id\":\"2\"") && refund.contains("\"reason\":\"行程有变\""));
            await(() -> "退款申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Files.write(list, saved.getBytes(StandardCharsets.UTF_8));
        }
    }
}

