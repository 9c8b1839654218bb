/*
 * Stand-in for the wheel widget library's listener (no registry serves the library): told when the
 * current item of a WheelView changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
