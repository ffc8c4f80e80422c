/*
 * Encrypts and decrypts strings with AES-128 in CBC mode and converts between bytes and uppercase
 * hex. The key is stretched from a passphrase with PBKDF2. encrypt draws a salt and derives the
 * key, aesEncrypt puts a random IV in front of the ciphertext, and the salt, IV and ciphertext are
 * hex-encoded as one string. decrypt splits that string in the same order. Both return null
 * instead of throwing when a step fails.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	public static final String TAG = "AESUtils";

	/**
	 * The output is hex(16-byte salt) + hex(16-byte IV) + hex(ciphertext). For example, "hello" is
	 * 5 bytes and PKCS5 pads it to one 16-byte block, so the 48 bytes become 96 hex characters. On
	 * failure the stack trace is printed and null is returned.
	 */
	public static String encrypt(final String seed, final String data) {
		String rst = null;
		byte[] rawKey = null;
		byte[] encrypted = null;
		// A fresh salt for the key, written in front of the IV and the encrypted data.
		final byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			rawKey = AesUtils.deriveKey(seed.getBytes(), salt);
			encrypted = AesUtils.aesEncrypt(rawKey, data.getBytes());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (encrypted != null) {
			rst = AesUtils.bytesToHex(salt) + AesUtils.bytesToHex(encrypted);
		}
		return rst;
	}

	/**
	 * Expects the layout that encrypt writes: 16 salt bytes, then the IV, then the ciphertext. If
	 * the input is short or malformed, or padding fails after a wrong seed, the exception is
	 * caught and null is returned with nothing logged.
	 */
	public static String decrypt(final String seed, final String data) {
		String rst = null;
		byte[] rawKey = null, decrypted = null;
		try {
			final byte[] bytes = AesUtils.hexToBytes(data);
			rawKey = AesUtils.deriveKey(seed.getBytes(), Arrays.copyOf(bytes, 16));
			decrypted = AesUtils.aesDecrypt(rawKey, Arrays.copyOfRange(bytes, 16, bytes.length));
			rst = new String(decrypted);
		} catch (final Exception e) {
		}
		return rst;
	}

	/**
	 * Runs PBKDF2 with HMAC-SHA1 for 10000 iterations and takes 128 bits of output. The same seed
	 * and salt always give the same 16-byte key, so the salt has to travel with the data.
	 */
	private static byte[] deriveKey(final byte[] seed, final byte[] salt) throws NoSuchAlgorithmException,
			InvalidKeySpecException {
		final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		final PBEKeySpec spec = new PBEKeySpec(new String(seed).toCharArray(), salt, 10000, 128);
		final SecretKey sKey = factory.generateSecret(spec);
		return sKey.getEncoded();
	}

	private static byte[] aesEncrypt(final byte[] raw, final byte[] clear)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A random IV for each message, sent in front of the encrypted data.
		final byte[] iv = new byte[cipher.getBlockSize()];
		new SecureRandom().nextBytes(iv);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		final byte[] encrypted = cipher.doFinal(clear);
		// Copies the IV into a buffer sized for both parts and then the ciphertext after it.
		// aesDecrypt reads the IV back from the first block-size bytes.
		final byte[] ivAndData = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);
		return ivAndData;
	}

	private static byte[] aesDecrypt(final byte[] raw, final byte[] encrypted)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		final int ivLength = cipher.getBlockSize();
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(encrypted, 0, ivLength));
		final byte[] decrypted = cipher.doFinal(encrypted, ivLength, encrypted.length - ivLength);
		return decrypted;
	}

	public static String stringToHex(final String str) {
		return bytesToHex(str.getBytes());
	}

	public static String hexToString(final String hex) {
		return new String(hexToBytes(hex));
	}

	/**
	 * Reads two hex digits of either case per byte. A trailing odd digit is dropped, and a non-hex
	 * pair throws NumberFormatException. "FF" parses to 255, and byteValue() keeps its low 8 bits,
	 * giving -1.
	 */
	public static byte[] hexToBytes(final String hex) {
		final byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bts;
	}

	public static String bytesToHex(final byte[] a) {
		if (a == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer(a.length * 2);
		for (int i = 0; i < a.length; i++) {
			appendHexByte(sb, a[i]);
		}
		return sb.toString();
	}

	/**
	 * b >> 4 sign-extends a negative byte, so the mask is required. For b = -1, (b >> 4) & 0x0F is
	 * 15, which is written as 'F'.
	 */
	private static void appendHexByte(final StringBuffer sb, final byte b) {
		sb.append("0123456789ABCDEF".charAt(b >> 4 & 0x0F)).append(
				"0123456789ABCDEF".charAt(b & 0x0F));
	}
}
