package com.common.im.inter;

import com.common.im.bean.IMMessageBean;

import java.util.List;

/**
 * BackService 收到服务器消息后的回调
 */
public interface MessageCallback {
	void sendMessageCallBack(IMMessageBean imMessageBean);

	void reciveMessage(List<IMMessageBean> imMessageBeans);

	/**
	 * Takes no arguments, so the receiver reads any needed state itself.
	 */
	void notificationCallBack();
}
