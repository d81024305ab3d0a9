/*
 * Each test gets a fresh loopback ServerSocket that plays the game host. launch starts
 * StreamingModeActivity with a browser-like intent, accepts its connection, reads the four opening
 * lines and waits for its gameThread; endLaunch undoes the session's static state, so the next
 * launch in the same test, or the next test, starts clean. read, waitFor and dialogMessage follow
 * the host's stream and the main looper.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/*
 *  Launches StreamingModeActivity as the browser does, against a game host on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StreamingTestBase {

    /**
     * Accepts the app's connection for each launch; one server serves every launch in a test.
     */
    ServerSocket server;
    /**
     * The host's end of the current launch's connection, closed by endLaunch.
     */
    Socket host;
    BufferedReader fromApp;
    PrintWriter toApp;
    /**
     * Drives the activity's lifecycle, as the tests' pause and resume calls do.
     */
    ActivityController<StreamingModeActivity> controller;
    StreamingModeActivity activity;
    // TOKEN, AUDIO, RENDER and DEVICE, as the host read them
    final String[] opening = new String[4];

    @Before
    public void openHost() throws Exception {
        // Port 0 lets the system choose a free port, which intent passes on as the port extra; the
        // backlog is 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // accept gives up with SocketTimeoutException after 5 s instead of hanging when the app
        // never connects.
        server.setSoTimeout(5000);
    }

    @After
    public void closeHost() throws Exception {
        // Ends the last launch before the server goes away.
        endLaunch();
        server.close();
    }

    // What a new process would start with.
    private void endLaunch() throws Exception {
        // Closes the app's session socket first, so that nothing more reaches this host.
        GCGamePad.stopSession();
        // The last press's release (150 ms) goes nowhere rather than into the next session.
        Thread.sleep(200);
        if (host != null) {
            host.close();
        }
        // Static, so it outlives the activity and has to be cancelled here.
        if (StreamingModeActivity.mRenderTimer != null) {
            StreamingModeActivity.mRenderTimer.cancel();
        }
        if (activity != null) {
            // Read by reflection because the field is private to the activity.
            final Timer idleTimer = (Timer) field("idleTimer").get(activity);
            if (idleTimer != null) {
                idleTimer.cancel();
            }
            controller.destroy();
        }
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        // These static flags outlive the activity; setBoolean with a null object works only
        // because they are static.
        for (String name : new String[] {"m_bStartGameMsg", "m_bConnectGame", "m_bstartingGame", "m_bSystemEnd"}) {
            field(name).setBoolean(null, false);
        }
    }

    static Field field(String name) throws Exception {
        // getDeclaredField sees this class's own fields, private ones included, but not inherited
        // ones.
        final Field field = StreamingModeActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    Intent intent(String token, String systemType, long startTime) {
        // Tests rely on these values: userinfo 42 and playtime 30 show up in the GAMESTART line,
        // and port is this server's.
        return new Intent(Intent.ACTION_VIEW).putExtra("hostname", "127.0.0.1").putExtra("port", server.getLocalPort())
                .putExtra("securitytoken", token).putExtra("starttime", startTime).putExtra("userinfo", "42")
                .putExtra("systemtype", systemType).putExtra("purchase", false).putExtra("playtime", 30);
    }

    StreamingModeActivity start(Intent intent) throws Exception {
        // Lets a test launch several times, each launch ending the one before.
        if (activity != null) {
            endLaunch();
        }
        controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    // Launches a fresh session and lets the host take the connection and its first lines.
    StreamingModeActivity launch(Intent intent) throws Exception {
        start(intent);
        // Waits up to 5 s for the app's connection.
        host = server.accept();
        host.setSoTimeout(5000);
        fromApp = new BufferedReader(new InputStreamReader(host.getInputStream()));
        // Autoflush is on, so each println reaches the app at once.
        toApp = new PrintWriter(host.getOutputStream(), true);
        // TOKEN, AUDIO, RENDER and DEVICE arrive in that order; each read waits up to 5 s.
        for (int i = 0; i < opening.length; i++) {
            opening[i] = read();
        }
        ((Thread) field("gameThread").get(activity)).join(5000);
        // Runs the main-thread work that the session posted, so the screen is settled when launch
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    StreamingModeActivity launch(String token, String systemType) throws Exception {
        return launch(intent(token, systemType, System.currentTimeMillis()));
    }

    String read() throws Exception {
        // Gives null at end of stream, meaning the app closed its connection, and throws
        // SocketTimeoutException after 5 s with no line.
        return fromApp.readLine();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Idles the main looper and checks every 20 ms, for up to 15000 ms.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last check after the deadline, failing with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    // The message of the error dialog on screen, or null.
    static String dialogMessage() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts; String.valueOf turns its CharSequence message into a
        // String, or into "null" when the dialog has no message.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    String string(int id) {
        // Uses the activity's resources, so it needs a start or launch first.
        return activity.getString(id);
    }
}
