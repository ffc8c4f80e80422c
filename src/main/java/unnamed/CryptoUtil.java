/*
 * Static helpers that run AesCipher with the shared KEY. The IV is either DEFAULT_IV or one built
 * from a string by deriveIv, and decryptBase64 first Base64-decodes its input.
 */
package unnamed;

import android.util.Base64;

public class CryptoUtil {
    // 32-byte AES key, to be provided
    static byte[] KEY = new byte[32];
    static byte[] DEFAULT_IV = new byte[] {
            0x4A, (byte) 0xB4, 0x69, (byte) 0xB5, 0x6D, (byte) 0xB6, 0x6D, (byte) 0xB7,
            0x79, (byte) 0xB8, 0x4C, (byte) 0xB9, 0x75, (byte) 0xBA, 0x6F, (byte) 0xBB,
    };
    
    public static byte[] encrypt(String source) {
        return new AesCipher(DEFAULT_IV).encrypt(source, KEY);
    }
    
    public static String decrypt(byte[] source) {
        return new AesCipher(DEFAULT_IV).decrypt(source, KEY);
    }
    
    /**
     * Returns null, without trying to decrypt, when either argument is null or empty.
     */
    public static String decryptBase64(String key, String base64Content) {
        if (key != null && !key.equals("") &&
                base64Content != null && !base64Content.equals("")) {
            return new AesCipher(deriveIv(key)).decrypt(
                    Base64.decode(base64Content, Base64.DEFAULT), KEY);
        }
        
        return null;
    }
    
    private static byte[] deriveIv(String key) {
        // Each character of key replaces one IV byte, cut to its low 8 bits, up to the IV length.
        // A shorter key keeps the remaining default bytes; for example, a 3-character key replaces
        // only bytes 0 to 2.
        byte[] newiv = DEFAULT_IV.clone();
        for (int i = 0; i < DEFAULT_IV.length && i < key.length(); i++) {
            newiv[i] = (byte) key.charAt(i);
        }
        return newiv;
    }
}
