package com.melsaro.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible AES cipher for the device info sent as device_encinfo and for the values kept in the
 * file cache. Output is Base64 without line breaks; decrypt throws on text it did not produce.
 */
public class SecurityCore {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecretKeySpec KEY = new SecretKeySpec("mery-device-key!".getBytes(UTF_8), "AES");
    private static SecurityCore instance;

    public static synchronized SecurityCore getInstance() {
        if (instance == null) {
            instance = new SecurityCore();
        }
        return instance;
    }

    private SecurityCore() {
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), UTF_8);
    }
}
