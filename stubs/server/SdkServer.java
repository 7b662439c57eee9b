/*
 * Stand-in for the SDK's own sign-in server, which can't be had here: a JDK HttpServer on
 * 127.0.0.1 that answers from what it is sent, keeping accounts and the tokens it issued in
 * memory, creates pay orders, and serves the UI pages of src/main/bolosdk/UI zipped under UI/. Tests and the
 * README's start point the system property bolo.server at the URL that start() returns.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	private static final File UI = new File("src/main/bolosdk/UI");
	private static final long TOKEN_DAYS = 7;

	/** account -> {password, openid} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	/** issued storagetk -> openid */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong();

	/** Brings a server up on a free port and returns its base URL. */
	public static String start() throws IOException {
		SdkServer s = new SdkServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/api/3.0/user/login", json(s::login));
		http.createContext("/api/3.0/user/ysdklogin", json(s::ysdkLogin));
		http.createContext("/api/3.0/pay/creator", json(s::createOrder));
		http.createContext("/sdks/", SdkServer::bundle);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private JSONObject login(Map<String, String> f) throws JSONException {
		int mode = Integer.parseInt(f.get("mode"));
		String uc = f.get("uc");
		String openid;
		long seed = 0;
		if (mode == 1 || mode == 3) {
			seed = ids.incrementAndGet();
			openid = "guest" + seed;
		} else if (mode == 2) {
			openid = "user" + ids.incrementAndGet();
			if (accounts.putIfAbsent(uc, new String[] { f.get("up"), openid }) != null) {
				return new JSONObject().put("code", -5);
			}
		} else if (mode == 0 && uc.isEmpty()) {
			openid = tokens.get(f.get("storagetk"));
			if (openid == null) {
				return new JSONObject().put("code", -4);
			}
		} else if (mode == 0) {
			String[] account = accounts.get(uc);
			if (account == null || !account[0].equals(f.get("up"))) {
				return new JSONObject().put("code", -2);
			}
			openid = account[1];
		} else {
			return new JSONObject().put("code", -1);
		}
		JSONObject r = issue(openid, f);
		return seed > 0 ? r.put("seed", seed) : r;
	}

	private JSONObject ysdkLogin(Map<String, String> f) throws JSONException {
		return issue(f.get("openid"), f);
	}

	private JSONObject createOrder(Map<String, String> f) throws JSONException {
		if (Integer.parseInt(f.get("money")) <= 0) {
			return new JSONObject().put("code", -1).put("msg", "money must be above 0");
		}
		String orderid = "bolo" + ids.incrementAndGet();
		String order = "orderid=" + orderid + "&out_trade_no=" + f.get("orderid") + "&subject=" + f.get("title")
				+ "&body=" + f.get("desc") + "&money=" + f.get("money");
		return new JSONObject().put("code", 0).put("orderid", orderid).put("mode", f.get("mode"))
				.put("data", Base64.getEncoder().encodeToString(order.getBytes(StandardCharsets.UTF_8)));
	}

	private JSONObject issue(String openid, Map<String, String> f) throws JSONException {
		tokens.put(f.get("storagetk"), openid);
		return new JSONObject().put("code", 0).put("openid", openid).put("token", f.get("storagetk"))
				.put("uv", Long.parseLong(f.get("uv")))
				.put("deadtime", System.currentTimeMillis() / 1000 + TOKEN_DAYS * 86400);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				f.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return f;
	}

	private interface Answer {
		JSONObject to(Map<String, String> form) throws JSONException;
	}

	private static HttpHandler json(Answer answer) {
		return ex -> {
			try {
				send(ex, answer.to(form(ex)).toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		};
	}

	private static void bundle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File page : UI.listFiles()) {
				zip.putNextEntry(new ZipEntry("UI/" + page.getName()));
				zip.write(Files.readAllBytes(page.toPath()));
			}
		}
		send(ex, bytes.toByteArray());
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
