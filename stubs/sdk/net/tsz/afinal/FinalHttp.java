// Stand-in for the modified afinal fork: HttpURLConnection 异步请求，工作线程发送，回调在主线程
package net.tsz.afinal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.zenranex.transtools.EncDecUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinalHttp {
	/** 连接失败、超时等 IO 错误的错误码 */
	private static final int ERROR_IO = 8897;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private int mTimeout = 30000;
	private boolean mEnableEncrypt = true;

	public FinalHttp(Context context) {
	}

	/** 之后本实例的每个请求都带上该请求头 */
	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setEnableEncrypt(boolean enable) {
		mEnableEncrypt = enable;
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		send("GET", url, null, null, null, callBack);
	}

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, new AjaxParams(), callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		if (params.hasFiles())
			send("POST", url, null, params, null, callBack);
		else
			send("POST", url, "application/x-www-form-urlencoded;charset=UTF-8", null, params.getParamString(), callBack);
	}

	public void postJson(String url, JSONObject json, AjaxCallBack<? extends Object> callBack) {
		sendJson(url, json == null ? "{}" : json.toString(), callBack);
	}

	public void postJsonArray(String url, JSONArray json, AjaxCallBack<? extends Object> callBack) {
		sendJson(url, json == null ? "{}" : json.toString(), callBack);
	}

	/** multipart：json 部分加各文件（值为本地路径，不存在的跳过） */
	public void postJsonAndFile(String url, JSONObject json, HashMap<String, String> files,
			AjaxCallBack<? extends Object> callBack) {
		AjaxParams params = new AjaxParams();
		if (files != null) {
			for (Map.Entry<String, String> e : files.entrySet()) {
				try {
					params.put(e.getKey(), new File(e.getValue()));
				} catch (Exception ignored) {
				}
			}
		}
		send("POST", url, null, params, json == null ? "{}" : json.toString(), callBack);
	}

	public void postJsonAndStream(String url, JSONObject json, HashMap<String, InputStream> streams,
			AjaxCallBack<? extends Object> callBack) {
		AjaxParams params = new AjaxParams();
		if (streams != null) {
			for (Map.Entry<String, InputStream> e : streams.entrySet())
				params.put(e.getKey(), e.getValue());
		}
		send("POST", url, null, params, json == null ? "{}" : json.toString(), callBack);
	}

	private void sendJson(String url, String json, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, "text/plain;charset=UTF-8", null, json, callBack);
	}

	/** 开启加密且已有密钥时，JSON 文本以 EncDecUtils 加密后发送 */
	private String encode(String json, String key) throws Exception {
		return mEnableEncrypt && !TextUtils.isEmpty(key) ? EncDecUtils.encode(json, key) : json;
	}

	/**
	 * multipart 为 null 时正文为 text（json 文本按需加密，表单文本原样）；否则为 multipart，text 作为 json 部分
	 */
	private void send(final String method, final String url, final String contentType, final AjaxParams multipart,
			final String text, final AjaxCallBack<? extends Object> callBack) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		final boolean json = contentType != null && contentType.startsWith("text/plain");
		final Map<String, String> headers = new LinkedHashMap<String, String>(mHeaders);
		final int timeout = mTimeout;
		// 会话与密钥在发起请求时取，之后的退出登录等不影响这次请求
		AddressBookApplication app = AddressBookApplication.getApplication();
		final String loginKey = app == null ? null : app.getCookieID();
		final String key = app == null ? null : app.getSecretkey();
		if (cb != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.onStart();
				}
			});
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					byte[] body = null;
					String type = contentType;
					if (multipart != null) {
						String boundary = "----FinalHttp" + System.nanoTime();
						if (text != null)
							multipart.put("json", encode(text, key));
						body = multipart.getMultipartEntity(boundary);
						type = "multipart/form-data; boundary=" + boundary;
					} else if (text != null) {
						body = (json ? encode(text, key) : text).getBytes("UTF-8");
					}
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (!headers.containsKey("login_key") && !TextUtils.isEmpty(loginKey))
						conn.setRequestProperty("login_key", loginKey);
					for (Map.Entry<String, String> h : headers.entrySet())
						conn.setRequestProperty(h.getKey(), h.getValue());
					if (body != null) {
						conn.setRequestProperty("Content-Type", type);
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						long last = 0;
						for (int off = 0; off < body.length; off += 8192) {
							int n = Math.min(8192, body.length - off);
							out.write(body, off, n);
							long now = System.currentTimeMillis();
							if (cb != null && cb.getRate() > 0 && (now - last >= cb.getRate() || off + n == body.length)) {
								last = now;
								loading(cb, body.length, off + n);
							}
						}
						out.close();
					}
					int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						byte[] b = new byte[8192];
						for (int n; (n = in.read(b)) != -1;)
							buf.write(b, 0, n);
						in.close();
					}
					final String result = buf.toString("UTF-8");
					if (code >= 300)
						failure(cb, new IOException("HTTP " + code + " " + conn.getResponseMessage()), code,
								TextUtils.isEmpty(result) ? conn.getResponseMessage() : result);
					else if (cb != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess(result);
							}
						});
					}
				} catch (Exception e) {
					failure(cb, e, ERROR_IO, e.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		});
	}

	private void loading(final AjaxCallBack<Object> cb, final long count, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onLoading(count, current);
			}
		});
	}

	private void failure(final AjaxCallBack<Object> cb, final Throwable t, final int errorNo, final String msg) {
		if (cb == null)
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(t, errorNo, msg);
			}
		});
	}
}
