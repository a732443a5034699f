/*
 * Turns raw touch events on a view into four swipe callbacks on a SwipeInterface. The down point
 * is stored on ACTION_DOWN and compared with the lift point on ACTION_UP. Move events are ignored,
 * so a finger that goes away and comes back counts as no swipe.
 */
package android.vsoft.khosachnoi.swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports swipes. The point where the finger went down is remembered; when
 * it is lifted after travelling more than MIN_DISTANCE pixels, the direction of the longer
 * travel is reported. Events are never consumed, so a list still scrolls and gets its clicks; the
 * lift that ends a reported horizontal swipe is handed on as ACTION_CANCEL, so it is not a click.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {
	static final int MIN_DISTANCE = 100;
	private SwipeInterface activity;
	private float downX, downY;

	public ActivitySwipeDetector(SwipeInterface activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			// Ties go horizontal: a travel of 150 across and 150 down reports left2right, not
			// top2bottom.
			if (Math.abs(deltaX) >= Math.abs(deltaY)) {
				// The travel must be strictly greater than 100 pixels: exactly 100 reports
				// nothing.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					if (deltaX > 0)
						activity.left2right(v);
					else
						activity.right2left(v);
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else {
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					if (deltaY > 0)
						activity.top2bottom(v);
					else
						activity.bottom2top(v);
				}
			}
			break;
		}
		}
		return false;
	}
}
