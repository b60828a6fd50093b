// Stand-in for the app's operation (manage) server: the feedback endpoint; each feedback is kept in the stand-in's state.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Fail;
import com.cloud.addressbook.host.Host.Req;

import org.json.JSONObject;

final class Feedback {

	private Feedback() {
	}

	static void register(Host h) {
		h.routes.put("/index.php/txb/interface/add_feedback", r -> add(h, r));
	}

	/** 表单：u_id, f_info, u_phone, u_os, u_version；u_id 须是已有用户 */
	private static Object add(Host h, Req r) throws Exception {
		String uid = r.str("u_id");
		if (uid == null || !h.users.containsKey(uid)) throw new Fail(Host.E_FAIL, "用户不存在");
		JSONObject f = new JSONObject();
		for (String k : new String[] { "u_id", "f_info", "u_phone", "u_os", "u_version" }) {
			f.put(k, r.str(k));
		}
		h.feedback.add(f);
		return new JSONObject();
	}
}
