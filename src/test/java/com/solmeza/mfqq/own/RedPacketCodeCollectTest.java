/*
 * Tests the red packet, conversion code and collection rows of the personal centre. Each test
 * opens its row with openRow, waits for the list request and a fixture text, then checks tab
 * titles, detail requests or list actions. Recorded request lines are matched by substring, so
 * assertions see both the path and the sent fields.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.CollectFrag;
import com.solmeza.mfqq.personal_center.ConversionCodeDetailsFrag;
import com.solmeza.mfqq.personal_center.MyRedPicketFrag1;
import com.solmeza.mfqq.personal_center.MyRedPicketFrag2;
import com.solmeza.mfqq.shopping.ShopCenterFrag;

import org.junit.Test;

public class RedPacketCodeCollectTest extends OwnTestBase {
    @Test
    public void redPacketsShowCountedTabsAndUnusedOnes() throws Exception {
        Activity activity = openRow(R.id.lin_red_picket);
        awaitRequest("/user/userclub/bonus_sum");
        String request = awaitRequest("/user/userclub/bonusIndex");
        // The first list request asks for the unused packets, with status "0".
        assertTrue(request, request.contains("\"status\":\"0\""));
        await(() -> ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() == 3);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tab titles carry the counts from the bonus_sum response. The test waits until all
        // three tabs exist before reading them.
        assertTrue("未使用(1)".equals(String.valueOf(tabs.getTabAt(0).getText()))
                && "已使用(1)".equals(String.valueOf(tabs.getTabAt(1).getText()))
                && "已过期(0)".equals(String.valueOf(tabs.getTabAt(2).getText())));
        await(() -> texts(shown(activity, MyRedPicketFrag1.class).getView()).contains("新人红包"));
        String unused = texts(shown(activity, MyRedPicketFrag1.class).getView());
        // The shop packet must not appear on the unused page. It is expected on the second page's
        // fragment instead.
        assertFalse(unused, unused.contains("店铺红包"));
        await(() -> shown(activity, MyRedPicketFrag2.class) != null
                && texts(shown(activity, MyRedPicketFrag2.class).getView()).contains("店铺红包"));
    }

    @Test
    public void conversionCodeOpensDetailWithQrCode() throws Exception {
        Activity activity = openRow(R.id.lin_conversion_code);
        awaitRequest("/user/index/cdKeyTwo");
        awaitText(activity, "江鲜小馆双人套餐");
        tapRow(activity, "江鲜小馆双人套餐");
        String request = awaitRequest("/user/index/cdKeyInfo");
        // Tapping a code sends both the order number and the order type, which the detail request
        // needs to pick the record.
        assertTrue(request, request.contains("\"order_sn\":\"S2024010100001\"") && request.contains("\"order_type\":\"order_buy\""));
        await(() -> shown(activity, ConversionCodeDetailsFrag.class) != null
                && texts(shown(activity, ConversionCodeDetailsFrag.class).getView()).contains("蟹黄汤包"));
        View detail = shown(activity, ConversionCodeDetailsFrag.class).getView();
        assertTrue(texts(detail), texts(detail).contains("886655") && texts(detail).contains("¥56.00"));
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    @Test
    public void collectionsListShopsAndOpenOne() throws Exception {
        Activity activity = openRow(R.id.lin_collect);
        awaitRequest("/shop/Collect/index");
        awaitText(activity, "孤山外卖");
        // Climbs from the text's parent until it reaches the view whose parent is the AdapterView.
        // performItemClick needs that row view and its adapter position, and the loop stops once
        // the list is found.
        View shop = (View) findText(shown(activity, CollectFrag.class).getView(), "江鲜小馆").getParent();
        android.widget.AdapterView<?> list = null;
        for (View v = shop; list == null; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                list = (android.widget.AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
            }
        }
        // Gives the fragment transaction time to finish before checking for the shop screen.
        idle(java.time.Duration.ofMillis(100));
        assertNotNull(shown(activity, ShopCenterFrag.class));
    }

    @Test
    public void collectionSwipeMenuDeletesShopAndReloads() throws Exception {
        Activity activity = openRow(R.id.lin_collect);
        awaitText(activity, "孤山外卖");
        View shop = findText(shown(activity, CollectFrag.class).getView(), "江鲜小馆");
        while (!(shop.getParent() instanceof com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView)) shop = (View) shop.getParent();
        ((com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView) shop.getParent()).smoothOpenMenu(0);
        // Waits out the menu opening animation so the delete button is laid out and clickable.
        idle(java.time.Duration.ofMillis(300));
        click(findText(shop, activity.getString(R.string.text_delete)));
        String request = awaitRequest("/shop/Collect/delete");
        assertTrue(request, request.contains("\"shop_id\":\"1\""));
        // Two index requests mean the first load plus the reload after deleting.
        await(() -> requests().stream().filter(l -> l.contains("/shop/Collect/index")).count() == 2);
    }
}
