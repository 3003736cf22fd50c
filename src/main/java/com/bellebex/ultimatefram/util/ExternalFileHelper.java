/*
 * Helpers for app files on external storage. They build paths under <external root>/<package
 * name>/<image or file>, check mount state, ask the media scanner to index files, and guess image
 * type from a file name. saveBitmap loads an image through UltimateImageLoaderHelper on a
 * background thread, writes it as PNG, and reports the result as a toast through MessageHandler.
 */
package com.bellebex.ultimatefram.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * 外部存储文件助手：文件保存在 外部存储/包名/类型目录 下
 */
public class ExternalFileHelper {

    public enum STORAGE_TYPE {
        IMAGE("image"), FILE("file");

        /**
         * Name of the sub-folder under the package folder.
         */
        private final String dir;

        STORAGE_TYPE(String dir) {
            this.dir = dir;
        }
    }

    /**
     * 图片文件路径
     */
    public static String getPath(String name, boolean mkdirs) {
        return getPath(name, mkdirs, STORAGE_TYPE.IMAGE);
    }

    /**
     * @param mkdirs 是否创建所在目录
     */
    public static String getPath(String name, boolean mkdirs, STORAGE_TYPE type) {
        // For name "a.png" and IMAGE the result is <external root>/<package name>/image/a.png.
        File dir = new File(Environment.getExternalStorageDirectory(),
                UltimateApplication.getAppInstance().getPackageName() + File.separator + type.dir);
        if (mkdirs && !dir.exists()) {
            // The result of mkdirs is not checked, and the path is returned even if the folder
            // could not be created. The file itself is never created here.
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 外部存储是否可用
     */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 通知媒体库扫描外部存储
     */
    public static void scanSDCard() {
        // The scan request names the storage root, not a single file.
        UltimateApplication.getAppInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }

    /**
     * 是否图片文件（按扩展名），path 为 null 时视为图片（只有 Bitmap 的上传）
     */
    public static boolean isImageFile(String path) {
        if (path == null) {
            return true;
        }
        // The guess uses the file extension only. "photo.png" gives image/png and returns true,
        // "notes.txt" gives text/plain and returns false, and a name without a known extension
        // gives null and returns false.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("image/");
    }

    /**
     * 在后台加载图片并保存为 PNG 到 destPath，完成后提示结果
     *
     * @param src 图片地址，按 loadType 解析
     */
    public static void saveBitmap(final String src, final String destPath, final UltimateImageLoaderHelper.LoadType loadType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                // The load blocks, so it runs on the new worker thread. toUri first turns src into
                // the scheme form the image loader expects.
                Bitmap bitmap = UltimateImageLoaderHelper.getInstance().loadImageSync(toUri(src, loadType));
                if (bitmap != null) {
                    File file = new File(destPath);
                    // The result of mkdirs is not checked. If the folder is missing,
                    // FileOutputStream throws FileNotFoundException, which is an IOException
                    // caught below.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect. saved stays
                        // false if compress fails or an exception is thrown.
                        saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in every case, including after an exception.
                        IOUtil.closeStream(out);
                    }
                    if (saved) {
                        // Only a successful save is sent to the media scanner, so that galleries
                        // can list the new image.
                        UltimateApplication.getAppInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
                // A toast message is always sent: the destination path on success, or a failure
                // message if loading returned null or writing failed.
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                        saved ? "图片已保存到" + destPath : "图片保存失败", null), MessageHandler.WHAT_TOAST);
            }
        }).start();
    }

    private static String toUri(String src, UltimateImageLoaderHelper.LoadType loadType) {
        // A null loadType means src is already a complete URI.
        if (loadType == null) {
            return src;
        }
        switch (loadType) {
            case STORAGE:
                return ImageDownloader.Scheme.FILE.wrap(src);
            case ASSETS:
                return ImageDownloader.Scheme.ASSETS.wrap(src);
            case DRAWABLE:
                return ImageDownloader.Scheme.DRAWABLE.wrap(src);
            case PROVIDER:
                return ImageDownloader.Scheme.CONTENT.wrap(src);
            default:
                // Any other load type passes src through unchanged.
                return src;
        }
    }
}
