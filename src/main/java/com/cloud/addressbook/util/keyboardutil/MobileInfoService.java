package com.cloud.addressbook.util.keyboardutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号归属地网络查询（SOAP）：请求模板中的 $mobile 换成号码后发出，返回 "号码：省 市 卡类型"
 */
public class MobileInfoService {
	private static final String SERVICE_URL = "http://ws.webxml.com.cn/WebServices/MobileCodeWS.asmx";
	private static final Pattern RESULT = Pattern.compile("<getMobileCodeInfoResult>(.*?)</getMobileCodeInfoResult>",
			Pattern.DOTALL);

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		// Also closes in. Both the template and the response are decoded as UTF-8.
		return out.toString("UTF-8");
	}

	public static String getMobileAddress(InputStream soapTemplate, String mobile) throws IOException {
		if (soapTemplate == null) {
			throw new IOException("缺少 SOAP 请求模板");
		}
		// Every "$mobile" in the template is replaced.
		byte[] body = read(soapTemplate).replace("$mobile", mobile).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		// The length counts the encoded bytes, not characters.
		conn.setRequestProperty("Content-Length", String.valueOf(body.length));
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		// Non-greedy with DOTALL: the first result element is taken, even when it spans lines.
		Matcher m = RESULT.matcher(read(conn.getInputStream()));
		if (!m.find()) {
			throw new IOException("无查询结果");
		}
		return m.group(1).trim();
	}
}
