// Stand-in for the app's backend server: group chats (create, members, name, icon, message settings, exit, saved list).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;
import com.cloud.addressbook.host.ImServer.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群聊的增删改查；成员的变化、改名、换头像、解散由 ImServer 以群通知发给其他成员。
 * 群的 message 掩码每个成员各有一份：1 保存到通讯录，2 置顶，4 消息免打扰。
 */
final class Chats {

	private static final String G = "/imweb/app/user/gchat/";
	private static final int SAVED = 1;
	private final Host h;

	private Chats(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Chats c = new Chats(h);
		h.routes.put(G + "create", c::create);
		h.routes.put(G + "edit", c::edit);
		h.routes.put(G + "sync", c::sync);
		h.routes.put(G + "exit", c::exit);
		h.routes.put(G + "list", c::list);
	}

	/** 建群：owner 为群主，members 为拉进来的人，各成员收到“加入”通知 */
	static Group create(Host h, String owner, String name, List<String> members) throws Exception {
		Group g = new Group();
		g.id = "g" + h.newId();
		g.name = name;
		g.owner = owner;
		g.members.add(owner);
		for (String m : members) {
			if (h.users.containsKey(m) && !g.members.contains(m)) g.members.add(m);
		}
		h.im.groups.put(g.id, g);
		h.im.notice(g, owner, 1, g.members.subList(1, g.members.size()), g.members);
		return g;
	}

	private static List<String> ids(JSONArray users, int flag) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u != null && u.optInt("flag", 1) == flag) ids.add(u.optString("id"));
		}
		return ids;
	}

	/** 自己所在的群，否则失败 */
	private Group group(User u, String id) {
		Group g = h.im.groups.get(id);
		if (g == null || !g.members.contains(u.id())) throw new Fail(Host.E_FAIL, "群聊不存在");
		return g;
	}

	/** {gchat:{name}, users:[{id}]} */
	private Object create(Req r) throws Exception {
		User u = r.user();
		JSONObject gchat = r.json().optJSONObject("gchat");
		List<String> members = ids(r.json().optJSONArray("users"), 1);
		if (members.isEmpty()) throw new Fail(Host.E_FAIL, "请选择群组成员");
		Group g = create(h, u.id(), gchat == null ? "" : gchat.optString("name"), members);
		return new JSONObject().put("gchat", g.json(u.id()));
	}

	/** 加人（flag 1，群成员都可以）、踢人（flag -1，只有群主）、改名、改自己的消息设置、换头像（上传的 image） */
	private Object edit(Req r) throws Exception {
		User u = r.user();
		JSONObject gchat = r.json().optJSONObject("gchat");
		Group g = group(u, gchat == null ? null : gchat.optString("id"));
		JSONArray users = r.json().optJSONArray("users");
		List<String> added = new ArrayList<String>(), removed = new ArrayList<String>();
		for (String id : ids(users, 1)) {
			if (h.users.containsKey(id) && !g.members.contains(id)) added.add(id);
		}
		for (String id : ids(users, -1)) {
			if (!g.owner.equals(u.id())) throw new Fail(Host.E_FAIL, "只有群主可以移除成员");
			if (g.members.contains(id) && !id.equals(g.owner)) removed.add(id);
		}
		List<String> before = new ArrayList<String>(g.members);
		g.members.addAll(added);
		g.members.removeAll(removed);
		if (!added.isEmpty()) h.im.notice(g, u.id(), 1, added, g.members);
		if (!removed.isEmpty()) h.im.notice(g, u.id(), 2, removed, before);
		if (gchat.has("name")) {
			g.name = gchat.getString("name");
			h.im.notice(g, u.id(), 4, Collections.<String>emptyList(), g.members);
		}
		if (gchat.has("message")) g.masks.put(u.id(), gchat.getInt("message"));
		if (!r.images.isEmpty()) {
			g.image = h.putRes(r.images.get(0));
			h.im.notice(g, u.id(), 5, Collections.<String>emptyList(), g.members);
		}
		return new JSONObject().put("gchat", g.json(u.id()));
	}

	/** 群资料和成员 */
	private Object sync(Req r) throws Exception {
		User u = r.user();
		Group g = group(u, r.str("id"));
		JSONArray users = new JSONArray();
		for (String id : g.members) {
			JSONObject info = h.users.get(id).info;
			users.put(new JSONObject().put("id", id).put("username", info.optString("username")).put("image", info.optString("image"))
					.put("color", info.optInt("color")));
		}
		return new JSONObject().put("gchat", g.json(u.id())).put("users", users);
	}

	/** 退出群聊；群主退出即解散，其他成员收到“解散”通知 */
	private Object exit(Req r) throws Exception {
		User u = r.user();
		Group g = group(u, r.str("id"));
		if (g.owner.equals(u.id())) {
			h.im.notice(g, u.id(), 3, Collections.<String>emptyList(), g.members);
			h.im.groups.remove(g.id);
		} else {
			g.members.remove(u.id());
			g.masks.remove(u.id());
		}
		return new JSONObject();
	}

	/** 保存到通讯录的群聊 */
	private Object list(Req r) throws Exception {
		User u = r.user();
		JSONArray a = new JSONArray();
		for (Group g : h.im.groups.values()) {
			if (g.members.contains(u.id()) && (g.masks.getOrDefault(u.id(), 0) & SAVED) != 0) a.put(g.json(u.id()));
		}
		return a;
	}
}
