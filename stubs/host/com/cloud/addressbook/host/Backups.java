// Stand-in for the app's backend server: backups of the phone's address book as the app uploads it (at most 20 a user;
// "back up now" and every sync make one), their list and their restore.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Backups {

	private static final String APP = "/imweb/app/user/backupphone/";
	// 每人最多保留的手机备份（Constants.MAX_BACKUP_SIZE）
	private static final int MAX = 20;
	static Backups current;
	private final Host h;
	final Map<String, List<JSONObject>> phone = new HashMap<String, List<JSONObject>>();// 用户 id -> 手机备份（先后）：id, time, count, contacts

	private Backups(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Backups b = current = new Backups(h);
		h.routes.put(APP + "create", r -> b.create(r.user(), r.json().optJSONArray("contacts"), r.json().optInt("force")));
		h.routes.put(APP + "sync", b::list);
		h.routes.put(APP + "restore", b::restore);
	}

	List<JSONObject> of(User u) {
		return phone.computeIfAbsent(u.id(), k -> new ArrayList<JSONObject>());
	}

	/** 最近的一份备份；没有则 null */
	JSONObject last(User u) {
		List<JSONObject> l = of(u);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** 把上传的手机通讯录存为一份备份：已满 20 份时须 force 1，丢掉最早的一份；回答这份备份的概要 */
	JSONObject create(User u, JSONArray contacts, int force) throws Exception {
		List<JSONObject> l = of(u);
		if (l.size() >= MAX) {
			if (force != 1) throw new Fail(Host.E_FAIL, "备份已满" + MAX + "份");
			l.remove(0);
		}
		contacts = contacts == null ? new JSONArray() : contacts;
		JSONObject b = new JSONObject().put("id", h.newId()).put("time", System.currentTimeMillis()).put("count", contacts.length()).put("contacts", contacts);
		l.add(b);
		u.info.put("bkphonecount", l.size());
		return summary(u, b);
	}

	/** BackupData：id, time, count（联系人数）, bkphonecount（该用户现有的备份数） */
	private JSONObject summary(User u, JSONObject b) throws Exception {
		return new JSONObject().put("id", b.get("id")).put("time", b.get("time")).put("count", b.get("count")).put("bkphonecount", of(u).size());
	}

	/** 备份列表，新的在前 */
	private Object list(Req r) throws Exception {
		List<JSONObject> l = of(r.user());
		JSONArray a = new JSONArray();
		for (int i = l.size() - 1; i >= 0; i--) a.put(summary(r.user(), l.get(i)));
		return new JSONObject().put("backups", a);
	}

	/** 恢复：回答这份备份里的联系人，应用用它们替换手机通讯录 */
	private Object restore(Req r) throws Exception {
		for (JSONObject b : of(r.user())) {
			if (b.getString("id").equals(r.str("id"))) return new JSONObject().put("contacts", b.getJSONArray("contacts"));
		}
		throw new Fail(Host.E_FAIL, "没有该备份");
	}
}
