/*
 * Each method receives the view on which the swipe happened; the method name gives the direction
 * the finger moved.
 */
package android.vsoft.khosachnoi.swipe;

import android.view.View;

/**
 * Receives the swipes that ActivitySwipeDetector recognises on a view.
 */
public interface SwipeInterface {

	public void left2right(View v);

	public void right2left(View v);

	public void top2bottom(View v);

	public void bottom2top(View v);
}
