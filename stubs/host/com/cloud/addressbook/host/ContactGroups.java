// Stand-in for the app's backend server: a user's contact groups. The groups live in the user's profile (user.groups, which
// login hands over), a contact's memberships in its record (groups [{id}], which sync hands over); routes: create or rename
// a group and move members, delete groups, set one contact's groups.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContactGroups {

	private static final String APP = "/imweb/app/user/group/";
	private final Host h;

	private ContactGroups(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		ContactGroups g = new ContactGroups(h);
		h.routes.put(APP + "edit", g::edit);
		h.routes.put(APP + "delete", g::delete);
		h.routes.put(APP + "editcontact", g::editContact);
	}

	private static JSONArray groups(User u) throws Exception {
		if (!u.info.has("groups")) u.info.put("groups", new JSONArray());
		return u.info.getJSONArray("groups");
	}

	/** u 的分组中 id 所在的下标；没有则 -1 */
	private static int indexOf(User u, String id) throws Exception {
		JSONArray g = groups(u);
		for (int i = 0; i < g.length(); i++) {
			if (g.getJSONObject(i).optString("id").equals(id)) return i;
		}
		return -1;
	}

	/** 新分组：名字不能空，不能与已有的重名 */
	private JSONObject create(User u, String name) throws Exception {
		JSONArray g = groups(u);
		for (int i = 0; i < g.length(); i++) {
			if (g.getJSONObject(i).optString("name").equals(name)) throw new Fail(Host.E_FAIL, "分组已存在");
		}
		if (name == null || name.trim().isEmpty()) throw new Fail(Host.E_FAIL, "分组名不能为空");
		JSONObject n = new JSONObject().put("id", h.newId()).put("name", name.trim()).put("time", Contacts.tick(u));
		g.put(n);
		return n;
	}

	private static boolean in(JSONObject c, String group) {
		JSONArray m = c.optJSONArray("groups");
		for (int i = 0; m != null && i < m.length(); i++) {
			if (m.optJSONObject(i).optString("id").equals(group)) return true;
		}
		return false;
	}

	/** 联系人入组（in）或出组，记录的改动随同步下发 */
	private void member(User u, JSONObject c, String group, boolean in) throws Exception {
		JSONArray m = c.has("groups") ? c.getJSONArray("groups") : new JSONArray();
		JSONArray out = new JSONArray();
		for (int i = 0; i < m.length(); i++) {
			if (!m.getJSONObject(i).optString("id").equals(group)) out.put(m.get(i));
		}
		if (in) out.put(new JSONObject().put("id", group));
		c.put("groups", out);
		Contacts.touch(h, u, c);
	}

	/** 建分组（id 为空）或改名，contacts 的 flag 1 入组、2 出组；回答分组 */
	private Object edit(Req r) throws Exception {
		User u = r.user();
		JSONObject b = r.json(), g = b.optJSONObject("group") == null ? new JSONObject() : b.getJSONObject("group");
		int at = indexOf(u, g.optString("id"));
		JSONObject group;
		if (g.optString("id").isEmpty()) {
			group = create(u, g.optString("name"));
		} else if (at < 0) {
			throw new Fail(Host.E_FAIL, "没有该分组");
		} else {
			group = groups(u).getJSONObject(at).put("name", g.optString("name")).put("time", Contacts.tick(u));
		}
		JSONArray cs = b.optJSONArray("contacts");
		for (int i = 0; cs != null && i < cs.length(); i++) {
			JSONObject x = cs.getJSONObject(i);
			member(u, Contacts.mine(u, x.optString("id")), group.getString("id"), x.optInt("flag") == 1);
		}
		return group;
	}

	/** 删除分组（数组 [{id}]），成员随之出组 */
	private Object delete(Req r) throws Exception {
		User u = r.user();
		JSONArray ids = r.body instanceof JSONArray ? (JSONArray) r.body : new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getJSONObject(i).optString("id");
			int at = indexOf(u, id);
			if (at < 0) continue;
			groups(u).remove(at);
			for (JSONObject c : u.contacts.values()) {
				if (in(c, id)) member(u, c, id, false);
			}
		}
		return new JSONObject();
	}

	/** 设一个联系人的全部分组：groups 中带 id 的是已有分组，带 name 的新建；回答新建的分组（没有则空） */
	private Object editContact(Req r) throws Exception {
		User u = r.user();
		JSONObject c = Contacts.mine(u, r.json().optJSONObject("contact") == null ? "" : r.json().getJSONObject("contact").optString("id"));
		JSONArray want = r.json().optJSONArray("groups"), now = new JSONArray();
		JSONObject created = new JSONObject();
		for (int i = 0; want != null && i < want.length(); i++) {
			JSONObject x = want.getJSONObject(i);
			if (x.has("id") && indexOf(u, x.optString("id")) >= 0) {
				now.put(new JSONObject().put("id", x.optString("id")));
			} else if (!x.has("id")) {
				created = create(u, x.optString("name"));
				now.put(new JSONObject().put("id", created.getString("id")));
			}
		}
		c.put("groups", now);
		Contacts.touch(h, u, c);
		return created;
	}
}
