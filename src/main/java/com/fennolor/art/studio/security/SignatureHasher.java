/*
 * Hashes the app's first signing certificate, caches both the Base64 digest and its 16-character
 * prefix, and uses the prefix as the CipherHelper key in encrypt. getSignatureHash must run before
 * getSignatureDigest or getCipher can use the cached fields; each of them calls it when its field
 * is empty. When AppConfig.isEnabled() returns true, the first successful hash also encrypts a
 * fixed byte sequence with that key and compares the result with the full digest. On a mismatch it
 * tags analytics with the current user and schedules an exception on the main thread one second
 * later.
 */
package com.fennolor.art.studio.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.socialconfig.AppState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHasher {
    private String signatureHash;
    private static SignatureHasher instance;
    private CipherHelper cipher;
    private byte[] encodedSecret = "KEY_PLACEHOLDER".getBytes();
    private String fullHash;

    /**
     * Singleton method
     */
    public synchronized static SignatureHasher getInstance() {
        if (instance == null) {
            instance = new SignatureHasher();
        }
        return instance;
    }

    /**
     * Supplies the fixed reference bytes that verifySignature encrypts and compares with the full
     * digest; a fresh array is built on every call.
     */
    private static byte[] getSecretBytes() {
        return new byte[]{0x57, 0x64, 0x78, 0x37, 0x4D, 0x6F, 0x6D, 0x56, 0x63, 0x5A, 0x6B, 0x47, 0x6C, 0x38, 0x48, 0x69, 0x57, 0x68, 0x66, 0x32, 0x51,
                0x78, 0x72, 0x2F, 0x47, 0x42, 0x41, 0x6C, 0x53, 0x6B, 0x39, 0x6F, 0x47, 0x6B, 0x35, 0x36, 0x54, 0x67, 0x65, 0x65, 0x61, 0x72, 0x73, 0x3D};
    }

    /**
     * Returns a unique hash for this application, based on signature certificate,
     * in a format that should be human readable
     *
     * @param c from this context
     * @return the unique hash string
     */
    public String getSignatureHash(Context c) {
        String hash;
        // A cached non-empty prefix short-circuits the lookup, but a null result (no signatures or
        // any exception) is not cached, so the next call tries again.
        if (signatureHash != null && !signatureHash.equals(""))
            return signatureHash;
        try {
            String packageName = c.getPackageName();

            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Reads a public PackageInfo field by reflection, with its name built from bytes, and
            // casts it to Signature[]; a missing field, a wrong type or a null array ends in the
            // generic catch and a null return.
            Signature[] signatures = (Signature[]) PackageInfo.class.getField(new String(new byte[]{0x73, 0x69, 0x67, 0x6E, 0x61, 0x74, 0x75, 0x72, 0x65, 0x73})).get(packageInfo);
            if (signatures.length > 0) {
                // Only the first certificate is hashed, so any further signers do not affect the
                // hash or the cipher key.
                Signature signature = signatures[0];
                // The digest algorithm name is also built from bytes; if the platform lacks it,
                // the NoSuchAlgorithmException branch below makes the method return null.
                MessageDigest md = MessageDigest.getInstance(new String(new byte[]{0x53, 0x48, 0x41}));
                md.update(signature.toByteArray());

                hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                //reduce the hash length so it can be read by humans
                fullHash = hash;
                // substring needs at least 16 characters; Base64 of a digest of 12 or more bytes
                // gives that (12 bytes encode to exactly 16 characters).
                hash = hash.substring(0, 16);
                // Caching before verification matters: verifySignature encrypts through getCipher,
                // which calls back into this method and on the singleton now returns the cached
                // prefix instead of hashing and verifying again.
                signatureHash = hash;
                if (AppConfig.isEnabled()) {
                    verifySignature(c, null);
                }
                return hash;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSignatureDigest(Context c) {
        if (fullHash == null || fullHash.equals("")) {
            // Called only for its side effect of filling fullHash; its return value is ignored.
            this.getSignatureHash(c);
        }
        // Base64.DEFAULT output ends with a line break
        if (fullHash.endsWith("\n")) {
            // Removes only the final character, for example "AbC=\n" becomes "AbC=".
            return fullHash.substring(0, fullHash.length() - 1);
        } else return fullHash;
    }

    // Crashes the app shortly after when the encrypted reference value does not match the certificate hash
    private void verifySignature(final Context c, Integer status) {
        String mSecret = new String(SignatureHasher.getSecretBytes());
        SignatureHasher hasher = SignatureHasher.getInstance();
        // The reference bytes are encrypted with the singleton's cipher, whose key is the
        // 16-character prefix, and the ciphertext must equal the untrimmed fullHash exactly.
        String s = hasher.encrypt(c, mSecret);
        if (!fullHash.equals(s)) {
            // The literal text "null" is sent to analytics when no user, or no user id, is known.
            String userId = "null";
            if (AppState.currentUser != null && AppState.currentUser.userId != null)
                userId = AppState.currentUser.userId;
            Analytics.setUser(c, userId);
            // Posting the throw to the main looper with a 1000 ms delay lets it happen outside
            // this call stack, so the catch blocks in getSignatureHash cannot swallow it.
            final Handler handler = new Handler(Looper.getMainLooper());
            final String message = userId + " | " + fullHash + " | " + c.getPackageName();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.crashlytics.android.Crashlytics.log("Unexpected exception " + message);
                    throw new RuntimeException("Unexpected exception " + message);
                }
            }, 1000);
        }
    }

    private CipherHelper getCipher(Context context) {
        if (cipher == null) {
            // The key is fixed at first use: later calls reuse this CipherHelper even if the
            // cached prefix changes.
            cipher = new CipherHelper(this.getSignatureHash(context));
        }
        return cipher;
    }

    /**
     * Encrypts a given string
     * using the signature unique hash
     *
     * @param c     context c
     * @param value string value
     * @return the encrypted value, or the given value if encryption fails
     */
    public String encrypt(Context c,String value) {
        String data = value;
        CipherHelper cipherHelper = this.getCipher(c);
        try {
            data = cipherHelper.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
