/*
 * A text view that uses the FontLoader typeface and can draw a numeric badge in its top right
 * corner. setCount stores the number, refreshes the label through updateCountText and, once the
 * view is laid out, starts an overshoot animation whose setAnimation callbacks scale the circle
 * and label that onDraw paints. The badge circle is sized once in the constructor to fit "99+",
 * and the count is saved and restored with the view state through TextBoxSavedState.
 */
package com.zalteno.socialhub.Custom;

import android.animation.ObjectAnimator;
import android.content.Context;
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

public class TextBox extends AppCompatTextView {

    /**
     * Color of a second circle drawn over the badge fill at the same radius, tinting the whole
     * badge.
     */
    private static final int shadowColor = Color.parseColor("#11000000");
    private static final Interpolator overshootInterpolator = new OvershootInterpolator();
    int textColor = Color.WHITE;
    String text = "";
    float textSize = 16f;
    /**
     * Square badge box sized once in the constructor; onDraw only moves it to the top right
     * corner.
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
     * Badge scale factor, 1 at rest, driven between 0 and 1 by setAnimation; it multiplies both
     * the radius and the label size.
     */
    private float scale;
    private float textHeight;
    private float baseTextSize;
    private ObjectAnimator animator;

    public TextBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(FontLoader.getInstance(context).getTypeface());

        float density = getResources().getDisplayMetrics().density;
        // With density 2, the label is 22 px and the padding around it 4 px.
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

        // The badge is filled with the View's plain background color, if it has one
        Drawable background = getBackground();
        // Any other background, such as a shape or state list drawable, leaves the badge paint at
        // its default color.
        if (background instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) background;
            backgroundPaint.setColor(cd.getColor());
        }

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shadowColor);

        Rect bounds = new Rect();
        // The circle will be the highest number digit plus an offset on either side
        textPaint.getTextBounds("99+", 0, 3, bounds);
        textHeight = bounds.height();
        float width = textPaint.measureText("99+");
        // Example: if "99+" measured 30 px by 16 px, the radius is 15 + 4 = 19 and the box is 38
        // px square.
        float radius = Math.max(width, textHeight) / 2f + offset;
        int size = (int) (radius * 2f);
        circleBounds = new Rect(0, 0, size, size);

        parentBounds = new Rect();
        updateCountText();
    }


    private void updateCountText() {
        // Counts above 99 show as "99+", the widest label the circle is sized for.
        countText = count > 99 ? "99+" : String.valueOf(count);
        // Redrawing here lets a count change made before layout, when no animation starts, still
        // appear.
        invalidate();
        destroyDrawingCache();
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

        // Cancelling first stops two animators from both writing scale; the new one starts from
        // its fixed start value.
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

        // The running animator keeps the badge visible while it shrinks away after the count
        // reaches 0.
        if (count > 0 || isAnimating()) {

            // Anchors the box at the canvas's top right corner; a 200 px wide canvas and a 38 px
            // box give left 162.
            circleBounds.offsetTo(canvas.getWidth() - circleBounds.width(), 0);

            float cX = circleBounds.centerX();
            float cY = circleBounds.centerY();

            float radius = (circleBounds.width() / 2f) * scale;
            canvas.drawCircle(cX, cY, radius, backgroundPaint);
            // Drawn over the fill, so the badge shows the fill tinted by shadowColor.
            canvas.drawCircle(cX, cY, radius, shadowPaint);
            textPaint.setTextSize(baseTextSize * scale);
            // CENTER alignment centres the label on cX; the baseline sits half the unscaled "99+"
            // height below the centre.
            canvas.drawText(countText, cX, cY + textHeight / 2f, textPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the one from onSaveInstanceState; going through setCount rebuilds the
        // label and, once laid out, animates the badge.
        TextBoxSavedState savedState = (TextBoxSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCount(savedState.count);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState(); // MUST
        TextBoxSavedState savedState = new TextBoxSavedState(superState);
        savedState.count = count;
        return savedState;
    }

    public void setCount(int count) {
        if (count == this.count)
            return;
        // Negative counts are kept as 0; the equality check above compares the raw value, before
        // this clamp.
        this.count = count <= 0 ? 0 : count;
        updateCountText();
        if (ViewCompat.isLaidOut(this))
            startAnimation();
    }

    public void setCount(String count) {
        try {
            // Null, empty, zero and negative strings give 0; non-numeric or out-of-range text
            // throws NumberFormatException and also gives 0.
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
     * Holds the badge count next to the text view's own saved state; Parcelable uses CREATOR to
     * rebuild it.
     */
    private static class TextBoxSavedState extends BaseSavedState {
        public static final Creator<TextBoxSavedState> CREATOR = new Creator<TextBoxSavedState>() {
            @Override
            public TextBoxSavedState createFromParcel(Parcel in) {
                return new TextBoxSavedState(in);
            }

            @Override
            public TextBoxSavedState[] newArray(int size) {
                return new TextBoxSavedState[size];
            }
        };

        private int count;

        private TextBoxSavedState(Parcel in) {
            super(in);
            // Read right after the superclass data, in the same order writeToParcel writes it.
            count = in.readInt();
        }

        private TextBoxSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(count);
        }

        @Override
        public String toString() {
            return TextBox.class.getSimpleName() + "." + TextBoxSavedState.class.getSimpleName()
                    + "{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " count=" + count
                    + "}";
        }
    }
}
