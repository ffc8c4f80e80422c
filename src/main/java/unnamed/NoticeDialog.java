/*
 * Shows a title-less dialog with a close icon and three tabs of text: an introduction, a content
 * description and an about page that carries the app's version. onCreateView builds everything and
 * sizes each text box to half the screen height. Switching tabs scrolls the newly shown text back
 * to its top and repaints the tab backgrounds so the current one stands out.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydador.go.app.R;

public class NoticeDialog extends DialogFragment {

    public static final String TAG = "NoticeDialog";

    /**
     * Stores the rate in the arguments bundle under the key Rate, where it is kept when the
     * fragment manager recreates the dialog.
     */
    public static NoticeDialog newInstance(float rate){
        NoticeDialog dialog = new NoticeDialog();
        Bundle args = new Bundle();
        args.putFloat("Rate",rate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar. A theme of 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String versionName = null;
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // Joins name and code with a dot. For example, versionName 2.3 and versionCode 15 give
            // 2.3.15.
            versionName = info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Used in the about text when the package lookup throws.
            versionName = "1.0";
        }
        View view = inflater.inflate(R.layout.dialog_notice, container);
        ImageView exit = (ImageView) view.findViewById(R.id.close);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        final TabHost tabHost = (TabHost) view.findViewById(R.id.tabHost);
        // setup must run before addTab when the TabHost is inflated from a layout.
        tabHost.setup();
        // These tag strings must match the cases in the tab change listener below, which switches
        // on them.
        tabHost.addTab(tabHost.newTabSpec("Introduction").setIndicator("围棋介绍").setContent(R.id.tab2));
        tabHost.addTab(tabHost.newTabSpec("Content").setIndicator("内容介绍").setContent(R.id.tab3));
        tabHost.addTab(tabHost.newTabSpec("About").setIndicator("关于").setContent(R.id.tab4));
        // Each tab title is kept to one line with marquee ellipsis. It is sized in raw pixels
        // because getDimension already returns pixels.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextSizeMedium));
        }
        updateTabColors(tabHost);
        final TextView introduction = (TextView) view.findViewById(R.id.introduction);
        introduction.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Half the display height in pixels. For example, a 1920-pixel display gives a 960-pixel
        // text box.
        introduction.setHeight(metrics.heightPixels / 2);
        introduction.setText(R.string.introduction);
        final TextView contentText = (TextView) view.findViewById(R.id.content_text);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentText.setHeight(metrics.heightPixels / 2);
        contentText.setText(R.string.content);
        final TextView aboutText = (TextView) view.findViewById(R.id.about);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        aboutText.setHeight(metrics.heightPixels / 2);
        // The about string is a format pattern whose placeholder takes the version text built
        // above.
        aboutText.setText(String.format(getResources().getString(R.string.about), versionName));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "Introduction":
                        introduction.scrollTo(0, 0);
                        break;
                    case "Content":
                        contentText.scrollTo(0, 0);
                        break;
                    case "About":
                        aboutText.scrollTo(0, 0);
                        break;
                }
                // The tab has already switched when this runs, so getCurrentTab reports the new
                // tab.
                updateTabColors(tabHost);
            }
        });
        return view;
    }

    /**
     * Paints the current tab's indicator white and every other indicator one fixed color. It runs
     * once at build time and again on each tab change.
     */
    private void updateTabColors(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View vw = tabHost.getTabWidget().getChildAt(i);
            if (tabHost.getCurrentTab() == i) {
                vw.setBackgroundColor(Color.WHITE);
            } else {
                vw.setBackgroundColor(Color.rgb(0x7d, 0x97, 0x40));
            }
        }
    }
}
