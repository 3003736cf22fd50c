/*
 * Helpers for the chat code: a check that external storage is mounted, and a one-line digest of an
 * EMMessage. The digest is the text itself for text messages and a localized label from string
 * resources for the other kinds.
 */
package com.solmeza.mfqq.hx.util;

import android.content.Context;
import android.os.Environment;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solmeza.mfqq.R;

public class CommonUtils {

    /**
     * 检测sdcard是否存在
     */
    public static boolean isExitsSdcard() {
        // Only MEDIA_MOUNTED counts, so read-only or unmounted storage gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
    
    public static String getMessageDigest(EMMessage message, Context context){
        String digest = "";
        switch (message.getType()) {
        case LOCATION: // 位置消息
            digest = getString(context, R.string.text_locations);
            break;
        case IMAGE: // 图片消息
            digest = getString(context, R.string.text_picture1);
            break;
        case VOICE: // 语音消息
            digest = getString(context, R.string.text_voice);
            break;
        case VIDEO: // 视频消息
            digest = getString(context, R.string.text_voice);
            break;
        case TXT: // 文本消息
            // Only text messages are cast to TextMessageBody, and the bodies of other types are
            // never read.
            TextMessageBody txt = (TextMessageBody) message.getBody();
            digest = txt.getMessage();
            break;
        case FILE: //普通文件消息
            digest = getString(context, R.string.text_file1);
            break;
        // Unhandled types are logged and the digest stays the empty string it started as.
        default:
            UltimateLogger.d( "error, unknow type");
            break;
        }
        
        return digest;
    }
    
    static String getString(Context context, int resId){
        return context.getResources().getString(resId);
    }
}
