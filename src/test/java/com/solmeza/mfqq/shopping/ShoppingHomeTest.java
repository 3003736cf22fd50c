/*
 * Checks the shopping home tab itself: the menus, shops and goods it loads, and where its scan
 * entry, ads and search entry lead. Most tests start with shoppingTab, which logs in, launches the
 * main activity and switches to the tab. The search tests also check the history kept under
 * s_record in the user_info preferences.
 */
package com.solmeza.mfqq.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import org.junit.Test;

public class ShoppingHomeTest extends ShoppingTestBase {
    @Test
    public void homeShowsServerMenusMyShopsAndRecommendedGoods() throws Exception {
        shoppingTab();
        // The index request carries the session id sess1.
        assertTrue(awaitRequest("/shop/Index/index").contains("sess1"));
        awaitText(main, "蟹黄汤包");
        awaitText(main, "¥45.00");
        awaitText(main, "地方特产");
        awaitText(main, "酒店");
        // The menu grid holds exactly 10 entries.
        assertEquals(10, ((android.widget.GridView) home.getView().findViewById(R.id.gv)).getAdapter().getCount());
    }

    @Test
    public void myShopOfAnotherShowTypeOpensAsATakeoutShop() throws Exception {
        // With show_type changed from 1 to 5, the 地方特产 entry opens TakeoutShopFrag.
        serve("/shop/Index/index", "\"shop_name\":\"地方特产\",\"show_type\":\"1\"", "\"shop_name\":\"地方特产\",\"show_type\":\"5\"");
        Activity shop = openMenu("地方特产");
        assertNotNull(frag(shop, TakeoutShopFrag.class));
    }

    @Test
    public void scanEntryOpensTheScanner() throws Exception {
        shoppingTab();
        // The left text of the title bar is the scan entry. The scanner opens as a fragment inside
        // main, not as a new activity.
        click(home.getFlexibleBar().getLeftTextView());
        assertNotNull(frag(main, com.solmeza.mfqq.neighbor.friends.ScanFrag.class));
    }

    @Test
    public void adsOpenTheirShopGoodsAndHotel() throws Exception {
        shoppingTab();
        // Each ad starts its own activity from main. The first ad and the third each request their
        // details with id 1.
        click(home.getView().findViewById(R.id.iv_advertising1));
        Activity goods = next(main);
        assertNotNull(frag(goods, GoodsDetailsFrag.class));
        assertTrue(awaitRequest("/shop/Nearby/goodsDetail").contains("\"id\":\"1\""));
        click(home.getView().findViewById(R.id.iv_advertising2));
        Activity takeout = next(main);
        assertNotNull(frag(takeout, TakeoutShopFrag.class));
        click(home.getView().findViewById(R.id.iv_advertising3));
        Activity hotel = next(main);
        assertNotNull(frag(hotel, HotelDetailFrag.class));
        assertTrue(awaitRequest("/hotel/index/shopDetail").contains("\"id\":\"1\""));
        awaitText(hotel, "靖江国际大酒店");
    }

    @Test
    public void searchListsEveryHistoryEntry() throws Exception {
        shoppingTab();
        // The history is stored as one comma-joined string. Both entries must be laid out with a
        // nonzero height, not just be present.
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_record"}, new Object[]{"汤包,烧卖"});
        click(home.getFlexibleBar().getRightTextView());
        Activity shop = next(main);
        assertTrue(text(shop, "汤包").getHeight() > 0 && text(shop, "烧卖").getHeight() > 0);
    }

    @Test
    public void searchShowsShopsAndGoodsAndKeepsHistory() throws Exception {
        shoppingTab();
        click(home.getFlexibleBar().getRightTextView());
        Activity shop = next(main);
        SearchFrag search = frag(shop, SearchFrag.class);
        assertNotNull(search);
        CompatSearchView searchView = views(shop.getWindow().getDecorView(), CompatSearchView.class).get(0);
        int[] bar = new int[2], inBar = new int[2];
        search.getFlexibleBar().getLocationOnScreen(bar);
        searchView.getLocationOnScreen(inBar);
        // The search view sits centred in the bar: the bar height minus the view height equals
        // twice its top offset, within 2 pixels.
        assertEquals(search.getFlexibleBar().getHeight() - searchView.getHeight(), 2 * (inBar[1] - bar[1]), 2);
        EditText box = views(searchView, EditText.class).get(0);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(java.time.Duration.ZERO);
        // Searching with an empty box is refused with this toast.
        awaitToast("请正确输入搜索内容!");
        box.setText("汤包");
        click(search.getFlexibleBar().getRightTextView());
        assertTrue(awaitRequest("/shop/Index/search").contains("\"key\":\"汤包\""));
        awaitText(shop, "孤山外卖");
        awaitText(shop, "蟹黄汤包");
        // The stored history now holds just 汤包, the searched key.
        assertEquals("汤包", UltimatePreferenceHelper.get("user_info", "s_record").get("s_record"));
        // A shop row in the results opens its takeout page inside the same activity.
        clickRow(shop, "孤山外卖");
        assertNotNull(frag(shop, TakeoutShopFrag.class));
    }
}
