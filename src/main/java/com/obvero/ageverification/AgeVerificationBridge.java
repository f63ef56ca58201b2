package com.obvero.ageverification;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * Wraps Play's {@code AgeSignalsManager} and the Play Billing country lookup
 * for the Unity side.
 *
 * <p>All results are delivered through callbacks; failures are reported as
 * status and error codes rather than thrown. The error code {@code -100}
 * marks failures that carry no age-signals error code.
 */
public final class AgeVerificationBridge {
    private static final String TAG = "AgeVerification";

    // AgeStatus codes reported to the age-signals callback.
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_UNKNOWN = 2;
    private static final int STATUS_ERROR = 4;
    private static final int STATUS_API_UNAVAILABLE = 6;

    // SupervisedStatus codes.
    private static final int SUP_NOT_APPLICABLE = 0;
    private static final int SUP_APPROVED = 1;
    private static final int SUP_PENDING = 2;
    private static final int SUP_DENIED = 3;

    // DeclarationStatus codes.
    private static final int DECL_UNKNOWN = 0;
    private static final int DECL_VERIFIED = 5;
    private static final int DECL_DECLARED = 6;
    private static final int DECL_SUPERVISED = 7;

    // EligibilityOutcome codes for the probe path.
    private static final int ELIGIBILITY_ELIGIBLE = 1;
    private static final int ELIGIBILITY_INELIGIBLE = 2;
    private static final int ELIGIBILITY_API_UNAVAILABLE = 3;
    private static final int ELIGIBILITY_ERROR = 4;

    private AgeVerificationBridge() {}

    /**
     * Eligibility probe: a minimal {@code checkAgeSignals} call. Reports
     * {@code Eligible} when Play returns a non-null {@code userStatus},
     * {@code Ineligible} when it is null, {@code ApiUnavailable} when the
     * age-signals classes are missing and {@code Error} otherwise.
     *
     * @param callback listener fired once; a null callback aborts the call
     */
    public static void probeEligibility(final EligibilityProbeCallback callback) {
        Log.i(TAG, "native probeEligibility entry");
        if (callback == null) {
            Log.w(TAG, "native probeEligibility: callback is null, aborting");
            return;
        }
        try {
            // A null current activity throws here. The Throwable catch reports it as Error with
            // -100.
            Activity activity = UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();
            // If the age-signals library is missing, the resulting class errors are caught below
            // and reported as ApiUnavailable.
            AgeSignalsManager manager = AgeSignalsManagerFactory.create(context);
            Log.i(TAG, "native probeEligibility: dispatching checkAgeSignals");
            AgeSignalsRequest request = AgeSignalsRequest.builder().build();
            manager
                    .checkAgeSignals(request)
                    .addOnSuccessListener(result -> {
                        // The probe only checks whether userStatus is present. Null means
                        // Ineligible here, while requestAgeSignals reports it as ApiUnavailable.
                        Integer userStatus = result.userStatus();
                        if (userStatus == null) {
                            Log.i(TAG, "native probeEligibility: userStatus=null \u2192 Ineligible");
                            callback.onResult(ELIGIBILITY_INELIGIBLE, 0);
                        } else {
                            Log.i(TAG, "native probeEligibility: userStatus=" + userStatus + " \u2192 Eligible");
                            callback.onResult(ELIGIBILITY_ELIGIBLE, 0);
                        }
                    })
                    .addOnFailureListener(e -> {
                        // Failures that are not AgeSignalsException carry the -100 sentinel.
                        int errorCode =
                                (e instanceof AgeSignalsException) ? ((AgeSignalsException) e).getErrorCode() : -100;
                        Log.w(TAG,
                                "native probeEligibility: failure code=" + errorCode + " msg=" + e.getMessage(), e);
                        callback.onResult(ELIGIBILITY_ERROR, errorCode);
                    });
        } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
            // These two errors are caught before Throwable, so a missing library reads as
            // ApiUnavailable with code 0, not as Error.
            Log.w(TAG, "native probeEligibility: Play age-signals class missing \u2192 ApiUnavailable", e);
            callback.onResult(ELIGIBILITY_API_UNAVAILABLE, 0);
        } catch (Throwable t) {
            Log.e(TAG, "native probeEligibility: unexpected throwable", t);
            callback.onResult(ELIGIBILITY_ERROR, -100);
        }
    }

    /**
     * Runs the Play {@code checkAgeSignals} call and forwards the mapped
     * result, or the failure, to the callback.
     *
     * @param callback listener fired once; a null callback aborts the call
     */
    public static void requestAgeSignals(final AgeSignalsCallback callback) {
        Log.i(TAG, "native requestAgeSignals entry");
        if (callback == null) {
            Log.w(TAG, "native requestAgeSignals: callback is null, aborting");
            return;
        }
        try {
            // As in the probe, a null current activity is reported as Error with -100.
            Activity activity = UnityPlayer.currentActivity;
            Context context = activity.getApplicationContext();
            AgeSignalsManager manager = AgeSignalsManagerFactory.create(context);
            Log.i(TAG, "native AgeSignalsManager created, dispatching checkAgeSignals");
            AgeSignalsRequest request = AgeSignalsRequest.builder().build();

            manager
                    .checkAgeSignals(request)
                    .addOnSuccessListener(result -> deliverAgeSignals(callback, result))
                    .addOnFailureListener(e -> deliverAgeSignalsFailure(callback, e));
        } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
            // Play age-signals classes are missing at runtime: report ApiUnavailable.
            Log.w(TAG, "native requestAgeSignals: Play age-signals class missing \u2192 ApiUnavailable", e);
            callback.onResult(STATUS_API_UNAVAILABLE, 0, 0, -1, -1, null, 0L, 0);
        } catch (Throwable t) {
            // Catch-all for other framework errors, reported with the -100 sentinel.
            Log.e(TAG, "native requestAgeSignals: unexpected throwable", t);
            callback.onResult(STATUS_ERROR, 0, 0, -1, -1, null, 0L, -100);
        }
    }

    /**
     * Maps a successful result onto the callback's primitive arguments. The
     * install id and approval date are only forwarded for supervised users.
     */
    private static void deliverAgeSignals(AgeSignalsCallback callback, AgeSignalsResult result) {
        try {
            Integer userStatus = result.userStatus();
            // A success with no userStatus is reported as ApiUnavailable with code 0, not as an
            // error.
            if (userStatus == null) {
                Log.i(TAG, "native checkAgeSignals success but userStatus=null \u2192 ApiUnavailable (out-of-region / no data)");
                callback.onResult(STATUS_API_UNAVAILABLE, 0, 0, -1, -1, null, 0L, 0);
                return;
            }
            // All three codes come from one value. For example, 2 gives Success, Supervised and
            // Pending.
            int u = userStatus;
            int ageStatus = mapAgeStatus(u);
            int declaration = mapDeclaration(u);
            int supervised = mapSupervised(u);
            // -1 stands for a null bound. A result with only a lower bound of 18 is sent as lower
            // 18, upper -1.
            int ageLower = (result.ageLower() != null) ? result.ageLower() : -1;
            int ageUpper = (result.ageUpper() != null) ? result.ageUpper() : -1;
            // Only supervised statuses 1 to 3 forward the install id and approval date. For 0, 4
            // and 5 they are sent as null and 0, even when Play supplies them.
            String installId = (supervised != SUP_NOT_APPLICABLE) ? result.installId() : null;
            // The date is sent as epoch milliseconds from Date.getTime, with 0 meaning no date.
            long mostRecentApprovalMs =
                    (supervised != SUP_NOT_APPLICABLE && result.mostRecentApprovalDate() != null)
                            ? result.mostRecentApprovalDate().getTime()
                            : 0L;
            Log.i(TAG, "native checkAgeSignals success userStatus=" + u + " status=" + ageStatus + " decl=" + declaration + " sup=" + supervised + " lower=" + ageLower + " upper=" + ageUpper + " installId=" + (installId != null ? installId : "<null>") + " approvalMs=" + mostRecentApprovalMs);
            callback.onResult(ageStatus, declaration, supervised, ageLower, ageUpper, installId, mostRecentApprovalMs, 0);
        } catch (Throwable t) {
            // Any exception while mapping is reported as Error with -100.
            Log.e(TAG, "native deliverAgeSignals: parse threw", t);
            callback.onResult(STATUS_ERROR, 0, 0, -1, -1, null, 0L, -100);
        }
    }

    /**
     * Reports a failed {@code checkAgeSignals} call, using the age-signals
     * error code when there is one.
     */
    private static void deliverAgeSignalsFailure(AgeSignalsCallback callback, Throwable e) {
        // Failures that are not AgeSignalsException carry the -100 sentinel.
        int errorCode =
                (e instanceof AgeSignalsException) ? ((AgeSignalsException) e).getErrorCode() : -100;
        Log.w(TAG, "native checkAgeSignals failure code=" + errorCode + " msg=" + e.getMessage(), e);
        callback.onResult(STATUS_ERROR, 0, 0, -1, -1, null, 0L, errorCode);
    }

    // Long-lived BillingClient started by prewarm() and reused by
    // getBillingCountry() once ready. Volatile because billing callbacks and
    // callers may run on different threads.
    private static volatile BillingClient sWarmClient;
    /**
     * True only after setup finished with OK. It is cleared on disconnect and reset to false
     * whenever a new warm client is stored.
     */
    private static volatile boolean sWarmReady;

    /**
     * Starts a Play Billing connection ahead of time so later
     * {@link #getBillingCountry(BillingCountryCallback)} calls can reuse it.
     *
     * <p>Skips when a client was already created or no activity is available
     * yet.
     */
    public static void prewarm() {
        Log.i(TAG, "native prewarm entry");
        try {
            // sWarmClient is stored before the connection starts and is never cleared. After one
            // attempt, later calls skip even if setup failed or the client disconnected.
            if (sWarmClient != null) {
                Log.i(TAG, "native prewarm: already warming/warm, skipping");
                return;
            }
            Activity activity = UnityPlayer.currentActivity;
            // A missing activity skips without storing a client, so prewarm can run again later.
            if (activity == null) {
                Log.w(TAG, "native prewarm: no current activity yet, skipping");
                return;
            }
            // The application context keeps the long-lived client from being tied to one activity.
            BillingClient client = buildBillingClient(activity.getApplicationContext());
            sWarmClient = client;
            // Cleared before connecting, so getBillingCountry won't use the client until setup
            // reports OK.
            sWarmReady = false;
            Log.i(TAG, "native prewarm: starting BillingClient connection");
            client.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // With any non-OK response code the warm client stays unused, and
                            // getBillingCountry builds its own.
                            sWarmReady = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            Log.i(TAG,
                                    "native prewarm onBillingSetupFinished code="
                                            + billingResult.getResponseCode() + " ready=" + sWarmReady);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Mark not ready; getBillingCountry then falls back to a one-shot client.
                            sWarmReady = false;
                            Log.w(TAG, "native prewarm: BillingClient disconnected");
                        }
                    });
        } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
            Log.w(TAG, "native prewarm: BillingClient class missing \u2192 skipping", e);
        } catch (Throwable t) {
            Log.e(TAG, "native prewarm: unexpected throwable \u2192 skipping", t);
        }
    }

    /**
     * Resolve the Play Billing country. Reports null with a response or
     * error code on any failure.
     *
     * <p>If a previous {@link #prewarm()} call left a ready BillingClient,
     * this call reuses it. Otherwise it builds a fresh BillingClient and ends
     * the connection on completion.
     *
     * @param cb listener fired once; a null callback aborts the call
     */
    public static void getBillingCountry(final BillingCountryCallback cb) {
        Log.i(TAG, "native getBillingCountry entry");
        if (cb == null) {
            Log.w(TAG, "native getBillingCountry: callback is null, aborting");
            return;
        }
        try {
            BillingClient warm = sWarmClient;
            // All three must hold: a stored client, an OK setup with no disconnect since, and the
            // client's own ready state.
            if (warm != null && sWarmReady && warm.isReady()) {
                Log.i(TAG, "native getBillingCountry: using prewarmed connection");
                // The shared connection is left open so later calls can reuse it.
                queryBillingConfig(warm, cb, /*endWhenDone=*/false);
                return;
            }
            // A null activity throws here and is reported as a null country with -100.
            Activity activity = UnityPlayer.currentActivity;
            BillingClient client = buildBillingClient(activity.getApplicationContext());
            Log.i(TAG, "native BillingClient built, starting connection");
            client.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            Log.i(TAG, "native BillingClient onBillingSetupFinished code=" + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                // Reports the setup response code and ends the one-shot client,
                                // since no query follows.
                                cb.onResult(null, billingResult.getResponseCode());
                                safeEnd(client);
                                return;
                            }
                            queryBillingConfig(client, cb, /*endWhenDone=*/true);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.w(TAG, "native BillingClient.onBillingServiceDisconnected");
                        }
                    });
        } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
            // Play Billing classes are missing at runtime: report null with error code -1.
            Log.w(TAG, "native getBillingCountry: BillingClient class missing \u2192 null", e);
            cb.onResult(null, -1);
        } catch (Throwable t) {
            Log.e(TAG, "native getBillingCountry: unexpected throwable", t);
            cb.onResult(null, -100);
        }
    }

    /** Builds a {@link BillingClient} used only to read the billing country. */
    private static BillingClient buildBillingClient(Context context) {
        // Play Billing's builder rejects a client built without enablePendingPurchases, so it is
        // set even though nothing is bought.
        return BillingClient.newBuilder(context)
                // No purchases are made through this client, so the listener is a no-op.
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {}
                })
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Issues {@code getBillingConfigAsync} against a connected client and
     * dispatches the result. When {@code endWhenDone} is true, the client is
     * disconnected after the callback fires — used by the one-shot path
     * where this client was created here. When false, the client is left
     * open so the warm connection can serve subsequent calls.
     */
    private static void queryBillingConfig(
            final BillingClient client,
            final BillingCountryCallback cb,
            final boolean endWhenDone) {
        client.getBillingConfigAsync(
                GetBillingConfigParams.newBuilder().build(),
                (configResult, billingConfig) -> {
                    // A null config gives a null country. The response code is passed to the
                    // callback either way.
                    String country = (billingConfig != null) ? billingConfig.getCountryCode() : null;
                    Log.i(TAG, "native getBillingConfigAsync result code="
                            + (country != null ? country : "<null>")
                            + " responseCode=" + configResult.getResponseCode());
                    cb.onResult(country, configResult.getResponseCode());
                    // The client is ended only after the callback has run, so the callback runs
                    // while the one-shot client is still connected.
                    if (endWhenDone) {
                        safeEnd(client);
                    }
                });
    }

    /** Ends the connection, ignoring any error. */
    private static void safeEnd(BillingClient client) {
        // Errors from ending are swallowed, so cleanup never throws after a result has been
        // reported.
        if (client != null) {
            try {
                client.endConnection();
            } catch (Throwable ignore) {
            }
        }
    }

    // Play userStatus values 0, 1, 2, 3 and 5 map to success, 4 to unknown.
    private static int mapAgeStatus(int u) {
        if (u == 0
                || u == 5
                || u == 1
                || u == 2
                || u == 3) {
            return STATUS_SUCCESS;
        }
        if (u == 4) {
            return STATUS_UNKNOWN;
        }
        // Any other value falls back to ApiUnavailable.
        return STATUS_API_UNAVAILABLE;
    }

    /**
     * 0 is Verified, 5 is Declared and 1 to 3 are Supervised; anything else is Unknown.
     */
    private static int mapDeclaration(int u) {
        if (u == 0) {
            return DECL_VERIFIED;
        }
        if (u == 5) {
            return DECL_DECLARED;
        }
        if (u == 1
                || u == 2
                || u == 3) {
            return DECL_SUPERVISED;
        }
        return DECL_UNKNOWN;
    }

    /**
     * 1 is Approved, 2 Pending and 3 Denied. Anything else is NotApplicable, which also withholds
     * the install id and approval date.
     */
    private static int mapSupervised(int u) {
        if (u == 1) {
            return SUP_APPROVED;
        }
        if (u == 2) {
            return SUP_PENDING;
        }
        if (u == 3) {
            return SUP_DENIED;
        }
        return SUP_NOT_APPLICABLE;
    }
}
