/*
 * Shows and edits the settings of one group chat, picked by the "groupId" intent extra. initView
 * posts that id to the server, and a background parser turns the reply into a GroupChatBean and a
 * member list; only after that do the views get filled, the member grid get built and the click
 * and check listeners get bound. Checkbox changes are packed into one bit code and posted back,
 * while icon changes go through a pick-or-shoot and crop flow and then a multipart upload. Child
 * screens report back through onActivityResult. Most changes also send a "message_status_changed"
 * broadcast whose change_type tells listeners what changed.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.im.bean.User;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.mine.PersonDetailActivity;
import com.cloud.addressbook.modle.mine.UserIconActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.common.im.bean.Conversation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageSettingActivity extends BaseTitleActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, BottomDialog.OnBottomButtonClick {

	protected static final String TAG = GroupMessageSettingActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them (EDITE_USER_ICON
	 * is used for the user's own profile screen).
	 */
	public static final int TITLE_INTENT = 1;
	public static final int DELETE_INTENT = 2;
	public static final int SELECT_INTENT = 3;
	/**
	 * Action of the broadcast sent with no extras after a settings edit succeeds.
	 */
	public static final String SEND_MESSAGE_ACTION = "send_message_action";
	public static final int EDITE_USER_ICON=11;

	private LinearLayout mSelectPersonLayout;
	private LinearLayout mClearChatLayout;
	private RelativeLayout mGroupNameLayout;
	private CheckBox mSaveAdrress;
	private CheckBox mTopMessage;
	private CheckBox mRecieveMessage;
	private BottomDialog mBaseButtonDialog;
	private PictureCutUtil mPictureCutUtil;
	private NotifyDialog mDialog;
	private TextView mGroupNameView;
	private Conversation mConversation;
	private GroupChatBean mGroupChatBean;
	private BitmapDisplayConfig mConfig;

	private ImageView mGroupIconImage;
	private FinalBitmap mFinalBitmap;
	private Button mLogoutButton;
	private ArrayList<User> mUsers;
	private LinearLayout mSaveAddressLayout;
	private LinearLayout mIconLayout;
	/**
	 * True when the group's owner id equals the stored "user_id"; it decides the button texts and
	 * whether the delete cell and save-to-address row are shown.
	 */
	private boolean isOwner;
	/**
	 * The owner's entry, taken out of mUsers and put back at index 0; kept so a delete-members
	 * result can be given the owner again.
	 */
	private User mOwner;
	/**
	 * Local path of the picked or cropped picture that postImage uploads.
	 */
	private String mPath;
	private LinearLayout mLocalLayout;

	private String mGroupId;
	/**
	 * Current group icon URL, read when the icon is tapped, so it picks up an icon uploaded later.
	 */
	private String mImage;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_setting_layout);
		// One shared round-icon config for the group icon and every member avatar; addPerson
		// overwrites its default color for each member.
		mConfig = new BitmapDisplayConfig(this);
		mConfig.setRoundIcon(true);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	/**
	 * Called only from the load success callback, after initItem, so the setChecked calls made
	 * while filling the form do not post settings edits.
	 */
	protected void bindListener() {
		mLogoutButton.setOnClickListener(this);
		mGroupNameLayout.setOnClickListener(this);
		mClearChatLayout.setOnClickListener(this);
		mSelectPersonLayout.setOnClickListener(this);
		mSaveAdrress.setOnCheckedChangeListener(this);
		mTopMessage.setOnCheckedChangeListener(this);
		mRecieveMessage.setOnCheckedChangeListener(this);
		mBaseButtonDialog.setOnBottomButtonClick(this);
		mIconLayout.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		mGroupId = getIntent().getStringExtra("groupId");
		mFinalBitmap = FinalBitmap.create(getActivity());
		setBaseTitle(R.string.message_settings);
		mPictureCutUtil = new PictureCutUtil(this);
		mDialog = new NotifyDialog(getActivity());
		mBaseButtonDialog = new BottomDialog(this);
		// Button order matters: onButtonClick maps index 0 to the gallery and 1 to the camera.
		mBaseButtonDialog.addButtons(R.string.select_in_piture,
				R.string.select_in_camera);
		mSelectPersonLayout = (LinearLayout) findViewById(R.id.person_icon_layout);
		mClearChatLayout = (LinearLayout) findViewById(R.id.clear_chat_layout);
		mGroupNameLayout = (RelativeLayout) findViewById(R.id.group_chat_name_layout);
		mSaveAdrress = (CheckBox) findViewById(R.id.save_to_address_book);
		mTopMessage = (CheckBox) findViewById(R.id.top_chat);
		mIconLayout = (LinearLayout) findViewById(R.id.group_icon_layout);
		mLocalLayout = (LinearLayout) findViewById(R.id.local_layout);
		mGroupIconImage = (ImageView) findViewById(R.id.group_icon);
		mRecieveMessage = (CheckBox) findViewById(R.id.recieve_message);
		mSaveAddressLayout = (LinearLayout) findViewById(R.id.save_address_layout);
		mLogoutButton = (Button) findViewById(R.id.delete_group);
		mGroupNameView = (TextView) findViewById(R.id.group_chat_name);
		final CommonParser commonParser = new CommonParser(getActivity());
		// May be null when no local conversation exists for this group; every use below checks for
		// null first.
		mConversation = IMManager.getInstance().getConversationById(mGroupId);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", mGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// results[0] is the GroupChatBean and results[1] the user list, in the order passed to
		// setActivityResult by the background parser.
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				mUsers = (ArrayList<User>) results[1];
				mGroupChatBean = (GroupChatBean) results[0];
				String userId = SharedPrefrenceUtil.getInstance().getString("user_id");
				isOwner = mGroupChatBean.getOwner().equals(userId);
				mOwner = null;
				// Moves the owner to the front, e.g. [A, B(owner), C] becomes [B, A, C]; the loop
				// breaks right after remove so iteration does not go on over the changed list.
				for (User user : mUsers) {
					if (user.getId().equals(mGroupChatBean.getOwner())) {
						mOwner = user;
						mUsers.remove(user);
						break;
					}
				}
				if (mOwner != null) {
					mUsers.add(0, mOwner);
				}
				addPerson(mUsers);
				initItem(mGroupChatBean);
				mLogoutButton.setVisibility(View.VISIBLE);
				bindListener();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// On a failed load nothing is filled and no listeners are bound; only the title's
				// left button is shown.
				setLeftAndRightButtonIsVisibale(true, false);
			}
		});
		commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {

			@Override
			public void onDataParser(String data) {
				// Runs on the raw reply before onAsyncEnd; setActivityResult is called only when
				// the result reports success and both "gchat" and "users" parse.
				JsonResultBean jsonResultBean = ResultUtil.parserJson(data);
				boolean success = jsonResultBean.isSuccess();
				try {
					if (success) {
						JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
						Gson gson = new Gson();
						GroupChatBean groupChatBean = gson.fromJson(jsonObject.getString("gchat"), GroupChatBean.class);
						List<User> arrayList = gson.fromJson(jsonObject.getString("users"), new TypeToken<ArrayList<User>>() {
						}.getType());
						if (arrayList != null) {
							for (int i = 0; i < arrayList.size(); i++) {
								User user = arrayList.get(i);
								// Each member is cached as an IM contact keyed by user.toString().
								IMCache.getInstance().putContact(user.toString(), arrayList.get(i).toIMContactBean());
							}
						}
						commonParser.setActivityResult(groupChatBean, arrayList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Request body is {"id": groupId}.
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_SYNC_CHAT_GROUP_SETTINGS, jsonObject,
				commonParser);
	}

	private void sendMessageAction() {
		Intent intent = new Intent(SEND_MESSAGE_ACTION);
		sendBroadcast(intent);
	}

	private void initItem(final GroupChatBean groupChatBean) {
		mGroupNameView.setText(groupChatBean.getName());
		// bs[0] drives the save-to-address box and bs[2] the conversation's allow-receive flag;
		// the top flag comes from the local conversation instead.
		boolean[] bs = CheckUtil.checkDetailMask(groupChatBean.getMessage());
		if (bs[0])
			mSaveAdrress.setChecked(true);
		else
			mSaveAdrress.setChecked(false);
		if (mConversation != null) {
			mConversation.setAllowRecive(bs[2]);
			mTopMessage.setChecked(mConversation.isTop());
			mRecieveMessage.setChecked(mConversation.isAllowRecive());
			// Copies the server's icon and name into the local conversation so the conversation
			// list shows current values, then broadcasts change_type 2.
			mConversation.setIcon(groupChatBean.getImage());
			mConversation.setName(groupChatBean.getName());
			IMManager.getInstance().updataConversationWithOutMessage(
					mConversation);
			Intent intent = new Intent();
			intent.setAction("message_status_changed");
			intent.putExtra("change_type", 2);
			sendBroadcast(intent);
		}
		// The icon's tap listener is set only when there is an image URL; otherwise the default
		// drawable is shown and tapping does nothing.
		if (!TextUtils.isEmpty(groupChatBean.getImage())) {
			mImage = groupChatBean.getImage();
			mFinalBitmap.displayDefaultBackground(mGroupIconImage,
					groupChatBean.getImage(), null, mConfig);
			initImageIconClick();
		} else {
			mGroupIconImage.setImageResource(R.drawable.group_default_icon);
		}
		// Non-owners get the exit text and the save-to-address row, and the local settings block
		// is hidden when there is no conversation; owners get the release text and no save row.
		if (!isOwner) {
			if (mConversation == null) {
				mLocalLayout.setVisibility(View.GONE);
			}
			mLogoutButton.setText(R.string.exit_chat_group);
			mSaveAddressLayout.setVisibility(View.VISIBLE);
		} else {
			mLogoutButton.setText(R.string.release_chat_group);
			mSaveAddressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the full icon view with the current mImage under the "from_easemob" extra.
	 */
	private void initImageIconClick() {
		mGroupIconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserIconActivity.class);
				BaseActivity baseActivity = (BaseActivity) getActivity();
				intent.putExtra("from_easemob", mImage);
				baseActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 群成员显示控件动态添加
	 * 
	 * @param array
	 */
	private void addPerson(List<User> array) {
		// Builds a grid of four cells per row: one per member, then an add cell and a delete cell.
		// Each cell is a quarter of the screen wide, and the fixed-size add and delete icons are
		// centered with equal side margins, e.g. screen 1080 px and addItemW 150 px give cells of
		// 270 px and margins of (270 - 150) / 2 = 60 px.
		mSelectPersonLayout.removeAllViews();
		int count = 0;
		int addItemW = DensityUtil.dip2px(this,Float.valueOf(getResources().getString(R.string.add_view_width)));
		int addItemLeftPadding = (getScreenW() / 4 - addItemW) / 2;
		LinearLayout linearLayout = null;
		for (int i = 0; i < array.size(); i++) {
			count++;
			// Starts a new row on the 1st, 5th, 9th... member; the first member always creates
			// one, so linearLayout is set before it is used below.
			if (count % 4 == 1) {
				linearLayout = getLinearlayout();
			}
			final User user = array.get(i);
			View view = View.inflate(getActivity(),
					R.layout.select_contact_h_scroll_item, null);
			LinearLayout mItemLayout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			TextView nameTextView = (TextView) view.findViewById(R.id.name_text);
			TextView iconTextView = (TextView) view
					.findViewById(R.id.contact_icon);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenW() / 4,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mItemLayout.setLayoutParams(layoutParams);
			nameTextView.setText(user.getUsername());
			// Without an image the avatar shows the name's last character on the member's color;
			// with one, the text is cleared and the image is loaded.
			if (TextUtils.isEmpty(user.getImage())) {
				mConfig.setDefaultContentColor(getResources().getColor(
						ColorUtil.getPhotoBgColor(user.getColor())));
				iconTextView.setText(String.valueOf(CheckUtil
						.getLastChar(user.getUsername())));
			} else {
				iconTextView.setText("");
			}
			mFinalBitmap.displayDefaultBackground(iconTextView,
					user.getImage(), null, mConfig);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = SharedPrefrenceUtil.getInstance()
							.getString("user_id");
					// Tapping your own entry opens your profile for result so a changed avatar can
					// be shown; other members open their contact card.
					if (userId.equals(user.getId())) {
						Intent intent = new Intent(getActivity(),
								PersonDetailActivity.class);
						startActivityForResult(intent, EDITE_USER_ICON);
					} else {
						Intent intent = new Intent(getActivity(),
								ContactInfoActivity.class);
						intent.putExtra("type_name",
								PersonType.CONTACT_REGISTERED.value());
						intent.putExtra("userId", user.getId());
						intent.putExtra("int_value_key", user.getColor());
						startActivity(intent);
					}

				}

			});
			linearLayout.addView(view);
		}
		TextView addView = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(addItemW, addItemW);
		layoutParams.topMargin = (int) getResources().getDimensionPixelSize(
				R.dimen.person_icon_pandding);
		layoutParams.bottomMargin = (int) getResources().getDimensionPixelSize(
				R.dimen.person_icon_pandding);
		layoutParams.rightMargin = addItemLeftPadding;
		layoutParams.leftMargin = addItemLeftPadding;
		addView.setLayoutParams(layoutParams);
		addView.setGravity(Gravity.CENTER);
		// A member count that is a multiple of four (including zero) means the last row is full,
		// or there is none yet, so the add cell starts a new row. E.g. 3 members put the add cell
		// in row 1 and the delete cell in row 2.
		if (count % 4 == 0) {
			linearLayout = getLinearlayout();
		}
		linearLayout.addView(addView);
		// Counts the add cell so the delete cell's row check includes it.
		count++;
		TextView deleteView = new TextView(getActivity());
		layoutParams = new LinearLayout.LayoutParams(addItemW, addItemW);
		layoutParams.rightMargin = addItemLeftPadding;
		layoutParams.leftMargin = addItemLeftPadding;
		layoutParams.topMargin = (int) getResources().getDimensionPixelSize(
				R.dimen.person_icon_pandding);
		layoutParams.bottomMargin = (int) getResources().getDimensionPixelSize(
				R.dimen.person_icon_pandding);
		deleteView.setLayoutParams(layoutParams);
		deleteView.setBackgroundResource(R.drawable.delete_r_icon);
		if (count % 4 == 0) {
			linearLayout = getLinearlayout();
		}
		deleteView.setGravity(Gravity.CENTER);
		linearLayout.addView(deleteView);
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DeleteGroupPersonActivity.class);
				// Passes the full list, owner first; the result is handled under DELETE_INTENT.
				intent.putExtra("users", mUsers);
				intent.putExtra("groupId", mGroupId);
				startActivityForResult(intent, DELETE_INTENT);
			}
		});
		// Only the owner sees the delete cell; GONE also frees its space in the row.
		if (!isOwner) {
			deleteView.setVisibility(View.GONE);
		}
		addView.setBackgroundResource(R.drawable.add_r_icon);
		addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MessageGroupSelectActivity.class);
				intent.putExtra("users", mUsers);
				// The select screen gets the group's id, ownership, icon and name along with the
				// current members.
				intent.putExtra("groupId", mGroupChatBean.getId());
				intent.putExtra("owner", isOwner);
				intent.putExtra("group_icon", mGroupChatBean.getImage());
				intent.putExtra("group_name", mGroupChatBean.getName());
				startActivityForResult(intent, SELECT_INTENT);
			}
		});
	}

	/**
	 * Creates a horizontal row, appends it to the member container and returns it for filling.
	 */
	private LinearLayout getLinearlayout() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mSelectPersonLayout.addView(linearLayout);
		return linearLayout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mTopMessage.getId() == buttonView.getId()) {
			if (mConversation != null) {
				mConversation.setTop(isChecked);
				IMManager.getInstance().updataConversationWithOutMessage(
						mConversation);
			}
		} else if (mRecieveMessage.getId() == buttonView.getId()  ||
				mSaveAdrress.getId()==buttonView.getId()) {
			if (mConversation != null){
				if(mRecieveMessage.getId()==buttonView.getId()){
					mConversation.setAllowRecive(isChecked);
					IMManager.getInstance().updataConversationWithOutMessage(mConversation);
				}
			
			}
		}
		// Computed now and captured, so the success callback stores exactly the code that was
		// sent.
		final int code = getCheckCode();
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String str, Object[] results, int tag) {
				mGroupChatBean.setMessage(code);
				IMCache.getInstance().putGroupMap(mGroupChatBean);
				Intent intent = new Intent();
				intent.setAction("message_status_changed");
				intent.putExtra("change_type", 2);
				sendBroadcast(intent);
				sendMessageAction();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// The bean still holds the old code, so re-running initItem puts the boxes back to
				// the server's state.
				initItem(mGroupChatBean);
			}

		});
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject object = new JSONObject();
			object.put("id", mGroupId);
			object.put("message", code);
			// Request body is {"gchat": {"id": groupId, "message": code}}.
			jsonObject.put("gchat", object);
		} catch (JSONException e) {
		}
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_GROUP_CHAT_SETTING_EDIT, jsonObject,
				commonParser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IMCache.getInstance().getOwner();
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TITLE_INTENT:
				mGroupChatBean.setName(data.getStringExtra("name"));
				initItem(mGroupChatBean);
				break;
			case DELETE_INTENT:
				mUsers = (ArrayList<User>) data
						.getSerializableExtra("users");
				// The delete screen's list is put back with the owner at index 0.
				mUsers.add(0, mOwner);
				addPerson(mUsers);
				break;
			case SELECT_INTENT:
				mUsers = (ArrayList<User>) data
						.getSerializableExtra("users");
				addPerson(mUsers);
				break;
				case EDITE_USER_ICON:
					// Updates only your own entry's image URL from the cached owner, matched by
					// cid, then rebuilds the grid.
					ContactListBean contactListBean = IMCache.getInstance().getOwner();
					for (User user : mUsers) {
						if (user.getId().equals(contactListBean.getCid())) {
							user.setImage(contactListBean.getImageUrl());
							break;
						}
					}
					addPerson(mUsers);
				break;
			// Request codes 300, 301 and 302 belong to PictureCutUtil's pick and crop flow: 300
			// starts a crop, 302 crops the returned URI, and 301 finishes with a file to upload.
			case 300:
				mPictureCutUtil.cropImage();
				break;
			case 301:
				Uri uri = data.getData();
				// With no URI in the result, the util's own icon file path is used; otherwise the
				// URI is resolved to a file path.
				String targetPath = uri == null ? mPictureCutUtil
						.getIconFilePath() : ImageUtil.getRealPathFromURI(uri,
						getActivity());
				mPath = targetPath;
				if (mPath != null) {
					mPictureCutUtil.deleteCutpic(mPath);
					postImage();
				}
				break;
			case 302:
				Uri uri1 = data.getData();
				if (uri1 != null && !TextUtils.isEmpty(uri1.getPath())) {
					mPictureCutUtil.cropImageUri(uri1);
				}
				break;
			}
		}
	}

	/**
	 * Uploads mPath as the "image" file part together with {"gchat": {"id": groupId}} to the same
	 * settings edit URL used for the check code.
	 */
	private void postImage() {
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("image", mPath);
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject object = new JSONObject();
			object.put("id", mGroupId);
			jsonObject.put("gchat", object);
		} catch (JSONException e) {

		}
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result
						.toString());
				if (jsonResultBean.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(
								jsonResultBean.getResult());
						// The reply's gchat.image holds the new icon URL; it updates the bean,
						// mImage, the tap listener and the shown icon.
						String image = jsonObject.getJSONObject("gchat")
								.getString("image");
						mGroupChatBean.setImage(image);
						mImage = image;
						initImageIconClick();
						mFinalBitmap.displayDefaultBackground(mGroupIconImage,
								image, null, mConfig);
						String name = CheckUtil.checkNull(SharedPrefrenceUtil
								.getInstance().getString("user_name"));
						// Records a group system message with the current user's name so the
						// change appears in the chat, then deletes the temp picture and broadcasts
						// change_type 2.
						IMManager.getInstance().insertGroupSystemMessage(
								name + " 更改了群头像",
								5,
								mGroupChatBean.getId(),
								mGroupChatBean.getName(),
								mGroupChatBean.getImage(), true, null);
						mPictureCutUtil.deletePic();
						Intent intent = new Intent();
						intent.setAction("message_status_changed");
						intent.putExtra("change_type", 2);
						sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// A failed upload leaves the old icon and the temp picture in place.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
			}

		});
		getFinalHttp().postJsonAndFile(
				Constants.ServiceURL.URL_GROUP_CHAT_SETTING_EDIT, jsonObject,
				files, commonParser);
	}

	/**
	 * Packs the boxes into bits: save-to-address 1, top 2, receive 4, e.g. save off, top on and
	 * receive on give 2 + 4 = 6.
	 */
	private int getCheckCode() {
		int code = 0;
		if (mSaveAdrress.isChecked()) {
			code = 1;
		}

		if (mTopMessage.isChecked()) {
			code = code + 2;
		}
		if (mRecieveMessage.isChecked()) {
			code = code + 4;
		}

		return code;
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		// The rename screen gets the whole bean and returns the new name under TITLE_INTENT.
		case R.id.group_chat_name_layout:
			intent = new Intent(getActivity(), MessageTitleEditActivity.class);
			intent.putExtra("groupBean", mGroupChatBean);
			startActivityForResult(intent, TITLE_INTENT);
			break;
		case R.id.clear_chat_layout:
			mDialog.setDialogContent(R.string.delet_group_chat);
			mDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					// Clears only the local messages for this conversation after confirming, then
					// broadcasts change_type 6.
					IMManager.getInstance().clearConversationMessageData(
							mGroupId);
					Intent intent = new Intent();
					intent.setAction("message_status_changed");
					intent.putExtra("change_type", 6);
					sendBroadcast(intent);
				}

				@Override
				public void onLeftDialogButtonClick() {
				}
			});
			mDialog.show();
			break;
		case R.id.group_icon_layout:
			mBaseButtonDialog.show();
			break;
		case R.id.delete_group:
			// Owners and members see different confirm texts but go through the same exitGroup
			// request.
			if (isOwner) {
				mDialog.setDialogContent(R.string.make_sure_release_chat_group);
			} else {
				mDialog.setDialogContent(R.string.make_sure_exit_chat_group);
			}
			mDialog.show();
			mDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					exitGroup();
				}

				@Override
				public void onLeftDialogButtonClick() {
				}
			});
			break;
		}
	}

	/**
	 * Posts {"id": groupId}; on success the group is removed from the cache and its conversation
	 * deleted, change_type 5 is broadcast and the app returns to the main tab. A failure does
	 * nothing.
	 */
	private void exitGroup() {
		CommonParser commonParser = new CommonParser(getActivity());
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", mGroupId);
		} catch (JSONException e) {
		}
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				IMCache.getInstance().removeSaveGroup(mGroupChatBean);
				IMManager.getInstance().removeConversationById(mGroupId);
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainTabActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back the existing main tab and drops the
				// screens above it; finish then closes this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Intent broadCast = new Intent();
				broadCast.putExtra("change_type", 5);
				broadCast.setAction("message_status_changed");
				sendBroadcast(broadCast);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {

			}

		});
		getFinalHttp().postJson(Constants.ServiceURL.URL_GROUP_CHAT_EXIT,
				jsonObject, commonParser);
	}

	@Override
	public void onButtonClick(int posotion) {
		switch (posotion) {
		case 0:
			mPictureCutUtil.startIntentPicture();
			break;
		case 1:
			mPictureCutUtil.takePicture();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics are keyed by TAG; the start here pairs with the end in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
}
