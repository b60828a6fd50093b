/*
 * Callbacks for a card deletion request that ignore the response: every hook is empty and the
 * background step returns null, so nothing is parsed or stored.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;

public class DeleteCardRequestParser extends BaseAsyncParser<Integer, String, Integer>{

	public DeleteCardRequestParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}


	@Override
	public String onAsyncBackground(String result) {
		return null;
	}
	
	@Override
	public void onAsyncEnd(String result) {
		
	}
}
