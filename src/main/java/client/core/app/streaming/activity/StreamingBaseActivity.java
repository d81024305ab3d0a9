/*
 * Helpers for an activity subclass: a single connecting spinner held in progress, loading of
 * StreamingSettings from the default shared preferences, and immersive fullscreen for the window.
 */
package client.core.app.streaming.activity;

import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import client.config.settings.StreamingSettings;

public class StreamingBaseActivity extends FragmentActivity {

    private ProgressDialog progress;

    // Shown while connecting.
    protected void showProgress() {
        // The null check keeps a second call from stacking another dialog; hideProgress clears the
        // field so that the next call shows a fresh one.
        if (progress == null) {
            progress = ProgressDialog.show(this, null, null, true);
        }
    }

    protected void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    protected void loadDisplaySettings() {
        StreamingSettings.load(PreferenceManager.getDefaultSharedPreferences(this));
    }

    protected void applyFullscreen() {
        // IMMERSIVE_STICKY keeps the bars hidden, and a swipe reveals them only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
