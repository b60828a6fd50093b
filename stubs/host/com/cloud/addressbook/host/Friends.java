// Stand-in for the app's backend server: friends area on top of the cloud address books (Contacts): card requests
// (applies) and their exchange, stranger cards, search and hot keywords, newly registered contacts, recommendations,
// SMS invitations of unregistered contacts (recorded, not sent).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Friends {

	private static final String APP = "/imweb/app/";
	/** 名片申请的状态：1 待对方交换，4 已交换 */
	static final int PENDING = 1, EXCHANGED = 4;
	/** 小红点：1 新名片，5 好友推荐，16 新注册的联系人 */
	static final int P_APPLY = 1, P_RECOMMEND = 5, P_REGISTERED = 16;
	static Friends current;// 当前后台的这一份（Host 同一时间只有一个），测试侧的调用用它
	private final Host h;
	final List<JSONObject> applies = new ArrayList<JSONObject>();// 名片申请：id、from、to、postscript、state、seetype、time
	final Map<String, List<JSONObject>> texts = new HashMap<String, List<JSONObject>>();// 用户 id -> 代发的邀请短信：id、username、mobile
	private final Map<String, Set<String>> ignored = new HashMap<String, Set<String>>(), seen = new HashMap<String, Set<String>>();// 推荐：忽略的、已看过的

	private Friends(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Friends f = current = new Friends(h);
		h.routes.put(APP + "user/apply/add_0", f::request);
		h.routes.put(APP + "user/apply/sync_0", f::syncApplies);
		h.routes.put(APP + "user/apply/exchange_0", r -> f.exchange(f.apply(r.str("id"), r.user())));
		h.routes.put(APP + "user/apply/delete_0", f::deleteApplies);
		h.routes.put(APP + "user/view", r -> new JSONObject().put("user", card(f.other(r.str("uid")))));
		h.routes.put(APP + "user/search/speech", f::keywords);
		h.routes.put(APP + "user/search/all_0", f::search);
		h.routes.put(APP + "user/search", f::searchUsers);
		h.routes.put(APP + "contact/sync/cmatch", f::registered);
		h.routes.put(APP + "user/recommendlist", f::recommend);
		h.routes.put(APP + "user/recommend/ignore", r -> f.mark(f.ignored, r.user(), f.other(r.str("id")).id()));
		h.routes.put(APP + "user/recommend/see", f::see);
		h.routes.put(APP + "contact/invite", f::invitable);
		h.routes.put(APP + "user/sms/invite", f::invite);
	}

	/** 亮 u 的小红点 state：记下等应用来取（user/state），推送连接在线时也推给它 */
	static void point(Host h, User u, int state) throws Exception {
		u.points.put(state, "0");
		if (h.im.push != null) h.im.push.point(u.id(), state, "0");
	}

	private static String mobile(User u) {
		return u.info.optString("mobile");
	}

	/** 各账号，按注册先后 */
	private List<User> users() {
		List<User> l = new ArrayList<User>(h.users.values());
		l.sort((x, y) -> Long.compare(Long.parseLong(x.id()), Long.parseLong(y.id())));
		return l;
	}

	private User other(String id) {
		User o = h.users.get(id);
		if (o == null) throw new Fail(Host.E_FAIL, "该用户不存在");
		return o;
	}

	/** 陌生人看到的名片：不含号码 */
	static JSONObject card(User u) throws Exception {
		JSONObject c = new JSONObject();
		for (String k : new String[] { "id", "username", "sex", "image", "company", "position", "signature", "area" }) {
			if (u.info.has(k)) c.put(k, u.info.get(k));
		}
		return c;
	}

	/** u 的云端通讯录里关联着 o 的记录；没有则 null */
	static JSONObject linked(User u, User o) {
		JSONObject c = Contacts.byNumber(u, mobile(o));
		return c != null && o.id().equals(c.optString("cid")) ? c : null;
	}

	/** u 的好友：云端通讯录里关联着的账号（按记录先后） */
	private Set<User> friends(User u) {
		Set<User> s = new LinkedHashSet<User>();
		for (JSONObject c : u.contacts.values()) {
			User o = c.optInt("deleted") == 0 ? h.users.get(c.optString("cid")) : null;
			if (o != null) s.add(o);
		}
		return s;
	}

	// ---------- 名片申请 ----------

	/** from 向 to 申请名片：对方已向我申请过的直接交换（回答我这边的新联系人），否则记下（同一人的未处理申请只留一条）并亮对方的红点 */
	JSONObject send(User from, User to, String postscript) throws Exception {
		if (from == to) throw new Fail(Host.E_FAIL, "不能向自己申请名片");
		for (JSONObject a : applies) {
			if (a.getString("from").equals(to.id()) && a.getString("to").equals(from.id()) && a.getInt("state") == PENDING) {
				exchange(a);
				return new JSONObject().put("contact", row(linked(from, to)));
			}
		}
		JSONObject a = null;
		for (JSONObject x : applies) {
			if (x.getString("from").equals(from.id()) && x.getString("to").equals(to.id()) && x.getInt("state") == PENDING) a = x;
		}
		if (a == null) applies.add(a = new JSONObject().put("id", h.newId()).put("from", from.id()).put("to", to.id()).put("state", PENDING));
		a.put("postscript", postscript).put("seetype", 0).put("time", System.currentTimeMillis());
		point(h, to, P_APPLY);
		return new JSONObject();
	}

	private Object request(Req r) throws Exception {
		return send(r.user(), other(r.str("id1")), r.str("postscript"));
	}

	/** 发给 u 的那条申请 */
	JSONObject apply(String id, User u) throws Exception {
		for (JSONObject a : applies) {
			if (a.getString("id").equals(id) && a.getString("to").equals(u.id())) return a;
		}
		throw new Fail(Host.E_FAIL, "申请不存在");
	}

	/** 交换名片：申请记为已交换，双方各自的云端通讯录记下对方（已有同号的记录就关联上） */
	JSONObject exchange(JSONObject a) throws Exception {
		User from = h.users.get(a.getString("from")), to = h.users.get(a.getString("to"));
		a.put("state", EXCHANGED).put("seetype", 1);
		keep(from, to);
		keep(to, from);
		return new JSONObject();
	}

	private void keep(User u, User o) throws Exception {
		JSONObject c = Contacts.byNumber(u, mobile(o));
		if (c != null) {
			Contacts.touch(h, u, c);
		} else {
			Contacts.add(h, u, new JSONObject().put("username", o.info.optString("username")).put("mobile", mobile(o))
					.put("company", o.info.optString("company")).put("position", o.info.optString("position"))
					.put("phones", new JSONArray().put(new JSONObject().put("type", "手机").put("phone", Contacts.key(mobile(o))))));
		}
	}

	/** 发给我的申请，新的在前；time 非 0 时取比它早的，至多 count 条。取走即算看过：红点灭，之后的同步里 seetype 为 1 */
	private Object syncApplies(Req r) throws Exception {
		User u = r.user();
		long before = r.json().optLong("time");
		int count = r.json().optInt("count", 20);
		JSONArray out = new JSONArray();
		for (int i = applies.size() - 1; i >= 0 && out.length() < count; i--) {
			JSONObject a = applies.get(i);
			if (!a.getString("to").equals(u.id()) || before != 0 && a.getLong("time") >= before) continue;
			User o = h.users.get(a.getString("from"));
			out.put(new JSONObject().put("id", a.get("id")).put("id0", o.id()).put("username0", o.info.optString("username"))
					.put("image", o.info.optString("image")).put("postscript", a.optString("postscript")).put("state", a.get("state"))
					.put("seetype", a.get("seetype")).put("sex", o.info.optInt("sex")).put("position", o.info.optString("position"))
					.put("shortCompany", o.info.optString("company")).put("time", a.get("time")));
			a.put("seetype", 1);
		}
		u.points.remove(P_APPLY);
		return new JSONObject().put("applies", out);
	}

	private Object deleteApplies(Req r) throws Exception {
		JSONArray ids = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
		for (int i = 0; i < ids.length(); i++) applies.remove(apply(ids.getJSONObject(i).optString("id"), r.user()));
		return new JSONObject();
	}

	// ---------- 找人 ----------

	/** 热门关键字：各账号填的公司、职位，填的人多的在前，至多 8 个 */
	private Object keywords(Req r) throws Exception {
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (User u : users()) {
			for (String k : new String[] { "company", "position" }) {
				if (u.info.optString(k).length() > 0) n.merge(u.info.optString(k), 1, Integer::sum);
			}
		}
		JSONArray a = new JSONArray();
		n.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(8).forEach(e -> a.put(e.getKey()));
		return new JSONObject().put("speech", a);
	}

	/** 文字里 q 出现处用 [@]…[$] 标出；没出现则 null */
	private static String mark(String text, String q) {
		int i = text.indexOf(q);
		return q.isEmpty() || i < 0 ? null : text.substring(0, i) + "[@]" + q + "[$]" + text.substring(i + q.length());
	}

	/**
	 * 按 keys 的字段找 q，命中处标出，没中返回 null：名字、公司、职位含 q 即中；号码标在国家码之后的部分，
	 * exact 时（找陌生人）须整号相同，否则含 q 即中；用户号须整号相同，标出后放在号码一栏。
	 */
	private static JSONObject match(JSONObject src, String q, boolean exact, String... keys) throws Exception {
		JSONObject out = new JSONObject(src.toString());
		boolean hit = false;
		for (String k : keys) {
			String v = src.optString(k), m;
			if (k.equals("mobile")) {
				String n = Contacts.key(v), cc = v.substring(0, v.length() - n.length());
				m = n.isEmpty() || (exact ? !n.equals(Contacts.key(q)) : !n.contains(q)) ? null : cc + "[@]" + n + "[$]";
			} else if (k.equals("usercode")) {
				m = v.equals(q) ? "[@]" + v + "[$]" : null;
			} else {
				m = mark(v, q);
			}
			if (m != null) out.put(k.equals("usercode") ? "mobile" : k, m);
			hit |= m != null;
		}
		return hit ? out : null;
	}

	/**
	 * 搜索：contacts 为我通讯录里的人，users 为其他注册用户（不含已在我通讯录里关联的）；从 begin 起各至多 count 个。
	 * 没有结果时 result 为空串（应用据此显示“无结果”），空的那类不给出。
	 */
	private Object search(Req r) throws Exception {
		User u = r.user();
		String q = r.json().optString("query").trim();
		int begin = r.json().optInt("begin"), count = r.json().optInt("count", 50);
		JSONArray contacts = new JSONArray(), users = strangers(u, q);
		for (JSONObject c : q.isEmpty() ? new ArrayList<JSONObject>() : u.contacts.values()) {
			JSONObject m = c.optInt("deleted") == 0 ? match(row(c), q, false, "username", "bakname", "company", "position", "mobile") : null;
			if (m != null) contacts.put(m);
		}
		JSONObject out = new JSONObject();
		if (contacts.length() > 0) out.put("contacts", page(contacts, begin, count));
		if (users.length() > 0) out.put("users", page(users, begin, count));
		return out.length() == 0 ? JSONObject.quote("") : out;
	}

	/** 搜索框的找人：只有其他注册用户（同上），id 为用户 id */
	private Object searchUsers(Req r) throws Exception {
		JSONObject b = r.json();
		return new JSONObject().put("users", page(strangers(r.user(), b.optString("query").trim()), b.optInt("begin"), b.optInt("count", 50)));
	}

	/** 名字、公司、职位含 q，或号码、用户号与 q 整个相同的其他注册用户（不含已在 u 通讯录里关联的）；不是按号码找到的不给号码 */
	private JSONArray strangers(User u, String q) throws Exception {
		JSONArray users = new JSONArray();
		Set<User> mine = friends(u);
		for (User o : q.isEmpty() ? new ArrayList<User>() : users()) {
			JSONObject m = o == u || mine.contains(o) ? null : match(card(o).put("mobile", mobile(o)).put("usercode", o.info.optString("usercode")),
					q, true, "username", "company", "position", "mobile", "usercode");
			if (m != null && !m.optString("mobile").contains("[@]")) m.remove("mobile");
			if (m != null) users.put(m.put("uid", o.id()));
		}
		return users;
	}

	private static JSONArray page(JSONArray a, int begin, int count) {
		JSONArray p = new JSONArray();
		for (int i = begin; i < a.length() && p.length() < count; i++) p.put(a.opt(i));
		return p;
	}

	// ---------- 新注册的联系人、推荐 ----------

	/** 给应用的记录副本：去掉它按 int 读不下的毫秒 time */
	private static JSONObject row(JSONObject c) throws Exception {
		JSONObject o = new JSONObject(c.toString());
		o.remove("time");
		return o;
	}

	/** 新注册的联系人：我的通讯录里，号码在记下之后才注册的账号（账号 id 比记录 id 新），带注册时刻 ctime；取走即灭红点 */
	private Object registered(Req r) throws Exception {
		User u = r.user();
		JSONArray a = new JSONArray();
		for (JSONObject c : u.contacts.values()) {
			User o = c.optInt("deleted") == 0 ? h.users.get(c.optString("cid")) : null;
			if (o != null && Long.parseLong(o.id()) > Long.parseLong(c.getString("id"))) a.put(row(c).put("ctime", o.ctime));
		}
		u.points.remove(P_REGISTERED);
		return new JSONObject().put("contacts", a).put("time", u.clock);
	}

	/** 可能认识的人：我好友的好友（不是我、不在我通讯录里、没忽略、我没在申请中），按共同好友数排 */
	List<JSONObject> candidates(User u) throws Exception {
		Set<User> mine = friends(u);
		Map<User, Integer> n = new LinkedHashMap<User, Integer>();
		for (User f : mine) {
			for (User o : friends(f)) {
				if (o != u && !mine.contains(o) && !set(ignored, u).contains(o.id()) && !asked(u, o)) n.merge(o, 1, Integer::sum);
			}
		}
		List<Map.Entry<User, Integer>> es = new ArrayList<Map.Entry<User, Integer>>(n.entrySet());
		es.sort((x, y) -> y.getValue() - x.getValue());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<User, Integer> e : es) {
			list.add(card(e.getKey()).put("content", e.getValue() + "个共同好友").put("seetype", set(seen, u).contains(e.getKey().id()) ? 1 : 0));
		}
		return list;
	}

	private boolean asked(User u, User o) throws Exception {
		for (JSONObject a : applies) {
			if (a.getString("from").equals(u.id()) && a.getString("to").equals(o.id()) && a.getInt("state") == PENDING) return true;
		}
		return false;
	}

	private static Set<String> set(Map<String, Set<String>> m, User u) {
		return m.computeIfAbsent(u.id(), k -> new HashSet<String>());
	}

	private Object mark(Map<String, Set<String>> m, User u, String id) {
		set(m, u).add(id);
		return new JSONObject();
	}

	private Object recommend(Req r) throws Exception {
		List<JSONObject> all = candidates(r.user());
		int start = r.json().optInt("start"), count = r.json().optInt("count", 10);
		JSONArray a = new JSONArray();
		for (int i = start; i < all.size() && i < start + count; i++) a.put(all.get(i));
		return new JSONObject().put("users", a).put("last", start + count >= all.size() ? 1 : 0);
	}

	/** 推荐已查看：现有的推荐都记为看过，红点灭 */
	private Object see(Req r) throws Exception {
		for (JSONObject c : candidates(r.user())) mark(seen, r.user(), c.getString("id"));
		r.user().points.remove(P_RECOMMEND);
		return new JSONObject();
	}

	// ---------- 邀请 ----------

	/** 可邀请的：未关联账号、有号码的记录 */
	private static boolean invitable(JSONObject c) {
		return c.optInt("deleted") == 0 && c.optString("cid").isEmpty() && Contacts.key(c.optString("mobile")).length() > 0;
	}

	private boolean invited(User u, JSONObject c) {
		for (JSONObject t : texts.getOrDefault(u.id(), new ArrayList<JSONObject>())) {
			if (t.optString("id").equals(c.optString("id"))) return true;
		}
		return false;
	}

	/** 我的未注册联系人，排在 id 那条之后（id 为空从头起），至多 count 个；已发过邀请的带 invited */
	private Object invitable(Req r) throws Exception {
		User u = r.user();
		String after = r.json().optString("id");
		int count = r.json().optInt("count", 20);
		boolean on = after.isEmpty();
		JSONArray a = new JSONArray();
		for (JSONObject c : u.contacts.values()) {
			if (on && invitable(c) && a.length() < count) a.put(row(c).put("invited", invited(u, c)));
			on |= c.optString("id").equals(after);
		}
		return new JSONObject().put("contacts", a);
	}

	/** 代发邀请短信：groupsms 1 给全部未注册且没邀请过的联系人，0 给 id 那一个（须是我的未注册联系人） */
	private Object invite(Req r) throws Exception {
		User u = r.user();
		List<JSONObject> to = new ArrayList<JSONObject>();
		if (r.json().optInt("groupsms") == 1) {
			for (JSONObject c : u.contacts.values()) {
				if (invitable(c) && !invited(u, c)) to.add(c);
			}
		} else {
			JSONObject c = u.contacts.get(r.str("id"));
			if (c == null || !invitable(c)) throw new Fail(Host.E_FAIL, "该联系人不能邀请");
			to.add(c);
		}
		for (JSONObject c : to) {
			texts.computeIfAbsent(u.id(), k -> new ArrayList<JSONObject>())
					.add(new JSONObject().put("id", c.get("id")).put("username", c.optString("username")).put("mobile", c.optString("mobile")));
		}
		return new JSONObject();
	}
}
