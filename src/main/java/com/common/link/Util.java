package com.common.link;

import com.common.im.bean.IMUser;
import com.common.im.service.BackService;
import com.common.im.util.AccountDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

	/** 会话数据（握手、心跳包的前缀）：用户 id、token、设备号、机型、系统版本、应用版本 */
	public static byte[] sendSenssion() {
		// Fixed 240-byte layout: 48 id, 64 token, 64 device id, 32 model, 16 OS, 16 app version.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		IMUser imUser = AccountDataUtil.getInstance().getIMUser();
		if (imUser == null) imUser = new IMUser();// 退出登录已清掉用户、服务还没停时的心跳或回执：空会话
		try {
			// Each field is padded or cut to its width, so the offsets never shift.
			NetUtil.writeString(dos, imUser.getId(), 48);
			NetUtil.writeString(dos, imUser.getToken(), 64);
			NetUtil.writeString(dos, getSenssion(), 64);
			NetUtil.writeString(dos, BackService.MODEL, 32);
			NetUtil.writeString(dos, BackService.Android_OS, 16);
			NetUtil.writeString(dos, BackService.versionName, 16);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/** 本机会话标识（设备号），握手时已发给服务器，参与消息签名 */
	public static String getSenssion() {
		return BackService.IMEI;
	}

	public static String encryptMD5(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff keeps negative bytes at two hex digits, giving 32 lowercase
			// characters for the 16-byte digest.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
