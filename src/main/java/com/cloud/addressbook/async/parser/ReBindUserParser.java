/*
 * Every hook here is empty, and the background step returns null, so nothing in this class reads
 * the server reply.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class ReBindUserParser extends BaseAsyncParser<Integer,String,Object>{

	public ReBindUserParser(Activity activity) {
		super(activity);
	}

	@Override
	public String onAsyncBackground(String param) {
		
		return null;
	}

	@Override
	public void onAsyncEnd(String result) {
		
		
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
		
	}

}
