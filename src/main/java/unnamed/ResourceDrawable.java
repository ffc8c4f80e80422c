package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the views showing it (RecyclingImageView tells it) and recycles its
 * bitmap once the last of them lets it go.
 */
public class ResourceDrawable extends BitmapDrawable {
	private int displayCount = 0;
	private boolean hasBeenDisplayed = false;

	public ResourceDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * The bitmap is wrapped with Resources.getSystem(), so its density comes from the system
	 * resources, not the app's.
	 */
	public ResourceDrawable(BitmapDrawable drawable) {
		this(Resources.getSystem(), drawable.getBitmap());
	}

	public synchronized void setDisplayed(boolean displayed) {
		if (displayed) {
			displayCount++;
			hasBeenDisplayed = true;
		} else {
			displayCount--;
		}
		Bitmap bitmap = getBitmap();
		// hasBeenDisplayed stops a "not displayed" call on a drawable that was never shown from
		// recycling its bitmap. The count may drop below zero.
		if (displayCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
