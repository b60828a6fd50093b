// Stand-in for the app's backend server: the tools that work on each user's cloud address book (see Contacts): cloud
// conflicts (a record whose numbers belong to several accounts, linked once the user picks one), merging duplicate
// contacts into a new record, the block list (records flagged black) and contacts' birthdays.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Doctor {

	private static final String APP = "/imweb/app/";
	// 小红点 state：通讯录冲突
	private static final int P_CONFLICTS = 2;
	// 冲突候选人带出的本人资料
	private static final String[] USER = { "id", "username", "mobile", "image", "sex", "company", "position" };
	private final Host h;

	private Doctor(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Doctor d = new Doctor(h);
		h.routes.put(APP + "conflict/sync", d::conflicts);
		h.routes.put(APP + "conflict/view", d::candidates);
		h.routes.put(APP + "conflict/addany", d::pick);
		h.routes.put(APP + "contact/merge", d::merge);
		h.routes.put(APP + "user/black/view", d::blacks);
		h.routes.put(APP + "user/black/delete", d::unblock);
		h.routes.put(APP + "contact/bdalarmUpdate", d::birthday);
		h.routes.put(APP + "contact/bdalarmDelete", d::birthday);
	}

	/** 冲突的记录：未删除、未关联，号码属于两个以上的账号 */
	private static List<JSONObject> conflicted(Host h, User u) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : u.contacts.values()) {
			if (c.optInt("deleted") == 0 && !c.has("cid") && Contacts.cids(h, u, c).size() > 1) l.add(c);
		}
		return l;
	}

	/** 有冲突时亮“通讯录冲突”红点，带冲突数 */
	static void points(Host h, User u) {
		int n = conflicted(h, u).size();
		if (n > 0) {
			u.points.put(P_CONFLICTS, String.valueOf(n));
		} else {
			u.points.remove(P_CONFLICTS);
		}
	}

	/** u 通讯录里未删除的记录；没有则失败 */
	private static JSONObject record(User u, String id) {
		JSONObject c = id == null ? null : u.contacts.get(id);
		if (c == null || c.optInt("deleted") == 1) throw new Fail(Host.E_FAIL, "没有该联系人");
		return c;
	}

	/** 冲突列表：记录 id、姓名，号码所属的各账号（id、号码）；没有冲突时不带 contacts */
	private Object conflicts(Req r) throws Exception {
		User u = r.user();
		JSONObject out = new JSONObject().put("time", u.clock);
		for (JSONObject c : conflicted(h, u)) {
			JSONArray cids = new JSONArray();
			for (String id : Contacts.cids(h, u, c)) {
				cids.put(new JSONObject().put("id", id).put("mobile", h.users.get(id).info.optString("mobile")));
			}
			out.append("contacts", new JSONObject().put("id", c.getString("id")).put("username", c.optString("username")).put("cids", cids));
		}
		return out;
	}

	/** 一条冲突的候选账号及其本人资料 */
	private Object candidates(Req r) throws Exception {
		User u = r.user();
		JSONArray a = new JSONArray();
		for (String id : Contacts.cids(h, u, record(u, r.str("id")))) {
			JSONObject info = h.users.get(id).info, j = new JSONObject();
			for (String k : USER) {
				if (info.has(k)) j.put(k, info.get(k));
			}
			a.put(j);
		}
		return a;
	}

	/** 解决冲突：记录关联到用户选定的账号 */
	private Object pick(Req r) throws Exception {
		User u = r.user();
		JSONObject c = record(u, r.str("id"));
		if (!Contacts.cids(h, u, c).contains(r.str("cid"))) throw new Fail(Host.E_FAIL, "该联系人的号码不属于此用户");
		return new JSONObject().put("contact", Contacts.touch(h, u, c.put("pick", r.str("cid"))));
	}

	/** 合并重复联系人：删去 delete 的记录，按 add（姓名、号码）和上传的头像新建一条；回答 [新记录] */
	private Object merge(Req r) throws Exception {
		User u = r.user();
		JSONArray del = r.json().optJSONArray("delete");
		List<JSONObject> old = new ArrayList<JSONObject>();
		for (int i = 0; del != null && i < del.length(); i++) {
			old.add(record(u, del.getJSONObject(i).optString("id")));
		}
		for (JSONObject c : old) {
			Contacts.touch(h, u, c.put("deleted", 1));
		}
		JSONObject add = r.json().getJSONObject("add");
		JSONArray p = add.optJSONArray("phones") == null ? new JSONArray() : add.getJSONArray("phones");
		JSONObject c = new JSONObject().put("username", add.optString("username")).put("phones", p)
				.put("mobile", p.length() == 0 ? "" : p.getJSONObject(0).optString("phone"));
		if (!r.images.isEmpty()) c.put("image", h.putRes(r.images.get(0)));
		return new JSONArray().put(Contacts.add(h, u, c));
	}

	/** 黑名单：拉黑（black）的注册联系人 */
	private Object blacks(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject c : r.user().contacts.values()) {
			if (c.optInt("deleted") == 0 && c.optInt("black") == 1 && c.has("cid")) {
				a.put(new JSONObject().put("bid", c.get("cid")).put("username", c.optString("username")).put("mobile", c.optString("mobile"))
						.put("image", c.optString("image")).put("color", c.optInt("color")));
			}
		}
		return new JSONObject().put("blacks", a);
	}

	/** 移出黑名单：[{bid}] */
	private Object unblock(Req r) throws Exception {
		User u = r.user();
		JSONArray a = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			for (JSONObject c : u.contacts.values()) {
				if (c.optInt("black") == 1 && c.optString("cid").equals(a.getJSONObject(i).optString("bid"))) {
					c.remove("black");
					Contacts.touch(h, u, c);
				}
			}
		}
		return new JSONObject();
	}

	/** 设置或删除（空生日）联系人的生日：birthday、birthflag（农历、无年份位）、bdalarm（提醒的日子;时刻） */
	private Object birthday(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), c = record(u, b.optString("id", null));
		c.put("birthday", b.optString("birthday")).put("birthflag", b.optInt("birthflag")).put("bdalarm", b.optString("bdalarm"));
		Contacts.touch(h, u, c);
		return new JSONObject();
	}

	/** mobile 的账号把通讯录里号码为 number 的注册联系人拉黑 */
	static void block(Host h, String mobile, String number) throws Exception {
		User u = Contacts.owner(h, mobile);
		JSONObject c = u == null ? null : Contacts.byNumber(u, number);
		if (c == null) throw new IllegalArgumentException("通讯录里没有 " + number);
		Contacts.touch(h, u, c.put("black", 1));
	}
}
