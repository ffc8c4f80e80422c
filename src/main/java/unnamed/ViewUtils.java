package unnamed;

import android.view.View;

public class ViewUtils {

	/**
	 * Redraws the view on the next animation frame (Android 4.1 and above), else as soon as it can.
	 */
	public static void invalidate(View view) {
		// postInvalidateOnAnimation exists only from API 16, so older devices fall back.
		if (SdkVersion.hasJellyBean()) {
			view.postInvalidateOnAnimation();
		} else {
			view.postInvalidate();
		}
	}
}
