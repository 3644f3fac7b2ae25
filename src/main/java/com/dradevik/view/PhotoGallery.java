/*
 * Extends the platform Gallery so that a fling steps one item, as a D-pad key press does. An
 * optional IPhotoGalleryListener is told of each single tap, and of each fling before it moves the
 * gallery.
 */
package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoGallery extends Gallery {

	public PhotoGallery(Context context) {
		super(context);
	}

	public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface IPhotoGalleryListener {
		public void handleAnim();

		public void handleLogic();

		public void cancelLogic();
	}

	private IPhotoGalleryListener mListener;

	public void setPhotoGalleryListener(IPhotoGalleryListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mListener != null)
			mListener.handleAnim();
		return super.onSingleTapUp(e);
	}

	/**
	 * Turns a fling into a single-item step, like a D-pad key press.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right calls cancelLogic and steps back one item. Any other fling,
		// including one with no horizontal movement, calls handleLogic and steps forward.
		if (e2.getX() > e1.getX()) {
			if (mListener != null)
				mListener.cancelLogic();
			return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
		if (mListener != null)
			mListener.handleLogic();
		return super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

}
