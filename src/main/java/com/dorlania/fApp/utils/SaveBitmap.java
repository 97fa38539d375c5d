/*
 * Saves bitmaps as JPEG files in a picture folder on external storage and returns their paths.
 * getSDPath checks that storage is mounted, isExistsFilePath builds and creates the folder from
 * that path, and saveBitmap writes into the folder. Each step returns null when storage is not
 * mounted.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmap {

    /**
     * SD卡路径, 没有SD卡时返回null
     */
    public static String getSDPath() {
        // Only the fully mounted state counts, so read-only storage also gives null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * 图片文件夹, 不存在时创建; 没有SD卡时返回null
     */
    public static String isExistsFilePath() {
        String sdPath = getSDPath();
        if (sdPath == null) {
            return null;
        }
        File file = new File(sdPath + "/fApp/picture");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 保存到图片文件夹, 返回文件路径, 失败返回null
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        String filePath = isExistsFilePath();
        // A null bitmap is refused here, after the folder may already have been created.
        if (filePath == null || bitmap == null) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File file = new File(filePath, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100, so any transparent areas are lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The path is the folder plus the name, for example <sd path>/fApp/picture/a.jpg.
        return file.getPath();
    }
}
