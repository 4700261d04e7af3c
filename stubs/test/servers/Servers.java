package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement servers, on this machine only, for the outside services that the program calls (the real
 * ones are not reachable here). One HTTP server a port that the manifest's settings name (the map/lbs
 * server, statistics, push dispatch, update), and one for the plain-http hosts that the code names: the
 * host's HTTP proxy setting (http.proxyHost/http.proxyPort, with 127.0.0.1 and localhost left direct)
 * sends those requests here, and they are answered by their Host header; the code's https hosts, which the hosts
 * file sends to this machine, are answered so at port 443 (a key that {@link #tls()} makes). Each service registers its
 * paths in {@link #start()}; it computes its answers from the request and the data in servers/data.
 * The start (StartApp) and the tests call start() and close(); a second start() closes the first.
 */
public final class Servers implements AutoCloseable {
    /** The ports of the manifest's settings (com.qihoo.lbs.SERVER, DC_SERVER_URL, PUSH_SERVER_URL, UPDATE_SERVER_URL). */
    public static final int LBS = 8790;
    public static final int STATS = 8780;
    public static final int PUSH = 8781;
    public static final int UPDATE = 8782;
    /** The port that answers the code's named hosts, which the proxy setting routes here. */
    public static final int HOSTS = 8789;
    /** The port of the code's https hosts (the hosts file sends them here), answered by their Host header as HOSTS. */
    public static final int TLS = 443;
    /**
     * The port of the named hosts that are reached directly (NON_PROXY, in the hosts file), answered as HOSTS: the
     * speed test's http://search.example names no path, which through the proxy the JDK's HttpServer refuses.
     */
    public static final int WEB = 80;
    private static final String NON_PROXY = "search.example";
    private static final String RUNNING = "servers.running";

    /** A service's handler: the request in, the answer out. */
    public interface Service {
        void handle(Request request, Response response) throws IOException;
    }

    /** What a service sees of a request. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, String host) throws IOException {
            method = exchange.getRequestMethod();
            this.host = host;
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
        }

        public String param(String name) {
            return query.get(name);
        }

        /** The query and a form body's fields together. */
        public Map<String, String> form() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                all.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            return all;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The answer a service gives; a service that sets nothing answers 404. */
    public static final class Response {
        int status = 404;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        public void json(Object json) {
            send(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public void text(int status, String text) {
            send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public void header(String name, String value) {
            headers.put(name, value);
        }

        /** Bytes a second at which the body goes out, in tenths of a second (0: all at once). */
        int rate;

        public void rate(int bytesPerSecond) {
            rate = bytesPerSecond;
        }
    }

    private final Map<Integer, HttpServer> servers = new LinkedHashMap<>();
    /** What a service keeps open beside the HTTP servers (a socket server), closed with them. */
    private final List<AutoCloseable> closing = new ArrayList<>();
    /** Routes by "port" or host name, then by path prefix, longest first. */
    private final Map<String, Map<String, Service>> routes = new LinkedHashMap<>();
    /** Each request served, as "METHOD host path?query", in turn. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** Starts every replacement server and points the host's HTTP proxy at the named-host one. */
    public static synchronized Servers start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof AutoCloseable) {
            try {
                ((AutoCloseable) running).close();
            } catch (Exception ignored) {
                // the last run's servers are gone already
            }
        }
        Servers servers = new Servers();
        // each service registers its routes here
        MapServer.register(servers);
        WorkdayServer.register(servers);
        LimitsServer.register(servers);
        MallServer.register(servers);
        PlaceServer.register(servers);
        FavoriteServer.register(servers);
        TransitServer.register(servers);
        NewsServer.register(servers);
        SiteServer.register(servers);
        PlaceServicesServer.register(servers);
        UpdateServer.register(servers);
        ReportServer.register(servers);
        StatsServer.register(servers);
        PushServer.register(servers);
        SplashServer.register(servers);
        SceneServer.register(servers);
        IndoorServer.register(servers);
        LocationServer.register(servers);
        MapDataServer.register(servers);
        VoiceFileServer.register(servers);
        AddressCheckServer.register(servers);
        WeatherServer.register(servers);
        for (int port : new int[]{LBS, STATS, PUSH, UPDATE, HOSTS, TLS, WEB}) {
            servers.listen(port);
        }
        System.getProperties().put(RUNNING, servers);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(HOSTS));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|" + NON_PROXY);
        return servers;
    }

    /** Has a service's own resource closed when the servers close. */
    public void closeWith(AutoCloseable resource) {
        closing.add(resource);
    }

    /** Registers a service at a port of this machine ("8790") or for a named host ("news.example"), under a path prefix. */
    public void route(String where, String pathPrefix, Service service) {
        Map<String, Service> paths = routes.get(where);
        if (paths == null) {
            paths = new LinkedHashMap<>();
            routes.put(where, paths);
        }
        paths.put(pathPrefix, service);
    }

    private void listen(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = port == TLS ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (port == TLS) {
            SSLContext context = tls();
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(context));
            // the code's https requests (HttpsURLConnection) trust it, even when an earlier one set up the defaults
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        server.createContext("/", exchange -> serve(port, exchange));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        servers.put(port, server);
    }

    private void serve(int port, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (exchange.getRequestURI().getHost() != null) {
            host = exchange.getRequestURI().getHost();
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Request request = new Request(exchange, host);
        Response response = new Response();
        boolean named = port == HOSTS || port == TLS || port == WEB;
        Service service = find(named ? host : String.valueOf(port), request.path);
        log.add(request.method + " " + (named ? host : "127.0.0.1:" + port) + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : ""));
        try {
            if (service != null) {
                service.handle(request, response);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response.text(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        boolean head = "HEAD".equals(request.method);
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length == 0 ? -1 : response.body.length);
        if (!head && response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                int chunk = response.rate > 0 ? Math.max(1, response.rate / 10) : response.body.length;
                for (int at = 0; at < response.body.length; at += chunk) {
                    out.write(response.body, at, Math.min(chunk, response.body.length - at));
                    if (response.rate > 0) {
                        out.flush();
                        pause(100);
                    }
                }
            }
        }
        exchange.close();
    }

    /**
     * The https server's key: a self-signed certificate for the names of the hosts file, made with the JDK's keytool
     * at the tests' trust store (surefire's argLine javax.net.ssl.trustStore, in target/) when it is missing or
     * older than the hosts file; the context trusts it too.
     */
    private static SSLContext tls() throws IOException {
        File store = new File(System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        File hosts = new File(System.getProperty("jdk.net.hosts.file"));
        if (store.lastModified() < hosts.lastModified()) {
            StringBuilder names = new StringBuilder();
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(words[i]);
                }
            }
            File made = new File(store.getPath() + "." + ProcessHandle.current().pid());
            made.delete();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", made.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                    "-alias", "servers", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=servers", "-ext", names.toString()).inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("stopped", e);
            }
            Files.move(made.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("stopped", e);
        }
    }

    private Service find(String where, String path) {
        Map<String, Service> paths = routes.get(where);
        if (paths == null) {
            return null;
        }
        String best = null;
        for (String prefix : paths.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : paths.get(best);
    }

    @Override
    public synchronized void close() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
        for (AutoCloseable resource : closing) {
            try {
                resource.close();
            } catch (Exception ignored) {
                // closed already
            }
        }
        closing.clear();
        if (System.getProperties().get(RUNNING) == this) {
            System.getProperties().remove(RUNNING);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of servers/data (shipped beside these classes), as text. */
    public static String data(String name) {
        try (InputStream in = Servers.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
