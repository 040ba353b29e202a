/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.core;

import java.util.ArrayList;

public class Object3dGroup extends Object3d {
    private ArrayList<Object3d> mChildren = new ArrayList<Object3d>();

    public Object3dGroup(String name) {
        super(name);
    }

    public void addChild(Object3d child) {
        mChildren.add(child);
    }

    /**
     * The first child with that name, or null.
     */
    public Object3d getChildByName(String name) {
        for (Object3d child : mChildren) {
            if (name.equals(child.name())) {
                return child;
            }
        }
        return null;
    }
}
