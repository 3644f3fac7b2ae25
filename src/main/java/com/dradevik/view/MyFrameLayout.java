/*
 * Slides its content sideways with a Scroller. slide moves it right by the screen width minus the
 * left view's width, back moves it the same distance left, and computeScroll applies each step.
 * init must run first, since both read the left view's width.
 */
package com.dradevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class MyFrameLayout extends FrameLayout {

	Scroller mMyScroller;
	View mLeftView;

	Context mContext;

	int distance;

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mMyScroller = new Scroller(context);
		this.mContext = context;
	}

	public void init(View v) {
		this.mLeftView = v;
	}

	public void slide() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		distance = width - mLeftView.getWidth();
		// With a 1080-pixel screen and a 300-pixel left view, distance is 780 and the scroll ends
		// at x = -780, shifting the content right.
		mMyScroller.startScroll(mMyScroller.getCurrX(), 0, -distance, 0);
		invalidate();
	}

	public void back() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		distance = width - mLeftView.getWidth();
		mMyScroller.startScroll(mMyScroller.getCurrX(), 0, distance, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mMyScroller.computeScrollOffset()) {
			scrollTo(mMyScroller.getCurrX(), 0);
			invalidate();
		}
		super.computeScroll();
	}
}
