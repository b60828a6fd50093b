// Stand-in for the app's backend server: "Me" endpoints (profile sync, QR image, labels and their likes,
// work and education history with the career/school tables and search, card visitors, friend activity feed).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Profiles {

	private static final String APP = "/imweb/app/user/";
	/** 标签上限（与 Accounts 下发的 limit_own_tags 一致），超过回 60 */
	static final int E_LABEL_LIMIT = 60, LABEL_LIMIT = 30;
	/** 红点：4 好友动态，8 访客 */
	static final int P_CHANGE = 4, P_VISIT = 8;
	// 职业导航：父 id -> 子项 "id 名称"；学历导航：根为学历，学校 id -> 学院
	private static final String[][] CAREERS = { { "", "1 互联网", "2 金融" }, { "1", "11 技术", "12 产品" }, { "2", "21 银行", "22 证券" },
			{ "11", "111 软件工程师", "112 测试工程师" }, { "12", "121 产品经理", "122 交互设计师" }, { "21", "211 柜员", "212 客户经理" },
			{ "22", "221 分析师", "222 交易员" } };
	private static final String[][] SCHOOLS = { { "", "1 高中", "2 中专", "3 大专", "4 本科", "5 硕士", "6 博士", "7 其他" },
			{ "s1", "c11 计算机学院", "c12 数学学院" }, { "s2", "c21 经济学院", "c22 法学院" } };
	// 学校：id、名称、最低学历
	private static final String[][] SCHOOL_LIST = { { "s1", "北京大学", "3" }, { "s2", "北京师范大学", "3" }, { "s3", "北京第一中学", "1" } };
	private static final String[] COMPANIES = { "北京云科技有限公司", "北京银行", "上海证券" };
	private final Host h;

	private Profiles(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Profiles p = new Profiles(h);
		h.routes.put(APP + "sync", p::sync);
		h.routes.put(APP + "label/view", p::labels);
		h.routes.put(APP + "label/add", p::addLabel);
		h.routes.put(APP + "label/click", r -> click(r.user(), owner(h, r), r.json().optString("id")));
		h.routes.put(APP + "label/delete", p::deleteLabels);
		h.routes.put(APP + "job/add", r -> p.saveHistory(r, "jobs"));
		h.routes.put(APP + "job/edit", r -> p.saveHistory(r, "jobs"));
		h.routes.put(APP + "education/add", r -> p.saveHistory(r, "educations"));
		h.routes.put(APP + "education/edit", r -> p.saveHistory(r, "educations"));
		h.routes.put(APP + "job/delete", r -> p.deleteHistory(r, "jobs"));
		h.routes.put(APP + "education/delete", r -> p.deleteHistory(r, "educations"));
		h.routes.put(APP + "job/select", r -> select(r.user(), r.str("id")));
		h.routes.put(APP + "education/select", r -> select(r.user(), r.str("id")));
		h.routes.put(APP + "job/sync", r -> new JSONObject().put("jobs", list(r.user().info, "jobs")));
		h.routes.put(APP + "job/navigate", r -> navigate(CAREERS, r.str("id")));
		h.routes.put(APP + "education/navigate", r -> navigate(SCHOOLS, r.str("id")));
		h.routes.put(APP + "search/company", p::companies);
		h.routes.put(APP + "search/institution", Profiles::institutions);
		h.routes.put(APP + "visit/sync", p::visits);
		h.routes.put(APP + "visit/see", Profiles::seen);
		h.routes.put(APP + "change/sync", p::changes);
		h.routes.put(APP + "change/usersync", p::changes);
	}

	/** 标签、经历、访客、动态的 id：全局唯一（应用的本地库可能还留着别的账号的旧记录） */
	private static String newId(String kind) {
		return kind + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	static JSONArray list(JSONObject info, String k) throws Exception {
		JSONArray a = info.optJSONArray(k);
		if (a == null) info.put(k, a = new JSONArray());
		return a;
	}

	private static JSONObject byId(JSONArray a, String id) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString("id").equals(id)) return a.getJSONObject(i);
		}
		return null;
	}

	private static User owner(Host h, Req r) {
		User u = h.users.get(r.json().optString("uid"));
		return u == null ? r.user() : u;
	}

	/** 二维码图：用户号编成的 168×168 二维码 PNG */
	static byte[] qr(String code) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 168, 168);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** 客户端读到的本人资料：标签带赞数与自己是否赞过，另有工作与教育经历、号码；访客、动态等只在各自的接口里 */
	static JSONObject user(User u) throws Exception {
		JSONObject user = new JSONObject(u.info.toString());
		user.put("labels", labels(u, u));
		user.put("mobileinfo", new JSONObject().put("phone", u.info.optString("mobile")).put("type", "手机").put("flag", 2));
		for (String k : new String[] { "visits", "changes", "likes", "rtime" }) user.remove(k);
		return user;
	}

	private Object sync(Req r) throws Exception {
		User u = r.user();
		return new JSONObject().put("user", user(u)).put("talentrank", 0).put("infoscore", Accounts.score(u));
	}

	/** owner 的标签，clicked 按 viewer 是否赞过 */
	private static JSONArray labels(User owner, User viewer) throws Exception {
		JSONArray out = new JSONArray(), likes = list(owner.info, "likes"), ls = list(owner.info, "labels");
		for (int i = 0; i < ls.length(); i++) {
			JSONObject l = new JSONObject(ls.getJSONObject(i).toString()).put("count", 0).put("clicked", 0);
			for (int j = 0; j < likes.length(); j++) {
				JSONObject k = likes.getJSONObject(j);
				if (!k.optString("id").equals(l.optString("id"))) continue;
				l.put("count", l.getInt("count") + 1);
				if (k.optString("cid").equals(viewer.id())) l.put("clicked", 1);
			}
			out.put(l);
		}
		return out;
	}

	/** 标签与别人赞/贴标签的记录，记录按时间倒序、早于 time 的 count 条 */
	private Object labels(Req r) throws Exception {
		User o = owner(h, r);
		long time = r.json().optLong("time");
		JSONArray likes = list(o.info, "likes"), clicks = new JSONArray();
		for (int i = likes.length() - 1; i >= 0 && clicks.length() < r.json().optInt("count", 20); i--) {
			JSONObject k = likes.getJSONObject(i);
			if (!k.optString("cid").equals(o.id()) && (time == 0 || k.getLong("time") < time)) clicks.put(k);
		}
		return time > 0 && clicks.length() == 0 ? new JSONObject() : new JSONObject().put("labels", labels(o, r.user())).put("clicks", clicks);
	}

	/** 贴标签：名称不能空、不能重复，贴的人算赞过一次 */
	private Object addLabel(Req r) throws Exception {
		User o = owner(h, r), me = r.user();
		String name = r.json().optString("name").trim();
		JSONArray ls = list(o.info, "labels");
		if (name.isEmpty()) throw new Fail(Host.E_FAIL, "标签不能为空");
		if (ls.length() >= LABEL_LIMIT) throw new Fail(E_LABEL_LIMIT, "标签已达上限");
		for (int i = 0; i < ls.length(); i++) {
			if (ls.getJSONObject(i).optString("name").equals(name)) throw new Fail(Host.E_FAIL, "标签已存在");
		}
		long now = System.currentTimeMillis();
		JSONObject l = new JSONObject().put("id", newId("t")).put("name", name).put("time", now).put("username", me.info.optString("username"));
		ls.put(l);
		like(o, me, l, 1, now);
		return new JSONObject().put("id", l.get("id")).put("time", now);
	}

	private static void like(User owner, User who, JSONObject label, int flag, long now) throws Exception {
		list(owner.info, "likes").put(new JSONObject().put("id", label.get("id")).put("cid", who.id()).put("username", who.info.optString("username"))
				.put("tagname", label.get("name")).put("flag", flag).put("time", now));
	}

	static String labelId(User owner, String name) throws Exception {
		JSONArray ls = list(owner.info, "labels");
		for (int i = 0; i < ls.length(); i++) {
			if (ls.getJSONObject(i).optString("name").equals(name)) return ls.getJSONObject(i).getString("id");
		}
		return null;
	}

	/** 赞或取消赞 owner 的标签 */
	static Object click(User who, User owner, String id) throws Exception {
		JSONObject l = byId(list(owner.info, "labels"), id);
		if (l == null) throw new Fail(Host.E_FAIL, "标签不存在");
		JSONArray likes = list(owner.info, "likes");
		for (int i = 0; i < likes.length(); i++) {
			JSONObject k = likes.getJSONObject(i);
			if (k.optString("id").equals(id) && k.optString("cid").equals(who.id())) {
				likes.remove(i);
				return new JSONObject();
			}
		}
		like(owner, who, l, 0, System.currentTimeMillis());
		return new JSONObject();
	}

	private Object deleteLabels(Req r) throws Exception {
		User u = r.user();
		JSONArray ids = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getJSONObject(i).optString("id");
			for (String k : new String[] { "labels", "likes" }) {
				JSONArray a = list(u.info, k);
				for (int j = a.length() - 1; j >= 0; j--) {
					if (a.getJSONObject(j).optString("id").equals(id)) a.remove(j);
				}
			}
		}
		return new JSONObject();
	}

	/** 新增或修改一段经历；必填项为空则拒绝；选为默认的工作给出名片上的公司和职位 */
	private Object saveHistory(Req r, String k) throws Exception {
		User u = r.user();
		JSONObject in = r.body instanceof JSONArray ? ((JSONArray) r.body).optJSONObject(0) : null;
		String[] need = k.equals("jobs") ? new String[] { "company", "position" } : new String[] { "institution" };
		for (String f : need) {
			if (in == null || in.optString(f).trim().isEmpty()) throw new Fail(Host.E_FAIL, "缺少" + f);
		}
		JSONObject e = byId(list(u.info, k), in.optString("id"));
		if (e == null) list(u.info, k).put(e = new JSONObject().put("id", newId(k.equals("jobs") ? "j" : "e")));
		for (Iterator<String> i = in.keys(); i.hasNext();) {
			String f = i.next();
			if (!f.equals("id")) e.put(f, in.get(f));
		}
		e.put("time", System.currentTimeMillis());
		if (e.optInt("selected") == 1) select(u, e.getString("id"));
		return new JSONObject().put(k, new JSONArray().put(e)).put("infoscore", Accounts.score(u));
	}

	/** 删除经历；删的是默认项时 nid 接任默认 */
	private Object deleteHistory(Req r, String k) throws Exception {
		User u = r.user();
		JSONArray in = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray(), a = list(u.info, k);
		for (int i = 0; i < in.length(); i++) {
			JSONObject d = in.getJSONObject(i);
			for (int j = a.length() - 1; j >= 0; j--) {
				if (!a.getJSONObject(j).optString("id").equals(d.optString("id"))) continue;
				if (((JSONObject) a.remove(j)).optInt("selected") == 1) select(u, d.optString("nid"));
			}
		}
		return new JSONObject().put("infoscore", Accounts.score(u));
	}

	/** 设为默认：工作和教育经历中只有一项默认，默认工作的公司、职位写入资料 */
	static Object select(User u, String id) throws Exception {
		JSONObject job = null;
		for (String k : new String[] { "jobs", "educations" }) {
			JSONArray a = list(u.info, k);
			for (int i = 0; i < a.length(); i++) {
				JSONObject e = a.getJSONObject(i);
				e.put("selected", e.optString("id").equals(id) ? 1 : 0);
				if (k.equals("jobs") && e.getInt("selected") == 1) job = e;
			}
		}
		u.info.put("company", job == null ? "" : job.optString("company")).put("position", job == null ? "" : job.optString("position"));
		return new JSONObject();
	}

	private static Object navigate(String[][] table, String id) throws Exception {
		JSONArray out = new JSONArray();
		for (String[] row : table) {
			if (!row[0].equals(id == null ? "" : id)) continue;
			for (int i = 1; i < row.length; i++) {
				String[] p = row[i].split(" ", 2);
				out.put(new JSONObject().put("id", p[0]).put("name", p[1]));
			}
		}
		return new JSONObject().put("list", out);
	}

	/** 公司搜索：所有账号填过的公司和常见公司中含查询词的 */
	private Object companies(Req r) throws Exception {
		Set<String> names = new LinkedHashSet<String>(Arrays.asList(COMPANIES));
		for (User u : h.users.values()) {
			JSONArray a = list(u.info, "jobs");
			for (int i = 0; i < a.length(); i++) names.add(a.getJSONObject(i).optString("company"));
		}
		JSONArray out = new JSONArray();
		String q = r.json().optString("query").trim();
		for (String n : names) {
			if (!q.isEmpty() && n.contains(q) && out.length() < r.json().optInt("count", 10)) out.put(new JSONObject().put("id", "").put("name", n));
		}
		return new JSONObject().put("list", out);
	}

	/** 学校搜索：query 为 "学历 id 文字"，给出收该学历、名称含文字的学校 */
	private static Object institutions(Req r) throws Exception {
		String[] q = r.json().optString("query").split(" ", 2);
		JSONArray out = new JSONArray();
		for (String[] s : SCHOOL_LIST) {
			if (q.length == 2 && s[1].contains(q[1].trim()) && Integer.parseInt(q[0]) >= Integer.parseInt(s[2])) {
				out.put(new JSONObject().put("id", s[0]).put("name", s[1]));
			}
		}
		return new JSONObject().put("list", out);
	}

	/** 看名片：在 owner 的访客里记下 visitor（同一人只留最近一次），亮访客红点 */
	static void visit(User owner, User visitor) throws Exception {
		JSONArray a = list(owner.info, "visits");
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.getJSONObject(i).optString("vid").equals(visitor.id())) a.remove(i);
		}
		JSONObject v = visitor.info;
		a.put(new JSONObject().put("id", newId("v")).put("vid", visitor.id()).put("username", v.optString("username"))
				.put("image", v.optString("image")).put("color", v.optInt("color")).put("position", v.optString("position"))
				.put("time", System.currentTimeMillis()).put("seetype", 0));
		owner.points.put(P_VISIT, "0");
	}

	/** 访客：新的在前，早于 time 的 count 条；取过即熄访客红点 */
	private Object visits(Req r) throws Exception {
		User u = r.user();
		u.points.remove(P_VISIT);
		return new JSONObject().put("visits", page(list(u.info, "visits"), r.json(), null));
	}

	private static JSONArray page(JSONArray a, JSONObject q, String uid) throws Exception {
		JSONArray out = new JSONArray();
		long time = q.optLong("time");
		for (int i = a.length() - 1; i >= 0 && out.length() < q.optInt("count", 20); i--) {
			JSONObject e = a.getJSONObject(i);
			if ((time == 0 || e.getLong("time") < time) && (uid == null || uid.equals(e.optString("uid")))) out.put(e);
		}
		return out;
	}

	private static Object seen(Req r) throws Exception {
		JSONArray in = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray(), a = list(r.user().info, "visits");
		for (int i = 0; i < in.length(); i++) {
			JSONObject v = byId(a, in.getJSONObject(i).optString("id"));
			if (v != null) v.put("seetype", 1);
		}
		return new JSONObject();
	}

	/** friend 的一条动态送到云端通讯录里关联着它的各人（cid 为其 id、未删除的记录），记录 id 作 cid，亮动态红点 */
	static void change(Host h, User friend, int type, String content) throws Exception {
		JSONObject f = friend.info;
		for (User u : h.users.values()) {
			for (JSONObject c : u.contacts.values()) {
				if (u == friend || c.optInt("deleted") == 1 || !friend.id().equals(c.optString("cid"))) continue;
				list(u.info, "changes").put(new JSONObject().put("id", newId("a")).put("uid", friend.id()).put("cid", c.getString("id"))
						.put("username", f.optString("username")).put("image", f.optString("image")).put("color", f.optInt("color"))
						.put("position", f.optString("position")).put("content", content).put("type", type).put("time", System.currentTimeMillis()));
				u.points.put(P_CHANGE, "0");
			}
		}
	}

	/** 好友动态（带 uid 时只要该好友的）；rtime 是上次看的时间，看过即更新并熄红点 */
	private Object changes(Req r) throws Exception {
		User u = r.user();
		JSONObject q = r.json(), out = new JSONObject().put("changes", page(list(u.info, "changes"), q, q.has("uid") ? q.optString("uid") : null));
		if (!q.has("uid")) {
			out.put("rtime", u.info.optLong("rtime"));
			u.info.put("rtime", System.currentTimeMillis());
			u.points.remove(P_CHANGE);
		}
		return out;
	}
}
