// Stand-in for the PIN lock view library, which is not served by any registry: a plain keypad.
// Digits and delete build a PIN of PIN_LENGTH digits; the attached IndicatorDots follow it and the
// PinLockListener hears each change, the empty PIN and the complete one.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {

    /**
     * The PIN length is fixed at four here; the library's PinLockView takes it from an XML
     * attribute or setPinLength, which this stub lacks.
     */
    public static final int PIN_LENGTH = 4;
    private static final String DELETE = "\u232b";
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE}};

    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (final String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                button.setVisibility(key.isEmpty() ? INVISIBLE : VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DELETE.equals(key))
                            deleteDigit();
                        else
                            addDigit(key);
                    }
                });
                row.addView(button);
            }
            addView(row);
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.setPinLength(PIN_LENGTH);
        indicatorDots.updateDots(pin.length());
    }

    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null)
            indicatorDots.updateDots(0);
    }

    private void addDigit(String digit) {
        if (pin.length() >= PIN_LENGTH)
            return;
        setPin(pin + digit);
        if (pin.length() == PIN_LENGTH && listener != null)
            listener.onComplete(pin);
    }

    /**
     * One digit goes per click; the library also clears the whole PIN on a long press of delete
     * and then reports onEmpty.
     */
    private void deleteDigit() {
        if (pin.isEmpty())
            return;
        setPin(pin.substring(0, pin.length() - 1));
        if (pin.isEmpty() && listener != null)
            listener.onEmpty();
    }

    private void setPin(String newPin) {
        pin = newPin;
        if (indicatorDots != null)
            indicatorDots.updateDots(pin.length());
        if (listener != null)
            listener.onPinChange(pin.length(), pin);
    }
}
