/*
 * Shows the agreement text from a string resource in an AlertDialog whose single button only
 * closes it; it takes no arguments and keeps no state.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cydador.go.app.R;

/**
 * 用户信息使用协议，由新增用户对话框中的链接打开。
 */
public class UserAgreementDialog extends DialogFragment {

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("用户信息使用协议")
                .setMessage(R.string.agreement)
                .setPositiveButton("确定", null)
                .create();
    }
}
