package com.ralritor.server;

/*
 * A stand-in for the app's account server (HttpUrls.host), written for the tests and for trying the
 * app by hand. It answers the app's calls under http://127.0.0.1:PORT/DiandiServer/ and keeps its data
 * in a folder: accounts, users and shops in state.json, uploaded pictures under res/upload/, database
 * backups under res/users/userdata/<userid>/, and an optional apk described by version.properties.
 *
 * Start by hand: mvn test-compile exec:java [-Ddiandi.port=8765] [-Ddiandi.data=target/server-data]
 * and run the app with -Ddiandi.host=http://127.0.0.1:8765/DiandiServer/.
 * Tests start it in-process: StubServer.start(0, dir), then port() and stop().
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.sqlite.SQLiteConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final String CONTEXT = "/DiandiServer/";
	private static final int PAGE_SIZE = 20;

	/** Everything the server remembers besides files; saved to state.json on every change. */
	private static class State {
		List<Account> accounts = new ArrayList<Account>();
		int shopCount;
	}

	/** A user with its login; password is a SHA-256 hex digest, email and password are never sent. */
	private static class Account {
		int id;
		String account, password, email, name;
		int gender;
		String mobile, introduce, head;
		Shop shop;
	}

	private static class Shop {
		int id;
		String name, address, mobile, business, remark, logo;
	}

	private static class Upload {
		String filename;
		byte[] data;
	}

	/** A refused call: answered as {"error_code":1,"msg":...}. */
	@SuppressWarnings("serial")
	private static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final File dataDir;
	private final File stateFile;
	private final HttpServer server;
	private final ExecutorService pool;
	private State state;
	private long lastKeyTime;
	private int uploadCount;

	private StubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		this.dataDir.mkdirs();
		stateFile = new File(this.dataDir, "state.json");
		if (stateFile.exists()) {
			try (Reader r = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
				state = gson.fromJson(r, State.class);
			}
		}
		if (state == null) state = new State();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} catch (Exception e) {
					e.printStackTrace();
					sendJson(ex, 1, "服务器错误: " + e, null);
				} finally {
					ex.close();
				}
			}
		});
	}

	public static StubServer start(int port, File dataDir) {
		try {
			StubServer s = new StubServer(port, dataDir);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = new File(args.length > 1 ? args[1] : "target/server-data");
		StubServer s = start(port, dir);
		System.out.println("StubServer: http://127.0.0.1:" + s.port() + CONTEXT + " (data in " + s.dataDir + ")");
		Thread.currentThread().join();
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		String method = ex.getRequestMethod();
		if (method.equals("POST") && (path.equals("index.php") || path.equals("upload_picture.php"))) {
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Upload> files = new HashMap<String, Upload>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			String action = params.get("action");
			try {
				JsonElement data = path.equals("upload_picture.php") ? gson.toJsonTree(uploadPicture(files))
						: action(action, params, files);
				boolean upToDate = data == null && "app_version".equals(action);
				sendJson(ex, 0, upToDate ? "已是最新版本" : "成功", data);
			} catch (Refused e) {
				sendJson(ex, 1, e.getMessage(), null);
			}
		} else if (method.equals("GET")) {
			File f = new File(dataDir, path).getCanonicalFile();
			if (!isStoredFile(f) || f.equals(stateFile)) {
				byte[] b = "Not Found".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, b.length);
				ex.getResponseBody().write(b);
				return;
			}
			String type = URLConnection.guessContentTypeFromName(f.getName());
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		} else {
			ex.sendResponseHeaders(405, -1);
		}
	}

	/** The index.php?action=NAME calls that read or change the state. */
	private synchronized JsonElement action(String action, Map<String, String> p, Map<String, Upload> files)
			throws Refused, IOException {
		if ("regist".equals(action)) {
			String account = p.get("account");
			String password = p.get("password");
			if (isEmpty(account) || isEmpty(password)) throw new Refused("账号和密码不能为空");
			if (findAccount(account) != null) throw new Refused("账号已存在");
			Account a = new Account();
			a.id = state.accounts.size() + 1;
			a.account = account;
			a.password = hash(password);
			a.email = p.get("email");
			state.accounts.add(a);
			save();
			return null;
		} else if ("login".equals(action)) {
			Account a = findAccount(p.get("account"));
			if (!passwordOk(a, p.get("password"))) throw new Refused("账号或密码错误");
			return userJson(a);
		} else if ("get_userinfo".equals(action)) {
			return userJson(user(intParam(p, "id")));
		} else if ("get_shopinfo".equals(action)) {
			Account a = user(intParam(p, "userid"));
			if (a.shop == null) throw new Refused("还没有店铺信息");
			return gson.toJsonTree(a.shop);
		} else if ("modify_password".equals(action)) {
			Account a = findAccount(p.get("account"));
			if (!passwordOk(a, p.get("oldpassword"))) throw new Refused("原密码错误");
			if (isEmpty(p.get("newpassword"))) throw new Refused("新密码不能为空");
			a.password = hash(p.get("newpassword"));
			save();
			return null;
		} else if ("userinfo_input".equals(action)) {
			Account a = user(intParam(p, "userid"));
			a.gender = intParam(p, "gender");
			a.name = p.get("nick");
			a.mobile = p.get("mobile");
			a.introduce = p.get("introduce");
			a.head = p.get("head");
			save();
			return userJson(a);
		} else if ("shopinfo_input".equals(action)) {
			Account a = user(intParam(p, "userid"));
			Shop s = a.shop;
			if (s == null) {
				s = new Shop();
				s.id = ++state.shopCount;
			}
			s.name = p.get("shopname");
			s.mobile = p.get("shopmobile");
			s.address = p.get("shopaddress");
			s.business = p.get("shopbusiness");
			s.remark = p.get("remark");
			if (!isEmpty(p.get("shoplogo"))) s.logo = p.get("shoplogo");
			a.shop = s;
			save();
			return gson.toJsonTree(s);
		} else if ("upload_user_data".equals(action)) {
			Account a = user(intParam(p, "userid"));
			Upload u = files.get("file");
			if (u == null) throw new Refused("没有上传文件");
			// Keys are times to the millisecond; a key already used moves on by one millisecond.
			long t = Math.max(System.currentTimeMillis(), lastKeyTime + 1);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			while (new File(dataDir, backupPath(a.id, fmt.format(new Date(t)))).exists()) t++;
			lastKeyTime = t;
			String path = backupPath(a.id, fmt.format(new Date(t)));
			writeFile(new File(dataDir, path), u.data);
			return gson.toJsonTree(path);
		} else if ("app_version".equals(action)) {
			return appVersion(intParam(p, "versioncode"));
		} else if ("get_user_returns".equals(action)) {
			return gson.toJsonTree(backupKeys(intParam(p, "userid")));
		} else if ("get_user_dataurl".equals(action)) {
			int userid = intParam(p, "userid");
			List<String> keys = backupKeys(userid);
			if (keys.isEmpty()) throw new Refused("还没有备份数据");
			return gson.toJsonTree(backupPath(userid, keys.get(0)));
		} else if ("get_member_mamanger_list".equals(action)) {
			int userid = intParam(p, "user_id");
			List<String> keys = backupKeys(userid);
			if (keys.isEmpty()) return new JsonArray();
			return members(new File(dataDir, backupPath(userid, keys.get(0))), Math.max(0, intParam(p, "page")));
		}
		throw new Refused("未知的接口: " + action);
	}

	private synchronized String uploadPicture(Map<String, Upload> files) throws Refused, IOException {
		Upload u = files.get("file");
		if (u == null) throw new Refused("没有上传文件");
		String ext = "jpg";
		int dot = u.filename == null ? -1 : u.filename.lastIndexOf('.');
		if (dot >= 0 && u.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) {
			ext = u.filename.substring(dot + 1).toLowerCase();
		}
		String path = "res/upload/" + System.currentTimeMillis() + "_" + (++uploadCount) + "." + ext;
		writeFile(new File(dataDir, path), u.data);
		return path;
	}

	/** The apk described by version.properties when it is newer than versioncode, else null. */
	private JsonElement appVersion(int versioncode) throws Refused, IOException {
		File propsFile = new File(dataDir, "version.properties");
		if (!propsFile.isFile()) return null;
		Properties props = new Properties();
		try (Reader r = Files.newBufferedReader(propsFile.toPath(), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		int code = Integer.parseInt(props.getProperty("version_code", "0").trim());
		if (code <= versioncode) return null;
		String apk = props.getProperty("apk", "").trim();
		File apkFile = new File(dataDir, apk).getCanonicalFile();
		if (apk.isEmpty() || !isStoredFile(apkFile)) throw new Refused("安装包不存在");
		JsonObject v = new JsonObject();
		v.addProperty("version_name", props.getProperty("version_name"));
		v.addProperty("version_code", code);
		v.addProperty("version_title", props.getProperty("version_title"));
		v.addProperty("version_msg", props.getProperty("version_msg"));
		v.addProperty("link", "http://127.0.0.1:" + port() + CONTEXT + apk);
		v.addProperty("force_update", Integer.parseInt(props.getProperty("force_update", "0").trim()));
		return v;
	}

	/** One page of the not deleted members of a backup, with what each has spent. */
	private JsonArray members(File db, int page) throws Refused {
		String sql = "select m.id, m.name, m.name_pinyin, m.mobile, m.birthday, m.remark, m.type, m.state,"
				+ " m.gender, m.create_time,"
				+ " (select sum(s.sale_income) from sale_data s where s.sale_member = m.id),"
				+ " (select count(*) from sale_data s where s.sale_member = m.id)"
				+ " from member m where m.state is null or m.state <> ? order by m.name_pinyin limit ? offset ?";
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(true);
		JsonArray list = new JsonArray();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath(), config.toProperties());
				PreparedStatement st = c.prepareStatement(sql)) {
			st.setInt(1, 1);
			st.setInt(2, PAGE_SIZE);
			st.setInt(3, page * PAGE_SIZE);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					JsonObject m = new JsonObject();
					m.addProperty("id", rs.getInt(1));
					m.addProperty("name", rs.getString(2));
					m.addProperty("namepinyin", rs.getString(3));
					m.addProperty("mobile", rs.getString(4));
					m.addProperty("birthday", rs.getString(5));
					m.addProperty("remark", rs.getString(6));
					m.addProperty("type", rs.getInt(7));
					m.addProperty("state", rs.getInt(8));
					m.addProperty("gender", rs.getInt(9));
					m.addProperty("createtime", rs.getString(10));
					m.addProperty("spending", rs.getFloat(11));
					m.addProperty("spendTimes", rs.getInt(12));
					list.add(m);
				}
			}
		} catch (SQLException e) {
			throw new Refused("读取备份数据失败: " + e.getMessage());
		}
		return list;
	}

	private List<String> backupKeys(int userid) {
		List<String> keys = new ArrayList<String>();
		String[] names = new File(dataDir, "res/users/userdata/" + userid).list();
		if (names != null) {
			for (String n : names) {
				if (n.endsWith(".ddud")) {
					keys.add(n.substring(0, n.length() - 5));
				}
			}
		}
		Collections.sort(keys, Collections.reverseOrder());
		return keys;
	}

	/** The same path as HttpUrls.getUserDataUrl. */
	private static String backupPath(int userid, String key) {
		return "res/users/userdata/" + userid + "/" + key + ".ddud";
	}

	private Account findAccount(String account) {
		for (Account a : state.accounts) {
			if (a.account.equals(account)) return a;
		}
		return null;
	}

	private Account user(int id) throws Refused {
		if (id < 1 || id > state.accounts.size()) throw new Refused("用户不存在");
		return state.accounts.get(id - 1);
	}

	private static boolean passwordOk(Account a, String password) {
		return a != null && password != null && a.password.equals(hash(password));
	}

	/** A file inside the data folder (canonical path). */
	private boolean isStoredFile(File f) {
		return f.isFile() && f.getPath().startsWith(dataDir.getPath() + File.separator);
	}

	private JsonObject userJson(Account a) {
		JsonObject o = gson.toJsonTree(a).getAsJsonObject();
		o.remove("password");
		o.remove("email");
		return o;
	}

	private void save() throws IOException {
		writeFile(stateFile, gson.toJson(state).getBytes(StandardCharsets.UTF_8));
	}

	/** Writes through a temporary file, so a reader never sees half a file. */
	private static void writeFile(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		File tmp = new File(f.getPath() + ".tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private void sendJson(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("error_code", code);
		o.addProperty("msg", msg);
		o.add("data", data);
		byte[] b = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	private static int intParam(Map<String, String> p, String name) throws Refused {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			throw new Refused("参数错误: " + name);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseUrlEncoded(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Reads a url-encoded or multipart/form-data body into params (text fields) and files. */
	private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
			throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
			return;
		}
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The first boundary has no CRLF before it; every later one has.
		int first = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		int pos = first < 0 ? -1 : first + delim.length - 2;
		while (pos >= 0 && pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int hEnd = indexOf(body, headEnd, pos);
			int next = hEnd < 0 ? -1 : indexOf(body, delim, hEnd + 4);
			if (next < 0) break;
			String headers = new String(body, pos, hEnd - pos, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			byte[] data = Arrays.copyOfRange(body, hEnd + 4, next);
			if (name.find()) {
				if (filename.find()) {
					Upload u = new Upload();
					u.filename = filename.group(1);
					u.data = data;
					files.put(name.group(1), u);
				} else {
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next + delim.length;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
