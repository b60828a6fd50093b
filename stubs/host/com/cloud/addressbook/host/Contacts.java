// Stand-in for the app's backend server: each user's cloud address book (contact records with a cid link to the account
// that owns a number, soft delete, a per-user clock for time) and the contact routes: upload, delta sync, a contact's card,
// edit, add by number or as a user, mutual friends, what others call a contact, SMS through the server, two-way sync with a
// phone backup, recycle bin.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Contacts {

	private static final String APP = "/imweb/app/contact/";
	// 号码的比较键：去掉非数字和中国国家码（"86 138…"、"+86138…"、"0086 138…" 都得 "138…"，"+86 021…" 得 "021…"）
	private static final String CC = "^(00)?86(?=1\\d{10}$)", CODE = "^(\\+|00)86|^86(?=\\D)";
	// 编辑联系人不能改的字段
	private static final List<String> LOCKED = Arrays.asList("id", "cid", "deleted", "time", "update", "groups", "sms");
	// 注册用户名片上带出的本人资料
	private static final String[] CARD = { "username", "mobile", "image", "sex", "company", "position", "signature" };
	// 号码重复（AddPhoneNumActivity.ERROR_PHONES_DUP）
	static final int E_PHONES_DUP = 35;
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
		h.routes.put("/imweb/app/user/viewinfo", c::view);
		h.routes.put(APP + "adduser", c::addUser);
		h.routes.put(APP + "sfriend", c::mutual);
		h.routes.put(APP + "shareinfo", c::shareInfo);
		h.routes.put("/imweb/app/user/sms/message", c::sms);
		ContactGroups.register(h);
	}

	static String key(String number) {
		return number == null ? "" : number.trim().replaceFirst(CODE, "").replaceAll("[^0-9]", "").replaceFirst(CC, "");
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

	/**
	 * 改过的记录（软删除即带 deleted 1 来此）：号码补上带国家码的 fphone，主号码（mobile）那一条作 mobileinfo，按号码重新关联注册用户（cid），
	 * 盖新时间
	 */
	static JSONObject touch(Host h, User u, JSONObject c) throws Exception {
		JSONArray p = c.optJSONArray("phones");
		c.remove("mobileinfo");
		for (int i = 0; p != null && i < p.length(); i++) {
			if (!p.getJSONObject(i).has("fphone")) p.getJSONObject(i).put("fphone", "+86 " + key(p.getJSONObject(i).optString("phone")));
			if (key(p.getJSONObject(i).optString("phone")).equals(key(c.optString("mobile")))) c.put("mobileinfo", p.getJSONObject(i));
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

	/** 新账号 o：各人通讯录里与它同号的记录关联到它，亮其“新注册的联系人”红点 */
	static void linked(Host h, User o) throws Exception {
		for (User u : h.users.values()) {
			JSONObject c = u == o ? null : byNumber(u, o.info.optString("mobile"));
			if (c != null) {
				touch(h, u, c);
				Friends.point(h, u, Friends.P_REGISTERED);
			}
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

	/** 同步：上传的手机通讯录先存为一份手机备份；上次备份里有、这次手机上已没有的人（见 same），其云端记录删除（进回收站）；
	 * 其余并入云端；回答 time 之后的改动（含删除的）、时钟和这份备份 */
	private Object uploadSync(Req r) throws Exception {
		User u = r.user();
		JSONArray in = r.json().optJSONArray("contacts") == null ? new JSONArray() : r.json().getJSONArray("contacts");
		JSONObject last = Backups.current.last(u), bk = Backups.current.create(u, in, r.json().optInt("force"));
		List<JSONObject> now = list(in), before = list(last == null ? new JSONArray() : last.getJSONArray("contacts"));
		Set<String> was = names(before);
		for (JSONObject b : before) {
			JSONObject c = same(now, b, was) == null ? same(u.contacts.values(), b, names(now)) : null;
			if (c != null) touch(h, u, c.put("deleted", 1));
		}
		merge(u, now, last == null ? null : was);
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
				merge(u, list(new JSONArray().put(d)), null);
				c = byNumber(u, d.optString("mobile"));
			} else if (c.optInt("deleted") == 1) {
				touch(h, u, c.put("deleted", 0));
			}
			if (c != null) out.put(c);
		}
		return out;
	}

	/** l 里与 d 同号、未删除的同一人：同名的；没有则名字不在 names 里的（改了名的）；都没有则 null */
	private static JSONObject same(Collection<JSONObject> l, JSONObject d, Set<String> names) {
		JSONObject r = null;
		for (JSONObject c : l) {
			if (c.optInt("deleted") == 1 || Collections.disjoint(keys(c), keys(d))) continue;
			if (c.optString("username").equals(d.optString("username"))) return c;
			if (r == null && !names.contains(c.optString("username"))) r = c;
		}
		return r;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	private static Set<String> names(List<JSONObject> l) {
		Set<String> s = new HashSet<String>();
		for (JSONObject c : l) s.add(c.optString("username"));
		return s;
	}

	/**
	 * 手机通讯录并入云端：云端的同一人（见 same；同号不同名的是不同的人）补上新号码，没有则新建；was 是上次备份里的名字，
	 * 不在其中的是在手机上改了名，记录随之改名（was 为 null 时不改名）
	 */
	private void merge(User u, List<JSONObject> in, Set<String> was) throws Exception {
		Set<String> names = names(in);
		for (JSONObject d : in) {
			JSONObject c = same(u.contacts.values(), d, names);
			if (c == null) {
				add(h, u, new JSONObject().put("username", d.optString("username")).put("mobile", d.optString("mobile"))
						.put("email", d.optString("email")).put("phones", d.optJSONArray("phones") == null ? new JSONArray() : d.getJSONArray("phones")));
				continue;
			}
			JSONArray p = c.getJSONArray("phones"), dp = d.optJSONArray("phones");
			boolean changed = was != null && !was.contains(d.optString("username")) && !d.optString("username").equals(c.optString("username"));
			if (changed) c.put("username", d.optString("username"));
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
		merge(u, list(r.json().optJSONArray("contacts")), null);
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

	/** u 通讯录里未删除的记录；没有则失败 */
	static JSONObject mine(User u, String id) {
		JSONObject c = u.contacts.get(id);
		if (c == null || c.optInt("deleted") == 1) throw new Fail(Host.E_FAIL, "没有该联系人");
		return c;
	}

	/** u 通讯录里关联到账号 cid 的未删除记录；没有则 null */
	static JSONObject byCid(User u, String cid) {
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0 && c.optString("cid").equals(cid)) return c;
		}
		return null;
	}

	/** 注册用户的名片：id 为其用户 id，带其本人资料 */
	private static JSONObject card(User o) throws Exception {
		JSONObject j = new JSONObject().put("id", o.id());
		for (String k : CARD) {
			if (o.info.has(k)) j.put(k, o.info.get(k));
		}
		return j;
	}

	/** 名片详情：通讯录记录；关联了账号的补上对方本人的资料，shared 3 表示已注册联系人 */
	private Object view(Req r) throws Exception {
		User u = r.user();
		JSONObject c = r.str("id") != null ? mine(u, r.str("id")) : byCid(u, r.str("uid"));
		if (c == null) {
			User o = h.users.get(r.str("uid"));
			if (o == null) throw new Fail(Host.E_FAIL, "没有该用户");
			return new JSONObject().put("user", card(o));
		}
		JSONObject d = new JSONObject(c.toString());
		User o = h.users.get(c.optString("cid"));
		if (o != null) {
			JSONObject own = card(o).put("username1", o.info.optString("username"));
			for (Iterator<String> i = own.keys(); i.hasNext();) {
				String k = i.next();
				if (d.optString(k).isEmpty()) d.put(k, own.get(k));
			}
			d.put("id", c.get("id")).put("shared", 3);
		}
		return new JSONObject().put("contact", d);
	}

	/** 编辑联系人：合并给出的字段，号码整组替换（重复则失败），上传的头像存为资源；回答改后的记录和号码 */
	private Object edit(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), c = mine(u, b.optString("id"));
		JSONArray p = b.optJSONArray("phones");
		Set<String> seen = new HashSet<String>();
		for (int i = 0; p != null && i < p.length(); i++) {
			if (!seen.add(key(p.getJSONObject(i).optString("phone")))) throw new Fail(E_PHONES_DUP, "号码重复");
		}
		for (Iterator<String> i = b.keys(); i.hasNext();) {
			String k = i.next();
			if (!LOCKED.contains(k)) c.put(k, b.get(k));
		}
		// 主号码不在号码里了，改用第一个号码
		if (p != null && !seen.contains(key(c.optString("mobile")))) c.put("mobile", p.length() == 0 ? "" : p.getJSONObject(0).optString("phone"));
		if (!r.images.isEmpty()) c.put("image", h.putRes(r.images.get(0)));
		touch(h, u, c);
		return new JSONObject().put("contact", c).put("phones", c.optJSONArray("phones")).put("image", c.optString("image"));
	}

	/**
	 * 按号码加联系人：号码属于别的注册用户时回答其名片（user）；通讯录已有同号的回答这些记录（conflicts）；否则新建一条（contact），
	 * 中国号码存作 "86 号码"
	 */
	private Object addMobile(Req r) throws Exception {
		User u = r.user();
		String m = r.str("mobile"), k = key(m);
		User o = owner(h, m);
		if (o != null && o != u) return new JSONObject().put("user", card(o));
		JSONArray same = new JSONArray();
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0 && keys(c).contains(k)) same.put(c);
		}
		if (same.length() > 0) return new JSONObject().put("conflicts", same);
		JSONObject c = new JSONObject().put("username", r.str("username")).put("mobile", k.equals(m.replaceAll("[^0-9]", "")) ? m : "86 " + k)
				.put("email", "").put("phones", new JSONArray().put(new JSONObject().put("type", "手机").put("phone", k)));
		return new JSONObject().put("contact", add(h, u, c));
	}

	/** 把注册用户存为联系人（已存过则不变） */
	private Object addUser(Req r) throws Exception {
		User u = r.user(), o = h.users.get(r.str("id"));
		if (o == null || o == u) throw new Fail(Host.E_FAIL, "没有该用户");
		JSONObject c = byCid(u, o.id());
		if (c == null) {
			String m = o.info.optString("mobile");
			JSONArray phones = new JSONArray().put(new JSONObject().put("type", "手机").put("phone", m));
			c = add(h, u, new JSONObject().put("username", o.info.optString("username")).put("mobile", m).put("phones", phones));
		}
		return new JSONObject().put("contact", c);
	}

	/** 对方（uid，或记录 id 关联的账号）的通讯录里也有的我的注册联系人，按 start、count 分页 */
	private Object mutual(Req r) throws Exception {
		User u = r.user();
		User o = h.users.get(r.str("uid") != null ? r.str("uid") : mine(u, r.str("id")).optString("cid"));
		JSONArray a = new JSONArray();
		int start = r.json().optInt("start"), count = r.json().optInt("count", 20);
		for (JSONObject c : u.contacts.values()) {
			String cid = c.optString("cid");
			if (o != null && c.optInt("deleted") == 0 && !cid.isEmpty() && !cid.equals(o.id()) && byCid(o, cid) != null && start-- <= 0 && a.length() < count) a.put(c);
		}
		return new JSONObject().put("contacts", a);
	}

	/** 别人怎么备注这个联系人：关联的账号在别人通讯录里的姓名、性别、公司、职位、学校，各按人数从多到少 */
	private Object shareInfo(Req r) throws Exception {
		User u = r.user();
		String cid = mine(u, r.str("id")).optString("cid");
		JSONObject out = new JSONObject();
		for (String k : new String[] { "username", "sex", "company", "position", "institution" }) {
			Map<String, JSONObject> count = new LinkedHashMap<String, JSONObject>();
			for (User w : h.users.values()) {
				JSONObject c = w == u || cid.isEmpty() ? null : byCid(w, cid);
				String v = c == null ? "" : c.optString(k);
				if (v.isEmpty() || v.equals("0")) continue;
				JSONObject e = count.computeIfAbsent(v + "/" + c.optInt("degree"), x -> new JSONObject());
				e.put("name", v).put("degree", c.optInt("degree")).put("count", e.optInt("count") + 1);
			}
			List<JSONObject> l = new ArrayList<JSONObject>(count.values());
			l.sort((x, y) -> y.optInt("count") - x.optInt("count"));
			if (!l.isEmpty()) out.put(k, new JSONArray(l));
		}
		return out;
	}

	/** 经服务器给未注册的联系人发短信：记在该联系人的记录上（sms） */
	private Object sms(Req r) throws Exception {
		JSONObject c = mine(r.user(), r.str("id"));
		c.put("sms", (c.has("sms") ? c.getJSONArray("sms") : new JSONArray()).put(r.str("content")));
		return new JSONObject();
	}
}
