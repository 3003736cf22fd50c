/*
 * Nickname editor built in code. setContentView returns 0 and setCustomContentView supplies a
 * single EditText, which Relevance links to the bar's right "save" text. initEvent starts that
 * text disabled. Tapping it posts the nickname with the session. Success reports REQUEST_CODE with
 * RESULT_OK through setResult, and any connection error shows a "nickname already exists" toast.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class ModifyNickname extends UltimateNetFrag {
    /**
     * Created in setCustomContentView and read by onRightClickListener, so saving depends on the
     * custom view having been built.
     */
    protected EditText et;
    /**
     * Passed to setResult on success.
     */
    public static final int REQUEST_CODE = 10;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public View setCustomContentView() {
        getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        FrameLayout.LayoutParams lp;
        et = new EditText(getActivity());
        // The width matches the parent. The height scales with mScreenScale, e.g. 150 px at
        // scale 1.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (mScreenScale * 150));
        lp.topMargin = (int) ScreenInfo.dip2Px(13);
        et.setLayoutParams(lp);
        et.setPadding((int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13), 0);
        et.setBackgroundColor(Color.WHITE);
        et.setSingleLine();
        // Input is capped at 10 characters, and typed or pasted text beyond that is cut off.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        et.setHint(R.string.text_please_enter_nickname);

        // Links the field to the bar's right text view, which initEvent starts disabled.
        Relevance.relevanceView(et, getFlexibleBar().getRightTextView());

        return et;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText(getString(R.string.text_save));
        setFlexTitle("昵称修改");
        setFlexRightTextEnable(false);
    }

    @Override
    public void onRightClickListener() {
        openUrl(Cons.URL.BASE + "/user/myinfo/editData", new RequestParams(new String[]{"sess_id", "nickname"}, new String[]{getSessId(), et.getText().toString()}), false);
    }

    @Override
    public void onConnError(String result, int what, Object... tag) {
        // The same toast is shown for every connection error, whatever the server returns.
        sendMessage(null, "该昵称已存在!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onConnComplete(String result, int what, Object[] tag) {
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }
}
