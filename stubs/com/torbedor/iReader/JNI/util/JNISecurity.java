package com.torbedor.iReader.JNI.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;

/**
 * Stand-in for the native request signer. The signing key lives only in the native library,
 * which cannot be had, and no key is made here: every call is refused.
 */
public class JNISecurity {

    public static byte[] hash(Signature signature, KeyFactory keyFactory, byte[] data) throws GeneralSecurityException {
        throw new GeneralSecurityException("no signing key: the native signer is not available");
    }
}
