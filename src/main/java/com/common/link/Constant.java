package com.common.link;

/**
 * A mutable static shared across the process; starts as an empty string.
 */
public class Constant {
	/** 聊天连接状态提示 */
	public static String tips = "";
}
