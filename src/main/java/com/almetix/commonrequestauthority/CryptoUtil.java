/*
 * AES helpers for licence data. getCipher derives the key from any key string; encrypt returns
 * Base64 text as bytes; decrypt reverses that. decrypt turns every failure into null, so callers
 * test for null instead of catching exceptions.
 */
package com.almetix.commonrequestauthority;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权数据的加解密：AES，密钥由密钥串的SHA-256摘要得出，密文以Base64文本表示（flags为Base64的标志位）
 */
class CryptoUtil {

	private static Cipher getCipher(int mode, String key) throws Exception {
		// Only the first 16 of the 32 SHA-256 bytes are used, giving an AES-128 key; the same key
		// string always gives the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
		return cipher;
	}

	// 加密，返回Base64文本的字节
	public static byte[] encrypt(String text, String key, int flags) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		// With flags 0 (DEFAULT), android.util.Base64 inserts line breaks; NO_WRAP, used by
		// LicenseCipher, leaves them out.
		return Base64.encode(data, flags);
	}

	// 解密，无法解密时返回null
	public static String decrypt(String text, String key, int flags) {
		try {
			byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, flags));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			if (AppRegister.DEBUG)
				Log.v("AppRegister", "decrypt failed:" + e.toString());
			return null;
		}
	}
}
