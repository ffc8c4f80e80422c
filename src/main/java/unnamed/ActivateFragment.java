/*
 * Builds the activation-code screen: it inflates fragment_activate and wires a click on the
 * activation view to check the edit box. Either outcome only shows a short toast, and the code
 * that was typed is sent nowhere.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydador.go.app.R;

public class ActivateFragment extends Fragment {

    public static final String TAG = "ActivateFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate, container, false);
        EditText editText = view.findViewById(R.id.edit);
        TextView activation = view.findViewById(R.id.activation);
        activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is compared with "" only, so a code made of spaces counts as filled and
                // gets the second toast.
                if ("".equals(editText.getText().toString())) {
                    Toast.makeText(getActivity(), "输入激活码为空", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "此功能正在开发中", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
