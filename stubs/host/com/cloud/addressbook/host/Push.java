// Stand-in for the app's legacy push socket (ServerConfig connect_server): login by user id and login_key, red-point frames.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Session;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端每次（连上时及每 60 秒）发 512 字节："\0REQ"、int 0、int 总长、int uid 长、uid、int cookie 长、{"login_key":..}。
 * 服务端的帧：12 字节头（1..3 为 "RES"，偏移 8 为内容长），内容为 int uid 长、uid、int json 长、json；
 * json 为 {"error":1}（验证不通过）或 {"state":1 新好友|2 通讯录比对|3 好友动态|4 访客|7 新注册好友,"conflicts":n}。
 */
final class Push {

	static final int PORT = 18091;
	// user/state 的小红点状态 -> 推送的状态码
	private static final Map<Integer, Integer> STATES = Map.of(1, 1, 2, 2, 4, 3, 8, 4, 16, 7);
	private final Host h;
	private final ServerSocket server;
	private final List<Socket> socks = new ArrayList<Socket>();
	private final Map<String, Socket> online = new HashMap<String, Socket>();// 用户 id -> 验证过的连接

	Push(Host h) throws IOException {
		this.h = h;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(Host.IP, PORT));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					synchronized (h) {
						socks.add(s);
					}
					Thread r = new Thread(() -> serve(s));
					r.setDaemon(true);
					r.start();
				}
			} catch (IOException e) {
				// 服务关闭
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] b = new byte[512];
			while (true) {
				in.readFully(b);
				ByteBuffer req = ByteBuffer.wrap(b);
				int uidLen = req.getInt(12);
				String uid = new String(b, 16, uidLen, StandardCharsets.UTF_8);
				String cookie = new String(b, 20 + uidLen, req.getInt(16 + uidLen), StandardCharsets.UTF_8);
				synchronized (h) {
					Session session = h.sessions.get(new JSONObject(cookie).optString("login_key"));
					if (session != null && session.user != null && session.user.id().equals(uid)) {
						online.put(uid, s);
					} else {
						write(s, uid, new JSONObject().put("error", 1));
					}
				}
			}
		} catch (Exception e) {
			// 连接断开
		} finally {
			synchronized (h) {
				online.values().remove(s);
				socks.remove(s);
			}
		}
	}

	boolean online(String uid) {
		return online.containsKey(uid);
	}

	/** 把 user/state 的一个小红点推给在线的用户（推送没有的状态不推） */
	void point(String uid, int state, String conflicts) throws Exception {
		Socket s = online.get(uid);
		if (s != null && STATES.containsKey(state)) {
			write(s, uid, new JSONObject().put("state", STATES.get(state)).put("conflicts", Integer.parseInt(conflicts)));
		}
	}

	private static void write(Socket s, String uid, JSONObject json) {
		byte[] u = uid.getBytes(StandardCharsets.UTF_8), j = json.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer f = ByteBuffer.allocate(12 + 8 + u.length + j.length);
		f.put((byte) 0).put("RES".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(8 + u.length + j.length);
		f.putInt(u.length).put(u).putInt(j.length).put(j);
		try {
			OutputStream out = s.getOutputStream();
			out.write(f.array());
			out.flush();
		} catch (IOException e) {
			// 对方已断开
		}
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : new ArrayList<Socket>(socks)) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
