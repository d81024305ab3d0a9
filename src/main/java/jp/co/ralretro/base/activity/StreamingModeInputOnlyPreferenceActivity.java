/*
 * Only swaps the preferences resource: the parent's onCreate loads whatever this override returns,
 * and its onDestroy still sends the resume broadcast.
 */
package jp.co.ralretro.base.activity;

import jp.co.falcom.kisekifc.R;

/*
 *  The streaming settings in input-only mode: only those that apply without video.
 */
public class StreamingModeInputOnlyPreferenceActivity extends StreamingModePreferenceActivity {

    @Override
    int preferencesResource() {
        return R.xml.streaming_inputonly_preferences;
    }
}
