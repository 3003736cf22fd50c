/*
 * Robolectric tests for the payment centre: the property fee, a custom fee (greening) and life
 * payments for utilities. openPayment opens the centre from the service grid and clicks a hub row
 * by its name. Each flow checks what the screens show, and the fields of the request that the pay
 * or query step sends. Life payments must be set up in order: province, then city (which enables
 * the power entry), then pay unit, then product, then account. Replies are changed with answer(),
 * which lasts until the test ends, so a test that needs another reply sets it before the step that
 * reads it.
 */
package com.solmeza.mfqq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmeza.mfqq.R;

import org.junit.Test;

import java.time.Duration;

/** The payment centre: property fee (Alipay stand-in answers unpaid), custom fees, life payments. */
public class PaymentTest extends ServiceTestBase {

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Clicks the hub row with this name and returns the activity that holds the payment screens.
     */
    private Activity openPayment(String row) throws Exception {
        Activity a = openEntry("缴费中心");
        PaymentManagersFrag hub = awaitScreen(a, PaymentManagersFrag.class);
        click(awaitRow(find(hub.getView(), RecyclerView.class), row));
        return a;
    }

    @Test
    public void propertyFeePaymentStaysUnpaidWhenAlipayCancels() throws Exception {
        Activity a = openPayment("物业费");
        PropertyFeeFrag bills = awaitScreen(a, PropertyFeeFrag.class);
        View bill = awaitRow(find(bills.getView(), RecyclerView.class), "张三");
        // An unpaid bill shows its amount and a visible pay button.
        assertEquals("¥960.00", text(bill, R.id.tv_cast));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.btn_pay).getVisibility());
        click(bill.findViewById(R.id.btn_pay));
        ConfirmPropertyOrderFrag confirm = awaitScreen(a, ConfirmPropertyOrderFrag.class);
        assertEquals("缴费金额: ¥ 960.00", text(confirm.getView(), R.id.tv_money));
        click(confirm.getView().findViewById(R.id.tv_payments));
        String line = awaitRequest("/service/propertyfee/payFee");
        // The pay request carries the bill id, its order id and the cost as shown on the bill.
        assertTrue(line, line.contains("\"id\":\"1\"") && line.contains("\"order_id\":\"601\"") && line.contains("\"cost\":\"960.00\""));
        // The payment step reports that the user cancelled, and this shows as a toast.
        awaitToast("用户中途取消支付操作");
        idle(Duration.ofMillis(200));
        // After a cancelled payment the confirm screen stays on top; it does not move to a result
        // screen.
        assertTrue(screen(a) instanceof ConfirmPropertyOrderFrag);
    }

    @Test
    public void customFeeListsBillsShowsOrderDetailAndPaysByOrderNumber() throws Exception {
        Activity a = openPayment("绿化费");
        AfforestFrag bills = awaitScreen(a, AfforestFrag.class);
        assertEquals("绿化费", title(bills));
        // The greening list is requested with type_id "1", the type the hub row passes.
        assertTrue(awaitRequest("/service/Customizefee/index").contains("\"type_id\":\"1\""));
        View bill = awaitRow(find(bills.getView(), RecyclerView.class), "订单编号:C2024010100001");
        assertNotNull(findText(bill, "支付状态:未支付"));
        click(bill);
        ParticularsFrag detail = awaitScreen(a, ParticularsFrag.class);
        assertTrue(awaitRequest("/service/Customizefee/detail").contains("\"order_sn\":\"C2024010100001\""));
        // The detail amount appears only once the detail reply arrives, so the test waits for it.
        await(() -> "120.00".equals(text(detail.getView(), R.id.tv_pay_money)));
        assertEquals("未支付", text(detail.getView(), R.id.tv_payment_method));
        assertEquals("在线支付", text(detail.getView(), R.id.tv_mode_of_payment));
        a.onBackPressed();
        idle(Duration.ofMillis(200));
        // After going back, the bill row is looked up again and its own pay button is used.
        click(awaitRow(find(bills.getView(), RecyclerView.class), "订单编号:C2024010100001").findViewById(R.id.tv_pay_fee));
        click(awaitScreen(a, ConfirmPropertyOrderFrag.class).getView().findViewById(R.id.tv_payments));
        // Custom fees go through the same payFee path as the property fee, with the order number
        // as order_id.
        assertTrue(awaitRequest("/service/propertyfee/payFee").contains("\"order_id\":\"C2024010100001\""));
    }

    @Test
    public void lifePayNeedsProvinceThenQueriesOwedAmountAndPaysIt() throws Exception {
        Activity a = openPayment("生活缴费");
        LifePayManagerFrag manager = awaitScreen(a, LifePayManagerFrag.class);
        View v = manager.getView();
        // The power entry stays disabled until a province and a city have been chosen.
        assertTrue(!v.findViewById(R.id.lin_power).isEnabled());
        click(v.findViewById(R.id.lin_city));
        // Tapping the city first is refused with a toast asking for the province.
        assertEquals("请先选择所在省份", toast());
        click(v.findViewById(R.id.lin_province));
        awaitRequest("/service/Wec/query_province");
        pick("江苏省");
        click(v.findViewById(R.id.lin_city));
        // The city query passes the id of the chosen province as provid.
        assertTrue(awaitRequest("/service/Wec/query_city").contains("\"provid\":\"32\""));
        pick("泰州市");
        // Choosing the city asks for the recharge types, and their reply enables the power entry.
        awaitRequest("/service/Wec/recharge_type");
        await(() -> v.findViewById(R.id.lin_power).isEnabled());
        click(v.findViewById(R.id.lin_power));
        LifePayFrag pay = awaitScreen(a, LifePayFrag.class);
        assertEquals("缴纳电费", title(pay));
        View p = pay.getView();
        click(p.findViewById(R.id.lin_payment));
        // The product list cannot open before a pay unit is chosen.
        assertEquals("请先选择缴费单位", toast());
        click(p.findViewById(R.id.lin_department));
        pick("靖江市供电公司");
        // Choosing the unit requests its payment ways before the product is picked.
        awaitRequest("/service/Wec/recharge_way");
        click(p.findViewById(R.id.lin_payment));
        pick("电费缴纳");
        type(p, R.id.et, "1234567890");
        idle(Duration.ofMillis(200));
        click(p.findViewById(R.id.tv_confirm));
        String line = awaitRequest("/service/Wec/query_owe");
        // corpid is the unit's PayUnitId, 101 for 靖江市供电公司, and cardid is the chosen product's id;
        // the account number is the one typed.
        assertTrue(line, line.contains("\"type\":\"002\"") && line.contains("\"corpid\":\"101\"") && line.contains("\"cardid\":\"1001\"")
                && line.contains("\"account\":\"1234567890\"") && line.contains("\"paymodeid\":\"2\""));
        // The owed-amount reply fills the confirm screen with account, holder name and amount
        // owed.
        View c = awaitScreen(a, LifePayConfirmFrag.class).getView();
        assertEquals("户号: 1234567890", text(c, R.id.tv_account));
        assertEquals("户名: 张三", text(c, R.id.tv_name));
        assertEquals("欠费金额: ¥ 56.80", text(c, R.id.tv_money));
        click(c.findViewById(R.id.tv_confirm));
        line = awaitRequest("/service/Wec/pay");
        // The pay request repeats the account, name and amount owed from the confirm screen.
        assertTrue(line, line.contains("\"account\":\"1234567890\"") && line.contains("\"name\":\"张三\"") && line.contains("\"owe\":\"56.80\""));
        awaitToast("用户中途取消支付操作");
        // Changing the pay reply to code 500 makes a second attempt show the server's message as a
        // toast.
        answer("/service/Wec/pay", "{\"code\":500,\"message\":\"账户已缴清\"}");
        click(c.findViewById(R.id.tv_confirm));
        awaitToast("账户已缴清");
    }

    /** Another pay unit picked after a product clears the product, which then comes from the new unit's list. */
    @Test
    public void lifePayUnitChangeTakesTheProductFromTheNewUnit() throws Exception {
        // Two units are answered, so the unit can be switched after a product has already been
        // picked.
        answer("/service/Wec/recharge_company", "{\"code\":200,\"data\":[{\"PayUnitId\":\"101\",\"PayUnitName\":\"靖江市供电公司\"},"
                + "{\"PayUnitId\":\"102\",\"PayUnitName\":\"泰兴市供电公司\"}]}");
        Activity a = openPayment("生活缴费");
        View v = awaitScreen(a, LifePayManagerFrag.class).getView();
        click(v.findViewById(R.id.lin_province));
        pick("江苏省");
        click(v.findViewById(R.id.lin_city));
        pick("泰州市");
        await(() -> v.findViewById(R.id.lin_power).isEnabled());
        click(v.findViewById(R.id.lin_power));
        View p = awaitScreen(a, LifePayFrag.class).getView();
        click(p.findViewById(R.id.lin_department));
        pick("靖江市供电公司");
        click(p.findViewById(R.id.lin_payment));
        pick("电费缴纳");
        // The product reply is changed before the second unit is picked, so the product list for
        // 泰兴市供电公司 comes from this reply.
        answer("/service/Wec/product_info", "{\"code\":200,\"data\":[{\"ProductId\":\"2001\",\"ProductName\":\"泰兴电费\"}]}");
        click(p.findViewById(R.id.lin_department));
        pick("泰兴市供电公司");
        // Switching unit has cleared the product chosen for the first unit.
        assertEquals("", text(p, R.id.tv_payment_project));
        click(p.findViewById(R.id.lin_payment));
        pick("泰兴电费");
        type(p, R.id.et, "1234567890");
        click(p.findViewById(R.id.tv_confirm));
        String line = awaitRequest("/service/Wec/query_owe");
        // The query uses the new unit's id 102 and the product id 2001 from the new list.
        assertTrue(line, line.contains("\"corpid\":\"102\"") && line.contains("\"cardid\":\"2001\""));
    }
}
