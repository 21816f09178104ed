/*
 * Stand-in for the ad servers, which can't be had here (ad services): a plain HTTP server on this
 * machine that serves the data files under stubs/adserver/data (configurations, VAST answers, ad
 * pages). In a file, {{base}} becomes this server's address and {{name}} the request's query
 * parameter of that name. A query value may pick a variant: /waterfalls.json?placement=x serves
 * waterfalls-x.json where that exists. A path under /track/ is a tracking ping; one under
 * /blocked/ answers as an ad blocker's block page. Every request is kept.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	public static final class Request {
		public final String uri;
		public final Map<String, List<String>> headers;

		Request(String uri, Map<String, List<String>> headers) {
			this.uri = uri;
			this.headers = headers;
		}

		public String header(String name) {
			List<String> values = headers.get(name);
			return values == null ? null : values.get(0);
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	public final String base;
	private final Path data = Paths.get(System.getProperty("adserver.data", "stubs/adserver/data"));

	private static AdServer running;

	private AdServer(int port) {
		base = "http://localhost:" + port;
	}

	// Starts the server once, at the port
	public static synchronized AdServer start(int port) throws IOException {
		if (running == null) {
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			running = new AdServer(port);
			http.createContext("/", running::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}
		return running;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(new Request(exchange.getRequestURI().toString(), exchange.getRequestHeaders()));
		Path file = data.resolve(path.substring(1)).normalize();
		if (query != null)
			for (String pair : query.split("&")) {
				String value = pair.substring(pair.indexOf('=') + 1);
				Path variant = file.resolveSibling(file.getFileName().toString().replaceFirst("(\\.\\w+)$", "-" + value.replaceAll("[^\\w-]", "_") + "$1"));
				if (Files.isRegularFile(variant))
					file = variant;
			}
		byte[] body = new byte[0];
		int code = 404;
		if (path.startsWith("/track/")) {
			code = 200;
		} else if (path.startsWith("/blocked/")) {
			body = "<html><body>This address is on the ad black list</body></html>".getBytes(StandardCharsets.UTF_8);
			code = 451;
		} else if (file.startsWith(data) && Files.isRegularFile(file)) {
			body = fill(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), query).getBytes(StandardCharsets.UTF_8);
			code = 200;
		}
		String type = path.endsWith(".json") ? "application/json" : path.endsWith(".xml") ? "text/xml" : "text/html";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String fill(String text, String query) {
		Matcher macro = Pattern.compile("\\{\\{(\\w+)\\}\\}").matcher(text);
		StringBuffer filled = new StringBuffer();
		while (macro.find()) {
			String value = macro.group(1).equals("base") ? base : parameter(query, macro.group(1));
			macro.appendReplacement(filled, Matcher.quoteReplacement(value));
		}
		return macro.appendTail(filled).toString();
	}

	static String parameter(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
}
