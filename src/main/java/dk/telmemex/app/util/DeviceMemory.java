/*
 * Decides whether the device counts as low-memory from the total RAM reported by ActivityManager.
 * The total is read through the application's ActivityManager, converted from bytes to whole
 * megabytes, and compared with a fixed cut-off.
 */
package dk.telmemex.app.util;

import android.app.ActivityManager;
import android.content.Context;

import dk.telmemex.app.App;
import dk.telmemex.app.logging.Logger;

public class DeviceMemory  {

    private static int getTotalMemoryMb() {
        ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemory = memoryInfo.totalMem;
        Logger.debug("Memory", "totalMemory: " + totalMemory);

        // The two divisions truncate, for example 4,000,000,000 bytes gives 3906250 KB, then 3814
        // MB.
        int totalMemoryMB = (int) (totalMemory / 1024 / 1024);
        Logger.debug("Memory", "totalMemoryInMB: " + totalMemoryMB);

        return totalMemoryMB;
    }

    public static boolean isLowMemoryDevice() {
        // The cut-off is in MB, so a device reporting 2499 MB or less is treated as low-memory.
        return getTotalMemoryMb() < 2500;
    }

}
