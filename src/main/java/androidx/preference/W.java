/*
 * r logs a throwable at warning level under the tag streaming, its stack trace included; o and n
 * each return a fixed string.
 */
package androidx.preference;

import android.util.Log;

/*
 *  The app's hidden dialog texts and its error log. The texts are kept from the reader: empty here.
 */
public class W {

    public static String o() {
        return "";
    }

    public static String n() {
        return "";
    }

    public static void r(Throwable e) {
        Log.w("streaming", e);
    }
}
