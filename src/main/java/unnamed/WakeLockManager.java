/*
 * Caches one partial wake lock per tag in a process-wide concurrent map, so every caller using a
 * tag shares the same lock.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

import org.jboss.netty.util.internal.ConcurrentHashMap;

public class WakeLockManager {

    static final ConcurrentHashMap<String, PowerManager.WakeLock> locks = new ConcurrentHashMap<>();

    public static PowerManager.WakeLock getWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakelock;
        if (!locks.containsKey(tag)) {
            // putIfAbsent returns the lock another thread stored first, or null when this call
            // stored the new one, which is then read back below.
            wakelock = locks.putIfAbsent(tag, pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag));
            if (wakelock != null) {
                return wakelock;
            }
        }
        wakelock = locks.get(tag);
        return wakelock;
    }
}
