// Stand-in for the design library's Snackbar, which no registry here serves: a bar at the bottom
// of the screen with the message (TextView R.id.snackbar_text) and an action button, removed
// after its time or when the action is tapped.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydador.go.app.R;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final int LONG_MILLIS = 2750;

    private final FrameLayout parent;
    private final LinearLayout bar;
    private final Button actionView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            parent.removeView(bar);
        }
    };

    private Snackbar(FrameLayout parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(24, 24, 24, 24);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionView = new Button(parent.getContext());
        actionView.setVisibility(View.GONE);
        bar.addView(actionView);
    }

    /** Shows on the screen's content frame, the outermost frame above the given view. */
    public static Snackbar make(View view, int resId, int duration) {
        FrameLayout frame = null;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof FrameLayout) {
                frame = (FrameLayout) v;
                if (frame.getId() == android.R.id.content) break;
            }
        }
        // The duration argument is ignored: this stub always hides the bar after LONG_MILLIS,
        // unlike the design library's Snackbar, which uses the given duration.
        return new Snackbar(frame, view.getResources().getText(resId));
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                hide.run();
            }
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public View getView() {
        return bar;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(hide, LONG_MILLIS);
    }
}
