/*
 * Shows the wallet balance. openUrl fetches the wallet index for the session, onConnComplete
 * writes the "balance" field into tv_money_num, and a failed request shows 0. Clicks lead to the
 * red-packet card screen (for result), the recharge screen, the bill details screen, or back. A
 * RESULT_OK from a screen started for result re-runs openUrl, so the balance refreshes. The
 * flexible title bar is hidden, so views in the layout serve as the back and bill buttons.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * @desc 我的钱包界面
 */
public class WalletFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_my_wallet;
    }

    @Override
    public void initView() {
        setFlexTitle("我的钱包");
        setOnFlexibleClickListener();
        setFlexRightText("账单明细");
        // The title and right text set above stay configured, but the bar is hidden, and tv_left
        // and bill in the layout call the same left and right handlers.
        getFlexibleBar().setVisibility(View.GONE);
    }
    @Override
    protected boolean canSetSystemBar(){
        return false;
    }
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnClick(this, R.id.lin_red_picket, R.id.lin_chongzhi, R.id.tv_left,R.id.bill);
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        setText(R.id.tv_money_num, "0");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/wallet/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "user_id", "balance");
        // An empty balance is shown as 0 rather than left blank.
        setText(R.id.tv_money_num, isEmpty(map.get("balance"))?0:map.get("balance") );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lin_red_picket:

                // Started for result so that onActivityResult can reload the balance after the
                // card screen returns.
                startFragmentForResult(new RechargeableCardFrag(), 1);
                break;

            case R.id.tv_left:
                onLeftClickListener();
                break;
            case R.id.bill:
                onRightClickListener();
                break;
            case R.id.lin_chongzhi:
                replaceFragment(new RechargeFrag(), true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, and any other code, including cancel, leaves the shown balance
        // unchanged.
        if (resultCode == -1) {
            openUrl();
        }
    }

    @Override
    public void onRightClickListener() {

        replaceFragment(new CarefulFrag() , true);
    }
}
