/*
 * Stand-in for the wheel widget library's listener (no registry serves the library): told when a
 * drag of a WheelView starts and when it ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
