/*
 * Drives the wallet screens reached from the personal center: the balance page, the bill log,
 * online recharge and card recharge. Each test starts with wallet(), which opens the row, waits
 * for the wallet index request and then for the balance text to show the stubbed amount, so every
 * later step begins on a loaded page. Outcomes are checked through the logged request lines and
 * the toasts the base class exposes, and count() tallies logged requests by path so a test can
 * detect that the balance was fetched again.
 */
package com.solmeza.mfqq.own;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.CarefulFrag;
import com.solmeza.mfqq.personal_center.RechargeFrag;
import com.solmeza.mfqq.personal_center.RechargeableCardFrag;
import com.solmeza.mfqq.personal_center.WalletFrag;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import org.junit.Test;

public class WalletTest extends OwnTestBase {
    private Activity wallet() throws Exception {
        Activity activity = openRow(R.id.lin_money);
        awaitRequest("/user/wallet/index");
        // Waiting for the balance to read 88.00 ties the ready state to the wallet reply having
        // been applied, not merely sent.
        await(() -> "88.00".equals(((TextView) shown(activity, WalletFrag.class).getView().findViewById(R.id.tv_money_num)).getText().toString()));
        return activity;
    }

    @Test
    public void billListsRechargesAndSpending() throws Exception {
        Activity activity = wallet();
        click(activity.findViewById(R.id.bill));
        awaitRequest("/user/wallet/log");
        // The bill page fills only after its log reply arrives, so this polls for the +100.00
        // recharge row before reading any rows.
        await(() -> shown(activity, CarefulFrag.class) != null && texts(shown(activity, CarefulFrag.class).getView()).contains("+100.00"));
        String rows = texts(shown(activity, CarefulFrag.class).getView());
        // A recharge entry and a spending entry must both appear, with spending signed as -12.00;
        // the rows text becomes the failure message.
        assertTrue(rows, rows.contains("充值") && rows.contains("消费") && rows.contains("-12.00"));
    }

    @Test
    public void rechargeOnlineWithAlipayStaysUnpaid() throws Exception {
        Activity activity = wallet();
        click(activity.findViewById(R.id.lin_chongzhi));
        awaitRequest("/user/Recharge/index");
        awaitText(activity, "¥100");
        View recharge = shown(activity, RechargeFrag.class).getView();
        click(recharge.findViewById(R.id.tv_affirm));
        // Confirming with no amount and no payment method chosen is refused with a toast before
        // any pay request is made.
        awaitToast("请先选择支付金额和支付方式");
        // The amount label sits inside its option view, so the click goes to the parent to select
        // the option.
        click((View) findText(recharge, "¥100").getParent());
        // Picking the ¥100 option shows a 2.0 discount and a payable ¥98, that is 100 minus 2.0.
        assertTrue(texts(recharge), texts(recharge).contains("(已优惠2.0元)") && texts(recharge).contains("¥98"));
        click(recharge.findViewById(R.id.lin_alipay));
        click(recharge.findViewById(R.id.tv_affirm));
        String pay = awaitRequest("/user/Recharge/pay");
        assertTrue(pay, pay.contains("\"pay_type\":\"ALIPAY\"") && pay.contains("\"config_id\":\"1\""));
        // The payment step reports that the user cancelled midway.
        awaitToast("用户中途取消支付操作");
        idle(java.time.Duration.ofMillis(200));
        // After a short idle the purchase success page must still be absent, so a cancelled
        // payment never shows as paid.
        assertNull(shown(activity, BuySuccessFrag.class));
    }

    @Test
    public void rechargeCardAsksCodeThenRechargesAndReloadsBalance() throws Exception {
        Activity activity = wallet();
        click(activity.findViewById(R.id.lin_red_picket));
        View card = shown(activity, RechargeableCardFrag.class).getView();
        click(card.findViewById(R.id.tv_get_verificationCode));
        // The code button checks the card number before anything else, and submit checks that
        // every field is filled.
        awaitToast("请输入卡号！");
        click(card.findViewById(R.id.tv_submit));
        awaitToast("请完善信息！");
        type(activity, R.id.et_number, "8800123");
        click(card.findViewById(R.id.tv_get_verificationCode));
        awaitRequest("/user/card/getCardcode");
        awaitToast("验证码已发送至您的手机");
        // Once a code has been sent, the button is disabled so it cannot be pressed again right
        // away.
        assertTrue(!card.findViewById(R.id.tv_get_verificationCode).isEnabled());
        type(activity, R.id.et_password, "pw1");
        type(activity, R.id.et_verifiCode, "123456");
        // Recording the wallet index count before submitting lets the last wait prove that the
        // balance was requested again after the recharge.
        int before = count("/user/wallet/index");
        click(card.findViewById(R.id.tv_submit));
        String request = awaitRequest("/user/card/index");
        assertTrue(request, request.contains("\"number\":\"8800123\"") && request.contains("\"password\":\"pw1\"")
                && request.contains("\"code_verify\":\"123456\""));
        awaitToast("充值成功！");
        await(() -> count("/user/wallet/index") > before && shown(activity, WalletFrag.class) != null);
    }

    /**
     * Counts logged request lines whose JSON path field equals the given path. Quotes sit on both
     * sides of the path, so a longer path that only starts with it is not counted. The result is 0
     * when nothing matches.
     */
    private int count(String path) {
        int n = 0;
        for (String line : requests()) if (line.contains("\"path\":\"" + path + "\"")) n++;
        return n;
    }
}
