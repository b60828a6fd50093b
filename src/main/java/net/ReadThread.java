/*
 * Reads frames from an already connected socket in a loop and hands each one to a listener. Every
 * frame is four big-endian ints (message id, CRC32, original length, sent length) followed by the
 * payload. When the sent length is smaller, the payload is zlib data: its CRC is checked first,
 * then it is inflated with ShortConnection.uncompress. Good frames go to onComplete, CRC
 * mismatches go to onError, and the first exception ends the loop with one last onError.
 */
package net;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.zip.CRC32;

public class ReadThread extends Thread{
	/**
	 * Checked only between frames, so release() takes effect only after the current blocking read
	 * returns or fails.
	 */
	public boolean isStart = true;
	private Socket socket = null;
	private SocketListener listener;
	public ReadThread(Socket socket,SocketListener listener){
		this.socket = socket;
		this.listener = listener;
	}
	public void release(){
		isStart = false;
	}
	/**
	 * Returns exactly length bytes or throws, with EOFException if the stream ends first. The
	 * buffer starts at no more than 8192 bytes, so a large declared length is not allocated before
	 * the data arrives.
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
    @Override
    public void run() {
            super.run();
            try {
                    if (socket != null) {
                            InputStream is = socket.getInputStream();
                            DataInputStream dis = new DataInputStream(is);
                            while (isStart) {
           
									int msgid = dis.readInt();
									int msgver = dis.readInt();
									int msglength = dis.readInt();
									int msglengthzip = dis.readInt();
									if (ShortConnection.isprint) {
											System.out.println("长连接receive msgId:0x"+ Integer.toHexString(msgid));
									}
									byte[] buffer;
									int readlen = 0;
									boolean isSuccess = true;
									CRC32 crc_rec = new CRC32();
									if (msglengthzip < msglength) {
											buffer = readBytes(dis, msglengthzip);
											crc_rec.update(buffer);
											// The cast keeps the low 32 bits of the CRC, so it
											// compares directly with the int read from the header.
											int ver = (int) crc_rec.getValue()	& 0xffffffff;
											if (ver == msgver) {
													buffer = ShortConnection.uncompress(buffer, msglength);
											} else {
													isSuccess = false;
											}
									} else {
											buffer = readBytes(dis, msglength);
											crc_rec.update(buffer);
											int ver = (int) crc_rec.getValue()	& 0xffffffff;
											if (ver != msgver) {
													isSuccess = false;
											}
									}
									if (listener != null) {
											if (isSuccess) {
													Message message = Message.obtain();
													message.obj = buffer;
													message.what = msgid;
													listener.onComplete(message);
											} else {
													Message message = Message
																	.obtain();
													listener.onError(message);
											}
									}
                            }

                    }

            } catch (Exception e) {
                    // Reached on stream end, read timeout, a negative length or an inflate
                    // failure; the thread then finishes.
                    e.printStackTrace();
                    if (listener != null) {
                            Message message = Message
                                            .obtain();
                            listener.onError(message);
                    }
            }
    }
    
}
