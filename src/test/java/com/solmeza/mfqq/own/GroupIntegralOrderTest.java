/*
 * Exercises the group-buy and points order lists reached from the personal tab: switching status
 * tabs, opening details, paying and refunding. groupOrders() opens the group-order row, checks
 * that the first list request asks for status "1", and waits until the unpaid page shows a known
 * order number. Tab labels and list rows are clicked through clickUp, which climbs from the text
 * to the first view that handles clicks. Each status tab sends the list request again with its own
 * checked or order_status value. Details for both order kinds come from the same cdKeyInfo
 * endpoint, told apart by order_type.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.groupOrder.GroupNotPaymentFrag;
import com.solmeza.mfqq.personal_center.groupOrder.GroupOrderDetailFrag;
import com.solmeza.mfqq.personal_center.groupOrder.GroupSpendingFrag;
import com.solmeza.mfqq.personal_center.integralOrder.IntegralCompletedFrag;
import com.solmeza.mfqq.personal_center.integralOrder.IntegralOrderDetailFrag1;
import com.solmeza.mfqq.personal_center.integralOrder.IntegralSpendingFrag;
import com.solmeza.mfqq.personal_center.shopOutOrder.ApplyRefundFrag;
import com.solmeza.mfqq.shopping.groupPurchase.GroupConfirmOrderFrag;

import org.junit.Test;

public class GroupIntegralOrderTest extends OwnTestBase {
    private Activity groupOrders() throws Exception {
        Activity activity = openRow(R.id.lin_group_purchase_order);
        String request = awaitRequest("/user/groupbuyorder/index");
        assertTrue(request, request.contains("\"checked\":\"1\""));
        await(() -> shown(activity, GroupNotPaymentFrag.class) != null
                && texts(shown(activity, GroupNotPaymentFrag.class).getView()).contains("订单编号: G2024010100001"));
        return activity;
    }

    @Test
    public void unpaidGroupOrderHasNoDetailAndPayOpensConfirm() throws Exception {
        Activity activity = groupOrders();
        View list = shown(activity, GroupNotPaymentFrag.class).getView();
        // An unpaid order has no detail screen, so tapping its row only shows a toast.
        clickUp(findText(list, "订单编号: G2024010100001"));
        awaitToast("您未付款,暂无订单详情!");
        click(findText(list, "立即付款"));
        // Paying first asks for pay info by the order's id 1, and only then opens the confirm
        // screen.
        String pay = awaitRequest("/user/groupbuyorder/makePayInfo");
        assertTrue(pay, pay.contains("\"id\":\"1\""));
        await(() -> shown(activity, GroupConfirmOrderFrag.class) != null);
    }

    @Test
    public void spendingGroupOrderRefundsAndOpensDetail() throws Exception {
        Activity activity = groupOrders();
        // The status tabs sit outside the page fragment, so the label is searched in the whole
        // window.
        clickUp(findText(activity.getWindow().getDecorView(), "待消费"));
        // The second tab repeats the list request with "checked":"2".
        await(() -> requests().stream().anyMatch(l -> l.contains("/user/groupbuyorder/index") && l.contains("\"checked\":\"2\"")));
        await(() -> shown(activity, GroupSpendingFrag.class) != null
                && texts(shown(activity, GroupSpendingFrag.class).getView()).contains("申请退款"));
        View list = shown(activity, GroupSpendingFrag.class).getView();
        clickUp(findText(list, "订单编号: G2024010100002"));
        String detail = awaitRequest("/user/index/cdKeyInfo");
        // The detail request names the order by its number and by the kind "group_buy".
        assertTrue(detail, detail.contains("\"order_sn\":\"G2024010100002\"") && detail.contains("\"order_type\":\"group_buy\""));
        await(() -> shown(activity, GroupOrderDetailFrag.class) != null
                && texts(shown(activity, GroupOrderDetailFrag.class).getView()).contains("蟹黄汤包"));
        activity.onBackPressed();
        // Going back pops the detail, and idling lets that run before the list fragment is looked
        // up again.
        idle(java.time.Duration.ofMillis(100));
        await(() -> shown(activity, GroupSpendingFrag.class) != null);
        click(findText(shown(activity, GroupSpendingFrag.class).getView(), "申请退款"));
        View form = shown(activity, ApplyRefundFrag.class).getView();
        ((EditText) form.findViewById(R.id.edt_qby_tk)).setText("买多了");
        click(form.findViewById(R.id.btn_qby_submit));
        String refund = awaitRequest("/user/Groupbuyorder/refund");
        // The refund identifies the order by its number in order_id (not by a numeric id) and
        // sends the typed reason.
        assertTrue(refund, refund.contains("\"order_id\":\"G2024010100002\"") && refund.contains("\"reason\":\"买多了\""));
        // Once refunded, the order's row must be gone from the waiting-to-spend list.
        await(() -> shown(activity, GroupSpendingFrag.class) != null
                && !texts(shown(activity, GroupSpendingFrag.class).getView()).contains("G2024010100002"));
    }

    @Test
    public void integralOrdersListAndOpenDetail() throws Exception {
        Activity activity = openRow(R.id.lin_integral_order);
        String request = awaitRequest("/user/Myorder/integral");
        // The points order list starts on status "1", the 待消费 page.
        assertTrue(request, request.contains("\"order_status\":\"1\""));
        await(() -> shown(activity, IntegralSpendingFrag.class) != null
                && texts(shown(activity, IntegralSpendingFrag.class).getView()).contains("孤山纪念徽章"));
        View list = shown(activity, IntegralSpendingFrag.class).getView();
        assertTrue(texts(list), texts(list).contains("积分: 100") && texts(list).contains("待消费"));
        // Switching to 已完成 must request status "2"; the test then switches back so the item's row
        // is on the shown page.
        clickUp(findText(activity.getWindow().getDecorView(), "已完成"));
        await(() -> requests().stream().anyMatch(l -> l.contains("/user/Myorder/integral") && l.contains("\"order_status\":\"2\"")));
        clickUp(findText(activity.getWindow().getDecorView(), "待消费"));
        clickUp(findText(shown(activity, IntegralSpendingFrag.class).getView(), "孤山纪念徽章"));
        String detail = awaitRequest("/user/index/cdKeyInfo");
        // Points orders use the same detail endpoint with "order_type":"integral_buy".
        assertTrue(detail, detail.contains("\"order_sn\":\"I2024010100001\"") && detail.contains("\"order_type\":\"integral_buy\""));
        await(() -> shown(activity, IntegralOrderDetailFrag1.class) != null
                && texts(shown(activity, IntegralOrderDetailFrag1.class).getView()).contains("积分 56.00"));
    }
}
