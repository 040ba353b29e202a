/*
 * Test shadow for ActivityManager: tests put kB values per pid into the static PSS map,
 * getProcessMemoryInfo reads them back, and killBackgroundProcesses drops a package's processes
 * and adds their memory to availMem. The map is static, so entries stay between tests until
 * cleared.
 */
package com.jallaren.smrtbst956;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's activity manager keeps no per-process memory. This one answers each pid's PSS (kB)
 * from PSS, and a killed package's processes go away and their memory becomes available, as on a
 * device.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    /**
     * Keyed by pid, with values in kB, shared by every shadow instance.
     */
    static final Map<Integer, Integer> PSS = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS.get(pids[i]);
            // A pid missing from the map reports 0, and only dalvikPss is set.
            infos[i].dalvikPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    @Implementation
    @Override
    protected synchronized void killBackgroundProcesses(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
        long freed = 0;
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses()) {
            // A process counts if its pkgList names the package, even when it hosts others too.
            if (Arrays.asList(info.pkgList).contains(packageName)) {
                Integer pss = PSS.get(info.pid);
                // Converts kB to bytes as a long, so 2048 kB adds 2,097,152 without int overflow.
                freed += pss == null ? 0 : pss * 1024L;
            } else {
                left.add(info);
            }
        }
        setProcesses(left);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Reads the current values first so the other fields the test set are kept.
        getMemoryInfo(memory);
        memory.availMem += freed;
        setMemoryInfo(memory);
    }
}
