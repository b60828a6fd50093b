/*
 * Sends requests one at a time, each over its own short-lived TCP connection, and can also write
 * single frames onto a long-lived socket. send() queues a Packet and wakes the worker started by
 * startThread(). The worker opens a socket per packet, writes one frame, reads exactly one reply
 * frame, closes the socket and reports through the packet's listener. Frames are four ints (id,
 * CRC32, original length, sent length) followed by the payload, which is zlib-compressed only when
 * that makes it smaller. The socket and stream fields are reused by the worker for each packet in
 * turn.
 */
package net;

import android.os.Message;

import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

public class ShortConnection {

	public static boolean isprint = false; // 是否打印log
	public Thread send = null; // 发送线程
	public boolean isRun = false; // 线程是否在运行
	public Socket socket = null;
	public OutputStream outStream = null;
	public InputStream inStream = null;
	public DataOutputStream dos = null;
	public DataInputStream dis = null;
	private LinkedBlockingQueue<Packet> requestQueue = new LinkedBlockingQueue<Packet>();  //待发送消息队列
	private final Object lock = new Object(); //队列同步对象

	/**
	 * The add happens before the notify, and the worker checks isEmpty and waits while holding the
	 * same lock, so a packet queued just before the worker waits still wakes it.
	 */
	public void send(Packet in) { //放入待发送消息
		requestQueue.add(in);
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Each call starts a new worker thread over the same shared queue.
	 */
	public void startThread() { //启动发送线程
		isRun = true;
		send = new Thread(new Send()); //在发送线程中socket连接服务器
		send.start();
	}

	public class Send implements Runnable {//发送线程

		@Override
		public void run() {
			while (isRun) {
				Packet packet = null;
				try {
					// Drains every queued packet before waiting again; the thread only waits while
					// the queue is empty.
					while ((packet = requestQueue.poll()) != null) { //循环取出待发送消息
						// A new socket for every packet; the fields are replaced on each iteration
						// and closed before the listener runs.
						socket = new Socket();
						long  time1_t  =  System.currentTimeMillis();
						socket.setTcpNoDelay(true);
						socket.setSendBufferSize(8096);  //尝试设置发送缓冲区大小为8k
						socket.setReceiveBufferSize(8096); //尝试设置接收缓冲区大小为8k
						socket.setKeepAlive(true); // 开启保持活动状态的套接字连接

						// Connect gives up after 5000 ms; a refused connection or a timeout is
						// reported through the catch blocks below.
						socket.connect(new InetSocketAddress(packet.getIp(),
								packet.getPort()), 5000);  //连接服务器
						long  time2  =  System.currentTimeMillis();
						if(isprint)System.out.println("socket连接耗时："+(time2-time1_t)+"ms");
						// If no reply bytes arrive within waitTime, the readInt below throws, and
						// the listener gets what -2 (or 4112).
						socket.setSoTimeout(packet.waitTime); //设置等待时间
						outStream = socket.getOutputStream();
						inStream = socket.getInputStream();
						dos = new DataOutputStream(outStream);
						dis = new DataInputStream(inStream);
						long  time1_2  =  System.currentTimeMillis();
						CRC32 crc = new CRC32();
						// compress returns the input itself unless the zlib output is no longer,
						// so the length comparisons below choose the form that is sent. For
						// example, 100 bytes compressing to 40 send length 100, sent length 40 and
						// those 40 bytes.
						byte[] sendByte = ShortConnection.compress(packet.getSendData()); // 对发送数据得压缩
						dos.writeInt(packet.getMsgId()); // 发送消息id
						int ver = 0;
						// The CRC covers exactly the bytes put on the wire, compressed or not,
						// matching how the receiver checks it.
						if (sendByte.length < packet.getSendData().length) {
							crc.update(sendByte); // 对数据为crc校验值
							ver = ((int) crc.getValue() & 0xffffffff);//将64位校验码压缩为32位
							dos.writeInt(ver);  // 发送校验码
						} else {
							crc.update(packet.getSendData());
							ver = ((int) crc.getValue() & 0xffffffff);
							dos.writeInt(ver);
						}
						if (isprint) {
							System.out.println("短连接send msgId:0x"+ Integer.toHexString(packet.getMsgId()));
						}
						dos.writeInt(packet.getSendData().length); //发送长度
						if (sendByte.length < packet.getSendData().length) {
							dos.writeInt(sendByte.length);  //发送压缩后长度
							dos.write(sendByte);  //发送压缩后内容
						} else {
							dos.writeInt(packet.getSendData().length);
							dos.write(packet.getSendData());
						}

						dos.flush();
						long  time2_2  =  System.currentTimeMillis();
						if(isprint)System.out.println("socket发送数据耗时："+(time2_2-time1_2)+"ms");
						
						// Reads one reply frame in the same layout; the reply id is reported as
						// what and is not compared with the request id.
						int msgid = dis.readInt(); //读取返回消息id
						long  time3  =  System.currentTimeMillis();
						if(isprint)System.out.println("socket等待时间："+(time3-time2_2)+"ms");
						int msgver = dis.readInt(); // 读取校验码
						int msglength = dis.readInt(); // 读取长度
						int msglengthzip = dis.readInt(); // 读取压缩后长度
						if (isprint) {
							System.out.println("短连接receive msgId:0x"+ Integer.toHexString(msgid));
						}
						byte[] buffer;
						int readlen = 0;
						boolean isSuccess = true;
						CRC32 crc_rec = new CRC32();
						// A sent length smaller than the original marks compressed data: the CRC
						// is checked on the compressed bytes, then inflation is capped at the
						// declared original length.
						if (msglengthzip < msglength) {
							buffer = readBytes(dis, msglengthzip);
							crc_rec.update(buffer);
							ver = (int) crc_rec.getValue() & 0xffffffff;
							if (ver == msgver) {
								buffer = ShortConnection.uncompress(buffer,
										msglength);
							} else {
								isSuccess = false;
							}
						} else {
							buffer = readBytes(dis, msglength);
							crc_rec.update(buffer);
							ver = (int) crc_rec.getValue() & 0xffffffff;
							if (ver != msgver) {
								isSuccess = false;
							}
						}
						// Closing here, before the callback, leaves these fields null, so the
						// finally block skips them.
						if (dos != null) {
							dos.close();
							dos = null;
						}
						if (dis != null) {
							dis.close();
							dis = null;
						}
						if (socket != null) {
							socket.close();
							socket = null;
						}
						// On a CRC mismatch, obj still holds the unverified bytes, while what is
						// -1 and arg1 is the request id.
						Message message = Message.obtain();
						message.obj = buffer;
						if (isSuccess) {
							message.what = msgid;
							if (packet.getSocketListener() != null) {
								packet.getSocketListener()
										.onComplete(message);
							}
						} else {
							message.what = -1;
							message.arg1 = packet.getMsgId();
							if (packet.getSocketListener() != null) {
								packet.getSocketListener().onError(message);
							}
						}
						packet = null;
					}
				} catch (SocketException e) {
					if (isprint) {
						System.err.println("出错的消息id：0x" + Integer.toHexString(packet.getMsgId()));
					}
					e.printStackTrace();
					Message message = Message.obtain();
					message.obj = null;
					if (packet.getMsgId() == 4112) {
						message.what = 4112;
					} else {
						message.what = -1;
					}
					message.arg1 = packet.getMsgId();
					if (packet.getSocketListener() != null) {
						packet.getSocketListener().onError(message);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					
					message.obj = null;
					if (packet.getMsgId() == 4112) {
						message.what = 4112;
					} else {
						message.what = -2;
					}
					e.printStackTrace();
					if (isprint) {
						System.err.println("出错的消息id：0x" + Integer.toHexString(packet.getMsgId()));
					}
					message.arg1 = packet.getMsgId();
					if (packet.getSocketListener() != null) {
						packet.getSocketListener().onError(message);
					}
				} finally {
					// Closes whatever a failure left open; after a successful exchange these
					// fields are already null.
					if (dos != null) {
						try {
							dos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						dos = null;
					}
					if (dis != null) {
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						dis = null;
					}
					if (socket != null) {
						try {
							socket.shutdownInput();
							socket.shutdownOutput();
							socket.close();
						} catch (IOException e) {
						}
						socket = null;
					}
					// Runs after every drain or failure; the thread sleeps until the next
					// send() notifies only when nothing is left queued.
					synchronized (lock) {
						// An interrupt is ignored; the outer loop keeps running while isRun is
						// true.
						try {
							if (requestQueue.isEmpty()) {
								lock.wait();
							}
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}

	}

	/**
	 * Same exact-length read as in ReadThread. For example, 20000 bytes take at least three reads
	 * of up to 8192, 8192 and 3616 bytes.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n == -1) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Deflates at level 9 with jzlib and returns an empty array unchanged. Output of the same
	 * length as the input is still returned, so callers use a strict less-than to treat that case
	 * as uncompressed.
	 */
	public static byte[] compress(byte[] object) throws IOException {
		if (object.length > 0) {
			byte[] data;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				ZOutputStream zOut = new ZOutputStream(out, 9); // BEST_COMPRESSION
				DataOutputStream objOut = new DataOutputStream(zOut);

				objOut.write(object);

				objOut.flush();
				zOut.close();

				data = out.toByteArray();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			if (data.length <= object.length) {
				object = data;
			}
		}
		return object;
	}

	/**
	 * Inflates in memory in 128-byte reads and throws once the total passes maxlength, so the
	 * declared original length bounds the output; shorter output is returned as is.
	 */
	public static byte[] uncompress(byte[] object, int maxlength)
			throws IOException {

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(object);
			ZInputStream zIn = new ZInputStream(in);
			DataInputStream objIn = new DataInputStream(zIn);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buf = new byte[128];
			int total = 0;
			while (true) {
				int numread = objIn.read(buf);
				if (numread == -1) {
					break;
				} else {
					total += numread;
					if (total > maxlength) {
						throw new IOException("uncompressed data exceeds " + maxlength + " bytes");
					}
					outStream.write(buf, 0, numread);
				}
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			objIn.close();
			zIn.close();
			in.close();
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Writes one request frame onto a socket the caller owns, without reading a reply or closing
	 * the stream. Returns false if any step throws.
	 */
	public boolean sendMsg(Socket soc, Packet item, byte[] send) {
		boolean isSuccess = false;
			try {
				OutputStream os = soc.getOutputStream();
				DataOutputStream dos = new DataOutputStream(os);
				dos.writeInt(item.getMsgId());
				if (isprint) {
					System.out.println("长连接send msgId:0x"+ Integer.toHexString(item.getMsgId()));
				}
				CRC32 crc = new CRC32();
				// Without packet data, the frame carries send alone. The sent-length field equals
				// send.length whenever the raw bytes are chosen, because compress only returns a
				// different array when it is no longer.
				if((item.getSendData()==null)||(item.getSendData().length<=0)){
					byte[] sendByte = ShortConnection.compress(send); // 对发送数据得压缩
					int ver = 0;
					if (sendByte.length < send.length) {
						crc.update(sendByte); // 对数据为crc校验值
						ver = ((int) crc.getValue() & 0xffffffff);//将64位校验码压缩为32位
						dos.writeInt(ver);  // 发送校验码
					} else {
						crc.update(send);
						ver = ((int) crc.getValue() & 0xffffffff);
						dos.writeInt(ver);
					}
					dos.writeInt(send.length); //发送长度
					dos.writeInt(sendByte.length); //发送压缩后长度
					if (sendByte.length < send.length) {
						dos.write(sendByte);  //发送压缩后内容
					} else {
						if (send.length > 0) {
							dos.write(send);
						}
					}
				}else{
					// Otherwise the payload is send followed by the packet's data; for example, 4
					// + 10 bytes form one 14-byte buffer that is compressed and checksummed as a
					// whole.
					byte[] buf = new byte[send.length+item.getSendData().length];
					System.arraycopy(send, 0, buf, 0, send.length);
					System.arraycopy(item.getSendData(), 0, buf, send.length, item.getSendData().length);
					byte[] sendByte = ShortConnection.compress(buf); // 对发送数据得压缩
					int ver = 0;
					if (sendByte.length < buf.length) {
						crc.update(sendByte); // 对数据为crc校验值
						ver = ((int) crc.getValue() & 0xffffffff);//将64位校验码压缩为32位
						dos.writeInt(ver);  // 发送校验码
					} else {
						crc.update(buf);
						ver = ((int) crc.getValue() & 0xffffffff);
						dos.writeInt(ver);
					}
					dos.writeInt(buf.length); //发送长度
					if (sendByte.length < buf.length) {
						dos.writeInt(sendByte.length); //发送压缩后长度
						dos.write(sendByte);  //发送压缩后内容
					} else {
						dos.writeInt(buf.length); //发送压缩后长度
						dos.write(buf);
					}
				}
				
				dos.flush();
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		return isSuccess;
	}
}
