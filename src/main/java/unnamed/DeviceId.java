package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A per-install UUID kept in a static cache after the first load, so every instance shares one
 * value.
 */
public class DeviceId {
  /**
   * The shared preferences file name.
   */
  protected static final String PREFS_FILE = "device_id.xml";
  /**
   * The key under which the ID is stored in the preferences.
   */
  protected static final String PREFS_KEY = "device_id";
  /**
   * Cached version of the ID. May not be written to the preferences, depending on who has called us.
   */
  protected static volatile UUID cachedId;

  /**
   * Loads the cached ID, or creates one and stores it in the preferences.
   * @param context
   *    The context
   */
  public DeviceId(final Context context) {
    this(context, false, true);
  }

  /**
   * Creates or loads the ID, with settings to control caching behavior.
   *
   * @param context
   *    The current Context or Activity that this method is called from.
   * @param disableLocalCache
   *    If true, ignores any cached or stored ID and creates the ID anew.
   * @param saveToPrefs
   *    If true, a newly created ID is written to the preferences.
   */
  public DeviceId(final Context context,
      final boolean disableLocalCache,
      final boolean saveToPrefs) {
    // Double-checked locking on the volatile cachedId. Preferences are read only by the first
    // caller or by one that disables the cache.
    if (disableLocalCache || (cachedId == null)) {
      synchronized (DeviceId.class) {
        if (disableLocalCache || (cachedId == null)) {
          final SharedPreferences prefs =
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
          final String id = prefs.getString(PREFS_KEY, null);


          // disableLocalCache ignores the stored ID and recomputes it. Together with saveToPrefs
          // it overwrites the stored value.
          if (disableLocalCache || (id == null)) {
            String androidId =
              Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            try {
              // Fall back to the hardware serial when ANDROID_ID is missing or has this value
              if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                // A name-based UUID, so the same ANDROID_ID always yields the same ID.
                cachedId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
              } else {
                String serial = android.os.Build.SERIAL;
                // Hardware serial number
                cachedId = serial != null ?
                    UUID.nameUUIDFromBytes(serial.getBytes("utf8"))
                        : UUID.randomUUID();
              }
            } catch (UnsupportedEncodingException e) {
              // UTF-8 is always supported on the platform.
              throw new RuntimeException(e);
            }
            // Write the value out to the prefs file
            if (saveToPrefs) {
              prefs.edit().putString(PREFS_KEY, cachedId.toString()).apply();
            }
          } else {
            // A malformed stored string makes UUID.fromString throw IllegalArgumentException.
            cachedId = UUID.fromString(id);
          }
        }
      }
    }
  }

  /**
   * Returns the shared static value, which a later instance created with disableLocalCache can
   * replace.
   */
  public UUID getId() {
    return cachedId;
  }
}
