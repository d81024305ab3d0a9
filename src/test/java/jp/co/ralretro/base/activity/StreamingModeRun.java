/*
 * Makes no assertions: it builds StreamingModeActivity with the browser's extras taken from system
 * properties, then polls every 50 ms, idling the main looper so that work posted from other
 * threads runs, and prints each new alert dialog once.
 */
package jp.co.ralretro.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/*
 *  The start: launches the streaming screen as the browser does, against the game host at
 *  -Dhostname (127.0.0.1) and -Dport, and prints what it shows until it finishes or a minute passes.
 *  mvn -q test -Dtest=StreamingModeRun -Dport=PORT [-Dsecuritytoken= -Dsystemtype= -Duserinfo=
 *  -Dpurchase= -Dplaytime=]
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingModeRun {

    @Test
    public void run() throws Exception {
        // Integer.getInteger and Boolean.getBoolean fall back to the default, or to false, when
        // the property is missing; purchase is true only for the text true, in any letter case.
        // starttime is the launch moment, unlike the one 6000 ms old that the session test shows
        // refused.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("hostname", System.getProperty("hostname", "127.0.0.1"))
                .putExtra("port", Integer.getInteger("port", 0))
                .putExtra("securitytoken", System.getProperty("securitytoken", "token"))
                .putExtra("starttime", System.currentTimeMillis())
                .putExtra("userinfo", System.getProperty("userinfo", "1"))
                .putExtra("systemtype", System.getProperty("systemtype", "0x101"))
                .putExtra("purchase", Boolean.getBoolean("purchase"))
                .putExtra("playtime", Integer.getInteger("playtime", 60));
        // setup takes the activity through create, start and resume, as a real launch would.
        final StreamingModeActivity activity = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup().get();
        Dialog shown = null;
        // Stops when the activity finishes or after 60000 ms, whichever comes first.
        for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            final Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it is excluded by type; comparing with
            // shown prints each dialog only once, even while it stays the latest.
            if (dialog != shown && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                shown = dialog;
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage());
            }
            Thread.sleep(50);
        }
        System.out.println(activity.isFinishing() ? "finished" : "a minute passed");
    }
}
