package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A zoom animation in time: after setTarget the progress runs from 0 to the target over the short
 * animation time, and each isRunning call moves it on to the present moment.
 */
public class ZoomAnimator {
	private final Interpolator interpolator = new DecelerateInterpolator();
	private final int duration;
	private boolean finished = true;
	private long startTime;
	private float target;
	private float progress;

	public ZoomAnimator(Context context) {
		// Milliseconds, taken from the system's short animation time.
		duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * reset(true) stops at the current progress; reset(false) resumes against the old start time.
	 */
	public void reset(boolean finished) {
		this.finished = finished;
	}

	public void setTarget(float target) {
		this.target = target;
		startTime = SystemClock.elapsedRealtime();
		progress = 0;
		finished = false;
	}

	/**
	 * Returns true while there is a step to show; the last step sets the progress to the target.
	 */
	public boolean isRunning() {
		if (finished) {
			return false;
		}
		// Example: with a 200 ms duration, 100 ms in gives t = 0.5, decelerated to 0.75, so a
		// target of 2 shows 1.5.
		float t = (float) (SystemClock.elapsedRealtime() - startTime) / duration;
		// Past the end the progress snaps to the exact target, and one last true lets the caller
		// draw it.
		if (t >= 1) {
			finished = true;
			progress = target;
		} else {
			progress = target * interpolator.getInterpolation(t);
		}
		return true;
	}

	public float getProgress() {
		return progress;
	}
}
