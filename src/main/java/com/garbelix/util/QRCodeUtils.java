/*
 * Renders text as a QR code bitmap of the requested pixel size. It encodes the text with zxing's
 * QRCodeWriter and copies the resulting bit matrix, one pixel per cell, into an ARGB_8888 bitmap
 * in two caller-chosen colours.
 */
package com.garbelix.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtils {

    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix) {
        // Defaults: UTF-8 text, error correction level H, a margin of 2, and opaque black on
        // opaque white.
        return createQRCodeBitmap(content, widthPix, heightPix, "UTF-8", "H", "2", 0xff000000, 0xffffffff);
    }

    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white) {

        /** 1.设置二维码相关配置 */
        if(TextUtils.isEmpty(content)){
            // Null or empty content returns null without encoding.
            return null;
        }
        // A zero or negative size cannot produce a bitmap.
        if(widthPix <= 0 || heightPix <= 0){
            // Returns null for these sizes before any encoding is attempted.
            return null;
        }
        try {
            // Each hint is added only when its string is non-empty, so a null or empty value
            // leaves zxing's default for that setting.
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            /** 字符转码格式设置 */
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            /** 容错率设置 */
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            /** 空白边距设置 */
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            // Pixels are stored row by row, so cell (x, y) lands at y * widthPix + x; for a width
            // of 200, cell (3, 2) is index 403.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        //判断是否需要黑色点
                        pixels[y * widthPix + x] = color_black;
                    }else{
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }
            // ARGB_8888 keeps the alpha channel of the supplied colours.
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws a WriterException, so callers get null for both bad
        // input and encoder failure.
        return null;
    }
}
