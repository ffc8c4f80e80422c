/*
 * The background sleep is the whole wait. A caller that gets the reply cancels the task, and
 * either ending dismisses the dialog on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * 订单提交后等待服务器回复：显示进度框，收到回复时被取消，最多等 20 秒。
 */
public class PaymentTask extends AsyncTask<Void, Void, Void> {
	private static final long WAIT_MS = 20000;
	private final ProgressDialog progressDialog;

	public PaymentTask(Activity activity) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在提交订单，请稍候...");
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Cancelling with interruption ends this sleep early, and onCancelled then runs instead of
		// onPostExecute.
		try {
			Thread.sleep(WAIT_MS);
		} catch (InterruptedException e) {
			// 回复已到，任务被取消
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}
}
