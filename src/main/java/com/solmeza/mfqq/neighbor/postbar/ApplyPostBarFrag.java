/*
 * Lets the user publish a new post under a forum topic. Before the superclass sets up the screen,
 * it reads the topic and forum id from the arguments and shows the topic as "#topic". The right
 * title action sends the entries of mDatum as files, plus the typed text, to the add endpoint.
 * When that request completes, it shows a toast and returns RESULT_OK with code 19.
 */
package com.solmeza.mfqq.neighbor.postbar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.dynamic.ApplyDynamicFrag;

import java.util.Map;

public class ApplyPostBarFrag extends ApplyDynamicFrag {
    private String topic, forumId;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> args = getArgument(new String[]{"s_topic", "s_forumid"});
        // Both argument values are dereferenced with toString, so each key must be present in the
        // arguments.
        forumId = args.get("s_forumid").toString();
        topic = args.get("s_topic").toString();
        setText(new int[]{R.id.tv_topic}, new String[]{"#" + topic});
        // The topic label is filled before super.initEvent runs; the title and right text are set
        // after it.
        super.initEvent(savedInstanceState);

        setFlexTitle(R.string.text_publish_topic);
        setFlexRightText(getString(R.string.text_release));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_postbar;
    }

    @Override
    public void onConnComplete(String result, final int requestCode, Object[] obj) {
        sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        hideInput();
        setResult(19, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        // the last item of mDatum is not uploaded
        RequestFileParams.FileParams[] filesParams = new RequestFileParams.FileParams[mDatum.size() - 1];
        // Every entry of files is the same field name, "file[]", so the request sends one repeated
        // array field, one per FileParams.
        String[] files = new String[filesParams.length];
        for (int i = 0; i < files.length; i++) {
            filesParams[i] = new RequestFileParams.FileParams(mDatum.get(i), 200);
        }
        for (int i = 0; i < files.length; i++) {
            files[i] = "file[]";
        }
        // If the text box is empty, an empty string is sent as the text rather than leaving the
        // field out.
        openUrl(Cons.URL.BASE + "/sns/forum/add", new RequestParams(new String[]{"sess_id", "forumid", "title", "text"}, new String[]{getSessId(), forumId, topic, TextUtils.isEmpty(etDynamic.getText()) ? "" : etDynamic.getText().toString()}), new RequestFileParams(files, filesParams));
    }

}
