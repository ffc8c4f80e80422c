package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	public static final String TAG = "AESUtils";

	public static String encrypt(final String seed, final String data) {
		String rst = null;
		byte[] rawKey = null;
		byte[] encrypted = null;
		try {
			rawKey = AesUtils.deriveKey(seed.getBytes());
			encrypted = AesUtils.aesEncrypt(rawKey, data.getBytes());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (encrypted != null) {
			rst = AesUtils.bytesToHex(encrypted);
		}
		return rst;
	}

	public static String decrypt(final String seed, final String data) {
		String rst = null;
		byte[] rawKey = null, decrypted = null;
		try {
			rawKey = AesUtils.deriveKey(seed.getBytes());
			decrypted = AesUtils.aesDecrypt(rawKey, AesUtils.hexToBytes(data));
			rst = new String(decrypted);
		} catch (final Exception e) {
		}
		return rst;
	}

	private static byte[] deriveKey(final byte[] seed) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		final SecretKey sKey = kgen.generateKey();
		return sKey.getEncoded();
	}

	private static byte[] aesEncrypt(final byte[] raw, final byte[] clear)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));
		final byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static byte[] aesDecrypt(final byte[] raw, final byte[] encrypted)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				new byte[cipher.getBlockSize()]));
		final byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	public static String stringToHex(final String str) {
		return bytesToHex(str.getBytes());
	}

	public static String hexToString(final String hex) {
		return new String(hexToBytes(hex));
	}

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

	private static void appendHexByte(final StringBuffer sb, final byte b) {
		sb.append("0123456789ABCDEF".charAt(b >> 4 & 0x0F)).append(
				"0123456789ABCDEF".charAt(b & 0x0F));
	}
}
