package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector for one listener, double taps included.
 */
public class TouchHelper {
	private final GestureDetector detector;

	public TouchHelper(Context context, GestureDetector.SimpleOnGestureListener listener) {
		// The detector takes the listener as its double-tap listener too.
		detector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
