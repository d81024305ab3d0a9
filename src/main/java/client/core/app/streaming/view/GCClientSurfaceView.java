/*
 * Hands the view's Surface to GCGamePad.setSurface whenever it becomes usable and null whenever it
 * goes away, through both the holder callbacks and the pause and resume calls; nothing happens
 * until start registers this view as its holder's callback.
 */
package client.core.app.streaming.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/*
 *  The game screen that the native library draws to directly.
 */
public class GCClientSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public GCClientSurfaceView(Context context) {
        super(context);
    }

    public void start() {
        getHolder().addCallback(this);
    }

    public void onPause() {
        GCGamePad.setSurface(null);
    }

    public void onResume() {
        GCGamePad.setSurface(getHolder().getSurface());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        GCGamePad.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        GCGamePad.setSurface(null);
    }
}
