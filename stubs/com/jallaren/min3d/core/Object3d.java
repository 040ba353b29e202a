/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.core;

import com.jallaren.min3d.vos.Number3d;

public class Object3d {
    private String mName;
    private Number3d mPosition = new Number3d();
    private Number3d mRotation = new Number3d();

    public Object3d(String name) {
        mName = name;
    }

    public String name() {
        return mName;
    }

    public Number3d getPosition() {
        return mPosition;
    }

    public Number3d getRotation() {
        return mRotation;
    }
}
