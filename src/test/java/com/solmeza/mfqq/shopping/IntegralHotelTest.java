/*
 * Covers the integral mall's exchange flow and the hotel screens: listing, details, comments, and
 * booking with its input checks and payment choices. A test that needs other data first changes
 * the replies with serve or answer. It then opens the entry from the shopping home, taps through,
 * and checks both the requests sent and what is shown. The exchange test also follows the result
 * back into the main activity to reach the order list.
 */
package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;

import org.junit.Test;

public class IntegralHotelTest extends ShoppingTestBase {

    @Test
    public void exchangeIntegralGoodsEndsOnBuySuccessAndOpensTheOrders() throws Exception {
        Activity shop = openMenu("积分商城");
        awaitText(shop, "孤山纪念徽章");
        // The exchange button sits inside the goods row, so the row is found from its title text.
        click(rowOf(text(shop, "孤山纪念徽章")).findViewById(R.id.tv_exchange));
        String confirm = awaitRequest("/shop/integralorder/confirmOrder");
        assertTrue(confirm, confirm.contains("\"id\":\"1\"") && confirm.contains("\"num\":\"1\""));
        await(() -> frag(shop, ConfirmIntegralOrderFrag.class) != null);
        awaitText(shop, "100积分");
        click(shop.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/integralorder/addOrder");
        // The order is placed with address 1 and quantity 1, the same quantity that confirmOrder
        // sent.
        assertTrue(add, add.contains("\"address_id\":\"1\"") && add.contains("\"num\":\"1\""));
        await(() -> frag(shop, BuySuccessFrag.class) != null);
        awaitText(shop, "恭喜您，下单成功！");
        click(shop.findViewById(R.id.tv_look_order));
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        // The look-order button ends the shop activity with RESULT_OK and an intent whose
        // i_order_type is TYPE_INTEGRAL. The default of 0 makes a missing extra fail this check.
        assertEquals(BuySuccessFrag.TYPE_INTEGRAL, result.getIntExtra("i_order_type", 0));
        assertTrue(shop.isFinishing());
        // The result is handed by hand to main for the intent it started for result. Main then
        // starts OwnActivity, which shows OrderFrag.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        Activity own = next(main);
        assertTrue(own instanceof OwnActivity);
        assertNotNull(frag(own, OrderFrag.class));
    }

    @Test
    public void hotelCommentsShowTheShopReplyOnlyWhereGiven() throws Exception {
        // Two comments are sent: the first has a reply and the second an empty one.
        answer("/hotel/index/comment", "[{\"content\":\"很好\",\"user_name\":\"甲\",\"score\":\"5\",\"reply\":\"谢谢\",\"add_time\":\"1704067200\"},"
                + "{\"content\":\"一般\",\"user_name\":\"乙\",\"score\":\"3\",\"reply\":\"\",\"add_time\":\"1704067200\"}]");
        Activity detail = clickRow(openMenu("酒店"), "靖江国际大酒店");
        click(detail.findViewById(R.id.tv_comments));
        awaitText(detail, "全部评论(2)");
        awaitText(detail, "[商家回复]谢谢");
        // Only the first comment may show the reply label. The empty reply must not leave the bare
        // label ending a line of the shown text.
        assertTrue(texts(detail.getWindow().getDecorView()), !texts(detail.getWindow().getDecorView()).contains("[商家回复]\n"));
    }

    /** A hotel the server sends with an empty score is listed, with no stars. */
    @Test
    public void hotelWithoutScoreIsListedWithNoStars() throws Exception {
        // With an empty score in place of 4.6, the hotel must still be listed and its rating bar
        // must read 0.
        serve("/hotel/index/index", "\"score\":\"4.6\"", "\"score\":\"\"");
        Activity shop = openMenu("酒店");
        awaitText(shop, "靖江国际大酒店");
        assertEquals(0f, ((android.widget.RatingBar) rowOf(text(shop, "靖江国际大酒店")).findViewById(R.id.rating)).getRating(), 0f);
    }

    @Test
    public void hotelListDetailAndOrderWithAlipayUnpaid() throws Exception {
        Activity shop = openMenu("酒店");
        assertNotNull(frag(shop, HotelListFrag.class));
        awaitRequest("/hotel/index/index");
        Activity detail = clickRow(shop, "靖江国际大酒店");
        assertNotNull(frag(detail, HotelDetailFrag.class));
        awaitRequest("/hotel/index/room");
        awaitText(detail, "豪华大床房");
        awaitText(detail, "共1晚");
        awaitText(detail, "58条评论");
        click(rowOf(text(detail, "豪华大床房")).findViewById(R.id.tv_book));
        assertNotNull(frag(detail, HotelOrderFrag.class));
        awaitText(detail, "¥288.0");
        click(detail.findViewById(R.id.lin_sub));
        // Submitting before the name and phone are filled is refused with this toast.
        awaitToast("请先填写个人信息");
        click(detail.findViewById(R.id.lin_house));
        tap(textAnywhere("2间"));
        // Picking 2 rooms doubles the total: 2 × 288.0 = 576.0, and room_sum 2 is sent later.
        awaitText(detail, "¥576.0");
        ((EditText) detail.findViewById(R.id.tv_people)).setText("张三");
        ((EditText) detail.findViewById(R.id.tv_phone)).setText("12345");
        click(detail.findViewById(R.id.lin_sub));
        // A five-digit phone is refused. The eleven-digit number set next is accepted and sent as
        // mobile.
        awaitToast("请输入正确的手机号");
        ((EditText) detail.findViewById(R.id.tv_phone)).setText("13800000000");
        click(detail.findViewById(R.id.lin_sub));
        String order = awaitRequest("/hotel/order/add_order");
        assertTrue(order, order.contains("\"room_sum\":\"2\"") && order.contains("\"room_type_id\":\"1\"")
                && order.contains("\"pay_type\":\"ALIPAY\"") && order.contains("\"mobile\":\"13800000000\""));
        awaitToast("用户中途取消支付操作");
        // The next add_order reply carries no pay info and names WALLETPAY. After the wallet
        // option is picked, the request must carry pay_type walletpay in lower case, and the order
        // page must still be up after 500 ms of idling.
        answer("/hotel/order/add_order", "{\"pay_type\":\"\",\"pay_info\":\"\",\"order_info\":{\"pay_type\":\"WALLETPAY\"}}");
        click(detail.findViewById(R.id.tv_ic_wallet_pay));
        click(detail.findViewById(R.id.lin_sub));
        await(() -> requests().stream().anyMatch(l -> l.contains("/hotel/order/add_order") && l.contains("\"pay_type\":\"walletpay\"")));
        idle(java.time.Duration.ofMillis(500));
        assertNotNull(frag(detail, HotelOrderFrag.class));
    }
}
