/*
 * Stand-in for the operator's HTTP(S) servers the app talks to, which are not to be had: the settings server
 * (cc.cgi: LCR table, feature file, OTA config, do-not-disturb, corporate directory), the PBX config and LCR
 * server (/amc/config, /amc/lcr), the callback server (client_contact.cgi, index.cgi cancel, MTS /mts/callback),
 * the SIM change server (/mts/changesim) and the OTA redirect server (/redirect). It does the work on the data it
 * is given (OperatorConfig); the callback and SIM change servers command other machines, so here they only record
 * the request and answer as the app expects. JDK only (com.sun.net.httpserver), bound to 127.0.0.1.
 * Not part of the app.
 */
package com.jalreto.stubs.operator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The operator stand-in. Start it with {@code new OperatorServer(config).start()}, point the app's settings at
 * 127.0.0.1:{@link #getPort()} and let the client JVM trust {@link #getTrustStore()} (see
 * {@link #useAsTrustedServer()}). Endpoints (the same on HTTPS and on plain HTTP):
 * <ul>
 * <li>{@code /cc.cgi?u=&pw=&a=...} (pw = MD5 hex of the password; a missing user or password gives 401, a
 * wrong one 403): {@code download_lcr} (LCR table), {@code download_features} (feature file),
 * {@code get_config} (OTA config), {@code dnd_status}, {@code dnd_on}, {@code dnd_off} (answer "Enabled" or
 * "Disabled", state kept per user), {@code search_phonebook&q=&offset=} (directory lines matching q, from
 * offset on);</li>
 * <li>{@code /amc/lcr?calling=} and {@code /amc/config?calling=[&phonenum=]}: files per calling number;</li>
 * <li>{@code /client_contact.cgi?action=initiate_callback&user=&pw=&target=} and
 * {@code /index.cgi?a=cancel_callback&u=&pw=} (checked), {@code /mts/callback?calling=&called=&dir=},
 * {@code /mts/changesim?newphonenum=&dir=}: recorded (kinds "callback", "callback-cancel", "mts-callback",
 * "sim-change") and answered 200 OK;</li>
 * <li>{@code /redirect?a=token&u=&pw=} (a token), {@code /redirect?a=url&token=&number=} (the OTA URL, or
 * NEED-PIN when a PIN is set), {@code /redirect?a=pin&token=&number=&pin=} (the URL, WRONG-PIN, or PIN-CLOSE
 * once the tries are used up).</li>
 * </ul>
 * A file that is not configured gives 409 with a message. Every request is also logged to requests.log in the
 * data folder (passwords masked).
 */
public final class OperatorServer {

    private final OperatorConfig config;
    private final Map<String, Boolean> dndState = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> wrongPins = new ConcurrentHashMap<String, Integer>();
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private final SecureRandom random = new SecureRandom();

    private Path dataDir;
    private SelfSignedKey key;
    private HttpsServer httpsServer;
    private HttpServer httpServer;
    private ExecutorService executor;

    public OperatorServer(OperatorConfig config) {
        this.config = config;
        this.dndState.putAll(config.dnd);
    }

    /** Makes (or reuses) the key and starts listening on 127.0.0.1. */
    public synchronized OperatorServer start() throws IOException {
        dataDir = config.dataDir != null ? config.dataDir : Files.createTempDirectory("operator-stand-in");
        key = SelfSignedKey.inFolder(dataDir);
        executor = Executors.newCachedThreadPool();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = new Handler();

        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, config.httpsPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(key.serverContext()));
        httpsServer.createContext("/", handler);
        httpsServer.setExecutor(executor);
        httpsServer.start();

        if (config.httpPort >= 0) {
            httpServer = HttpServer.create(new InetSocketAddress(loopback, config.httpPort), 0);
            httpServer.createContext("/", handler);
            httpServer.setExecutor(executor);
            httpServer.start();
        }
        return this;
    }

    /** Stops both listeners. */
    public synchronized void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            httpsServer = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** @return the HTTPS port */
    public int getPort() {
        return httpsServer.getAddress().getPort();
    }

    /** @return the plain HTTP port, or -1 when plain HTTP is off */
    public int getHttpPort() {
        return httpServer != null ? httpServer.getAddress().getPort() : -1;
    }

    /** @return the server certificate (PEM), for curl --cacert */
    public Path getCertificate() {
        return key.certificate;
    }

    /** @return a PKCS12 trust store holding only the server certificate (password {@link #getTrustStorePassword()}) */
    public Path getTrustStore() {
        return key.trustStore;
    }

    public String getTrustStorePassword() {
        return SelfSignedKey.TRUST_STORE_PASSWORD;
    }

    /** @return the folder with the key, the certificate, the trust store and requests.log */
    public Path getDataDir() {
        return dataDir;
    }

    /**
     * Plays the device's part for a client in this JVM: the platform trusts the server's certificate
     * (javax.net.ssl.trustStore and its type and password) and, as Android's default HostnameVerifier does,
     * HttpsURLConnection's default verifier checks the host name against the certificate (the JDK's own
     * default refuses every name). Call it before the app's classes first use TLS: a provider such as
     * Conscrypt (which Robolectric installs for each test, so start the server from a test, not from
     * {@code @BeforeClass}) keeps the default trust manager it first makes.
     */
    public void useAsTrustedServer() {
        System.setProperty("javax.net.ssl.trustStore", getTrustStore().toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", getTrustStorePassword());
        HttpsURLConnection.setDefaultHostnameVerifier(new CertificateNameVerifier());
    }

    /** @return the recorded requests of one kind, oldest first, each as its parameters (plus "path") */
    public List<Map<String, String>> getRequests(String kind) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (kind.equals(request.get("kind"))) {
                    list.add(Collections.unmodifiableMap(request));
                }
            }
        }
        return list;
    }

    /** Waits until a request of this kind has been recorded; null when none came in time. */
    public Map<String, String> waitForRequest(String kind, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (Map<String, String> request : requests) {
                    if (kind.equals(request.get("kind"))) {
                        return Collections.unmodifiableMap(request);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    /** @return the DND state the server keeps for the user */
    public boolean isDndEnabled(String user) {
        return Boolean.TRUE.equals(dndState.get(user));
    }

    static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Handler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                log(exchange, path);
                if ("/cc.cgi".equals(path)) {
                    settingsServer(exchange, params);
                } else if ("/amc/lcr".equals(path)) {
                    serveFile(exchange, config.lcrTables, "LCR table", params.get("calling"));
                } else if ("/amc/config".equals(path)) {
                    serveFile(exchange, config.otaConfigs, "configuration", params.get("calling"),
                            params.get("phonenum"));
                } else if ("/client_contact.cgi".equals(path)
                        && "initiate_callback".equals(params.get("action"))) {
                    if (checkUser(exchange, params.get("user"), params.get("pw"))) {
                        record("callback", path, params);
                        reply(exchange, 200, "Callback initiated");
                    }
                } else if ("/index.cgi".equals(path) && "cancel_callback".equals(params.get("a"))) {
                    if (checkUser(exchange, params.get("u"), params.get("pw"))) {
                        record("callback-cancel", path, params);
                        reply(exchange, 200, "Callback cancelled");
                    }
                } else if ("/mts/callback".equals(path)) {
                    record("mts-callback", path, params);
                    reply(exchange, 200, "Callback initiated");
                } else if ("/mts/changesim".equals(path)) {
                    record("sim-change", path, params);
                    reply(exchange, 200, "SIM changed");
                } else if ("/redirect".equals(path)) {
                    redirectServer(exchange, params);
                } else {
                    reply(exchange, 404, "Not found");
                }
            } catch (RuntimeException e) {
                reply(exchange, 500, "Server error: " + e);
            } finally {
                exchange.close();
            }
        }
    }

    private void settingsServer(HttpExchange exchange, Map<String, String> params) throws IOException {
        String user = params.get("u");
        if (!checkUser(exchange, user, params.get("pw"))) {
            return;
        }
        String action = String.valueOf(params.get("a"));
        if ("download_lcr".equals(action)) {
            serveFile(exchange, config.lcrTables, "LCR table", user);
        } else if ("download_features".equals(action)) {
            serveFile(exchange, config.featureFiles, "feature file", user);
        } else if ("get_config".equals(action)) {
            serveFile(exchange, config.otaConfigs, "configuration", user);
        } else if ("dnd_status".equals(action)) {
            reply(exchange, 200, isDndEnabled(user) ? "Enabled" : "Disabled");
        } else if ("dnd_on".equals(action)) {
            dndState.put(user, Boolean.TRUE);
            reply(exchange, 200, "Enabled");
        } else if ("dnd_off".equals(action)) {
            dndState.put(user, Boolean.FALSE);
            reply(exchange, 200, "Disabled");
        } else if ("search_phonebook".equals(action)) {
            searchDirectory(exchange, params);
        } else {
            reply(exchange, 400, "Unknown action " + action);
        }
    }

    /** Answers the directory lines that match q (any field, ignoring case and number separators). */
    private void searchDirectory(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (config.directory == null) {
            reply(exchange, 409, "No directory for this account");
            return;
        }
        String query = params.containsKey("q") ? params.get("q").trim().toLowerCase(Locale.ROOT) : "";
        int offset = 0;
        try {
            offset = Math.max(0, Integer.parseInt(params.get("offset")));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        List<String> matches = new ArrayList<String>();
        for (String line : Files.readAllLines(config.directory, StandardCharsets.UTF_8)) {
            String entry = line.trim();
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }
            if (query.isEmpty() || matches(entry, query)) {
                matches.add(entry);
            }
        }
        StringBuilder body = new StringBuilder();
        for (int i = offset; i < matches.size(); i++) {
            body.append(matches.get(i)).append('\n');
        }
        reply(exchange, 200, body.toString());
    }

    private static boolean matches(String entry, String query) {
        String numberQuery = stripSeparators(query);
        for (String field : entry.split(";", -1)) {
            String value = field.trim().toLowerCase(Locale.ROOT);
            if (value.contains(query)) {
                return true;
            }
            if (!numberQuery.isEmpty() && numberQuery.matches("[+0-9*#]+")
                    && stripSeparators(value).contains(numberQuery)) {
                return true;
            }
        }
        return false;
    }

    private static String stripSeparators(String text) {
        return text.replaceAll("[\\s\\-/().]", "");
    }

    /** The redirect server: token for an account, then the OTA URL for a number, with an optional PIN. */
    private void redirectServer(HttpExchange exchange, Map<String, String> params) throws IOException {
        String action = String.valueOf(params.get("a"));
        if ("token".equals(action)) {
            String user = params.get("u");
            if (checkUser(exchange, user, params.get("pw"))) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) {
                    token.append(String.format("%02x", b & 0xff));
                }
                tokens.put(token.toString(), user);
                reply(exchange, 200, token.toString());
            }
            return;
        }
        String token = params.get("token");
        if (token == null || !tokens.containsKey(token)) {
            reply(exchange, 403, "Unknown token");
            return;
        }
        String number = params.containsKey("number") ? params.get("number") : "";
        if ("url".equals(action)) {
            reply(exchange, 200, config.redirectPin != null ? "NEED-PIN" : otaUrlFor(number));
        } else if ("pin".equals(action)) {
            Integer wrong = wrongPins.get(token);
            int tries = wrong == null ? 0 : wrong.intValue();
            if (tries >= config.pinTries) {
                reply(exchange, 200, "PIN-CLOSE");
            } else if (config.redirectPin == null || config.redirectPin.equals(params.get("pin"))) {
                wrongPins.remove(token);
                reply(exchange, 200, otaUrlFor(number));
            } else {
                tries++;
                wrongPins.put(token, tries);
                reply(exchange, 200, tries >= config.pinTries ? "PIN-CLOSE" : "WRONG-PIN");
            }
        } else {
            reply(exchange, 400, "Unknown action " + action);
        }
    }

    private String otaUrlFor(String number) {
        if (config.redirectUrl != null) {
            return config.redirectUrl;
        }
        try {
            return "https://127.0.0.1:" + getPort() + "/amc/config?calling=" + URLEncoder.encode(number, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks user and MD5 password hash; answers 401 (missing) or 403 (wrong) and returns false otherwise. */
    private boolean checkUser(HttpExchange exchange, String user, String pwHash) throws IOException {
        if (user == null || user.isEmpty() || pwHash == null || pwHash.isEmpty()) {
            reply(exchange, 401, "User and password required");
            return false;
        }
        String password = config.users.get(user);
        if (password == null || !md5Hex(password).equalsIgnoreCase(pwHash)) {
            reply(exchange, 403, "Wrong user or password");
            return false;
        }
        return true;
    }

    /** Serves the file of the first key (user or calling number) that has one, else the default, else 409. */
    private void serveFile(HttpExchange exchange, Map<String, Path> files, String what, String... keys)
            throws IOException {
        Path file = null;
        for (String key : keys) {
            if (file == null && key != null && !key.isEmpty()) {
                file = files.get(key);
            }
        }
        if (file == null) {
            file = files.get(null);
        }
        if (file == null || !Files.isRegularFile(file)) {
            reply(exchange, 409, "No " + what + " for this account");
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file));
    }

    private void record(String kind, String path, Map<String, String> params) {
        Map<String, String> request = new LinkedHashMap<String, String>(params);
        request.put("kind", kind);
        request.put("path", path);
        synchronized (requests) {
            requests.add(request);
            requests.notifyAll();
        }
    }

    private void log(HttpExchange exchange, String path) {
        String query = exchange.getRequestURI().getRawQuery();
        String line = Instant.now() + " " + exchange.getRequestMethod() + " " + path
                + (query != null ? "?" + query.replaceAll("(?i)((?:^|&)(?:pw|pin)=)[^&]*", "$1***") : "") + "\n";
        try {
            Files.write(dataDir.resolve("requests.log"), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("operator stand-in: cannot write requests.log: " + e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a stray '%' that is no escape: keep the text as sent
                params.put(name, value);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        if (!text.isEmpty() && !text.endsWith("\n")) {
            text = text + "\n";
        }
        reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /**
     * Checks the host name against the peer certificate's subject alternative names (IP or DNS), as the
     * platform verifier on a device does.
     */
    private static final class CertificateNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String host, SSLSession session) {
            try {
                Certificate[] chain = session.getPeerCertificates();
                if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                    return false;
                }
                java.util.Collection<List<?>> names = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
                if (names == null) {
                    return false;
                }
                for (List<?> name : names) {
                    Object value = name.get(1);
                    if (value instanceof String && ((String) value).equalsIgnoreCase(host)) {
                        return true;
                    }
                }
                return false;
            } catch (SSLPeerUnverifiedException e) {
                return false;
            } catch (java.security.cert.CertificateParsingException e) {
                return false;
            }
        }
    }

    /**
     * Starts the stand-in until the process is stopped. Options: --port N (HTTPS, 0 = any), --http-port N
     * (-1 = none), --data-dir DIR, --user NAME:PASSWORD, --ota [KEY=]FILE, --lcr [KEY=]FILE,
     * --features [KEY=]FILE, --directory FILE, --dnd USER=on|off, --pin PIN, --pin-tries N, --redirect-url URL.
     * KEY is a user name or a calling number.
     */
    public static void main(String[] args) throws Exception {
        OperatorConfig config = new OperatorConfig();
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("missing value after " + option);
            }
            String value = args[++i];
            String keyPart = value.contains("=") ? value.substring(0, value.indexOf('=')) : null;
            String valuePart = value.contains("=") ? value.substring(value.indexOf('=') + 1) : value;
            if ("--port".equals(option)) {
                config.httpsPort(Integer.parseInt(value));
            } else if ("--http-port".equals(option)) {
                config.httpPort(Integer.parseInt(value));
            } else if ("--data-dir".equals(option)) {
                config.dataDir(Paths.get(value));
            } else if ("--user".equals(option)) {
                int colon = value.indexOf(':');
                config.user(value.substring(0, colon), value.substring(colon + 1));
            } else if ("--ota".equals(option)) {
                config.otaConfig(keyPart, Paths.get(valuePart));
            } else if ("--lcr".equals(option)) {
                config.lcrTable(keyPart, Paths.get(valuePart));
            } else if ("--features".equals(option)) {
                config.featureFile(keyPart, Paths.get(valuePart));
            } else if ("--directory".equals(option)) {
                config.directory(Paths.get(value));
            } else if ("--dnd".equals(option)) {
                config.dnd(keyPart, "on".equalsIgnoreCase(valuePart) || "true".equalsIgnoreCase(valuePart));
            } else if ("--pin".equals(option)) {
                config.redirectPin(value);
            } else if ("--pin-tries".equals(option)) {
                config.pinTries(Integer.parseInt(value));
            } else if ("--redirect-url".equals(option)) {
                config.redirectUrl(value);
            } else {
                throw new IllegalArgumentException("unknown option " + option);
            }
        }
        final OperatorServer server = new OperatorServer(config).start();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
                stopped.countDown();
            }
        });
        System.out.println("operator stand-in: https://127.0.0.1:" + server.getPort() + "/"
                + (server.getHttpPort() >= 0 ? "  http://127.0.0.1:" + server.getHttpPort() + "/" : ""));
        System.out.println("certificate: " + server.getCertificate());
        System.out.println("trust store: " + server.getTrustStore() + " (PKCS12, password "
                + server.getTrustStorePassword() + ")");
        System.out.println("request log: " + server.getDataDir().resolve("requests.log"));
        stopped.await();
    }
}
