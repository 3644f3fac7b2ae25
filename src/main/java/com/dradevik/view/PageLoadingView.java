package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page's loading indicator: a Rotate3dImageView, spinning from the moment it is created until
 * stopAnimation().
 */
public class PageLoadingView extends Rotate3dImageView {

	public PageLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
