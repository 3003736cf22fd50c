/*
 * Closes streams without letting an IOException escape, and JPEG-compresses a Bitmap into a
 * ByteArrayOutputStream, either a new one or one the caller passes in.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * IO 工具
 */
public class IOUtil {

    /**
     * 关闭流，null 时忽略
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is only printed, and the caller carries on.
                e.printStackTrace();
            }
        }
    }

    /**
     * bitmap 以 JPEG 压缩为字节流
     */
    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int quality) {
        return bitmap2ByteStream(bitmap, quality, new ByteArrayOutputStream());
    }

    public static ByteArrayOutputStream bitmap2ByteStream(Bitmap bitmap, int quality, ByteArrayOutputStream out) {
        // Bytes are appended after whatever out already holds, and the same out is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }
}
