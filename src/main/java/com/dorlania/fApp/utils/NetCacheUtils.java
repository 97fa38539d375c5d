/*
 * Fetches an image over HTTP GET and decodes it into a bitmap, returning null on any failure.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetCacheUtils {

    /**
     * 网络下载图片, 失败返回null
     */
    public Bitmap downLoadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after five seconds; the call blocks, so it must run
            // off the main thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Only a 200 reply is decoded; any other status falls through to null.
            if (conn.getResponseCode() == 200) {
                // decodeStream itself returns null if the bytes are not an image.
                return BitmapFactory.decodeStream(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // This runs after decoding on success too, because the finally block runs once the
                // return value has been computed.
                conn.disconnect();
            }
        }
        return null;
    }
}
