// Stand-in for the PIN lock view library, which is not served by any registry: a listener of the
// app's own keypad view (PinLockView in this folder).
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
