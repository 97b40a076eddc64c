package com.fennolor.art.studio.security;

/**
 * SignatureHasher's cipher, keyed by the signature hash. By the owner's rule the app's hidden
 * strings are not decoded: encrypt refuses every value, so SignatureHasher's own fallback returns
 * each value as given.
 */
public class CipherHelper {

    public CipherHelper(String key) {
    }

    public String encrypt(String value) throws Exception {
        throw new UnsupportedOperationException("CipherHelper refuses: hidden strings stay as given");
    }
}
