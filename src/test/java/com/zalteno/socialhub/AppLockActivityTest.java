/*
 * Drives AppLockActivity under Robolectric in its two modes. In SET_LOCK a PIN is entered twice
 * and stored; in DO_LOCK the stored PIN or a fingerprint ends the screen. Helpers start the screen
 * with the mode in the type extra, press keypad buttons by their label, and read back the visible
 * message and the number of filled indicator dots. Fingerprint cases configure Robolectric's
 * ShadowFingerprintManager before the screen starts, because the tests expect the fingerprint
 * icon's visibility to be settled by then.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalteno.socialhub.b.AppLockSetting;
import com.zalteno.socialhub.b.FingerprintHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class AppLockActivityTest extends AppTest {

    private static ActivityController<AppLockActivity> lock(AppLockActivity.LockMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLockActivity.class).putExtra("type", mode);
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class, intent).setup();
        // Advances the main looper by 600 ms, so messages the screen posts with a delay of up to
        // that long have run before a test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    /** Presses the keypad's keys; "<" is delete. */
    private static void type(AppLockActivity activity, String keys) {
        ViewGroup pad = activity.findViewById(R.id.pin_lock_view);
        // Scans a keypad of rows with three buttons each; the delete key is matched by its
        // position, bottom row and last column, not by its label.
        for (char key : keys.toCharArray())
            for (int row = 0; row < pad.getChildCount(); row++)
                for (int i = 0; i < 3; i++) {
                    Button button = (Button) ((ViewGroup) pad.getChildAt(row)).getChildAt(i);
                    String label = button.getText().toString();
                    if (label.equals(String.valueOf(key)) || (key == '<' && row == 3 && i == 2))
                        button.performClick();
                }
    }

    private static String message(AppLockActivity activity) {
        TextView view = activity.findViewById(R.id.tv_message);
        // An invisible message reads as empty, so tests can assert that a message has been hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static int dots(AppLockActivity activity) {
        ViewGroup dots = activity.findViewById(R.id.indicator_dots);
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (dots.getChildAt(i).isSelected() && dots.getChildAt(i).getVisibility() == View.VISIBLE)
                filled++;
        return filled;
    }

    private static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    @Test
    public void setModeStoresAConfirmedPin() {
        AppLockActivity activity = lock(AppLockActivity.LockMode.SET_LOCK).get();
        assertEquals("Enter your PIN", message(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_fingerprint).getVisibility());
        // After the first entry the message switches to the confirm prompt and the dots empty. A
        // mismatching second entry keeps the first PIN, so typing 1234 once more completes the
        // pair and stores it.
        type(activity, "1234");
        assertEquals("Confirm PIN", message(activity));
        assertEquals(0, dots(activity));
        type(activity, "5678");
        assertEquals("PINs don't match. Try Again", message(activity));
        assertEquals(0, dots(activity));
        assertFalse(activity.isFinishing());
        type(activity, "1234");
        assertEquals("1234", AppLockSetting.APP_LOCK_PIN.getValue(activity));
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockModeChecksThePin() {
        AppLockActivity activity = lock(AppLockActivity.LockMode.DO_LOCK).get();
        // Trace: two digits fill two dots, and the fourth digit triggers the check, where a fresh
        // app rejects 1234. The wrong digits stay entered, so three deletes leave one dot with the
        // message still shown. The fourth delete empties the entry and hides the message, and 0000
        // is then accepted.
        type(activity, "12");
        assertEquals(2, dots(activity));
        type(activity, "34");
        assertEquals("Wrong PIN", message(activity));
        type(activity, "<<<");
        assertEquals("Wrong PIN", message(activity));
        assertEquals(1, dots(activity));
        type(activity, "<");
        assertEquals("", message(activity));
        type(activity, "0000");
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndExit() {
        AppLockActivity activity = lock(AppLockActivity.LockMode.DO_LOCK).get();
        // In DO_LOCK, back does not leave the screen but reveals the exit button, which finishes
        // with 1002; in SET_LOCK, back finishes at once with 1003.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_exit_app).getVisibility());
        activity.findViewById(R.id.btn_exit_app).performClick();
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = lock(AppLockActivity.LockMode.SET_LOCK).get();
        activity.onBackPressed();
        assertEquals(1003, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintUnlocks() throws Exception {
        // Hardware, one enrolled fingerprint and the permission together pass all three checks in
        // FingerprintHelper.startListening, so the icon shows and listening starts.
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ActivityController<AppLockActivity> controller = lock(AppLockActivity.LockMode.DO_LOCK);
        AppLockActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_fingerprint).getVisibility());
        fingerprints().authenticationFails();
        // An unmatched finger arrives as ERROR_NOT_RECOGNIZED with no text, and the screen
        // supplies its own message for it.
        assertEquals("Cannot Recognize Fingerprint", message(activity));
        // The error is raised by calling the helper held in the activity's private field directly;
        // the test expects the system's text to be shown unchanged.
        Field helper = AppLockActivity.class.getDeclaredField("fingerprintHelper");
        helper.setAccessible(true);
        ((FingerprintHelper) helper.get(activity)).onAuthenticationError(7, "Too many attempts");
        assertEquals("Too many attempts", message(activity));

        // While the screen is paused the test expects no authentication to be in progress, so
        // succeeding throws; resuming starts listening again, and a match then finishes the
        // screen.
        controller.pause();
        assertThrows(IllegalStateException.class, () -> fingerprints().authenticationSucceeds());
        controller.resume();
        fingerprints().authenticationSucceeds();
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintIconHidesWhenItCannotBeUsed() {
        // Each launch fails a different check in startListening: first no hardware, then hardware
        // without the fingerprint permission that AppTest never grants, then the permission with
        // no enrolled fingerprint. All three leave the icon invisible.
        fingerprints().setIsHardwareDetected(false);
        assertEquals(View.INVISIBLE, lock(AppLockActivity.LockMode.DO_LOCK).get().findViewById(R.id.img_fingerprint).getVisibility());
        fingerprints().setIsHardwareDetected(true);
        assertEquals(View.INVISIBLE, lock(AppLockActivity.LockMode.DO_LOCK).get().findViewById(R.id.img_fingerprint).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals(View.INVISIBLE, lock(AppLockActivity.LockMode.DO_LOCK).get().findViewById(R.id.img_fingerprint).getVisibility());
    }
}
