/*
 * Parses two numeric settings out of shared preferences into static fields, where they stay as
 * last loaded for the getters to hand out; both read 0 before the first load.
 */
package client.config.settings;

import android.content.SharedPreferences;

/*
 *  The streaming settings that the settings screens write, as last loaded.
 */
public class StreamingSettings {

    private static int audioLatency;
    private static int renderOption;

    public static void load(SharedPreferences preferences) {
        audioLatency = read(preferences, "streaming_audio_latency_key");
        renderOption = read(preferences, "streaming_render_option_key");
    }

    // An empty entry counts as 0.
    private static int read(SharedPreferences preferences, String key) {
        // Any text that is not a whole number makes parseInt throw NumberFormatException, which
        // load passes on to its caller.
        final String value = preferences.getString(key, "");
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public static int getAudioLatency() {
        return audioLatency;
    }

    public static int getRenderOption() {
        return renderOption;
    }
}
