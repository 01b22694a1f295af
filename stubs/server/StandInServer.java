// Stand-in for the app's servers: service check, maintenance check, notice pages, captcha, acknowledgement templates, submission, and the geodata.gov.hk address lookup.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * http://127.0.0.1:8823: /servicecheck, /maint, /static/*, /redirect (a new captcha session, base
 * /s/<id>/), <base>captcha.png, <base>captcha.wav, POST <base>captchacheck, <base>ack[e]_<lang>.html,
 * POST <base>submit. https://127.0.0.1:443 (geodata.gov.hk): /gs/api/v1.0.0/identify?x=&y=[&scale=].
 * Files are in stubs/server (-Dstandin.dir): settings.properties (-Dstandin.settings, or set()),
 * static/, ack/, places.csv, keystore.p12 and truststore.p12 (password "changeit"), hosts.
 * Tests: start(), stop(), set(key, value), captchaCode(baseUrl), lastSubmission(). Start from the project root:
 * java stubs/server/StandInServer.java
 */
public class StandInServer {
	/**
	 * Opens both the PKCS12 key store and the key inside it.
	 */
	static final String PASSWORD = "changeit";
	static final String[] LOCALES = { "en", "zh_TW", "zh_CN" };
	static final Map<String, String> overrides = new ConcurrentHashMap<>();
	static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();
	static final AtomicInteger refCounter = new AtomicInteger();
	/**
	 * Written by /redirect and submit from handler threads and read by tests, hence volatile.
	 */
	static volatile String lastSession, lastSubmission;
	static HttpServer http;
	static HttpsServer https;

	static class Session {
		/**
		 * Always five digits, zero-padded: 42 gives "00042".
		 */
		final String code = String.format("%05d", random.nextInt(100000));
		volatile boolean passed;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("StandInServer listening on http://127.0.0.1:8823 and https://127.0.0.1:443");
	}

	/** Starts both listeners and returns once they listen; does nothing when already started. */
	public static synchronized void start() throws Exception {
		// Only http is checked, since stop() clears both fields together.
		if (http != null)
			return;
		// The captcha image is drawn with AWT, which must not need a display.
		System.setProperty("java.awt.headless", "true");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file("keystore.p12"))) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 443 is below 1024, so on most Unix systems binding it needs extra privileges.
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", StandInServer::lookup);
		// Daemon handler threads alone do not keep the JVM running.
		s.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 8823), 0);
		h.createContext("/", StandInServer::handle);
		h.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
		s.start();
		h.start();
		// Assigned only after both listeners start, so if a start fails, http stays null and the
		// next start() tries again.
		https = s;
		http = h;
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	public static synchronized void stop() {
		if (http != null) {
			// A delay of 0 closes at once without waiting for open exchanges. Sessions and
			// overrides survive a stop.
			http.stop(0);
			https.stop(0);
		}
		http = null;
		https = null;
	}

	/** Overrides a key of the settings file; a null value removes the override. */
	public static void set(String key, String value) {
		if (value == null)
			overrides.remove(key);
		else
			overrides.put(key, value);
	}

	/** The captcha code of the session with this base URL (null: the newest session), for tests. */
	public static String captchaCode(String baseUrl) {
		Session s = sessions.get(baseUrl == null ? String.valueOf(lastSession) : baseUrl.replaceAll(".*/s/(\\w+)/?$", "$1"));
		return s == null ? null : s.code;
	}

	/** What the newest accepted submission held, as printed, for tests. */
	public static String lastSubmission() {
		return lastSubmission;
	}

	static Path file(String name) {
		return Paths.get(System.getProperty("standin.dir", "stubs/server"), name);
	}

	/**
	 * Overrides win and are not trimmed. The file is read again on every call, so edits apply
	 * without a restart. A missing key gives "", and a missing file throws.
	 */
	static String setting(String key) throws IOException {
		if (overrides.containsKey(key))
			return overrides.get(key);
		Properties p = new Properties();
		String name = System.getProperty("standin.settings");
		try (Reader r = Files.newBufferedReader(name != null ? Paths.get(name) : file("settings.properties"))) {
			p.load(r);
		}
		return p.getProperty(key, "").trim();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m = Pattern.compile("/s/(\\w+)/(.*)").matcher(path);
			if (path.equals("/servicecheck"))
				sendJson(ex, serviceCheck());
			else if (path.equals("/maint"))
				sendJson(ex, setting("maintenance").equalsIgnoreCase("Y")
						? "{\"maintenance\":\"Y\",\"maintnotice\":" + byLocale(setting("maintnotice")) + "}"
						: "{\"maintenance\":" + quote(setting("maintenance")) + "}");
			else if (path.equals("/redirect")) {
				// Ids are 1 to 16 lowercase hex digits, since the mask clears the top bit.
				String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				sessions.put(id, new Session());
				lastSession = id;
				sendJson(ex, "{\"redirecturl\":" + quote("http://127.0.0.1:8823/s/" + id + "/") + "}");
			} else if (path.startsWith("/static/") && !path.contains(".."))
				sendPage(ex, "static/" + path.substring(8));
			else if (m.matches() && sessions.containsKey(m.group(1)))
				session(ex, sessions.get(m.group(1)), m.group(2));
			else
				send(ex, 404, "text/plain", "not found");
		} catch (Exception e) {
			// Any failure, including a bad number in the settings, becomes a 500 that carries the
			// exception text.
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	static String serviceCheck() throws IOException {
		// "14-19" covers levels 14 to 19, and "16" alone covers just 16. An empty setting makes
		// parseInt throw.
		String[] levels = setting("sdk.levels").split("-");
		StringBuilder supportos = new StringBuilder(), appurl = new StringBuilder();
		for (int level = Integer.parseInt(levels[0]); level <= Integer.parseInt(levels[levels.length - 1]); level++) {
			// One separator serves both maps: each builder grows on every pass or never grows at
			// all, so neither gets a leading comma.
			String sep = supportos.length() > 0 || appurl.length() > 0 ? "," : "";
			if (!setting("supportos").isEmpty())
				supportos.append(sep).append(quote("" + level)).append(':').append(quote(setting("supportos")));
			if (!setting("appurl").isEmpty())
				appurl.append(sep).append(quote("" + level)).append(':').append(quote(setting("appurl")));
		}
		return "{\"supportos\":{" + supportos + "},\"minsupportappver\":" + Integer.parseInt(setting("minsupportappver"))
				+ ",\"latestappver\":" + Integer.parseInt(setting("latestappver"))
				+ (appurl.length() > 0 ? ",\"appurl\":{" + appurl + "}" : "")
				+ (setting("newOsWarning").isEmpty() ? "" : ",\"newOsWarning\":{\"*\":" + byLocale(setting("newOsWarning")) + "}") + "}";
	}

	/**
	 * "m_{lang}.html" gives {"en":"m_en.html","zh_TW":"m_zh_TW.html","zh_CN":"m_zh_CN.html"}.
	 */
	static String byLocale(String path) {
		StringBuilder b = new StringBuilder();
		for (String l : LOCALES)
			b.append(b.length() == 0 ? "{" : ",").append(quote(l)).append(':').append(quote(path.replace("{lang}", l)));
		return b + "}";
	}

	static void session(HttpExchange ex, Session session, String route) throws Exception {
		if (route.equals("captcha.png")) {
			BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 160, 50);
			for (int i = 0; i < 8; i++) {
				g.setColor(new Color(random.nextInt(0xffffff)));
				g.drawLine(random.nextInt(160), random.nextInt(50), random.nextInt(160), random.nextInt(50));
			}
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
			for (int i = 0; i < session.code.length(); i++) {
				// Channels stay below 0x80, so the digits stay dark on white.
				g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
				// Digits sit 28 px apart from x = 12, with the baseline jittered between 32 and
				// 41.
				g.drawString(session.code.substring(i, i + 1), 12 + i * 28, 32 + random.nextInt(10));
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else if (route.equals("captcha.wav")) {
			// Each digit is its telephone keypad (DTMF) tone pair, 8 kHz 16-bit mono.
			int[] rows = { 941, 697, 697, 697, 770, 770, 770, 852, 852, 852 };
			// Index is the digit, so 0 is 941 Hz plus 1336 Hz.
			int[] cols = { 1336, 1209, 1336, 1477, 1209, 1336, 1477, 1209, 1336, 1477 };
			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			for (char c : session.code.toCharArray()) {
				// 4800 samples are 0.6 s per digit: 2800 samples (0.35 s) of tone, then silence.
				// Five digits give 3 s.
				for (int i = 0; i < 4800; i++) {
					int d = c - '0';
					// Two tones at 0.4 each peak at 0.8, about 26214, so the short never clips.
					double v = i < 2800 ? 0.4 * (Math.sin(2 * Math.PI * rows[d] * i / 8000) + Math.sin(2 * Math.PI * cols[d] * i / 8000)) : 0;
					short sample = (short) (v * 32767);
					// Low byte first, to match the little-endian format below.
					pcm.write(sample & 0xff);
					pcm.write(sample >> 8 & 0xff);
				}
			}
			AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The frame count is the byte count / 2, since frames are 16-bit mono.
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.toByteArray()), format, pcm.size() / 2),
					AudioFileFormat.Type.WAVE, out);
			send(ex, 200, "audio/wav", out.toByteArray());
		} else if (route.equals("captchacheck") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			// Every check overwrites the result, so a wrong code revokes an earlier pass. A
			// missing field compares as "" and fails.
			session.passed = session.code.equals(form.getOrDefault("jcaptcha", "").trim());
			send(ex, 200, "text/plain", session.passed ? "ok" : "fail");
		} else if (route.matches("acke?_\\w+\\.html"))
			sendPage(ex, "ack/" + route);
		else if (route.equals("submit") && ex.getRequestMethod().equals("POST"))
			sendJson(ex, submit(ex, session));
		else
			send(ex, 404, "text/plain", "not found");
	}

	static String submit(HttpExchange ex, Session session) throws IOException {
		if (!session.passed)
			return "{\"result\":\"fail\",\"errcode\":[\"err_msg_wrong_captcha\"]}";
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String[]> parts = new LinkedHashMap<>(); // name -> { file name or null, content (ISO-8859-1) }
		// ISO-8859-1 maps each byte to one char, so parts can be cut at byte positions and file
		// sizes stay byte counts. Text parts are re-decoded with utf8().
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String delim = "--" + (bm.find() ? bm.group(1) : "");
		// Stops at the closing "--boundary--" or when no further delimiter is found.
		for (int pos = body.indexOf(delim); pos >= 0 && !body.startsWith("--", pos + delim.length());) {
			// start skips the CRLF after the delimiter, and the content runs from the blank line
			// to the CRLF before the next delimiter.
			int start = pos + delim.length() + 2, end = body.indexOf("\r\n" + delim, start), head = body.indexOf("\r\n\r\n", start);
			if (end < 0 || head < 0)
				break;
			String headers = utf8(body.substring(start, head));
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
			// A repeated name keeps its first position but the last content.
			if (name.find())
				parts.put(name.group(1), new String[] { fileName.find() ? fileName.group(1) : null, body.substring(head + 4, end) });
			// Points at the next delimiter, past the CRLF.
			pos = end + 2;
		}
		// Without a data part, the map is empty, so type and details both fail below.
		Map<String, Object> data = parts.containsKey("data") ? new Json(utf8(parts.get("data")[1])).object() : new HashMap<>();
		String type = text(data, "type"), email = text(data, "email"), phone = text(data, "phone");
		List<String> errors = new ArrayList<>();
		if (!Arrays.asList("E", "C", "S", "P").contains(type))
			errors.add("err_msg_server_error");
		if (text(data, "details").trim().isEmpty())
			errors.add("err_msg_data_freetext_mandatory");
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			errors.add("err_msg_data_email_invalid");
		if (!phone.isEmpty() && !phone.matches("[0-9+() -]{8,20}"))
			errors.add("err_msg_data_tel_invalid");
		if (type.equals("E") && email.isEmpty() && phone.isEmpty())
			errors.add("err_msg_contact_info_missing");
		if (!phone.isEmpty() && text(data, "time").isEmpty())
			errors.add("err_msg_callyouat_missing");
		// Files are counted from file1 while consecutive, so with file1 and file3 only file1 is
		// seen.
		for (int i = 1; parts.containsKey("file" + i); i++)
			if (parts.get("file" + i)[1].isEmpty())
				errors.add("err_file_empty_file|" + parts.get("file" + i)[0]);
		if (!errors.isEmpty()) {
			StringBuilder b = new StringBuilder();
			for (String e : errors)
				b.append(b.length() == 0 ? "" : ",").append(quote(e));
			return "{\"result\":\"fail\",\"errcode\":[" + b + "]}";
		}
		// Only a successful submission uses up the pass. A rejected one can be sent again without
		// a new captcha.
		session.passed = false;
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
		String subtime = f.format(new Date());
		// "dd/MM/yyyy HH:mm" is rearranged to yyyyMMdd, plus a counter that is shared across days
		// and widens past 9999.
		String refno = String.format("%s-%04d", subtime.substring(6, 10) + subtime.substring(3, 5) + subtime.substring(0, 2),
				refCounter.incrementAndGet());
		StringBuilder log = new StringBuilder("Submission " + refno + " at " + subtime);
		for (String p : Arrays.asList("channel", "lang"))
			log.append("\n  ").append(p).append(" = ").append(parts.containsKey(p) ? utf8(parts.get(p)[1]) : "");
		for (Map.Entry<String, Object> e : data.entrySet())
			log.append("\n  ").append(e.getKey()).append(" = ").append(e.getValue());
		for (int i = 1; parts.containsKey("file" + i); i++)
			log.append("\n  file").append(i).append(" = ").append(utf8(parts.get("file" + i)[0])).append(", ")
					.append(parts.get("file" + i)[1].length()).append(" bytes, ")
					.append(parts.containsKey("fileprop" + i) ? utf8(parts.get("fileprop" + i)[1]) : "");
		System.out.println(log);
		lastSubmission = log.toString();
		return "{\"result\":\"ok\",\"subtime\":" + quote(subtime) + ",\"refno\":" + quote(refno) + "}";
	}

	static void lookup(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getQuery();
			// Values are not URL-decoded.
			for (String pair : (query == null ? "" : query).split("&"))
				q.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
			if (!ex.getRequestURI().getPath().equals("/gs/api/v1.0.0/identify") || !q.containsKey("x") || !q.containsKey("y")) {
				send(ex, 404, "text/plain", "not found");
				return;
			}
			double x = Double.parseDouble(q.get("x")), y = Double.parseDouble(q.get("y")), best = Double.MAX_VALUE;
			String[] place = null;
			for (String line : Files.readAllLines(file("places.csv"))) {
				// Columns are x, y, name, address. The limit of 4 lets the address contain commas.
				String[] f = line.split(",", 4);
				if (line.startsWith("#") || f.length < 4)
					continue;
				double d = Math.hypot(x - Double.parseDouble(f[0]), y - Double.parseDouble(f[1]));
				// Strictly less, so on a tie the first place in the file wins.
				if (d < best) {
					best = d;
					place = f;
				}
			}
			String info = null;
			if (place != null && best <= Double.parseDouble(setting("lookup.radius")))
				info = "{\"address\":" + quote(place[3].trim()) + ",\"buildingName\":" + quote(place[2]) + ",\"directName\":" + quote(place[2]) + "}";
			else if (place != null && "100000".equals(q.get("scale")) && best <= Double.parseDouble(setting("lookup.wideradius"))) {
				// Bearing from the place to the point, in eight sectors from north.
				String[] dirs = { "north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west" };
				// Arguments are (dx, dy), so 0° is +y (north) and angles grow toward +x (east). dx
				// = dy = 10 gives 45°, which is north-east.
				double deg = Math.toDegrees(Math.atan2(x - Double.parseDouble(place[0]), y - Double.parseDouble(place[1])));
				// 359° rounds to sector 8, which wraps to north.
				String dir = dirs[(int) Math.round((deg + 360) % 360 / 45) % 8];
				// Rounded to 10: 134 gives "About 130 m".
				info = "{\"directName\":" + quote("About " + Math.round(best / 10) * 10 + " m " + dir + " of " + place[2]) + "}";
			}
			sendJson(ex, "{\"results\":[" + (info == null ? "" : "{\"addressInfo\":[" + info + "]}") + "]}");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** Sends a page file; a missing _tc, _sc, _zh_TW or _zh_CN page falls back to the _en one. */
	static void sendPage(HttpExchange ex, String name) throws IOException {
		Path p = file(name);
		// "ack_tc.html" falls back to "ack_en.html".
		if (!Files.isRegularFile(p))
			p = file(name.replaceFirst("_(tc|sc|zh_TW|zh_CN)\\.html$", "_en.html"));
		if (Files.isRegularFile(p))
			send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(p));
		else
			send(ex, 404, "text/plain", "not found");
	}

	static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json);
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// For HttpExchange, -1 means no body, while 0 would mean a chunked body of any length.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String utf8(String latin1) {
		// Undoes a Latin-1 decoding of UTF-8 bytes: "Ã©" (C3 A9) becomes "é".
		return latin1 == null ? null : new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static String text(Map<String, Object> data, String key) {
		return data.get(key) == null ? "" : data.get(key).toString();
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	/** A small JSON reader: objects to maps, arrays to lists, numbers and true/false as their text. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> object() {
			// A top level other than an object throws ClassCastException.
			return (Map<String, Object>) value();
		}

		Object value() {
			// No end check, so truncated input throws StringIndexOutOfBoundsException.
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				i++;
				while (true) {
					// Commas are skipped freely, so [1,,2] reads as ["1","2"].
					while (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')
						i++;
					if (s.charAt(i) == '}' || s.charAt(i) == ']') {
						i++;
						return c == '{' ? map : list;
					}
					if (c == '[') {
						list.add(value());
						continue;
					}
					// Keys must be strings, or the cast throws.
					String key = (String) value();
					while (s.charAt(i) != ':')
						i++;
					i++;
					map.put(key, value());
				}
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else
							d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int start = i;
			// Stops at a delimiter or at the end of the input, so a bare token may end the text.
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String token = s.substring(start, i);
			return token.equals("null") ? null : token;
		}
	}
}
