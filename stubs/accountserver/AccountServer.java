/*
 * Stand-in for the app's account server, which can't be had here: a small working replacement on
 * this machine (the JDK's HTTP server) at the addresses that AppConstants names. It keeps the
 * users, their tokens, balances and devices, and the notification ids in memory.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	public static class User {
		public String id, email, password, firstName = "", lastName = "";
		public long availablePerks, pendingPerks, availableTokens, ticketBalance;
		public final Set<String> devices = ConcurrentHashMap.newKeySet();
	}

	// By lower-cased email, or "fb:" and the Facebook user id
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	public final List<Map<String, String>> notifications = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static AccountServer running;

	// Starts the server once, at the port of the given base address
	public static synchronized AccountServer start(String baseUrl) throws IOException {
		if (running == null) {
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", URI.create(baseUrl).getPort()), 0);
			running = new AccountServer();
			http.createContext("/", running::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}
		return running;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String body;
		int code = 200;
		try {
			JSONObject answer;
			if (path.equals("/v1/users.json"))
				answer = register(p);
			else if (path.equals("/oauth/token.json"))
				answer = login(p);
			else if (path.startsWith("/v1/me/") && path.endsWith(".json"))
				answer = profile(path.substring(7, path.length() - 5), p.getOrDefault("includes", ""));
			else if (path.startsWith("/v1/users/") && path.endsWith("/devices.json"))
				answer = device(exchange.getRequestMethod(), path.substring(10, path.length() - 13), p.get("device_id"));
			else if (path.equals("/v1/notifications.json")) {
				notifications.add(p);
				answer = new JSONObject().put("status", "success");
			} else
				answer = null;
			if (answer != null) {
				String status = answer.optString("status");
				code = answer.has("error") ? 422 : status.equals("error") || status.equals("fail") ? 401 : 200;
				body = answer.toString();
			} else {
				body = page(path, p.get("access_token"));
				code = body == null ? 404 : 200;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "text/html");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	JSONObject register(Map<String, String> p) throws JSONException {
		if ("facebook".equals(p.get("type"))) {
			String fbUserId = p.getOrDefault("fb_user_id", "");
			if (fbUserId.isEmpty() || p.getOrDefault("access_token", "").isEmpty())
				return error("Invalid Facebook data", "Facebook user id and access token are required");
			return tokensFor(users.computeIfAbsent("fb:" + fbUserId, k -> newUser(null, null)));
		}
		String email = p.getOrDefault("email", ""), password = p.getOrDefault("password", "");
		if (email.contains("+"))
			return error("Invalid email", "Emails with + sign are not allowed!");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return error("Not a valid email address", "Please use a valid email address");
		if (password.length() < 6)
			return error("Invalid password", "The Password field must be at least 6 characters in length.");
		User user = newUser(email, password);
		if (users.putIfAbsent(email.toLowerCase(), user) != null)
			return error("Email already exists", "An account with this email already exists");
		return tokensFor(user);
	}

	JSONObject login(Map<String, String> p) throws JSONException {
		if (!"password".equals(p.get("grant_type")))
			return status("error", "Unsupported grant type");
		User user = users.get(p.getOrDefault("username", "").toLowerCase());
		if (user == null || user.password == null || !user.password.equals(p.get("password")))
			return status("error", "Invalid email or password");
		return tokensFor(user);
	}

	JSONObject profile(String token, String includes) throws JSONException {
		User u = tokens.get(token);
		if (u == null)
			return status("fail", "Authorization failure");
		JSONObject user = new JSONObject().put("id", u.id).put("email", u.email == null ? "" : u.email)
				.put("first_name", u.firstName).put("last_name", u.lastName).put("referral_id", "R" + u.id)
				.put("available_perks", u.availablePerks).put("pending_perks", u.pendingPerks)
				.put("available_tokens", u.availableTokens);
		if (includes.contains("keno_ticket_balance"))
			user.put("keno_ticket_balance", new JSONObject().put("ticket_balance", u.ticketBalance));
		return new JSONObject().put("status", "success").put("data", new JSONObject().put("user", user));
	}

	// PUT assigns the device to the token's user, DELETE unassigns it
	JSONObject device(String method, String token, String deviceId) throws JSONException {
		User user = tokens.get(token);
		if (user == null)
			return status("fail", "Authorization failure");
		if (deviceId == null || deviceId.isEmpty())
			return status("error", "device_id is required");
		if (method.equals("PUT"))
			user.devices.add(deviceId);
		else if (method.equals("DELETE"))
			user.devices.remove(deviceId);
		else
			return status("error", "Unsupported method");
		return new JSONObject().put("status", "success");
	}

	String page(String path, String token) {
		String title;
		if (path.equals("/terms"))
			title = "Terms and Conditions";
		else if (path.equals("/privacy"))
			title = "Privacy Policy";
		else if (path.equals("/account") && token != null && tokens.containsKey(token))
			title = "My Account: " + (tokens.get(token).email == null ? "" : tokens.get(token).email);
		else
			return null;
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	User newUser(String email, String password) {
		User user = new User();
		user.id = String.valueOf(1000 + users.size());
		user.email = email;
		user.password = password;
		return user;
	}

	JSONObject tokensFor(User user) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return new JSONObject().put("access_token", token).put("user_id", user.id)
				.put("refresh_token", UUID.randomUUID().toString()).put("expires_in", 3600);
	}

	static JSONObject error(String error, String message) throws JSONException {
		return new JSONObject().put("error", error).put("message", message);
	}

	static JSONObject status(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null)
			for (String pair : encoded.split("&"))
				if (pair.contains("="))
					params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return params;
	}
}
