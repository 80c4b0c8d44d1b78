// Stand-in server for the app's backend, used by the build's tests and the start command.
// One TLS port answers every host name the app uses (the build maps them to 127.0.0.1 and
// trusts the certificate) and routes by path:
//   POST /Postag/scripts/<name>.php   the app's scripts (Store.handle)
//   POST /Postag/image-saver.php      SaveImageClient's upload -> {"uploadfile": name}
//   POST .../Report.php               ReportClient and the library's FlagReporterClient
//   GET  <image base><name>           an uploaded image, or one of data/images/ (bases: /Postag/ /posts/ /uploads/
//                                     /files/ /images/ /twimg/profile_images/)
//   GET  /<fb_id>/picture             a Facebook profile picture (graph.facebook.com): data/images/graph_picture.png
//   GET  /Postag/sub.php, Rate.php, TOS.php, privacy.php, fashion-guide.php   plain HTML pages
// System properties: server.keystore, server.storepass (PKCS12), server.data, server.port (443).
// It stops by itself when the process that started it ends.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final Pattern SCRIPT = Pattern.compile("/Postag/scripts/([A-Za-z0-9_-]+)\\.php");
    private static final Pattern FACEBOOK_PICTURE = Pattern.compile("/[0-9]+/picture");
    private static final String[] IMAGE_BASES = {"/Postag/", "/posts/", "/uploads/", "/files/", "/images/", "/twimg/profile_images/"};

    private final Store store;

    private StubServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("server.port", "443"));
        char[] pass = System.getProperty("server.storepass", "changeit").toCharArray();
        Store store = new Store(Path.of(System.getProperty("server.data", "stubs/server/data")));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        StubServer stub = new StubServer(store);
        server.createContext("/", stub::serve);
        server.start();
        watchParent();
        System.out.println("StubServer ready on " + port);
    }

    /** Ends this JVM once the process that started it is gone. */
    private static void watchParent() {
        ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
        Thread watcher = new Thread(() -> {
            while (parent != null && parent.isAlive()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            System.out.println("StubServer: parent process ended, stopping");
            System.exit(0);
        }, "parent-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher script = SCRIPT.matcher(path);

            if (method.equals("POST") && script.matches()) {
                Map<String, String> params = form(ex, body);
                Map<String, Object> reply;
                try {
                    reply = store.handle(script.group(1), params);
                } catch (Store.Failure f) {
                    System.out.println("StubServer " + script.group(1) + ": " + f.getMessage());
                    reply = Json.obj("error_type", 1, "error_message", f.getMessage());
                }
                send(ex, 200, "application/json; charset=UTF-8", Json.write(reply));
            } else if (method.equals("POST") && path.equals("/Postag/image-saver.php")) {
                saveImage(ex, body);
            } else if (method.equals("POST") && path.endsWith("/Report.php")) {
                store.addReport(ex.getRequestHeaders().getFirst("Host") + path, form(ex, body));
                send(ex, 200, "application/json; charset=UTF-8",
                        Json.write(Json.obj("success_message", "Thank you, the report was received")));
            } else if (method.equals("GET") && page(path) != null) {
                send(ex, 200, "text/html; charset=UTF-8", page(path));
            } else if (method.equals("GET") && FACEBOOK_PICTURE.matcher(path).matches()) {
                send(ex, 200, "image/png", store.image("graph_picture.png"));
            } else if (method.equals("GET") && image(path) != null) {
                send(ex, 200, "image/jpeg", image(path));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "Server error: " + e);
        }
    }

    /** SaveImageClient's multipart upload: the part's filename is URL-encoded JSON with ImageName. */
    private void saveImage(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!b.find()) {
            send(ex, 400, "text/plain; charset=UTF-8", "Expected a multipart upload");
            return;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (f.find()) {
                    int end = next;
                    if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                    byte[] image = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
                    String name = store.saveImage(imageName(f.group(1)), image);
                    send(ex, 200, "application/json; charset=UTF-8", Json.write(Json.obj("uploadfile", name)));
                    return;
                }
            }
            at = next;
        }
        send(ex, 400, "text/plain; charset=UTF-8", "No file in the upload");
    }

    private static String imageName(String filename) {
        String decoded = URLDecoder.decode(filename, StandardCharsets.UTF_8);
        if (decoded.startsWith("{")) {
            try {
                Object info = Json.parse(decoded);
                if (info instanceof Map<?, ?> m && m.get("ImageName") != null) return m.get("ImageName").toString();
            } catch (IllegalArgumentException e) {
                // not JSON after all: use the name as given
            }
        }
        return decoded;
    }

    private byte[] image(String path) {
        for (String base : IMAGE_BASES) {
            if (path.startsWith(base) && path.indexOf('/', base.length()) < 0) {
                byte[] image = store.image(path.substring(base.length()));
                if (image != null) return image;
            }
        }
        return null;
    }

    private String page(String path) {
        switch (path) {
            case "/Postag/sub.php":
                return html("Postag Premium", "<p>Premium subscription: no payment has been made for this account.</p>"
                        + "<p>Status: <b>unpaid</b>. Billing is not available here.</p>");
            case "/Postag/Rate.php":
                return html("Rate Postag", "<p>Thank you for using Postag. Rating is done in your app store.</p>");
            case "/Postag/TOS.php":
                return html("Terms of Service", "<p>By using Postag you agree to post only photos you own"
                        + " and to tag brands truthfully.</p>");
            case "/Postag/privacy.php":
                return html("Privacy Policy", "<p>Postag keeps your profile, posts, comments and likes to show them"
                        + " to other users. Your email is shown to no one.</p>");
            case "/Postag/fashion-guide.php": {
                StringBuilder list = new StringBuilder("<ul>");
                store.brandPostCounts().forEach((brand, count) -> list.append("<li>").append(escape(brand))
                        .append(": ").append(count).append(count == 1 ? " post" : " posts").append("</li>"));
                return html("Fashion Guide", list.append("</ul>").toString());
            }
            default:
                return null;
        }
    }

    private static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Form parameters from the query string and a form-encoded body (ISO-8859-1 unless a charset is named). */
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset charset = StandardCharsets.ISO_8859_1;
        Matcher m = Pattern.compile("charset=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (m.find()) charset = Charset.forName(m.group(1).trim());
        Map<String, String> params = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
        decode(new String(body, StandardCharsets.ISO_8859_1), charset, params);
        return params;
    }

    private static void decode(String text, Charset charset, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
