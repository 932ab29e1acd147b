package stub.backend;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;

/**
 * Stand-in for the backend servers that the app and the player call (the app's API, the player's
 * web services, the images, the HLS media, the ad and audience collectors), which can't be had.
 * It listens on 127.0.0.1:80 and :443 and answers by Host and path from the catalogue in
 * stubs/server/data: each line of data/routes.txt names a host, a path pattern and the data file
 * that answers it, whose {name} parts come from the pattern's named groups or from the query
 * values; "200" answers a hit with an empty 200. What no route or file holds gets a 404. In .json
 * and .m3u8 files, ${NOW}, ${NOW+seconds} and ${NOW-seconds} become epoch seconds at serving time,
 * and ${query.name} the request's query value. A media playlist without #EXT-X-ENDLIST is a live:
 * its segments are a loop, served as a moving window (see liveWindow). It prints each request and
 * keeps them for tests.
 * For tests of a backend that is down, it answers 503 to everything while the system property
 * stub.backend.down is set.
 * The JVMs that call it resolve the hosts through stubs/hosts (-Djdk.net.hosts.file) and trust its
 * certificate through stubs/server/tls/truststore.jks (-Djavax.net.ssl.trustStore).
 */
public final class BackendStandIn {

    private static final String DEFAULT_ROOT = "stubs/server";
    private static final String HIT = "200";
    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
    private static final Pattern FILE_PART = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(?:NOW([+-]\\d+)?|query\\.(\\w+))\\}");
    private static final Pattern SAFE_VALUE = Pattern.compile("[\\w@.-]+");
    /**
     * The requests of live media playlists so far: the live windows' media sequence.
     */
    private static final AtomicLong LIVE_REQUESTS = new AtomicLong();
    /**
     * The running stand-in (its requests, its users, its stopper) is kept in the system properties,
     * in JDK types: the ports are the JVM's, while Robolectric loads this class once per sandbox.
     */
    private static final String RUNNING = BackendStandIn.class.getName();
    /**
     * Test switch: while this system property is set, every request gets a 503.
     */
    public static final String DOWN = "stub.backend.down";
    /**
     * Test switch: while this system property names a folder, a data file found there answers
     * instead of the catalogue's own (a test's own copy of the data).
     */
    public static final String DATA = "stub.backend.data";

    private final List<String> mRequests;
    private final AtomicInteger mUsers;
    private final Runnable mStopper;

    @SuppressWarnings("unchecked")
    private BackendStandIn(Object[] running) {
        mRequests = (List<String>) running[0];
        mUsers = (AtomicInteger) running[1];
        mStopper = (Runnable) running[2];
    }

    /**
     * Starts the stand-in on the project's stubs/server (paths from the project root). There is one
     * per JVM: while it runs, start() returns it, and it stops at the stop() that matches the first
     * start().
     */
    public static BackendStandIn start() throws IOException {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().get(RUNNING);
            if (running == null) {
                running = startServers(new File(DEFAULT_ROOT));
                System.getProperties().put(RUNNING, running);
            }
            ((AtomicInteger) running[1]).incrementAndGet();
            return new BackendStandIn(running);
        }
    }

    public void stop() {
        synchronized (System.getProperties()) {
            if (mUsers.decrementAndGet() > 0) {
                return;
            }
            System.getProperties().remove(RUNNING);
        }
        mStopper.run();
    }

    /**
     * @return the requests received so far, oldest first, as "METHOD scheme://host/path?query"
     */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public static void main(String[] args) throws Exception {
        final BackendStandIn standIn = start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                standIn.stop();
            }
        });
        Thread.currentThread().join();
    }

    private static Object[] startServers(File root) throws IOException {
        File data = new File(root, "data");
        List<String[]> routes = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "routes.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                routes.add(line.trim().split("\\s+"));
            }
        }
        List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        final Server http = new Server(80, "http", data, routes, requests);
        final Server https = new Server(443, "https", data, routes, requests);
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(new File(root, "tls/keystore.jks"))) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEY_STORE_PASSWORD);
            https.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagers), null);
        } catch (Exception e) {
            throw new IOException("Can't load the stand-in's key store", e);
        }
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            https.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            http.stop();
            throw e;
        }
        System.out.println("[stand-in] listening on 127.0.0.1:80 and :443");
        Runnable stopper = new Runnable() {
            @Override
            public void run() {
                http.stop();
                https.stop();
                System.out.println("[stand-in] stopped");
            }
        };
        return new Object[] {requests, new AtomicInteger(), stopper};
    }

    private static String fillPlaceholders(String text, Map<String, String> query) {
        long now = System.currentTimeMillis() / 1000;
        StringBuffer out = new StringBuffer();
        Matcher placeholder = PLACEHOLDER.matcher(text);
        while (placeholder.find()) {
            String value;
            if (placeholder.group(2) != null) {
                value = String.valueOf(query.get(placeholder.group(2)));
            } else {
                value = String.valueOf(now + (placeholder.group(1) != null ? Long.parseLong(placeholder.group(1).replace("+", "")) : 0));
            }
            placeholder.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        placeholder.appendTail(out);
        return out.toString();
    }

    /**
     * The live's window: as many segments as the playlist loops over, one further at each request
     * of a live playlist (a player asks again once per target duration, by its own clock), with a
     * discontinuity where the loop starts again, whose timestamps start again too.
     */
    private static String liveWindow(String playlist) {
        StringBuilder out = new StringBuilder();
        List<String> loop = new ArrayList<>();
        String[] lines = playlist.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXTINF")) {
                loop.add(lines[i] + "\n" + lines[++i] + "\n");
            } else if (!lines[i].isEmpty()) {
                out.append(lines[i]).append('\n');
            }
        }
        long first = LIVE_REQUESTS.getAndIncrement();
        System.out.println("[stand-in] live window from media sequence " + first);
        // The discontinuity sequence counts the discontinuities of the segments that left the window.
        out.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n')
                .append("#EXT-X-DISCONTINUITY-SEQUENCE:").append(first > 0 ? (first - 1) / loop.size() : 0).append('\n');
        for (long segment = first; segment < first + loop.size(); segment++) {
            if (segment > 0 && segment % loop.size() == 0) {
                out.append("#EXT-X-DISCONTINUITY\n");
            }
            out.append(loop.get((int) (segment % loop.size())));
        }
        return out.toString();
    }

    private static final class Server extends NanoHTTPD {

        private final String mScheme;
        private final File mData;
        private final List<String[]> mRoutes;
        private final List<String> mRequests;

        Server(int port, String scheme, File data, List<String[]> routes, List<String> requests) {
            super("127.0.0.1", port);
            mScheme = scheme;
            mData = data;
            mRoutes = routes;
            mRequests = requests;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Response serve(IHTTPSession session) {
            String query = session.getQueryParameterString();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                try {
                    // Reads the body off the connection, so the next request on it parses.
                    session.parseBody(new HashMap<String, String>());
                } catch (Exception ignored) {
                }
            }
            String host = String.valueOf(session.getHeaders().get("host")).replaceFirst(":\\d+$", "");
            String request = session.getMethod() + " " + mScheme + "://" + host + session.getUri() + (query != null ? "?" + query : "");
            mRequests.add(request);
            if (System.getProperty(DOWN) != null) {
                System.out.println("[stand-in] " + request + " -> 503 (down)");
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "Down");
            }

            Response response = null;
            String served = "no route";
            for (String[] route : mRoutes) {
                Matcher matcher = Pattern.compile(route[1]).matcher(session.getUri());
                if (route[0].equals(host) && matcher.matches()) {
                    served = HIT.equals(route[2]) ? "hit" : route[2];
                    response = HIT.equals(route[2]) ? newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "")
                            : serveFile(route[2], matcher, session.getParms());
                    break;
                }
            }
            if (response == null) {
                response = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not held by the stand-in");
            }
            System.out.println("[stand-in] " + request + " -> " + response.getStatus().getRequestStatus() + " (" + served + ")");
            return response;
        }

        private Response serveFile(String target, Matcher matcher, Map<String, String> query) {
            StringBuffer name = new StringBuffer();
            Matcher part = FILE_PART.matcher(target);
            while (part.find()) {
                String value = matcher.pattern().pattern().contains("(?<" + part.group(1) + ">")
                        ? matcher.group(part.group(1)) : query.get(part.group(1));
                if (value == null || !SAFE_VALUE.matcher(value).matches() || value.contains("..")) {
                    return null;
                }
                part.appendReplacement(name, Matcher.quoteReplacement(value));
            }
            part.appendTail(name);
            File file = new File(System.getProperty(DATA, mData.getPath()), name.toString());
            if (!file.isFile()) {
                file = new File(mData, name.toString());
            }
            if (!file.isFile()) {
                return null;
            }
            try {
                String mime = file.getName().endsWith(".json") ? "application/json"
                        : file.getName().endsWith(".vtt") ? "text/vtt" : getMimeTypeForFile(file.getName());
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (file.getName().endsWith(".json") || file.getName().endsWith(".m3u8")) {
                    String text = fillPlaceholders(new String(bytes, StandardCharsets.UTF_8), query);
                    if (text.contains("#EXTINF") && !text.contains("#EXT-X-ENDLIST")) {
                        text = liveWindow(text);
                    }
                    return newFixedLengthResponse(Response.Status.OK, mime, text);
                }
                return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }
}
