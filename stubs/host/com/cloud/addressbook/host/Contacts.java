// Stand-in for the app's backend server: each user's cloud address book (contact records with a cid link to the account
// that owns a number, soft delete, a per-user clock for time) and the contact routes: upload, delta sync, add by number, edit,
// two-way sync with a phone backup, recycle bin.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
		h.routes.put(APP + "uploadsync_0", c::uploadSync);
		h.routes.put(APP + "delete/getlist", c::deleted);
		h.routes.put(APP + "add", c::undelete);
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

	/** 同步：上传的手机通讯录先存为一份手机备份；上次备份里有、这次手机上已没有的号码，其云端记录删除（进回收站）；其余并入云端；
	 * 回答 time 之后的改动（含删除的）、时钟和这份备份 */
	private Object uploadSync(Req r) throws Exception {
		User u = r.user();
		JSONArray in = r.json().optJSONArray("contacts") == null ? new JSONArray() : r.json().getJSONArray("contacts");
		JSONObject last = Backups.current.last(u), bk = Backups.current.create(u, in, r.json().optInt("force"));
		Set<String> now = new HashSet<String>();
		for (int i = 0; i < in.length(); i++) now.addAll(keys(in.getJSONObject(i)));
		JSONArray before = last == null ? new JSONArray() : last.getJSONArray("contacts");
		for (int i = 0; i < before.length(); i++) {
			Set<String> gone = keys(before.getJSONObject(i));
			if (!Collections.disjoint(gone, now)) continue;
			for (String k : gone) {
				JSONObject c = byNumber(u, k);
				if (c != null) touch(h, u, c.put("deleted", 1));
			}
		}
		merge(u, in);
		u.uptime = tick(u);
		return new JSONObject().put("contacts", since(u, r.json().optLong("time"))).put("time", u.clock).put("backphoneup", bk);
	}

	/** 回收站：删除的记录，新删的在前；time 非 0 时只要更早删的，至多 count 条 */
	private Object deleted(Req r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : r.user().contacts.values()) {
			if (c.optInt("deleted") == 1 && (r.json().optLong("time") == 0 || c.optLong("time") < r.json().optLong("time"))) l.add(c);
		}
		l.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return new JSONObject().put("contact", new JSONArray(l.subList(0, Math.min(l.size(), r.json().optInt("count", 20)))));
	}

	/** 恢复联系人：带 id 的已删除记录恢复原样；没有 id 的按号码并入；回答这些记录 */
	private Object undelete(Req r) throws Exception {
		User u = r.user();
		JSONArray in = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray(), out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject d = in.getJSONObject(i), c = u.contacts.get(d.optString("id"));
			if (c == null) {
				merge(u, new JSONArray().put(d));
				c = byNumber(u, d.optString("mobile"));
			} else if (c.optInt("deleted") == 1) {
				touch(h, u, c.put("deleted", 0));
			}
			if (c != null) out.put(c);
		}
		return out;
	}

	/** 手机通讯录并入云端：按号码找同一人（同号的记录补上新号码），没有则新建 */
	private void merge(User u, JSONArray in) throws Exception {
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
	}

	/** 上传设备通讯录：并入云端，回答完整的云端通讯录 */
	private Object upload(Req r) throws Exception {
		User u = r.user();
		merge(u, r.json().optJSONArray("contacts"));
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
