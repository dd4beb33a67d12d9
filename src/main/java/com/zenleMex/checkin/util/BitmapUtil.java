/*
 * Compresses a bitmap to JPEG at quality 100 and returns the bytes; the size is kept, but any
 * transparency is lost because JPEG has no alpha.
 */
package com.zenleMex.checkin.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * 图片压缩为JPEG字节
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
