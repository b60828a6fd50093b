/*
 * Every callback is empty and onAsyncBackground returns null, so a response handled by this parser
 * yields no result and nothing happens in this class.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

/**
 * 消息接口解析异步请求
 */
public class MessageParser extends BaseAsyncParser<Integer,String,String> {

	public MessageParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}

	@Override
	public String onAsyncBackground(String param) {
		
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {
	}
}
