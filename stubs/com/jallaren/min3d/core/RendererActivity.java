/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;

/**
 * Makes the GL view and the scene, calls initScene once, then updateScene once a frame until the
 * activity finishes. The subclass places the GL view in its layout.
 */
public class RendererActivity extends Activity {
    private static final long FRAME_INTERVAL = 33;

    protected Scene mScene;
    private Context3D mContext3D = new Context3D();
    private GLSurfaceView mGlSurfaceView;
    private Handler mHandler = new Handler();

    private Runnable mFrame = new Runnable() {
        public void run() {
            if (!isFinishing()) {
                updateScene(mContext3D);
                mHandler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlSurfaceView = new GLSurfaceView(this);
        configGlSurfaceView();
        mScene = new Scene();
        initScene(mContext3D);
        mHandler.postDelayed(mFrame, FRAME_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mFrame);
        super.onDestroy();
    }

    public Context3D getContext3D() {
        return mContext3D;
    }

    public GLSurfaceView getGlSurfaceView() {
        return mGlSurfaceView;
    }

    protected void configGlSurfaceView() {
    }

    public void initScene(Context3D context3d) {
    }

    public void updateScene(Context3D context3d) {
    }
}
