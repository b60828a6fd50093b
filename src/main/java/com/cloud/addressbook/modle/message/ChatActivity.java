package com.cloud.addressbook.modle.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.manager.MessageReciveChangeCallBack;
import com.cloud.addressbook.im.manager.MessageStatusChangeCallBack;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.MessageAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.contactscard.ShareContactActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.LocationUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.voice.RecordButton;
import com.cloud.addressbook.widget.ui.XListView;
import com.common.im.bean.Conversation;
import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMImageMessageBean;
import com.common.im.bean.IMLocatinBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMSuperMessageBean;
import com.common.im.bean.IMTextMessageBean;
import com.common.im.bean.IMVoiceMessageBean;
import com.common.im.dao.MessageDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面：单聊（chatType 1，会话 id 为对方用户 id）和群聊（chatType 2，会话 id 为群 id）。
 * 消息的收发和缓存都由 IMManager 完成；可发文字、图片（相册、拍照）、按住录的语音、名片和位置，
 * 也发送从别处转来的图片（image、msg_tag）、名片（shared_card）和超级联系人分享（shared_super_contact）
 */
public class ChatActivity extends BaseTitleActivity implements View.OnClickListener,
		MessageReciveChangeCallBack, MessageStatusChangeCallBack {

	protected static final String TAG = ChatActivity.class.getSimpleName();
	/**
	 * Request codes tell onActivityResult which picker returned; each must stay distinct.
	 */
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CARD = 3;
	/** MessageFragment 打开系统消息会话时 intentValue 为 10：只能看，不能回复 */
	private static final int SYSTEM_CONVERSATION = 10;

	private XListView mListView;
	private EditText mInputEditText;
	private RecordButton mRecordButton;
	private Button mModeButton;
	private View mMoreLayout;
	private MessageAdapter mAdapter;
	private NotifyDialog mResendDialog;
	private String mConversationId;
	private String mNickname;
	private String mIcon;
	private boolean isGroup;
	private ContactListBean mContact;
	private String mMyId;
	/** 由系统重建时不再重发打开时带来的分享内容 */
	private boolean isRestored;
	private boolean isShowing;
	private LocationUtil mLocationUtil;
	private MediaPlayer mPlayer;
	private IMVoiceMessageBean mPlayingVoice;

	/** 群名称、头像修改或聊天记录被清空（message_status_changed） */
	private BroadcastReceiver mChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the conversation has no name the current title is kept; the message list is
			// refreshed either way.
			Conversation conversation = IMManager.getInstance().getConversationById(mConversationId);
			if (conversation != null && !TextUtils.isEmpty(conversation.getName())) {
				mNickname = conversation.getName();
				setBaseTitle(mNickname);
			}
			mAdapter.refresh();
		}
	};

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		// A non-null state means the system recreated the screen, so the share extras in the old
		// intent are not sent a second time.
		isRestored = savedInstanceState != null;
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
		Intent intent;
		if (isGroup) {
			intent = new Intent(getActivity(), GroupMessageSettingActivity.class);
			intent.putExtra("groupId", mConversationId);
		} else {
			intent = new Intent(getActivity(), MessageSettingActivity.class);
			intent.putExtra("nickname", mNickname);
			intent.putExtra("contactId", mConversationId);
			intent.putExtra("contact", mContact);
		}
		startActivity(intent);
	}

	@Override
	protected void initView() {
		// Read before openConversation, because prepare() stamps every outgoing message with this
		// id.
		mMyId = SharedPrefrenceUtil.getInstance().getString("user_id");
		mListView = (XListView) findViewById(R.id.chat_listView);
		mInputEditText = (EditText) findViewById(R.id.et_sendmessage);
		mRecordButton = (RecordButton) findViewById(R.id.btn_press_to_speak);
		mModeButton = (Button) findViewById(R.id.btn_set_mode);
		mMoreLayout = findViewById(R.id.more_layout);
		int[] buttons = { R.id.btn_set_mode, R.id.btn_more, R.id.btn_send, R.id.btn_picture,
				R.id.btn_take_picture, R.id.btn_card, R.id.btn_location };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		setRightButtonName(R.string.message_settings);
		mResendDialog = new NotifyDialog(getActivity());
		mResendDialog.setDialogContent(R.string.s2_resend_message);
		bindListener();
		// These two callbacks and the receiver are removed in onDestroy; add and remove must stay
		// paired.
		IMManager.getInstance().addMessageMessageReciveCallBack(this);
		IMManager.getInstance().addMessageStatusCallBack(this);
		registerReceiver(mChangedReceiver, new IntentFilter("message_status_changed"));
		// Runs last because it needs the views, the dialog and mMyId set above.
		openConversation(getIntent());
	}

	private void bindListener() {
		// 下拉载入更早的记录
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The oldest loaded message is the anchor for loading 20 earlier ones; with an
				// empty list the current time is used.
				long time = mAdapter.getCount() > 0 ? mAdapter.getItem(0).getMTime() : System.currentTimeMillis();
				List<IMMessageBean> earlier = IMManager.getInstance().searchMoreMessage(time, 20, mConversationId);
				mAdapter.addListAtFirst(earlier);
				mAdapter.refresh();
				mListView.stopRefresh();
				// Selecting the count just loaded keeps the message that was on top before in
				// view. With 20 loaded, item 20 is the old first message.
				mListView.setSelection(earlier.size());
			}

			@Override
			public void onLoadMore() {
			}
		});
		// 点发送失败的消息重发，点语音播放
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof IMMessageBean)) {
					return;
				}
				final IMMessageBean message = (IMMessageBean) item;
				// Only own messages with status 1 offer a resend. A failed voice message therefore
				// asks to resend instead of playing.
				if (!message.isRecive() && message.getStatus() == 1) {
					// The listener is replaced on every click, so the dialog always resends the
					// message tapped last.
					mResendDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
						@Override
						public void onLeftDialogButtonClick() {
						}

						@Override
						public void onRightDialogButtonClick() {
							resend(message);
						}
					});
					mResendDialog.show();
				} else if (message instanceof IMVoiceMessageBean) {
					playVoice((IMVoiceMessageBean) message);
				}
			}
		});
		mRecordButton.setRecordStatusLinstener(new RecordButton.RecordStatusLinstener() {
			@Override
			public String startRecord() {
				mRecordButton.setText(R.string.s2_release_to_end);
				// The directory must exist before the recorder writes the returned name, which is
				// VOICE_DIR followed by the current milliseconds.
				new File(Environment.getExternalStorageDirectory(), MessageAdapter.VOICE_DIR).mkdirs();
				return MessageAdapter.VOICE_DIR + System.currentTimeMillis();
			}

			@Override
			public void stop(boolean isTooShort, String filename, long duringTime) {
				mRecordButton.setText(R.string.s2_press_to_speak);
				if (isTooShort) {
					ToastUtil.showMsg(R.string.s2_voice_too_short);
				} else {
					IMVoiceMessageBean voice = new IMVoiceMessageBean();
					// Voice content is {"url": file name, "time": recorded duration}.
					voice.setContent(toJson("url", filename, "time", duringTime));
					send(voice);
				}
			}

			@Override
			public void cannel() {
				mRecordButton.setText(R.string.s2_press_to_speak);
			}
		});
	}

	/** 读取打开会话的 extras，显示该会话的消息，再发出带来的分享内容 */
	private void openConversation(Intent intent) {
		// A missing chatType counts as single chat; only 2 means group.
		isGroup = intent.getIntExtra("chatType", 1) == 2;
		mConversationId = intent.getStringExtra("conversation_id");
		// conversation_id wins; contactId is only the fallback for callers that pass that extra
		// instead.
		if (TextUtils.isEmpty(mConversationId)) {
			mConversationId = intent.getStringExtra("contactId");
		}
		mNickname = intent.getStringExtra("nickname");
		mIcon = intent.getStringExtra("conversation_image");
		Serializable contact = intent.getSerializableExtra("contact");
		mContact = contact instanceof ContactListBean ? (ContactListBean) contact : null;
		// Group chats keep mContact null; single chats look up the registered contact by the
		// conversation id.
		if (mContact == null && !isGroup) {
			mContact = ContactManager.getInstance().getRegisterContact(mConversationId);
		}
		// 同时载入会话表，MessageAdapter 取消息前它必须已载入
		Conversation conversation = IMManager.getInstance().getConversationById(mConversationId);
		// Title fallback order is the nickname extra, then the conversation name, then the
		// contact's display name. It may stay null.
		if (TextUtils.isEmpty(mNickname)) {
			if (conversation != null) {
				mNickname = conversation.getName();
			} else if (mContact != null) {
				mNickname = mContact.getShowName();
			}
		}
		setBaseTitle(mNickname);
		// Read-only mode hides both the input bar and the settings button.
		boolean readOnly = intent.getIntExtra(getIntentValueTag(), 0) == SYSTEM_CONVERSATION;
		findViewById(R.id.bar_bottom).setVisibility(readOnly ? View.GONE : View.VISIBLE);
		mMoreLayout.setVisibility(View.GONE);
		setLeftAndRightButtonIsVisibale(true, !readOnly);
		showMessages();
		// Share extras are sent only on a fresh open or a new intent, never after recreation.
		if (!isRestored) {
			sendShared(intent);
		}
	}

	private void showMessages() {
		mAdapter = new MessageAdapter(this, mConversationId, mListView);
		mAdapter.setGroup(isGroup);
		mAdapter.setContactListBean(mContact);
		mListView.setAdapter(mAdapter);
		// Selecting the count scrolls to the newest message.
		mListView.setSelection(mAdapter.getCount());
	}

	private void sendShared(Intent intent) {
		// Only the first matching share kind is sent: forwarded image, then image path, then super
		// contact, then card. An intent with none of them sends nothing, because sendCard ignores
		// null.
		Serializable message = intent.getSerializableExtra("msg_tag");
		String image = intent.getStringExtra("image");
		if (message instanceof IMImageMessageBean) {
			// 转发图片：内容里已是服务器上的地址，原样再发
			IMImageMessageBean forward = new IMImageMessageBean((IMImageMessageBean) message);
			// Id reset to 0 so the copy does not carry the forwarded message's id.
			forward.setId(0);
			prepare(forward);
			IMManager.getInstance().resendMessage(forward, mConversationId);
			showLastMessage();
		} else if (!TextUtils.isEmpty(image)) {
			sendImage(image);
		} else if (intent.getBooleanExtra("shared_super_contact", false)) {
			IMSuperMessageBean superMessage = new IMSuperMessageBean();
			// The super contact text travels in the same intentValue extra that otherwise marks
			// the system conversation.
			superMessage.setText(intent.getStringExtra(getIntentValueTag()));
			superMessage.setUid(mMyId);
			send(superMessage);
		} else {
			sendCard(intent.getSerializableExtra("shared_card"));
		}
	}

	/** 名片：联系人（ContactListBean）或自己的名片（UserBean）；userId 为发名片的人 */
	private void sendCard(Serializable card) {
		String content;
		// Sharing your own card carries no contactId, and its color is your own user_color.
		if (card instanceof UserBean) {
			UserBean user = (UserBean) card;
			content = toJson("userId", mMyId, "cid", user.getId(), "userName", user.getUsername(),
					"mobileTel", user.getMobile(), "cardHeadImage", user.getImage(),
					"cardIconColor", SharedPrefrenceUtil.getInstance().getInt("user_color"));
		} else if (card instanceof ContactListBean) {
			ContactListBean bean = (ContactListBean) card;
			content = toJson("userId", mMyId, "cid", bean.getCid(), "contactId", bean.getId(),
					"userName", bean.getShowName(), "mobileTel", bean.getMobile(),
					"cardHeadImage", bean.getImageUrl(), "cardIconColor", bean.getColor());
		} else {
			// Any other type, including null, sends nothing.
			return;
		}
		IMCardMessageBean cardMessage = new IMCardMessageBean();
		cardMessage.setContent(content);
		send(cardMessage);
	}

	private void sendImage(String path) {
		IMImageMessageBean imageMessage = new IMImageMessageBean();
		imageMessage.setUrl(path);
		send(imageMessage);
	}

	private void sendLocation() {
		ToastUtil.showMsg(R.string.s2_locating);
		// LocationUtil and its listener are created once and reused on later taps.
		if (mLocationUtil == null) {
			mLocationUtil = new LocationUtil(getActivity());
			mLocationUtil.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					// A null result or a non-zero error code only shows a toast; no message is
					// sent.
					if (location == null || location.getAMapException().getErrorCode() != 0) {
						ToastUtil.showMsg(R.string.get_location_failed);
						return;
					}
					IMLocatinBean locationMessage = new IMLocatinBean();
					locationMessage.setContent(toJson("latitude", location.getLatitude(),
							"longitude", location.getLongitude(), "address",
							CheckUtil.checkNull(location.getCity()) + CheckUtil.checkNull(location.getDistrict())));
					send(locationMessage);
				}

				@Override
				public void onLocationChanged(Location location) {
				}
			});
		}
		mLocationUtil.requestLocationOnce();
	}

	private void send(IMMessageBean message) {
		// prepare must come first so the message carries sender, target and status, and the
		// conversation exists before IMManager stores it.
		prepare(message);
		IMManager.getInstance().sendMessage(message);
		showLastMessage();
	}

	/** 发出的消息都带上会话信息，状态为发送中；会话还不存在时先建好，名称和头像取打开时带来的 */
	private void prepare(IMMessageBean message) {
		message.setFrom(mMyId);
		message.setTo(mConversationId);
		message.setName(mNickname);
		message.setGroupMessage(isGroup);
		message.setColor(SharedPrefrenceUtil.getInstance().getInt("user_color"));
		message.setRecive(false);
		// Status 2 is sending; status 1 is failed, as the resend check shows.
		message.setStatus(2);
		// Created only when missing, using the name and icon from the opening extras, so an
		// existing conversation keeps its own.
		if (IMManager.getInstance().getConversationById(mConversationId) == null) {
			Conversation conversation = new Conversation();
			conversation.setId(mConversationId);
			conversation.setName(mNickname);
			conversation.setIcon(mIcon);
			conversation.setGroup(isGroup);
			IMManager.getInstance().createConversation(conversation);
		}
	}

	/** 发送失败的消息从记录中去掉，重发后作为最新一条加在末尾 */
	private void resend(IMMessageBean message) {
		Conversation conversation = IMManager.getInstance().getConversationById(mConversationId);
		if (conversation != null && conversation.getImMessageBeans() != null) {
			// The failed copy is taken out of memory and the database before resending, so it does
			// not appear twice. showMessages then rebuilds the list with it at the end.
			conversation.getImMessageBeans().remove(message);
		}
		new MessageDao(getActivity()).deleteMessages(message);
		message.setStatus(2);
		IMManager.getInstance().resendMessage(message, mConversationId);
		showMessages();
	}

	private void showLastMessage() {
		mAdapter.refresh();
		mListView.setSelection(mAdapter.getCount());
	}

	/** 再点正在播放的语音则停止 */
	private void playVoice(IMVoiceMessageBean voice) {
		// Compared before stopVoice, which clears mPlayingVoice. Tapping the playing voice only
		// stops it, and an empty URL stops without playing.
		boolean playing = voice == mPlayingVoice;
		stopVoice();
		if (playing || TextUtils.isEmpty(voice.getUrl())) {
			return;
		}
		mPlayingVoice = voice;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(voice.getUrl());
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			// Playback starts in onPrepared; on completion the player is released.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// If setDataSource fails, the player is released and nothing plays.
			stopVoice();
		}
	}

	private void stopVoice() {
		if (mPlayer != null) {
			mPlayer.release();
			// Nulled so later stopVoice calls, including onDestroy, do nothing.
			mPlayer = null;
		}
		mPlayingVoice = null;
	}

	/** 键值对组成消息内容 JSON */
	private static String toJson(Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			// Arguments must alternate String key and value. An odd count throws
			// ArrayIndexOutOfBoundsException. On JSONException the pairs put so far are still
			// returned.
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_mode:
			// 语音和键盘输入切换
			boolean voice = mRecordButton.getVisibility() != View.VISIBLE;
			mRecordButton.setVisibility(voice ? View.VISIBLE : View.GONE);
			mInputEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
			mModeButton.setText(voice ? R.string.s2_keyboard : R.string.s2_voice);
			break;
		case R.id.btn_more:
			mMoreLayout.setVisibility(mMoreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_send:
			String text = mInputEditText.getText().toString();
			// Whitespace-only input is not sent; sent text keeps its original spacing.
			if (!TextUtils.isEmpty(text.trim())) {
				IMTextMessageBean textMessage = new IMTextMessageBean();
				textMessage.setText(text);
				send(textMessage);
				mInputEditText.setText("");
			}
			break;
		case R.id.btn_picture:
			mMoreLayout.setVisibility(View.GONE);
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_PICTURE);
			break;
		case R.id.btn_take_picture:
			mMoreLayout.setVisibility(View.GONE);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_card:
			// 选一个联系人发名片，结果放在 shared_card 里返回
			mMoreLayout.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), ShareContactActivity.class);
			intent.putExtra(ShareContactActivity.FROM_MESSAGE, true);
			intent.putExtra(ShareContactActivity.CURRENT_REGIST_ID, mConversationId);
			startActivityForResult(intent, REQUEST_CARD);
			break;
		case R.id.btn_location:
			mMoreLayout.setVisibility(View.GONE);
			sendLocation();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PICTURE:
			// A URI that resolves to no path sends nothing.
			String path = data.getData() == null ? null : ImageUtil.getRealPathFromURI(data.getData(), getActivity());
			if (!TextUtils.isEmpty(path)) {
				sendImage(path);
			}
			break;
		case REQUEST_CAMERA:
			// 不指定输出文件，相机把照片放在 data 里，存到缓存目录后发送
			Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				// External cache can be null when storage is unavailable, so the internal cache is
				// used. The file name is the current milliseconds plus ".jpg".
				File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
				String file = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
				ImageUtil.saveImageToLocal(bitmap, file);
				sendImage(file);
			}
			break;
		case REQUEST_CARD:
			// sendCard ignores anything that is not a contact or user card.
			sendCard(data.getSerializableExtra("shared_card"));
			break;
		}
	}

	/** 在聊天中再次分享（图片、名片）时复用本界面 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, and clearing isRestored lets its share
		// extras be sent.
		setIntent(intent);
		isRestored = false;
		openConversation(intent);
	}

	@Override
	public void messageRecive(final IMMessageBean imMessageBean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Other conversations' messages are ignored. Unread is reset only while the screen
				// is between onResume and onPause.
				if (mConversationId != null && mConversationId.equals(imMessageBean.getConversationId())) {
					if (isShowing) {
						IMManager.getInstance().resetConversationUnReadCount(mConversationId);
					}
					showLastMessage();
				}
			}
		});
	}

	@Override
	public void messageStatusChange() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		// The count is cleared because the user is now looking at this conversation.
		IMManager.getInstance().resetConversationUnReadCount(mConversationId);
		// IMManager 只给最后打开的会话续上新消息、清空记录时也只清它，回到本界面时按本会话重新取
		showMessages();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShowing = false;
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registrations in initView.
		IMManager.getInstance().removeReciveMessageCallBack(this);
		IMManager.getInstance().removeStatusMessageCallBack(this);
		unregisterReceiver(mChangedReceiver);
		stopVoice();
		if (mLocationUtil != null) {
			mLocationUtil.stopLocation();
		}
	}
}
