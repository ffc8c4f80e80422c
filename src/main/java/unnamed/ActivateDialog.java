package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydador.go.app.R;

/**
 * Dialog that hosts the charge screen inside R.id.container.
 */
public class ActivateDialog extends DialogFragment {
    public static final String TAG = "ActivateDialog";
    public TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState == null) {
            // Only adds the fragment on a fresh start; after recreation it is restored already,
            // and adding it again would stack a duplicate. r7 has no child fragment manager, and
            // its manager looks containers up in the activity's own views only, so the fragment
            // is added without one and its view is put into R.id.container when the dialog shows.
            getFragmentManager().beginTransaction().add(new ChargeFragment(), "ChargeFragment").commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewGroup container = (ViewGroup) getView().findViewById(R.id.container);
                container.addView(getFragmentManager().findFragmentByTag("ChargeFragment").getView());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_activate, container, false);
        title = view.findViewById(R.id.title);
        title.setText("充值");
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon dismisses the dialog.
                ActivateDialog.this.dismiss();
            }
        });
        return  view ;
    }

}
