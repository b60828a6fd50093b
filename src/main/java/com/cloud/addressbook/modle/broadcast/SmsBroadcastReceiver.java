package com.cloud.addressbook.modle.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码短信监听：由填写验证码的界面动态注册，收到短信时取出正文中的验证码（4到8位数字）交给监听者
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Takes the first run of 4 to 8 digits. A longer run such as 123456789 yields its first eight
	 * digits, 12345678.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");
	private MessageListener mMessageListener;

	/**
	 * Set this before the receiver is registered; while it is null, onReceive does nothing.
	 */
	public void setmMessageListener(MessageListener messageListener) {
		mMessageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// With no listener registered, the SMS is ignored.
		if (messages == null || mMessageListener == null) {
			return;
		}
		// 长短信分成多条，按顺序拼回正文
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : messages) {
			// Skips null parts and null bodies, so one bad part does not drop the rest.
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			// Only the first match is reported, so "order 4321, code 567890" gives 4321.
			mMessageListener.onReceived(matcher.group());
		}
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
