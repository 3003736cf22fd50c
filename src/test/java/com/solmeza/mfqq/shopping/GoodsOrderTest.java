/*
 * Tests the shopping flow: a shop centre, goods details, the cart, the confirm order page and the
 * outcome of each payment type. The helpers goodsDetails and confirmOrder walk the shared path
 * from the shopping tab. Tests needing a different reply set it with answer or refuse before that
 * walk. Checks wait for screen texts and search recorded request lines. The order payload sits as
 * a JSON string inside the request, so its quotes are matched in escaped form. The Alipay path
 * ends in the user-cancelled toast, so several order tests stop there.
 */
package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bellebex.ultimatefram.view.PaginationView;
import com.solmeza.mfqq.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class GoodsOrderTest extends ShoppingTestBase {

    /** Home → recommended goods "蟹黄汤包" → the goods details page in a ShopActivity. */
    private Activity goodsDetails() throws Exception {
        shoppingTab();
        Activity shop = clickRow(main, "蟹黄汤包");
        assertNotNull(frag(shop, GoodsDetailsFrag.class));
        // Waiting for one review and ¥5 freight proves the details reply is on screen, not just
        // that the fragment exists.
        awaitText(shop, "用户评价(1)");
        awaitText(shop, "运费: ¥5");
        return shop;
    }

    @Test
    public void shopCentreShowsShopHotGoodsAndAllGoods() throws Exception {
        Activity shop = openMenu("周边");
        clickRow(shop, "江鲜小馆");
        assertNotNull(frag(shop, ShopCenterFrag.class));
        // The shop centre requests hot goods and the shop data. Collecting the shop sends shop_id
        // 1.
        assertTrue(awaitRequest("/shop/Nearby/goodsList").contains("\"is_hot\":\"1\""));
        awaitRequest("/shop/Nearby/shopCenter");
        awaitText(shop, "靖江肉脯");
        awaitText(shop, "12");
        click(shop.findViewById(R.id.tv_collect));
        assertTrue(awaitRequest("/shop/Collect/add").contains("\"shop_id\":\"1\""));
        awaitToast("收藏成功");
        clickText(shop, "查看全部宝贝");
        assertNotNull(frag(shop, GoodsFrag.class));
        // "查看全部宝贝" reuses goodsList, so opening it makes the second such request.
        await(() -> requests().stream().filter(l -> l.contains("/shop/Nearby/goodsList")).count() == 2);
    }

    @Test
    public void shopCentreCategoryOpensItsGoods() throws Exception {
        Activity shop = openMenu("周边");
        clickRow(shop, "江鲜小馆");
        awaitRequest("/shop/Nearby/goodsType");
        awaitText(shop, "靖江肉脯");
        click(shop.findViewById(R.id.lin_cate));
        // The category list shows outside the activity's view tree, so its text is found anywhere.
        // Tapping it must request cat_id 2.
        tap(textAnywhere("地方特产"));
        assertNotNull(frag(shop, GoodsFrag.class));
        await(() -> requests().stream().anyMatch(l -> l.contains("/shop/Nearby/goodsList") && l.contains("\"cat_id\":\"2\"")));
    }

    @Test
    public void goodsDetailsShowGoodsAndFeedTheDetailsPage() throws Exception {
        Activity shop = goodsDetails();
        assertTrue(awaitRequest("/shop/Nearby/goodsDetail").contains("\"id\":\"1\""));
        awaitText(shop, "¥28.00");
        awaitText(shop, "皮薄汤多，非常好吃！");
        WebView page = shop.findViewById(R.id.js_webview);
        assertEquals("file:///android_asset/index_goods.html", shadowOf(page).getLastLoadedUrl());
        // onPageFinished is called by hand, and the fragment then pushes the goods data through a
        // javascript: URL. Its arguments contain 11, the same spec id that buy now later sends,
        // between two objects.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/index_goods.html");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:testJavascriptHandler({"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(",11,{"));
        click(shop.findViewById(R.id.lin_collect));
        assertTrue(awaitRequest("/shop/Collect/add").contains("\"shop_id\":\"1\""));
        awaitText(shop, "已收藏");
    }

    @Test
    public void aSlowDragMovesTheGoodsPage() throws Exception {
        Activity shop = goodsDetails();
        PaginationView pages = shop.findViewById(R.id.scroll_container);
        long t = SystemClock.uptimeMillis();
        // Twenty moves of 3 px each, 16 ms apart, drag the finger 60 px up. The first child ends
        // at top -12, so the page moves 12 px for that drag.
        pages.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 20; i++) {
            pages.onTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, 300 - 3 * i, 0));
        }
        assertEquals(-12, pages.getChildAt(0).getTop());
    }

    @Test
    public void addToCartSendsTheChosenSpec() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_add_shopping_cart));
        // Picking the large spec sends attribute_id 12 instead of the default 11.
        tap(textAnywhere("大笼(12只)"));
        click(viewAnywhere(R.id.tv_submit));
        String add = awaitRequest("/shop/ShopCart/add");
        assertTrue(add, add.contains("\"attribute_id\":\"12\"") && add.contains("\"goods_id\":\"1\""));
        awaitToast("已加入购物车");
    }

    @Test
    public void addToCartRefusedShowsTheServerMessage() throws Exception {
        // refuse makes the add request fail with this message, which the app then shows as its
        // toast.
        refuse("/shop/ShopCart/add", "库存不足");
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_add_shopping_cart));
        click(viewAnywhere(R.id.tv_submit));
        awaitRequest("/shop/ShopCart/add");
        awaitToast("库存不足");
    }

    @Test
    public void buyNowConfirmsAndAlipayAnswersUnpaid() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_buy_now));
        // The count starts at 0, as buyNowMinusStopsAtZero shows, so two taps on plus send num 2
        // of the default spec 11.
        click(viewAnywhere(R.id.tv_plus));
        click(viewAnywhere(R.id.tv_plus));
        click(viewAnywhere(R.id.tv_submit));
        String confirm = awaitRequest("/shop/commonorder/confirmOrder");
        assertTrue(confirm, confirm.contains("\\\"num\\\":2") && confirm.contains("\\\"attribute_id\\\":\\\"11\\\""));
        await(() -> frag(shop, ConfirmOrderFrag.class) != null);
        awaitText(shop, "张三");
        click(shop.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/commonorder/addOrder");
        assertTrue(add, add.contains("ALIPAY") && add.contains("\\\"address_id\\\":\\\"1\\\""));
        // The Alipay path reports a cancel, so no success page opens. Going back on the confirm
        // page then offers to continue paying, and idle(ZERO) runs the pending tasks first.
        awaitToast("用户中途取消支付操作");
        assertNull(frag(shop, BuySuccessFrag.class));
        frag(shop, ConfirmOrderFrag.class).onLeftClickListener();
        idle(java.time.Duration.ZERO);
        assertNotNull(textAnywhere("继续支付"));
    }

    /** Buy now: minus at a count of 0 leaves the count at 0. */
    @Test
    public void buyNowMinusStopsAtZero() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_buy_now));
        click(viewAnywhere(R.id.tv_minus));
        assertEquals("0", ((android.widget.TextView) viewAnywhere(R.id.tv_num)).getText().toString());
    }

    /** Goods details → buy now → two of the first spec → the confirm order page with its address. */
    private Activity confirmOrder() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_buy_now));
        click(viewAnywhere(R.id.tv_plus));
        click(viewAnywhere(R.id.tv_plus));
        click(viewAnywhere(R.id.tv_submit));
        await(() -> frag(shop, ConfirmOrderFrag.class) != null);
        awaitText(shop, "张三");
        return shop;
    }

    @Test
    public void confirmOrderSendsChosenRedPacketAndInvoice() throws Exception {
        Activity shop = confirmOrder();
        // Two at ¥28 plus ¥5 freight make ¥61.00. The 满50减10 red packet takes ¥10 off for ¥51.00.
        // Its bonus_id 1 and the invoice title then go out with the order.
        awaitText(shop, "合计 ¥61.00");
        click(shop.findViewById(R.id.lin_red_picket_group));
        assertNotNull(frag(shop, SelectRedPicketFrag.class));
        clickRow(shop, "满50减10");
        awaitText(shop, "-¥10.0");
        awaitText(shop, "合计 ¥51.00");
        click(shop.findViewById(R.id.lin_receipt));
        android.view.View receipt = frag(shop, EditReceiptFrag1.class).getView();
        click(receipt.findViewById(R.id.rb_need));
        ((android.widget.EditText) receipt.findViewById(R.id.et)).setText("靖江旅游公司");
        click(receipt.findViewById(R.id.tv_confirm));
        awaitText(shop, "已开发票");
        click(shop.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/commonorder/addOrder");
        assertTrue(add, add.contains("\\\"bonus_id\\\":\\\"1\\\"") && add.contains("靖江旅游公司"));
        awaitToast("用户中途取消支付操作");
    }

    @Test
    public void confirmOrderWithoutAddressAsksForOne() throws Exception {
        // The reply has an empty address with add_address 1. With that reply, the page asks for an
        // address, confirming only toasts, and no addOrder request is sent.
        answer("/shop/commonorder/confirmOrder", "{\"address\":{},\"add_address\":\"1\",\"integral_money\":\"0\",\"need_to_paid\":\"56.00\","
                + "\"pay_type\":[{\"payname\":\"alipay\"}],\"shop_list\":[{\"shop_id\":\"1\",\"shop_name\":\"江鲜小馆\",\"delivery_price\":\"0\","
                + "\"invoice\":0,\"goods_list\":[{\"goods_id\":\"1\",\"num\":2,\"title\":\"蟹黄汤包\",\"now_price\":\"28.00\"}]}]}");
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.tv_buy_now));
        click(viewAnywhere(R.id.tv_plus));
        click(viewAnywhere(R.id.tv_submit));
        await(() -> frag(shop, ConfirmOrderFrag.class) != null);
        awaitText(shop, "还没有收货地址，请添加");
        click(shop.findViewById(R.id.tv_confirm));
        awaitToast("还没有收货地址，请添加");
        assertTrue(requests().stream().noneMatch(l -> l.contains("/shop/commonorder/addOrder")));
    }

    @Test
    public void wechatPayLeavesTheOrderUnpaid() throws Exception {
        answer("/shop/commonorder/addOrder", "{\"pay_type\":\"WXPAY\",\"send_integral\":\"7\",\"pay_info\":{\"prepayId\":\"wx1\"},\"order_list_id\":\"1\",\"order_id\":\"9\"}");
        Activity shop = confirmOrder();
        click(shop.findViewById(R.id.lin_wechat));
        click(shop.findViewById(R.id.tv_confirm));
        assertTrue(awaitRequest("/shop/commonorder/addOrder").contains("WXPAY"));
        // The tag changes once the WXPAY answer reaches the pay helper. After a one-second idle,
        // no success page has opened and the confirm page stays.
        await(() -> "7/2/9".equals(com.bellebex.ultimatefram.util.PayHelper.tag));
        idle(java.time.Duration.ofSeconds(1));
        assertNull(frag(shop, BuySuccessFrag.class));
        assertNotNull(frag(shop, ConfirmOrderFrag.class));
    }

    @Test
    public void walletPayShowsBuySuccessWithPoints() throws Exception {
        answer("/shop/commonorder/addOrder", "{\"pay_type\":\"WALLETPAY\",\"send_integral\":\"7\",\"pay_info\":\"\",\"order_list_id\":\"1\",\"order_id\":\"9\"}");
        Activity shop = confirmOrder();
        click(shop.findViewById(R.id.lin_wallet));
        click(shop.findViewById(R.id.tv_confirm));
        assertTrue(awaitRequest("/shop/commonorder/addOrder").contains("WALLETPAY"));
        await(() -> frag(shop, BuySuccessFrag.class) != null);
        awaitText(shop, "恭喜您支付成功！本次消费共获得7积分");
        click(shop.findViewById(R.id.tv_continue_shopping));
        // Continuing shopping finishes the shop activity but leaves main running.
        assertTrue(shop.isFinishing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void cartChecksOutSelectedGoods() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.lin_shopping_cart));
        assertNotNull(frag(shop, ShoppingCartFrag.class));
        awaitRequest("/shop/ShopCart/index");
        awaitText(shop, "规格:小笼(8只)");
        // Submit stays disabled until goods are selected. Selecting all gives one item worth 56,
        // which is sent as goods_amount 56 and then, on confirm, with cart 1.
        assertTrue(!shop.findViewById(R.id.tv_submit).isEnabled());
        click(shop.findViewById(R.id.tv_ic_all));
        awaitText(shop, "去结算(1)");
        awaitText(shop, "56");
        click(shop.findViewById(R.id.tv_submit));
        String confirm = awaitRequest("/shop/commonorder/confirmOrder");
        assertTrue(confirm, confirm.contains("\\\"goods_amount\\\":56"));
        await(() -> frag(shop, ConfirmOrderFrag.class) != null);
        awaitText(shop, "张三");
        assertEquals("¥56.00", ((android.widget.TextView) shop.findViewById(R.id.tv_lv_totalprice)).getText().toString());
        click(shop.findViewById(R.id.tv_confirm));
        assertTrue(awaitRequest("/shop/commonorder/addOrder").contains("\\\"cart\\\":1"));
        awaitToast("用户中途取消支付操作");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void twoShopCartShowsAndSubmitsBothShops() throws Exception {
        answerTwoShops();
        shoppingTab();
        click(home.getView().findViewById(R.id.iv_advertising1));
        Activity shop = next(main);
        awaitText(shop, "用户评价(1)");
        click(shop.findViewById(R.id.lin_shopping_cart));
        awaitText(shop, "规格:小笼(8只)");
        click(shop.findViewById(R.id.tv_ic_all));
        click(shop.findViewById(R.id.tv_submit));
        await(() -> frag(shop, ConfirmOrderFrag.class) != null);
        awaitText(shop, "马洲小吃");
        assertEquals(2, views(shop.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(t -> "桂花糖藕".contentEquals(t.getText()) && t.getHeight() > 0).count());
        click(shop.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/commonorder/addOrder");
        assertTrue(add, add.contains("\\\"shop_id\\\":\\\"2\\\"") && add.contains("马洲小吃"));
        awaitToast("用户中途取消支付操作");
    }

    @Test
    public void cartDeletesSelectedGoodsInEditMode() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.lin_shopping_cart));
        awaitText(shop, "规格:小笼(8只)");
        click(text(shop, "编辑"));
        click(shop.findViewById(R.id.tv_submit));
        // The toast is read straight away, since it appears during the click when nothing is
        // selected.
        assertEquals("没有可删除的商品", ShadowToast.getTextOfLatestToast());
        click(shop.findViewById(R.id.tv_ic_all));
        awaitText(shop, "删除(1)");
        assertTrue(shop.findViewById(R.id.tv_submit).isEnabled());
        click(shop.findViewById(R.id.tv_submit));
        // In this dialog tv_negative confirms the delete, and the request must name goods 1 with
        // spec 11.
        click(viewAnywhere(R.id.tv_negative));
        String delete = awaitRequest("/shop/ShopCart/delete_new");
        assertTrue(delete, delete.contains("\\\"goods_id\\\":\\\"1\\\"") && delete.contains("\\\"attribute_id\\\":\\\"11\\\""));
    }

    @Test
    public void reviewsListShowsCommentAndShopReply() throws Exception {
        Activity shop = goodsDetails();
        // The reviews page opens from the parent of tv_comments, not from the text view itself.
        click((android.view.View) shop.findViewById(R.id.tv_comments).getParent());
        assertNotNull(frag(shop, GoodsReviewFrag.class));
        awaitText(shop, "[商家回复] 谢谢惠顾！");
    }

    @Test
    public void shopInfoShowsNoticeAndHours() throws Exception {
        Activity shop = goodsDetails();
        click(shop.findViewById(R.id.lin_shop));
        assertNotNull(frag(shop, ShopDetailsFrag.class));
        // The shop page loads from Market/shopDetail and must show the hours, the notice and the
        // review count.
        awaitRequest("/shop/Market/shopDetail");
        awaitText(shop, "营业时间:08:00~22:00");
        awaitText(shop, "本店所有汤包均为现包现蒸。");
        awaitText(shop, "用户评价(1)");
    }
}
