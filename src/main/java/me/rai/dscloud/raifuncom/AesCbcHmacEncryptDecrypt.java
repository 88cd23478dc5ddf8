package me.rai.dscloud.raifuncom;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with an HMAC-SHA256 tag. The keys and the format below are defined here, not taken from
 * the server, so anything that must read or write these strings (the server, QR codes read by
 * ZxingActivity) uses this class. It needs only the JDK, so it also runs on a plain JVM.
 *
 * Format: URL-safe Base64 without padding of IV (16 bytes) | ciphertext | HMAC-SHA256 of IV and
 * ciphertext (32 bytes). URL-safe, because ApiService puts the result into query strings without
 * encoding it.
 */
public class AesCbcHmacEncryptDecrypt {

    private static final byte[] AES_KEY = Base64.getDecoder().decode("n/xd/4H4r3BeXALvIzUJMokg9KM96H1tf81VKSmISxQ=");
    private static final byte[] HMAC_KEY = Base64.getDecoder().decode("i+HUd6ufoZ0vMacvo4QKskCwwSnzQ0DuDrlRU7d9nGY=");

    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 32;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh random IV is used for every call, so the same text encrypts differently each time.
     */
    public static String EncryptAES(String str) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));

        byte[] mac = mac(iv, encrypted);

        byte[] out = new byte[iv.length + encrypted.length + mac.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        System.arraycopy(mac, 0, out, iv.length + encrypted.length, mac.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    /**
     * Never returns null and never throws. Anything that is not a string made by EncryptAES (bad
     * Base64, too short, wrong tag, bad padding) gives "".
     */
    public static String DecryptAES(String str) {
        try {
            byte[] in = Base64.getUrlDecoder().decode(str);
            if (in.length < IV_LENGTH + IV_LENGTH + MAC_LENGTH) return "";

            byte[] iv = Arrays.copyOfRange(in, 0, IV_LENGTH);
            byte[] encrypted = Arrays.copyOfRange(in, IV_LENGTH, in.length - MAC_LENGTH);
            byte[] mac = Arrays.copyOfRange(in, in.length - MAC_LENGTH, in.length);
            // The tag is checked before decrypting, so altered input is never decrypted.
            if (!MessageDigest.isEqual(mac, mac(iv, encrypted))) return "";

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] mac(byte[] iv, byte[] encrypted) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(HMAC_KEY, "HmacSHA256"));
        mac.update(iv);
        mac.update(encrypted);
        return mac.doFinal();
    }
}
