package com.cydador.go.app.content.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ResourceDrawable;

public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		notifyDisplayed(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		notifyDisplayed(previousDrawable, false);
	}

	private static void notifyDisplayed(Drawable drawable, final boolean displayed) {
		// Layered and animated drawables are walked recursively so every nested resource drawable
		// gets the flag; other types are ignored.
		if (drawable instanceof ResourceDrawable) {
			((ResourceDrawable) drawable).setDisplayed(displayed);
		} else if (drawable instanceof LayerDrawable) {
			// 遍历LayerDrawable的Drawables
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDisplayed(layerDrawable.getDrawable(i), displayed);
			}
		} else if (drawable instanceof AnimationDrawable) {
			// 遍历AnimationDrawable的Frames
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			for (int i = 0, z = animationDrawable.getNumberOfFrames(); i < z; i++) {
				notifyDisplayed(animationDrawable.getFrame(i), displayed);
			}
		}
	}
}
