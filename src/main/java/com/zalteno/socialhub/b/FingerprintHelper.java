/*
 * Runs one fingerprint authentication for an activity. startListening checks hardware, permission
 * and enrolment in that order, and either reports the first failure to the FingerprintCallback or
 * starts FingerprintManager.authenticate with this object as the system callback. The overridden
 * AuthenticationCallback methods then pass every outcome on to the FingerprintCallback, folding
 * the system's error and help codes into the two codes below. stopListening cancels through the
 * CancellationSignal that startListening stored, so the two calls are meant to be used as a pair.
 */
package com.zalteno.socialhub.b;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint over FingerprintManager and reports to a FingerprintCallback:
 * onError 456 when a finger is not recognised, 843 with a message to show.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public static final int ERROR_NOT_RECOGNIZED = 456;
    public static final int ERROR_MESSAGE = 843;

    public interface FingerprintCallback {
        void onAuthenticated(FingerprintManager.CryptoObject cryptoObject);

        void onError(int errorCode, String errMsg);

        /** No fingerprint hardware. */
        void onUnsupported();

        /** No fingerprint enrolled. */
        void onUnavailable();

        /** The app may not use the fingerprint reader. */
        void onDisabled();
    }

    private final Activity activity;
    private final FingerprintCallback callback;
    private final FingerprintManager manager;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(Activity activity, FingerprintCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // May be null when the system has no fingerprint service; startListening treats that the
        // same as missing hardware.
        this.manager = (FingerprintManager) activity.getSystemService(Activity.FINGERPRINT_SERVICE);
    }

    public static FingerprintHelper create(Activity activity, FingerprintCallback callback) {
        return new FingerprintHelper(activity, callback);
    }

    /**
     * Each call has exactly one outcome, and the first failed check wins: a device with no
     * hardware reports onUnsupported even when the permission is also missing.
     */
    public void startListening() {
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onUnsupported();
        } else if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            callback.onDisabled();
        } else if (!manager.hasEnrolledFingerprints()) {
            callback.onUnavailable();
        } else {
            // A fresh signal is made for each call, since a CancellationSignal stays cancelled
            // once cancel has been called.
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, this, null);
        }
    }

    /**
     * Does nothing if listening never started or was already stopped; clearing the field makes a
     * second call a no-op.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthenticated(result.getCryptoObject());
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onError(ERROR_NOT_RECOGNIZED, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The system's error code is dropped and only the text reaches the callback;
        // String.valueOf turns a null text into the word null.
        callback.onError(ERROR_MESSAGE, String.valueOf(errString));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onError(ERROR_MESSAGE, String.valueOf(helpString));
    }
}
