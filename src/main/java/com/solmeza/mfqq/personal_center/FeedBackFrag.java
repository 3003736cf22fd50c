/*
 * Sends free-text help feedback. The commit button delegates to the header's right-action handler,
 * which posts the text with the session id and a fixed type of "0". A successful reply shows a
 * toast and then leaves through the left-action handler.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class FeedBackFrag extends UltimateNetFrag {

    protected EditText editText;
    private TextView tvCommit;

    @Override
    public int setContentView() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initView() {
        editText = (EditText) findViewById(R.id.ed_feedback);
        tvCommit = (TextView) findViewById(R.id.tv_commit);

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_help_and_feedback);
        setOnFlexibleClickListener();
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onRightClickListener gives the button and the header action one
                // shared submit path.
                onRightClickListener();
            }
        });
    }

    @Override
    public void onConnComplete(String jstr, int b, Object[] objects) {
        sendMessage(null,getString(R.string.text_feedback_submit_success),null,MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public boolean isShowProgress(int msgWhat) {
        // A progress indicator is requested for every request this fragment makes.
        return true;
    }

    /**
     * 提交反馈
     */
    @Override
    public void onRightClickListener() {
        // The text is sent exactly as typed, even when it is empty.
        openUrl(Cons.URL.BASE+ "/user/aboutus/feedback", new RequestParams(new String[]{"sess_id", "type", "content"}, new String[]{getSessId(), "0", editText.getText().toString()}));
    }
}
