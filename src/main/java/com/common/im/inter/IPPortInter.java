package com.common.im.inter;

/**
 * 聊天服务器地址
 */
public interface IPPortInter {
	void setIP(String ip);

	/**
	 * This interface places no range check on the port value.
	 */
	void setPort(int port);
}
