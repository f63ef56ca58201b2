/*
 * Checks the device, carrier and install data that the Native* classes report. Each test sets
 * device state through Robolectric shadows, then calls a static method that returns a JSON string,
 * or, for the referrer, hands the result to a callback once the main looper runs. Times are
 * expected in UTC as "yyyy-MM-dd HH:mm:ss".
 */
package com.obvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataTest extends AppCase {
    private final List<String> referrers = new ArrayList<>();
    /**
     * Joins the three callback values with "|" so a test can compare one string or split it back
     * into parts.
     */
    private final InstallReferrerCallback referrer =
            (json, code, storeUnavailable) -> referrers.add(json + "|" + code + "|" + storeUnavailable);

    @Test
    public void deviceDataReportsMemoryScreenAndBuild() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_500_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowBuild.setSku("sku-1");
        ShadowBuild.setOdmSku("odm-1");
        JSONObject data = new JSONObject(NativeDeviceData.getDeviceData());
        assertEquals("4000000000", data.getString("memoryTotal"));
        // The allocated figure is total minus free: 4,000,000,000 − 1,500,000,000 = 2,500,000,000,
        // reported as a string.
        assertEquals("2500000000", data.getString("memoryAllocated"));
        assertEquals("1500000000", data.getString("memoryFree"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), data.getString("screenWidth"));
        // 160 is the density of Robolectric's default screen.
        assertEquals("160", data.getString("screenDensityDPI"));
        assertEquals("sku-1", data.getString("buildSKU"));
        assertEquals("odm-1", data.getString("buildODMSKU"));
    }

    @Test
    public void carrierDataNeedsTelephony() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(new JSONObject(NativeCarrierData.getCarrierData()).has("dataState"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // Without the telephony feature the method returns null rather than JSON.
        assertNull(NativeCarrierData.getCarrierData());
    }

    @Test
    public void installDataGivesUtcTimesAndWhetherThePlayStoreOpens() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.firstInstallTime = 1_700_000_000_000L;
        installed.lastUpdateTime = 1_700_000_060_000L;
        JSONObject data = new JSONObject(NativeInstallData.getDeviceInstallData());
        // 1,700,000,000,000 ms is 2023-11-14 22:13:20 UTC; the update time, 60,000 ms later, is
        // one minute on.
        assertEquals("2023-11-14 22:13:20", data.getString("first_install_time"));
        assertEquals("2023-11-14 22:14:20", data.getString("last_update_time"));
        // can_connect is the string "true" or "false", and flips once the store is removed.
        assertEquals("{\"can_connect\":\"true\"}", NativeInstallData.getPlayStoreAvailableData());
        removePlayStore();
        assertEquals("{\"can_connect\":\"false\"}", NativeInstallData.getPlayStoreAvailableData());
    }

    @Test
    public void referrerComesFromThePlayStoreInUtcSeconds() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1_700_000_000_000L;
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        NativeInstallData.requestReferrerInstallData(referrer);
        // The referrer result arrives through the callback only after the main looper runs.
        idle();
        String[] result = referrers.get(0).split("\\|");
        JSONObject json = new JSONObject(result[0]);
        // The referrer text is "utm_source=" followed by the installer name set above.
        assertEquals("utm_source=com.android.vending", json.getString("install_referrer"));
        assertEquals("2023-11-14 22:13:20", json.getString("install_begin_timestamp_seconds"));
        // A click time of zero formats as the epoch.
        assertEquals("1970-01-01 00:00:00", json.getString("referrer_click_timestamp_seconds"));
        assertEquals(false, json.getBoolean("google_play_instant"));
        assertEquals("0", result[1]);
        assertEquals("false", result[2]);
        // A quote or backslash in the referrer stays inside its JSON string.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "store\"A\\B", "store\"A\\B");
        NativeInstallData.requestReferrerInstallData(referrer);
        idle();
        assertEquals("utm_source=store\"A\\B", new JSONObject(referrers.get(1).split("\\|")[0]).getString("install_referrer"));
    }

    @Test
    public void referrerReportsAMissingOrLostPlayStore() {
        NativeInstallData.requestReferrerInstallData(referrer);
        removePlayStore();
        idle();
        NativeInstallData.requestReferrerInstallData(referrer);
        idle();
        assertEquals(List.of("null|-1|true", "null|1|true"), referrers);
    }

    @Test
    public void installSourceNamesTheInstaller() throws Exception {
        // The same name is set for installer and initiator, and both fields report it.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        JSONObject source = new JSONObject(NativeInstallSourceData.getInstallSourceData());
        assertEquals("com.android.vending", source.getString("installingPackageName"));
        assertEquals("com.android.vending", source.getString("initiatingPackageName"));
    }
}
