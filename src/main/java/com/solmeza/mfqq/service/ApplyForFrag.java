/*
 * Merchant application form with four fields. A click on the apply button checks name, phone,
 * email and address in that order, shows a message for the first failing field and stops there;
 * only when all four pass does it post them with the session. Any completed response shows a
 * success message and closes the screen.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.RegularUtil;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class ApplyForFrag extends UltimateNetFrag implements View.OnClickListener{

    public static final int REQUEST_CODE = 10;
    private EditText etName;
    private EditText etAddress;
    private EditText etPhoneNum;
    private EditText etMailbox;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        sendMessage(null, "申请成功!", null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_for_shop;
    }

    @Override
    public void initView() {
        setFlexTitle("商家申请");

        etName = (EditText) findViewById(R.id.et_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etMailbox = (EditText) findViewById(R.id.et_mailbox);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.tv_apply_for});
    }

    @Override
    public void onClick(View v) {
        //联系人
        if (isEmpty(etName.getText())) {
            sendMessage(null, "请输入姓名!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        //手机
        if (isEmpty(etPhoneNum.getText())) {
            sendMessage(null, "请输入电话!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        //邮箱
        if (isEmpty(etMailbox.getText()) || !RegularUtil.isValidEmail(etMailbox.getText().toString())) {
            sendMessage(null, "请输入有效的邮箱!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        //地址
        if (isEmpty(etAddress.getText())) {
            sendMessage(null, "请输入地址!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        // Parameter names and values pair by position: linkman gets the name, mail the email,
        // mobile the phone and address the address.
        openUrl(Cons.URL.BASE + "/shop/Apply/apply",
                new RequestParams(new String[]{"sess_id", "linkman", "mail", "mobile", "address"},
                        new String[]{getSessId(), etName.getText().toString(), etMailbox.getText().toString(), etPhoneNum.getText().toString(), etAddress.getText().toString()}));
    }

}
