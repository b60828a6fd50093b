// Stand-in for the app's backend server: dialer endpoints (harassment-number list: version check, and the list's changes as a download).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Dialer {

	private static Dialer sCurrent;
	private final Host h;
	final Map<String, String> evil = new LinkedHashMap<String, String>();// 骚扰号码库：号码 -> 标记名称
	final List<String> changes = new ArrayList<String>();// 第 i 项是库的第 i+1 版的变更行 "+号码\t名称"

	private Dialer(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		sCurrent = new Dialer(h);
		h.routes.put("/index.php/Txb/Interface/get_evilnumber", sCurrent::evilNumber);
	}

	static Dialer current() {
		return sCurrent;
	}

	/** 把号码加入骚扰号码库，库升一版 */
	void addEvil(String number, String name) {
		evil.put(number, name);
		changes.add("+" + number + "\t" + name);
	}

	/** 骚扰号码库的版本检查：u_version 已是最新时回答 []，否则给出新版本、号码数、变更数，及从该版本起的变更文件的地址 */
	private Object evilNumber(Req r) throws Exception {
		int from;
		try {
			from = Math.max(0, Integer.parseInt(r.str("u_version")));
		} catch (Exception e) {
			from = 0;// 没有库
		}
		if (from >= changes.size()) return new JSONArray();
		StringBuilder file = new StringBuilder();
		for (String line : changes.subList(from, changes.size())) file.append(line).append('\n');
		String id = h.putRes(file.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("s_version", String.valueOf(changes.size())).put("s_allcount", String.valueOf(evil.size()))
				.put("s_changecount", String.valueOf(changes.size() - from)).put("s_isfull", from == 0 ? "1" : "0")
				.put("s_address", "http://" + Host.IP + ":" + Host.HTTP_PORT + "/resweb/res/get?resid=" + id).put("s_split", "\t");
	}
}
