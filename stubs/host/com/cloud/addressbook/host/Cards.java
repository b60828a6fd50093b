// Stand-in for the app's backend server: card exchange in person and circles. Handing out cards nearby (accounts handing
// out at the same time within the asked distance receive each other's card, kept in each one's history), face-to-face
// groups (everyone who enters the same number nearby joins one room; members come and go by time) and the circles of a
// user's company and schools with their members.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Cards {

	private static final String APP = "/imweb/app/user/";
	// 同时递名片：两人递出的时间相差不超过一分钟
	private static final long AT_ONCE = 60000;
	// 名片上带出的本人资料
	private static final String[] CARD = { "username", "mobile", "image", "sex", "company", "position", "color" };
	static Cards current;
	private final Host h;
	final Map<String, JSONObject> handouts = new HashMap<String, JSONObject>();// 用户 id -> 最近一次递名片 {x, y, time}
	final Map<String, List<JSONObject>> history = new HashMap<String, List<JSONObject>>();// 用户 id -> 收到的名片（先后）
	final List<Room> rooms = new ArrayList<Room>();
	private long clock;

	/** 面对面建群：同一数字、相近位置的人；events 为进出记录 {uid, time, deleted} */
	static final class Room {
		String gname;
		double x, y;
		final List<JSONObject> events = new ArrayList<JSONObject>();
	}

	private Cards(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Cards c = current = new Cards(h);
		h.routes.put(APP + "find/quake", c::quake);
		h.routes.put(APP + "find/quake/sync", c::history);
		h.routes.put(APP + "find/quake/delete", c::deleteHistory);
		h.routes.put(APP + "find/group/add", c::join);
		h.routes.put(APP + "find/group/sync", c::groupSync);
		h.routes.put(APP + "find/group/exit", r -> c.exit(r.user()));
		h.routes.put(APP + "circle", c::circles);
		h.routes.put(APP + "circle/company", c::circle);
		h.routes.put(APP + "getCompanyInfo", r -> new JSONObject());// 企业资料（logo、简介、电话……）：没有企业资料库，各项为空
	}

	private long tick() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	static JSONObject card(User o) throws Exception {
		JSONObject j = new JSONObject().put("id", o.id());
		for (String k : CARD) {
			if (o.info.has(k)) j.put(k, o.info.get(k));
		}
		return j;
	}

	/** 两个经纬度之间的公里数（近距离按平面算） */
	static double km(double x1, double y1, double x2, double y2) {
		double dx = (x1 - x2) * 111.32 * Math.cos(Math.toRadians((y1 + y2) / 2)), dy = (y1 - y2) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** 与 a 同时、相距 distance 公里内递名片的其他人 */
	private List<User> near(String uid, JSONObject a, double distance) {
		List<User> out = new ArrayList<User>();
		for (Map.Entry<String, JSONObject> e : handouts.entrySet()) {
			JSONObject b = e.getValue();
			if (!e.getKey().equals(uid) && Math.abs(a.optLong("time") - b.optLong("time")) <= AT_ONCE
					&& km(a.optDouble("x"), a.optDouble("y"), b.optDouble("x"), b.optDouble("y")) <= distance) out.add(h.users.get(e.getKey()));
		}
		return out;
	}

	/** 递出名片（带坐标时）：与此刻附近正在递名片的人互换，各记入收到的名片 */
	void handOut(User u, double x, double y, double distance) throws Exception {
		JSONObject a = new JSONObject().put("x", x).put("y", y).put("time", System.currentTimeMillis());
		handouts.put(u.id(), a);
		for (User o : near(u.id(), a, distance)) {
			received(u, o);
			received(o, u);
		}
	}

	private void received(User u, User from) throws Exception {
		JSONObject c = card(from);
		c.put("aid", c.remove("id")).put("id", h.newId()).put("time", tick());
		history.computeIfAbsent(u.id(), k -> new ArrayList<JSONObject>()).add(c);
	}

	/** 轮询递名片：第一次带坐标即递出；回答此次递出时附近的人的名片 */
	private Object quake(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json();
		double d = b.optDouble("distance", 0.2);
		if (b.has("x")) handOut(u, b.optDouble("x"), b.optDouble("y"), d);
		JSONArray users = new JSONArray();
		if (handouts.containsKey(u.id())) {
			for (User o : near(u.id(), handouts.get(u.id()), d)) users.put(card(o));
		}
		return new JSONObject().put("users", users);
	}

	/** 收到的名片，新的在前；time 非 0 时只要更早的，至多 count 张 */
	private Object history(Req r) throws Exception {
		List<JSONObject> l = history.getOrDefault(r.user().id(), new ArrayList<JSONObject>());
		long before = r.json().optLong("time");
		JSONArray a = new JSONArray();
		for (int i = l.size() - 1; i >= 0 && a.length() < r.json().optInt("count", 50); i--) {
			if (before == 0 || l.get(i).optLong("time") < before) a.put(l.get(i));
		}
		return new JSONObject().put("quakes", a);
	}

	private Object deleteHistory(Req r) throws Exception {
		List<JSONObject> l = history.getOrDefault(r.user().id(), new ArrayList<JSONObject>());
		JSONArray ids = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getJSONObject(i).optString("id");
			l.removeIf(c -> c.optString("id").equals(id));
		}
		return new JSONObject();
	}

	/** 房间里各人的最后记录：uid -> {uid, time, deleted} */
	private static Map<String, JSONObject> members(Room m) {
		Map<String, JSONObject> last = new HashMap<String, JSONObject>();
		for (JSONObject e : m.events) last.put(e.optString("uid"), e);
		return last;
	}

	private Room roomOf(User u) {
		for (Room m : rooms) {
			JSONObject e = members(m).get(u.id());
			if (e != null && e.optInt("deleted") == 0) return m;
		}
		return null;
	}

	/** 进入 gname 的房间（相距 distance 公里内的同号房间，没有则新开），先离开原来的 */
	Room join(User u, String gname, double x, double y, double distance) throws Exception {
		exit(u);
		Room m = null;
		for (Room o : rooms) {
			if (o.gname.equals(gname) && km(o.x, o.y, x, y) <= distance) m = o;
		}
		if (m == null) {
			rooms.add(m = new Room());
			m.gname = gname;
			m.x = x;
			m.y = y;
		}
		m.events.add(new JSONObject().put("uid", u.id()).put("time", tick()).put("deleted", 0));
		return m;
	}

	/** u 看到的房间里 btime 之后进出的人（含自己；btime 为 0 时只要在场的，否则离开的也给，带 deleted 1）：
	 * id、cid 都是其用户 id，btbState 0 本人、1 已在通讯录、2 可申请名片 */
	JSONObject since(User u, Room m, long btime) throws Exception {
		JSONArray users = new JSONArray();
		for (JSONObject e : members(m).values()) {
			if (e.optLong("time") <= btime || btime == 0 && e.optInt("deleted") == 1) continue;
			JSONObject c = card(h.users.get(e.optString("uid")));
			String id = c.getString("id");
			users.put(c.put("cid", id).put("deleted", e.optInt("deleted")).put("btbState", id.equals(u.id()) ? 0 : linked(u, id) ? 1 : 2));
		}
		return new JSONObject().put("time", String.valueOf(clock)).put("users", users);
	}

	private Object join(Req r) throws Exception {
		JSONObject b = r.json();
		return since(r.user(), join(r.user(), b.optString("gname"), b.optDouble("x"), b.optDouble("y"), b.optDouble("distance", 0.2)), 0);
	}

	private Object groupSync(Req r) throws Exception {
		Room m = roomOf(r.user());
		return m == null ? new JSONObject().put("time", String.valueOf(clock)).put("users", new JSONArray()) : since(r.user(), m, r.json().optLong("btime"));
	}

	/** 离开所在的房间 */
	Object exit(User u) throws Exception {
		Room m = roomOf(u);
		if (m != null) m.events.add(new JSONObject().put("uid", u.id()).put("time", tick()).put("deleted", 1));
		return new JSONObject();
	}

	/** 用户所在的圈子：默认工作的公司（type 1），各段教育经历的学校（type 2，带学历） */
	private static List<JSONObject> circlesOf(User u) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (u.info.optString("company").length() > 0) l.add(new JSONObject().put("type", 1).put("name", u.info.getString("company")));
		JSONArray e = u.info.optJSONArray("educations");
		for (int i = 0; e != null && i < e.length(); i++) {
			l.add(new JSONObject().put("type", 2).put("name", e.getJSONObject(i).optString("institution")).put("degree", e.getJSONObject(i).optInt("degree")));
		}
		return l;
	}

	private static boolean in(User o, JSONObject circle) throws Exception {
		for (JSONObject c : circlesOf(o)) {
			if (c.optInt("type") == circle.optInt("type") && c.optString("name").equals(circle.optString("name"))
					&& (c.optInt("type") == 1 || c.optInt("degree") == circle.optInt("degree"))) return true;
		}
		return false;
	}

	/** 圈子里的人（含自己），按注册先后 */
	private List<User> people(JSONObject circle) throws Exception {
		List<User> l = new ArrayList<User>();
		for (User o : h.users.values()) {
			if (in(o, circle)) l.add(o);
		}
		l.sort(Comparator.comparingLong(o -> Long.parseLong(o.id())));
		return l;
	}

	private Object circles(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject c : circlesOf(r.user())) a.put(c.put("count", people(c).size()));
		return new JSONObject().put("circles", a);
	}

	/** 圈子成员（不含自己）：通讯录里已关联的给 cid，陌生人给 id；flag 1 只要陌生人；start、count 分页，last 1 为最后一页 */
	private Object circle(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), circle = b.optJSONObject("circle") == null ? new JSONObject() : b.getJSONObject("circle");
		List<User> all = people(circle);
		all.remove(u);
		int n = all.size();
		if (b.optInt("flag") == 1) all.removeIf(o -> linked(u, o.id()));
		int start = Math.min(b.optInt("start"), all.size()), end = Math.min(start + b.optInt("count", 20), all.size());
		JSONArray a = new JSONArray();
		for (User o : all.subList(start, end)) {
			JSONObject p = card(o);
			p.put(linked(u, o.id()) ? "cid" : "id", p.remove("id")).put("area", o.info.optString("area")).put("sfriend", mutual(u, o));
			a.put(p);
		}
		return new JSONObject().put("contacts", a).put("usercount", n).put("last", end == all.size() ? 1 : 0);
	}

	/** u 的通讯录里有关联到账号 uid 的（未删除的）记录 */
	private static boolean linked(User u, String uid) {
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0 && c.optString("cid").equals(uid)) return true;
		}
		return false;
	}

	/** 共同好友：两人通讯录都关联到的账号数 */
	private int mutual(User u, User o) {
		int n = 0;
		for (User x : h.users.values()) {
			if (x != u && x != o && linked(u, x.id()) && linked(o, x.id())) n++;
		}
		return n;
	}
}
