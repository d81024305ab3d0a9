/*
 * A GLSurfaceView that draws nothing itself: start installs an OpenGL ES 2.0 renderer that fits
 * the viewport to the surface and hands every frame to GCGamePad.renderFrame, and release pauses
 * the rendering thread.
 */
package client.core.app.streaming.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/*
 *  The game screen drawn by the native library, frame by frame on request.
 */
public class GCClientBufferView extends GLSurfaceView {

    public GCClientBufferView(Context context) {
        super(context);
    }

    public void start() {
        // Must come before setRenderer, after which GLSurfaceView rejects the call.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GCGamePad.renderFrame();
            }
        });
        // Valid only after setRenderer; from here on, onDrawFrame runs only when requestRender is
        // called or the surface changes, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void release() {
        onPause();
    }
}
