/*
 * Tests the ordinary shop orders across the unpaid, to-spend and completed tabs. orders() opens
 * the order row and waits for the unpaid list, and tab() switches to another tab and waits for its
 * list. The tests then check payment, cancellation, refund, order detail with parcel tracking, and
 * review followed by buying again. Assertions read the recorded request lines and the texts of the
 * shown fragments.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.ExpressDetailFrag;
import com.solmeza.mfqq.personal_center.OrderDetailFrag1;
import com.solmeza.mfqq.personal_center.shopOutOrder.ApplyRefundFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ReviewGoodsFrag1;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingCompletedFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingNotPaymentFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ShoppingSpendingFrag;
import com.solmeza.mfqq.shopping.ShopCenterFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShopOrderTest extends OwnTestBase {
    /**
     * The first tab loads with order_status "0", the unpaid orders. The method returns once the
     * goods text is bound.
     */
    private Activity orders() throws Exception {
        Activity activity = openRow(R.id.lin_ordinary_order);
        String request = awaitRequest("/user/Myorder/unPayOrder");
        assertTrue(request, request.contains("\"order_status\":\"0\""));
        await(() -> shown(activity, ShoppingNotPaymentFrag.class) != null
                && texts(shown(activity, ShoppingNotPaymentFrag.class).getView()).contains("蟹黄汤包"));
        return activity;
    }

    /**
     * Every tab page in these tests shows the same fixture shop name, so its appearance marks the
     * page as loaded.
     */
    private View tab(Activity activity, String title, Class<? extends android.support.v4.app.Fragment> page, String path) {
        clickUp(findText(activity.getWindow().getDecorView(), title));
        awaitRequest(path);
        await(() -> shown(activity, page) != null
                && texts(shown(activity, page).getView()).contains("江鲜小馆"));
        return shown(activity, page).getView();
    }

    @Test
    public void unpaidOrderShowsShopsAndPayStaysUnpaid() throws Exception {
        Activity activity = orders();
        View list = shown(activity, ShoppingNotPaymentFrag.class).getView();
        assertTrue(texts(list), texts(list).contains("江鲜小馆") && texts(list).contains("¥ 56.00"));
        click(findText(list, "立即付款"));
        String pay = awaitRequest("/user/Myorder/orderPay");
        assertTrue(pay, pay.contains("\"order_list_id\":\"1\""));
        // The payment flow ends in a user-cancel toast, and exactly one unPayOrder request proves
        // the list was not reloaded.
        awaitToast("用户中途取消支付操作");
        assertEquals(1, requests().stream().filter(l -> l.contains("/user/Myorder/unPayOrder")).count());
    }

    @Test
    public void unpaidOrderIsCancelledAfterConfirm() throws Exception {
        Activity activity = orders();
        View list = shown(activity, ShoppingNotPaymentFrag.class).getView();
        click(findText(list, "取消订单"));
        // Cancelling asks for confirmation first, and the delete request is sent only after the
        // positive button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("确定删除订单?"));
        click(dialog.findViewById(R.id.tv_positive));
        String request = awaitRequest("/user/myorder/delete");
        assertTrue(request, request.contains("\"order_list_id\":\"1\""));
        await(() -> !texts(shown(activity, ShoppingNotPaymentFrag.class).getView()).contains("蟹黄汤包"));
    }

    @Test
    public void spendingOrderRefundNeedsReasonThenRemovesRow() throws Exception {
        Activity activity = orders();
        View list = tab(activity, "待消费", ShoppingSpendingFrag.class, "/user/Myorder/index");
        click(findText(list, activity.getString(R.string.text_apply_for_refund)));
        View form = shown(activity, ApplyRefundFrag.class).getView();
        // Submitting without a reason gives a toast and sends no refund request. The reason is
        // filled in before the second submit.
        click(form.findViewById(R.id.btn_qby_submit));
        awaitToast("请输入退款原因");
        ((EditText) form.findViewById(R.id.edt_qby_tk)).setText("行程有变");
        click(form.findViewById(R.id.btn_qby_submit));
        String request = awaitRequest("/user/Myorder/refund");
        assertTrue(request, request.contains("\"order_id\":\"1\"") && request.contains("\"reason\":\"行程有变\""));
        awaitToast("退款申请已提交");
        // After the refund is accepted the to-spend list is reloaded without the order.
        await(() -> shown(activity, ShoppingSpendingFrag.class) != null
                && !texts(shown(activity, ShoppingSpendingFrag.class).getView()).contains("江鲜小馆"));
    }

    @Test
    public void orderDetailShowsGoodsAndTracksParcel() throws Exception {
        Activity activity = orders();
        // Tapping the shop name on a to-spend row opens the order detail, which is loaded through
        // the same cdKeyInfo request that conversion codes use.
        clickUp(findText(tab(activity, "待消费", ShoppingSpendingFrag.class, "/user/Myorder/index"), "江鲜小馆"));
        String request = awaitRequest("/user/index/cdKeyInfo");
        assertTrue(request, request.contains("\"order_sn\":\"S2024010100001\"") && request.contains("\"order_type\":\"order_buy\""));
        await(() -> shown(activity, OrderDetailFrag1.class) != null
                && texts(shown(activity, OrderDetailFrag1.class).getView()).contains("蟹黄汤包"));
        View detail = shown(activity, OrderDetailFrag1.class).getView();
        assertTrue(texts(detail), texts(detail).contains("已完成") && texts(detail).contains("靖江市人民路20号")
                && texts(detail).contains("SF1234567890"));
        // The parcel row queries the courier by the tracking number shown in the detail.
        click(detail.findViewById(R.id.express_layout));
        String courier = awaitRequest("/user/myorder/showCourier");
        assertTrue(courier, courier.contains("\"number\":\"SF1234567890\""));
        await(() -> shown(activity, ExpressDetailFrag.class) != null
                && texts(shown(activity, ExpressDetailFrag.class).getView()).contains("快件已到达靖江营业点"));
        String parcel = texts(shown(activity, ExpressDetailFrag.class).getView());
        assertTrue(parcel, parcel.contains("在途中") && parcel.contains("顺丰速运"));
    }

    @Test
    public void completedOrderIsReviewedAndBoughtAgain() throws Exception {
        java.nio.file.Path file = data.resolve("shop/ShopComment/getGoods.json");
        // Replaces every "}]}" to append a second goods entry, so the review form shows two goods
        // rows.
        java.nio.file.Files.write(file, new String(java.nio.file.Files.readAllBytes(file), "UTF-8").replace("}]}",
                "},{\"shop_id\":\"1\",\"goods_id\":\"2\",\"goods_name\":\"清蒸刀鱼\",\"goods_number\":\"1\",\"goods_price\":\"88.00\"}]}").getBytes("UTF-8"));
        Activity activity = orders();
        View list = tab(activity, "已完成", ShoppingCompletedFrag.class, "/user/Myorder/index");
        click(findText(list, "立即评价"));
        String goods = awaitRequest("/shop/ShopComment/getGoods");
        assertTrue(goods, goods.contains("\"order_id\":\"1\""));
        await(() -> shown(activity, ReviewGoodsFrag1.class) != null
                && texts(shown(activity, ReviewGoodsFrag1.class).getView()).contains("蟹黄汤包"));
        View review = shown(activity, ReviewGoodsFrag1.class).getView();
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        ((EditText) review.findViewById(R.id.et_review)).setText("汤汁鲜美");
        // review.findViewById returns the first row's field. To reach the second row's field, the
        // code climbs from the second goods name to the nearest ancestor that contains a review
        // field.
        View second = findText(review, "清蒸刀鱼");
        while (second.findViewById(R.id.et_review) == null) second = (View) second.getParent();
        ((EditText) second.findViewById(R.id.et_review)).setText("鲜嫩");
        click(review.findViewById(R.id.tv_confirm));
        String add = awaitRequest("/shop/ShopComment/add");
        // The pattern accepts any non-digit characters between "score" and the 4, so it matches
        // the rating however the score key is quoted.
        assertTrue(add, add.contains("汤汁鲜美") && add.matches(".*score[^0-9]*4,.*") && add.contains("鲜嫩"));
        await(() -> shown(activity, ShoppingCompletedFrag.class) != null);
        click(findText(shown(activity, ShoppingCompletedFrag.class).getView(), "再次购买"));
        assertNotNull(shown(activity, ShopCenterFrag.class));
    }
}
