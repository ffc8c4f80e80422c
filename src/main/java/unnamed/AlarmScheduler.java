/*
 * Schedules and cancels one-shot broadcasts through AlarmManager, keyed only by the intent action,
 * so cancelBroadcast with an action removes the alarm that scheduleBroadcast set for that action.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmScheduler {

    public static void scheduleBroadcast(Context context, String intentAction, long delayTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(intentAction);
        // Request code 0 and an action-only intent give the same PendingIntent for every call with
        // one action, so a new set replaces any alarm still pending for it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME counts from boot; a delay of 30000 fires 30 s after this call.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayTime, pi);
    }

    public static void cancelBroadcast(Context context, String intentAction) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(intentAction);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }
}
