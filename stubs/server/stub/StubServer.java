/*
 * Stand-in for the app's PHP backend, which can't be had: a small in-process HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1:80 (or the stub.ip setting, with a hosts file to match in
 * stub.hosts). stubs/hosts points every host the app names here.
 * Scripts are routed on the path after "phpWebservice_V2/" (or "v2/"), whatever the host or prefix;
 * pictures, thumbnails, QR codes and article pages are served as well. Data lives in a Store seeded
 * from stubs/data/*.json, fresh for every start().
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
	/** One backend script: takes the request, answers the body text. */
	public interface Script {
		String handle(Request request, Store store) throws Exception;
	}

	private static final Map<String, Script> SCRIPTS = new HashMap<>();
	private static HttpServer server;
	private static Store store;

	static {
		Accounts.register(SCRIPTS);
		Lists.register(SCRIPTS);
		Coupons.register(SCRIPTS);
		Products.register(SCRIPTS);
		Shops.register(SCRIPTS);
		Rankings.register(SCRIPTS);
		MyRankings.register(SCRIPTS);
		Places.register(SCRIPTS);
		Oauth.register(SCRIPTS);
	}

	/** Starts a fresh server with a fresh store (stopping any earlier one). */
	public static synchronized Store start() throws Exception {
		stop();
		store = Store.load();
		server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 0);
		server.createContext("/", StubServer::serve);
		server.start();
		return store;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static Store store() {
		return store;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Request request = new Request(exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
			byte[] picture = Pictures.serve(path, request, store);
			if (picture != null) {
				send(exchange, picture.length > 3 && picture[0] == (byte) 0x89 ? "image/png" : "image/jpeg", picture);
				return;
			}
			String page = Pictures.page(path, request, store);
			if (page != null) {
				send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Script script = SCRIPTS.get(scriptName(path));
			if (script == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String body;
			synchronized (store) {
				body = script.handle(request, store);
			}
			send(exchange, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, "text/html; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** "…/phpWebservice_V2/kkxc/msdrb.php" → "kkxc/msdrb.php"; "…/v2/sh_near_get1.php" → "sh_near_get1.php". */
	static String scriptName(String path) {
		for (String marker : new String[] { "phpWebservice_V2/", "/v2/" }) {
			int i = path.indexOf(marker);
			if (i >= 0) {
				return path.substring(i + marker.length());
			}
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
