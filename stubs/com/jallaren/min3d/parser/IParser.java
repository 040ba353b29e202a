/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.parser;

import com.jallaren.min3d.core.Object3dGroup;

public interface IParser {
    void parse();

    Object3dGroup getParsedObject();
}
