/*
 * Tests the takeout order screen. takeoutOrder() opens the takeout grid item on the second main
 * tab and adds a dish in the shop. It then confirms a cash-on-delivery order, with two fixtures
 * temporarily rewritten, and feeds the success page's result back to MainActivity, which opens the
 * order activity. The tests then check the status and details pages, the call button, review, and
 * ordering again.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.shopOutOrder.ReviewGoodsFrag1;
import com.solmeza.mfqq.personal_center.shopOutOrder.TakeoutOrderDetailsFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.TakeoutOrderInfoFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.TakeoutOrderStatusFrag;
import com.solmeza.mfqq.shopping.BuySuccessFrag;
import com.solmeza.mfqq.shopping.takeout.ConfirmTakeoutOrderFrag;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

/** The takeout order screen, reached as a user does: a cash-on-delivery takeout order, then "查看订单" on the success page. */
@Config(qualifiers = "w360dp-h1600dp")
public class TakeoutOrderTest extends OwnTestBase {
    private Activity takeoutOrder() throws Exception {
        loggedIn();
        moduleAsLoginStoresIt();
        main = (MainActivity) launch();
        // The second main page holds the grid whose items are maps with a "text" entry. The test
        // waits for its adapter to fill before searching it.
        main.setCurrentItem(1);
        idle(Duration.ofMillis(200));
        GridView menu = main.getCurrentFrag().getView().findViewById(R.id.gv);
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("外卖".equals(String.valueOf(((Map<?, ?>) menu.getAdapter().getItem(i)).get("text")))) menu.performItemClick(null, i, i);
        }
        // peek leaves the intent queued for follow. Keeping it lets the shop's result be delivered
        // back against the same intent later.
        Intent toShop = shadowOf(main).peekNextStartedActivity();
        Activity shop = follow(main);
        awaitText(shop, "孤山外卖");
        clickUp(findText(shop.getWindow().getDecorView(), "孤山外卖"));
        awaitText(shop, "蟹黄汤包");
        View goods = findText(shown(shop, TakeoutShopFrag.class).getView(), "蟹黄汤包");
        while (goods.findViewById(R.id.tv_ic_plus) == null) goods = (View) goods.getParent();
        click(goods.findViewById(R.id.tv_ic_plus));
        Path confirm = data.resolve("shop/commonorder/confirmOrder.json");
        byte[] confirmSaved = Files.readAllBytes(confirm);
        // Setting is_takeout to "1" makes the confirm screen show the delivery option. The
        // original bytes are restored once that screen is up.
        Files.write(confirm, new String(confirmSaved, StandardCharsets.UTF_8).replace("\"is_takeout\":\"0\"", "\"is_takeout\":\"1\"")
                .getBytes(StandardCharsets.UTF_8));
        try {
            click(shop.findViewById(R.id.tv_chosen));
            awaitRequest("/shop/commonorder/confirmOrder");
            await(() -> shown(shop, ConfirmTakeoutOrderFrag.class) != null && shop.findViewById(R.id.lin_delivery).isShown()
                    && shop.findViewById(R.id.tv_confirm).isEnabled());
        } finally {
            Files.write(confirm, confirmSaved);
        }
        click(shop.findViewById(R.id.lin_delivery));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_positive));
        Path file = data.resolve("shop/commonorder/addOrder.json");
        byte[] saved = Files.readAllBytes(file);
        // Changing the pay type to OUTLINEPAY lets the order finish without a payment step and
        // reach the success page.
        Files.write(file, new String(saved, StandardCharsets.UTF_8).replace("ALIPAY", "OUTLINEPAY").getBytes(StandardCharsets.UTF_8));
        try {
            click(shop.findViewById(R.id.tv_confirm));
            await(() -> shown(shop, BuySuccessFrag.class) != null);
        } finally {
            Files.write(file, saved);
        }
        click(shop.findViewById(R.id.tv_look_order));
        // Robolectric does not route the shop's result automatically. It is passed to MainActivity
        // by hand, which then starts the order activity.
        shadowOf(main).receiveResult(toShop, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        idle(Duration.ofMillis(100));
        Activity order = follow(main);
        String status = awaitRequest("/user/takeout/getstatus");
        assertTrue(status, status.contains("\"order_id\":\"1\""));
        awaitRequest("/user/takeout/detail");
        await(() -> shown(order, TakeoutOrderStatusFrag.class) != null
                && texts(shown(order, TakeoutOrderStatusFrag.class).getView()).contains("评论"));
        return order;
    }

    @Test
    public void takeoutOrderShowsStatusAndDetailsAndOpensReview() throws Exception {
        Activity order = takeoutOrder();
        String steps = texts(shown(order, TakeoutOrderStatusFrag.class).getView());
        assertTrue(steps, steps.contains("订单已提交") && steps.contains("商家已接单"));
        String details = texts(shown(order, TakeoutOrderDetailsFrag.class).getView());
        assertTrue(details, details.contains("孤山外卖") && details.contains("订单号：W2024010100001"));
        clickRight(shown(order, TakeoutOrderInfoFrag.class));
        // The info page's right bar dials the shop with a tel: intent.
        assertEquals("tel:0523-84812345", shadowOf(order).getNextStartedActivity().getDataString());
        click(findText(shown(order, TakeoutOrderStatusFrag.class).getView(), "评论"));
        awaitRequest("/shop/ShopComment/getGoods");
        assertNotNull(shown(order, ReviewGoodsFrag1.class));
    }

    @Test
    public void takeoutOrderDetailsPageOrdersAgain() throws Exception {
        Activity order = takeoutOrder();
        clickUp(findText(order.getWindow().getDecorView(), "订单详情"));
        // On the details tab the status fragment's button requests Another with the order id, and
        // the takeout shop opens again.
        click(findText(shown(order, TakeoutOrderStatusFrag.class).getView(), "评论"));
        String again = awaitRequest("/user/takeout/Another");
        assertTrue(again, again.contains("\"order_id\":\"1\""));
        await(() -> shown(order, TakeoutShopFrag.class) != null);
    }
}
