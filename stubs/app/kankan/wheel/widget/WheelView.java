/*
 * Small working replacement of the wheel widget library's WheelView (no registry serves the
 * library), with only the members the app calls. It is a list of the adapter's items showing
 * visibleItems rows: a tap on an item, or setCurrentItem, makes it current and tells the changing
 * listeners; a drag tells the scrolling listeners, and the item left in the middle becomes current.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's WheelView extends View, draws its items itself and takes its own WheelViewAdapter
 * in setViewAdapter; this stub is a ListView and takes a ListAdapter.
 */
public class WheelView extends ListView {

	private int visibleItems = 5;
	private int currentItem = 0;
	private boolean dragging = false;
	private Drawable foreground;
	private GradientDrawable topShadow, bottomShadow;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurrentItem(position);
			}
		});
		setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == SCROLL_STATE_TOUCH_SCROLL && !dragging) {
					dragging = true;
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingStarted(WheelView.this);
				} else if (state == SCROLL_STATE_IDLE && dragging) {
					dragging = false;
					setCurrentItem(getFirstVisiblePosition() + getChildCount() / 2);
					for (OnWheelScrollListener l : scrollingListeners)
						l.onScrollingFinished(WheelView.this);
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foreground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	public void setViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (getAdapter() == null || index < 0 || index >= getAdapter().getCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			View item = getAdapter().getView(0, null, this);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(item.getMeasuredHeight() * visibleItems,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View current = getChildAt(currentItem - getFirstVisiblePosition());
		if (foreground != null && current != null) {
			foreground.setBounds(current.getLeft(), current.getTop(), current.getRight(), current.getBottom());
			foreground.draw(canvas);
		}
		if (topShadow != null && getChildCount() > 0) {
			int h = getChildAt(0).getHeight();
			topShadow.setBounds(0, 0, getWidth(), h);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, getHeight() - h, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}
}
