/*
 * Turns a Base64 string from the server back into text by AES/CBC decryption, using a fixed key
 * and IV taken as UTF-8 bytes.
 */
package com.dorrorel.sc.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器下发的手机号经 AES/CBC/PKCS5Padding 保护并做 Base64；desCBCEncrypt 还原成明文号码。
 */
public class AESUtils {
	/**
	 * AES/CBC needs the IV to be exactly 16 bytes, and the key's byte length picks the AES key
	 * size.
	 */
	private static final String KEY = "dorrorelsc_key16";
	private static final String IV = "dorrorelsc_iv_16";

	public static String desCBCEncrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		// Invalid Base64, a mismatched key or bad padding throws, and the exception goes to the
		// caller; a null argument is not checked here.
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
