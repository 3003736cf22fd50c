/*
 * Chat screen host: it reads the title, chat type, receiver and receiver photo from the launching
 * extras and keeps the receiver for getReceiverName. It then passes all four values to a ChatFrag
 * shown through startFragment.
 */
package com.solmeza.mfqq.hx.activity;

import android.os.Bundle;

import com.solmeza.mfqq.common.BaseActivity;
import com.solmeza.mfqq.neighbor.friends.ChatFrag;

import java.util.Map;

/**
 * 聊天界面
 *
 */
public class ChatActivity extends BaseActivity {
    public static final String CHAT_TYPE = "i_chatType", TITLE = "s_title",
            RECEIVER = "s_receiver", RECEIVER_PHOTO = "s_receiver_photo";
    /**
     * Values expected under the CHAT_TYPE extra.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    
    private String mReceiver;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> intent = getExtras(TITLE, CHAT_TYPE, RECEIVER, RECEIVER_PHOTO);
        mReceiver = intent.get(RECEIVER).toString();
        // The keys and values are given in the same order, so each value reaches the fragment
        // under the key it was read from.
        startFragment(new ChatFrag().setArgument(new String[]{TITLE, CHAT_TYPE, RECEIVER, RECEIVER_PHOTO},
                new Object[]{intent.get(TITLE), intent.get(CHAT_TYPE), intent.get(RECEIVER), intent.get(RECEIVER_PHOTO)}));
    }

    public String getReceiverName() {
        return mReceiver;
    }
}
