/*
 * Edits or deletes one saved address by reusing the AddAddressFrag form. openUrl reads the "s_id"
 * argument into addressId and loads that record, which fills the four fields and the default
 * checkbox. Save posts to the update endpoint with flag 1. Delete asks for confirmation in a
 * dialog and then posts with flag 2. onConnComplete tells the replies apart by flag. With
 * "b_isChoose" true, the confirm button reads "save and use", and the save reply goes back toward
 * MyAddressFrag instead of only closing the screen.
 */
package com.solmeza.mfqq.personal_center.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * @desc 我的地址详情
 */
public class MyAddressDetailFrag extends AddAddressFrag {

    /**
     * Set only in openUrl, which initEvent calls before any save or delete click can use it.
     */
    protected String addressId;

    private boolean isChoose;

    @Override
    protected void setTopBarTitle() {
        setFlexTitle("编辑收获地址");
    }

    @Override
    protected void onEvent(Bundle savedInstanceState) {
        setFlexRightText("删除");
        isChoose = (Boolean) getArgument("b_isChoose").get("b_isChoose");
        // Only the button label changes here, and the separate result path is chosen in
        // onConnComplete.
        if (isChoose) {
            setText(R.id.tv_confirm, "保存并使用");
        }
    }


    @Override
    public void openUrl() {
        addressId = getArgument("s_id").get("s_id").toString();
        // No trailing flag is passed, so this reply is handled in the default branch of
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/main/addrecenter/updateAddre", 0, new RequestParams(new String[]{"sess_id" ,"id"}, new String[]{getSessId(),addressId}));
    }


    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            // Save (onClick) uses flag 1 and ends here. In choosing mode
            // the raw reply is returned as "data".
            case 1:

                if (isChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("data", result);
                    setResult(Activity.RESULT_OK, intent, MyAddressFrag.class.getSimpleName(), 1);
                } else {
                    onLeftClickListener();

                }
                break;
            // Delete (dialog) uses flag 2 and never hands the reply back as a chosen address.
            case 2:
                onLeftClickListener();
                break;
            default:
                // The record arrives as a nested "addressInfo" object that is parsed a second time
                // for its fields, while zone_name sits at the top level. An isdefault of "1" ticks
                // the checkbox.
                Map<String, Object> map = JsonFormat.formatJson(result,"addressInfo", "zone_name");
                Map<String, Object> addressMap = JsonFormat.formatAllJson(map.get("addressInfo"));
                setText(new View[]{tvAddress, etName, etPhoneNum, etDetailAddress}, new Object[]{map.get("zone_name"), addressMap.get("consigneename"), addressMap.get("phone"), addressMap.get("address")});
                ((CheckBox) findViewById(R.id.cb)).setChecked(addressMap.get("isdefault").equals("1"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the add form, these checks do not trim, and the address sent is the detail field
        // alone, with no zone prefix.
        if (!TextUtils.isEmpty(etName.getText().toString()) &&
                !TextUtils.isEmpty(etPhoneNum.getText().toString()) &&
                !TextUtils.isEmpty(etDetailAddress.getText().toString())) {
            openUrl(Cons.URL.BASE + "/main/addrecenter/updateAddre", new RequestParams(new String[]{"sess_id", "id", "phone", "consigneename", "address", "isdefault"}, new String[]{getSessId(),
                    addressId,etPhoneNum.getText().toString(), etName.getText().toString(), etDetailAddress.getText().toString(),
                    ((CheckBox) findViewById(R.id.cb)).isChecked() ? "1" : "0"}), 1);
        } else {
            sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
        }
    }


    @Override
    public void onRightClickListener() {
        // Delete asks first, and onCreateDialog builds the same confirmation dialog for any flag.
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int flag, Bundle bundle, Object o) {
        return new IOSAlertDialog(getContext()).setTitle("确定删除此地址?").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
            @Override
            public void onIOSClick(View view, Object o, int position) {
                switch (view.getId()) {
                    // Only the positive button sends the delete, using the stored addressId and
                    // flag 2.
                    case R.id.tv_positive:
                        openUrl(Cons.URL.BASE + "/main/addrecenter/delAddre", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), addressId}), 2);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back reports RESULT_OK so the address list reloads, and it consumes the key.
        if (keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_OK);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
