// Stand-in for the public number-place web service that MobileInfoService asks (SOAP getMobileCodeInfo on
// ws.webxml.com.cn): answers from its own table of number prefixes. The test JVM's HTTP proxy setting (pom.xml,
// surefire argLine) sends requests for that host to Host's port, where this context serves them.
package com.cloud.addressbook.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MobileCodeService {

	private static final Pattern CODE = Pattern.compile("<mobileCode>\\s*(.*?)\\s*</mobileCode>", Pattern.DOTALL);
	private static MobileCodeService sCurrent;
	private final Host h;
	final Map<String, String> places = new HashMap<String, String>();// 号码前7位 -> "省 市 卡类型"

	private MobileCodeService(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		sCurrent = new MobileCodeService(h);
		h.http.createContext("/WebServices/MobileCodeWS.asmx", sCurrent::handle);
	}

	static MobileCodeService current() {
		return sCurrent;
	}

	/** 服务的回答："号码：省 市 卡类型"，号码不对为 "手机号码错误"，没有记录为 "没有此号码记录" */
	private String answer(String mobile) {
		if (!mobile.matches("1\\d{6,10}")) return "手机号码错误";
		String place;
		synchronized (h) {
			place = places.get(mobile.substring(0, 7));
		}
		return place == null ? "没有此号码记录" : mobile + "：" + place;
	}

	private void handle(HttpExchange x) throws IOException {
		Matcher m = CODE.matcher(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] b = new byte[0];
		int status = 404;
		if ("ws.webxml.com.cn".equals(x.getRequestHeaders().getFirst("Host")) && "POST".equals(x.getRequestMethod()) && m.find()) {
			status = 200;
			b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
					+ "<soap:Body><getMobileCodeInfoResponse xmlns=\"http://WebXml.com.cn/\"><getMobileCodeInfoResult>"
					+ answer(m.group(1)) + "</getMobileCodeInfoResult></getMobileCodeInfoResponse></soap:Body></soap:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		}
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}
}
