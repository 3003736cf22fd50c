/*
 * Reuses the feedback screen's text box to edit an invoice title. It pre-fills the box from the
 * text argument, and the right title bar button returns the typed text under data as an OK result.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmeza.mfqq.personal_center.FeedBackFrag;

/**
 * 编辑发票抬头
 */
public class EditReceiptFrag extends FeedBackFrag {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        editText.setHint("请在这里填写发票抬头");
        setFlexTitle("发票抬头");
        setFlexRightText("确定");
        // The text argument is required here; without it toString throws.
        editText.setText(getArgument(new String[]{"text"}).get("text").toString());
    }

    @Override
    public void onRightClickListener() {
        Intent intent = new Intent();
        intent.putExtra("data", editText.getText().toString());
        setResult(Activity.RESULT_OK, intent);
    }
}
