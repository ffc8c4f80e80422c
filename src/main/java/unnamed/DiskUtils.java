package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk helpers for PackedResource's cache: the cache directory and cache-safe keys.
 */
public class DiskUtils {

  /**
   * The app's external cache directory when external storage is mounted, else the internal one,
   * with the given subdirectory.
   */
  public static File getCacheDir(Context context, String uniqueName) {
    // Mounted storage can still return a null external cache directory, so the internal one is the
    // fallback.
    File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        ? context.getExternalCacheDir() : null;

    return new File(base != null ? base : context.getCacheDir(), uniqueName);
  }

  /**
   * The MD5 of the key in lower-case hex, so any key becomes a valid DiskLruCache key.
   */
  public static String hashKey(String key) {
    try {
      StringBuilder sb = new StringBuilder();

      for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
        // Negative bytes print unsigned, so -1 becomes "ff" and the 16 digest bytes give 32
        // characters.
        sb.append(String.format("%02x", b));
      }

      return sb.toString();
    }
    catch (NoSuchAlgorithmException e) {
      return String.valueOf(key.hashCode());
    }
  }
}
