/*
 * onCreate builds the settings list from the resource that preferencesResource returns, which the
 * input-only screen overrides, and onDestroy broadcasts RESUME_SESSION_BROADCAST_NAME.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.falcom.kisekifc.R;

/*
 *  The streaming settings. Closing it tells the streaming screen that the settings are done.
 */
public class StreamingModePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesResource());
    }

    /**
     * Package-private, so only classes in this package can supply another resource.
     */
    int preferencesResource() {
        return R.xml.streaming_preferences;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent from onDestroy, so every way of closing sends it; the background test relies on
        // destroy alone.
        sendBroadcast(new Intent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
    }
}
