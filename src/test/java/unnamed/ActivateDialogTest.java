package unnamed;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cydador.go.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The top-up dialog as shown: amounts and methods are picked, then the activation code is sent. */
@RunWith(RobolectricTestRunner.class)
public class ActivateDialogTest {

    @Test
    public void pickingAmountsAndMethodsThenActivating() {
        // A bare FragmentActivity is enough to host the dialog.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        new ActivateDialog().show(activity.getSupportFragmentManager(), ActivateDialog.TAG);
        // Idling runs the pending fragment transaction, so the dialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A method picked before an amount asks for the amount; after one, it says nothing.
        dialog.findViewById(R.id.alipay).performClick();
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        // Clears the toasts, so the count below only sees toasts after the amount is picked.
        ShadowToast.reset();
        dialog.findViewById(R.id.d1200).performClick();
        dialog.findViewById(R.id.wxpay).performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        // The activation card (turned off for touch; a click still runs its branch) puts the
        // activation page into the dialog's container.
        dialog.findViewById(R.id.active_card).performClick();
        dialog.findViewById(R.id.activation).performClick();
        // An empty code is refused before anything else is checked.
        assertEquals("输入激活码为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit)).setText("1234");
        dialog.findViewById(R.id.activation).performClick();
        assertEquals("此功能正在开发中", ShadowToast.getTextOfLatestToast());
    }
}
