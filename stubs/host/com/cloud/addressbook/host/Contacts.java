// Stand-in for the app's backend server: each user's cloud address book (contact records with a cid link to the account
// that owns a number, soft delete, a per-user clock for time) and the contact routes: upload, delta sync, add by number, edit.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

final class Contacts {

	private static final String APP = "/imweb/app/contact/";
	// 号码的比较键：去掉非数字和中国国家码（"86 138…"、"+86138…"、"0086 138…" 都得 "138…"）
	private static final String CC = "^(00)?86(?=1\\d{10}$)";
	private final Host h;

	private Contacts(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Contacts c = new Contacts(h);
		h.routes.put(APP + "upload", c::upload);
		h.routes.put(APP + "sync_0", c::sync);
		h.routes.put(APP + "addmobile", c::addMobile);
		h.routes.put(APP + "edit", c::edit);
	}

	static String key(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "").replaceFirst(CC, "");
	}

	/** 通讯录时钟：每次改动前进，作为记录和回答的 time（毫秒，严格递增） */
	static long tick(User u) {
		return u.clock = Math.max(System.currentTimeMillis(), u.clock + 1);
	}

	/** 记录的全部号码键：mobile 和 phones，按此顺序 */
	private static Set<String> keys(JSONObject c) {
		Set<String> s = new LinkedHashSet<String>();
		if (c.optString("mobile").length() > 0) s.add(key(c.optString("mobile")));
		JSONArray p = c.optJSONArray("phones");
		for (int i = 0; p != null && i < p.length(); i++) s.add(key(p.optJSONObject(i).optString("phone")));
		s.remove("");
		return s;
	}

	/** u 的通讯录里与 number 同号、未删除的记录；没有则 null */
	static JSONObject byNumber(User u, String number) {
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0 && keys(c).contains(key(number))) return c;
		}
		return null;
	}

	/** 号码所属的账号；没有则 null */
	static User owner(Host h, String number) {
		for (User o : h.users.values()) {
			if (key(o.info.optString("mobile")).equals(key(number))) return o;
		}
		return null;
	}

	/** 新记录：给 id，关联注册用户，盖时间 */
	static JSONObject add(Host h, User u, JSONObject c) throws Exception {
		c.put("id", h.newId()).put("deleted", 0);
		u.contacts.put(c.getString("id"), c);
		return touch(h, u, c);
	}

	/** 改过的记录（软删除即带 deleted 1 来此）：号码补上带国家码的 fphone，按号码重新关联注册用户（cid），盖新时间 */
	static JSONObject touch(Host h, User u, JSONObject c) throws Exception {
		JSONArray p = c.optJSONArray("phones");
		for (int i = 0; p != null && i < p.length(); i++) {
			if (!p.getJSONObject(i).has("fphone")) p.getJSONObject(i).put("fphone", "+86 " + key(p.getJSONObject(i).optString("phone")));
		}
		c.remove("cid");
		Set<String> cids = cids(h, u, c);
		// 号码属于几个账号是冲突（见 Doctor），用户选定（pick）前不关联
		if (cids.contains(c.optString("pick"))) cids.retainAll(Collections.singleton(c.optString("pick")));
		if (cids.size() == 1) c.put("cid", cids.iterator().next());
		Doctor.points(h, u);
		return c.put("update", c.has("time") ? 1 : 0).put("time", tick(u));
	}

	/** 记录的号码所属的别的账号 */
	static Set<String> cids(Host h, User u, JSONObject c) {
		Set<String> s = new LinkedHashSet<String>();
		for (String k : keys(c)) {
			User o = owner(h, k);
			if (o != null && o != u) s.add(o.id());
		}
		return s;
	}

	/** 新账号 o：各人通讯录里与它同号的记录关联到它 */
	static void linked(Host h, User o) throws Exception {
		for (User u : h.users.values()) {
			JSONObject c = u == o ? null : byNumber(u, o.info.optString("mobile"));
			if (c != null) touch(h, u, c);
		}
	}

	/** time 之后改动的记录（含删除的） */
	static JSONArray since(User u, long time) {
		JSONArray a = new JSONArray();
		for (JSONObject c : u.contacts.values()) {
			if (c.optLong("time") > time) a.put(c);
		}
		return a;
	}

	/** 上传设备通讯录：按号码并入云端（同号的记录补上新号码），回答完整的云端通讯录 */
	private Object upload(Req r) throws Exception {
		User u = r.user();
		JSONArray in = r.json().optJSONArray("contacts");
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject d = in.getJSONObject(i), c = null;
			for (String k : keys(d)) {
				if (c == null) c = byNumber(u, k);
			}
			if (c == null) {
				add(h, u, new JSONObject().put("username", d.optString("username")).put("mobile", d.optString("mobile"))
						.put("email", d.optString("email")).put("phones", d.optJSONArray("phones") == null ? new JSONArray() : d.getJSONArray("phones")));
				continue;
			}
			JSONArray p = c.getJSONArray("phones"), dp = d.optJSONArray("phones");
			boolean changed = false;
			for (int j = 0; dp != null && j < dp.length(); j++) {
				if (!keys(c).contains(key(dp.getJSONObject(j).optString("phone")))) {
					p.put(dp.getJSONObject(j));
					changed = true;
				}
			}
			if (changed) touch(h, u, c);
		}
		u.uptime = tick(u);
		JSONArray all = new JSONArray();
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0) all.put(c);
		}
		return new JSONObject().put("contacts", all).put("time", u.clock);
	}

	/** 增量同步：time 之后改动的记录和当前时钟 */
	private Object sync(Req r) throws Exception {
		User u = r.user();
		return new JSONObject().put("contacts", since(u, r.json().optLong("time"))).put("birchRemind", new JSONArray()).put("time", u.clock);
	}

	/** 按号码加联系人：通讯录里已有同号的记录时回答它（conflicts），否则新建一条（contact） */
	private Object addMobile(Req r) throws Exception {
		User u = r.user();
		String m = r.str("mobile"), k = key(m);
		JSONObject c = byNumber(u, m);
		if (c != null) return new JSONObject().put("conflicts", new JSONArray().put(c));
		c = new JSONObject().put("username", r.str("username")).put("mobile", k.equals(m.replaceAll("[^0-9]", "")) ? m : "86 " + k)
				.put("email", "").put("phones", new JSONArray().put(new JSONObject().put("type", "手机").put("phone", k)));
		return new JSONObject().put("contact", add(h, u, c));
	}

	/** 改一条联系人：合并给出的字段（phones 整个替换），盖新时间，回答改后的记录 */
	private Object edit(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), c = u.contacts.get(b.optString("id"));
		if (c == null || c.optInt("deleted") == 1) throw new Fail(Host.E_FAIL, "联系人不存在");
		for (Iterator<String> i = b.keys(); i.hasNext();) {
			String k = i.next();
			if (!k.equals("id")) c.put(k, b.get(k));
		}
		return new JSONObject().put("contact", touch(h, u, c));
	}
}
