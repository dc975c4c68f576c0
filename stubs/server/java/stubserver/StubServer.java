// Stand-in of the app's back end for runs and tests: HTTPS listeners (443: the app's hosts and the Realtime Database; 8243: the SDK's gateway) routing each path to a rule of State.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server the app and the SDK talk to. Every host name maps to one loopback address (JVM hosts file), so one
 * listener on 443 serves all the app's hosts, routed by path. The key store is the PKCS12 file named by
 * the system property stubserver.keystore (password changeit).
 * <p>
 * Starts once per JVM. Robolectric may load this class in more than one class loader: the running copy
 * leaves a hand-over in the system properties (HANDOVER), through which a copy in another class loader
 * stops it and takes its live state over, so that state() shows what the app is talking to.
 */
public final class StubServer {

    public static final int APP_PORT = 443;
    public static final int GATEWAY_PORT = 8243;
    private static final String HANDOVER = "stubserver.handover";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static State state;
    private static List<HttpServer> servers;
    /** Paths whose next request gets a web page with this status instead of the rule's answer. */
    private static final Map<String, Integer> pages = new HashMap<>();
    private static final String PAGE = "<html><body>Service unavailable</body></html>";

    private interface Route {
        Object answer(String method, String path, String query, String body);
    }

    private StubServer() {
    }

    public static synchronized void startOnce() {
        if (servers != null) return;
        Object running = System.getProperties().get(HANDOVER);
        state = running instanceof Supplier ? State.fromJson(String.valueOf(((Supplier<?>) running).get())) : State.seed();
        List<HttpServer> started = new ArrayList<>();
        try {
            started.add(listen(APP_PORT, StubServer::app));
            started.add(listen(GATEWAY_PORT, StubServer::gateway));
        } catch (BindException e) {
            // bound already by a server of this JVM that hands nothing over: taken as running
            for (HttpServer s : started) s.stop(0);
            started.clear();
        } catch (IOException | GeneralSecurityException e) {
            for (HttpServer s : started) s.stop(0);
            throw new IllegalStateException("the stub server did not start", e);
        }
        servers = started;
        if (!started.isEmpty()) System.getProperties().put(HANDOVER, (Supplier<String>) StubServer::handOver);
    }

    /** The live state (the seed until the server starts). */
    public static synchronized State state() {
        if (state == null) state = State.seed();
        return state;
    }

    /** Back to the seed: users, tokens, orders, products, database as in seed.json. */
    public static synchronized void reset() {
        state = State.seed();
        pages.clear();
    }

    /** The path's next request is answered with a web page and this status, as a proxy or portal in between may do. */
    public static synchronized void answerNextWithPage(String path, int status) {
        pages.put(path, status);
    }

    private static synchronized String handOver() {
        stopListeners();
        return state.toJson();
    }

    private static void stopListeners() {
        if (servers != null) {
            for (HttpServer s : servers) s.stop(0);
        }
        servers = null;
    }

    private static HttpServer listen(int port, Route route) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> serve(exchange, route));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stubserver-" + port);
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("stubserver.keystore");
        if (file == null) throw new IllegalStateException("the system property stubserver.keystore is not set");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange, Route route) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            Object answer;
            try {
                synchronized (StubServer.class) {
                    Integer page = pages.remove(exchange.getRequestURI().getPath());
                    if (page != null) code = page;
                    answer = page != null ? PAGE : route.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                            exchange.getRequestURI().getRawQuery(), body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                answer = error(-999, e.toString());
            }
            if (answer == null) {
                code = 404;
                answer = error(-404, "No such endpoint: " + exchange.getRequestURI().getPath());
            }
            byte[] out;
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg");
            } else if (answer == PAGE) {
                out = PAGE.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else {
                out = State.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    /** The app's back end (form-encoded POSTs), its pictures and QR images (GET) and the Realtime Database REST (GET <path>.json). */
    private static Object app(String method, String path, String query, String body) {
        State s = state;
        if ("GET".equals(method)) {
            if (path.startsWith(State.IMAGES)) return s.image(path.substring(State.IMAGES.length()));
            if (path.startsWith("/qr/") && path.endsWith(".png")) return s.qrImage(path.substring("/qr/".length(), path.length() - ".png".length()));
            return path.endsWith(".json") ? s.database(path.substring(0, path.length() - ".json".length())) : null;
        }
        Map<String, String> p = form(query, body);
        switch (path) {
            case "/MobilePayApi/QrPayment/DoLogin": return text(s.login(p));
            case "/MobilePayApi/QRCodeSvr.asmx/RegisterUser": return text(s.register(p));
            case "/MobilePayApi/QrPayment/RequestResetPassword": return text(s.resetPassword(p));
            case "/MobilePayApi/QrPayment/ChangePassword": return text(s.changePassword(p));
            case "/MobilePayApi/QrPayment/UploadProfileImage": return s.uploadProfileImage(p);
            case "/MobilePayApi/QrPayment/RequestResetPin": return text(s.requestPinReset(p));
            case "/MobilePayApi/QrPayment/ChangePin": return text(s.changePin(p));
            case "/MobilePayApi/QrPayment/UpdateDeviceToken": return text(s.updateDeviceToken(p));
            case "/MobilePayApi/QrPayment/GetMcPaymentMethod": return text(s.paymentMethods(p));
            case "/MobilePayApi/QrPayment/GetMerchantKey": return text(s.merchantKey(p));
            case "/MobilePayApi/QrPayment/GetTransactionStatus": return text(s.transactionStatus(p));
            case "/MobilePayApi/QrPayment/CreateOrder": return text(s.createOrder(p));
            case "/MobilePayApi/QrPayment/DoPayment": return text(s.doPayment(p));
            case "/MobilePayApi/QrPayment/GetPaymentInfo": return text(s.paymentInfo(p));
            case "/MobilePayApi/QrPayment/QrCodeCreateOrder": return text(s.combineOrders(p));
            case "/MobilePayApi/QrPayment/GetHistPaymentByUser": return text(s.history(p));
            case "/MobilePayApi/DirectPay/DirectPayCreateRefNo": return s.createRefNo(p);
            case "/MobilePayApi/MiniPos/MiniPos_GetListProduct": return s.productList(p);
            case "/MobilePayApi/MiniPos/MiniPos_GetListCategory": return s.categoryList(p);
            case "/MobilePayApi/MiniPos/MiniPos_CreateOrder": return s.miniPosOrder(p);
            case "/MobilePayApi/MiniPos/MiniPos_UploadBase64Product": return s.saveProduct(p, false);
            case "/MobilePayApi/MiniPos/MiniPos_EditBase64Product": return s.saveProduct(p, true);
            default: return null;
        }
    }

    /** The SDK's gateway REST: JSON bodies. */
    private static Object gateway(String method, String path, String query, String body) {
        if (!"POST".equals(method)) return null;
        JsonObject json;
        try {
            json = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            json = new JsonObject();
        }
        switch (path) {
            case "/MobilePaymentGateway/Capture": return state.capture(json, true);
            case "/MobilePaymentGateway/VoidAuth": return state.capture(json, false);
            case "/MobilePaymentGateway/GpayInfo": return state.gpayInfo(json);
            default: return null;
        }
    }

    /** ErrorCode as text, for the calls whose readers take it as a string. */
    private static Map<String, Object> text(Map<String, Object> reply) {
        reply.put("ErrorCode", String.valueOf(reply.get("ErrorCode")));
        return reply;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ErrorCode", String.valueOf(code));
        r.put("ErrorMessage", message);
        return r;
    }

    private static Map<String, String> form(String query, String body) {
        Map<String, String> p = new HashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null) continue;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
