/*
 * Queues a Wi-Fi-only system download of a version-info file into the app's external files folder.
 * A receiver registered in the constructor handles completion broadcasts, keeping only the one
 * whose id matches the last enqueue, then shows a toast if the download succeeded. unregister must
 * later be called on the same context to release the receiver.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class ResourceUpdater {
	private Context context;
	/**
	 * Id returned by the most recent enqueue, and 0 before startDownload runs.
	 */
	private long downloadId;
	public static final String TAG = "ResDownloadManager";
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			
			// Completion broadcasts arrive for every download in the system, so any other id is
			// ignored.
			if (id != downloadId) {
				Log.v(ResourceUpdater.TAG, "Ingnoring unrelated download " + id);
				return;
			}
			
			DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
               query.setFilterById(id);
			
			Cursor cursor = manager.query(query);
			// No row means the system no longer has a record of this download.
			if (!cursor.moveToFirst()) {  
				Log.e(TAG, "Empty row");
				cursor.close();
				return;
			}
			
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

			// Failed or otherwise unsuccessful downloads end here without a toast.
			if (DownloadManager.STATUS_SUCCESSFUL != status) {
				Log.w(TAG, "Download Failed");
				cursor.close();
				return;
			}
			
			cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));  
			cursor.close();
			Toast.makeText(context, "completed download", Toast.LENGTH_SHORT).show();
        }
    };  

	public ResourceUpdater(Context context) {
		this.context = context;
		context.registerReceiver(downloadReceiver, 
								 new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void startDownload() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://dl.example/VersionInfo.xml"));
		// Restricted to Wi-Fi, so on other networks the download waits.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setTitle("资源更新");
		request.setDescription("安装包下载");
		request.setVisibleInDownloadsUi(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// A null type puts the file directly in the app's external files root, named
		// VersionInfo.xml.
		request.setDestinationInExternalFilesDir(context, null, "VersionInfo.xml");
		DownloadManager manager = (DownloadManager) context
			.getSystemService(Context.DOWNLOAD_SERVICE);
		// Overwrites any earlier id, so only the latest request's completion is handled.
		downloadId = manager.enqueue(request);
	}
	
	/**
	 * Pairs with the registration in the constructor. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	public void unregister() {
		context.unregisterReceiver(downloadReceiver);
	}
}
