/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.core;

/**
 * The rendering context handed to the scene hooks; the stand-in has no GL state to hold.
 */
public class Context3D {
}
