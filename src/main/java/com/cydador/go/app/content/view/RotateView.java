/*
 * Shows a stop image scaled to the screen width, relative to a 1080 px reference width. On each
 * touch-down it rotates the view to -180 degrees over one second about its center and holds that
 * angle, while still passing the event on to ImageView. showBrownStop swaps in a brown version of
 * the image.
 */
package com.cydador.go.app.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import unnamed.BitmapLoader;
import unnamed.NotNull;

public class RotateView extends ImageView {

	private Bitmap stopBitmap;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float scaling = getResources().getDisplayMetrics().widthPixels / 1080.0f;

		stopBitmap = BitmapLoader.loadScaledBitmap(getResources(), "Stop.png", scaling);
		setImageBitmap(stopBitmap);
	}

	public void showBrownStop() {

		float scaling = getResources().getDisplayMetrics().widthPixels / 1080.0f;
		stopBitmap = BitmapLoader.loadScaledBitmap(getResources(), "StopBrown.png", scaling);

		setImageBitmap(stopBitmap);
	}

	@Override
	public boolean onTouchEvent(@NotNull MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRotation();
				break;

			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	private void startRotation() {
		Animation rotateAnim;

		// The pivot uses the larger of the view size and the bitmap size, so a view not yet laid
		// out (size 0) still turns about the image's center.
		int width = Math.max(getWidth(), stopBitmap.getWidth());
		int height = Math.max(getHeight(), stopBitmap.getHeight());

		float xValue = width / 2;
		float yValue = height / 2;

		rotateAnim = new RotateAnimation(0, -180, xValue, yValue);
		rotateAnim.setDuration(1000);
		rotateAnim.setFillAfter(true);

		startAnimation(rotateAnim);
	}
}
