/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.core;

import com.jallaren.min3d.vos.CameraVo;
import com.jallaren.min3d.vos.Color4;
import com.jallaren.min3d.vos.Light;

import java.util.ArrayList;

public class Scene {
    private ArrayList<Light> mLights = new ArrayList<Light>();
    private Color4 mBackgroundColor = new Color4();
    private CameraVo mCamera = new CameraVo();
    private ArrayList<Object3d> mChildren = new ArrayList<Object3d>();

    public ArrayList<Light> getLights() {
        return mLights;
    }

    public Color4 getBackgroundColor() {
        return mBackgroundColor;
    }

    public CameraVo getCamera() {
        return mCamera;
    }

    public void addChild(Object3d child) {
        mChildren.add(child);
    }
}
