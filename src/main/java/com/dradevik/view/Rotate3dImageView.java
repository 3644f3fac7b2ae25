package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class Rotate3dImageView extends ImageView {

	/**
	 * Each view's own animation, about its own center.
	 */
	private Rotate3d rotate3d = null;

	public Rotate3dImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Rotate3dImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Rotate3dImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Starts an endless spin as soon as the view is created.
	 */
	protected void init(Context context) {
		// Posted so the view has been laid out and getWidth() is known
		post(new Runnable() {

			@Override
			public void run() {
				if (rotate3d == null) {
					rotate3d = createRotate3dAnimation();
				}
				startAnimation(rotate3d);

			}
		});

	}

	private Rotate3d createRotate3dAnimation() {
		// The pivot is this view's center, e.g. 80 px wide gives centerX 40.
		final float centerX = getWidth() / 2.0f;
		final Rotate3d rotation = new Rotate3d(0, 360, centerX, 0.0f, 0.0f,
				true);
		rotation.setDuration(1000);
		// -1 is Animation.INFINITE, so each one-second turn repeats forever.
		rotation.setRepeatCount(-1);
		rotation.setInterpolator(new LinearInterpolator());

		return rotation;
	}
}
