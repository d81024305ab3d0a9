/*
 * Its whole content is one ProgressBar built in code, with no layout resource and no handlers of
 * its own; StreamingModeActivity.openWaitScreen starts it.
 */
package jp.co.ralretro.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/*
 *  The wait screen: an indeterminate spinner. Back closes it.
 */
public class StreamingWaitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
    }
}
