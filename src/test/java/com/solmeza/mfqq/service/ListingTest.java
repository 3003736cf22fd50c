/*
 * Robolectric tests that drive the house rent/sale and second-hand market screens opened from the
 * service grid, through list rows, detail screens and publish forms. Each test opens a grid entry
 * with openEntry, waits for each screen fragment with awaitScreen, then clicks and types into its
 * views. Results are checked two ways: the text on screen, and the request lines the backend
 * recorded, matched by substring against the line awaitRequest returns for a path. Validation
 * toasts are read right after the click that raises them, because toast() only returns the latest
 * toast.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solmeza.mfqq.R;

import org.junit.Test;

/** House rent/sale and second-hand goods: browse, detail, publish. */
public class ListingTest extends ServiceTestBase {

    /**
     * String.valueOf turns the CharSequence into a String so it can be compared with assertEquals.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void houseListOpensDetailAndCallsLandlord() throws Exception {
        Activity a = openEntry("房屋租售");
        HouseRentFrag rent = awaitScreen(a, HouseRentFrag.class);
        assertEquals("出租房屋", title(rent));
        // awaitRow scrolls the list position by position until some row shows exactly this text,
        // so the backend's list reply must have arrived first.
        View row = awaitRow(find(rent.getView(), RecyclerView.class), "人民路精装两居室");
        // findText matches the whole text exactly, so the two spaces belong to the expected value.
        assertNotNull(findText(row, "2室1厅1卫  整租"));
        assertNotNull(findText(row, "¥1500元/月"));
        click(row);
        HouseRentDetailFrag detail = awaitScreen(a, HouseRentDetailFrag.class);
        // Opening a detail screen sends a view-count request carrying the item id, 1 for this
        // first house.
        assertTrue(awaitRequest("/service/rentalhouse/changeCount").contains("\"i_id\":\"1\""));
        View v = detail.getView();
        assertEquals("1500元/月", text(v, R.id.tv_rent));
        // Spaces are removed so the check holds however the view separates room, hall and bathroom
        // counts.
        assertEquals("2室1厅1卫", text(v, R.id.tv_house_type).replace(" ", ""));
        assertEquals("李先生", text(v, R.id.tv_nickname));
        click(v.findViewById(R.id.lin_call));
        // getNextStartedActivity takes the next intent the activity started, here the one the call
        // row fired.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void housePublishNeedsFieldsAndPhotoThenReloadsList() throws Exception {
        Activity a = openEntry("房屋租售");
        HouseRentFrag rent = awaitScreen(a, HouseRentFrag.class);
        awaitRow(find(rent.getView(), RecyclerView.class), "人民路精装两居室");
        clickRight(rent);
        HouseApplyReleaseFrag form = awaitScreen(a, HouseApplyReleaseFrag.class);
        View v = form.getView();
        click(v.findViewById(R.id.tv_release));
        // With every field empty, the first click fails on the field check before the photo check
        // is reached.
        assertEquals("请完善信息!", toast());
        // ids and values are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.et_title, R.id.et_describe, R.id.et_rent, R.id.et_area, R.id.et_room, R.id.et_hall,
                R.id.et_bathroom, R.id.et_floors, R.id.et_decoration, R.id.et_nickname, R.id.et_phone_num};
        String[] values = {"江景房", "近孤山", "2000", "90", "3", "2", "1", "5/18", "简装", "周先生", "13800000009"};
        for (int i = 0; i < ids.length; i++) type(v, ids[i], values[i]);
        click(v.findViewById(R.id.rb_lady));
        click(v.findViewById(R.id.tv_release));
        // All fields are now filled, so the second click reaches the photo check.
        assertEquals("请至少选择一张图片!", toast());
        // One photo is enough for a house post; the grid's last cell opens the album and one
        // sample image comes back.
        addPhotoFromAlbum(a, (GridView) v.findViewById(R.id.gv), 1);
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/service/rentalhouse/add");
        // sex "2" comes from the rb_lady choice, and "field":"file[]" marks the uploaded image
        // part of the request.
        assertTrue(line, line.contains("\"type\":\"1\"") && line.contains("\"title\":\"江景房\"") && line.contains("\"sex\":\"2\"")
                && line.contains("\"room\":\"3\"") && line.contains("\"field\":\"file[]\""));
        awaitToast("发布成功");
        awaitScreen(a, HouseRentFrag.class);
        // At least two index requests must be seen: the first list load and the reload after
        // publishing.
        await(() -> requests().stream().filter(l -> l.contains("/service/Rentalhouse/index")).count() >= 2);
    }

    @Test
    public void goodsForSaleOpenDetailAndSms() throws Exception {
        Activity a = openEntry("二手市场");
        SecondHandFrag market = awaitScreen(a, SecondHandFrag.class);
        View row = awaitRow(find(market.getView(), RecyclerView.class), "九成新自行车");
        assertNotNull(findText(row, "¥300"));
        click(row);
        DetailsFrag detail = awaitScreen(a, DetailsFrag.class);
        assertEquals("物品详情", title(detail));
        assertTrue(awaitRequest("/service/Secondhands/changeCount").contains("\"i_id\":\"1\""));
        assertEquals("骑行不到半年，车况良好。", text(detail.getView(), R.id.tv_describe));
        click(detail.getView().findViewById(R.id.lin_sms));
        // The SMS row starts an intent whose data is an smsto: URI with the seller's number.
        assertEquals("smsto:13800000002", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void goodsSalePostNeedsTwoPhotosThenUploads() throws Exception {
        Activity a = openEntry("二手市场");
        SecondHandFrag market = awaitScreen(a, SecondHandFrag.class);
        clickRight(market);
        PostMessageFrag form = awaitScreen(a, PostMessageFrag.class);
        View v = form.getView();
        type(v, R.id.et_title, "旧书桌");
        type(v, R.id.et_describe, "实木");
        type(v, R.id.et_price, "80");
        type(v, R.id.et_nickname, "赵先生");
        type(v, R.id.et_phone_num, "13800000008");
        type(v, R.id.et_area, "城区");
        addPhotoFromAlbum(a, (GridView) v.findViewById(R.id.gv), 1);
        click(v.findViewById(R.id.tv_release));
        // A goods post needs two photos, so a single photo is rejected with this toast.
        assertEquals("请选择至少两张图片!", toast());
        addPhotoFromAlbum(a, (GridView) v.findViewById(R.id.gv), 1);
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/service/Secondhands/add");
        assertTrue(line, line.contains("\"type\":\"1\"") && line.contains("\"price\":\"80\"") && line.contains("\"title\":\"旧书桌\""));
        // Counts the image parts: splitting on the escaped pattern gives one more piece than
        // matches, so "a X b X c" yields 3 pieces and 2 matches.
        assertEquals(2, line.split("\"field\":\"file\\[\\]\"").length - 1);
        awaitToast("发布成功");
    }

    @Test
    public void goodsWantedRejectsLowAboveHigh() throws Exception {
        Activity a = openEntry("二手市场");
        SecondHandFrag market = awaitScreen(a, SecondHandFrag.class);
        // Page 1 of the switcher is the wanted list; the title bar's right button then opens the
        // form as a wanted post (type "2"). The idle gives the page change time to settle.
        market.vpSwitcher.setCurrentItem(1);
        idle(java.time.Duration.ofMillis(300));
        clickRight(market);
        PostMessageFrag form = awaitScreen(a, PostMessageFrag.class);
        View v = form.getView();
        type(v, R.id.et_title, "求购婴儿车");
        type(v, R.id.et_describe, "八成新以上");
        // et_money holds the low end and et_price the high end of the range, so 300 above 200 is
        // rejected.
        type(v, R.id.et_money, "300");
        type(v, R.id.et_price, "200");
        type(v, R.id.et_nickname, "孙女士");
        type(v, R.id.et_phone_num, "13800000007");
        type(v, R.id.et_area, "城区");
        click(v.findViewById(R.id.tv_release));
        assertEquals("请检查价格范围!", toast());
        type(v, R.id.et_money, "100");
        click(v.findViewById(R.id.tv_release));
        String line = awaitRequest("/service/Secondhands/add");
        // Once the low end is lowered to 100, it is sent as low_price next to price 200.
        assertTrue(line, line.contains("\"type\":\"2\"") && line.contains("\"low_price\":\"100\"") && line.contains("\"price\":\"200\""));
    }
}
