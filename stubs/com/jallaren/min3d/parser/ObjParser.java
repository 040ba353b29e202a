/*
 * Stand-in for the min3d 3D renderer, which no registry serves. It keeps the scene graph that the
 * app builds and animates, but draws nothing.
 */
package com.jallaren.min3d.parser;

import android.content.res.Resources;

import com.jallaren.min3d.core.Object3d;
import com.jallaren.min3d.core.Object3dGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a Wavefront OBJ text: each "o" or "g" line starts a named child of the group.
 */
class ObjParser implements IParser {
    private Resources mResources;
    private String mResourceId;
    private Object3dGroup mGroup;

    ObjParser(Resources resources, String resourceId) {
        mResources = resources;
        mResourceId = resourceId;
    }

    public void parse() {
        mGroup = new Object3dGroup(mResourceId);
        int id = mResources.getIdentifier(mResourceId, null, null);
        BufferedReader reader = new BufferedReader(new InputStreamReader(mResources.openRawResource(id)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1 && (parts[0].equals("o") || parts[0].equals("g"))) {
                    mGroup.addChild(new Object3d(parts[1]));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + mResourceId, e);
        }
    }

    public Object3dGroup getParsedObject() {
        return mGroup;
    }
}
