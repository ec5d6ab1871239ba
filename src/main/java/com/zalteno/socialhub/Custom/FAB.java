/*
 * A floating action button that can show text as its icon and a numeric badge in its top right
 * corner. The constructor renders the XML text attributes into a bitmap with createTextBitmap and
 * sets it as the image, then prepares the badge paints and sizes the badge circle; setText,
 * setTextColor and setTextSize rebuild that bitmap. setCount stores the badge number, refreshes
 * its label and, once the view is laid out, starts an overshoot animation whose setAnimation
 * callbacks scale the badge that onDraw paints. The count is saved and restored with the view
 * state through FabSavedState.
 */
package com.zalteno.socialhub.Custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalteno.socialhub.R;

public class FAB extends FloatingActionButton {

    /**
     * Color of a second circle drawn over the badge fill at the same radius, so it tints the whole
     * badge.
     */
    private static final int shadowColor = Color.parseColor("#33000000");
    private static final Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * Defaults for the icon text; XML attributes override them, and each setter below updates one
     * of them so every bitmap rebuild uses the current values of the other two.
     */
    int textColor = Color.WHITE;
    String text = "";
    float textSize = 16f;
    /**
     * Square box of the badge, sized once in the constructor; onDraw only moves it and never
     * resizes it.
     */
    private Rect circleBounds;
    private Rect parentBounds;
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint shadowPaint;
    private int count;
    private String countText;
    private int animDuration;
    /**
     * Badge scale factor, 1 at rest; setAnimation drives it between 0 and 1, and it multiplies
     * both the circle radius and the label size.
     */
    private float scale;
    /**
     * Height of "99+" at baseTextSize; onDraw puts the label baseline half of this below the
     * circle centre.
     */
    private float textHeight;
    private float baseTextSize;
    private ObjectAnimator animator;

    public FAB(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FAB);

        // Only attributes actually set in XML are visited, so unset ones keep the field defaults.
        final int N = styledAttrs.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = styledAttrs.getIndex(i);
            switch (attr) {
                case R.styleable.FAB_text:
                    text = styledAttrs.getString(attr);
                    break;
                case R.styleable.FAB_textColor:
                    textColor = styledAttrs.getInt(attr, Color.WHITE);
                    break;
                case R.styleable.FAB_textSize:
                    // getDimension converts units such as sp or dp into pixels.
                    textSize = styledAttrs.getDimension(attr, 16f);
                    break;
            }
        }
        // Skipped for empty text or a zero size, since either has nothing to show.
        if (!TextUtils.isEmpty(text) && textSize != 0)
            setImageBitmap(createTextBitmap(text, textSize, textColor, context));
        styledAttrs.recycle();

        // With density 2, the badge label is 22 px and the padding around it 4 px.
        float density = getResources().getDisplayMetrics().density;
        baseTextSize = 11f * density;
        float offset = 2f * density;
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        scale = 1f;

        // Initialize our paints for drawing
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(baseTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Pull the color from the background of the View
        ColorStateList colors = getBackgroundTintList();
        // A tint list wins; without one, only a plain ColorDrawable background gives a color, and
        // otherwise the paint keeps its default color.
        if (colors != null) {
            backgroundPaint.setColor(colors.getDefaultColor());
        } else {
            Drawable background = getBackground();
            if (background instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) background;
                backgroundPaint.setColor(cd.getColor());
            }
        }

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shadowColor);

        Rect bounds = new Rect();
        // The circle will be the highest number digit plus an offset on either side
        textPaint.getTextBounds("99+", 0, 3, bounds);
        textHeight = bounds.height();
        float width = textPaint.measureText("99+");
        // Example: if "99+" measured 30 px wide and 16 px high at density 2, the radius is 15 + 4
        // = 19 and the box is 38 px square.
        float radius = Math.max(width, textHeight) / 2f + offset;
        int size = (int) (radius * 2f);
        circleBounds = new Rect(0, 0, size, size);

        parentBounds = new Rect();
        // Sets countText to "0" so onDraw has a label before setCount is ever called.
        updateCountText();
    }

    /**
     * Renders text into a tightly fitting bitmap. The text is left-aligned at x 0 with its
     * baseline at -ascent, so glyph tops start at y 0, and the height is ascent plus descent. Empty
     * text or a zero size gives 1 pixel instead of 0, which Bitmap.createBitmap rejects.
     */
    private Bitmap createTextBitmap(String text, float textSize, int textColor, Context context) {

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontLoader.getInstance(context).getTypeface());
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float baseline = -textPaint.ascent(); // ascent() is negative

        int width = Math.max(1, (int) textPaint.measureText(text));
        int height = Math.max(1, (int) (baseline + textPaint.descent()));

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(image);

        bitmapCanvas.drawText(text, 0f, baseline, textPaint);


        return image;
    }


    /**
     * Counts above 99 show as "99+", the widest label the circle was sized for; 100 gives "99+"
     * and 7 gives "7".
     */
    private void updateCountText() {
        countText = count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Animates the "animation" property from 0 to 1 when there is a count and from 1 to 0
     * otherwise, cancelling any animation still running.
     */
    private void startAnimation() {
        float start = 1f;
        float end = 0f;
        if (count != 0) {
            start = 0;
            end = 1;
        }

        // Cancelling first keeps two animators from writing scale at once; the new one restarts
        // from its fixed start value, not from the current scale.
        if (isAnimating()) {
            animator.cancel();
        }

        animator = ObjectAnimator.ofObject(this, "animation", null, start, end);
        animator.setInterpolator(overshootInterpolator);
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Setter of the "animation" property that startAnimation animates: scales the badge and redraws.
     * Takes a Float, so that the animator, which is given no evaluator, picks FloatEvaluator.
     */
    public void setAnimation(Float scale) {
        this.scale = scale;
        invalidate();
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The running animator keeps the badge drawn while it shrinks after the count drops to 0.
        if (count > 0 || isAnimating()) {

            // Place the badge in the top right corner of the button's content area
            if (getContentRect(parentBounds))
                circleBounds.offsetTo(parentBounds.left + parentBounds.width() - circleBounds.width(), parentBounds.top);

            float cX = circleBounds.centerX();
            float cY = circleBounds.centerY();

            float radius = (circleBounds.width() / 2f) * scale;
            canvas.drawCircle(cX, cY, radius, backgroundPaint);
            // Drawn over the fill at the same radius, so the badge shows the fill tinted by
            // shadowColor.
            canvas.drawCircle(cX, cY, radius, shadowPaint);
            textPaint.setTextSize(baseTextSize * scale);
            // CENTER alignment centres the label on cX; the baseline uses the unscaled text
            // height, so it sits half that height below the centre.
            canvas.drawText(countText, cX, cY + textHeight / 2f, textPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast needs the state built by onSaveInstanceState; restoring goes through setCount,
        // so the label is rebuilt and, once laid out, the badge animates in.
        FabSavedState savedState = (FabSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCount(savedState.count);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState(); // MUST
        FabSavedState fabSavedState = new FabSavedState(superState);
        fabSavedState.count = count;
        return fabSavedState;
    }

    public void setCount(int count) {
        if (count == this.count)
            return;
        // Negative counts are stored as 0; the equality check above compares the raw value, before
        // this clamp.
        this.count = count <= 0 ? 0 : count;
        updateCountText();
        // Before the first layout the count changes without animation, and onDraw later draws it
        // at the current scale, 1 until an animation runs.
        if (ViewCompat.isLaidOut(this))
            startAnimation();
    }

    public void setCount(String count) {
        try {
            // Null, empty, zero and negative strings give 0; text that is not an int, including
            // numbers beyond int range, throws NumberFormatException and also gives 0.
            if (!TextUtils.isEmpty(count) && Integer.parseInt(count) > 0) {
                setCount(Integer.parseInt(count));
            } else {
                setCount(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setCount(0);
        }
    }

    /**
     * Unlike the constructor, the setters rebuild the bitmap even for empty text, which
     * createTextBitmap turns into a 1 pixel image.
     */
    public void setText(String text) {
        this.text = text;
        setImageBitmap(createTextBitmap(text, textSize, textColor, getContext()));
    }


    public void setTextColor(int color) {
        textColor = color;
        setImageBitmap(createTextBitmap(text, textSize, color, getContext()));

    }

    public void setTextSize(float size) {
        textSize = size;
        setImageBitmap(createTextBitmap(text, size, textColor, getContext()));

    }

    /**
     * Carries the badge count alongside the button's own saved state; Parcelable uses CREATOR to
     * rebuild it.
     */
    private static class FabSavedState extends BaseSavedState {
        public static final Creator<FabSavedState> CREATOR = new Creator<FabSavedState>() {
            @Override
            public FabSavedState createFromParcel(Parcel in) {
                return new FabSavedState(in);
            }

            @Override
            public FabSavedState[] newArray(int size) {
                return new FabSavedState[size];
            }
        };

        private int count;

        private FabSavedState(Parcel in) {
            super(in);
            // Read right after the superclass data, in the same position writeToParcel writes it.
            count = in.readInt();
        }

        private FabSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(count);
        }

        @Override
        public String toString() {
            return FAB.class.getSimpleName() + "." + FabSavedState.class.getSimpleName()
                    + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " count=" + count
                    + "}";
        }
    }
}
