/*
 * Turns the message beans of one chat conversation into list rows. The constructor loads them by
 * conversation id, and the list reads rows back through getCount, getItem, getItemViewType and
 * getView. Each message's numeric type and its received flag pick the row layout, the ViewHolder
 * fields filled from that layout, and a handle method that binds the content, the send-status
 * widgets and the click targets. After that binding, getView draws the avatar through a group,
 * one-to-one or system branch and decides whether the timestamp shows. One BitmapDisplayConfig,
 * mConfig, is shared by every avatar and card draw, so its default color is set just before each
 * display call.
 */
package com.cloud.addressbook.modle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.im.util.SmileUtils;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.AppMasterCalculationActivity;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.contactscard.UserBizCardActivity;
import com.cloud.addressbook.modle.main.ui.ScreenShotActivity;
import com.cloud.addressbook.modle.mine.PersonDetailActivity;
import com.cloud.addressbook.modle.mine.UserIconActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtils;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.TextHighLightUtil;
import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMGroupTypeMessage;
import com.common.im.bean.IMImageMessageBean;
import com.common.im.bean.IMLocatinBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMServiceMessageBean;
import com.common.im.bean.IMSuperMessageBean;
import com.common.im.bean.IMTextMessageBean;
import com.common.im.bean.IMVoiceMessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Maps a sender id (message.getFrom()) to the first icon url seen for that sender. Later rows
	 * from the same sender reuse that cached url even when a newer message carries a different
	 * icon.
	 */
	private HashMap<String, String> mContactUrlMap;
	public static final String IMAGE_DIR = "chat/image/";
	public static final String VIDEO_DIR = "chat/video";
	public static final String VOICE_DIR = "chat/audio/";
	private static final String TAG = "msg";

	// 消息文字类型
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * Row view-type ids returned by getItemViewType. Every value lies in 0..21, which fits the 22
	 * view types reported by getViewTypeCount.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	// 消息图片类型
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	// 消息语音类型
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	// 消息视频类型
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	// 消息位置类型
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	// 消息文件类型
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;

	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
	private static final int MESSAGE_TYPE_SENT_CARD = 14;
	private static final int MESSAGE_TYPE_RECV_CARD = 15;

	private static final int MESSAGE_TYPE_GROUP_TITLE_CHANGED = 16; // 群名称变更
	private static final int MESSAGE_TYPE_GROUP_ICON_CHANGED = 17; // 群图标变更
	private static final int MESSAGE_TYPE_RECV_SUPER_CONTACT = 18;
	private static final int MESSAGE_TYPE_SENT_SUPER_CONTACT = 19;
	/**
	 * getView compares the row's view type with this value. A match skips the group avatar and
	 * shows the group-change text in the timestamp view.
	 */
	private static final int MESSAGE_TYPE_STATS_CHANGE = 20;
	private static final int MESSAGE_TYPE_STATAS_SYSTEM_MSG = 21;
	/**
	 * Loads every image and avatar in the list. Its load listener, set in the constructor, can
	 * scroll the list when a load finishes.
	 */
	private FinalBitmap mFinalBitmap;

	private boolean isGroup;
	private int mLastPosition;
	private Activity activity;
	private List<IMMessageBean> mMessageBeans;
	private LayoutInflater inflater;

	private ListView mListView;
	private int mUserColor;
	private String mUserName;
	private String mUserIcon;
	/**
	 * Shared avatar config, made round with a border in the constructor. Its default content color
	 * is overwritten before each display call, so it carries no per-row state between calls.
	 */
	private BitmapDisplayConfig mConfig;
	private TextHighLightUtil mTextHighLightUtil;
	/**
	 * Pixel widths for the shortest and longest voice bubbles, plus the width added per second
	 * between them. All three are set once in the constructor.
	 */
	private int mMaxVoiceW;
	private int mMinVoiceW;
	private int mPerLength;
	private IMCache mImCache;
	private BitmapDisplayConfig mReciveConfig;
	private BitmapDisplayConfig mSendConfig;
	/**
	 * Current user id read from preferences; a card click compares the card's cid against it.
	 */
	private String mMyId;
	/**
	 * Per-key timer table kept by the adapter.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Voice lengths in seconds. Clips shorter than 4 get the minimum width and clips longer than
	 * 60 get the maximum width.
	 */
	private final int MAX_VOICE_LENGTH = 60;
	private final int MIN_VOICE_LENGTH = 4;
	/**
	 * When set, a one-to-one received row takes its avatar url, color and name from this contact
	 * instead of from the message.
	 */
	private ContactListBean mContactListBean;

	/**
	 * The context is cast to Activity, so only an Activity may be passed. The rest of the adapter
	 * uses it both for layouts and for starting screens.
	 */
	public MessageAdapter(final Context context, String username,
			ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		mImCache = IMCache.getInstance();
		mFinalBitmap = FinalBitmap.create(context);
		mTextHighLightUtil = new TextHighLightUtil();
		mContactUrlMap = new HashMap<String, String>();
		mListView = listView;
		mReciveConfig = new BitmapDisplayConfig(context);
		mReciveConfig.setChatReceiverImg(true);
		mSendConfig = new BitmapDisplayConfig(context);
		mSendConfig.setChatSendImg(true);
		// The list is fetched once here. getCount calls size() on it directly, so it must not be
		// null.
		mMessageBeans = IMManager.getInstance()
				.getIMMessageByConversationId(username);
		mUserColor = SharedPrefrenceUtil.getInstance().getInt(
				"user_color");
		mUserName = SharedPrefrenceUtil.getInstance().getString(
				"user_name");
		mUserIcon = SharedPrefrenceUtil.getInstance().getString(
				"icon_path");
		mMyId = SharedPrefrenceUtil.getInstance().getString(
				"user_id");
		mConfig = new BitmapDisplayConfig(context);

		mFinalBitmap
				.setLoadAndDisplayListener(new FinalBitmap.LoadAndDisplayListener() {

					@Override
					public void onStartProccess() {

					}

					@Override
					public void onLoadFinished(boolean isFinish) {
						// When a bitmap load finishes and the last visible position equals
						// getCount()+1, the list jumps to the final message and the rows are
						// invalidated.
						if (mListView.getLastVisiblePosition() == getCount() + 1
								&& isFinish) {
							mListView.setSelection(getCount() - 1);
							notifyDataSetInvalidated();
						}
					}
				});
		mMinVoiceW = context.getResources().getDimensionPixelSize(
				R.dimen.min_vioce_length);
		mMaxVoiceW = context.getResources().getDimensionPixelSize(
				R.dimen.max_vioce_length);
		mConfig.setRoundIcon(true);
		mConfig.setRoundBorder(true);
		mReciveConfig.setUserIcon(false);// 联系人都是圆形头像
		mSendConfig.setUserIcon(false);// 联系人都是圆形头像
		// Integer division. For example, a minimum of 60px and a maximum of 200px give
		// (200-60)/(60-4) = 140/56 = 2px per second, because 2.5 is truncated.
		mPerLength = (mMaxVoiceW - mMinVoiceW)
				/ (MAX_VOICE_LENGTH - MIN_VOICE_LENGTH);

		activity.getResources().getDimensionPixelSize(
				R.dimen.chat_image_h);

	}

	/**
	 * Call this before rows bind if one-to-one received avatars should come from the contact
	 * rather than from each message.
	 */
	public void setContactListBean(ContactListBean mContactListBean) {
		this.mContactListBean = mContactListBean;
	}

	public int getLastItem() {
		return mLastPosition;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * Row count is the size of the conversation list, including any messages prepended later.
	 */
	public int getCount() {
		return mMessageBeans.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Returns null only when the list is null. Callers in this class use the result without a null
	 * check.
	 */
	public IMMessageBean getItem(int position) {
		if (mMessageBeans != null)
			return mMessageBeans.get(position);
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Prepends older messages into the shared list, which shifts every existing row position by
	 * the number added. It does not notify the list, so the caller must call refresh() afterwards.
	 */
	public void addListAtFirst(List<IMMessageBean> mIMMsgBeen) {
		mMessageBeans.addAll(0, mIMMsgBeen);

	}

	/**
	 * Maps message type 0 text, 2 image, 3 voice, 4 card, 5 location and 6 super contact to a
	 * received or sent id. For example, a received type 3 gives MESSAGE_TYPE_RECV_VOICE, which is
	 * 7.
	 */
	public int getItemViewType(int position) {
		IMMessageBean message = getItem(position);

		switch (message.getType()) {
		case 0:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_TXT;
			}
			return MESSAGE_TYPE_SENT_TXT;
		case 2:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_IMAGE;
			}
			return MESSAGE_TYPE_SENT_IMAGE;
		case 3:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_VOICE;
			}
			return MESSAGE_TYPE_SENT_VOICE;
		case 4:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_CARD;
			}
			return MESSAGE_TYPE_SENT_CARD;
		case 5:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_LOCATION;
			}
			return MESSAGE_TYPE_SENT_LOCATION;
		case 6:
			if (message.isRecive()) {
				return MESSAGE_TYPE_RECV_SUPER_CONTACT;
			} else {
				return MESSAGE_TYPE_SENT_SUPER_CONTACT;
			}
		// Types 7 (group status) and 1 (system) ignore direction and have one id each.
		case 7:
			return MESSAGE_TYPE_STATS_CHANGE;
		case 1:
			return MESSAGE_TYPE_STATAS_SYSTEM_MSG;
		// Unknown message types get -1.
		default:
			// not supported
			return -1;
		}
	}

	/**
	 * Covers view-type ids 0 through 21.
	 */
	public int getViewTypeCount() {
		return 22;
	}

	/**
	 * Picks the layout by message type and direction. Inflating with a null parent means the list
	 * sets the row's layout params when the row is added.
	 */
	private View createViewByMessage(IMMessageBean message, int position) {
		switch (message.getType()) {
		case 0:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(
					R.layout.row_sent_message, null);
		case 1:
			return inflater.inflate(R.layout.system_msg_layout, null);
		case 2:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_picture, null) : inflater.inflate(
					R.layout.row_sent_picture, null);
		case 3:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_voice, null) : inflater.inflate(
					R.layout.row_sent_voice, null);

		case 5:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_location, null) : inflater.inflate(
					R.layout.row_sent_location, null);
		case 4:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_card, null) : inflater.inflate(
					R.layout.row_sent_card, null);
		case 6:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_super_contact, null) : inflater
					.inflate(R.layout.row_sent_super_contact, null);
		case 7:
			return inflater.inflate(R.layout.row_group_notification_item, null);
		// Unknown types fall back to the plain text row layout.
		default:
			return message.isRecive() ? inflater.inflate(
					R.layout.row_received_message, null) : inflater.inflate(
					R.layout.row_sent_message, null);
		}
	}

	/**
	 * The list supplies a recycled convertView only from a row of the same view type, so the
	 * holder stored in its tag already matches the message type. Binding runs on every call, so
	 * each handler must reset any widget state it changes.
	 */
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IMMessageBean message = getItem(position);
		final ViewHolder holder;
		String userIcon;
		if (convertView == null) {
			convertView = createViewByMessage(message, position);
			holder = new ViewHolder();
			// Fills only the holder fields that exist in this type's layout; the remaining fields
			// stay null for that row.
			switch (message.getType()) {
			case 0:// 文本消息
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);

				// 用户名称
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);

				break;
			case 1:
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.systemTime = (TextView) convertView
						.findViewById(R.id.system_time);
				holder.systemTitle = (TextView) convertView
						.findViewById(R.id.system_title);
				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				break;
			case 2:// 图片消息
				holder.iv = ((ImageView) convertView
						.findViewById(R.id.iv_sendPicture));
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView
						.findViewById(R.id.percentage);

				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);

				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				break;
			case 3:// 语音消息

				holder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);

				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				holder.iv_read_status = (ImageView) convertView
						.findViewById(R.id.iv_unread_voice);
				break;
			case 5:// 位置消息
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_location);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);

				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				break;
			case 4:
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				holder.tv_file_name = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				holder.tv_file_size = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView
						.findViewById(R.id.msg_status);
				holder.tv_file_download_state = (TextView) convertView
						.findViewById(R.id.tv_file_state);
				holder.ll_container = (LinearLayout) convertView
						.findViewById(R.id.ll_file_container);
				holder.tv = (TextView) convertView
						.findViewById(R.id.percentage);
				holder.card_view = (TextView) convertView
						.findViewById(R.id.card_id);
				holder.contact_name_view = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.contatct_number = (TextView) convertView
						.findViewById(R.id.number);

				holder.tv_userId = (TextView) convertView
						.findViewById(R.id.tv_userid);
				break;
			// Types 6 and 7 and unlisted types fill their holder differently: type 6 uses
			// initSuperView, and the others fill only the head view.
			case 6:
				initSuperView(holder, convertView);

				break;
			default:
				holder.head_iv = (TextView) convertView
						.findViewById(R.id.iv_userhead);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds content for the current message, whether the view is new or recycled. Types 7 and
		// unknown types get no content binding here.
		switch (message.getType()) {
		case 1:// 系统消息
			handleSystemMessage(message, holder, position);
			break;
		case 0:// 文本消息
			handleTextMessage((IMTextMessageBean) message, holder, position);
			break;
		case 2:// 图片消息
			handleImageMessage(message, holder, position, convertView);
			break;
		case 3:// 语音消息
			handleVoiceMessage(message, holder, position, convertView);
			break;
		case 5:// 位置消息
			handleLocationMessage(message, holder, position, convertView);
			break;
		case 4:
			handlerCardMessage(message, holder, position, convertView);
			break;
		case 6:
			handleSuperMessage(message, holder, position);
			break;
		}
		// 处理联系人头像
		if (isGroup) {
			// In a group chat, every row except group-status rows gets an avatar and a click
			// handler.
			if (MESSAGE_TYPE_STATS_CHANGE != getItemViewType(position)) {
				if (message.isRecive()) {
					// First sighting of a sender stores the icon from the message; later rows read
					// the cached url.
					if (!mContactUrlMap.containsKey(message.getFrom())) {
						userIcon = message.getIcon();
						mContactUrlMap.put(message.getFrom(), userIcon);
					} else {
						userIcon = mContactUrlMap.get(message.getFrom());
					}
					// With no icon url, the avatar shows the name's last character on the sender's
					// background color. Otherwise the text is cleared so the loaded image shows
					// cleanly.
					if (TextUtils.isEmpty(userIcon)) {
						mConfig.setDefaultContentColor(context.getResources()
								.getColor(
										ColorUtil.getPhotoBgColor(message
												.getColor())));
						holder.head_iv.setText(""
								+ CheckUtil.getLastChar(message.getName()));
					} else {
						holder.head_iv.setText(""); // 设置背景颜色歉空内容
					}

				} else {
					// Sent rows always use the current user's icon, color and name from
					// preferences.
					userIcon = mUserIcon;
					mConfig.setDefaultContentColor(context.getResources()
							.getColor(ColorUtil.getPhotoBgColor(mUserColor)));
					holder.head_iv.setText(""
							+ CheckUtil.getLastChar(mUserName));
				}
				// Passes the url, the fallback letter and mConfig, so the color set just above
				// applies to this draw only.
				mFinalBitmap.displayDefaultBackground(holder.head_iv,
						userIcon,
						"" + CheckUtil.getLastChar(message.isRecive() ? message.getName() : mUserName), mConfig);
				headViewClick(holder.head_iv, message);
			}

		} else {
			// In a one-to-one chat, system rows show the app logo as the avatar background.
			if (message.getType() == 1) {
				holder.head_iv.setBackgroundResource(R.drawable.logo);
			} else {
				if (message.isRecive()) {
					// The contact bean takes priority over both the message data and the cache for
					// the other party's avatar.
					if (mContactListBean != null) {
						userIcon = mContactListBean.getImageUrl();
						if (TextUtils.isEmpty(userIcon)) {
							mConfig.setDefaultContentColor(context
									.getResources()
									.getColor(
											ColorUtil
													.getPhotoBgColor(mContactListBean
															.getColor())));
							holder.head_iv.setText(""
									+ CheckUtil.getLastChar(mContactListBean
											.getShowName()));
						} else {
							holder.head_iv.setText(""); // 设置背景颜色歉空内容
						}

					} else {

						// Without a contact bean, this falls back to the same per-sender cache as
						// the group branch. Unlike that branch, the letter is set even when an
						// icon url exists.
						if (!mContactUrlMap.containsKey(message.getFrom())) {
							// 内存中没有该头像时，缓存消息中的头像
							userIcon = message.getIcon();
							mContactUrlMap.put(message.getFrom(),
									message.getIcon());
						} else {
							userIcon = mContactUrlMap.get(message.getFrom());
						}
						mConfig.setDefaultContentColor(context.getResources()
								.getColor(
										ColorUtil.getPhotoBgColor(message
												.getColor())));
						holder.head_iv.setText(""
								+ CheckUtil.getLastChar(message.getName()));
					}
					mFinalBitmap.displayDefaultBackground(holder.head_iv,
							userIcon,
							""
									+ CheckUtil.getLastChar(message
											.isRecive() ? message.getName()
											: mUserName), mConfig);
					headViewClick(holder.head_iv, message);
				} else {

					// The sender's own rows here draw the avatar but do not set head_iv's text in
					// this branch.
					userIcon = mUserIcon;
					mConfig.setDefaultContentColor(context.getResources()
							.getColor(ColorUtil.getPhotoBgColor(mUserColor)));
					mFinalBitmap.displayDefaultBackground(holder.head_iv,
							userIcon,
							""
									+ CheckUtil.getLastChar(message
											.isRecive() ? message.getName()
											: mUserName), mConfig);
					headViewClick(holder.head_iv, message);
				}
			}

		}

		/** 消息发送时间* */
		TextView timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		// The first row always shows its time.
		if (position == 0) {
			timestamp.setText(DateUtils.getTimestampString(new Date(message
					.getMTime())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (DateUtils.isCloseEnough(message.getMTime(),
					getItem(position - 1).getMTime())) {
				// For later rows, the time shows when DateUtils.isCloseEnough returns true for
				// this message and the previous one; otherwise the timestamp is hidden.
				timestamp.setText(DateUtils.getTimestampString(new Date(message
						.getMTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
		}
		// Group-status rows reuse the timestamp view for their change text, replacing the time set
		// just above.
		if (MESSAGE_TYPE_STATS_CHANGE == getItemViewType(position)) {
			IMGroupTypeMessage gmessage = (IMGroupTypeMessage) message;
			timestamp.setText(gmessage.getGroupTypeContent());
			timestamp.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 头像点击
	 * */
	private void headViewClick(View view, final IMMessageBean messageBean) {
		// The listener is replaced on every bind, so a recycled avatar never opens the previous
		// row's person. Received rows open the sender as a registered contact; the user's own rows
		// open PersonDetailActivity with no extras.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (messageBean.isRecive()) {
					intent = new Intent(context, ContactInfoActivity.class);
					intent.putExtra("type_name",
							PersonType.CONTACT_REGISTERED.value());
					intent.putExtra("userId", messageBean.getFrom());

				} else {
					intent = new Intent(context, PersonDetailActivity.class);

				}
				context.startActivity(intent);

			}
		});
	}

	/**
	 * Fills title, body and a month-day date built with SimpleDateFormat in the default locale.
	 * Any exception is swallowed, which can leave the row partly filled.
	 */
	private void handleSystemMessage(IMMessageBean message,
			com.cloud.addressbook.modle.adapter.MessageAdapter.ViewHolder holder,
			int position) {
		IMServiceMessageBean imServiceMessageBean = (IMServiceMessageBean) message;
		try {
			holder.systemTitle.setText(imServiceMessageBean.getMsgtitle());
			holder.tv.setText(imServiceMessageBean.getmContent());
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			holder.systemTime.setText(format.format(new Date(imServiceMessageBean.getMsgtime())));
		} catch (Exception e) {
		}
	}

	private void initSuperView(ViewHolder holder, View convertView) {
		holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
		holder.titleTextView = (TextView) convertView
				.findViewById(R.id.tv_title);
		holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
		holder.head_iv = (TextView) convertView.findViewById(R.id.iv_userhead);
		holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

		// 用户名称
		holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);

		holder.superView = (RelativeLayout) convertView
				.findViewById(R.id.super_layout);

	}

	/**
	 * Builds "code<TAB>number<TAB>[city]" from mobile info. The code prefers ac over cc and is
	 * blanked when it is 0086, +86 or 86. For example, ac "", cc "+86" and city "Town" give the
	 * number from CheckUtil.getPureNumber, a tab, then "[Town]". Without mobile info, "+86 123456"
	 * becomes "123456" by taking the text after the first space.
	 */
	String getSecondColumnContent(ContactListBean mCuringBean) {

		String center = "";
		if (mCuringBean.getMobileinfo() != null) {

			String cityString = "";
			if (!TextUtils.isEmpty(CheckUtil.checkNull(mCuringBean
					.getMobileinfo().getCity()))) {
				cityString = "[" + mCuringBean.getMobileinfo().getCity() + "]";
			}

			String countryCode = TextUtils.isEmpty(mCuringBean.getMobileinfo()
					.getAc()) ? mCuringBean.getMobileinfo().getCc() : mCuringBean
					.getMobileinfo().getAc();
			if (!TextUtils.isEmpty(countryCode)) {
				if (countryCode.equals("0086") || countryCode.equals("+86")
						|| countryCode.equals("86")) {
					countryCode = "";
				}
			}

			String phone = TextUtils.isEmpty(mCuringBean.getMobileinfo()
					.getPc()) ? mCuringBean.getMobileinfo().getPhone()
					: mCuringBean.getMobileinfo().getPc();

			String mobilePhone = CheckUtil
					.checkNull(CheckUtil.getPureNumber(phone));
			center = (TextUtils.isEmpty(countryCode) ? "" : countryCode + "\t")
					+ mobilePhone + "\t" + cityString;
		} else if (!TextUtils.isEmpty(mCuringBean.getMobile())) {
			center = CheckUtil.checkNull(mCuringBean.getMobile());
			if (center.startsWith("0086") || center.startsWith("+86")
					|| center.startsWith("86")) {
				if (center.contains(" ")) {
					center = center.split(" ")[1];
				}

			}
		}
		return center;
	}

	/**
	 * Draws the card's avatar with the card's own color and letter, then its number and name. The
	 * click routing is rebuilt on each bind; any exception during binding is printed and the row
	 * stays as far as it got.
	 */
	private void handlerCardMessage(final IMMessageBean message,
			ViewHolder holder, int position, View view) {
		final IMCardMessageBean imCardMessageBean = (IMCardMessageBean) message;
		try {
			mConfig.setDefaultContentColor(context.getResources()
					.getColor(ColorUtil
							.getPhotoBgColor(imCardMessageBean.getCardIconColor())));
			mFinalBitmap.displayDefaultBackground(holder.card_view,
					imCardMessageBean.getCardHeadImage(), ""
							+ CheckUtil.getLastChar(imCardMessageBean.getUserName()),
					mConfig);
			holder.contatct_number.setText(imCardMessageBean.getMobileTel());

			holder.contact_name_view.setText(imCardMessageBean.getUserName());

			holder.ll_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String uid = imCardMessageBean.getUserId();
					String id = imCardMessageBean.getContactId();
					int color = imCardMessageBean.getColor();
					String cid = imCardMessageBean.getCid();
					Intent intent;
					// A card whose cid equals the current user opens the user's own business card;
					// the null check comes first so a missing cid falls through.
					if (cid != null && cid.equals(mMyId)) {
						intent = new Intent(context, UserBizCardActivity.class);

					} else {
						intent = new Intent(context, ContactInfoActivity.class);
						// When uid is the current user, the card is one of the user's contacts: a
						// real cid (not empty and not the text "null") opens a registered contact,
						// otherwise an unregistered one. Both paths pass contact_id and color.
						if (!TextUtils.isEmpty(uid)
								&& uid.equals(SharedPrefrenceUtil.getInstance()
										.getString("user_id"))) {
							if (!TextUtils.isEmpty(cid)&&!cid.equals("null")) {
								intent.putExtra("userId", cid);
								intent.putExtra("type_name",
										PersonType.CONTACT_REGISTERED.value());
							} else {
								intent.putExtra("type_name",
										PersonType.CONTACT_UNREGISTERED.value());
							}
							intent.putExtra("contact_id", id);
							intent.putExtra("int_value_key", color);
						} else if (!TextUtils.isEmpty(uid)
								&& !uid.equals(SharedPrefrenceUtil.getInstance()
										.getString("user_id"))
								&& TextUtils.isEmpty(cid)) {
							intent.putExtra("type_name",
									PersonType.STRANGER_UNREGISTERED.value());
							intent.putExtra("userId", uid);
							intent.putExtra("contact_id", id);

							intent.putExtra("int_value_key", color);
						} else {
							intent.putExtra("userId", cid);
							intent.putExtra("type_name",
									PersonType.CONTACT_REGISTERED.value());
						}

					}
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * SmileUtils turns the text into a Spannable with emoticon images; the status widgets are then
	 * updated.
	 */
	private void handleTextMessage(IMTextMessageBean message, ViewHolder holder,
			final int position) {
		Spannable span = SmileUtils
				.getSmiledText(context, (message).getText());
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		isShowProgressBar(message, holder);
	}

	/**
	 * Only sent messages change the widgets. Status 0 hides both, 1 shows the status icon, and 2
	 * shows the progress bar. Any other status leaves the visibility as the recycled view had it.
	 */
	private void isShowProgressBar(IMMessageBean message, ViewHolder holder) {
		if (!message.isRecive()) {// 已读已送达
			switch (message.getStatus()) {
			case 0:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case 1:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.pb.setVisibility(View.VISIBLE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * s holds {start, end} pairs, and a pair with -1 in either slot is skipped. For example,
	 * content "abcdef" with s = {{1,3},{-1,2}} colors only "bc" green. Indices must fall inside
	 * content, or setSpan throws.
	 */
	private void setContentColor(String content, TextView textView, int[][] s) {
		if (content == null || TextUtils.isEmpty(content)) {
			textView.setText("");
			return;
		}

		if (s == null) {
			textView.setText(content);
			return;
		}
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		for (int i = 0; i < s.length; i++) {
			if (s[i][0] != -1 && s[i][1] != -1) {
				style.setSpan(new ForegroundColorSpan(activity.getResources()
						.getColor(R.color.green)), s[i][0], s[i][1],
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(style);
	}

	/**
	 * The click opens AppMasterCalculationActivity with the message uid. Text is split on "~" and
	 * rendered only when there are exactly two parts: the first part becomes the title and the
	 * second the highlighted body.
	 */
	private void handleSuperMessage(final IMMessageBean message,
			ViewHolder holder, int position) {
		final IMSuperMessageBean superMessage = (IMSuperMessageBean) message;
		holder.superView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,
						AppMasterCalculationActivity.class);
				it.putExtra("uid", superMessage.getUid());
				context.startActivity(it);
			}
		});
		if (!TextUtils.isEmpty(superMessage.getText())) {
			String[] s = superMessage.getText().split("~");
			if (s != null && s.length == 2) {
				holder.titleTextView.setText(s[0]);
				// Highlight indices come from the raw second part but are applied to
				// replaceString's output, so the two TextHighLightUtil calls must agree on
				// positions.
				int[][] colorIndex = mTextHighLightUtil.getColorIndex(s[1]);
				holder.tv.setText(superMessage.getText());

				setContentColor(mTextHighLightUtil.replaceString(s[1]),
						holder.tv, colorIndex);
			}
		}
		isShowProgressBar(message, holder);
	}

	/**
	 * Tags the progress bar with the row position. The long-click listener returns true, which
	 * consumes long presses on the picture.
	 */
	private void handleImageMessage(final IMMessageBean message,
			ViewHolder holder, final int position, View convertView) {
		holder.pb.setTag(position);
		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		IMImageMessageBean imageMessageBean = (IMImageMessageBean) message;
		String filePath = imageMessageBean.getUrl();
		showImageView(filePath, holder.iv, filePath, message);
		holder.iv.setVisibility(View.VISIBLE);
		// Sent images tie the percentage text to the progress bar: both show only while status is
		// 2. Received images just hide the bar.
		if (!message.isRecive()) {// 已读已送达
			switch (message.getStatus()) {
			case 0:
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case 1:
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.staus_iv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
				holder.tv.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			holder.pb.setVisibility(View.GONE);
		}

	}

	/**
	 * Scales the bubble width with the clip length. With 60px minimum and 2px per second, a
	 * 10-second clip gets 2*(10-4)+60 = 72px, a 70-second clip gets the maximum and a 2-second
	 * clip gets the minimum. A length of 0 leaves the recycled width unchanged.
	 */
	private void handleVoiceMessage(IMMessageBean message, ViewHolder holder,
			final int position, View convertView) {

		IMVoiceMessageBean voiceBody = (IMVoiceMessageBean) message;
		// Shows seconds followed by a double-quote mark, for example 10".
		holder.tv.setText(voiceBody.getTime() + "\"");

		long length = voiceBody.getTime();
		if (length != 0) {
			int tvW = this.mMaxVoiceW;
			if (length > MAX_VOICE_LENGTH) {
				tvW = this.mMaxVoiceW;
			} else if (length < MIN_VOICE_LENGTH) {
				tvW = mMinVoiceW;
			} else {
				tvW = (int) (mPerLength * (length - MIN_VOICE_LENGTH) + mMinVoiceW);
			}
			ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
			params.width = tvW;
			holder.iv.setLayoutParams(params);
		}

		// Unlike isShowProgressBar, these status rules run for received voice rows too.
		switch (message.getStatus()) {
		case 0:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
			break;
		case 1:
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.pb.setVisibility(View.VISIBLE);
			holder.staus_iv.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Looks up tv_location directly, which is the same view the holder keeps in tv. A tap opens
	 * ScreenShotActivity with latitude, longitude and address.
	 */
	private void handleLocationMessage(IMMessageBean message,
			ViewHolder holder, final int position, View convertView) {
		TextView locationView = ((TextView) convertView
				.findViewById(R.id.tv_location));
		final IMLocatinBean imLocatinBean = (IMLocatinBean) message;

		locationView.setText(imLocatinBean.getAddress());

		locationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScreenShotActivity.class);
				intent.putExtra("latitude", imLocatinBean.getLatitude());
				intent.putExtra("longitude", imLocatinBean.getLongitude());
				intent.putExtra("address", imLocatinBean.getAddress());
				activity.startActivity(intent);

			}
		});

		if (!imLocatinBean.isRecive()) {
			switch (imLocatinBean.getStatus()) {
			case 0:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case 1:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;

			// Status 2 shows the progress bar but leaves the status icon's visibility as it was.
			case 2:
				holder.pb.setVisibility(View.VISIBLE);
				break;

			}
		}

	}

	/**
	 * Received and sent images use separate configs, each flagged in the constructor for its chat
	 * side. Always returns true.
	 */
	private boolean showImageView(final String thumbernailPath,
			final ImageView iv, final String imageUrl,
			final IMMessageBean message) {

		BitmapDisplayConfig config;
		if (message.isRecive()) {
			config = mReciveConfig;
		} else {
			config = mSendConfig;
		}
		mFinalBitmap.display(iv, imageUrl, config);

		// 跳转到显示原图界面
		iv.setClickable(true);
		// The tap opens UserIconActivity with the bean, and the activity must be a BaseActivity.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMImageMessageBean imgBody = (IMImageMessageBean) message;
				CheckUtil.getStringImageFileEnd(imgBody.getUrl());
				Intent intent = new Intent(activity, UserIconActivity.class);
				BaseActivity baseActivity = (BaseActivity) activity;
				intent.putExtra("msg_tag", imgBody);

				String[] urls = imgBody.getUrl().split("/");
				intent.putExtra("from_easemob", urls[urls.length - 2] + "/"
						+ urls[urls.length - 1]);
				intent.putExtra(baseActivity.getIntentValueTag(), imageUrl);
				baseActivity.startActivity(intent);
			}
		});
		return true;
	}

	/**
	 * Opens ScreenShotActivity for a fixed point and address, with the same extras the location
	 * row's own click passes.
	 */
	class MapClickListener implements View.OnClickListener {
		LatLng location;
		String address;

		public MapClickListener(LatLng loc, String address) {
			location = loc;
			this.address = address;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ScreenShotActivity.class);
			intent.putExtra("latitude", location.latitude);
			intent.putExtra("longitude", location.longitude);
			intent.putExtra("address", address);
			activity.startActivity(intent);
		}
	}

	/**
	 * Caches child views for one inflated row and is stored in its tag. Only fields for that row's
	 * message type are assigned; reading any other field gives null.
	 */
	public static class ViewHolder {
		TextView head_iv;
		TextView card_view;
		TextView contact_name_view;
		TextView contatct_number;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv, iv, iv_read_status;

		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		LinearLayout ll_container;
		LinearLayout container_status_btn;

		TextView tv_delivered;
		ImageView playBtn;
		TextView timeLength;
		TextView size;

		TextView tv_userId;
		TextView tv_ack;

		TextView titleTextView;
		RelativeLayout superView;

		TextView systemTime;
		TextView systemTitle;

	}
}
