/*
 * Registers and unregisters receivers on the application context rather than on a screen's
 * context. On Android 13 and later, receivers are marked not exported.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 在应用内接收网络服务发出的广播（服务以本应用包名限定广播，清单中的接收器同样能收到）。
 */
public class BroadcastHelper {
	private final Context appContext;

	private BroadcastHelper(Context context) {
		appContext = context.getApplicationContext();
	}

	/** 只持有应用的 Context，每次取得的实例都注册在同一处。 */
	public static BroadcastHelper getInstance(Context context) {
		return new BroadcastHelper(context);
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Throws if the receiver is not registered on the application context. Registering through
		// one instance and unregistering through another still works because both hold that same
		// context.
		appContext.unregisterReceiver(receiver);
	}
}
