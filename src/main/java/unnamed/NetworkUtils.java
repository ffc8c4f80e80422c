/*
 * Static checks of the active network through ConnectivityManager, plus a lookup of the app's own
 * version code.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and the lack of any active network both count as no
		// network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Available only means a connection is possible. isConnected below also requires the
		// connection to be established.
		return info != null && info.isAvailable();
	}

	/**
	 * 网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本应用的版本号(versionCode)
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package lookup fails.
			return 0;
		}
	}
}
