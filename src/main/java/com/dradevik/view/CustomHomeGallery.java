/*
 * Wraps the gallery's selection and click listeners in two single-method callbacks. A main-thread
 * Handler drives a self-reposting timer that advances the selection every four seconds. The timer
 * runs only between startTimer and cancelTimer or detachment, and it skips a step while a finger
 * is down.
 */
package com.dradevik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The home banner: a PhotoGallery that reports the selected and the tapped banner, and moves on to
 * the next banner by itself while the timer runs (back to the first after the last).
 */
public class CustomHomeGallery extends PhotoGallery {

	private static final long INTERVAL = 4000;

	/** true while a finger is down on the gallery */
	public boolean isTouch = false;

	private ItemChange mItemChange;
	private OnItemClick mItemClick;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (!isTouch && count > 1) {
				// With 3 banners and the third selected, (2 + 1) % 3 gives 0, back to the first.
				// One banner or none never moves.
				setSelection((getSelectedItemPosition() + 1) % count);
			}
			// It reposts even when it skipped a step, so a touch only pauses advancing and does
			// not end the timer.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public interface ItemChange {
		void change(int position);
	}

	public interface OnItemClick {
		void click(int position);
	}

	public CustomHomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mItemChange != null) {
					mItemChange.change(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItemClick != null) {
					mItemClick.click(position);
				}
			}
		});
	}

	public void setOnItemChanged(ItemChange itemChange) {
		mItemChange = itemChange;
	}

	public void setOnItemClick(OnItemClick itemClick) {
		mItemClick = itemClick;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Set before super dispatches, so the flag holds even when a child view consumes the
		// touch.
		if (action == MotionEvent.ACTION_DOWN) {
			isTouch = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouch = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void startTimer() {
		// Removing first keeps a single repost chain; two chains would advance twice per interval.
		cancelTimer();
		mHandler.postDelayed(mTimerTask, INTERVAL);
	}

	public void cancelTimer() {
		mHandler.removeCallbacks(mTimerTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the Handler from holding and moving the view once it leaves the window.
		cancelTimer();
		super.onDetachedFromWindow();
	}
}
