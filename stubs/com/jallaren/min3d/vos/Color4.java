/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.vos;

public class Color4 {
    public int r;
    public int g;
    public int b;
    public int a;

    /**
     * Takes a colour as 0xRRGGBBAA.
     */
    public void setAll(long rgba) {
        r = (int) ((rgba >> 24) & 0xff);
        g = (int) ((rgba >> 16) & 0xff);
        b = (int) ((rgba >> 8) & 0xff);
        a = (int) (rgba & 0xff);
    }
}
