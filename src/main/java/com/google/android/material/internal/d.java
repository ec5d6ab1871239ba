package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.zalteno.socialhub.R;

public class d extends LinearLayoutCompat {
    boolean b;
    private final Rect d_4;
    private final Rect e_4;
    private Drawable c;
    private int f_3;
    protected boolean a_5;

    public d(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public d(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.d_4 = new Rect();
        this.e_4 = new Rect();
        this.f_3 = 119;
        this.a_5 = true;
        this.b = false;
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        this.f_3 = typedArray.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.f_3);
        Drawable drawable = typedArray.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null)
            setForeground(drawable);
        this.a_5 = typedArray.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        typedArray.recycle();
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable drawable = this.c;
        if (drawable != null) {
            if (this.b) {
                this.b = false;
                Rect rect1 = this.d_4;
                Rect rect2 = this.e_4;
                int i = getRight() - getLeft();
                int j = getBottom() - getTop();
                if (this.a_5) {
                    rect1.set(0, 0, i, j);
                    Gravity.apply(this.f_3, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), rect1, rect2);
                    drawable.setBounds(rect2);
                } else {
                    rect1.set(getPaddingLeft(), getPaddingTop(), i - getPaddingRight(), j - getPaddingBottom());
                    Gravity.apply(this.f_3, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), rect1, rect2);
                    drawable.setBounds(rect2);
                }
            }
            drawable.draw(canvas);
        }
    }

    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.c;
        if (drawable != null)
            drawable.setHotspot(x, y);
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.c;
        if (drawable != null && drawable.isStateful())
            this.c.setState(getDrawableState());
    }

    public Drawable getForeground() {
        return this.c;
    }

    public int getForegroundGravity() {
        return this.f_3;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.c;
        if (drawable != null)
            drawable.jumpToCurrentState();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean bool = this.b;
        this.b = changed | bool;
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.b = true;
    }

    public void setForeground(Drawable newDrawable) {
        Drawable drawable = this.c;
        if (drawable != newDrawable) {
            if (drawable != null) {
                drawable.setCallback(null);
                unscheduleDrawable(this.c);
            }
            this.c = newDrawable;
            if (newDrawable != null) {
                setWillNotDraw(false);
                newDrawable.setCallback(this);
                if (newDrawable.isStateful())
                    newDrawable.setState(getDrawableState());
                if (this.f_3 == 119) {
                    Rect rect = new Rect();
                    newDrawable.getPadding(rect);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    public void setForegroundGravity(int gravity) {
        int i = gravity;
        if (this.f_3 != i) {
            // fall back to start / top when no horizontal / vertical gravity is given
            int j = i;
            if ((0x800007 & i) == 0)
                j = i | 0x800003;
            i = j;
            if ((j & 0x70) == 0)
                i = j | 0x30;
            this.f_3 = i;
            if (i == 119 && this.c != null) {
                Rect rect = new Rect();
                this.c.getPadding(rect);
            }
            requestLayout();
        }
    }

    protected boolean verifyDrawable(Drawable who) {
        return (super.verifyDrawable(who) || who == this.c);
    }
}
