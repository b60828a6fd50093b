/*
 * Turns an alarm broadcast into a birthday notification: it reads a contact id from the intent
 * extras, looks that contact up through ContactManager and, when one is found, posts a
 * notification that names the contact; when no contact matches, nothing is shown.
 */
package com.cloud.addressbook.modle.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle mBundle = intent.getExtras();
		// Called only for its effect before the lookup below; the returned list is discarded.
		ContactManager.getInstance().getAllContactFromCache(context, false);
		ContactListBean contactListBean = ContactManager.getInstance().getContactById(mBundle.getString("contact_id"));
		if (contactListBean != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			Notification mNotification = new Notification();
			mNotification.icon = R.drawable.logo;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.tickerText = contactListBean.getShowName() + "过生日了,不要忘记祝福他/她";

			Intent intentFinally = new Intent();

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentFinally, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(context, "生日提醒", contactListBean.getShowName() + "过生日了,不要忘记祝福他/她", contentIntent);
			// The fixed id 1 means a newer reminder replaces one that is still showing instead of
			// stacking beside it.
			manager.notify(1, mNotification);
		}
	}
}
