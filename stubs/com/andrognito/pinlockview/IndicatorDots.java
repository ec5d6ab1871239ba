// Stand-in for the PIN lock view library, which is not served by any registry: one dot per PIN
// digit, filled for each digit entered. Type 0 shows every dot; other types show only the
// entered ones.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    public static final int TYPE_FIXED = 0;

    private int indicatorType = TYPE_FIXED;
    private int filled;

    /**
     * The attributes reach only LinearLayout here, and the dots are always 14dp and white; the
     * library's IndicatorDots reads dot diameter, spacing and drawables from them.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        updateDots(filled);
    }

    void setPinLength(int pinLength) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }

    void updateDots(int filled) {
        this.filled = filled;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean isFilled = i < filled;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(2, Color.WHITE);
            shape.setColor(isFilled ? Color.WHITE : Color.TRANSPARENT);
            dot.setBackground(shape);
            dot.setSelected(isFilled);
            dot.setVisibility(isFilled || indicatorType == TYPE_FIXED ? VISIBLE : GONE);
        }
    }
}
