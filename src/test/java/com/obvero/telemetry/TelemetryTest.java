/*
 * Checks three telemetry readers against Robolectric shadows: the timestamp of the last exit if it
 * was a low-memory kill, available and used memory, and thermal status listeners. Each case first
 * sets the shadow state (exit records, memory info, thermal status) and then reads it back through
 * the code under test.
 */
package com.obvero.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.PowerManager;

import com.obvero.AppCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TelemetryTest extends AppCase {
    private void exited(int reason, long timestamp) {
        // Adds an exit record under this app's own process name with the given reason and
        // timestamp.
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setProcessName(app.getPackageName()).setReason(reason).setTimestamp(timestamp).build());
    }

    @Test
    public void theLastExitCountsOnlyWhenItWasALowMemoryKill() {
        // The result is 0 before the reportkills property is set, and also after it is set while
        // no exit has been recorded.
        assertEquals(0, AndroidLMKs.getLastLowMemoryExitTimestamp());
        ShadowSystemProperties.override("persist.sys.lmk.reportkills", "true");
        assertEquals(0, AndroidLMKs.getLastLowMemoryExitTimestamp());
        exited(ApplicationExitInfo.REASON_LOW_MEMORY, 1_000L);
        assertEquals(1_000L, AndroidLMKs.getLastLowMemoryExitTimestamp());
        // Only the newest exit counts, so a later crash brings the result back to 0.
        exited(ApplicationExitInfo.REASON_CRASH, 2_000L);
        assertEquals(0, AndroidLMKs.getLastLowMemoryExitTimestamp());
    }

    @Test
    public void memoryIsTheDevicesAvailableAndThisProcesssUsed() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is passed through unchanged.
        memory.availMem = 1_500_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(1_500_000_000L, AndroidMemory.getAvailableMemoryInBytes());
        assertTrue(AndroidMemory.getUsedMemoryInBytes() > 0);
        Method parse = AndroidMemory.class.getDeclaredMethod("parseKbLine", String.class);
        parse.setAccessible(true);
        // parseKbLine takes the kilobyte count and multiplies it by 1024: 15136 * 1024 =
        // 15,499,264 bytes.
        assertEquals(15_499_264L, parse.invoke(null, "VmRSS:   15136 kB"));
    }

    @Test
    public void thermalStatusChangesReachTheFirstListenerUntilItIsRemoved() {
        List<String> heard = new ArrayList<>();
        AndroidThermalStatus thermal = new AndroidThermalStatus();
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_LIGHT);
        assertEquals(PowerManager.THERMAL_STATUS_LIGHT, thermal.getThermalStatus());
        // Two listeners are added, but only the first one hears SEVERE.
        thermal.addStatusListener(status -> heard.add("first " + status));
        thermal.addStatusListener(status -> heard.add("second " + status));
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        idle();
        // Removing with null stops the first listener, so nobody hears MODERATE; a listener added
        // afterwards hears CRITICAL.
        thermal.removeStatusListener(null);
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        idle();
        thermal.addStatusListener(status -> heard.add("third " + status));
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_CRITICAL);
        idle();
        assertEquals(List.of("first " + PowerManager.THERMAL_STATUS_SEVERE, "third " + PowerManager.THERMAL_STATUS_CRITICAL), heard);
    }
}
