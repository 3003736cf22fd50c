package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.takeout.ConfirmTakeoutOrderFrag;
import com.solmeza.mfqq.shopping.takeout.ShopGoodsFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class TakeoutTest extends ShoppingTestBase {

    /** Home → 外卖 → the shop "孤山外卖" with its goods loaded. */
    private Activity takeoutShop() throws Exception {
        Activity shop = openMenu("外卖");
        clickRow(shop, "孤山外卖");
        assertNotNull(frag(shop, TakeoutShopFrag.class));
        awaitRequest("/shop/takeOut/getShopGoods");
        awaitRequest("/shop/TakeOut/shopNotice");
        awaitText(shop, "鲜肉烧卖");
        return shop;
    }

    private void plus(Activity shop, String goods) {
        click(rowOf(text(shop, goods)).findViewById(R.id.tv_ic_plus));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyCartBarAndCategoryHeadersFitTheScreen() throws Exception {
        Activity shop = takeoutShop();
        View bar = (View) shop.findViewById(R.id.tv_current_price).getParent();
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        assertTrue(at[1] + bar.getHeight() <= shop.getWindow().getDecorView().getHeight());
        TextView header = (TextView) shop.findViewById(R.id.tv_post_status);
        assertTrue(header.getLineHeight() <= header.getHeight() - header.getPaddingTop() - header.getPaddingBottom());
    }

    @Test
    public void specPopupAddsToCartUntilTheMinimumOrder() throws Exception {
        Activity shop = takeoutShop();
        awaitText(shop, "起送价 ¥20.0 | 配送费 ¥5");
        awaitText(shop, "饮品");
        click(rowOf(text(shop, "鲜肉烧卖")).findViewById(R.id.tv_specifications));
        assertTrue(awaitRequest("/shop/takeOut/getGoodsInfo").contains("\"id\":\"2\""));
        click(textAnywhere("大笼(12只)"));
        click(viewAnywhere(R.id.iv_plus));
        View chosen = shop.findViewById(R.id.tv_chosen);
        awaitText(shop, "还差¥5.00起送");
        assertFalse(chosen.isEnabled());
        assertEquals("1", ((android.widget.TextView) viewAnywhere(R.id.tv_current_count)).getText().toString());
        viewAnywhere(R.id.iv_back).performClick();
        idle(java.time.Duration.ZERO);
        plus(shop, "蟹黄汤包");
        awaitText(shop, "选好了");
        assertTrue(chosen.isEnabled());
        click(chosen);
        String confirm = awaitRequest("/shop/commonorder/confirmOrder");
        assertTrue(confirm, confirm.contains("\\\"attribute_id\\\":\\\"12\\\"") && confirm.contains("\\\"goods_amount\\\":43"));
    }

    @Test
    public void chosenGoodsConfirmAndAlipayAnswersUnpaid() throws Exception {
        answerTwoShops();
        Activity shop = takeoutShop();
        plus(shop, "蟹黄汤包");
        click(shop.findViewById(R.id.tv_chosen));
        String confirm = awaitRequest("/shop/commonorder/confirmOrder");
        assertTrue(confirm, confirm.contains("\\\"goods_id\\\":\\\"1\\\"") && confirm.contains("\\\"shop_id\\\":\\\"2\\\""));
        await(() -> frag(shop, ConfirmTakeoutOrderFrag.class) != null);
        awaitText(shop, "立即送出");
        assertEquals(2, views(shop.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(t -> "桂花糖藕".contentEquals(t.getText()) && t.getHeight() > 0).count());
        click(shop.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/commonorder/addOrder");
        assertTrue(add, add.contains("ALIPAY") && add.contains("delivery_time") && add.contains("马洲小吃"));
        awaitToast("用户中途取消支付操作");
        assertNull(frag(shop, BuySuccessFrag.class));
    }

    @Test
    public void shopWithoutNoticeStillListsItsDiscounts() throws Exception {
        serve("/shop/TakeOut/shopNotice", "营业时间 08:00-22:00，满30免配送费。", "");
        Activity shop = takeoutShop();
        awaitText(shop, "暂无公告");
        click(shop.findViewById(R.id.rl_shop_info));
        assertTrue(((TextView) viewAnywhere(R.id.tv_reduction)).getText().toString().contains("满50减5"));
    }

    @Test
    public void orderWithoutAddressOffersNoCashOnDelivery() throws Exception {
        serve("/shop/commonorder/confirmOrder", "\"address\":{\"id\":\"1\",\"phone\":\"13800000000\",\"consigneename\":\"张三\","
                + "\"address\":\"靖江市人民路20号\",\"zone_name\":\"靖江城区\",\"isdefault\":\"1\"}", "\"address\":\"\"");
        Activity shop = takeoutShop();
        plus(shop, "蟹黄汤包");
        click(shop.findViewById(R.id.tv_chosen));
        await(() -> frag(shop, ConfirmTakeoutOrderFrag.class) != null);
        awaitText(shop, "立即送出");
        assertEquals(View.GONE, frag(shop, ConfirmTakeoutOrderFrag.class).getView().findViewById(R.id.lin_delivery).getVisibility());
    }

    @Test
    public void shopTabsShowReviewsAndMerchantInfo() throws Exception {
        Activity shop = takeoutShop();
        click(text(shop, "评论"));
        awaitText(shop, "皮薄汤多，非常好吃！");
        click(text(shop, "商家"));
        awaitRequest("/shop/TakeOut/shopDetail");
        awaitText(shop, "本店所有汤包均为现包现蒸。");
    }
}
