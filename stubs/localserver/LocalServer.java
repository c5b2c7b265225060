/*
 * Stand-in for the app's server, which can't be had here: a small working server on this machine
 * (127.0.0.1 only) that answers the app's requests from its own data. HTTP on the port of the
 * app's URL strings (src/main/res/values/server.xml, 8765) for the JSON endpoints and pages, and
 * HTTPS on the next port (8766) for the content archives. Started by the README command or, in
 * process, by tests through start(); tests read back what it recorded through the static methods.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import in.lantevio.www.smartlearningin.AppHelper;

public class LocalServer {

    /** An account: a student with the package bought for one standard, or a sign-up. */
    public static class Account {
        public int studentId, uniqueActNo, identity;
        public String email, password, name, standard, subjects, expiryDate, androidId = "";
        public String mobile = "", state = "";
        public boolean active = true;
    }

    static final String KEYSTORE = "target/localserver/keystore.p12";
    static final String KEYSTORE_PASSWORD = "localserver";
    public static final String LOG = "target/localserver/requests.log";
    static final String CATALOGUE = "src/main/res/raw/catalogue.txt";
    static final String DATA = "stubs/localserver/data.txt";
    static final String SERVER_XML = "src/main/res/values/server.xml";
    static final int PAGE_SIZE = 5;                      // videos per page of the video list
    static final long DATE_TOLERANCE = 60 * 60 * 1000L;  // a device clock further off than this is refused

    static String host;
    static int port, tlsPort;
    static String checkFileName;
    static Catalogue catalogue;
    static HttpServer http;
    static HttpsServer https;

    static final List<Account> accounts = new ArrayList<>();
    static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    static final Map<String, Catalogue.Item> grants = new HashMap<>();
    static final Map<String, byte[]> archives = new HashMap<>();
    static final Map<String, String> archiveDates = new HashMap<>();
    static final List<int[]> testResults = new ArrayList<>();   // student, standard, score, out of
    static long clockOffset;
    static int latestVersion = AppHelper.versionCode, versionCompulsory;
    static int nextUniqueActNo = 5001;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local server (stand-in for the app's server): http://" + host + ":" + port
                + "/ and archives on https://" + host + ":" + tlsPort + "/; requests are logged to " + LOG);
        Thread.currentThread().join();
    }

    /** Starts both servers with the data file's accounts; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        String xml = new String(Files.readAllBytes(Paths.get(SERVER_XML)), StandardCharsets.UTF_8);
        URI address = URI.create(string(xml, "ActivateAppPath"));
        host = address.getHost();
        port = address.getPort();
        tlsPort = port + 1;
        checkFileName = string(xml, "CheckFileName");
        catalogue = new Catalogue();
        catalogue.read(Paths.get(CATALOGUE));
        catalogue.read(Paths.get(DATA));
        reset();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        Files.createDirectories(Paths.get(LOG).getParent());
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, port), 0);
        http.createContext("/", LocalServer::handle);
        https = HttpsServer.create(new InetSocketAddress(local, tlsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", LocalServer::download);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "localserver");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    /** Back to the data file's accounts, nothing received, the real clock and the first version. */
    public static synchronized void reset() {
        accounts.clear();
        for (Map<String, String> row : catalogue.rows("accounts")) {
            Account account = new Account();
            account.studentId = Integer.parseInt(row.get("StudentID"));
            account.email = row.get("Email");
            account.password = row.get("Password");
            account.name = row.get("Name");
            account.standard = row.get("Standard");
            account.subjects = row.get("Package");
            account.expiryDate = row.get("ExpiryDate");
            account.active = row.get("Status").equals("active");
            account.androidId = row.get("AndroidID");
            accounts.add(account);
        }
        received.clear();
        testResults.clear();
        clockOffset = 0;
        latestVersion = AppHelper.versionCode;
        versionCompulsory = 0;
    }

    /** The app's latest version code the server announces, and whether updating is compulsory. */
    public static synchronized void setLatestVersion(int versionCode, boolean compulsory) {
        latestVersion = versionCode;
        versionCompulsory = compulsory ? 1 : 0;
    }

    /** Moves the server's clock by this many milliseconds from the real one. */
    public static synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    public static synchronized Account account(String email) {
        for (Account account : accounts)
            if (account.email.equalsIgnoreCase(email))
                return account;
        return null;
    }

    public static synchronized Account account(int studentId) {
        for (Account account : accounts)
            if (account.studentId == studentId)
                return account;
        return null;
    }

    /** The form fields of every request received on an endpoint (e.g. "YoutubeViewVideos"), oldest first. */
    public static synchronized List<Map<String, String>> received(String endpoint) {
        return new ArrayList<>(received.getOrDefault(endpoint, Collections.emptyList()));
    }

    public static String serverDate() {
        return format(now());
    }

    /** The server's date alone, as the app keeps it for the last access ("yyyy-MM-dd"). */
    public static String serverDay() {
        return serverDate().substring(0, 10);
    }

    static Date now() {
        return new Date(new Date().getTime() + clockOffset);
    }

    static String format(Date date) {
        return ((SimpleDateFormat) AppHelper.dateTimeFormat.clone()).format(date);
    }

    static Date parse(String date) {
        try {
            return ((SimpleDateFormat) AppHelper.dateTimeFormat.clone()).parse(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /** Whether a device's localdatetime is missing or further from the server's clock than allowed. */
    static boolean clockOff(String localDateTime) {
        Date date = localDateTime == null ? null : parse(localDateTime);
        return date == null || Math.abs(date.getTime() - now().getTime()) > DATE_TOLERANCE;
    }

    static boolean expired(Account account) {
        Date expiry = parse(account.expiryDate);
        return expiry != null && expiry.before(now());
    }

    static Map<String, String> standardNamed(String name) {
        return catalogue.find("standard_master", "StandardName", name);
    }

    static int standardId(Account account) {
        Map<String, String> standard = standardNamed(account.standard);
        return standard == null ? 0 : Integer.parseInt(standard.get("StandardID"));
    }

    private static String string(String xml, String name) {
        Matcher matcher = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!matcher.find())
            throw new IllegalStateException(name + " missing in " + SERVER_XML);
        return matcher.group(1);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            boolean post = exchange.getRequestMethod().equals("POST");
            Map<String, String> fields = post ? form(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)) : new HashMap<>();
            String html = null, json = null;
            synchronized (LocalServer.class) {
                if (post && !path.equals("aiotsTest"))
                    record(path, fields);
                switch (path) {
                    case "demosPage": html = Pages.demos(query); break;
                    case "privacyPage": html = Pages.privacy(); break;
                    case "aiotsTest": html = post ? Pages.submitTest(query, fields) : Pages.test(query); break;
                    case "aiotsResult": html = Pages.results(query); break;
                    default: json = post ? Endpoints.answer(path, fields) : null;
                }
            }
            if (html != null)
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            else if (json != null)
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            else if (path.matches("thumbnails/[\\w-]+\\.jpg"))   // the free videos' pictures
                send(exchange, 200, "image/jpeg", Archives.jpeg(new Color(path.hashCode() | 0x808080)));
            else
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Keeps a request's fields in memory and appends them, passwords left out, to the log file. */
    static void record(String endpoint, Map<String, String> fields) {
        received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(fields);
        StringBuilder line = new StringBuilder(serverDate()).append('\t').append(endpoint);
        for (Map.Entry<String, String> field : fields.entrySet())
            if (!field.getKey().equals("password"))
                line.append('\t').append(field.getKey()).append('=').append(field.getValue());
        log(line.toString());
    }

    static void log(String line) {
        try (Writer out = Files.newBufferedWriter(Paths.get(LOG), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            out.write(line.replace("\n", " ") + "\n");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** Form fields; a field sent without "=" (a null value on the app's side) reads as "". */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return fields;
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- HTTPS: the archives ----

    /** Hands out an address for an item's archive: the token names the grant, the app appends the file name. */
    static String grant(Catalogue.Item item) {
        String token = UUID.randomUUID().toString().replace("-", "");
        grants.put(token, item);
        return "http://" + host + ":" + tlsPort + "/" + token + "/";
    }

    /** GET /token/name: the granted item's archive, whole or the byte range asked for. */
    private static void download(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] archive;
            String modified;
            synchronized (LocalServer.class) {
                Catalogue.Item item = parts.length == 3 ? grants.get(parts[1]) : null;
                if (item == null || !item.fileName.equals(parts[2])) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String key = item.section + "/" + item.fileName;
                if (!archives.containsKey(key)) {
                    // Built once and kept, so a resumed download gets the same bytes.
                    archives.put(key, Archives.build(item, checkFileName));
                    SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    http.setTimeZone(TimeZone.getTimeZone("GMT"));
                    archiveDates.put(key, http.format(new Date()));
                }
                archive = archives.get(key);
                modified = archiveDates.get(key);
            }
            exchange.getResponseHeaders().set("Last-Modified", modified);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range == null) {
                send(exchange, 200, "application/octet-stream", archive);
                return;
            }
            Matcher matcher = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            long start = -1, end = archive.length - 1;
            if (matcher.matches() && !matcher.group(1).isEmpty()) {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty())
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
            } else if (matcher.matches() && !matcher.group(2).isEmpty()) {
                start = Math.max(0, archive.length - Long.parseLong(matcher.group(2)));   // the last n bytes
            }
            if (start < 0 || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + archive.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + archive.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(archive, (int) start, part, 0, part.length);
            send(exchange, 206, "application/octet-stream", part);
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String newPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++)
            password.append(letters.charAt(random.nextInt(letters.length())));
        return password.toString();
    }
}
