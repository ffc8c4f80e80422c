/*
 * Builds an AlertDialog from the UpdateInfo passed in the arguments under "Record" and shows its
 * notes. The positive button checks the active network. On Wi-Fi it starts UpdateDownloadTask with
 * the package address and the app's external Downloads folder, passing the importance flag. On any
 * other network, or with none, it shows UpdateWarningDialog instead. The negative button only
 * closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

/**
 * 发现新版本：显示新版本的说明，确认后在Wi-Fi下下载安装包；不在Wi-Fi下时先提示流量。
 */
public class UpdateDialog extends DialogFragment {

    public static UpdateDialog newInstance(UpdateInfo record) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putParcelable("Record", record);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 重要更新在下载失败时退出
        final UpdateInfo record = getArguments().getParcelable("Record");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("版本更新").setMessage(record.getInfo());
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no connection, and that case
                // goes to the warning branch just as mobile data does.
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    String saveDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
                    // execute takes the package URL first and the save folder second.
                    new UpdateDownloadTask(getActivity(), record.isImportant()).execute(record.getApkUrl(), saveDir);
                } else {
                    new UpdateWarningDialog().show(getFragmentManager(), "UpdateWarning");
                }
            }
        });
        builder.setNegativeButton("以后再说", null);
        return builder.create();
    }
}
