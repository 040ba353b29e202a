package com.jallaren.smrtbst956;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's activity manager reports no per-process memory; this one answers from the PSS
 * (kB) the test gives each pid, 0 for others.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    static final Map<Integer, Integer> PSS = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS.get(pids[i]);
            infos[i].dalvikPss = pss == null ? 0 : pss;
        }
        return infos;
    }
}
