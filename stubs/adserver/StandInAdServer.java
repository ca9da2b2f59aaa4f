// Stand-in for the ad and config servers (an ad service, not rebuilt here): a small HTTP server
// on a loopback port. Keys, their configs and their ads come from a JSON file (ads.json beside
// this file); the files that ads download come from the folder "files" beside it. While it runs,
// the product's https hosts below are routed to it inside this JVM only.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInAdServer {
	private static final List<String> ROUTED_HOSTS = Arrays.asList("ads.example", "mob.adserver.example", "config.example");
	private static final String PORT_PROPERTY = "standin.adserver.port";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
	private static boolean routing;

	private final HttpServer server;
	private final JSONObject keys;
	private final File filesDir;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private StandInAdServer(File keysFile) throws Exception {
		keys = new JSONObject(new String(Files.readAllBytes(keysFile.toPath()), StandardCharsets.UTF_8));
		filesDir = new File(keysFile.getParentFile(), "files");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server and routes the product's hosts to it. */
	public static StandInAdServer start(File keysFile) throws Exception {
		StandInAdServer standIn = new StandInAdServer(keysFile);
		System.setProperty(PORT_PROPERTY, String.valueOf(standIn.server.getAddress().getPort()));
		routeHostsHere();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	/** This server's own address, which its tracking and file URLs use. */
	public String base() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** Every request so far, as "path?query", followed by " body" when it had one. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private static synchronized void routeHostsHere() throws Exception {
		if (routing) {
			return;
		}
		final URL system = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				if (ROUTED_HOSTS.contains(u.getHost())) {
					String port = System.getProperty(PORT_PROPERTY);
					return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), Integer.parseInt(port), u.getFile()).openConnection();
				}
				return new URL(system, u.toExternalForm()).openConnection();
			}
		});
		routing = true;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add((query == null ? path : path + "?" + query) + (body.isEmpty() ? "" : " " + body));
		try {
			if (path.equals("/conf")) {
				JSONObject entry = keys.optJSONObject(param(query, "magic_key"));
				send(exchange, entry == null ? 404 : 200, entry == null ? "unknown key" : entry.getJSONObject("config").toString());
			} else if (path.equals("/Api/AdTrack/index")) {
				send(exchange, 200, adResponse(new JSONObject(body)));
			} else if (path.startsWith("/track/")) {
				send(exchange, 200, "ok");
			} else if (path.startsWith("/files/")) {
				sendFile(exchange, new File(filesDir, path.substring("/files/".length())));
			} else {
				send(exchange, 404, "not found");
			}
		} catch (Exception e) {
			send(exchange, 500, e.toString());
		}
	}

	private String adResponse(JSONObject request) throws Exception {
		String key = request.getJSONObject("ad").getString("magic_key");
		JSONObject entry = keys.optJSONObject(key);
		if (entry == null) {
			return new JSONObject().put("code", 1001).put("msg", "unknown magic_key " + key).toString();
		}
		JSONObject ad = entry.getJSONObject("ad");
		String lpg = ad.getString("lpg");
		String track = base() + "/track/%s?key=" + key;
		String html = "<html><body style=\"margin:0\"><div style=\"width:" + request.getInt("adwidth") + "px;height:"
				+ request.getInt("adheight") + "px\" onclick=\"sqad.adClick('" + String.format(track, "clickpoint")
				+ "&x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_DOWN_Y')\">" + key + "</div><script>function getShowUrl(){sqad.adShow('"
				+ String.format(track, "show") + "');}</script></body></html>";
		JSONObject adJson = new JSONObject()
				.put("html", html)
				.put("lpg", lpg.startsWith("/") ? base() + lpg : lpg)
				.put("adtype", ad.getInt("adtype"))
				.put("deep_link", ad.optString("deep_link"))
				.put("imp", new JSONArray().put(String.format(track, "imp")))
				.put("click", new JSONArray().put(String.format(track, "click")));
		JSONObject ext = new JSONObject()
				.put("package", ad.optString("package"))
				.put("app_name", ad.optString("app_name"));
		for (String event : new String[] { "down_start", "down_succ", "install_start", "install_succ", "active" }) {
			ext.put(event, new JSONArray().put(String.format(track, event.replace("_", ""))));
		}
		return new JSONObject().put("code", 0).put("msg", "ok").put("ad", adJson).put("adext", ext).toString();
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "no file " + file.getName());
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range);
		boolean ranged = m.matches();
		int from = ranged ? Integer.parseInt(m.group(1)) : 0;
		if (from >= data.length && ranged) {
			send(exchange, 416, "range past the end");
			return;
		}
		if (ranged) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		exchange.sendResponseHeaders(ranged ? 206 : 200, data.length - from);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, from, data.length - from);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
