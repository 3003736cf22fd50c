/*
 * Uses ZXing to encode a string into a QR bitmap and to decode a QR code from an image file.
 * Encoding renders an 1100×1100 BitMatrix into an ARGB pixel array and then pushes the bitmap into
 * any given ImageViews. Decoding first reads only the image bounds and picks a sample size from
 * the height. It then decodes the downsampled bitmap, runs QRCodeReader over a luminance source,
 * and passes the text through fixGb2312Text.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

public class QRCode {
    /**
     * 生成二维码并设置图片到imageView
     *
     * @param content
     * @param imageView
     * @return
     */
    public static Bitmap createQRCode(String content, ImageView... imageView) {
        // Stays null when the content is empty or encoding fails.
        Bitmap barcode = null;
        if (UltimateUtils.isEmpty(content)) {
            return barcode;
        }
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        // 这里设置自己需要的字符编码
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix matrix = null;
        try {
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 1100, 1100, hints);
        } catch (Exception e) {
            e.printStackTrace();
            return barcode;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The array starts all zero, which is fully transparent in ARGB, so only the set modules
        // are painted, in opaque black.
        int[] pixels = new int[width * height];
        // 下面这里按照二维码的算法，逐个生成二维码的图片，
        // 两个for循环是图片横列扫描的结果
        int startPos = 0;
        for (int y = 0; y < height; y++) {
            // Row-major offset: pixel (x, y) lives at y * width + x.
            startPos = y * width;
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[startPos + x] = 0xFF000000;
                }
            }
        }
        // 生成二维码图片的格式，使用ARGB_8888

        barcode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because rows are packed with no padding.
        barcode.setPixels(pixels, 0, width, 0, 0, width, height);
        // 显示到一个ImageView上面
        for (ImageView ImV : imageView)
            ImV.setImageBitmap(barcode);

        return barcode;
    }

    /**
     * 解码本地二维码图片
     *
     * @param filePath
     * @return
     */
    public static String decodeQRFile(String filePath) {
        // Stays "" for an empty path, an unreadable file, or an image with no decodable QR code.
        String result = "";
        if (UltimateUtils.isEmpty(filePath)) {
            return result;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        // 解码图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are decoded and the
        // returned bitmap is null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // 对图片进行压缩，否则读库存超出范围
        options.inJustDecodeBounds = false;
        // Scales the height toward about 200 pixels, e.g. a height of 1000 gives 5, and a height
        // of 150 gives 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return result;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB ints that RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // On any of the caught decode failures the trace is printed and result stays "".
            result = reader.decode(binaryBitmap, hints).toString();
            result = fixGb2312Text(result);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解决解码中文字符串乱码问题
     *
     * @param str
     * @return
     */
    private static String fixGb2312Text(String str) {
        // If every character fits in ISO-8859-1, the text is taken to be GB2312 bytes read as
        // Latin-1 and is decoded again. Otherwise it is returned unchanged, and it becomes "" if a
        // charset is unsupported.
        String result = str;
        try {
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(str)) {
                result = new String(str.getBytes("ISO-8859-1"), "GB2312");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
