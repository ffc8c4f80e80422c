/*
 * Lists each stored user by real name, followed by a last row for adding a user, and reports
 * choices to the host activity through OnUserManagerListener. Tapping a user row passes its
 * accountId, and tapping the last row passes null. Swiping a user row left offers delete, which
 * removes the user from UserStore and from the list and passes DEL. Rows map to users by their
 * position in queryAllUsers, so both handlers query the store again and compare names before
 * acting.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cydador.go.app.R;

import java.util.ArrayList;
import java.util.List;

public class UserManagerDialog extends DialogFragment {
    public static final String TAG = "UserManagerDialog";
    /**
     * Created in onCreateView and used later by the row and menu handlers.
     */
    private UserStore userStore;
    private OnUserManagerListener listener;

    public interface OnUserManagerListener {
        void onUserSelected(String danzhuId);
    }
    
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // No-title dialog style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//Get dialog parameters and apply layout.
    	WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    	params.dimAmount = 0.5f;
    	params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    	params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	getDialog().getWindow().setAttributes(params);
    	getDialog().setCanceledOnTouchOutside(false);

    	userStore = new UserStore(getActivity());
        View view = inflater.inflate(R.layout.dialog_user_manager, container);
        
        //Apply dialog title
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText("用户管理");

        //Close button to dismiss.
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Row order follows queryAllUsers; both handlers rely on the same order when they query
		// again.
		List<UserInfo> userList = userStore.loginDao.queryAllUsers();
        final List<String> list = new ArrayList<String>();
		for(UserInfo user:userList)
			list.add(user.realName);
		// Add "new user" option
		list.add("新增用户");

        // Only the last, new-user row gets type 1, which lets the swipe menu treat it differently.
        // For example, with three users position 3 is type 1 and positions 0 to 2 are type 0.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_user_item, R.id.tv_name, list){
        	@Override
            public int getViewTypeCount() {
                return 2;
            }
        	@Override
            public int getItemViewType(int position) {
                if(position == getCount() - 1) {
                    return 1;
                }
                return 0;
            }
        };
		
		final SwipeMenuListView userList_lv = (SwipeMenuListView) view.findViewById(R.id.user_list);
		// Keeps the list at least half the screen height even when there are few rows.
		userList_lv.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 2);
        userList_lv.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only type 0 rows get a delete item, so the new-user row has an empty menu.
                switch(menu.getViewType()) {
                case 0:
                    // set item background
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    		0x25)));
                    // set item width
                    deleteItem.setWidth(dpToPx(90));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                    break;
                }
            }
        };

        userList_lv.setMenuCreator(creator);
        userList_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch(index) {
					case 0:
						// Delete
						String name = (String) userList_lv.getAdapter().getItem(position);
						// The store is queried again, and its entry at this position must have the
						// row's name, so a list out of step with the store deletes nothing.
						// Removing a user row never moves the new-user row from the last place.
						UserInfo user = userStore.loginDao.queryAllUsers().get(position);
						if(user.realName.equals(name)){
							userStore.removeUser(user.accountId);
							// Removed by position: another row may have the same name.
							list.remove(position);
							adapter.notifyDataSetChanged();
							// DEL tells the host that a user was removed rather than selected.
							listener.onUserSelected("DEL");
						}
						break;
				}
				// Returning false lets the library close the swipe menu after the click.
				return false;
			}
		});
        userList_lv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        userList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The new-user row reports null instead of an account id.
            	if(parent.getAdapter().getItemViewType(position)==1){
                    // new user item
            		listener.onUserSelected(null);
            	}
            	else{
            		String name = (String) parent.getAdapter().getItem(position);
            		// Same position-and-name check as delete; on a mismatch the tap is ignored.
            		UserInfo user = userStore.loginDao.queryAllUsers().get(position);
            		if(user.realName.equals(name)){
                        listener.onUserSelected(user.accountId);
            		}
            	}
            }

        });

		return view;
    }
    
    /**
     * Scales density-independent pixels by the screen density and truncates the result. For
     * example, 90 dp at density 2.0 gives 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity without this listener fails here on attach instead of at the first
            // tap.
            listener = (OnUserManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUserManagerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to a detached activity is kept.
        listener = null;
    }

}
