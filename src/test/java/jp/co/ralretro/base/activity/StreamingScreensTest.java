/*
 * Tests the screens around the session: a settings change that takes effect on resume, one that
 * takes effect at the next launch, and the opening of the wait screen.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.falcom.kisekifc.R;

public class StreamingScreensTest extends StreamingTestBase {

    @Test
    public void gamepadCheckboxOffDisablesTheGamepad() throws Exception {
        launch("token", "0x101");
        activity.findViewById(R.id.settings).performClick();
        // The intent that the settings button started, so the screen gets the same extras as in
        // use.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final StreamingModePreferenceActivity settings =
                Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup().get();
        ((CheckBoxPreference) settings.findPreference("streaming_gamepad_show_checkbox_key")).setChecked(false);
        // Pausing and then resuming makes the activity apply the changed setting.
        controller.pause().resume();
        assertFalse(activity.findViewById(R.id.gamepad_layout).isEnabled());
    }

    @Test
    public void audioLatencyReachesTheHostAtTheNextStart() throws Exception {
        // Built without an intent and before any launch, so the value is saved before the session
        // reads the settings.
        final StreamingModePreferenceActivity settings =
                Robolectric.buildActivity(StreamingModeInputOnlyPreferenceActivity.class).setup().get();
        ((EditTextPreference) settings.findPreference("streaming_audio_latency_key")).setText("80");
        launch("token", "0x101");
        // The AUDIO line carries the rate for 0x101, 48000, and then the saved latency, 80.
        assertEquals("AUDIO 48000 80", opening[1]);
    }

    @Test
    public void waitScreenOpens() throws Exception {
        launch("token", "0x101");
        // Called directly rather than through a button.
        activity.openWaitScreen();
        assertEquals(StreamingWaitActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
