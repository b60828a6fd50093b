package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 聊天长连接的帧：会话前缀加内容，能压缩得更短才压缩，CRC 按发出的字节；读端 CRC 不符报错但不错位 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	@Test
	public void zippedAndPlainFramesReadBackAndABadCrcDoesNotDesync() throws Exception {
		// Port 0 picks a free port. The backlog of 1 holds the client's connection until accept.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
			new ReadThread(peer, new SocketListener() {
				public void onComplete(Message m) {
					// Queued as a copy made by Message.obtain, so later reuse of m cannot change
					// what the test reads.
					got.add(Message.obtain(m));
				}

				public void onError(Message m) {
					got.add(Message.obtain(m));
				}
			}).start();
			ShortConnection conn = new ShortConnection();
			// The 4-byte session is prefixed to the content. 2000 equal bytes compress far below
			// their size.
			byte[] session = "1\0\0\0".getBytes(), text = new byte[2000];
			Arrays.fill(text, (byte) 'a');
			assertTrue(conn.sendMsg(client, packet(16388, text), session));
			// A frame with no data and no session must still come through, as a zero-length body.
			assertTrue(conn.sendMsg(client, packet(16391, null), new byte[0]));
			DataOutputStream raw = new DataOutputStream(client.getOutputStream());
			// A hand-written frame: id, CRC, length before and after compression (equal, so not
			// compressed), then the 3 body bytes.
			raw.writeInt(16386);
			raw.writeInt(12345);// 错的 CRC
			raw.writeInt(3);
			raw.writeInt(3);
			raw.write(new byte[] { 1, 2, 3 });
			assertTrue(conn.sendMsg(client, packet(16386, new byte[] { 9, 8, 7, 6, 5, 4, 3, 2 }), session));

			Message zipped = got.poll(5, TimeUnit.SECONDS);
			assertEquals(16388, zipped.what);
			// The reader hands back the session prefix followed by the content, already unzipped.
			byte[] whole = new byte[session.length + text.length];
			System.arraycopy(session, 0, whole, 0, session.length);
			System.arraycopy(text, 0, whole, session.length, text.length);
			assertArrayEquals(whole, (byte[]) zipped.obj);
			Message empty = got.poll(5, TimeUnit.SECONDS);
			assertEquals(16391, empty.what);
			assertEquals(0, ((byte[]) empty.obj).length);
			// The bad-CRC frame is reported with a null obj. The reader must still consume exactly
			// its 3 body bytes.
			assertEquals(null, got.poll(5, TimeUnit.SECONDS).obj);
			Message plain = got.poll(5, TimeUnit.SECONDS);
			assertEquals(16386, plain.what);
			// The next frame reading back intact proves the stream did not slip. Eight bytes are
			// not worth zipping, so it went plain.
			assertArrayEquals(new byte[] { '1', 0, 0, 0, 9, 8, 7, 6, 5, 4, 3, 2 }, (byte[]) plain.obj);
		}
	}

	@Test
	public void compressedFrameIsShorterOnTheWire() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			byte[] text = new byte[1000];
			Arrays.fill(text, (byte) 'b');
			new ShortConnection().sendMsg(client, packet(16388, text), new byte[0]);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			assertEquals(16388, in.readInt());
			// The CRC is skipped here.
			in.readInt();
			assertEquals(1000, in.readInt());
			// A sent length below the original 1000 shows the body went compressed.
			assertTrue(in.readInt() < 1000);
		}
	}

	private static Packet packet(int id, byte[] data) {
		Packet p = new Packet();
		p.setMsgId(id);
		p.setSendData(data);
		return p;
	}
}
