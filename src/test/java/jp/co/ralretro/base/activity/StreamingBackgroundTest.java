/*
 * Tests what the session does as the screen leaves and regains the foreground or is told to end,
 * following the host's side through StreamingTestBase. A read that returns null means the app
 * closed its connection.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.falcom.kisekifc.R;

public class StreamingBackgroundTest extends StreamingTestBase {

    int notifications() {
        // Counts the notifications currently posted, through Robolectric's shadow of the
        // notification manager.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void backgroundPausesTheHostWithANotification() throws Exception {
        launch("token", "0x101");
        controller.pause();
        // The press comes first, then the pause line, then the release of the same code; read
        // waits for that release up to the 5 s socket timeout.
        assertEquals("BUTTON 116 1", read());
        assertEquals("PAUSE 1", read());
        assertEquals("BUTTON 116 0", read());
        assertEquals(1, notifications());

        // Resuming mirrors pausing with another code and PAUSE 0, and it removes the notification.
        controller.resume();
        assertEquals("BUTTON 117 1", read());
        assertEquals("PAUSE 0", read());
        assertEquals("BUTTON 117 0", read());
        assertEquals(0, notifications());
    }

    @Test
    public void stopBroadcastEndsTheSession() throws Exception {
        launch("token", "0x101");
        activity.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        waitFor(activity::isFinishing);
        assertNull(read());
    }

    @Test
    public void closedSettingsScreenBringsTheNotificationBack() throws Exception {
        launch("token", "0x101");
        activity.findViewById(R.id.settings).performClick();
        // Takes the intent that the settings button started, so that screen can be built below.
        final Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // While settings are open, pausing posts no notification.
        controller.pause();
        assertEquals(0, notifications());
        controller.resume();

        // Destroying the settings screen sends the resume broadcast.
        Robolectric.buildActivity(StreamingModePreferenceActivity.class, settings).setup().destroy();
        // The condition is always true, so this only idles the main looper once, which delivers
        // that broadcast.
        waitFor(() -> true);
        controller.pause();
        assertEquals(1, notifications());
    }

    @Test
    public void idleTaskEndsTheSession() throws Exception {
        launch("token", "0x101");
        // Runs the idle timer's task at once instead of waiting for the timer.
        new StreamingModeActivity.BackgroundIdleTimerTask(activity).run();
        waitFor(activity::isFinishing);
        assertNull(read());
    }
}
