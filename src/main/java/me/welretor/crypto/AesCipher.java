package me.welretor.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Decrypts Base64 text encrypted with an AES transformation (such as "AES/ECB/PKCS5Padding").
 */
public class AesCipher {

    private final String transformation;

    public AesCipher(String transformation) {
        this.transformation = transformation;
    }

    /**
     * @param encrypted Base64 (no line breaks) of the ciphertext
     * @return the UTF-8 plain text
     * @throws GeneralSecurityException when the key does not decrypt the text
     */
    public String decrypt(String encrypted, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
