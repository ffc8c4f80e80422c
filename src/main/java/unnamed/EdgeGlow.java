/*
 * Wraps one EdgeEffect so callers can pull, absorb, size and draw the edge glow without checking
 * the platform level themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.widget.EdgeEffect;

/**
 * The glow drawn at an edge that is pulled or flung past, an EdgeEffect.
 */
public class EdgeGlow {
	private final EdgeEffect effect;

	public EdgeGlow(Context context) {
		effect = new EdgeEffect(context);
	}

	public void pull(float deltaDistance, float displacement) {
		// The two-argument pull, which also takes where along the edge the finger is, exists from
		// Lollipop on. Older versions use only the distance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			effect.onPull(deltaDistance, displacement);
		} else {
			effect.onPull(deltaDistance);
		}
	}

	public void absorb(int velocity) {
		effect.onAbsorb(velocity);
	}

	public boolean isFinished() {
		return effect.isFinished();
	}

	public void finish() {
		effect.finish();
	}

	public void setSize(int width, int height) {
		effect.setSize(width, height);
	}

	public boolean draw(Canvas canvas) {
		return effect.draw(canvas);
	}
}
