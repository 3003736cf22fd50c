/*
 * Form for a new delivery address, and also the base class for editing one. initEvent runs
 * setTopBarTitle, openUrl and the onEvent hook in that order, so subclasses change behaviour by
 * overriding those three methods. The first request, with flag 1, only fetches the zone name into
 * tvAddress. The confirm button posts the filled form, and the reply to that save sets RESULT_OK.
 */
package com.solmeza.mfqq.personal_center.address;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * @desc 添加地址
 */
public class AddAddressFrag extends UltimateNetFrag implements View.OnClickListener {

    protected TextView tvAddress;
    protected EditText etPhoneNum;
    protected EditText etDetailAddress;
    protected EditText etName;


    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setTopBarTitle();
        openUrl();
        onEvent(savedInstanceState);
        setOnClick(this, R.id.tv_confirm);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_address_editor;
    }

    /**
     * Hook that runs after the first request is sent, and it is empty here.
     */
    protected void onEvent(Bundle savedInstanceState) {

    }

    @Override
    public void openUrl() {
        // This call uses the same endpoint as the save but sends only the session id, and the
        // trailing 1 is the flag that onConnComplete reads as the zone lookup.
        openUrl(Cons.URL.BASE + "/main/addrecenter/addAddre", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    protected void setTopBarTitle() {
        setFlexTitle(R.string.text_add_address);
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etDetailAddress = (EditText) findViewById(R.id.et_detail_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Any other flag is the save reply, and RESULT_OK tells the caller to reload.
        if (flag == 1) {
            setText(tvAddress, JsonFormat.formatJson(result, "zone_name").get("zone_name"));
        } else {
            setResult(Activity.RESULT_OK);
        }

    }

    @Override
    public boolean isShowProgress(int flag) {
        // Every request, both the zone lookup and the save, shows the progress indicator.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Emptiness is checked after trimming, so input made only of spaces counts as missing, but
        // the values sent are untrimmed.
        if (!TextUtils.isEmpty(etName.getText().toString().trim()) &&
                !TextUtils.isEmpty(etPhoneNum.getText().toString().trim()) &&
                !TextUtils.isEmpty(etDetailAddress.getText().toString().trim())) {
            // The stored address is the zone text, a hyphen, and then the detail. For example,
            // zone "A" and detail "No. 5" give "A-No. 5". The isdefault value is "1" or "0" from
            // the checkbox.
            openUrl(Cons.URL.BASE + "/main/addrecenter/addAddre", new RequestParams(new String[]{"sess_id", "phone", "consigneename", "address", "isdefault"}, new String[]{
                    getSessId(), etPhoneNum.getText().toString(), etName.getText().toString(), tvAddress.getText().toString() + "-" + etDetailAddress.getText().toString(),
                    ((CheckBox) findViewById(R.id.cb)).isChecked() ? "1" : "0"}));

        } else {
            sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
        }
    }
}
