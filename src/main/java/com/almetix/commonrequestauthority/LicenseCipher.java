/*
 * Passes through to CryptoUtil with Base64.NO_WRAP, so semicolon codes are single-line text;
 * encrypt may throw, while decrypt returns null on any failure.
 */
package com.almetix.commonrequestauthority;

import android.util.Base64;

/**
 * 分号格式授权数据的加解密，交由CryptoUtil完成
 */
class LicenseCipher {

    public static String encrypt(String text, String key) throws Exception {
        return new String(CryptoUtil.encrypt(text, key, Base64.NO_WRAP), "UTF-8");
    }

    public static String decrypt(String text, String key) {
        return CryptoUtil.decrypt(text, key, Base64.NO_WRAP);
    }
}
