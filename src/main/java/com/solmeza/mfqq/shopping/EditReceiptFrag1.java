/*
 * Lets the user choose whether an invoice is needed and edit its text, and returns the text as the
 * "data" extra of an OK result. On start, the edit field is filled from the "text" argument, and
 * the radio choice is derived from it. The radio listener shows or hides the input rows, and the
 * confirm button runs the same code as the right bar action.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class EditReceiptFrag1 extends UltimateFragment {
    @Override
    public void onRightClickListener() {
        Intent intent = new Intent();
        // The typed text is returned only when rb_need is checked; otherwise an empty string goes
        // back, so the caller gets "" for "no invoice".
        intent.putExtra("data", ((RadioButton) findViewById(R.id.rb_need)).isChecked() ?
                ((EditText) findViewById(R.id.et)).getText().toString() : "");
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_receipt;
    }

    @Override
    protected void initView() {
        setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClickListener();
            }
        }, R.id.tv_confirm);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("发票");
        // This must run before the check() call below, because the initial choice is taken from
        // this text: an empty text selects rb_dont, anything else selects rb_need. The listener is
        // also set before check(), so that first check already applies the row visibility.
        setText(R.id.et, getArgument("text").get("text"));
        ((RadioGroup) findViewById(R.id.rg_receipt)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_need shows the two rows; any other id, including rb_dont, hides them
                // with GONE so they take no space.
                setViewVisible(R.id.lin_temp, checkedId == R.id.rb_need ? View.VISIBLE : View.GONE);
                setViewVisible(R.id.view_lin, checkedId == R.id.rb_need ? View.VISIBLE : View.GONE);
            }
        });
        ((RadioGroup) findViewById(R.id.rg_receipt)).
                check(isEmpty(getTextViewText(R.id.et)) ? R.id.rb_dont : R.id.rb_need);
    }


}
