package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5 padding) with keys given as Base64 text: a public key in X.509 form, a
 * private key in PKCS#8 form. The "LongString" methods split the data into blocks that fit the
 * key and carry the result as Base64 text.
 */
public class RsaUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    static Key publicKey(String base64Key) throws Exception {
        byte[] keyBytes = Base64Util.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    static Key privateKey(String base64Key) throws Exception {
        byte[] keyBytes = Base64Util.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, publicKey(key), data);
    }

    public static String encryptLongStringByPublicKey(String data, String key) {
        try {
            return Base64Util.encode(doFinal(Cipher.ENCRYPT_MODE, publicKey(key), data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static String encryptLongStringByPrivateKey(String data, String key) {
        try {
            return Base64Util.encode(doFinal(Cipher.ENCRYPT_MODE, privateKey(key), data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static String decryptLongStringByPublicKey(String data, String key) {
        try {
            return new String(doFinal(Cipher.DECRYPT_MODE, publicKey(key), Base64Util.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Runs the cipher block by block: encryption takes (key bytes - 11) per block, decryption
     * takes whole key-sized blocks.
     */
    static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
