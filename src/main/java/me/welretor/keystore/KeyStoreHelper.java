package me.welretor.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A password-protected key store for the app's secret key. Each alias holds an AES-256 key,
 * kept in the private preferences file PREFS_NAME wrapped (AES-GCM) with a key derived from the
 * alias's password. The key can only be read back with that password.
 */
public class KeyStoreHelper {

    public static final String PREFS_NAME = "app_keystore";

    private final SharedPreferences store;

    public KeyStoreHelper(Context context) {
        store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean containsAlias(String alias) {
        return store.contains(alias);
    }

    public void deleteKey(String alias) {
        store.edit().remove(alias).commit();
    }

    /**
     * Creates a new key under the alias, replacing any key there.
     *
     * @return the password that opens the new key
     */
    public String createKey(String alias) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();

        SecureRandom random = new SecureRandom();
        byte[] passwordBytes = new byte[32];
        random.nextBytes(passwordBytes);
        String password = Base64.encodeToString(passwordBytes, Base64.NO_WRAP);

        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, wrappingKey(password), new GCMParameterSpec(128, iv));
        byte[] wrapped = cipher.doFinal(key.getEncoded());
        byte[] entry = new byte[iv.length + wrapped.length];
        System.arraycopy(iv, 0, entry, 0, iv.length);
        System.arraycopy(wrapped, 0, entry, iv.length, wrapped.length);

        if (!store.edit().putString(alias, Base64.encodeToString(entry, Base64.NO_WRAP)).commit()) {
            throw new GeneralSecurityException("Could not store key " + alias);
        }
        return password;
    }

    /**
     * The key stored under the alias.
     *
     * @throws GeneralSecurityException when there is no such key or the password does not open it
     */
    public SecretKey getSecretKey(String alias, String password) throws GeneralSecurityException {
        String stored = store.getString(alias, null);
        if (stored == null) {
            throw new GeneralSecurityException("No key under alias " + alias);
        }
        byte[] entry = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, wrappingKey(password), new GCMParameterSpec(128, entry, 0, 12));
        return new SecretKeySpec(cipher.doFinal(entry, 12, entry.length - 12), "AES");
    }

    private static SecretKey wrappingKey(String password) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
