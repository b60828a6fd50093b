/*
 * Listens for incoming IM messages while the service lives and turns each one into alerts.
 * Red-point system messages become a broadcast and, for some states, a notification that opens a
 * related screen. Chat messages may play a beep, vibrate and post a notification that opens
 * ChatActivity. The application's message-setting array is read for each message: index 3 gates
 * every sound, vibration and notification, index 0 the beep, index 1 vibration and index 2 whether
 * message content is shown.
 */
package com.cloud.addressbook.modle.main.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.manager.MessageReciveChangeCallBack;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.FriendActiveActivity;
import com.cloud.addressbook.modle.contactscard.NewBusinessCardActivity;
import com.cloud.addressbook.modle.contactscard.NewRigestFriendActivity;
import com.cloud.addressbook.modle.contactscard.RecommendActivity;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.common.im.bean.Conversation;
import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMRedPointBean;
import com.common.im.bean.IMSystemMessageBean;
import com.common.im.bean.IMTextMessageBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EMChatService extends Service implements
		MessageReciveChangeCallBack {

	/**
	 * Both notification paths post under id 1, so each new alert replaces the previous one.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * 声音提示
	 */
	private MediaPlayer mMsgReceiveSound;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both fields are set before the callback is registered below, since messageRecive uses
		// them as soon as messages arrive.
		mMsgReceiveSound = MediaPlayer.create(getApplicationContext(),
				R.raw.beep_connected);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Paired with the removal in onDestroy, so IMManager stops delivering messages to this
		// service once it is destroyed.
		IMManager.getInstance().addMessageMessageReciveCallBack(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}


	/**
	 * Reads the most recent running task and checks whether its top activity's package contains
	 * the app package name from resources. An empty task list counts as background. Callers post
	 * notifications only when this is false.
	 */
	private boolean isTopActivity(Context context) {
		String packageName = context.getResources().getString(R.string.app_package);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			return tasksInfo.get(0).topActivity.getPackageName().contains(packageName);
		}
		return false;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		IMManager.getInstance().removeReciveMessageCallBack(this);
	}

	/**
	 * 用户红点提醒
	 *
	 * @param cls
	 * @param imRedPointBean
	 */
	private void actionPendingIntent(Class<?> cls, IMRedPointBean imRedPointBean) {
		// Posts a red-point notification that opens cls when tapped, with the bean's name in the
		// system_message ticker.
		boolean[] newMessageStats = AddressBookApplication.getApplication()
				.getMessageStats();
		android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
		builder.setSmallIcon(R.drawable.logo);

		// Clears any notification with id 2, while this one goes out under id 1 and so replaces a
		// pending chat notification.
		mNotificationManager.cancel(2);
		if (newMessageStats[3]) {
			builder.setSound(null);
			if (newMessageStats[0]) {
				mMsgReceiveSound.start();
			}
			if (newMessageStats[1]) {
				// builder.build() is called here only to read the current defaults, so vibration
				// is added to them rather than replacing them.
				builder.setDefaults(builder.build().defaults
						| android.app.Notification.DEFAULT_VIBRATE);
			}

			if (!isTopActivity(getApplication())) {
				builder.setAutoCancel(true);
				builder.setTicker(String.format(
						getString(R.string.system_message),
						imRedPointBean.getName()));

				// 设置点击后的意图
				Intent chatIntent = new Intent(this, cls);
				// Request code 2 keeps these apart from the chat PendingIntents, which use 0.
				// FLAG_UPDATE_CURRENT refreshes a matching PendingIntent in place.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 2,
						chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();
				mNotificationManager.notify(1, notification);
			}
		}
	}

	@Override
	public void messageRecive(IMMessageBean imMessageBean) {
		// Filled field by field below and posted only through initNotification.
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		boolean[] newMessageStats = AddressBookApplication.getApplication()
				.getMessageStats();
		if (newMessageStats != null) {

			// Type 1 with system type 2 is a red-point message. It is handled entirely inside this
			// block and returns, so it never reaches the chat alert code.
			if (imMessageBean.getType() == 1) {
				IMSystemMessageBean imSystemMessageBean = (IMSystemMessageBean) imMessageBean;

				if (imSystemMessageBean.getSystemType() == 2) {
					IMRedPointBean imRedPointBean = (IMRedPointBean) imSystemMessageBean;
					Intent intent = new Intent();

					// Each state maps to a broadcast action, and states 2, 5, 8 and 16 also store
					// a preference flag. States 2 and 8 notify nothing. A state not listed sends
					// an intent with no action. For example, state 16 sets new_regist_friend,
					// notifies with NewRigestFriendActivity and broadcasts new_regist_friend.
					switch (imRedPointBean.getState()) {
						case 1:
							intent.setAction("new_friend_action");
							actionPendingIntent(NewBusinessCardActivity.class,
									imRedPointBean);
							break;
						case 2:
							SharedPrefrenceUtil.getInstance().setBoolean(
									"compare_contacts_action",
									true);
							// Receivers read the conflict count from cloud_conflict_num.
							intent.putExtra("cloud_conflict_num",
									imRedPointBean.getConflicts());
							intent.setAction("compare_contacts_action");
							break;

						case 4:
							intent.setAction("friend_active_action");
							actionPendingIntent(FriendActiveActivity.class,
									imRedPointBean);
							break;

						case 5:
							SharedPrefrenceUtil.getInstance().setBoolean(
									"recommend_friend", true);
							actionPendingIntent(RecommendActivity.class,
									imRedPointBean);
							intent.setAction("recommend_friend");
							break;
						case 8:
							SharedPrefrenceUtil.getInstance().setBoolean(
									"my_visitor_action",
									true);
							intent.setAction("my_visitor_action");
							break;
						case 16:
							SharedPrefrenceUtil.getInstance().setBoolean(
									"new_regist_friend",
									true);
							actionPendingIntent(NewRigestFriendActivity.class,
									imRedPointBean);
							intent.setAction("new_regist_friend");
							break;
					}
					// The broadcast goes out whatever the settings array holds.
					sendBroadcast(intent);
					return;
				}
			}

			if (newMessageStats[3]) {
				if (imMessageBean.isGroupMessage()) {
					// 来自群组的消息
					notification.sound = null;
					// The beep is skipped for conversations that IMCache reports as stopped, while
					// vibration still follows index 1.
					if (newMessageStats[0]
							&& ! IMCache
							.getInstance().isStopGroup(
							imMessageBean.getConversationId())) {
						mMsgReceiveSound.start();// 声音的通知
					}
					if (newMessageStats[1]) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}

					if (!isTopActivity(getApplication())) {
						// In this group path the previous chat notification is cleared only when
						// the app is in the background.
						mNotificationManager.cancel(1);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						Conversation conversation = IMManager.getInstance()
								.getConversationById(
										imMessageBean.getConversationId());
						// A conversation that IMManager does not know gets no notification, and
						// one is built only when isAllowRecive() returns false.
						if(conversation!=null){
							if (!conversation.isAllowRecive()) {
								notification.tickerText = String.format(
										getString(R.string.send_message_by_contact),
										conversation.getName());

								Intent chatIntent = new Intent(this,
										ChatActivity.class);
								// The group path sends chatType 2, and the one-to-one path sends
								// 1.
								chatIntent.putExtra("chatType", 2);
								chatIntent.putExtra("conversation_id",
										imMessageBean.getConversationId());
								chatIntent.putExtra("nickname",
										conversation.getName());
								PendingIntent pendingIntent = PendingIntent
										.getActivity(this, 0, chatIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								initNotification(imMessageBean,
										notification, pendingIntent,
										newMessageStats);
							}
						}
					}
				} else {
					// One-to-one messages alert only when the sender resolves to a registered
					// contact. Anything else is dropped silently.
					ContactListBean contactListBean = ContactManager
							.getInstance().getRegisterContact(
									imMessageBean.getFrom());
					if (contactListBean != null) {
						mNotificationManager.cancel(1);
						// checkMessageMask decodes the contact's message setting. When element 1
						// is true, no sound, vibration or notification follows.
						boolean[] messageTypes = CheckUtil
								.checkMessageMask(contactListBean
										.getMessage());
						if (!messageTypes[1]) {// 不屏蔽信息
							notification.sound = null;
							if (newMessageStats[0]) {
								mMsgReceiveSound.start();// 声音的通知
							}
							if (newMessageStats[1]) {

								notification.defaults |= Notification.DEFAULT_VIBRATE;
							}
							// The beep and vibration above happen even in the foreground, but the
							// notification is posted only in the background.
							if (!isTopActivity(getApplication())) {
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								notification.tickerText = String.format(
										getString(R.string.send_message_by_contact),
										imMessageBean.getName());
								Intent chatIntent = new Intent(this,
										ChatActivity.class);
								chatIntent.putExtra("chatType", 1);
								chatIntent.putExtra("conversation_id",
										imMessageBean.getConversationId());
								chatIntent.putExtra("nickname",
										imMessageBean.getName());
								PendingIntent pendingIntent = PendingIntent
										.getActivity(this, 0, chatIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								initNotification(imMessageBean,
										notification, pendingIntent,
										newMessageStats);
							}
						}
					}
				}
			}
		}
	}

	private void initNotification(IMMessageBean message,
			Notification notification, PendingIntent pendingIntent,
			boolean[] newMessageStats) {
		// Builds the body text and posts under id 1 only when both the body and the sender name
		// are non-empty.
		String msgBody = "";
		// With index 2 off, content is hidden behind a fixed string for every message type.
		if (!newMessageStats[2]) {
			msgBody = getString(R.string.simple_msg_notification);
		} else {
			if (message.isGroupMessage()) {
				// Only group type 0 gets a body. Other group types leave msgBody empty, so the
				// check at the end posts nothing.
				if (message.getGroupType() == 0) {
					String groupName = "";
					{
						IMTextMessageBean textMessage = message.getType() == 0 ? (IMTextMessageBean) message : null;
						// The group name comes from extra's group.name. If extra is not valid JSON
						// or lacks those keys, the name stays empty and the body starts with a
						// space. For example, extra {"group":{"name":"Team"}} with text "hi" gives
						// "Team hi".
						String extra = message.getExtra();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(extra);
							if (jsonObject.has("group")) {
								JSONObject groupObject = jsonObject
										.getJSONObject("group");
								if (groupObject.has("name")) {
									groupName = groupObject
											.getString("name");
								}
							}
						} catch (JSONException e) {
						}
						// Type codes are 0 text, 2 image, 3 voice, 4 card and 5 location. Any
						// other type leaves msgBody empty.
						if (message.getType() == 5) {
							msgBody = groupName + " " + "[位置]";
						} else if (message.getType() == 3) {
							msgBody = groupName + " " + "[语音]";
						} else if (message.getType() == 2) {
							msgBody = groupName + " " + "[图片]";
						} else if (message.getType() == 4) {
							IMCardMessageBean cardMessageBean = (IMCardMessageBean) message;
							msgBody = groupName
									+ " "
									+ cardMessageBean.getName()
									+ "向你推荐了"
									+ cardMessageBean.getUserName();
						} else if (message.getType() == 0) {
							msgBody = groupName + " " + textMessage.getText();
						}

					}

				}

			} else {
				if (message.getType() == 0) {
					IMTextMessageBean textMessage = (IMTextMessageBean) message;
					msgBody = textMessage.getText();
				} else if (message.getType() == 5) {
					msgBody = "[位置]";
				} else if (message.getType() == 3) {
					msgBody = "[语音]";
				} else if (message.getType() == 2) {
					msgBody = "[图片]";
				} else if (message.getType() == 4) {
					IMCardMessageBean cardMessageBean = (IMCardMessageBean) message;
					msgBody = cardMessageBean.getName() + "向你推荐了"
							+ cardMessageBean.getUserName();
				}
			}
		}
		notification.setLatestEventInfo(this, message.getName(), msgBody,
				pendingIntent);

		// An empty body, such as from an unhandled type, or a missing sender name suppresses the
		// post, though the sound and vibration already happened in the caller.
		if (!TextUtils.isEmpty(msgBody)&&!TextUtils.isEmpty(message.getName())) {
			mNotificationManager.notify(1, notification);
		}
	}
}
