// Stands in for WheelView of the android-wheel library (kankan.wheel.widget), which no package
// registry serves: a vertical picker over an AbstractWheelTextAdapter. It shows three rows, the
// current item in the middle between its neighbours (faded). Tapping the upper or lower third moves
// one item up or down, dragging moves one item per row height. Every change of the current item is
// reported to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private static final float NEIGHBOUR_ALPHA = 0.4f;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private float lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Sets the items; the current item is kept, moved onto the last item if the list got shorter. */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to {@code index}, kept within the items, and tells the listeners if it changed. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int newItem = Math.max(0, Math.min(index, count - 1));
        if (newItem == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = newItem;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, newItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        int count = viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int index = currentItem - 1; index <= currentItem + 1; index++) {
            View row;
            if (index < 0 || index >= count) {
                // An empty place keeps the current item in the middle row.
                row = viewAdapter.getItem(currentItem, this);
                row.setVisibility(INVISIBLE);
            } else {
                row = viewAdapter.getItem(index, this);
                row.setAlpha(index == currentItem ? 1f : NEIGHBOUR_ALPHA);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        float rowHeight = getHeight() / 3f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (rowHeight > 0 && Math.abs(dy) >= rowHeight) {
                    // Dragging up brings the following items into the middle.
                    setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
                    lastY = event.getY();
                    dragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    if (event.getY() < rowHeight) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() > 2 * rowHeight) {
                        setCurrentItem(currentItem + 1);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
