package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big-picture browser: a PhotoGallery, one picture per fling.
 */
public class MyGallery extends PhotoGallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
