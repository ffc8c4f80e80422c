/*
 * Builds a recharge page of radio buttons, all routed to one click handler: three fixed amounts,
 * two payment methods and a card-activation option that starts disabled. Picking an amount stores
 * it as text in a field. Picking a payment method before any amount only shows a short toast
 * asking for an amount. Choosing activation swaps this fragment for an ActivateFragment inside the
 * same parent view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cydador.go.app.R;

public class ChargeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ChargeFragment";

    /**
     * Null until an amount button is clicked while checked, or until d500 starts checked in the
     * layout. The payment branches read it only to test for null.
     */
    private String amount;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge, container, false);
        RadioButton d500 = (RadioButton) view.findViewById(R.id.d500);
        d500.setOnClickListener(this);
        // A button checked by default in the layout gets no click, so its amount is recorded here.
        if (d500.isChecked()) {
            amount = "500";
        }
        RadioButton d1200 = (RadioButton) view.findViewById(R.id.d1200);
        d1200.setOnClickListener(this);

        RadioButton d3000 = (RadioButton) view.findViewById(R.id.d3000);
        d3000.setOnClickListener(this);

        RadioButton alipay = (RadioButton) view.findViewById(R.id.alipay);
        alipay.setOnClickListener(this);

        RadioButton wxpay = (RadioButton) view.findViewById(R.id.wxpay);
        wxpay.setOnClickListener(this);

        RadioButton activeCard = (RadioButton) view.findViewById(R.id.active_card);
        // While disabled the button delivers no clicks, so the activation branch in onClick cannot
        // run.
        activeCard.setEnabled(false);
        activeCard.setOnClickListener(this);


        return view;
    }

    public void onClick(View v) {
        final int id = v.getId();
        // Every view given this listener is a RadioButton, so the cast holds. Each branch acts
        // only when the click left its button checked.
        boolean isChecked = ((RadioButton) v).isChecked();
        switch (id) {
            case R.id.d500:
                if (isChecked) amount = "500";
                break;
            case R.id.d1200:
                if (isChecked) amount = "1200";
                break;
            case R.id.d3000:
                if (isChecked) amount = "3000";
                break;
            case R.id.alipay:
                if (isChecked && amount == null) {
                    Toast.makeText(getActivity(), "请选择充值金额", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wxpay:
                if (isChecked && amount == null) {
                    Toast.makeText(getActivity(), "请选择充值金额", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.active_card:
                if (isChecked) activateCard();
                break;
            default:
                break;
        }
    }

    private void activateCard() {
        // The activation page takes this page's place in the dialog's container; r7 places
        // fragments only in the activity's own views, so the view is moved in by hand.
        ViewGroup container = (ViewGroup) getView().getParent();
        ActivateFragment activate = new ActivateFragment();
        getFragmentManager().beginTransaction().remove(this).add(activate, ActivateFragment.TAG).commit();
        // Runs the transaction at once so the new fragment has built its view before getView() is
        // read below.
        getFragmentManager().executePendingTransactions();
        container.removeAllViews();
        container.addView(activate.getView());
    }

}
