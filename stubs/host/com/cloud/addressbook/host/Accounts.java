// Stand-in for the app's backend server: account endpoints (verification codes, register, login, profile edit, logout, bind,
// third-party check and login-and-bind, password reset, red points).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.Session;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Accounts {

	private static final String APP = "/imweb/app/user/";
	private static final String[] ACCOUNT = { "mobile", "smail", "usercode" }, THIRD = { "sqq", "sweixin", "sweibo" };
	// 资料修改不能直接改的字段（有各自的接口）
	private static final List<String> LOCKED = Arrays.asList("id", "usercode", "mobile", "smail", "image", "qrcode", "password", "oldpassword");
	// 资料完整度计入的字段
	private static final String[] SCORED = { "username", "sex", "image", "email", "position", "company", "qq", "weixin", "signature", "address", "area", "birthday" };
	private final Host h;
	private final Random random = new Random();
	private final Map<String, String> resets = new HashMap<String, String>();// 找回密码邮件的 verifyKey -> 邮箱

	private Accounts(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Accounts a = new Accounts(h);
		h.routes.put(APP + "sms/verify", a::sms);
		h.routes.put(APP + "verify", a::verify);
		h.routes.put(APP + "add", a::add);
		h.routes.put(APP + "logindetail", a::login);
		h.routes.put(APP + "edit", a::edit);
		h.routes.put(APP + "logout", a::logout);
		h.routes.put(APP + "email/verify", a::mail);
		h.routes.put(APP + "bind", a::bind);
		h.routes.put(APP + "device", r -> new JSONObject());
		h.routes.put(APP + "state", a::state);
		h.routes.put(APP + "third/check", a::third);
		h.routes.put("/imweb/app/useredit/logindetail", a::loginBind);
		h.routes.put(APP + "checkMobile", a::checkMobile);
		h.routes.put(APP + "password", a::password);
	}

	/** 账号的比较键：号码去掉国家码（"86 138…"、"+86 138…"、"0086 138…"、"138…" 都得 "138…"），邮箱转小写 */
	static String key(String a) {
		a = a.trim();
		return a.contains("@") ? a.toLowerCase() : a.substring(a.lastIndexOf(' ') + 1).replaceFirst("^\\+", "");
	}

	/** 存储用的号码："国家码 号码"，没有国家码时按 86 */
	static String mobile(String m) {
		String[] p = m.trim().split(" +");
		return (p.length > 1 ? p[0].replaceFirst("^(\\+|00)", "") : "86") + " " + p[p.length - 1];
	}

	private User find(String k, String v) {
		if (v != null && !v.trim().isEmpty()) {
			for (User u : h.users.values()) {
				if (u.info.optString(k).length() > 0 && key(v).equals(key(u.info.optString(k)))) return u;
			}
		}
		return null;
	}

	private static User current(Req r) {
		return r.sess == null ? null : r.sess.user;
	}

	private static String need(Req r, String k) {
		String v = r.str(k);
		if (v == null || v.trim().isEmpty()) throw new Fail(Host.E_FAIL, "缺少" + k);
		return v.trim();
	}

	private Object sendCode(String account) {
		h.codes.put(key(account), String.format("%06d", random.nextInt(1000000)));
		return new JSONObject();
	}

	private void check(String account, String verify) {
		if (verify == null || !verify.trim().equals(h.codes.get(key(account)))) throw new Fail(Host.E_CODE, "验证码错误");
	}

	/** 短信验证码：verifyType 1 注册（号码须未注册），2 换绑，3 找回密码（号码须已注册） */
	private Object sms(Req r) {
		String m = need(r, "mobile");
		User u = find("mobile", m);
		int type = r.json().optInt("verifyType");
		if (type == 3 && u == null) throw new Fail(Host.E_FAIL, "该号码未注册");
		if (type != 3 && u != null && (type == 1 || u != current(r))) throw new Fail(Host.E_FAIL, "该号码已被注册");
		return sendCode(m);
	}

	/** 核对验证码，开一个待注册的会话 */
	private Object verify(Req r) throws Exception {
		String m = need(r, "mobile");
		check(m, r.str("verify"));
		Session s = h.newSession();
		s.mobile = key(m);
		return new JSONObject().put("login_key", s.key).put("secretkey", s.secret);
	}

	/** 注册：用验证过的号码建账号，会话随之登录 */
	private Object add(Req r) throws Exception {
		if (r.sess == null || r.sess.mobile == null) throw new Fail(Host.E_SESSION, "会话无效，请重新验证");
		String m = mobile(need(r, "mobile")), pw = need(r, "password");
		if (!key(m).equals(r.sess.mobile)) throw new Fail(Host.E_CODE, "号码与验证码不符");
		if (find("mobile", m) != null) throw new Fail(Host.E_FAIL, "该号码已被注册");
		User u = create(h, m, pw);
		String id = u.id();
		r.sess.user = u;
		r.sess.mobile = null;
		JSONObject user = new JSONObject().put("id", id).put("usercode", u.info.get("usercode")).put("qrcode", u.info.get("qrcode"))
				.put("password", pw).put("privacy", u.info.optInt("privacy"));
		return new JSONObject().put("secretkey", r.sess.secret).put("config", config()).put("sentsConfig", sents(u)).put("user", user);
	}

	/** 建账号：号码为存储格式 */
	static User create(Host h, String m, String pw) throws Exception {
		User u = new User();
		String id = h.newId(), code = String.valueOf(100000 + Long.parseLong(id));
		u.info.put("id", id).put("usercode", code).put("mobile", m).put("qrcode", h.putRes(Profiles.qr(code))).put("newmsg", 3);
		u.password = pw;
		h.users.put(id, u);
		Contacts.linked(h, u);
		return u;
	}

	/** 登录：号码/邮箱/用户号加密码，或第三方账号 */
	private Object login(Req r) throws Exception {
		JSONObject b = r.json();
		String pw = b.optString("password", null);
		User u = null;
		for (String k : pw == null ? THIRD : ACCOUNT) {
			if (u == null) u = find(k, b.optString(k));
		}
		if (u == null || pw != null && !pw.equals(u.password)) throw new Fail(Host.E_PASSWORD, "账号或密码错误");
		Session s = h.newSession();
		s.user = u;
		return new JSONObject().put("login_key", s.key).put("secretkey", s.secret).put("sentsConfig", sents(u)).put("user", Profiles.user(u))
				.put("config", config()).put("infoscore", score(u)).put("uptime", u.uptime == 0 ? "" : String.valueOf(u.uptime));
	}

	/** 修改资料：合并给出的字段；改密码须带原密码；上传的头像存为资源 */
	private Object edit(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), out = new JSONObject();
		if (b.has("password")) {
			if (!u.password.equals(b.optString("oldpassword"))) throw new Fail(Host.E_PASSWORD, "原密码错误");
			u.password = b.getString("password");
		}
		for (Iterator<String> i = b.keys(); i.hasNext();) {
			String k = i.next();
			if (!LOCKED.contains(k)) u.info.put(k, b.get(k));
		}
		if (!r.images.isEmpty()) {
			String id = h.putRes(r.images.get(0));
			u.info.put("image", id);
			out.put("image", id);
		}
		if (b.has("phones")) out.put("phones", b.get("phones"));
		return out.put("infoscore", score(u));
	}

	private Object logout(Req r) {
		if (r.sess != null) h.sessions.remove(r.sess.key);
		return new JSONObject();
	}

	/** 邮箱验证码：verifyType 2 绑定（邮箱须未被别人绑定），3 找回密码（邮箱须已绑定，回一个指明该邮箱的 verifyKey） */
	private Object mail(Req r) throws Exception {
		String e = need(r, "email");
		User u = find("smail", e);
		if (r.json().optInt("verifyType") == 3) {
			if (u == null) throw new Fail(Host.E_FAIL, "该邮箱未绑定账号");
			String k = UUID.randomUUID().toString();
			resets.put(k, e);
			sendCode(e);
			return new JSONObject().put("verifyKey", k);
		} else if (u != null && u != current(r)) {
			throw new Fail(Host.E_MAIL_TAKEN, "该邮箱已被绑定");
		}
		return sendCode(e);
	}

	/** 凭验证码绑定邮箱或换绑号码 */
	private Object bind(Req r) throws Exception {
		User u = r.user();
		boolean mail = r.str("email") != null;
		String v = need(r, mail ? "email" : "mobile"), k = mail ? "smail" : "mobile";
		check(v, r.str("verify"));
		User o = find(k, v);
		if (o != null && o != u) throw new Fail(mail ? Host.E_MAIL_TAKEN : Host.E_FAIL, mail ? "该邮箱已被绑定" : "该号码已被注册");
		u.info.put(k, mail ? v : mobile(v));
		return new JSONObject();
	}

	/** 第三方账号是否已绑定某个账号：未绑定 error 0，已绑定报错 */
	private Object third(Req r) {
		for (String k : THIRD) {
			if (find(k, r.json().optString(k)) != null) throw new Fail(Host.E_FAIL, "该第三方账号已绑定");
		}
		return new JSONObject();
	}

	/** 登录并绑定：号码/邮箱加密码登录，同时把请求里的第三方账号（须未绑定别人）记到该账号上 */
	private Object loginBind(Req r) throws Exception {
		third(r);// 其后 login 只认密码
		JSONObject out = (JSONObject) login(r);
		User u = h.sessions.get(out.getString("login_key")).user;
		for (String k : THIRD) {
			if (r.json().optString(k).length() > 0) u.info.put(k, r.json().getString(k));
		}
		return out.put("user", Profiles.user(u));// 回答里的资料带上刚绑定的第三方账号
	}

	/** 号码是否已注册：{registered: 1|0} */
	private Object checkMobile(Req r) throws Exception {
		return new JSONObject().put("registered", find("mobile", need(r, "mobile")) != null ? 1 : 0);
	}

	/** 找回密码：号码（短信验证码）或 verifyKey 指明的邮箱（邮件验证码），验证码对则设新密码 */
	private Object password(Req r) {
		String m = r.str("mobile"), e = resets.get(String.valueOf(r.str("verifyKey"))), pw = need(r, "password");
		if (m == null && e == null) throw new Fail(Host.E_FAIL, "缺少号码或邮箱");
		check(m != null ? m : e, r.str("verify"));
		User u = m != null ? find("mobile", m) : find("smail", e);
		if (u == null) throw new Fail(Host.E_FAIL, "该账号不存在");
		u.password = pw;
		return new JSONObject();
	}

	/** 小红点：[{state, conflicts}] */
	private Object state(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, String> e : r.user().points.entrySet()) {
			a.put(new JSONObject().put("state", e.getKey()).put("conflicts", e.getValue()));
		}
		return a;
	}

	private JSONObject sents(User u) throws Exception {
		return new JSONObject().put("newsip", Host.IP).put("newsport", Host.IM_PORT).put("pictureIp", Host.IP)
				.put("picturePort", Host.HTTP_PORT).put("newscount", h.im.pending(u.id()));
	}

	/** 服务端的各项上限，各网页的地址 */
	private static JSONObject config() throws Exception {
		return Ads.pages(new JSONObject()).put("limit_own_groups", 50).put("limit_own_tags", 30).put("limit_opposite_tags", 15)
				.put("limit_own_phone", 4).put("limit_opposite_phone", 4).put("limit_own_jobs", 10).put("limit_own_schools", 5)
				.put("limit_percent_data_view", 60);
	}

	static String score(User u) {
		int n = 0;
		for (String k : SCORED) {
			if (u.info.optString(k).length() > 0) n++;
		}
		return String.valueOf(n * 100 / SCORED.length);
	}
}
