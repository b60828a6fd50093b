package com.common.im.inter;

import com.common.im.bean.IMMessageBean;

/**
 * 登录、发消息、拉取消息、退出
 */
public interface ActionInter {
	/**
	 * The login outcome arrives through loginCallBack, not a return value.
	 */
	void login(String name, String token, LoginCallBack loginCallBack);

	void sendMessage(IMMessageBean imMessageBean);

	void pullMessage(boolean pull);

	void logout();
}
