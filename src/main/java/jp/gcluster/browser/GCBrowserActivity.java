package jp.gcluster.browser;

import android.app.Activity;

/*
 *  The browser that the streaming screen returns to.
 */
public class GCBrowserActivity extends Activity {
}
