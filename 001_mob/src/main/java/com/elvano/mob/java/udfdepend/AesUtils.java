/*
 * Encrypts and decrypts text with AES in CBC mode and PKCS5 padding, exchanging ciphertext as
 * Base64 strings. getInstance hands out one shared object and rebuilds it when a different key or
 * IV is requested. That object holds two ciphers, initialised once in the constructor and reused
 * by encode and decode.
 */
package com.elvano.mob.java.udfdepend;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesUtils {

    /**
     * Shared by all callers and replaced wholesale by getInstance whenever the requested key or IV
     * differs, so a caller holding an older reference keeps its older ciphers.
     */
    private static volatile AesUtils instance = null;
    private String charset = "UTF-8";
    private String KEY = "";
    private String IV = "";
    private Cipher ENCRYPT_CIPHER = null;
    private Cipher DECRYPT_CIPHER = null;

    private AesUtils() {
    }

    /**
     * Under the standard JCE rules for AES, the key bytes must be 16, 24 or 32 long and the IV
     * must be 16 bytes, or init throws. The key bytes use the platform default charset, while the
     * IV bytes use UTF-8.
     */
    private AesUtils(String key, String iv) throws Exception {
        KEY = key;
        IV = iv;

        // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        String CBC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
        ENCRYPT_CIPHER = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
        DECRYPT_CIPHER = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
        String KEY_ALGORITHM = "AES";
        SecretKey secretKey = new SecretKeySpec(KEY.getBytes(), KEY_ALGORITHM);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes(charset));

        ENCRYPT_CIPHER.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        DECRYPT_CIPHER.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
    }

    /**
     * Synchronized because encode and decode each reuse one stateful Cipher. doFinal returns the
     * cipher to its initialised state, so the same key and IV serve every call.
     */
    public synchronized String decode(final String msg) throws Exception {
        // 解密BASE64中的内容
        byte[] data = Base64.decodeBase64(msg);
        return new String(DECRYPT_CIPHER.doFinal(data), this.charset);
    }

    /**
     * Key and IV are fixed for the instance, so the same plaintext always produces the same Base64
     * output.
     */
    public synchronized String encode(final String msg) throws Exception {
        byte[] data = ENCRYPT_CIPHER.doFinal(msg.getBytes(this.charset));
        return Base64.encodeBase64String(data);
    }

    public static synchronized AesUtils getInstance(String key, String iv) throws Exception {

        if(instance == null) {
            synchronized (AesUtils.class){
                if(instance == null){
                    instance = new AesUtils(key, iv);
                }
            }

        } else {
            // When the same key and IV are requested again, the existing instance is returned
            // without rebuilding its ciphers.
            if (key.equals(instance.KEY) && iv.equals(instance.IV)) {
                return instance;
            } else {
                instance = new AesUtils(key,iv);
            }
        }

        return instance;
    }


}
