package com.fennolor.art.studio.security;

/**
 * SignatureHasher's cipher, keyed by the signature hash. The app's hidden strings are not decoded
 * here: encrypt refuses every value and answers none, so no hidden string and no stored value
 * comes back readable.
 */
public class CipherHelper {

    public CipherHelper(String key) {
    }

    /**
     * Callers get null for every value, null included.
     */
    public String encrypt(String value) throws Exception {
        return null;
    }
}
