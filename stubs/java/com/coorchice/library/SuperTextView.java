// Stands in for SuperTextView of the SuperTextView library (com.coorchice.library), which no package
// registry serves: a TextView drawn on a rounded frame. The frame is a GradientDrawable background
// with a 1dp stroke in the text's colour and 4dp corners; setStrokeColor recolours the stroke.
package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {

    private final GradientDrawable frame = new GradientDrawable();
    private final int strokeWidth;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = Math.round(density);
        frame.setCornerRadius(4 * density);
        frame.setStroke(strokeWidth, getCurrentTextColor());
        setBackground(frame);
    }

    public void setStrokeColor(int strokeColor) {
        frame.setStroke(strokeWidth, strokeColor);
        invalidate();
    }
}
