/*
 * Stores the running Application in a static field at onCreate, so getInstance gives null before
 * then, and creates the low-importance channel with id Notification, named after app_title.
 */
package jp.gcluster.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import jp.co.falcom.kisekifc.R;

public class SharedApplication extends Application {

    private static SharedApplication instance;

    public static SharedApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so any later code in the process can reach the application
        // through getInstance.
        instance = this;
        // The channel that StreamingModeActivity posts its pause notification to.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                "Notification", getString(R.string.app_title), NotificationManager.IMPORTANCE_LOW));
    }
}
