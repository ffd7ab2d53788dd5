package me.welretor.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads keys kept for encrypting small secrets (the session timeout PIN). Each alias in the
 * private preferences file PREFS_NAME holds Base64(iv[12] + AES-GCM ciphertext of the raw AES key),
 * wrapped with the key SHA-256(password bytes, UTF-8).
 */
public class KeyStoreHelper {

    public static final String PREFS_NAME = "crypto_keystore";

    private final SharedPreferences store;

    public KeyStoreHelper(Context context) {
        store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasKey(String alias) {
        return store.contains(alias);
    }

    /**
     * @throws GeneralSecurityException when there is no such key or the password does not open it
     */
    public SecretKey getKey(String alias, String password) throws GeneralSecurityException {
        String stored = store.getString(alias, null);
        if (stored == null) {
            throw new GeneralSecurityException("No key under alias " + alias);
        }
        byte[] entry = Base64.decode(stored, Base64.NO_WRAP);
        SecretKey wrappingKey = new SecretKeySpec(
                MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, wrappingKey, new GCMParameterSpec(128, entry, 0, 12));
        return new SecretKeySpec(cipher.doFinal(entry, 12, entry.length - 12), "AES");
    }
}
