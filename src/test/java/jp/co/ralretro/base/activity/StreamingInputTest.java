/*
 * Tests that input reaches the host: gamepad keys and joystick axes as BUTTON lines, the system
 * menu button as a press and release, taps that show and hide the menu, the settings button
 * picking the right screen, and the exit dialog, where only OK ends the session. Each test first
 * launches against the loopback host from StreamingTestBase.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.falcom.kisekifc.R;

public class StreamingInputTest extends StreamingTestBase {

    @Test
    public void gamepadReachesTheHostAndEndCallStops() throws Exception {
        launch("token", "0x101");
        // The source argument, SOURCE_GAMEPAD, marks this key as coming from a gamepad; repeat,
        // meta state, device and scan code are all 0.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        // A press arrives as one BUTTON line with value 1.
        assertEquals("BUTTON 96 1", read());

        final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, -0.5f);
        // One pointer from a joystick source; only AXIS_X and AXIS_RZ are set, so every other axis
        // reads 0.
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        // Four lines follow, codes 128 to 131 in order: X at 1.0 arrives as 65535, RZ at -0.5 as
        // -32767, and the two lines between carry 0.
        assertEquals("BUTTON 128 65535", read());
        assertEquals("BUTTON 129 0", read());
        assertEquals("BUTTON 130 0", read());
        assertEquals("BUTTON 131 -32767", read());

        // The end-call key ends the session, so the host reads end of stream.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        assertNull(read());
    }

    /**
     * A down and then an up at the same point, the pair that one tap produces.
     */
    void tap() {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 400, 0));
        }
    }

    @Test
    public void tapsOpenAndCloseTheMenu() throws Exception {
        launch("token", "0x101");
        final View systemMenu = activity.findViewById(R.id.system_menu);
        tap();
        assertEquals(View.VISIBLE, systemMenu.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings).getVisibility());
        tap();
        assertEquals(View.GONE, systemMenu.getVisibility());
    }

    @Test
    public void menuButtonsReachTheHostAndTheSettings() throws Exception {
        launch("token", "0x101");
        activity.findViewById(R.id.system_menu).performClick();
        // The system menu button sends a press and then a release of the same code.
        assertEquals("BUTTON 20 1", read());
        assertEquals("BUTTON 20 0", read());

        final Class<?>[] screens = {StreamingModePreferenceActivity.class, StreamingModeInputOnlyPreferenceActivity.class};
        // Each launch first ends the previous session through StreamingTestBase.start.
        for (String token : new String[] {"token", "INPUTONLY-token"}) {
            launch(token, "0x101");
            activity.findViewById(R.id.settings).performClick();
            final Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The token picks the screen: "INPUTONLY-token" has 15 characters, so index 1 gives
            // the input-only screen; "token" has 5, so index 0.
            assertEquals(screens[token.length() > 5 ? 1 : 0].getName(), settings.getComponent().getClassName());
            // The default -1 would show that the extra is missing; the screen must get 0.
            assertEquals(0, settings.getIntExtra("gamepadmode", -1));
            // The userinfo that the launching intent carried.
            assertEquals("42", settings.getStringExtra("userinfo"));
        }
    }

    @Test
    public void exitDialogCancelAndBackKeepTheSessionAndOkEndsIt() throws Exception {
        launch("token", "0x101");
        // Round 0 presses Cancel, round 1 sends Back and round 2 presses OK; a new dialog opens
        // each round, and only the last round finishes the activity.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.exit_menu).performClick();
            // This message is expected even without an INPUTONLY token.
            assertEquals(string(R.string.inputonly_gamepad_exit), dialogMessage());
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (i == 1) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                dialog.getButton(i == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // The dialog closes through the main looper, so the test waits for that before
            // checking isFinishing.
            waitFor(() -> !dialog.isShowing());
            assertEquals(i == 2, activity.isFinishing());
        }
        // After OK, the host reads end of stream.
        assertNull(read());
    }
}
