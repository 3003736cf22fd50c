/*
 * Form screen that submits a single text field as a suggestion. initEvent wires the tv_affirm view
 * to onClick, which stops with a toast when et_title is empty and otherwise posts the session id
 * and the text as content to the suggestions add path. When the request completes, onConnComplete
 * shows a success toast and calls onLeftClickListener.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class SuggestionFrag extends UltimateNetFrag implements View.OnClickListener {
    @Override
    protected int setContentView() {
        return R.layout.lay_suggestion;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        setOnFlexibleClickListener();
        compatTextSize(new int[]{R.id.et_title});
        setOnClick(this, new int[]{R.id.tv_affirm});
    }

    @Override
    public void onClick(View v) {
        // An empty title ends here with a toast, so no request is sent for blank input.
        if (isEmpty(getTextViewText(R.id.et_title))) {
            sendMessage(null, "请输入标题或意见!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        openUrl(Cons.URL.BASE + "/service/suggestions/add"
                , new RequestParams(new String[]{"sess_id", "content"}
                , new String[]{getSessId(), getTextViewText(R.id.et_title)}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // The result string is not examined; reaching this callback alone produces the success
        // toast.
        sendMessage(null, "提交成功!", null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public boolean isShowProgress(int which) {
        return true;
    }
}
