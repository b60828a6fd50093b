package com.common.im.inter;

/**
 * 登录监听（IMLinkManager 中登记）
 */
public interface LoginInterface {
}
