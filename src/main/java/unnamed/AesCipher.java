/*
 * Encrypts strings to bytes and decrypts bytes back to strings with AES in CBC mode with PKCS7
 * padding from the BC provider. It uses the IV fixed at construction and a key passed on each
 * call. Both methods print any exception and return null instead of throwing.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private byte[] iv;
    
    public AesCipher(byte[] iv) {
        this.iv = iv;
    }
    public byte[] encrypt(String source, byte[] key) {
        byte[] ret = null;
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
            // The string is turned into bytes with the platform default charset, and decrypt
            // rebuilds it with the same default, so both sides must share that charset.
            ret = cipher.doFinal(source.getBytes());
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
    }
    
    public String decrypt(byte[] source, byte[] key) {
        if (source == null || key == null) {
            return null;
        }
        
        String ret = null;
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            ret = new String(cipher.doFinal(source));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
    }
}
