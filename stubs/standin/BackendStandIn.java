/*
 * Stand-in for the SDK's back end (an ad and billing service that can't be had here): an HTTP
 * server on a free loopback port. It answers from what its caller holds in it (price lists,
 * rewards counts, tracking addresses) and keeps every request that arrives, with its path and
 * its query and form fields. The payments and rewards pages are not served: nothing here
 * completes a payment.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BackendStandIn {
    private static final Pattern TRACKING = Pattern.compile("apps/([^/]+)/tracking");
    private static final Pattern ACTIVATIONS = Pattern.compile("apps/[^/]+/activations");

    /** A request that arrived: its method, path (without the leading slash) and fields. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> fields;

        Received(String method, String path, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields;
        }
    }

    private final Map<String, String> priceLists = new ConcurrentHashMap<>();
    private final Map<String, Integer> rewardsCounts = new ConcurrentHashMap<>();
    private final Map<String, String> trackingUrls = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;

    /** Starts the server and gives its address, ending with a slash. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void holdPriceList(String priceListId, String json) {
        priceLists.put(priceListId, json);
    }

    public void holdRewardsCount(String itemId, int count) {
        rewardsCounts.put(itemId, count);
    }

    public void holdTrackingUrl(String appId, String url) {
        trackingUrls.put(appId, url);
    }

    /** The requests that arrived so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> fields = parseFields(exchange.getRequestURI().getRawQuery());
        if (method.equals("POST")) {
            fields.putAll(parseFields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        synchronized (this) {
            received.add(new Received(method, path, fields));
        }

        String body = null;
        Matcher tracking = TRACKING.matcher(path);
        if (method.equals("GET") && path.equals("prices.json")) {
            body = priceLists.get(String.valueOf(fields.get("price_list_id")));
        } else if (method.equals("GET") && path.equals("campaigns/count")) {
            Integer count = rewardsCounts.get(String.valueOf(fields.get("item_id")));
            body = count == null ? null : "{\"count\": " + count + "}";
        } else if (method.equals("GET") && tracking.matches()) {
            String url = trackingUrls.get(tracking.group(1));
            body = "{\"tracking_url\": " + (url == null ? "null" : JSONObject.quote(url)) + "}";
        } else if (method.equals("POST") && (path.startsWith("logs/") || ACTIVATIONS.matcher(path).matches())) {
            body = "";
        }

        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseFields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
