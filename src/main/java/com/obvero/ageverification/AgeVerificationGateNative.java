package com.obvero.ageverification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

// Native eligibility gate: resolves the Play Billing country code, then POSTs a signed
// eligibility request and keeps the result for getResult() callers.
//
// Configuration (read from AndroidManifest <meta-data>):
//   com.obvero.ageverification.GATE_URL       Gate URL; absent ⇒ gate unavailable.
//   com.obvero.ageverification.APP_ID         App identity sent in the body.
//   com.obvero.ageverification.SIGNATURE_KEY  HMAC-SHA256 key (empty ⇒ no Signature header).
public final class AgeVerificationGateNative
{
    private static final String TAG = "AgeVerification";

    // Manifest meta-data keys.
    private static final String META_URL     = "com.obvero.ageverification.GATE_URL";
    private static final String META_APP_ID  = "com.obvero.ageverification.APP_ID";
    private static final String META_SIG_KEY = "com.obvero.ageverification.SIGNATURE_KEY";

    // Connect and read timeout for the gate request.
    private static final int GATE_TIMEOUT_MS = 10000;

    // Gate outcome values.
    private static final int OUTCOME_ENABLED  = 0;
    private static final int OUTCOME_DISABLED = 1;
    private static final int OUTCOME_UNKNOWN  = 2;

    // Gate call error classes.
    private static final int ERR_NONE    = 0;
    private static final int ERR_TIMEOUT = 1; // SocketTimeoutException
    private static final int ERR_NETWORK = 2; // other IOException
    private static final int ERR_HTTP    = 3; // non-2xx HTTP status
    private static final int ERR_PARSE   = 4; // 2xx without a parseable body, or any other request failure
    private static final int ERR_UNKNOWN = 5; // gate not run / final fallback

    // ---- Internal state ----
    private static String sUrl, sAppId, sSigKey;
    private static long   sJurisdictionStartMs;

    // sLock guards sWaiters and sReady; getResult checks readiness and registers a waiter under the
    // same lock that finish uses, so every callback fires exactly once. Result fields are volatile.
    private static final Object sLock = new Object();
    private static final List<AgeVerificationGateResultCallback> sWaiters = new ArrayList<>();

    // Gate result state.
    private static volatile boolean sStarted   = false; // Has start() already run.
    private static volatile boolean sReady     = false;
    private static volatile boolean sAvailable = false;
    private static volatile String  sJurisdiction = null;
    private static volatile int     sOutcome   = OUTCOME_UNKNOWN;
    private static volatile int     sHttpStatus = 0;
    private static volatile int     sErrClass  = ERR_UNKNOWN; // see ERR_*
    private static volatile long    sJurisdictionMs = 0L;
    private static volatile long    sGateMs     = 0L; // Gate call duration.
    // Treatments object from the gate response as a JSON string; null when absent or on failure.
    private static volatile String  sTreatments = null;


    private AgeVerificationGateNative() { }

    /**
     * Starts the gate once; later calls are ignored. The result is delivered through getResult.
     */
    public static void start(Context context)
    {
        // Only the first call schedules the gate.
        synchronized (sLock)
        {
            // Check-and-set under sLock so that when two threads call start() together, only one
            // runs the gate. sStarted is never reset, so the gate runs at most once per process.
            if (sStarted)
            {
                Log.i(TAG, "native gate: start() already called, skipping");
                return;
            }
            sStarted = true;
        }
        try
        {
            // A null context still ends through finish, so anything waiting in getResult gets
            // available=false rather than never being called.
            if (context == null)
            {
                Log.w(TAG, "native gate: null context → unavailable");
                finishUnavailable();
                return;
            }

            if (!readConfig(context))
            {
                // No gate URL configured ⇒ available=false.
                Log.i(TAG, "native gate: no GATE_URL meta-data → unavailable (C# fallback)");
                finishUnavailable();
                return;
            }
            Log.i(TAG, "native gate: start url=" + sUrl + " appId=" + sAppId
                + " signed=" + (sSigKey != null && !sSigKey.isEmpty()));

            // Base time for jurisdictionMs: it covers billing setup plus the country lookup, up to
            // the point the gate POST is scheduled.
            sJurisdictionStartMs = System.currentTimeMillis();
            resolveCountryThenGate(context.getApplicationContext());
        }
        catch (Throwable t)
        {
            // Any unexpected failure → Unknown so callers still get a result.
            Log.e(TAG, "native gate: start threw → Unknown", t);
            finish(false, null, OUTCOME_UNKNOWN, 0, ERR_UNKNOWN, elapsedSince(sJurisdictionStartMs), 0);
        }
    }

    private static boolean readConfig(Context context)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = ai.metaData;
            // No meta-data bundle at all counts the same as a missing GATE_URL.
            if (md == null) return false;
            sUrl     = md.getString(META_URL);
            sAppId   = md.getString(META_APP_ID);
            sSigKey  = md.getString(META_SIG_KEY);
            // An empty GATE_URL is treated like an absent one. APP_ID and SIGNATURE_KEY may be
            // null here.
            return sUrl != null && !sUrl.isEmpty();
        }
        catch (Throwable t)
        {
            Log.w(TAG, "native gate: readConfig threw", t);
            return false;
        }
    }

    private static void resolveCountryThenGate(Context context)
    {
        BillingClient client = null;
        try
        {
            client = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener()
                {
                    // The builder requires a listener. Purchase updates are ignored because this
                    // client only reads the billing config.
                    @Override public void onPurchasesUpdated(BillingResult r, List<Purchase> p) { }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts().build())
                .build();
        }
        catch (NoClassDefFoundError | UnsatisfiedLinkError linkErr)
        {
            // Billing library missing at runtime: still run the gate with a null jurisdiction.
            Log.w(TAG, "native gate: BillingClient class missing → gate with null jurisdiction", linkErr);
            // Every billing failure path still records jurisdictionMs and posts the gate, sending
            // an empty jurisdiction.
            sJurisdictionMs = elapsedSince(sJurisdictionStartMs);
            postGateAsync(null);
            return;
        }
        catch (Throwable t)
        {
            Log.e(TAG, "native gate: BillingClient build threw → gate with null jurisdiction", t);
            sJurisdictionMs = elapsedSince(sJurisdictionStartMs);
            postGateAsync(null);
            return;
        }

        // A final copy is needed so the anonymous listener and the lambda can capture the client.
        final BillingClient fClient = client;
        try
        {
            client.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult result)
                {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    {
                        Log.w(TAG, "native gate: billing setup code="
                            + result.getResponseCode() + " → gate with null jurisdiction");
                        sJurisdictionMs = elapsedSince(sJurisdictionStartMs);
                        safeEnd(fClient);
                        postGateAsync(null);
                        return;
                    }
                    // Read the billing country code, then run the gate.
                    fClient.getBillingConfigAsync(
                        GetBillingConfigParams.newBuilder().build(),
                        (billingResult, billingConfig) ->
                        {
                            // The country is taken whenever a config object arrives. The billing
                            // response code is only logged, never checked.
                            String jurisdiction = (billingConfig != null)
                                ? billingConfig.getCountryCode() : null;
                            Log.i(TAG, "native gate: billing country=" + (jurisdiction != null ? jurisdiction : "<null>")
                                + " responseCode=" + billingResult.getResponseCode());
                            sJurisdictionMs = elapsedSince(sJurisdictionStartMs);
                            // The client is needed only for this one lookup, so it is ended before
                            // the POST.
                            safeEnd(fClient);
                            // An empty country becomes null, which buildBody sends as "".
                            // Otherwise it is upper-cased, e.g. "gb" becomes "GB".
                            postGateAsync(jurisdiction != null && !jurisdiction.isEmpty()
                                ? jurisdiction.toUpperCase() : null);
                        }
                    );
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // Only logged; the gate is not re-run from here.
                    Log.w(TAG, "native gate: billing disconnected");
                }
            });
        }
        catch (Throwable t)
        {
            Log.e(TAG, "native gate: billing connection threw → gate with null jurisdiction", t);
            sJurisdictionMs = elapsedSince(sJurisdictionStartMs);
            safeEnd(fClient);
            postGateAsync(null);
        }
    }

    private static void postGateAsync(final String jurisdiction)
    {
        // Billing callbacks can arrive on the main thread, where Android forbids network I/O, so
        // the POST runs on its own thread. Daemon so it never keeps the process alive.
        Thread th = new Thread(() -> doPostGate(jurisdiction), "tds-av-gate");
        th.setDaemon(true);
        th.start();
    }

    /** POSTs the eligibility request and finishes the gate with the derived outcome. */
    private static void doPostGate(final String jurisdiction)
    {
        long gStart = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try
        {
            String body = buildBody(jurisdiction);
            byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
            Log.i(TAG, "native gate: POST " + sUrl + " body=" + body);
            URL url = new URL(sUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(GATE_TIMEOUT_MS);
            conn.setReadTimeout(GATE_TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json");
            // The signature covers exactly bodyBytes, the bytes written below. Any change to the
            // body after this point would no longer match the header.
            if (sSigKey != null && !sSigKey.isEmpty())
                conn.setRequestProperty("Signature", hmacSha256Hex(bodyBytes, sSigKey));
            try (OutputStream os = conn.getOutputStream()) { os.write(bodyBytes); }

            // This call sends the request. Connect and read failures surface here as IOException
            // or SocketTimeoutException.
            int status = conn.getResponseCode();
            // Non-2xx responses are read from the error stream.
            InputStream is = (status >= 200 && status < 300)
                ? conn.getInputStream() : conn.getErrorStream();
            String respBody = readStream(is);
            Log.i(TAG, "native gate: HTTP " + status + " body=" + (respBody != null ? respBody : "<null>"));

            if (status >= 200 && status < 300)
            {
                // An empty 2xx body counts as a parse error.
                if (respBody == null || respBody.isEmpty())
                {
                    finish(true, jurisdiction, OUTCOME_UNKNOWN, status, ERR_PARSE, sJurisdictionMs,
                        elapsedSince(gStart));
                    return;
                }
                // Malformed JSON throws JSONException, which is not an IOException, so it lands in
                // the Throwable catch as ERR_PARSE.
                JSONObject json = new JSONObject(respBody);
                // required=true maps to OUTCOME_DISABLED. false or a missing key maps to
                // OUTCOME_ENABLED.
                boolean required = json.optBoolean("age_verification_required", false);
                // Treatments object passed through as a JSON string; null when absent.
                JSONObject treatsObj = json.optJSONObject("treatments");
                String treatmentsJson = (treatsObj != null) ? treatsObj.toString() : null;
                finish(true, jurisdiction, required ? OUTCOME_DISABLED : OUTCOME_ENABLED, status, ERR_NONE,
                    sJurisdictionMs, elapsedSince(gStart), treatmentsJson);
            }
            else
            {
                // Non-2xx ⇒ outcome unknown.
                finish(true, jurisdiction, OUTCOME_UNKNOWN, status, ERR_HTTP, sJurisdictionMs,
                    elapsedSince(gStart));
            }
        }
        catch (SocketTimeoutException te)
        {
            // This catch must stay ahead of IOException, because SocketTimeoutException is a
            // subclass and would otherwise be counted as ERR_NETWORK.
            Log.w(TAG, "native gate: timeout → Unknown", te);
            finish(true, jurisdiction, OUTCOME_UNKNOWN, 0, ERR_TIMEOUT, sJurisdictionMs, elapsedSince(gStart));
        }
        catch (IOException ioe)
        {
            // Other transport failure ⇒ outcome unknown.
            Log.w(TAG, "native gate: transport error → Unknown", ioe);
            finish(true, jurisdiction, OUTCOME_UNKNOWN, 0, ERR_NETWORK, sJurisdictionMs, elapsedSince(gStart));
        }
        catch (Throwable t)
        {
            Log.e(TAG, "native gate: gate POST threw → Unknown", t);
            // Catches JSON, URL and HMAC setup failures, all reported as ERR_PARSE with http
            // status 0.
            finish(true, jurisdiction, OUTCOME_UNKNOWN, 0, ERR_PARSE, sJurisdictionMs, elapsedSince(gStart));
        }
        finally
        {
            // Runs on every path, including the early return for an empty 2xx body.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Request body. Null app id and jurisdiction are sent as empty strings; installed_at is always JSON null.
     */
    private static String buildBody(String jurisdiction) throws Exception
    {
        // Example output:
        // {"app_id":"a","jurisdiction":"GB","platform":"android","installed_at":null}. The
        // signature is computed over this exact serialized string.
        JSONObject j = new JSONObject();
        j.put("app_id", sAppId != null ? sAppId : "");
        j.put("jurisdiction", jurisdiction != null ? jurisdiction : "");
        j.put("platform", "android");
        j.put("installed_at", JSONObject.NULL);
        return j.toString();
    }

    /** Lowercase-hex HmacSHA256(body, key). */
    private static String hmacSha256Hex(byte[] body, String key) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] raw = mac.doFinal(body);
        StringBuilder sb = new StringBuilder(raw.length * 2);
        for (byte b : raw)
        {
            // The mask drops the sign extension of negative bytes. Byte 0xA5 (-91) gives "a5", so
            // the 32-byte MAC becomes 64 hex characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static String readStream(InputStream is) throws IOException
    {
        if (is == null) return null;
        // try(is) closes the caller's stream too, on success or on a read error.
        try (is)
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) bo.write(buf, 0, n);
            // The whole body is buffered in memory before being decoded as UTF-8.
            return new String(bo.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Milliseconds since startMs, clamped to >= 0 because the wall clock can step backwards. */
    private static long elapsedSince(long startMs)
    {
        // Example: start 1000, now 900 gives 0 rather than -100.
        return Math.max(0L, System.currentTimeMillis() - startMs);
    }

    private static void safeEnd(BillingClient client)
    {
        if (client == null) return;
        // Failures while ending the connection are swallowed so the gate still gets posted.
        try { client.endConnection(); } catch (Throwable ignored) { }
    }

    private static void finishUnavailable()
    {
        // Reports available=false with zero http status and zero timings.
        finish(false, null, OUTCOME_UNKNOWN, 0, ERR_UNKNOWN, 0, 0);
    }

    private static void finish(boolean available, String jurisdiction, int outcome, int httpStatus,
        int errClass, long jurisdictionMs, long gateMs)
    {
        finish(available, jurisdiction, outcome, httpStatus, errClass, jurisdictionMs, gateMs, null);
    }

    private static void finish(boolean available, String jurisdiction, int outcome, int httpStatus,
        int errClass, long jurisdictionMs, long gateMs, String treatmentsJson)
    {
        // Record the result and snapshot the waiters under the lock, then deliver outside it.
        List<AgeVerificationGateResultCallback> toDeliver;
        synchronized (sLock)
        {
            // First result wins. Any later finish call, from whichever path, is dropped.
            if (sReady) return; // Only the first result is kept.
            sAvailable      = available;
            sJurisdiction   = jurisdiction;
            sOutcome        = outcome;
            sHttpStatus     = httpStatus;
            sErrClass       = errClass;
            sJurisdictionMs = jurisdictionMs;
            sGateMs         = gateMs;
            sTreatments     = treatmentsJson;
            // sReady is written last, after every result field. A reader that sees it true through
            // the volatile read also sees those fields.
            sReady          = true;
            // Snapshot and clear under the lock, then run callbacks without holding it. A slow or
            // re-entrant callback cannot then block getResult on other threads.
            toDeliver = new ArrayList<>(sWaiters);
            sWaiters.clear();
        }
        Log.i(TAG, "native gate: finish available=" + available
            + " jurisdiction=" + (jurisdiction != null ? jurisdiction : "<null>")
            + " outcome=" + outcome + " http=" + httpStatus + " errClass=" + errClass
            + " jurisdictionMs=" + jurisdictionMs + " gateMs=" + gateMs
            + " treatments=" + (treatmentsJson != null ? treatmentsJson : "<null>"));
        for (AgeVerificationGateResultCallback cb : toDeliver) deliver(cb);
    }

    private static void deliver(AgeVerificationGateResultCallback cb)
    {
        // A throwing callback is logged and does not stop delivery to others.
        try
        {
            // Reads the fields fixed by the first finish call. Every callback sees the same
            // values.
            cb.onResult(sAvailable, sJurisdiction, sOutcome, sHttpStatus, sErrClass,
                sJurisdictionMs, sGateMs, sTreatments);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "native gate: result callback threw", t);
        }
    }

    /** Whether start() has been called. */
    public static boolean isStarted() { return sStarted; }

    /** Whether the gate result is ready. */
    public static boolean isReady() { return sReady; }

    /**
     * Delivers the gate result now if it is ready, otherwise registers the callback to be
     * called when the gate finishes.
     */
    public static void getResult(AgeVerificationGateResultCallback callback)
    {
        // A null callback is ignored without being registered.
        if (callback == null) return;
        boolean readyNow;
        synchronized (sLock)
        {
            readyNow = sReady;
            // Checking readiness and registering under sLock closes the gap in which finish could
            // run between the two and miss this waiter.
            if (!readyNow) sWaiters.add(callback);
        }
        // A ready result is delivered on the caller's thread. Otherwise delivery happens on
        // whichever thread later calls finish.
        if (readyNow) deliver(callback);
    }

}
