/*
 * Builds an RSA KeyFactory and a SHA1WithRSA Signature and hands them, with the UTF-8 bytes of
 * data, to JNISecurity.hash. It returns the result Base64-encoded.
 */
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.util.JNISecurity;
import com.torbedor.iReader.tools.Base64Util;
import com.torbedor.iReader.tools.LogUtil;

import java.security.KeyFactory;
import java.security.Signature;

public class RsaHasher {
	public static String hash(String data) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] result = JNISecurity.hash(Signature.getInstance("SHA1WithRSA"), keyFactory, data.getBytes("utf-8"));
			return Base64Util.encode(result);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}
}
