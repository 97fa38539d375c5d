/*
 * Encodes a bitmap as single-line Base64 text of its JPEG bytes, or returns null for a null
 * bitmap.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapAndStringUtils {

    /**
     * 图片转成Base64字符串(JPEG, 不换行), bitmap为null时返回null
     */
    public static String convertIconToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail JPEG allows; JPEG has no alpha channel, so
        // transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP leaves out line breaks, so the whole image is one unbroken string.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
