// Stands in for AbstractWheelTextAdapter of the android-wheel library (kankan.wheel.widget.adapters),
// which no package registry serves: gives a WheelView one view per item, showing the item's text.
// The view is inflated from the item layout (setItemResource) and the text goes into its TextView
// (setItemTextResource); without an item layout the view is a plain TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** The view showing item {@code index}. */
    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView textView;
        if (itemResourceId != 0) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            textView = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
        } else {
            textView = new TextView(context);
            view = textView;
        }
        textView.setText(getItemText(index));
        configureTextView(textView);
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
    }
}
