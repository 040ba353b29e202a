/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.vos;

public class CameraVo {
    private Number3d mPosition = new Number3d();

    public Number3d getPosition() {
        return mPosition;
    }

    public void setPosition(float x, float y, float z) {
        mPosition.setAll(x, y, z);
    }
}
