/*
 * Draws each picture of the Gallery scaled about its own centre, full size when centred and
 * shrinking linearly to three quarters at one picture width or more away; enabling static
 * transformations makes the framework call getChildStaticTransformation for every child it draws.
 */
package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * The product image strip: a Gallery whose pictures shrink the further they are from the centre.
 */
public class GalleryFlow extends Gallery {

	private static final float MIN_SCALE = 0.75f;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = Math.max(1, child.getWidth());
		// Distance in picture widths: a gallery 480 wide and a child 200 wide at left 240 has its
		// centre at 340, so the distance is 100 / 200 = 0.5 and the scale is 1 - 0.25 * 0.5 =
		// 0.875.
		float distance = Math.abs(getWidth() / 2f - (child.getLeft() + childWidth / 2f)) / childWidth;
		float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, distance);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		t.getMatrix().setScale(scale, scale, childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
