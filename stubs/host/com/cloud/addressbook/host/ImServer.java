// Stand-in for the app's IM socket server: framing, handshake, heartbeat, kick, storing and delivering chat messages, group chats and their fan-out.
package com.cloud.addressbook.host;

import com.cloud.addressbook.host.Host.Session;
import com.cloud.addressbook.host.Host.User;
import com.common.link.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 帧：int 消息号、int CRC32（按发出的字节）、int 原长、int 发出长度、内容（比原长短时为 zlib 压缩）。
 * 字符串字段按 NetUtil 的定长格式。
 */
final class ImServer {

	private static final int OK_LOGIN = 10261, FAIL_LOGIN = 10262, OK_BEAT = 10263, OK_SEND = 10265, FAIL_SEND = 10266, KICKED = 10267;

	private final Host h;
	private final ServerSocket server;
	private final List<Conn> conns = new ArrayList<Conn>();
	private final Map<String, Conn> online = new HashMap<String, Conn>();// 用户 id -> 已握手的连接
	private final List<Msg> store = new ArrayList<Msg>();
	final Map<String, Group> groups = new HashMap<String, Group>();// 群聊 id -> 群
	private final Map<String, int[]> counts = new HashMap<String, int[]>();// 用户 id -> {握手成功次数, 心跳次数}
	Push push;// 旧的推送连接，测试打开后配置里才有它
	private long lastId;// 消息 id 全局递增

	private static final class Msg {
		long id, mtime;
		String rcpt, from, to, content, name, icon, extra;// rcpt 收件人；群消息的 to 是群 id
		boolean group, delivered;
	}

	/** 群聊：群主、成员（含群主，按加入顺序）、每个成员的消息设置掩码 */
	static final class Group {
		String id, name, image = "", owner;
		final List<String> members = new ArrayList<String>();
		final Map<String, Integer> masks = new HashMap<String, Integer>();

		JSONObject json(String user) throws JSONException {
			return new JSONObject().put("id", id).put("name", name).put("image", image).put("owner", owner)
					.put("message", masks.getOrDefault(user, 0));
		}
	}

	ImServer(Host h) throws IOException {
		this.h = h;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(Host.IP, Host.IM_PORT));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(server.accept());
					synchronized (h) {
						conns.add(c);
					}
					daemon(c).start();
				}
			} catch (IOException e) {
				// 服务关闭
			}
		});
		daemon(t).start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = r instanceof Thread ? (Thread) r : new Thread(r);
		t.setDaemon(true);
		return t;
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		if (push != null) push.close();
		synchronized (h) {
			for (Conn c : conns) c.close();
		}
	}

	/** 尚未送达该用户的消息数 */
	int pending(String user) {
		int n = 0;
		for (Msg m : store) {
			if (m.rcpt.equals(user) && !m.delivered) n++;
		}
		return n;
	}

	/** from 发出的聊天消息：单聊给 to，群聊（to 为群 id）发给其他成员；收件人不存在或不在群里时不发，返回 false */
	boolean post(String from, String to, String content, String extra, long mtime) throws JSONException {
		Group g = groups.get(to);
		if (g != null) {
			if (!g.members.contains(from)) return false;
			extra = new JSONObject().put("type", 0).put("group", info(g)).toString();
			for (String u : g.members) {
				if (!u.equals(from)) deliver(u, from, to, content, extra, mtime);
			}
			return true;
		}
		if (h.users.get(to) == null) return false;
		deliver(to, from, to, content, extra, mtime);
		return true;
	}

	/** 群通知（extra 的 type：1 加入、2 移出、3 解散、4 改名、5 换头像），users 为涉及的成员，发给 rcpts 中除 from 外的人 */
	void notice(Group g, String from, int type, List<String> users, List<String> rcpts) throws JSONException {
		JSONArray list = new JSONArray();
		for (String u : users) list.put(new JSONObject().put("id", u).put("name", h.users.get(u).info.optString("username")));
		String extra = new JSONObject().put("type", type).put("group", info(g)).put("user", list).toString();
		for (String u : rcpts) {
			if (!u.equals(from)) deliver(u, from, g.id, "{}", extra, System.currentTimeMillis() / 1000);
		}
	}

	private static JSONObject info(Group g) throws JSONException {
		return new JSONObject().put("id", g.id).put("name", g.name).put("icon", g.image);
	}

	/** 存下一条给 rcpt 的记录，收件人在线就推给他 */
	private void deliver(String rcpt, String from, String to, String content, String extra, long mtime) {
		User sender = h.users.get(from);
		Msg m = new Msg();
		m.id = ++lastId;
		m.rcpt = rcpt;
		m.from = from;
		m.to = to;
		m.group = groups.containsKey(to);
		m.content = content;
		m.extra = extra;
		m.mtime = mtime;
		m.name = sender.info.optString("username");
		m.icon = sender.info.optString("image");
		store.add(m);
		Conn c = online.get(rcpt);
		if (c != null) c.push(false);
	}

	/** 到达该用户的消息（按到达顺序）：from、to、group、content、extra、delivered */
	JSONArray inbox(String user) throws JSONException {
		JSONArray a = new JSONArray();
		for (Msg m : store) {
			if (m.rcpt.equals(user)) {
				a.put(new JSONObject().put("from", m.from).put("to", m.to).put("group", m.group)
						.put("content", m.content).put("extra", m.extra).put("delivered", m.delivered));
			}
		}
		return a;
	}

	/** 该用户的连接情况：online（聊天连接已握手）、logins（握手成功次数）、beats（心跳次数）、push（推送连接已验证） */
	JSONObject state(String user) throws JSONException {
		int[] n = counts.getOrDefault(user, new int[2]);
		return new JSONObject().put("online", online(user)).put("logins", n[0]).put("beats", n[1]).put("push", push != null && push.online(user));
	}

	/** 断开该用户的聊天连接（像网络中断那样，不发任何消息） */
	void drop(String user) {
		Conn c = online.remove(user);
		if (c != null) c.close();
	}

	boolean online(String user) {
		return online.containsKey(user);
	}

	void kick(String user) {
		Conn c = online.remove(user);
		if (c != null) c.send(16400, out -> {
			out.writeShort(KICKED);
			out.writeLong(System.currentTimeMillis());
		});
	}

	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	private final class Conn implements Runnable {
		private final Socket socket;
		private String user;
		private long sent;// 本连接上已推送的最大消息 id

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int msgId = in.readInt(), crc = in.readInt(), length = in.readInt(), zlength = in.readInt();
					byte[] b = new byte[zlength];
					in.readFully(b);
					CRC32 c = new CRC32();
					c.update(b);
					if ((int) c.getValue() != crc) throw new IOException("CRC 错误");
					if (zlength < length) b = new InflaterInputStream(new ByteArrayInputStream(b)).readNBytes(length);
					synchronized (h) {
						on(msgId, new DataInputStream(new ByteArrayInputStream(b)));
					}
				}
			} catch (IOException e) {
				// 连接断开
			} finally {
				close();
				synchronized (h) {
					conns.remove(this);
					if (user != null && online.get(user) == this) online.remove(user);
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		private void on(int msgId, DataInputStream in) throws IOException {
			if (msgId == 16384) {// 握手：会话前缀里是用户 id 和 token（登录的 login_key）
				String id = NetUtil.readString(in, 48);
				Session s = h.sessions.get(NetUtil.readString(in, 64));
				boolean ok = s != null && s.user != null && s.user.id().equals(id);
				if (ok) {
					user = id;
					online.put(id, this);
					counts.computeIfAbsent(id, k -> new int[2])[0]++;
				}
				send(16385, out -> out.writeShort(ok ? OK_LOGIN : FAIL_LOGIN));
			} else if (user == null) {
				throw new IOException("未握手");
			} else if (msgId == 16386) {
				counts.computeIfAbsent(user, k -> new int[2])[1]++;
				send(16387, out -> {
					out.writeShort(OK_BEAT);
					out.writeLong(System.currentTimeMillis());
				});
			} else if (msgId == 16388) {
				receive(in);
			} else if (msgId == 16391) {
				push(true);
			} else if (msgId == 16393) {// 回执：firstId..lastId 已收到
				long first = in.readLong(), last = in.readLong();
				for (Msg m : store) {
					if (m.rcpt.equals(user) && m.id >= first && m.id <= last) m.delivered = true;
				}
			}
		}

		/** 16388 发消息：存下（群消息分发给其他成员），回 16389 */
		private void receive(DataInputStream in) throws IOException {
			in.readByte();
			in.readByte();// 是否群聊以 to 是不是群 id 为准
			NetUtil.readString(in, 48);// 发送者以握手的用户为准
			String to = NetUtil.readString(in, 48), content = NetUtil.readString(in, 1024);
			NetUtil.readString(in, 32);// 签名
			long time = in.readLong();
			String extra = NetUtil.readString(in, 1024);
			boolean ok;
			try {
				ok = post(user, to, content, extra, time / 1000);
			} catch (JSONException e) {
				ok = false;
			}
			int result = ok ? OK_SEND : FAIL_SEND;
			send(16389, out -> {
				out.writeShort(result);
				NetUtil.writeString(out, "", 32);
				out.writeLong(time);
			});
		}

		/** 16392：本连接还没推过的未送达消息，always 时没有也回 0 条 */
		private void push(boolean always) {
			List<Msg> list = new ArrayList<Msg>();
			for (Msg m : store) {
				if (m.rcpt.equals(user) && !m.delivered && m.id > sent) list.add(m);
			}
			if (list.isEmpty() && !always) return;
			if (!list.isEmpty()) sent = list.get(list.size() - 1).id;
			send(16392, out -> {
				out.writeShort(list.size());
				for (Msg m : list) {
					out.writeLong(m.id);
					NetUtil.writeString(out, m.from, 48);
					NetUtil.writeString(out, m.to, 48);
					out.writeByte(0);// 聊天消息
					NetUtil.writeString(out, m.content, 1024);
					NetUtil.writeString(out, m.name, 64);
					NetUtil.writeString(out, m.icon, 128);
					out.writeLong(m.mtime);
					out.writeByte(0);
					out.writeByte(m.group ? 1 : 0);
					out.writeInt(0);
					NetUtil.writeString(out, m.extra, 1024);
				}
			});
		}

		/** 发一帧；写失败就关掉连接（读线程随之结束） */
		void send(int msgId, Body body) {
			try {
				ByteArrayOutputStream raw = new ByteArrayOutputStream(), zip = new ByteArrayOutputStream();
				body.write(new DataOutputStream(raw));
				byte[] p = raw.toByteArray();
				if (p.length > 0) {
					try (DeflaterOutputStream z = new DeflaterOutputStream(zip, new Deflater(9))) {
						z.write(p);
					}
				}
				byte[] w = p.length > 0 && zip.size() < p.length ? zip.toByteArray() : p;
				CRC32 crc = new CRC32();
				crc.update(w);
				synchronized (this) {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeInt(msgId);
					out.writeInt((int) crc.getValue());
					out.writeInt(p.length);
					out.writeInt(w.length);
					out.write(w);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}
	}
}
