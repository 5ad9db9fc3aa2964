/*
 * A single static helper with no state; each call draws a fresh IV, so the same input encrypts
 * differently every time, and a reader must take the first 16 decoded bytes as the IV.
 */
package ad.mediation;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the log upload: AES-128/CBC keyed by the first 16 bytes of SHA-256(key), a random IV in front of the
 * cipher text, all as one Base64 line.
 */
public class CryptoUtils {
    public static String encrypt(String key, String plain) throws GeneralSecurityException {
        // Cutting the 32-byte digest to 16 bytes selects AES-128, and a key string of any length
        // maps to exactly 16 key bytes.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Layout: bytes 0–15 are the IV, then the PKCS5-padded body, whose length is a multiple of
        // 16; for example, 20 plain bytes give 32 body bytes and 48 in all before Base64.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
