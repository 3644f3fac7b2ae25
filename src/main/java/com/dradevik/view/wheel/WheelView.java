/*
 * Draws a picker column of adapter texts, five rows around the current item over a tinted band.
 * Drags move the items directly through moveBy, while flings feed a Scroller that mAnimator polls
 * every 16 ms. Both end by bringing mOffset back to zero, through justify when a pixel or more is
 * left. moveBy turns each whole item height of offset into a new mCurrentItem through setItem,
 * which notifies the change listeners. Scroll listeners hear once when the first drag or fling
 * starts and once when the animator settles.
 */
package com.dradevik.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dradevik.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: shows the adapter's items in a column with the current one in the middle band.
 * Dragging or flinging turns it; when it comes to rest it snaps onto the nearest item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 400;
	private static final int FRAME_DELAY = 16;

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	/** how far the items are moved down from their resting place, in pixels */
	private float mOffset = 0;
	/**
	 * Set by the first drag or fling and cleared only when the animator settles, so started and
	 * finished are each sent once per turn.
	 */
	private boolean mScrolling = false;
	/**
	 * Last Scroller y applied, so each frame moves only the difference; it is reset to 0 before
	 * every fling or snap because both start at y 0.
	 */
	private int mLastScrollY;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBandPaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			moveBy(y - mLastScrollY);
			mLastScrollY = y;
			// After a snap, the leftover is under half a pixel, so the next pass settles instead
			// of snapping again.
			if (more) {
				postDelayed(this, FRAME_DELAY);
			} else if (Math.abs(mOffset) >= 1) {
				justify();
			} else {
				mOffset = 0;
				invalidate();
				if (mScrolling) {
					mScrolling = false;
					// Iterates over a copy so a listener may add listeners while being called.
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
						listener.onScrollingFinished(WheelView.this);
					}
				}
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mBandPaint.setColor(0x3300AA00);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling or snap, so the finger takes over from the
				// current offset.
				mScroller.forceFinished(true);
				removeCallbacks(mAnimator);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old y minus the new one, so a finger moving down gives a
				// negative value and the items move down.
				moveBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollY = 0;
				// The fling has no bounds; in a non-cyclic list the clamp in moveBy stops it at
				// the ends.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postDelayed(mAnimator, FRAME_DELAY);
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mOffset = 0;
		invalidate();
	}

	public void setCurrentItem(int index) {
		mOffset = 0;
		setItem(index);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	/** The interpolator of the snap onto the nearest item. */
	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		mScroller = new Scroller(getContext(), interpolator);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// At 16sp on a 1.5 density screen the text is 24 px, so a row is 48 px and the view asks
		// for 240 px.
		return (int) (mTextPaint.getTextSize() * 2);
	}

	/** Selects index (wrapped when cyclic, else kept inside the list) and tells the listeners. */
	private void setItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 5 items, -1 becomes 4 when cyclic and 0 otherwise, and 7 becomes 2 or 4.
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by dy pixels; every item height passed selects the next item. */
	private void moveBy(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mOffset += dy;
		if (!mCyclic) {
			// Positive offset brings earlier items down, so it is kept within current rows above
			// and count - 1 - current rows below; with 10 items, current 2 and 48 px rows, that is
			// -336 to 96.
			mOffset = Math.max(-(count - 1 - mCurrentItem) * itemHeight, Math.min(mCurrentItem * itemHeight, mOffset));
		}
		// Rounding switches items past half a row: with offset 30 and 48 px rows, current drops by
		// one and the offset becomes -18. The new item is then drawn at -18, where it already was.
		int steps = Math.round(mOffset / itemHeight);
		if (steps != 0) {
			mOffset -= steps * itemHeight;
			setItem(mCurrentItem - steps);
		}
		invalidate();
	}

	/** Snaps onto the nearest item. */
	private void justify() {
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(-mOffset), JUSTIFY_DURATION);
		postDelayed(mAnimator, FRAME_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Ends a drag with a snap; a fling started by this same event leaves the Scroller running,
		// so mAnimator takes over instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()
				&& mScrolling) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mBandPaint);
		int count = getItemsCount();
		float baseline = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		// Runs i from -3 to 3, one row beyond each edge, so rows sliding in are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			// The count check keeps the modulo away from zero; without items every index fails the
			// range test and nothing is drawn.
			if (mCyclic && count > 0) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mTextPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			// Row i sits i rows from the centre, moved by mOffset; the baseline term centres the
			// glyphs on that y.
			canvas.drawText(mAdapter.getItemText(index), getWidth() / 2f, centerY + i * itemHeight + mOffset + baseline,
					mTextPaint);
		}
	}
}
