/*
 * Drives the group-purchase screens from the shopping home's 拼团 entry and checks both the requests
 * they send and the text they show. One test signs up for a group that has not opened yet. The
 * other two go through joinOpenGroup, which walks to the confirm page of an open group, and then
 * check how the quantity changes the total.
 */
package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.groupPurchase.GroupConfirmOrderFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseNotDetailsFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseNotOpenFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseOpenDetailsFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupPurchaseOpenFrag;

import org.junit.Test;

public class GroupPurchaseTest extends ShoppingTestBase {

    @Test
    public void notOpenGroupSignsUp() throws Exception {
        Activity shop = openMenu("拼团");
        View page = frag(shop, GroupPurchaseNotOpenFrag.class).getView();
        await(() -> textIn(page, "靖江肉脯礼盒") != null);
        // The first list request must carry checked 1, so the not-open list is the one that loads
        // first.
        assertTrue(awaitRequest("/shop/groupbuy/index").contains("\"checked\":\"1\""));
        tap(textIn(page, "靖江肉脯礼盒"));
        assertNotNull(frag(shop, GroupPurchaseNotDetailsFrag.class));
        assertTrue(awaitRequest("/shop/groupbuy/groupInfo").contains("\"id\":\"1\""));
        awaitText(shop, "靖江特产，满10人成团");
        awaitText(shop, "¥68.0");
        // once signed up, the details that the page reloads say so
        serve("/shop/groupbuy/groupInfo", "\"mystatus\":\"0\"", "\"mystatus\":\"1\"");
        click(text(shop, "报名参团"));
        assertTrue(awaitRequest("/shop/groupbuy/register").contains("\"group_id\":\"1\""));
        // 取消报名 shows up only after register, which proves the button follows mystatus from the
        // reloaded details.
        awaitText(shop, "取消报名");
    }

    /** Home → 拼团 → 已开团 → 长江刀鱼团购 → 立即参团: the confirm page. */
    private Activity joinOpenGroup() throws Exception {
        Activity shop = openMenu("拼团");
        click(text(shop, "已开团"));
        View page = frag(shop, GroupPurchaseOpenFrag.class).getView();
        await(() -> textIn(page, "长江刀鱼团购") != null);
        tap(textIn(page, "长江刀鱼团购"));
        assertNotNull(frag(shop, GroupPurchaseOpenDetailsFrag.class));
        awaitText(shop, "靖江特产，满10人成团");
        awaitText(shop, "立即参团");
        click(text(shop, "立即参团"));
        awaitRequest("/user/groupbuyorder/makePayInfo");
        // The confirm fragment appears only after makePayInfo answers, so the request is awaited
        // before the fragment.
        await(() -> frag(shop, GroupConfirmOrderFrag.class) != null);
        return shop;
    }

    @Test
    public void openGroupJoinsAndAlipayAnswersUnpaid() throws Exception {
        Activity shop = joinOpenGroup();
        awaitText(shop, "¥ 68.0");
        // One plus tap takes the quantity from 1 to 2, and 2 × 68.0 = 136.0. That is the total
        // checked next and sent as actual_price, with buy_number 2.
        click(shop.findViewById(R.id.tv_ic_plus));
        awaitText(shop, "¥ 136.0");
        click(shop.findViewById(R.id.tv_confirm));
        String pay = awaitRequest("/user/groupbuyorder/payGrouporder");
        assertTrue(pay, pay.contains("\"pay_type\":\"ALIPAY\"") && pay.contains("\"buy_number\":\"2\"")
                && pay.contains("\"actual_price\":\"136.0\"") && pay.contains("\"id\":\"1\""));
        // Alipay ends as a user cancel, so this toast shows and no BuySuccessFrag is added.
        awaitToast("用户中途取消支付操作");
        assertNull(frag(shop, BuySuccessFrag.class));
    }

    @Test
    public void openGroupPriceForThreeIsExact() throws Exception {
        // The unit price 19.90 is set before the flow starts so that the confirm page reads it.
        // Two taps make three, and 3 × 19.90 must show as exactly 59.7, with no stray rounding
        // digits.
        serve("/user/groupbuyorder/makePayInfo", "\"actual_price\":\"68.00\"", "\"actual_price\":\"19.90\"");
        Activity shop = joinOpenGroup();
        awaitText(shop, "¥ 19.9");
        click(shop.findViewById(R.id.tv_ic_plus));
        click(shop.findViewById(R.id.tv_ic_plus));
        awaitText(shop, "¥ 59.7");
    }
}
