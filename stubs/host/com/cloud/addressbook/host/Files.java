// Stand-in for the IM file server that the login answer (sentsConfig pictureIp:picturePort) points at, for chat pictures and
// voices: /dir/assign hands out a file id and the address to upload to; the file posted (multipart) to http://<publicUrl>/<fid>
// is kept under that fid and served back there, which the answer gives as fileUrl. The picture viewer (MessageAdapter) asks
// the resource server for the last two segments of a chat file's address: so a fid is two segments, volume and key, and the
// resource server serves the file under its fid too.
package com.cloud.addressbook.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class Files {

	private static final String VOLUME = "1";// 唯一的卷
	private static final String PUBLIC_URL = Host.IP + ":" + Host.HTTP_PORT;
	private static Files sCurrent;
	private final Host h;
	private final Set<String> assigned = new HashSet<String>();// 已分配、尚未上传的 fid

	private Files(Host h) {
		this.h = h;
	}

	static void register(Host h) {
		sCurrent = new Files(h);
		h.http.createContext("/dir/assign", sCurrent::assign);
		h.http.createContext("/" + VOLUME + "/", sCurrent::file);
	}

	/** 直接放一个文件（不经分配），返回它的地址 */
	static String put(byte[] data) {
		String fid = fid();
		sCurrent.h.res.put(fid, data);
		return url(fid);
	}

	/** fid 在后台替身重启后也不重复：应用的图片缓存按地址记着旧图 */
	private static String fid() {
		return VOLUME + "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	private static String url(String fid) {
		return "http://" + PUBLIC_URL + "/" + fid;
	}

	/** 分配：{fid, publicUrl} */
	private void assign(HttpExchange x) throws IOException {
		x.getRequestBody().readAllBytes();
		String fid = fid();
		synchronized (h) {
			assigned.add(fid);
		}
		Host.send(x, 200, ("{\"fid\":\"" + fid + "\",\"publicUrl\":\"" + PUBLIC_URL + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** POST 上传分配过的 fid 的文件（multipart 中带文件名的段），回答 {fileUrl}；GET 取回文件 */
	private void file(HttpExchange x) throws IOException {
		String fid = x.getRequestURI().getPath().substring(1), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		byte[] in = x.getRequestBody().readAllBytes(), out;
		int status = 200;
		synchronized (h) {
			if (x.getRequestMethod().equals("GET")) {
				out = h.res.get(fid);
				if (out == null) status = 404;
			} else {
				Host.Req r = h.new Req();
				try {
					if (type.startsWith("multipart/")) Host.multipart(r, in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
				} catch (Exception e) {
					r.images.clear();
				}
				if (!assigned.contains(fid)) {
					status = 404;
				} else if (r.images.isEmpty()) {
					status = 400;
				} else {
					assigned.remove(fid);
					h.res.put(fid, r.images.get(0));
				}
				out = status == 200 ? ("{\"fileUrl\":\"" + url(fid) + "\"}").getBytes(StandardCharsets.UTF_8) : null;
			}
		}
		Host.send(x, status, out == null ? new byte[0] : out);
	}
}
