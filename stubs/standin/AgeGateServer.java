// Stand-in for the age-verification gate server (JDK only), for this machine's loopback:
//   java stubs/standin/AgeGateServer.java PORT SIGNATURE_KEY JURISDICTIONS [TREATMENTS_JSON]
// It refuses a request whose Signature header is not the lowercase hex HMAC-SHA256 of the body
// under SIGNATURE_KEY, and answers whether the body's jurisdiction is one of the comma-separated
// JURISDICTIONS, with the treatments object it was given (default {}).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AgeGateServer {
    private static final Pattern JURISDICTION = Pattern.compile("\"jurisdiction\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final byte[] key;
    private final Set<String> jurisdictions;
    private final String treatments;

    public AgeGateServer(int port, String key, String jurisdictions, String treatments) throws IOException {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.jurisdictions = new HashSet<>(Arrays.asList(jurisdictions.toUpperCase().split(",")));
        this.treatments = treatments;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AgeGateServer gate = new AgeGateServer(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "{}");
        System.out.println("Age gate stand-in on http://127.0.0.1:" + gate.port() + "/ requiring " + gate.jurisdictions);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String signature = exchange.getRequestHeaders().getFirst("Signature");
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"POST only\"}");
        } else if (signature == null || !signature.equals(sign(body))) {
            reply(exchange, 401, "{\"error\":\"bad signature\"}");
        } else {
            Matcher m = JURISDICTION.matcher(new String(body, StandardCharsets.UTF_8));
            boolean required = m.find() && jurisdictions.contains(m.group(1).toUpperCase());
            reply(exchange, 200, "{\"age_verification_required\":" + required + ",\"treatments\":" + treatments + "}");
        }
        System.out.println("Age gate stand-in: " + exchange.getResponseCode() + " for " + new String(body, StandardCharsets.UTF_8));
    }

    private String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
