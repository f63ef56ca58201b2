/*
 * Drives the age-verification gate end to end under Robolectric. Each case writes the signing key
 * and gate URL into the app's manifest metadata, then creates the init content provider the way
 * app start does. It waits until the gate reports ready and reads the result through a callback
 * that flattens it into a string. The gate keeps its started flag, ready flag and waiter list in
 * statics, so the @Before hook and runGate reset them by reflection before every run. Local HTTP
 * servers answer the gate request, and every server added to the list is closed after the case.
 */
package com.obvero.ageverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.obvero.AppCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.AgeGateServer;

public class AgeVerificationGateTest extends AppCase {
    /**
     * Signing key written into the metadata; the gate server and the HMAC check in the signing
     * case use the same value, so the server answers a request signed with "another-key" with 401.
     */
    private static final String KEY = "test-key";

    private final List<String> results = new ArrayList<>();
    /**
     * Keeps available, jurisdiction, outcome, HTTP status, error class and treatments, in that
     * order, so the timing values jurisdictionMs and gateMs never affect the compared strings; a
     * success reads "[true, US, 1, 200, 0, {"variant":"b"}]".
     */
    private final AgeVerificationGateResultCallback callback =
            (available, jurisdiction, outcome, http, errClass, jurisdictionMs, gateMs, treatments) ->
                    results.add(Arrays.asList(available, jurisdiction, outcome, http, errClass, treatments).toString());
    private final List<AutoCloseable> servers = new ArrayList<>();
    /**
     * Last request body and Signature header seen by a server from answering; each request
     * overwrites them.
     */
    private String body;
    private String signature;

    @Before
    public void gateNotStarted() throws Exception {
        // The waiter list is found by name and cleared, so callbacks queued in an earlier case
        // cannot receive this case's result.
        for (Field field : AgeVerificationGateNative.class.getDeclaredFields()) {
            if (field.getName().equals("sWaiters")) {
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        }
        // Both flags go back to false so the next provider setup runs the gate again; runGate
        // depends on this to get a different result on each call.
        setStatic(AgeVerificationGateNative.class, "sStarted", false);
        setStatic(AgeVerificationGateNative.class, "sReady", false);
    }

    @After
    public void stopServers() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    private void configure(String url) {
        // Writes straight into the package metadata bundle held by Robolectric; a null url removes
        // GATE_URL, which leads to the unavailable result "[false, null, 2, 0, 5, null]".
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.obvero.ageverification.SIGNATURE_KEY", KEY);
        if (url == null) {
            metaData.remove("com.obvero.ageverification.GATE_URL");
        } else {
            metaData.putString("com.obvero.ageverification.GATE_URL", url);
        }
    }

    private String gateStandIn(String key, String jurisdictions) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port(); successful
        // results carry the treatment JSON passed here.
        AgeGateServer server = new AgeGateServer(0, key, jurisdictions, "{\"variant\":\"b\"}");
        servers.add(server::stop);
        return "http://127.0.0.1:" + server.port() + "/eligibility";
    }

    /** A server that records the request and answers with the given status and body. */
    private String answering(int status, String response) throws Exception {
        // Binds to loopback on an ephemeral port; the handler records the body and the Signature
        // header before replying.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            signature = exchange.getRequestHeaders().getFirst("Signature");
            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the empty-response case
            // needs; 0 would instead announce a chunked body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        servers.add(() -> server.stop(0));
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the gate as the app's start does, and waits for its result. */
    private String runGate(String url) throws Exception {
        // Resets the static state on every call, so one case can run the gate several times in a
        // row.
        gateNotStarted();
        configure(url);
        Robolectric.setupContentProvider(AgeVerificationGateInitProvider.class, "com.obvero.blackjack.ageverificationgate");
        // Waits on the looper until the gate is ready, so getResult answers at once and the last
        // element of results is this run's outcome.
        idleUntil(AgeVerificationGateNative::isReady);
        AgeVerificationGateNative.getResult(callback);
        return results.remove(results.size() - 1);
    }

    @Test
    public void theAppsStartRunsTheGateAndEveryWaiterGetsTheResult() throws Exception {
        configure(gateStandIn(KEY, "US,GB"));
        // The gate starts only when the provider is created, not when the metadata is written.
        assertFalse(AgeVerificationGateNative.isStarted());
        Robolectric.setupContentProvider(AgeVerificationGateInitProvider.class, "com.obvero.blackjack.ageverificationgate");
        assertTrue(AgeVerificationGateNative.isStarted());
        // Both callbacks are registered before the gate is ready, so they wait, and each then
        // receives the same result.
        AgeVerificationGateNative.getResult(callback);
        AgeVerificationGateNative.getResult(callback);
        idleUntil(AgeVerificationGateNative::isReady);
        assertTrue(AgeVerificationGateNative.isReady());
        String required = "[true, US, 1, 200, 0, {\"variant\":\"b\"}]";
        assertEquals(List.of(required, required), results);
    }

    @Test
    public void theOutcomeFollowsTheResponse() throws Exception {
        // Cases in order: a US request to a server listing only GB gives outcome 0 with
        // treatments; a wrong key gives 401 and error class 3; an explicit false flag gives 0
        // without treatments; an empty 200 body gives class 4; a 500 gives class 3; a closed
        // server gives status 0 and class 2; no URL gives class 5 and unavailable.
        assertEquals("[true, US, 0, 200, 0, {\"variant\":\"b\"}]", runGate(gateStandIn(KEY, "GB")));
        assertEquals("[true, US, 2, 401, 3, null]", runGate(gateStandIn("another-key", "US")));
        assertEquals("[true, US, 0, 200, 0, null]", runGate(answering(200, "{\"age_verification_required\":false}")));
        assertEquals("[true, US, 2, 200, 4, null]", runGate(answering(200, "")));
        assertEquals("[true, US, 2, 500, 3, null]", runGate(answering(500, "{}")));
        // The URL is taken before the servers stop, so the next run sends its request to a closed
        // port.
        String closed = answering(200, "");
        stopServers();
        assertEquals("[true, US, 2, 0, 2, null]", runGate(closed));
        assertEquals("[false, null, 2, 0, 5, null]", runGate(null));
    }

    @Test
    public void theRequestIsSignedOverItsExactBody() throws Exception {
        removePlayStore();
        runGate(answering(200, "{}"));
        // The exact JSON body, field order included, is compared, because the signature is
        // computed over those bytes.
        assertEquals("{\"app_id\":\"com.obvero.blackjack\",\"jurisdiction\":\"\",\"platform\":\"android\",\"installed_at\":null}", body);
        // Recomputes HMAC-SHA256 over the recorded body with the same key and compares it as
        // lower-case hex; 32 bytes give the 64 digits checked below.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(HexFormat.of().formatHex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8))), signature);
        assertTrue(signature.matches("[0-9a-f]{64}"));
    }

    @Test
    public void theFirstResultWins() throws Exception {
        String first = runGate(gateStandIn(KEY, "GB"));
        // finish is private, so it is invoked by reflection with a different result after the
        // first run has completed; neither it nor a second start changes what a new callback
        // receives.
        Method finish = AgeVerificationGateNative.class.getDeclaredMethod("finish",
                boolean.class, String.class, int.class, int.class, int.class, long.class, long.class);
        finish.setAccessible(true);
        finish.invoke(null, false, "FR", 2, 0, 5, 0L, 0L);
        AgeVerificationGateNative.start(app);
        AgeVerificationGateNative.getResult(callback);
        assertEquals(List.of(first), results);
    }
}
