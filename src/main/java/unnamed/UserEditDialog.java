/*
 * Shows a form for adding a user or editing a stored one. When an id is passed and UserStore finds
 * its record, the form is prefilled and the stored password is decrypted for display. While no
 * email is stored, the dialog talks to the host through one listener in two steps. First, a null
 * submit from onStart asks for the club, which the host passes back through restoreClub. Later,
 * the confirm button sends the validated, trimmed fields as a map. When an email is already
 * stored, confirm only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydador.go.app.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserEditDialog extends DialogFragment {
    public static final String TAG = "UserDialog";

	private RadioGroup genderGroup;
	private EditText nameField;
	private EditText phoneField;
	private EditText emailField;
	private EditText pwdField;
	private CheckBox agreeBox;
	private OnUserDialogListener listener;
	/**
	 * Club id sent on submit. It comes from the stored user or from restoreClub, and stays null
	 * until one of them sets it.
	 */
	private String club;
	/**
	 * Set to true in onCreateView when the stored email is not empty. onStart and the confirm
	 * handler both branch on it, and the fragment lifecycle runs onCreateView before onStart, so
	 * the value is ready when onStart reads it.
	 */
	private boolean emailSet = false;
    /**
     * Receives the entered fields keyed by Chinese labels, or null when the dialog opens without
     * a stored email, to ask for the club.
     */
    public interface OnUserDialogListener {
        void onUserSubmit(Map<String, String> map);
    }
	
    /**
     * A null id marks a new user: onCreateView then shows the add title, leaves every field empty
     * and never reaches the password decryption.
     */
    public static UserEditDialog newInstance(String danzhuId){
    	UserEditDialog fragment = new UserEditDialog();
        Bundle args = new Bundle();
        args.putString("DzID", danzhuId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // No-title dialog style.
        setStyle(STYLE_NO_TITLE, 0);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// While the form is open without a saved email, a null submit asks the host for the club:
    	// the host requests the IP region and fills this dialog through restoreClub, or closes it
    	// on timeout.
    	if(!emailSet){
    		listener.onUserSubmit(null);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Get dialog parameters and apply layout.
    	WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	// Dims the activity behind to half, hides the status bar and stops outside touches from
    	// cancelling, so the form closes through its own buttons or back.
    	params.dimAmount = 0.5f;
    	params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	getDialog().getWindow().setAttributes(params);
    	getDialog().setCanceledOnTouchOutside(false);
    	String danzhuId = getArguments().getString("DzID");

    	//To distinguish if this is a new user or not.
    	boolean isNewUser = danzhuId == null;

        View view = inflater.inflate(R.layout.dialog_user, container);
        
        //Apply dialog title
        TextView tv = (TextView) view.findViewById(R.id.title);
        if(isNewUser)
        	tv.setText("新增用户");
        else
        	tv.setText("用户信息");
        
        //Close button to dismiss.
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		String name = "";
		String email = "";
		String pwd = "";
		String gender = "";
		String phone = "";
		UserInfo user;
    	// The lookup runs only for an existing id. If no record matches, the fields stay empty and
    	// club keeps whatever value it already had.
    	if(!isNewUser && (user = new UserStore(getActivity()).findUser(danzhuId)) != null){
    		name = user.realName;
    		email = user.email;
    		pwd = user.password;
    		gender = user.gender;
    		phone = user.phone;
    		club = user.instituteId;
    	}
		
		//If the user already has an email address, confirming only closes the dialog.
		emailSet = !"".equals(email);

		//Set name field.
		nameField = (EditText) view.findViewById(R.id.name);
		nameField.setText(name);

		//Set phone field.
		phoneField = (EditText) view.findViewById(R.id.phone);
		phoneField.setText(phone);
		
		//Set email field.
		emailField = (EditText) view.findViewById(R.id.email);
		emailField.setText(email);

		//Set password field and decrypt it if not empty.
		pwdField = (EditText) view.findViewById(R.id.pwd);
		// New users skip this step because their pwd stays empty, so decryptBase64 is never called
		// with a null id. Otherwise the user's id is passed along with the stored value.
		if(!"".equals(pwd)){
			String pwdPlain = CryptoUtil.decryptBase64(danzhuId, pwd);
			pwdField.setText(pwdPlain);
		}

		//Set gender radio buttons.
		genderGroup = (RadioGroup) view.findViewById(R.id.gender);
		// A stored gender other than these two values leaves no button checked, and validateInput
		// then refuses to submit until one is picked.
		if(gender.equals("男"))
			genderGroup.check(R.id.man);
		else if(gender.equals("女"))
			genderGroup.check(R.id.woman);

		//Agreement checkbox and clickable link.
		agreeBox = (CheckBox) view.findViewById(R.id.agree);
		TextView linkTv = (TextView) view.findViewById(R.id.privacy);
		linkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Dismissing any dialog already tagged Text keeps at most one agreement dialog on
		        // screen when the link is tapped repeatedly.
		        FragmentTransaction ft = getFragmentManager().beginTransaction();
		        DialogFragment prev = (DialogFragment)getFragmentManager().findFragmentByTag("Text");
		        if(prev != null){
		        	prev.dismiss();
		        }
		        //Create and show the dialog.
		        DialogFragment newFragment = new UserAgreementDialog();
		        newFragment.show(ft, "Text");
			}
		});

        //Confirm button to submit.
        ImageView confirmIv = (ImageView) view.findViewById(R.id.confirm);
        try{
        	// The pressed state is added before the empty state set because a StateListDrawable
        	// uses the first entry whose states match, and the empty set matches every state. In
        	// the reverse order the pressed image would never show. If an asset fails to load, the
        	// button keeps its layout image.
        	StateListDrawable bg = new StateListDrawable();
        	Drawable dw = new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getResources().getAssets(), "OkActive.png"));
        	bg.addState(new int[]{android.R.attr.state_pressed}, dw);
        	dw = new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getResources().getAssets(), "Ok.png"));
        	bg.addState(new int[]{}, dw);
            confirmIv.setImageDrawable(bg);
        }
        catch(IOException e) {
        	e.printStackTrace();
        }
        confirmIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting needs both no stored email and a club that is not the empty string;
				// otherwise confirm only dismisses. A successful submit leaves the dialog open, so
				// closing it is up to the host.
				if(!emailSet && !"".equals(club)){
					if(validateInput()){
		        		String name = nameField.getText().toString().trim();
		        		String email = emailField.getText().toString().trim();
		        		String pwd = pwdField.getText().toString().trim();
		        		String gender = "";
		        		// The checked radio id maps back to the same two gender values used when
		        		// prefilling, or stays empty if neither is checked.
		        		if(genderGroup.getCheckedRadioButtonId() == R.id.man)
		        			gender = "男";
		        		else if(genderGroup.getCheckedRadioButtonId() == R.id.woman)
		        			gender = "女";
		        		String phone = phoneField.getText().toString().trim();
		        		Map<String, String> map = new HashMap<String, String>();
		        		map.put("姓名", name);
	                    map.put("邮箱", email);
		        		map.put("密码", pwd);
		        		map.put("性别", gender);
		        		map.put("所属棋院", club);
		        		map.put("电话", phone);
		        		listener.onUserSubmit(map);
					}
				} else
					dismiss();
			}
		});

        //Cancel button to dismiss.
		ImageView cancelIv = (ImageView) view.findViewById(R.id.cancel);
        try{
        	StateListDrawable bg = new StateListDrawable();
        	Drawable dw = new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getResources().getAssets(), "CancelActive.png"));
        	bg.addState(new int[]{android.R.attr.state_pressed}, dw);
        	dw = new BitmapDrawable(getResources(), BitmapLoader.decodeAsset(getResources().getAssets(), "Cancel.png"));
        	bg.addState(new int[]{}, dw);
        	cancelIv.setImageDrawable(bg);
        }
        catch(IOException e) {
        	e.printStackTrace();
        }
		cancelIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
    }
    
    /**
     * Called by the host with its club lookup result. A null bundle leaves club unchanged; a
     * bundle without the key sets it to null.
     */
    public void restoreClub(Bundle bundle){
    	if(bundle != null)
    		club = bundle.getString("棋战队");
    }

    /**
     * Checks run in a fixed order and show a centred toast only for the first failure, so fixing
     * one field may reveal the next. The email test, run after trimming, only needs an @ and no
     * inner space: a@b passes, a b@c fails.
     */
    private boolean validateInput(){
    	if(!agreeBox.isChecked()){
            Toast message = Toast.makeText(getActivity(), "需接受用户信息使用协议", Toast.LENGTH_SHORT);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
    	}
    	else if("".equals(nameField.getText().toString().trim())){
            Toast message = Toast.makeText(getActivity(), "请输入名字", Toast.LENGTH_SHORT);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
    	}
    	else if(!emailField.getText().toString().trim().contains("@") ||
    			emailField.getText().toString().trim().contains(" ")){
            Toast message = Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
    	}
    	else if("".equals(pwdField.getText().toString().trim())){
            Toast message = Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
    	}
    	else if(genderGroup.getCheckedRadioButtonId() == -1){
            Toast message = Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT);
            message.setGravity(Gravity.CENTER, 0, 0);
            message.show();
    	}
    	else
    		return true;
    	return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach with a clearer message when the host does not implement the
            // listener, since onStart and confirm call it without a null check.
            listener = (OnUserDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to a detached activity.
        listener = null;
    }
}
