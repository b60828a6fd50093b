package com.common.im.inter;

/**
 * 聊天服务登录结果
 */
public interface LoginCallBack {
	void onSuccess();

	/**
	 * A failure carries both a numeric code and a message text.
	 */
	void onFailure(int code, String msg);
}
