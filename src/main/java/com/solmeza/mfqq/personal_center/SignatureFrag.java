/*
 * Edits the user's signature by reusing the FeedBackFrag screen and its editText. initEvent
 * prefills the field from the "s_signature" argument, the title bar's save button posts the text,
 * and onConnComplete shows a success toast and returns RESULT_OK with REQUEST_CODE to the caller.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * @desc 个性签名编辑
 */
public class SignatureFrag extends FeedBackFrag{

    /**
     * Passed back with RESULT_OK from onConnComplete once the upload succeeds.
     */
    public static final int REQUEST_CODE = 13;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle(R.string.text_individuality_signature);
        setFlexRightText(R.string.text_save);
        String signature = getArguments().getString("s_signature");
        // An empty argument shows a prompt hint instead of prefilling the field.
        if (!isEmpty(signature)) {
            editText.setText(signature);
        } else {
            editText.setHint("请输入个性签名!");
        }
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        sendMessage(null, getString(R.string.text_publish_success), null, MessageHandler.WHAT_TOAST);
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        // The text is sent as typed, untrimmed, with the session id, and onConnComplete ignores
        // the reply body.
        openUrl(Cons.URL.BASE + "/user/myinfo/upSignature", new RequestParams(new String[]{"sess_id", "signature"}, new String[]{getSessId(), editText.getText().toString()}));
    }
}
