/*
 * RelativeLayout asks generateDefaultLayoutParams for params when a child arrives without any;
 * answering MATCH_PARENT both ways makes such children overlap, with each later one drawn over the
 * earlier.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.RelativeLayout;

/*
 *  The streaming screen's root: each child added without layout params fills it.
 */
public class StreamingRootLayout extends RelativeLayout {

    public StreamingRootLayout(Context context, StreamingModeActivity activity) {
        super(context);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
