/*
 * On first creation it starts ContactWithService with the order number and a reply action, then
 * waits for that action's broadcast. The receiver parses the reply and replaces the dialog's
 * waiting text with a success note or the server's error. The receiver stays registered on the
 * application context from onCreate to onDestroy.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cydador.go.app.network.ContactWithService;

/**
 * 支付完成后向服务器确认订单（q确认支付MP），并显示服务器的答复。
 */
public class PayConfirmDialog extends DialogFragment {
	public static final String REPLY_ACTION = "com.cydador.go.msg.pay.reply";

	private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResultHolder holder = XmlParser.getInstance().parsePacket(intent.getStringExtra("Msg"));
			AlertDialog dialog = (AlertDialog) getDialog();
			// A reply that cannot be parsed, or that arrives while no dialog exists, is dropped.
			if (holder == null || dialog == null) return;
			dialog.setMessage(holder.status.equals("q确认支付MP成功")
					? "支付已确认，请退出重新进入以更新数据！" : holder.getString("Error"));
		}
	};

	public static PayConfirmDialog newInstance(String orderNo) {
		PayConfirmDialog dialog = new PayConfirmDialog();
		Bundle args = new Bundle();
		args.putString("订单号", orderNo);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadcastHelper.getInstance(getActivity()).registerReceiver(replyReceiver,
				new IntentFilter(REPLY_ACTION));
		// After a configuration change the fragment comes back with saved state, so the request is
		// sent only on first creation and not again.
		if (savedInstanceState == null) {
			Intent intent = new Intent(getActivity(), ContactWithService.class);
			// Naming an Action makes the service broadcast its reply under that action instead of
			// sending it to a Messenger.
			intent.putExtra("Action", REPLY_ACTION);
			intent.putExtra("Cmd", "q确认支付MP");
			intent.putExtra("订单号", getArguments().getString("订单号"));
			getActivity().startService(intent);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("确认支付")
				.setMessage("正在与服务器同步数据...")
				.setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	public void onDestroy() {
		BroadcastHelper.getInstance(getActivity()).unregisterReceiver(replyReceiver);
		super.onDestroy();
	}
}
