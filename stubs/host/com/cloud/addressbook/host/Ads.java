// Stand-in for the app's operation (manage) server: the adverts of the Discovery tab (each an image resource and the page it
// opens, published with Host.advert) and the web pages that the login config points at: the contacts statistics page
// (with its share link), the zodiac trend page, the about page and the user agreement (also at the app's built-in address,
// which the test JVM's proxy sends here).
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Req;
import com.cloud.addressbook.host.Host.User;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class Ads {

	static final String WEB = "http://" + Host.IP + ":" + Host.HTTP_PORT;
	private static final String STATISTICS = "/daren/index.php", SHARE = "/daren/fenxiang.php", ZODIAC = "/star/index.php", ABOUT = "/about.html",
			AGREEMENT = "/agreement.html";
	// 广告列表在回答里的键（s_keyword 写作 ["<键>"]）
	private static final String KEY = "discovery";
	// 星座运势页的 id：1 起，白羊座起
	private static final String[] ZODIAC_NAMES = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座",
			"水瓶座", "双鱼座" };
	private final Host h;
	private final JSONArray ads = new JSONArray();
	private static Ads sAds;// 当前后台替身的广告

	private Ads(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		Ads a = sAds = new Ads(h);
		h.routes.put("/index.php/Txb/Interface/get_advert", a::adverts);
		h.http.createContext(STATISTICS, x -> a.page(x, true));
		h.http.createContext(ZODIAC, x -> a.page(x, false));
		h.http.createContext(ABOUT, x -> html(x, "<h1>云通讯录</h1><p>通讯录云端同步与备份、名片交换、聊天</p>"));
		h.http.createContext(AGREEMENT, x -> html(x, "<h1>用户协议</h1><p>使用本应用即表示你同意：你上传的通讯录只用于同步、备份和你发起的名片交换，不向他人公开。</p>"));
	}

	/** 登录配置里各网页的地址 */
	static JSONObject pages(JSONObject config) throws Exception {
		return config.put("star_analysis", WEB + STATISTICS + "?type=[0]&id=[1]&myid=[2]").put("fenxiang_url", WEB + SHARE)
				.put("zodiac_trend", WEB + ZODIAC + "?id=[0]").put("about_us", WEB + ABOUT).put("service_rule", WEB + AGREEMENT);
	}

	/** 发布一条广告：点开的网址和图片 */
	static void add(Host h, String link, byte[] image) throws Exception {
		sAds.ads.put(new JSONObject().put("s_value", link).put("s_values", h.putRes(image)));
	}

	private Object adverts(Req r) throws Exception {
		return new JSONObject().put("s_keyword", new JSONArray().put(KEY).toString()).put(KEY, ads);
	}

	/** 统计页（id 的通讯录：联系人数、已注册数，及分享链接 t=文字）或星座运势页（id 所指的星座） */
	private void page(HttpExchange x, boolean statistics) throws IOException {
		String q = x.getRequestURI().getQuery(), id = q == null ? "" : q.replaceAll(".*\\bid=([^&]*).*", "$1"), body;
		synchronized (h) {
			User u = h.users.get(id);
			if (statistics && u != null) {
				int all = 0, registered = 0;
				for (JSONObject c : u.contacts.values()) {
					if (c.optInt("deleted") == 0) {
						all++;
						if (c.has("cid")) registered++;
					}
				}
				String text = u.info.optString("username") + "的通讯录有" + all + "位联系人，其中" + registered + "位已注册";
				body = "<p>" + text + "</p><a href=\"" + WEB + SHARE + "?t=" + URLEncoder.encode(text, StandardCharsets.UTF_8) + "\">分享</a>";
			} else if (!statistics && id.matches("([1-9]|1[0-2])")) {
				body = "<h1>" + ZODIAC_NAMES[Integer.parseInt(id) - 1] + "运势</h1>";
			} else {
				body = null;
			}
		}
		html(x, body);
	}

	/** 网页 body（null 为 404） */
	private static void html(HttpExchange x, String body) throws IOException {
		byte[] b = body == null ? new byte[0] : ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		x.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}
}
