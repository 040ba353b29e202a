/*
 * Stand-in for the app's registration server, which can't be had: a small HTTP server that
 * registers devices. POST /register with the app's form fields; a request without "uid" gets a new
 * account number, one with a uid gets the same one back. Every answer says to connect again in a
 * day. Start it with: java stubs/regserver/RegistrationServer.java [port] (default 8642).
 */
package regserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class RegistrationServer implements HttpHandler {
    public static final int DEFAULT_PORT = 8642;
    /** Seconds until a device should connect again. */
    public static final long NEXT_CONNECT_SECONDS = 24 * 3600;

    private final HttpServer mServer;
    private final AtomicLong mNextAccount = new AtomicLong(100001);

    public RegistrationServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/register", this);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String uid = form.get("uid");
        if (uid == null || uid.trim().isEmpty()) {
            uid = String.valueOf(mNextAccount.getAndIncrement());
        }
        System.out.println("registered " + uid + " " + form);
        reply(exchange, 200, "uid=" + uid + "\nnext_connect=" + NEXT_CONNECT_SECONDS + "\n");
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new RegistrationServer(port).start();
        System.out.println("registration server on http://localhost:" + port + "/register");
    }
}
