package com.common.link;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 聊天协议的字符串字段：定长 len 字节，UTF-8，不足补 0，超长按字符截断
 */
public class NetUtil {

	public static String readString(DataInputStream dis, int len) throws IOException {
		byte[] buf = new byte[len];
		dis.readFully(buf);
		int end = 0;
		// Stops at the first zero byte; a field with no padding uses all len bytes.
		while (end < len && buf[end] != 0) {
			end++;
		}
		return new String(buf, 0, end, StandardCharsets.UTF_8);
	}

	public static void writeString(DataOutputStream dos, String str, int len) throws IOException {
		byte[] buf = str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
		int end = Math.min(buf.length, len);
		// 不截断半个 UTF-8 字符
		while (end < buf.length && end > 0 && (buf[end] & 0xc0) == 0x80) {
			end--;
		}
		dos.write(buf, 0, end);
		// Pads to exactly len bytes: "ab" with len 4 writes 61 62 00 00; null writes len zeros.
		dos.write(new byte[len - end]);
	}
}
