/*
 * Stand-in for the canton's servers (for the tests and the start command), not part of the app.
 * HTTP on port 80 and HTTPS on 443 of the address that the hosts file gives www.vs.ch (127.0.0.1;
 * key from the store that
 * -Djavax.net.ssl.trustStore names); the app reaches it through -Djdk.net.hosts.file=stubs/hosts.
 * Every answer is computed from the records in stubs/server/data and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    // Kept in the system properties: Robolectric may load this class once per sandbox class
    // loader, but the ports and the registrations are the JVM's.
    private static final String RUNNING = "stubserver.running";
    private static final String IDS = "stubserver.registeredIds";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperties().putIfAbsent(RUNNING, Boolean.TRUE) != null) {
            return;
        }
        Exception[] failure = new Exception[1];
        // started from a daemon thread, so that the server's own threads are daemons too
        Thread starter = new Thread(() -> {
            try {
                open();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            stop();
            throw new IllegalStateException("stand-in server did not start", failure[0]);
        }
    }

    /** Stops the server this class loader started (for manual runs). */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        System.getProperties().remove(RUNNING);
    }

    /** The push registration ids received, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> registeredIds() {
        return (List<String>) System.getProperties().computeIfAbsent(IDS, k -> new CopyOnWriteArrayList<String>());
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on ports 80 and 443");
        Thread.currentThread().join();
    }

    private static void open() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.vs.ch"), 80), 50);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        http.start();
        String store = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
        if (!Files.isRegularFile(Paths.get(store))) {
            System.err.println("stand-in server: no key store " + store + ", HTTPS not served");
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(store))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.vs.ch"), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        https.start();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    /** An answer: status, content type, body. */
    record Answer(int status, String type, String body) {
        static Answer xml(String body) {
            return new Answer(200, "text/xml; charset=UTF-8", body);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req r = new Req(ex);
            answer = route(r);
            if (answer == null) answer = new Answer(404, "text/plain; charset=UTF-8", "Not found: " + r.host + r.path + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain; charset=UTF-8", "Server error: " + e + "\n");
        }
        byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.type());
        ex.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Answer route(Req r) throws IOException {
        String p = r.path;
        switch (r.host) {
            case "www.vs.ch":
                if (p.equals("/web/thm-services/list")) return Lists.news(r);
                if (p.startsWith("/Public/public_sta/")) return Lists.creches(r);
                if (p.equals("/Public/public_office/list.2.xml.asp")) return Lists.offices(r);
                if (p.equals("/Public/public_carole/carole_list.2.xml.asp")) return Lists.agenda(r);
                return null;
            case "votel.vs.ch":
                return Lists.votel(r);
            case "apps.vs.ch":
                return Lists.legislation(r);
            case "www.mobile-vs.ch":
                if (p.equals("/mobilevs/flux_police.php")) return Lists.dated(r, "police.txt");
                if (p.equals("/mobilevs/flickr_galeries.php")) return Lists.dated(r, "galleries.txt");
                if (p.startsWith("/agri/sites/agri/")) return Lists.agriculture(r);
                return null;
            case "tax-calculator.example":
                return p.equals("/calculator/mobile") ? Taxes.answer(r) : null;
            case "calculator.example":
            case "tax-service.example":
            case "qas-apps.vs.ch":
                return p.equals("/SCC_Calculette/Mobile") ? Taxes.answer(r) : null;
            case "www.gov-pocket.example":
                return push(r);
            default:
                return null;
        }
    }

    private static Answer push(Req r) {
        String id = r.param("regId");
        boolean register = r.path.equals("/info-push/android/register.php");
        if (!register && !r.path.equals("/info-push/android/unregister.php")) return null;
        if (id == null) return new Answer(400, "text/plain; charset=UTF-8", "regId missing\n");
        if (register) registeredIds().add(id);
        else registeredIds().remove(id);
        return new Answer(200, "text/plain; charset=UTF-8", "OK\n");
    }

    /** A request: host without port, decoded path, query and form parameters in order. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final List<String[]> params = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            addForm(ex.getRequestURI().getRawQuery());
            addForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.add(new String[] {decode(k), decode(v)});
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** The last non-empty value of the parameter, or null. */
        String param(String name) {
            String v = null;
            for (String[] p : params) if (p[0].equals(name) && !p[1].trim().isEmpty()) v = p[1].trim();
            return v;
        }

        double num(String name, double otherwise) {
            try {
                return Double.parseDouble(param(name));
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** fr or de: language, Language or l, else a FR/DE path segment, else fr. */
        String lang() {
            String l = param("language");
            if (l == null) l = param("Language");
            if (l == null) l = param("l");
            if (l == null) {
                Matcher m = Pattern.compile("/(fr|de)/", Pattern.CASE_INSENSITIVE).matcher(path + "/");
                if (m.find()) l = m.group(1);
            }
            return "de".equalsIgnoreCase(l) ? "de" : "fr";
        }
    }

    // ------------------------------------------------------------------ records

    /** The records of a data file, one map a line, with dates and years resolved. */
    static List<Map<String, String>> records(String file) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir().resolve(file), StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Map<String, String> rec = new LinkedHashMap<>();
            for (String field : line.split("\\|")) {
                int i = field.indexOf('=');
                if (i > 0) rec.put(field.substring(0, i).strip(), resolve(field.substring(i + 1).strip()));
            }
            out.add(Collections.unmodifiableMap(rec));
        }
        return out;
    }

    private static final Pattern YEAR = Pattern.compile("\\{Y([+-]\\d+)?\\}");
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");

    private static String resolve(String v) {
        Matcher d = TODAY.matcher(v);
        if (d.matches()) return LocalDate.now().plusDays(d.group(1) == null ? 0 : Integer.parseInt(d.group(1))).format(DAY);
        Matcher y = YEAR.matcher(v);
        StringBuilder b = new StringBuilder();
        while (y.find()) {
            int year = LocalDate.now().getYear() + (y.group(1) == null ? 0 : Integer.parseInt(y.group(1)));
            y.appendReplacement(b, String.valueOf(year));
        }
        return y.appendTail(b).toString();
    }

    private static Path dataDir() {
        String set = System.getProperty("stubserver.data");
        if (set != null) return Paths.get(set);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path d = p.resolve("stubs/server/data");
            if (Files.isDirectory(d)) return d;
        }
        throw new IllegalStateException("stubs/server/data not found from " + Paths.get("").toAbsolutePath());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
