/*
 * Caches bitmaps as PNG files in a folder on external storage, one file per URL named after the
 * URL's hashCode. Reads decode the file if it exists, and writes create the folder when needed.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDcardCacheUtils {

    /**
     * 缓存文件: SD卡/fApp/cache/url的hashCode
     */
    private File getCacheFile(String url) {
        // Two URLs with the same hashCode map to the same file; a negative hash gives a name
        // starting with a minus sign.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/fApp/cache", String.valueOf(url.hashCode()));
    }

    public Bitmap getBitmapFromSDcardCache(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            // decodeFile returns null if the file cannot be decoded, as well as when it is absent.
            return BitmapFactory.decodeFile(file.getPath());
        }
        return null;
    }

    public void addBitmapToSDcardCache(String url, Bitmap bitmap) {
        File file = getCacheFile(url);
        // The folder is made on the first write; if mkdirs fails, opening the file throws and the
        // error is logged below.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Write errors are only logged, and the URL is left without a cache entry.
            e.printStackTrace();
        }
    }
}
