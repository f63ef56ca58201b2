/*
 * Tests AgeVerificationBridge against a fake AgeSignalsManager and the Play Store. Each callback
 * records its arguments as one string, so a result list shows the reported values in order. Before
 * each test, reflection clears the bridge's static warm billing client and its ready flag so a
 * connection from an earlier test doesn't carry over. Most calls deliver their result only after
 * idle() runs the main looper; calls made with no current activity report at once.
 */
package com.obvero.ageverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.obvero.AppCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AgeVerificationBridgeTest extends AppCase {
    private final List<String> results = new ArrayList<>();
    private final AgeSignalsCallback signals = (status, declaration, supervised, lower, upper, installId, approvalMs, error) ->
            results.add(Arrays.asList(status, declaration, supervised, lower, upper, installId, approvalMs, error).toString());
    private final EligibilityProbeCallback probe = (outcome, error) -> results.add(outcome + "," + error);
    private final BillingCountryCallback country = (code, response) -> results.add(code + "," + response);

    @Before
    public void noWarmBillingClient() throws Exception {
        setStatic(AgeVerificationBridge.class, "sWarmClient", null);
        setStatic(AgeVerificationBridge.class, "sWarmReady", false);
    }

    /**
     * Gives every built result ages 13 to 15, an install id and an approval time of
     * 1,700,000,000,000 ms, so each mapping test shows which of these pass through.
     */
    private static AgeSignalsResult.Builder user(int status) {
        return AgeSignalsResult.builder().setUserStatus(status).setAgeLower(13).setAgeUpper(15)
                .setInstallId("install-1").setMostRecentApprovalDate(new Date(1_700_000_000_000L));
    }

    @Test
    public void probeTellsEligibleFromIneligibleAndReportsFailures() {
        AgeVerificationBridge.probeEligibility(probe);
        idle();
        AgeSignalsManager.setNextAgeSignalsResult(user(0).build());
        AgeVerificationBridge.probeEligibility(probe);
        idle();
        removePlayStore();
        AgeVerificationBridge.probeEligibility(probe);
        idle();
        // No queued result gives outcome 2, user status 0 gives 1, and no store gives 4 with error
        // -2.
        assertEquals(List.of("2,0", "1,0", "4,-2"), results);
    }

    @Test
    public void ageSignalsAreMappedForASupervisedUser() {
        AgeVerificationBridge.requestAgeSignals(signals);
        idle();
        AgeSignalsManager.setNextAgeSignalsResult(user(2).build());
        AgeVerificationBridge.requestAgeSignals(signals);
        idle();
        // The list order is status, declaration, supervision, lower and upper age, install id,
        // approval in ms, error; a call with no queued result gives 6 with both ages -1.
        assertEquals(List.of("[6, 0, 0, -1, -1, null, 0, 0]", "[1, 7, 2, 13, 15, install-1, 1700000000000, 0]"), results);
    }

    @Test
    public void eachUserStatusMapsToItsStatusDeclarationAndSupervision() {
        for (int status : new int[] {0, 1, 2, 3, 4, 5, 9}) {
            AgeSignalsManager.setNextAgeSignalsResult(user(status).build());
            AgeVerificationBridge.requestAgeSignals(signals);
            idle();
        }
        AgeSignalsManager.setNextAgeSignalsResult(AgeSignalsResult.builder().setUserStatus(1).build());
        AgeVerificationBridge.requestAgeSignals(signals);
        idle();
        // Statuses 1 to 3 keep the install id and approval time, with supervision equal to the
        // status; 0, 4, 5 and the unknown 9 report null and 0 for them. The last entry shows ages
        // missing from the result come through as -1.
        assertEquals(List.of(
                "[1, 5, 0, 13, 15, null, 0, 0]",
                "[1, 7, 1, 13, 15, install-1, 1700000000000, 0]",
                "[1, 7, 2, 13, 15, install-1, 1700000000000, 0]",
                "[1, 7, 3, 13, 15, install-1, 1700000000000, 0]",
                "[2, 0, 0, 13, 15, null, 0, 0]",
                "[1, 6, 0, 13, 15, null, 0, 0]",
                "[6, 0, 0, 13, 15, null, 0, 0]",
                "[1, 7, 1, -1, -1, null, 0, 0]"), results);
    }

    @Test
    public void failuresCarryTheirCodeOrTheSentinel() {
        AgeSignalsManager.setNextAgeSignalsException(new AgeSignalsException(-3));
        AgeVerificationBridge.requestAgeSignals(signals);
        idle();
        // With no current activity, all three calls answer before any idle(), each with error
        // -100.
        UnityPlayer.currentActivity = null;
        AgeVerificationBridge.requestAgeSignals(signals);
        AgeVerificationBridge.probeEligibility(probe);
        AgeVerificationBridge.getBillingCountry(country);
        assertEquals(List.of("[4, 0, 0, -1, -1, null, 0, -3]", "[4, 0, 0, -1, -1, null, 0, -100]", "4,-100", "null,-100"), results);
    }

    @Test
    public void billingCountryComesOverTheWarmConnectionOnceItIsReady() {
        AgeVerificationBridge.prewarm();
        // Idling here lets the warm connection become ready before the lookups.
        idle();
        AgeVerificationBridge.getBillingCountry(country);
        idle();
        AgeVerificationBridge.getBillingCountry(country);
        idle();
        assertEquals(List.of("US,0", "US,0"), results);
        long warm = ShadowLog.getLogsForTag("AgeVerification").stream()
                .filter(log -> log.msg.contains("using prewarmed connection")).count();
        // Both lookups logged that they used the prewarmed connection, so one connection served
        // both.
        assertEquals(2, warm);
    }

    @Test
    public void withoutAWarmConnectionEachLookupConnectsOnce() {
        // The country code follows the emulated locale: "fr-rFR" gives FR where the default gave
        // US.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        AgeVerificationBridge.getBillingCountry(country);
        idle();
        // A store that goes away while the warm connection is set up leaves it unused.
        AgeVerificationBridge.prewarm();
        removePlayStore();
        idle();
        AgeVerificationBridge.getBillingCountry(country);
        idle();
        // The first lookup connects on its own and returns FR; the second, after the store went
        // away during prewarm, returns null with code 3 and a disconnect is logged.
        assertEquals(List.of("FR,0", "null,3"), results);
        assertTrue(ShadowLog.getLogsForTag("AgeVerification").stream()
                .anyMatch(log -> log.msg.contains("BillingClient disconnected")));
    }
}
