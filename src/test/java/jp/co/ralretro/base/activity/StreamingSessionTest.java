/*
 * Tests the session from intent to end: the opening lines and game view for each system type, the
 * error dialog for a stale or tokenless intent, host messages that start or refuse the game, the
 * dialog chosen by the host's END result, and the connect timeout that the first frame stops.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import client.core.app.streaming.view.GCClientBufferView;
import client.core.app.streaming.view.GCClientSurfaceView;
import jp.co.falcom.kisekifc.R;

public class StreamingSessionTest extends StreamingTestBase {

    @Test
    public void freshIntentConnectsWithTheSystemTypesAudioAndView() throws Exception {
        // Each case gives the system type, the expected AUDIO prefix, the expected RENDER line and
        // the game view class: 0x101 gives 48000, RENDER 0 0 and the buffer view; 0x200 gives
        // 44100, RENDER 1 0 and the surface view.
        final Object[][] cases = {{"0x101", "AUDIO 48000 ", "RENDER 0 0", GCClientBufferView.class},
                {"0x200", "AUDIO 44100 ", "RENDER 1 0", GCClientSurfaceView.class}};
        for (Object[] c : cases) {
            launch("token", (String) c[0]);
            assertEquals("TOKEN token", opening[0]);
            // Only a prefix is checked, since the latency after it comes from saved settings; on
            // failure the whole line is shown.
            assertTrue(opening[1], opening[1].startsWith((String) c[1]));
            assertEquals(c[2], opening[2]);
            // The content's first child is the root layout, whose first child is the game view.
            final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(c[3], root.getChildAt(0).getClass());
            // The connecting spinner is gone by the time launch returns.
            assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        }
    }

    @Test
    public void staleOrTokenlessIntentShowsTheErrorDialogWhoseOkOrBackFinishes() throws Exception {
        // true presses OK and false sends Back; both must finish the activity.
        for (boolean ok : new boolean[] {true, false}) {
            // start, not launch, since the host takes no connection here; a start time 6000 ms
            // back gets the error dialog.
            start(intent("token", "0x101", System.currentTimeMillis() - 6000));
            assertEquals("", dialogMessage());
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (ok) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            waitFor(activity::isFinishing);
        }

        final Intent tokenless = intent("token", "0x101", System.currentTimeMillis());
        tokenless.removeExtra("securitytoken");
        // Without a security token, the same error dialog appears.
        start(tokenless);
        assertEquals("", dialogMessage());
    }

    @Test
    public void hostMessagesStartOrRefuseTheGame() throws Exception {
        launch("token", "0x101");
        // This INPUTCONFIG line makes the activity finish.
        toApp.println("INPUTCONFIG:other:1");
        waitFor(activity::isFinishing);

        for (boolean purchase : new boolean[] {false, true}) {
            launch(intent("INPUTONLY-token", "0x101", System.currentTimeMillis()).putExtra("purchase", purchase));
            // The portal config makes the app send a GAMESTART line back.
            toApp.println("INPUTCONFIG:portal");
            final String start = read();
            // For example, unpurchased gives GAMESTART, a word, then ;p42;0;30; with p and the
            // userinfo 42, purchase flag 0 and playtime 30 from the intent; purchased gives 1;-1;
            // at the end instead.
            assertTrue(start, start.matches("GAMESTART:\\w+;p42;" + (purchase ? "1;-1;" : "0;30;")));
        }
        // A bare GAMESTART reply from the host leads to the error_normal dialog.
        toApp.println("GAMESTART:0;");
        waitFor(() -> string(R.string.error_normal).equals(dialogMessage()));
    }

    @Test
    public void sessionEndsWithTheHostsReason() throws Exception {
        // Pairs of an END result code and the message expected for it.
        final int[][] ends = {{1, R.string.streaming_idle_timeout}, {2, R.string.streaming_paid_time_exceed},
                {13, R.string.streaming_stuck_connection}};
        for (int[] end : ends) {
            launch("token", "0x101");
            toApp.println("END " + end[0] + " 0");
            // The END line sets the result; closing the host's side then ends the session.
            host.close();
            waitFor(() -> string(end[1]).equals(dialogMessage()));
        }

        launch("token", "0x101");
        // Result 5 ends with no dialog: the activity just finishes.
        toApp.println("END 5 0");
        host.close();
        waitFor(activity::isFinishing);
        assertNull(dialogMessage());

        launch("INPUTONLY-token", "0x101");
        // A close before any END line gives the connect failure message.
        host.close();
        waitFor(() -> string(R.string.error_message_connect_fail).equals(dialogMessage()));
    }

    @Test
    public void firstFrameInTimeStopsTheConnectTimeout() throws Exception {
        launch("token", "0x101");
        // A first frame stops the connect timeout and clears the static mRenderTimer.
        toApp.println("FRAME");
        waitFor(() -> StreamingModeActivity.mRenderTimer == null);

        launch("token", "0x101");
        // No frame for 10500 ms outlasts the connect timeout.
        Thread.sleep(10500);
        waitFor(() -> string(R.string.error_message_connect_fail).equals(dialogMessage()));
        // The failure dialog is shown, and the activity stays open until it is dismissed.
        assertFalse(activity.isFinishing());
    }
}
