/*
 * Opens each list entry of the shopping home (周边, 生活超市, 外卖, 热卖, 新店推荐, 活动, 拼团, 积分商城). Each test
 * checks the fragment shown, the list request and its parameters, and a row from the reply. The
 * filter tests pick an option from a popup through textAnywhere and then wait for a request that
 * carries the new filter value. Two tests change a reply first: one sends an empty score, and one
 * refuses the exchange order.
 */
package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutFrag;

import org.junit.Test;

public class ShoppingListsTest extends ShoppingTestBase {
    @Test
    public void surroundingListsShopsOfTheChosenCategory() throws Exception {
        Activity shop = openMenu("周边");
        assertNotNull(frag(shop, SurroundingFrag.class));
        awaitRequest("/shop/Nearby/shopType");
        // The first list request uses type 1. Choosing 餐饮美食 from the category popup must send type
        // 60, and the chosen category then shows as the label.
        assertTrue(awaitRequest("/shop/Nearby/index").contains("\"type\":\"1\""));
        awaitText(shop, "江鲜小馆");
        click(textWith(shop, "全部分类"));
        tap(textAnywhere("餐饮美食"));
        await(() -> requests().stream().anyMatch(l -> l.contains("/shop/Nearby/index") && l.contains("\"type\":\"60\"")));
        awaitText(shop, "餐饮美食");
    }

    @Test
    public void lifeSupermarketAsksForItsCategory() throws Exception {
        Activity shop = openMenu("生活超市");
        assertNotNull(frag(shop, LifeSupermarketFrag.class));
        // This entry asks the same Nearby list for type 59 instead of type 1.
        assertTrue(awaitRequest("/shop/Nearby/index").contains("\"type\":\"59\""));
        awaitText(shop, "江鲜小馆");
    }

    @Test
    public void takeoutListsShops() throws Exception {
        Activity shop = openMenu("外卖");
        assertNotNull(frag(shop, TakeoutFrag.class));
        awaitRequest("/shop/TakeOut/index");
        awaitText(shop, "孤山外卖");
        click(textWith(shop, "全部商家"));
        tap(textAnywhere("满减优惠"));
        // Picking 满减优惠 adds right full_cut to the takeout list request.
        await(() -> requests().stream().anyMatch(l -> l.contains("/shop/TakeOut/index") && l.contains("\"right\":\"full_cut\"")));
    }

    @Test
    public void hotSellersShowShopsAndGoods() throws Exception {
        Activity shop = openMenu("热卖");
        assertNotNull(frag(shop, SellingFrag1.class));
        awaitRequest("/shop/Hot/shop");
        awaitText(shop, "孤山外卖");
        // The 热卖商品 tab loads goods, and a goods row opens its shop as a takeout page inside the
        // same activity.
        click(text(shop, "热卖商品"));
        awaitRequest("/shop/Hot/goods");
        clickRow(shop, "外卖汤包");
        assertNotNull(frag(shop, com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag.class));
    }

    @Test
    public void newRecommendationsListShops() throws Exception {
        Activity shop = openMenu("新店推荐");
        awaitRequest("/shop/NewShop/index");
        awaitText(shop, "孤山外卖");
    }

    /** New shops the server sends with an empty score are listed. */
    @Test
    public void newRecommendationsListShopsWithoutScore() throws Exception {
        // With an empty score in place of 4.5, the shop must still be listed.
        serve("/shop/NewShop/index", "\"score\":\"4.5\"", "\"score\":\"\"");
        Activity shop = openMenu("新店推荐");
        awaitRequest("/shop/NewShop/index");
        awaitText(shop, "孤山外卖");
    }

    @Test
    public void promotionsListAndOpenDetailPage() throws Exception {
        Activity shop = openMenu("活动");
        awaitRequest("/shop/activity/index");
        clickRow(shop, "春季美食节");
        ShopPromotionDetailFrag detail = frag(shop, ShopPromotionDetailFrag.class);
        assertNotNull(detail);
        android.webkit.WebView page = views(detail.getView(), android.webkit.WebView.class).get(0);
        // The page URL carries the activity id 1 and the session id sess1.
        assertEquals("http://127.0.0.1:8080/public/activity.html?id=1&sess_id=sess1", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("ultimateBill");
        // The page bridge is called by reflection, the way a page script would call it. Its
        // showToast with shop/1/1 opens ShopCenterFrag, which then requests shopCenter.
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "shop/1/1");
        idle(java.time.Duration.ZERO);
        assertNotNull(frag(shop, ShopCenterFrag.class));
        awaitRequest("/shop/Nearby/shopCenter");
    }

    @Test
    public void groupPurchaseListsGroups() throws Exception {
        Activity shop = openMenu("拼团");
        assertNotNull(frag(shop, GroupPurchaseFrag.class));
        assertTrue(awaitRequest("/shop/groupbuy/index").contains("checked"));
        awaitText(shop, "靖江肉脯礼盒");
    }

    @Test
    public void integralMallListsGoods() throws Exception {
        Activity shop = openMenu("积分商城");
        awaitRequest("/shop/IntegralShop/index");
        awaitText(shop, "孤山纪念徽章");
        awaitText(shop, "100积分");
        clickRow(shop, "孤山纪念徽章");
        assertTrue(awaitRequest("/shop/IntegralShop/detail").contains("\"id\":\"1\""));
        // After a detail request for id 1, the integral goods details show in UserAgreementFrag.
        assertNotNull(frag(shop, com.solmeza.mfqq.personal_center.UserAgreementFrag.class));
    }

    @Test
    public void integralExchangeRefusedShowsTheServerMessage() throws Exception {
        Activity shop = openMenu("积分商城");
        awaitText(shop, "孤山纪念徽章");
        click(rowOf(text(shop, "孤山纪念徽章")).findViewById(com.solmeza.mfqq.R.id.tv_exchange));
        await(() -> frag(shop, ConfirmIntegralOrderFrag.class) != null);
        // The refusal is set after the confirm page is up, so only addOrder fails. Its message
        // 積分不足 must then show in some window, and no success page may follow.
        refuse("/shop/integralorder/addOrder", "积分不足");
        click(shop.findViewById(com.solmeza.mfqq.R.id.tv_confirm));
        awaitRequest("/shop/integralorder/addOrder");
        await(() -> textAnywhere("积分不足") != null);
        assertNull(frag(shop, BuySuccessFrag.class));
    }
}
