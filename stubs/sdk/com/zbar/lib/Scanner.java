// Stand-in for ZBar's camera and decoder: there is no camera here. A scan reads the text a test handed in through
// deliver(...) (as if that QR code were held before the lens), once; otherwise it reads nothing (null).
package com.zbar.lib;

public final class Scanner {

	private static String sDelivered;

	/** 下一次扫描读到的文字（像镜头前放了这个二维码） */
	public static synchronized void deliver(String text) {
		sDelivered = text;
	}

	/** 扫描一次：读到的文字，没有则 null */
	public static synchronized String scan() {
		String text = sDelivered;
		sDelivered = null;
		return text;
	}
}
