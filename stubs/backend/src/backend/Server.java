// A small working replacement of the app's backend (the real one cannot be had), written from the
// app's callers (protocol.md). It keeps its data in memory, starting from the data file it is given,
// and answers every request from what it stores and what the request says.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, over http and https on the loopback address, for every placeholder host:
 * POST .../jsonclient (and /smc/jsonclient): one JSON command, dispatched on cmd and action;
 * POST .../servlet/FileUpload?mtype=..: stores the file, answers its URL as plain text;
 * PUT of any path (the object store uploads): stores the bytes; GET of a stored file;
 * GET of the pages the app opens (Pages) and of the SMS gateway the old registration screen calls;
 * GET of a /pres/ picture (made) or clip (placeholder.mp3 or placeholder.mp4 beside the data file).
 * Usage: java -cp backend-classes:gson.jar backend.Server data.json [httpPort httpsPort]
 * The https key is backend.jks on the class path (made by the build).
 */
public class Server implements HttpHandler {

	static final String IMAGE_HOST = "http://img.service.example";
	/** The folder of the data file. */
	private static Path dir;

	private final Store db;
	private final Map<String, Group> groups = new HashMap<String, Group>();
	private final Pages pages;

	Server(Store db) {
		this.db = db;
		this.pages = new Pages(db);
		Group[] all = { new Accounts(db), new Children(db), new Devices(db), new Nearby(db), new Updates(db),
				new Feedback(db), new Discovery(db), new Education(db), new Shop(db), new Wallet(db), new Weather(db), new Study(db),
				new School(db), new Notices(db), new ClassStyle(db), new Campus(db),
				new Growth(db), new Activities(db), new Points(db), new Social(db), new Groups(db), new Favourites(db) };
		for (Group g : all) {
			for (String cmd : g.cmds()) {
				groups.put(cmd, g);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		dir = Paths.get(args[0]).toAbsolutePath().getParent();
		Server server = new Server(Store.load(args[0]));
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, args.length > 1 ? Integer.parseInt(args[1]) : 80), 50);
		http.createContext("/", server);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, args.length > 2 ? Integer.parseInt(args[2]) : 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		https.createContext("/", server);
		http.start();
		https.start();
		System.out.println("backend: http " + http.getAddress() + ", https " + https.getAddress());
	}

	private static SSLContext ssl() throws Exception {
		char[] pw = "backend".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = Server.class.getResourceAsStream("/backend.jks");
		if (in == null) {
			throw new IOException("backend.jks is not on the class path (the build makes it)");
		}
		ks.load(in, pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			synchronized (db) {
				if ("POST".equals(method) && path.endsWith("/jsonclient")) {
					send(ex, 200, "application/json; charset=utf-8", rpc(new String(body, StandardCharsets.UTF_8)).toString());
				} else if ("POST".equals(method) && path.endsWith("/servlet/FileUpload")) {
					send(ex, 200, "text/plain; charset=utf-8", upload(q, ex.getRequestHeaders().getFirst("Content-Type"), body));
				} else if ("PUT".equals(method)) {
					db.files.put(path, body);
					send(ex, 200, "text/plain; charset=utf-8", "");
				} else if (path.endsWith("/Service.asmx/SendMessage")) {
					send(ex, 200, "text/xml; charset=utf-8", sms(q));
				} else if (db.files.containsKey(file(path))) {
					send(ex, 200, type(path), db.files.get(file(path)));
				} else if (path.startsWith("/pres/") && path.endsWith(".png")) {
					send(ex, 200, "image/png", png(path));
				} else if (path.startsWith("/pres/") && (path.endsWith(".mp3") || path.endsWith(".mp4"))) {
					send(ex, 200, type(path), Files.readAllBytes(dir.resolve("placeholder" + path.substring(path.length() - 4))));
				} else {
					String html = pages.page(path, q);
					send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "not found" : html);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	/** One command: the answer of the group that holds cmd, else code "1". */
	JsonObject rpc(String text) {
		JsonObject r = JsonParser.parseString(text).getAsJsonObject();
		String cmd = Store.s(r, "cmd");
		Group g = groups.get(cmd);
		JsonObject answer = g == null ? null : g.handle(cmd, Store.s(r, "action"), r);
		if (answer == null) {
			System.err.println("backend: no such command: " + text);
			answer = Group.code("1");
		}
		return answer;
	}

	/** Stores the first file of a multipart body (or the whole body) and answers its URL. */
	private String upload(Map<String, String> q, String contentType, byte[] body) {
		byte[] data = body;
		String name = "file";
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b >= 0) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
			int part = text.indexOf("filename=\"");
			if (part < 0) {
				return "";
			}
			name = text.substring(part + 10, text.indexOf('"', part + 10));
			int start = text.indexOf("\r\n\r\n", part) + 4;
			int end = text.indexOf("\r\n" + boundary, start);
			data = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
		}
		if (data.length == 0) {
			return "";
		}
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/upload/" + (q.containsKey("mtype") ? q.get("mtype") : "m") + "/" + db.newId() + "_" + name;
		db.files.put(path, data);
		return IMAGE_HOST + path;
	}

	/** The SMS gateway: keeps the message and answers state 1 for an 11-digit number. */
	private String sms(Map<String, String> q) {
		String phone = q.containsKey("Phone") ? q.get("Phone") : "";
		boolean ok = phone.matches("\\d{11}");
		if (ok) {
			db.add("sms", "id", Store.row("mobile", phone, "content", q.get("Message"), "opertime", Store.now()));
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result><State>" + (ok ? 1 : 0) + "</State></Result>";
	}

	/** The stored file's key: the path without the image-processing suffix ("@250w_250h..."). */
	private static String file(String path) {
		int at = path.indexOf('@');
		return at < 0 ? path : path.substring(0, at);
	}

	private static String type(String path) {
		String p = file(path).toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".xls") ? "application/vnd.ms-excel" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4"
				: "application/octet-stream";
	}

	/** A static picture of /pres/: one solid square, its colour from its name. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				String k = eq < 0 ? kv : kv.substring(0, eq);
				String v = eq < 0 ? "" : kv.substring(eq + 1);
				try {
					q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				} catch (IllegalArgumentException | IOException e) {
					q.put(k, v);
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
