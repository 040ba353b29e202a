/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.parser;

import android.content.res.Resources;

import com.jallaren.min3d.core.Context3D;

public class Parser {
    public enum Type {
        OBJ
    }

    /**
     * resourceId names a raw resource as "package:raw/name".
     */
    public static IParser createParser(Context3D context3d, Type type, Resources resources, String resourceId,
            boolean generateMipMap) {
        return new ObjParser(resources, resourceId);
    }
}
