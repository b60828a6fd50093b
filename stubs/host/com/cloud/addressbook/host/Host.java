// Stand-in for the app's backend server: HTTP core (sessions, request decoding, answer envelope, router), resources, update check.
package com.cloud.addressbook.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenranex.transtools.EncDecUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {

	static final String IP = "127.0.0.1";
	static final int HTTP_PORT = 18080, IM_PORT = 18090;
	// 错误码（客户端的 code_n 提示）：1 操作失败，2 会话无效（强制签退），7 验证码错误，20 账号或密码错误，31 邮箱已被别人绑定
	static final int E_FAIL = 1, E_SESSION = 2, E_CODE = 7, E_PASSWORD = 20, E_MAIL_TAKEN = 31;
	private static Host sHost;

	final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, String> codes = new HashMap<String, String>();// 号码（不带国家码）或邮箱 -> 最近发出的验证码
	final List<JSONObject> feedback = new ArrayList<JSONObject>();// 运营服务器收到的用户反馈
	final Map<String, byte[]> res = new HashMap<String, byte[]>();// 资源服务器：资源 id（聊天文件为其 fid）-> 内容
	private JSONObject release;// 运营发布的最新版本（应用读的 version 字段）；没有则 null
	private long seq;
	final HttpServer http;
	final ImServer im;

	interface Route {
		Object run(Req r) throws Exception;
	}

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Session {
		final String key = UUID.randomUUID().toString().replace("-", ""), secret = EncDecUtils.generateKey();
		String mobile;// 验证码通过、尚未注册的号码
		User user;
	}

	static final class User {
		final JSONObject info = new JSONObject();// 客户端读取的资料字段
		String password;
		final Map<Integer, String> points = new HashMap<Integer, String>();// 小红点 state -> conflicts
		final Map<String, JSONObject> contacts = new LinkedHashMap<String, JSONObject>();// 云端通讯录：记录 id -> 联系人（见 Contacts）
		long clock, uptime;// 通讯录时钟（time）；最近一次上传通讯录的时钟
		final long ctime = System.currentTimeMillis();// 注册的时刻

		String id() {
			return info.optString("id");
		}
	}

	/** 一次请求：会话、解出的 JSON（可能经会话密钥解密）、表单参数、上传的文件 */
	final class Req {
		Session sess;
		boolean enc;
		Object body;
		final Map<String, String> params = new HashMap<String, String>();
		final List<byte[]> images = new ArrayList<byte[]>();

		JSONObject json() {
			return body instanceof JSONObject ? (JSONObject) body : new JSONObject();
		}

		String str(String k) {
			JSONObject j = json();
			return j.has(k) ? j.optString(k) : params.get(k);
		}

		User user() {
			if (sess == null || sess.user == null) throw new Fail(E_SESSION, "会话无效，请重新登录");
			return sess.user;
		}

		void text(String t) throws Exception {
			t = t.trim();
			if (t.isEmpty()) return;
			if (!t.startsWith("{") && !t.startsWith("[")) {
				String d = null;
				try {
					d = EncDecUtils.decode(t, sess.secret);
				} catch (Exception e) {
					// 没有会话或密钥不符
				}
				if (d == null) throw new Fail(E_SESSION, "会话无效，请重新登录");
				t = d;
				enc = true;
			}
			body = t.startsWith("[") ? new JSONArray(t) : new JSONObject(t);
		}
	}

	private Host() throws IOException {
		http = HttpServer.create(new InetSocketAddress(IP, HTTP_PORT), 0);
		http.createContext("/", this::handle);
		routes.put("/config/index.php", this::config);
		Accounts.register(this);
		Contacts.register(this);
		Friends.register(this);
		Chats.register(this);
		Feedback.register(this);
		Cards.register(this);
		Backups.register(this);
		Profiles.register(this);
		MobileCodeService.register(this);
		Dialer.register(this);
		Doctor.register(this);
		Ads.register(this);
		Files.register(this);
		im = new ImServer(this);
		http.start();
	}

	public static synchronized void start() throws IOException {
		if (sHost == null) sHost = new Host();
	}

	public static synchronized void stop() {
		if (sHost != null) {
			sHost.http.stop(0);
			sHost.im.close();
			sHost = null;
		}
	}

	/** 最近发给该号码（任一书写形式）或邮箱的验证码 */
	public static String code(String account) {
		Host h = sHost;
		synchronized (h) {
			return h.codes.get(Accounts.key(account));
		}
	}

	/** 号码（任一书写形式）或邮箱所属账号的资料，另加 sessions（有效会话数）和 online（聊天连接已握手）；没有则 null */
	public static JSONObject user(String account) throws Exception {
		Host h = sHost;
		synchronized (h) {
			for (User u : h.users.values()) {
				if (Accounts.key(account).equals(Accounts.key(u.info.optString(account.contains("@") ? "smail" : "mobile")))) {
					long n = h.sessions.values().stream().filter(s -> s.user == u).count();
					return new JSONObject(u.info.toString()).put("sessions", n).put("online", h.im.online(u.id()));
				}
			}
			return null;
		}
	}

	/** 另一个人：在后台建一个已注册、填了姓名的账号（号码任一书写形式），返回其用户 id */
	public static String addUser(String mobile, String name, String password) throws Exception {
		Host h = sHost;
		synchronized (h) {
			User u = Accounts.create(h, Accounts.mobile(mobile), password);
			u.info.put("username", name);
			return u.id();
		}
	}

	/** 踢下线：结束该用户的会话，并向其聊天连接发 16400 */
	public static void kick(String userId) {
		Host h = sHost;
		synchronized (h) {
			h.sessions.values().removeIf(s -> s.user != null && s.user.id().equals(userId));
			h.im.kick(userId);
		}
	}

	Session newSession() {
		Session s = new Session();
		sessions.put(s.key, s);
		return s;
	}

	String newId() {
		return String.valueOf(++seq);
	}

	/** 资源 id 在后台替身重启后也不重复：应用的图片缓存（单例）按地址记着旧图 */
	String putRes(byte[] data) {
		String id = "r" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		res.put(id, data);
		return id;
	}

	/** 版本与配置检查：告知各服务器地址；应用的版本（u_version）比运营发布的旧时给出新版本，否则 v_type 0 */
	private Object config(Req r) throws Exception {
		String base = "http://" + IP + ":" + HTTP_PORT;
		return new JSONObject().put("config", new JSONObject().put("app_server", base).put("manage_server", base).put("pic_server", base)
				.put("connect_server", im.push == null ? "" : IP + ":" + Push.PORT))
				.put("version", release != null && newer(release.getString("v_no"), r.str("u_version")) ? release : new JSONObject().put("v_type", "0"));
	}

	/** 版本号 a 比 b 新：按点分开逐段比数字 */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt("0" + (i < x.length ? x[i] : "").replaceAll("\\D", "")) - Integer.parseInt("0" + (i < y.length ? y[i] : "").replaceAll("\\D", ""));
			if (d != 0) return d > 0;
		}
		return false;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] in = x.getRequestBody().readAllBytes();
			Map<String, String> query = form(x.getRequestURI().getRawQuery());
			if (path.equals("/resweb/res/get")) {
				byte[] b;
				synchronized (this) {
					b = res.get(query.get("resid"));
				}
				send(x, b == null ? 404 : 200, b == null ? new byte[0] : b);
				return;
			}
			Route route = routes.get(path);
			if (route == null) {
				send(x, 404, new byte[0]);
				return;
			}
			JSONObject out;
			synchronized (this) {
				Req r = new Req();
				r.sess = sessions.get(x.getRequestHeaders().getFirst("login_key"));
				r.params.putAll(query);
				try {
					String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
					if (type.startsWith("multipart/")) {
						multipart(r, in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
					} else if (type.startsWith("application/x-www-form-urlencoded")) {
						r.params.putAll(form(new String(in, StandardCharsets.UTF_8)));
					} else {
						r.text(new String(in, StandardCharsets.UTF_8));
					}
					Object result = route.run(r);
					out = new JSONObject().put("error", 0).put("encoded", r.enc ? 1 : 0)
							.put("result", r.enc ? EncDecUtils.encode(result.toString(), r.sess.secret) : result);
				} catch (Fail f) {
					out = new JSONObject().put("error", f.code).put("emsg", f.getMessage());
				}
			}
			send(x, 200, out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, new byte[0]);
		}
	}

	static void send(HttpExchange x, int status, byte[] b) throws IOException {
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

	/** multipart：json 段是请求 JSON（可能加密），带文件名的段是上传文件，其余是参数 */
	static void multipart(Req r, byte[] b, String boundary) throws Exception {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int p = indexOf(b, d, 0);
		while (p >= 0 && p + d.length + 1 < b.length && b[p + d.length] != '-') {
			int start = p + d.length + 2, next = indexOf(b, d, start);
			int h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || h < 0) break;
			String head = new String(b, start, h - start, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(b, h + 4, next - 2);
			Matcher m = NAME.matcher(head);
			String name = m.find() ? m.group(1) : "";
			if (head.contains("filename=")) {
				r.images.add(part);
			} else if (name.equals("json")) {
				r.text(new String(part, StandardCharsets.UTF_8));
			} else {
				r.params.put(name, new String(part, StandardCharsets.UTF_8));
			}
			p = next;
		}
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** 号码（任一书写形式）所属账号的云端通讯录（含已删除的记录）；没有该账号则 null */
	public static JSONArray contacts(String mobile) throws Exception {
		Host h = sHost;
		synchronized (h) {
			User u = Contacts.owner(h, mobile);
			return u == null ? null : new JSONArray(u.contacts.values().toString());
		}
	}

	/** 另一个人 fromId 向号码 toMobile 的账号申请名片（附言 postscript），像在应用里那样；返回这条申请的 id（对方已先申请过则直接交换，返回 null） */
	public static String apply(String fromId, String toMobile, String postscript) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Friends f = Friends.current;
			f.send(h.users.get(fromId), Contacts.owner(h, toMobile), postscript);
			JSONObject a = f.applies.get(f.applies.size() - 1);
			return a.getString("from").equals(fromId) && a.getInt("state") == Friends.PENDING ? a.getString("id") : null;
		}
	}

	/** 账号 userId 接受（交换）发给它的名片申请 applyId */
	public static void accept(String userId, String applyId) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Friends.current.exchange(Friends.current.apply(applyId, h.users.get(userId)));
		}
	}

	/** 发给号码 mobile 的账号的名片申请（按申请先后）：id、from、to、postscript、state（1 待交换，4 已交换）、seetype */
	public static JSONArray applies(String mobile) throws Exception {
		Host h = sHost;
		synchronized (h) {
			User u = Contacts.owner(h, mobile);
			JSONArray a = new JSONArray();
			for (JSONObject x : Friends.current.applies) {
				if (x.getString("to").equals(u.id())) a.put(new JSONObject(x.toString()));
			}
			return a;
		}
	}

	/** 号码 mobile 的账号让后台代发过邀请短信的联系人（按发出先后）：id、username、mobile */
	public static JSONArray invited(String mobile) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return new JSONArray(Friends.current.texts.getOrDefault(Contacts.owner(h, mobile).id(), new ArrayList<JSONObject>()).toString());
		}
	}

	/** 号码（任一书写形式）所属账号的通讯录里存一个联系人（姓名、号码、公司），号码属于账号的随之关联 */
	public static void putContact(String mobile, String name, String number, String company) throws Exception {
		Host h = sHost;
		synchronized (h) {
			JSONArray phones = new JSONArray().put(new JSONObject().put("type", "手机").put("phone", number));
			Contacts.add(h, Contacts.owner(h, mobile), new JSONObject().put("username", name).put("mobile", number).put("company", company).put("phones", phones));
		}
	}

	/** 运营服务器收到的用户反馈（各为 u_id, f_info, u_phone, u_os, u_version） */
	public static List<JSONObject> feedback() {
		Host h = sHost;
		synchronized (h) {
			return new ArrayList<JSONObject>(h.feedback);
		}
	}

	/** 另一个人在经纬度 (x, y) 递出名片：与此刻 0.2 公里内正在递名片的人互换 */
	public static void handOut(String userId, double x, double y) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Cards.current.handOut(h.users.get(userId), x, y, 0.2);
		}
	}

	/** 另一个人在 (x, y) 输入数字 gname 面对面建群，返回群里此刻的人（含他自己）；gname 为 null 时退出所在的群 */
	public static JSONArray group(String userId, String gname, double x, double y) throws Exception {
		Host h = sHost;
		synchronized (h) {
			User u = h.users.get(userId);
			if (gname != null) return Cards.current.since(u, Cards.current.join(u, gname, x, y, 0.2), 0).getJSONArray("users");
			Cards.current.exit(u);
			return new JSONArray();
		}
	}

	/** 另一个人改了自己的资料：字段 key（company、position、sex……）设为 value */
	public static void profile(String userId, String key, Object value) throws Exception {
		Host h = sHost;
		synchronized (h) {
			h.users.get(userId).info.put(key, value);
		}
	}

	/** 号码 mobile 的账号在别处（另一部手机、网页）往云端通讯录存了一个联系人 */
	public static void cloudContact(String mobile, String name, String number) throws Exception {
		Host h = sHost;
		synchronized (h) {
			JSONArray phones = new JSONArray().put(new JSONObject().put("type", "手机").put("phone", number));
			Contacts.add(h, Contacts.owner(h, mobile), new JSONObject().put("username", name).put("mobile", number).put("phones", phones));
		}
	}

	/** 号码 mobile 的账号的手机备份（先后）：id、time、count、contacts（上传的手机通讯录） */
	public static JSONArray backups(String mobile) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return new JSONArray(Backups.current.of(Contacts.owner(h, mobile)).toString());
		}
	}

	/** 资源（头像、二维码）的内容，没有则 null */
	public static byte[] res(String id) {
		Host h = sHost;
		synchronized (h) {
			return h.res.get(id);
		}
	}

	/** 另一个人 userId 点号码 mobile 的用户名片上名为 tag 的标签（赞；再点取消） */
	public static void clickTag(String userId, String mobile, String tag) throws Exception {
		Host h = sHost;
		synchronized (h) {
			User o = Contacts.owner(h, mobile);
			Profiles.click(h.users.get(userId), o, Profiles.labelId(o, tag));
		}
	}

	/** 另一个人 userId 打开号码 mobile 的用户的名片：记为访客，亮访客红点 */
	public static void visit(String userId, String mobile) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Profiles.visit(Contacts.owner(h, mobile), h.users.get(userId));
		}
	}

	/** 账号 userId 改了一项资料（type 1 号码、2 公司、3 职位……，content 为新值）：云端通讯录里关联着它（cid）的人都在好友动态里收到，亮动态红点 */
	public static void change(String userId, int type, String content) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Profiles.change(h, h.users.get(userId), type, content);
		}
	}

	/** 号码归属查询服务的数据：号码前7位（如 "1990000"）的归属地 place（"省 市 卡类型"） */
	public static void numberPlace(String prefix, String place) {
		Host h = sHost;
		synchronized (h) {
			MobileCodeService.current().places.put(prefix, place);
		}
	}

	/** 骚扰号码库收录一个号码（带标记名称，如 "广告推销"），库升一版 */
	public static void evilNumber(String number, String name) {
		Host h = sHost;
		synchronized (h) {
			Dialer.current().addEvil(number, name);
		}
	}

	/** 另一个人发聊天消息：from 的账号发给 to（用户 id，或他所在的群 id），content 为消息内容 JSON；发不出时返回 false */
	public static boolean send(String from, String to, String content) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return h.im.post(from, to, content, " ", System.currentTimeMillis() / 1000);
		}
	}

	/** 到达该账号的聊天消息（按到达顺序）：from、to、group、content、extra、delivered */
	public static JSONArray inbox(String userId) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return h.im.inbox(userId);
		}
	}

	/** 断开该账号的聊天连接，像网络中断那样 */
	public static void drop(String userId) {
		Host h = sHost;
		synchronized (h) {
			h.im.drop(userId);
		}
	}

	/** 放一个文件到文件服务器（如别人聊天发来的图片、语音），返回它的下载地址 */
	public static String file(byte[] data) {
		Host h = sHost;
		synchronized (h) {
			return Files.put(data);
		}
	}

	/** 另一个人建群：owner 的账号拉 members 建一个群聊（像在应用里建群那样，成员收到加入通知），返回群 id */
	public static String group(String owner, String name, String... members) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return Chats.create(h, owner, name, Arrays.asList(members)).id;
		}
	}

	/** 群聊的状态：id、name、image、owner、members（用户 id，按加入顺序）、masks（成员 -> 消息设置）；没有则 null */
	public static JSONObject chatGroup(String id) throws Exception {
		Host h = sHost;
		synchronized (h) {
			ImServer.Group g = h.im.groups.get(id);
			return g == null ? null : g.json(g.owner).put("members", new JSONArray(g.members)).put("masks", new JSONObject(g.masks));
		}
	}

	/** 该账号的连接情况：online（聊天连接已握手）、logins（握手成功次数）、beats（心跳次数）、push（推送连接已验证） */
	public static JSONObject im(String userId) throws Exception {
		Host h = sHost;
		synchronized (h) {
			return h.im.state(userId);
		}
	}

	/** 打开旧的推送服务器：此后的配置检查告诉应用它的地址（connect_server） */
	public static void pushServer() throws Exception {
		Host h = sHost;
		synchronized (h) {
			if (h.im.push == null) h.im.push = new Push(h);
		}
	}

	/** 小红点：该账号的一个状态（user/state 的 state 与 conflicts）记下等应用来取，推送连接在线时也推给它 */
	public static void point(String userId, int state, int conflicts) throws Exception {
		Host h = sHost;
		synchronized (h) {
			h.users.get(userId).points.put(state, String.valueOf(conflicts));
			if (h.im.push != null) h.im.push.point(userId, state, String.valueOf(conflicts));
		}
	}

	/** 号码（任一书写形式）所属账号把通讯录里号码为 number 的注册联系人拉黑 */
	public static void block(String mobile, String number) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Doctor.block(h, mobile, number);
		}
	}

	/** 运营服务器发布一条广告：点开的网址、图片 */
	public static void advert(String link, byte[] image) throws Exception {
		Host h = sHost;
		synchronized (h) {
			Ads.add(h, link, image);
		}
	}

	/** 运营发布新版本：版本号 version、更新内容 info、安装包 apk（放到文件服务器）、是否强制更新；此后版本比它旧的应用检查更新时收到它 */
	public static void release(String version, String info, byte[] apk, boolean force) throws Exception {
		Host h = sHost;
		synchronized (h) {
			h.release = new JSONObject().put("v_no", version).put("v_type", force ? "2" : "1").put("v_info", info).put("v_url", file(apk))
					.put("v_size", (apk.length + 1023) / 1024 + "KB").put("v_starttime", System.currentTimeMillis() / 1000);
		}
	}
}
