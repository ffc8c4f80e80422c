package com.cydador.go.app.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import unnamed.Direction;

/**
 * A row of buttons, one per item, that slides into a RelativeLayout from one side. The action gets
 * the tapped Button, so it reads the item from the button's text.
 */
public class ActionSheet extends LinearLayout {

	/**
	 * Fixed height in dp; at a density of 2.0 it becomes 96 px.
	 */
	private static final int HEIGHT_DP = 48;

	public ActionSheet(Context context, AttributeSet attrs, List<String> items) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (String item : items) {
			Button button = new Button(context);
			button.setText(item);
			// Each button takes the width of its text and the full height of the row.
			addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The height is known before show, so the caller can place the sheet by its bottom.
		int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, height));
	}

	/**
	 * Sets the listener on every button built in the constructor; a later call replaces it on each
	 * one.
	 */
	public void setAction(View.OnClickListener action) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(action);
		}
	}

	/**
	 * Adds the sheet to root at the given top, against the given side (Left, else Right), and
	 * slides it in from that side.
	 */
	public void show(ViewGroup root, Direction side, int top) {
		// Copies the width and height set in the constructor. The alignment rule and top margin
		// only apply if root is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLayoutParams());
		params.topMargin = top;
		params.addRule(side == Direction.Left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		// A view that already has a parent cannot be added again, so a sheet can be shown only
		// once.
		root.addView(this, params);
		// Starts one full sheet width past the chosen edge (-1 for left, 1 for right) and ends in
		// place.
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, side == Direction.Left ? -1 : 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		slide.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
		startAnimation(slide);
	}
}
