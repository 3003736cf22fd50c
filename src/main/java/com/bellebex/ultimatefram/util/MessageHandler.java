/*
 * Runs view updates and toasts on the thread of one shared Handler. Static helpers wrap a
 * MessageInfo into a Message tagged with a WHAT_ code and send it to the singleton. handleMessage
 * chooses the operation by that code, reads view, text and tag from the MessageInfo, then calls
 * its listener. getInstance must create the singleton before any static helper runs, because each
 * helper uses the instance field directly.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;

public class MessageHandler extends Handler {
    private Toast toast;

    /**
     * Each operation code fixes what the tag must hold: a View visibility constant, a Bitmap, a
     * drawable resource Integer, the parent ViewGroup, or a Boolean for the enabled state.
     */
    public static final int WHAT_TOAST = 94208;
    public static final int WHAT_VISIBLE = 94209;
    public static final int WHAT_SET_TEXT = 94210;
    public static final int WHAT_SET_BITMAP = 94211;
    public static final int WHAT_SET_IMAGES_RES = 94212;
    public static final int WHAT_ADD_VIEW = 94213;
    public static final int WHAT_ENABLE = 94214;
    public static final int WHAT_REMOVE_LAST_VIEW = 94215;

    /**
     * Performs no operation, so sending it only runs the listener on the handler's thread.
     */
    public static final int WHAT_TEMP = 1118481;

    private static MessageHandler instance;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so the first
     * getInstance call decides which thread runs every operation.
     */
    private MessageHandler() {
    }

    public static MessageHandler getInstance() {
        if (instance == null)
            instance = new MessageHandler();
        return instance;
    }

    /**
     * Codes other than the WHAT_ constants are logged as unsupported but still notify the
     * listener.
     */
    public static void sendMessage(MessageInfo msgInfo, int what) {
        UltimateUtils.isInitInApp(instance);
        Message message = instance.obtainMessage();
        message.what = what;
        message.obj = msgInfo;
        instance.sendMessage(message);
    }

    public static void sendMessageDelayed(MessageInfo msgInfo, int what, long delay) {
        UltimateUtils.isInitInApp(instance);
        Message message = instance.obtainMessage();
        message.what = what;
        message.obj = msgInfo;
        instance.sendMessageDelayed(message, delay);
    }

    /**
     * Handler.removeMessages matches the object by identity, so the exact MessageInfo instance
     * that was sent must be passed here.
     */
    public static void removeMessages(MessageInfo msgInfo, int what) {
        UltimateUtils.isInitInApp(instance);
        instance.removeMessages(what, msgInfo);
    }

    /**
     * duration is in milliseconds; pass the same Runnable instance to removeCallback to cancel it.
     */
    public static void postDelay(Runnable runnable, int duration) {
        UltimateUtils.isInitInApp(instance);
        instance.postDelayed(runnable, duration);
    }

    public static void removeCallback(Runnable runnable) {
        UltimateUtils.isInitInApp(instance);
        instance.removeCallbacks(runnable);
    }

    @CallSuper
    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a MessageInfo are ignored, and Runnables posted through
        // postDelay never reach this method.
        if (msg.obj instanceof MessageInfo) {
            MessageInfo messageInfo = (MessageInfo) msg.obj;
            switch (msg.what) {
                case WHAT_TOAST:
                    String text = getMessageText(messageInfo);
                    // One Toast is reused, so new text replaces the toast already showing instead
                    // of queuing behind it.
                    if (toast == null)
                        toast = Toast.makeText(UltimateApplication.getAppInstance(), text, Toast.LENGTH_SHORT);
                    else
                        toast.setText(text);
                    toast.show();
                    break;
                case WHAT_VISIBLE:
                    // The tag must be an Integer: values other than the three View constants
                    // change nothing, and a null tag fails on unboxing.
                    switch ((int) getMessageTag(messageInfo)) {
                        case View.INVISIBLE:
                            getMessageView(messageInfo).setVisibility(View.INVISIBLE);
                            break;
                        case View.GONE:
                            getMessageView(messageInfo).setVisibility(View.GONE);
                            break;
                        case View.VISIBLE:
                            getMessageView(messageInfo).setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case WHAT_SET_TEXT:
                    ((TextView) getMessageView(messageInfo)).setText(getMessageText(messageInfo));
                    break;
                case WHAT_SET_BITMAP:
                    ((ImageView) getMessageView(messageInfo)).setImageBitmap((Bitmap) getMessageTag(messageInfo));
                    break;
                case WHAT_SET_IMAGES_RES:
                    ((ImageView) getMessageView(messageInfo)).setImageResource((Integer) getMessageTag(messageInfo));
                    break;
                case WHAT_ADD_VIEW:
                    View view = getMessageView(messageInfo);
                    ViewGroup parent = getMessageTag(messageInfo);
                    parent.addView(view);
                    break;
                case WHAT_ENABLE:
                    getMessageView(messageInfo).setEnabled((Boolean) getMessageTag(messageInfo));
                    break;
                case WHAT_REMOVE_LAST_VIEW:
                    ViewGroup parentGroup = getMessageTag(messageInfo);
                    // The group must have at least one child; otherwise the index is -1 and
                    // removeViewAt fails.
                    parentGroup.removeViewAt(parentGroup.getChildCount() - 1);
                    break;
                case WHAT_TEMP:
                    break;
                default:
                    UltimateLogger.w("Temporary does not support the operation:" + msg.what);
            }

            // Runs after the operation, so the listener sees the view already updated and receives
            // the MessageInfo's flag with the what code.
            notifyListener(msg, messageInfo);
        }
    }

    private void notifyListener(Message msg, MessageInfo messageInfo) {
        MessageInfo.OnMessageListener messageListener = getMessageListener(messageInfo);
        if (messageListener != null)
            messageListener.onMessageFinish(messageInfo, getMessageFlag(messageInfo), msg.what);
    }

    /**
     * This cast and the one in getMessageTag are unchecked. A view or tag of the wrong type for
     * the what code therefore throws ClassCastException where handleMessage uses it, not here.
     */
    private <T extends View> T getMessageView(MessageInfo messageInfo) {
        return (T) messageInfo.getView();
    }

    /**
     * Text UltimateUtils judges empty becomes ""; any other object is shown through its toString.
     */
    private String getMessageText(MessageInfo messageInfo) {
        return UltimateUtils.isEmpty(messageInfo.getText()) ? "" : messageInfo.getText().toString();
    }

    private <T> T getMessageTag(MessageInfo messageInfo) {
        return (T) messageInfo.getTag();
    }

    private int getMessageFlag(MessageInfo messageInfo) {
        return messageInfo.getFlag();
    }

    private MessageInfo.OnMessageListener getMessageListener(MessageInfo messageInfo) {
        return messageInfo.getListener();
    }

    /**
     * Immutable carrier for one request: the target view, display text, a what-specific tag, an
     * optional listener, and a flag handed back to that listener. handleMessage stores extra but
     * never reads it.
     */
    public static class MessageInfo {
        private final Object text;
        private final View view;
        private final Object tag;
        private final OnMessageListener listener;
        private final int flag;
        private final Object[] extra;

        private MessageInfo(View view, Object text, Object tag, OnMessageListener listener, int flag, Object... extra) {
            this.view = view;
            this.text = text;
            this.tag = tag;
            this.listener = listener;
            this.flag = flag;
            this.extra = extra;
        }

        public View getView() {
            return view;
        }

        public Object getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public int getFlag() {
            return flag;
        }

        public Object[] getExtra() {
            return extra;
        }

        public OnMessageListener getListener() {
            return listener;
        }

        /**
         * The shorter overloads default to no listener, flag 0 and an empty extra array.
         */
        public static MessageInfo getMessageInfo(View view, Object text, Object tag) {
            return getMessageInfo(view, text, tag, null);
        }

        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener onMessageListener) {
            return getMessageInfo(view, text, tag, onMessageListener, 0);
        }

        public static MessageInfo getMessageInfo(View view, Object text, Object tag, OnMessageListener onMessageListener, int flag, Object... extra) {
            return new MessageInfo(view, text, tag, onMessageListener, flag, extra);
        }

        /**
         * Called on the handler's thread after the operation for what has run.
         */
        public interface OnMessageListener {
            void onMessageFinish(MessageInfo messageInfo, int flag, int what);
        }
    }
}
