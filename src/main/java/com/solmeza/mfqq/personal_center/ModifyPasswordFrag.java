/*
 * Password change form. initEvent links the current, new and confirm fields to the submit button
 * through Relevance, pairing each field with the value 6. Tapping submit posts the three values
 * with the session to changePwd. On success, a toast is shown and onLeftClickListener leaves the
 * screen.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class ModifyPasswordFrag extends UltimateNetFrag implements View.OnClickListener {
    @Override
    public int setContentView() {
        return R.layout.lay_modify_password;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_modify_password);
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.btn_submit});
        // The two arrays match by position: current, new and confirm are each paired with 6.
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_c_password), (TextView) findViewById(R.id.et_n_password),
                (TextView) findViewById(R.id.et_confirm_password)}, new int[]{6, 6, 6}
                , findViewById(R.id.btn_submit));
    }

    @Override
    public void onConnComplete(String result, int what, Object[] tag) {
        sendMessage(null, getString(R.string.text_password_change_success), null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public void onClick(View v) {
        // The values are sent as typed. This code does not compare the new and confirm fields
        // before sending.
        openUrl(Cons.URL.BASE + "/user/myset/changePwd", new RequestParams(new String[]{"sess_id", "password", "newPwd", "confirmPwd"},
                new String[]{getSessId(), getTextViewText(R.id.et_c_password), getTextViewText(R.id.et_n_password),
                getTextViewText(R.id.et_confirm_password)}));
    }
}
