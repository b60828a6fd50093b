package com.common.im.inter;

import com.common.im.bean.IMMessageBean;

import java.util.List;

/**
 * 消息发送状态与收到消息的回调
 */
public interface IMMessageCallBack {
	void mesageSendStatusCallBack(IMMessageBean imMessageBean);

	/**
	 * Messages arrive as a list, so one call can carry several.
	 */
	void messageReciveCallBack(List<IMMessageBean> imMessageBeans);
}
