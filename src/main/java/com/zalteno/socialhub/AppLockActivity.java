/*
 * Full-screen PIN screen that either records a new PIN or checks the stored one, chosen by the
 * LockMode passed as the "type" extra. onCreate reads the mode, binds views, sets the message and
 * fingerprint permission, then attaches listeners; setupLockMode and setupListeners need both
 * lockMode and the bound views, so this order matters. The caller learns the outcome through
 * setResult: 1001 on a saved or matched PIN or a recognised fingerprint, 1002 from the exit
 * button, 1003 when back is pressed outside DO_LOCK. In DO_LOCK mode on API 23 and above a
 * FingerprintHelper listens between onResume and onPause.
 */
package com.zalteno.socialhub;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.zalteno.socialhub.b.FingerprintHelper;
import com.zalteno.socialhub.b.AppLockSetting;

public class AppLockActivity extends AppCompatActivity {
    private PinLockView pinLockView;

    private IndicatorDots indicatorDots;
    private AppCompatButton exitButton;
    private ImageView fingerprintIcon;
    private TextView messageView;

    /**
     * Null when the intent has no "type" extra; then neither mode branch of setupLockMode runs,
     * onComplete treats every PIN as a check, and no fingerprint helper is created.
     */
    private LockMode lockMode;
    /**
     * Empty until the first entry in SET_LOCK mode; the second entry must equal it.
     */
    private String firstPin = "";

    private FingerprintHelper fingerprintHelper;

    /**
     * Read by updateFingerprintIcon; set false in SET_LOCK mode and whenever the helper reports
     * fingerprint as unsupported, unavailable or disabled.
     */
    private boolean fingerprintAllowed = true;

    /**
     * A null or empty message hides the view instead of showing blank text.
     */
    private void showMessage(String message) {
        if (TextUtils.isEmpty(message))
            messageView.setVisibility(View.GONE);
        else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    private void finishWithResult(int result) {
        setResult(result);
        // Finishes after the reverse shared-element transition where one is running.
        supportFinishAfterTransition();
    }

    private void readLockMode() {
        if (getIntent().hasExtra("type")) lockMode = (LockMode) getIntent().getSerializableExtra("type");
    }

    /**
     * Must run after bindViews, because showMessage uses messageView.
     */
    private void setupLockMode() {
        if (lockMode == LockMode.SET_LOCK) {
            showMessage("Enter your PIN");
            fingerprintAllowed = false;
        } else if (lockMode == LockMode.DO_LOCK) {
            fingerprintAllowed = true;
        } else return;
    }

    /**
     * Called both when the enter transition ends and 500 ms after onCreate, so the PIN pad and
     * icon appear even when no transition runs.
     */
    private void updateFingerprintIcon() {
        pinLockView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintAllowed) fingerprintIcon.setVisibility(View.VISIBLE);
        else fingerprintIcon.setVisibility(View.INVISIBLE);
    }

    private void setupListeners() {
        pinLockView.setPinLockListener(new com.andrognito.pinlockview.PinLockListener() {
            // called with the complete PIN
            @Override
            public void onComplete(String pin) {
                // SET_LOCK takes two entries: the first is stored and the pad reset, the second
                // saves the PIN and finishes only if it equals the first. On a mismatch firstPin
                // is kept, so every later entry is compared with that same first PIN.
                if (lockMode == LockMode.SET_LOCK) {
                    if (firstPin.isEmpty()) {
                        firstPin = pin;
                        showMessage("Confirm PIN");
                        pinLockView.resetPinLockView();
                    } else if (firstPin.equals(pin)) {
                        AppLockSetting.APP_LOCK_PIN.setValue(AppLockActivity.this, pin);
                        finishWithResult(1001);
                    } else {
                        showMessage("PINs don't match. Try Again");
                        pinLockView.resetPinLockView();
                    }

                } else {
                    // A wrong PIN shows a message but leaves the pad filled; onEmpty clears the
                    // message once the user deletes all digits.
                    if (AppLockSetting.APP_LOCK_PIN.getValue(AppLockActivity.this).equals(pin)) finishWithResult(1001);
                    else showMessage("Wrong PIN");

                }
            }

            @Override
            public void onEmpty() {
                if (lockMode == LockMode.DO_LOCK) showMessage("");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }
        });
        // The helper exists only in DO_LOCK on API 23 and above; onResume and onPause test the
        // same condition before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lockMode == LockMode.DO_LOCK) fingerprintHelper = FingerprintHelper.create(this, new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
                finishWithResult(1001);
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                // Other error codes are ignored and leave the current message in place.
                switch (errorCode) {
                    case FingerprintHelper.ERROR_NOT_RECOGNIZED: {
                        showMessage("Cannot Recognize Fingerprint");
                        break;
                    }
                    case FingerprintHelper.ERROR_MESSAGE: {
                        showMessage(errMsg);
                        break;
                    }
                }
            }

            @Override
            public void onUnsupported() {
                fingerprintAllowed = false;
                fingerprintIcon.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onUnavailable() {
                fingerprintAllowed = false;
                fingerprintIcon.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onDisabled() {
                fingerprintAllowed = false;
                fingerprintIcon.setVisibility(View.INVISIBLE);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses finish rather than finishWithResult, so no reverse transition plays.
                AppLockActivity.this.setResult(1002);
                AppLockActivity.this.finish();
            }
        });
    }

    private void bindViews() {
        pinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        indicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        fingerprintIcon = (ImageView) findViewById(R.id.img_fingerprint);
        messageView = (TextView) findViewById(R.id.tv_message);
        exitButton = (AppCompatButton)findViewById(R.id.btn_exit_app);
        pinLockView.attachIndicatorDots(indicatorDots);
        indicatorDots.setIndicatorType(2);
    }

    /**
     * On API 21 and above colours the status bar; on API 19 and 20 makes the status and navigation
     * bars translucent instead; older versions are left unchanged.
     */
    public void setStatusColor(int statusColor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(statusColor);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    @Override
    public void onBackPressed() {
        // In DO_LOCK back never leaves the screen; it only reveals the exit button, so the screen
        // closes only through that button, a correct PIN or a fingerprint.
        if (lockMode == LockMode.DO_LOCK) exitButton.setVisibility(View.VISIBLE);
        else {
            setResult(1003);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        setStatusColor(getResources().getColor(R.color.colorPrimaryDark));
        readLockMode();
        bindViews();
        setupLockMode();
        setupListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the icon is also updated when the shared-element enter
            // transition ends.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    updateFingerprintIcon();
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFingerprintIcon();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lockMode == LockMode.DO_LOCK) fingerprintHelper.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lockMode == LockMode.DO_LOCK) fingerprintHelper.startListening();
    }

    public enum LockMode {
        SET_LOCK,
        DO_LOCK
    }

}
