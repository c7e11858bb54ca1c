package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

/**
 * RSA signatures (SHA1withRSA, Base64 text) and RSA encryption with the Base64 keys the callers
 * supply.
 */
public class SignVerifier {

    private static final String ALGORITHM = "SHA1withRSA";

    /**
     * True only when sign is a valid signature of content under the public key.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (content == null || StringUtil.isEmpty(sign) || StringUtil.isEmpty(publicKey)) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify((PublicKey) RsaUtil.publicKey(publicKey));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64Util.decode(sign));
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * The Base64 signature of content with the PKCS#8 private key; null when it cannot sign.
     */
    public static String sign(String content, String privateKey) {
        if (content == null || StringUtil.isEmpty(privateKey)) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign((PrivateKey) RsaUtil.privateKey(privateKey));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64Util.encode(signature.sign());
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * The text encrypted with the public key, as Base64; null on failure.
     */
    public static String encrypt(String content, String publicKey) {
        if (content == null || StringUtil.isEmpty(publicKey)) {
            return null;
        }
        try {
            return Base64Util.encode(RsaUtil.doFinal(Cipher.ENCRYPT_MODE, RsaUtil.publicKey(publicKey), content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Data encrypted with the matching private key, decrypted with the public key, as text; null
     * on failure.
     */
    public static String decryptPub(byte[] data, String publicKey) {
        if (data == null || StringUtil.isEmpty(publicKey)) {
            return null;
        }
        try {
            return new String(RsaUtil.decryptByPublicKey(data, publicKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
