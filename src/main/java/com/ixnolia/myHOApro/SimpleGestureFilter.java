package com.ixnolia.myHOApro;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells the listener of swipes (1 up, 2 down, 3 left, 4 right) and double taps, from the touch
 * events the activity hands over in dispatchTouchEvent.
 */
public class SimpleGestureFilter {

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private final SimpleGestureListener listener;
	private final int minDistance;
	private float downX, downY;
	private long lastTapTime;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.listener = listener;
		// a swipe covers at least a fifth of the screen's width
		this.minDistance = context.getResources().getDisplayMetrics().widthPixels / 5;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		if (Math.abs(dx) >= minDistance && Math.abs(dx) > Math.abs(dy)) {
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		} else if (Math.abs(dy) >= minDistance) {
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		} else if (event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
			lastTapTime = 0;
			listener.onDoubleTap();
			return true;
		} else {
			lastTapTime = event.getEventTime();
			return false;
		}
		lastTapTime = 0;
		return true;
	}
}
