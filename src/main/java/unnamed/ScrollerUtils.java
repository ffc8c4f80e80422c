package unnamed;

import android.widget.OverScroller;

public class ScrollerUtils {

	public static float getVelocity(OverScroller scroller) {
		return scroller.getCurrVelocity();
	}
}
