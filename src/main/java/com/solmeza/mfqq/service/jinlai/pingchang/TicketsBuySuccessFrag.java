/*
 * Confirmation page shown after an Alipay ticket payment succeeds. Either button first closes
 * every activity except MainActivity. "Continue shopping" then does nothing more, while "view
 * order" opens OwnActivity with extras that name TicketsOrderFrag as the fragment to show.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.AppManager;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.personal_center.OwnActivity;

/**
 * 门票购买成功
 */

public class TicketsBuySuccessFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    protected int setContentView() {
        return R.layout.lay_hp_tickets_buy_success;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Clears the title bar's left text.
        setFlexLeftText("");
        setFlexTitle("购买成功");
        mCompatible.compatSize(R.id.iv_img, 698, 376);
        mCompatible.compatHeight(new int[]{R.id.tv_continue_shopping, R.id.tv_look_order}, 136);
        setOnClick(this, new int[]{R.id.tv_continue_shopping, R.id.tv_look_order});
    }

    @Override
    public void onClick(View v) {
        // Runs for both buttons before the switch, so the other activities are closed whichever
        // button is tapped.
        AppManager.getAppManager().finishAllActivityExcept(MainActivity.class);
        switch (v.getId()) {
            case R.id.tv_continue_shopping:
                break;
            case R.id.tv_look_order:
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", TicketsOrderFrag.class}, false);
                break;
        }
    }
}
