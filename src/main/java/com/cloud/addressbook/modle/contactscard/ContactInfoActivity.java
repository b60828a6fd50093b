package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.ContactCardDetailParser;
import com.cloud.addressbook.async.parser.ContactsDetailParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.cloud.addressbook.modle.message.SendMessageForContactActivity;
import com.cloud.addressbook.modle.mine.background.BackGroudInfoMangeActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人名片：通讯录联系人、注册用户或陌生人的名片，底部按面板类型(PanelType)提供聊天、通话、邀请、申请名片等操作
 */
public class ContactInfoActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = ContactInfoActivity.class.getSimpleName();

	/**
	 * Request codes for onActivityResult. MODIFY, MORE_INFO and REMARK share one handler that
	 * expects a ContactBean under entity_key.
	 */
	private static final int REQUEST_MODIFY = 1;
	private static final int REQUEST_MORE_INFO = 2;
	private static final int REQUEST_PHONE = 3;
	private static final int REQUEST_WORK = 4;
	private static final int REQUEST_REMARK = 5;
	private static final int REQUEST_APPLY = 6;

	/**
	 * Registered user id, sent as uid in stranger lookups and as bid when unblocking.
	 */
	private String mUserId;
	// 本人通讯录中的联系人id，为空表示不是自己的联系人
	private String mContactId;
	private PersonType mPersonType;
	private PanelType mPanelType;
	// 当前显示的面板
	private PanelType mShownPanel;
	/**
	 * Null until cached data or the server response arrives; onClick ignores taps while it is
	 * null.
	 */
	private ContactBean mContactBean;
	// 本地缓存中的联系人
	private ContactListBean mListBean;
	/**
	 * Digits-only numbers as shown. call() and saveToPhone() read from here, so showPhones must
	 * have rebuilt it first.
	 */
	private List<String> mNumbers = new ArrayList<String>();

	private TextView mIconText;
	private TextView mNameText;
	private TextView mCompanyText;
	private TextView mPositionText;
	private TextView mPhoneTitle;
	private LinearLayout mPhoneHolder;
	private TextView mMutualText;
	private TextView mRemarkText;
	private TextView mWorkText;
	private TextView mBackgroundText;
	private TextView mGroupText;
	private TextView mSmsText;
	private Button mPanelLeft;
	private Button mPanelRight;
	private CommEffectUtil mEffectUtil;
	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contacts_info_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// Only contacts in the user's own book can be edited; showContact hides the button
		// otherwise.
		if (isInBook()) {
			Intent intent = new Intent(getActivity(), ModifyContactActivity.class);
			intent.putExtra("entity_key", mContactBean);
			startActivityForResult(intent, REQUEST_MODIFY);
		}
	}

	@Override
	protected void initView() {
		mIconText = (TextView) findViewById(R.id.face_icon_tv);
		mNameText = (TextView) findViewById(R.id.name_tv);
		mCompanyText = (TextView) findViewById(R.id.company_tv);
		mPositionText = (TextView) findViewById(R.id.position_tv);
		mPhoneTitle = (TextView) findViewById(R.id.phone_title_tv);
		mPhoneHolder = (LinearLayout) findViewById(R.id.phone_holder);
		mMutualText = (TextView) findViewById(R.id.mutual_friend_tv);
		mRemarkText = (TextView) findViewById(R.id.other_remark_tv);
		mWorkText = (TextView) findViewById(R.id.work_info_tv);
		mBackgroundText = (TextView) findViewById(R.id.background_tv);
		mGroupText = (TextView) findViewById(R.id.group_tv);
		mSmsText = (TextView) findViewById(R.id.send_sms_tv);
		mPanelLeft = (Button) findViewById(R.id.panel_left_btn);
		mPanelRight = (Button) findViewById(R.id.panel_right_btn);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		View[] clickViews = { mPhoneTitle, mMutualText, mRemarkText, mWorkText, mBackgroundText, mGroupText,
				mSmsText, findViewById(R.id.more_info_tv), mPanelLeft, mPanelRight };
		for (View v : clickViews) {
			v.setOnClickListener(this);
		}
		// The edit button stays hidden until showContact knows whether this person is in the book.
		setLeftAndRightButtonIsVisibale(true, false);
		setRightButtonName(R.string.edit);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);

		Intent intent = getIntent();
		mUserId = intent.getStringExtra("userId");
		mContactId = intent.getStringExtra("contact_id");
		mPersonType = PersonType.valueOf(intent.getIntExtra("type_name", -1));
		// A null mPanelType makes initPanel choose the panel from book membership and
		// registration.
		mPanelType = PanelType.valueOf(intent.getIntExtra("function_mode", -1));
		// 先显示本地通讯录中的数据，再向服务器请求详情
		if (!TextUtils.isEmpty(mContactId)) {
			// A contact id takes priority over a user id for the local lookup.
			mListBean = ContactManager.getInstance().getContactById(mContactId);
		} else if (!TextUtils.isEmpty(mUserId)) {
			mListBean = ContactManager.getInstance().getRegisterContact(mUserId);
		}
		if (mListBean != null) {
			// Adopts the cached contact's id, so isInBook() holds even when only userId was
			// passed.
			mContactId = mListBean.getId();
			mContactBean = mListBean.toContactDetailWithPhones();
			showContact();
			// Shows cached data at once, then refreshes from the server without a dialog.
			syncContactCard();
		} else {
			// Nothing is cached, so the screen stays empty until the server answers or showNoData
			// runs.
			syncPersonDetail();
		}
	}

	/**
	 * 本地联系人：刷新名片详情并更新本地联系人
	 */
	private void syncContactCard() {
		ContactCardDetailParser parser = new ContactCardDetailParser(getActivity());
		parser.setDialogShow(false);
		parser.setParams(0, mListBean);
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactBean, Object>() {

			@Override
			public void onAsyncEnd(ContactBean result, Object[] results, int tag) {
				// An empty or id-less response keeps the cached card as it is.
				if (result == null || TextUtils.isEmpty(result.getId())) {
					return;
				}
				mContactBean = result;
				ContactManager.getInstance().modifyContact(mListBean, getActivity());
				showContact();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
			}
		});
		JSONObject json = new JSONObject();
		try {
			json.put("id", mContactId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_CONTACT_DETAIL_URL, json, parser);
	}

	/**
	 * 不在本地缓存中的人：好友的好友、陌生用户或联系人，由服务器返回名片及身份、面板类型
	 */
	private void syncPersonDetail() {
		ContactsDetailParser parser = new ContactsDetailParser(getActivity());
		// Parser slots 0 to 2 carry person type, panel type and direct_flag; results[0] and
		// results[1] hand back updated types.
		parser.setParams(0, mPersonType);
		parser.setParams(1, mPanelType);
		parser.setParams(2, getIntent().getBooleanExtra("direct_flag", false));
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactBean, Object>() {

			@Override
			public void onAsyncEnd(ContactBean result, Object[] results, int tag) {
				// The server may replace person and panel type; null entries keep the values from
				// the Intent.
				if (results != null && results.length > 1) {
					if (results[0] != null) {
						mPersonType = (PersonType) results[0];
					}
					if (results[1] != null) {
						mPanelType = (PanelType) results[1];
					}
				}
				// A card with neither id nor cid counts as no data.
				if (result == null || (TextUtils.isEmpty(result.getId()) && TextUtils.isEmpty(result.getCid()))) {
					showNoData();
					return;
				}
				mContactBean = result;
				// Only contacts carry a local id. For other types mContactId stays as passed, so
				// isInBook stays false when it was empty.
				if (mPersonType == PersonType.CONTACT_REGISTERED || mPersonType == PersonType.CONTACT_UNREGISTERED) {
					mContactId = result.getId();
				}
				showContact();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				showNoData();
			}
		});
		String url = Constants.ServiceURL.URL_CONTACT_DETAIL_URL;
		JSONObject json = new JSONObject();
		try {
			// The endpoint and key depend on type: friends of friends use common_id, strangers and
			// registered users use uid, others use contact id first, then uid.
			if (mPersonType == PersonType.FRIEND_OF_FRIEND) {
				url = Constants.ServiceURL.URL_STRANGER_DETAIL_URL;
				json.put("id", getIntent().getStringExtra("common_id"));
			} else if (mPersonType == PersonType.STRANGER_REGISTERED || mPersonType == PersonType.RESGISTERED_USER) {
				url = Constants.ServiceURL.URL_VIEW_UNKNOW_PERSON;
				json.put("uid", mUserId);
			} else if (!TextUtils.isEmpty(mContactId)) {
				json.put("id", mContactId);
			} else {
				json.put("uid", mUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(url, json, parser);
	}

	private void showNoData() {
		// Keeps an already shown card, so a failed refresh after REQUEST_PHONE does not blank the
		// screen.
		if (mContactBean == null) {
			findViewById(R.id.content_sv).setVisibility(View.GONE);
			findViewById(R.id.panel_holder).setVisibility(View.GONE);
			mEffectUtil.showNoDataPageWithMsg(R.string.common_no_content);
		}
	}

	private boolean isInBook() {
		// Counts as in the book only when a local contact id and loaded card data both exist.
		return !TextUtils.isEmpty(mContactId) && mContactBean != null;
	}

	private String getShowName() {
		// bakname wins over username when it is not empty.
		return TextUtils.isEmpty(mContactBean.getBakname()) ? mContactBean.getUsername() : mContactBean.getBakname();
	}

	private void showContact() {
		mEffectUtil.hideNoDataPage();
		findViewById(R.id.content_sv).setVisibility(View.VISIBLE);
		findViewById(R.id.panel_holder).setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		String name = getShowName();
		boolean inBook = isInBook();
		// A non-empty cid marks a registered user; it decides which rows and which panel appear.
		boolean registered = !TextUtils.isEmpty(mContactBean.getCid());
		setBaseTitle(name);
		setLeftAndRightButtonIsVisibale(true, inBook);
		mNameText.setText(name);
		mCompanyText.setText(mContactBean.getCompany());
		mCompanyText.setVisibility(TextUtils.isEmpty(mContactBean.getCompany()) ? View.GONE : View.VISIBLE);
		mPositionText.setText(mContactBean.getPosition());
		mPositionText.setVisibility(TextUtils.isEmpty(mContactBean.getPosition()) ? View.GONE : View.VISIBLE);
		// An int_value_key colour from the caller overrides the card's own colour.
		int color = intent.hasExtra("int_value_key") ? intent.getIntExtra("int_value_key", 0) : mContactBean.getColor();
		mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(color)));
		mFinalBitmap.displayDefaultBackground(mIconText, mContactBean.getImage(), CheckUtil.getLastChar(name), mConfig);
		showPhones();

		// The mutual-friend count comes from the cache when present, otherwise from the Intent; 0
		// shows the plain label without a number.
		int mutual = mListBean != null ? mListBean.getSfriend() : intent.getIntExtra("mutual_friend_number", 0);
		mMutualText.setText(mutual > 0 ? String.format(getString(R.string.count_mutual_friend), mutual)
				: getString(R.string.mutual_friend));
		// Shown only for registered people, and not when from_mutual_friends is set.
		mMutualText.setVisibility(registered && !intent.getBooleanExtra("from_mutual_friends", false) ? View.VISIBLE
				: View.GONE);
		// Remark is shown only for registered contacts in the book. Work info and SMS are shown
		// only for unregistered ones in the book.
		mRemarkText.setVisibility(inBook && registered ? View.VISIBLE : View.GONE);
		mWorkText.setVisibility(inBook && !registered ? View.VISIBLE : View.GONE);
		boolean hasBackground = (mContactBean.getJobs() != null && !mContactBean.getJobs().isEmpty())
				|| (mContactBean.getEducations() != null && !mContactBean.getEducations().isEmpty());
		// Background needs a registered person with at least one job or education entry.
		mBackgroundText.setVisibility(registered && hasBackground ? View.VISIBLE : View.GONE);
		mGroupText.setVisibility(inBook ? View.VISIBLE : View.GONE);
		mSmsText.setVisibility(inBook && !registered ? View.VISIBLE : View.GONE);
		initPanel(registered);
	}

	/**
	 * 号码列表：点击条目拨打，点击短信打开系统短信
	 */
	private void showPhones() {
		// Rebuilds from scratch because showContact runs again after every refresh.
		mPhoneHolder.removeAllViews();
		mNumbers.clear();
		List<PhoneBean> phones = mContactBean.getPhones();
		// Falls back to the single mobile field when no phone list came with the card.
		if ((phones == null || phones.isEmpty()) && !TextUtils.isEmpty(mContactBean.getMobile())) {
			phones = new ArrayList<PhoneBean>();
			phones.add(new PhoneBean(null, mContactBean.getMobile()));
		}
		if (phones != null) {
			for (PhoneBean phone : phones) {
				final String number = CheckUtil.getPureNumber(phone.getPhone());
				// Numbers that reduce to nothing after stripping are neither shown nor callable.
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				mNumbers.add(number);
				// A missing label shows the first entry of R.array.phone_type.
				View item = View.inflate(getActivity(), R.layout.contact_phone_item, null);
				((TextView) item.findViewById(R.id.phone_type_tv)).setText(TextUtils.isEmpty(phone.getType())
						? getResources().getStringArray(R.array.phone_type)[0] : phone.getType());
				((TextView) item.findViewById(R.id.phone_number_tv))
						.setText(number + CheckUtil.getPhoneRegionText(phone, true, true));
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PhoneUtil.CallFromApp(getActivity(), number);
					}
				});
				item.findViewById(R.id.sms_tv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
					}
				});
				mPhoneHolder.addView(item);
			}
		}
		// The title stays visible for contacts in the book even with no numbers, since tapping it
		// opens phone management.
		mPhoneTitle.setVisibility(mNumbers.isEmpty() && !isInBook() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 底部操作面板，未指定面板类型时按是否为联系人、是否已注册决定
	 */
	private void initPanel(boolean registered) {
		// Clicks dispatch on mShownPanel, which may be derived when mPanelType is null.
		mShownPanel = mPanelType;
		if (mShownPanel == null) {
			if (isInBook()) {
				// In the book, registered gets chat and call, unregistered gets invite and call.
				// Outside the book, registered gets apply for card, otherwise save to phone.
				mShownPanel = registered ? PanelType.TEXT_AND_CALL : PanelType.INVITE_AND_CALL;
			} else {
				mShownPanel = registered ? PanelType.APPLY_FRIEND : PanelType.SAVE_TO_LOCAL;
			}
		}
		int left = 0;
		int right = 0;
		switch (mShownPanel) {
		case TEXT_AND_CALL:
			left = R.string.s1_send_message;
			right = R.string.s1_call;
			break;
		case INVITE_AND_CALL:
			left = R.string.s1_invite;
			right = R.string.s1_call;
			break;
		case INVITE:
			left = R.string.s1_invite;
			break;
		// The label becomes exchange card when from_new_business_card_friend is present, matching
		// the direct exchange in apply().
		case APPLY_FRIEND:
			left = getIntent().hasExtra("from_new_business_card_friend") ? R.string.s1_exchange_card
					: R.string.add_card;
			break;
		case SAVE_TO_LOCAL:
			left = R.string.s1_save_to_phone;
			break;
		case SAVE_TO_LOCAL_AND_APPLY:
			left = R.string.s1_save_to_phone;
			right = R.string.add_card;
			break;
		case UNBLOCK:
			left = R.string.s1_unblock;
			break;
		}
		mPanelLeft.setText(left);
		// A right label of 0 means a single-button panel.
		mPanelRight.setVisibility(right == 0 ? View.GONE : View.VISIBLE);
		if (right != 0) {
			mPanelRight.setText(right);
		}
	}

	/**
	 * Single-button panels run the same action whichever side is tapped.
	 */
	private void onPanelClick(boolean left) {
		switch (mShownPanel) {
		case TEXT_AND_CALL:
			if (left) {
				chat();
			} else {
				call();
			}
			break;
		case INVITE_AND_CALL:
			if (left) {
				invite();
			} else {
				call();
			}
			break;
		case INVITE:
			invite();
			break;
		case APPLY_FRIEND:
			apply();
			break;
		case SAVE_TO_LOCAL:
			saveToPhone();
			break;
		case SAVE_TO_LOCAL_AND_APPLY:
			if (left) {
				saveToPhone();
			} else {
				apply();
			}
			break;
		case UNBLOCK:
			unblock();
			break;
		}
	}

	private void chat() {
		// 从聊天设置进入时聊天界面已在下面，直接返回
		if (getIntent().getBooleanExtra("from_setting", false)) {
			finish();
			return;
		}
		// Uses the cached contact when there is one, otherwise one built from the card.
		ContactListBean contact = mListBean != null ? mListBean : mContactBean.getContactListBean();
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("chatType", 1);
		// The cid serves as both the chat partner id and the conversation id.
		intent.putExtra("contactId", mContactBean.getCid());
		intent.putExtra("conversation_id", mContactBean.getCid());
		intent.putExtra("contact", contact);
		intent.putExtra("nickname", getShowName());
		intent.putExtra("conversation_image", mContactBean.getImage());
		startActivity(intent);
	}

	private void call() {
		// No numbers shows a toast, one number dials at once, and several open a chooser.
		if (mNumbers.isEmpty()) {
			ToastUtil.showMsg(R.string.s1_no_number);
		} else if (mNumbers.size() == 1) {
			PhoneUtil.CallFromApp(getActivity(), mNumbers.get(0));
		} else {
			final BottomDialog dialog = new BottomDialog(getActivity());
			dialog.addButtons(mNumbers);
			dialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

				@Override
				public void onButtonClick(int position) {
					dialog.dismiss();
					// position indexes mNumbers in the order addButtons received them.
					PhoneUtil.CallFromApp(getActivity(), mNumbers.get(position));
				}
			});
			dialog.show();
		}
	}

	/**
	 * 短信邀请未注册的联系人（好友的好友用其在好友通讯录中的id）
	 */
	private void invite() {
		JSONObject obj = new JSONObject();
		try {
			// Friends of friends have no id in this book, so the invite uses common_id from the
			// Intent.
			obj.put("id", mPersonType == PersonType.FRIEND_OF_FRIEND ? getIntent().getStringExtra("common_id")
					: mContactId);
			obj.put("groupsms", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonParser parser = new CommonParser(getActivity());
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				ToastUtil.showMsg(R.string.s1_invite_sent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
			}
		});
		getFinalHttp().postJson(Constants.ServiceURL.URL_INVITE_CONTACTS, obj, parser);
	}

	/**
	 * 申请名片；从新名片列表进来的直接交换名片
	 */
	private void apply() {
		// An empty value means a normal card request through AddFriendActivity; otherwise the
		// application is exchanged directly.
		final String applyId = getIntent().getStringExtra("from_new_business_card_friend");
		if (TextUtils.isEmpty(applyId)) {
			Intent intent = new Intent(getActivity(), AddFriendActivity.class);
			intent.putExtra(getIntentValueTag(), mContactBean);
			// AddFriendActivity只在带有add_position时返回RESULT_OK
			intent.putExtra("add_position", getIntent().getIntExtra("list_item", -1));
			// The REQUEST_APPLY result only marks the list item as handled.
			startActivityForResult(intent, REQUEST_APPLY);
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", applyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonParser parser = new CommonParser(getActivity());
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// Records the exchanged application in NewBusinessCardActivity's static field.
				NewBusinessCardActivity.appliedBeanId = applyId;
				setResult(RESULT_OK, new Intent());
				// After the exchange the person is treated as a registered contact, so the panel
				// switches to chat and call.
				mPersonType = PersonType.CONTACT_REGISTERED;
				mPanelType = PanelType.TEXT_AND_CALL;
				initPanel(true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
			}
		});
		getFinalHttp().postJson(Constants.ServiceURL.URL_EXCHANGE_NAME_CARD, obj, parser);
	}

	/**
	 * 保存到手机通讯录
	 */
	private void saveToPhone() {
		// Built from mNumbers, so only the numbers shown are saved, and their labels are dropped.
		final List<PhoneBean> phones = new ArrayList<PhoneBean>();
		for (String number : mNumbers) {
			phones.add(new PhoneBean(null, number));
		}
		final String name = getShowName();
		// threadCallBack dismisses the dialog whether the insert succeeded or not.
		showBaseDialog();
		postRunable(new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int flag, Object object) {
				dismissBaseDialog();
				// Only Boolean.TRUE counts as success; null or any other result shows the failure
				// toast.
				if (Boolean.TRUE.equals(object)) {
					ToastUtil.showMsg(R.string.s1_saved_to_phone);
					setListItemResult();
				} else {
					ToastUtil.showMsg(R.string.s1_save_failed);
				}
			}

			@Override
			public Object runBackGround() {
				return DeviceContactUtil.insert(name, phones, mContactBean.getEmail(), mContactBean.getQq(),
						mContactBean.getImage(), getActivity());
			}
		});
	}

	/**
	 * 移出黑名单
	 */
	private void unblock() {
		JSONArray arr = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			// The endpoint takes an array, so the single entry is wrapped in one.
			obj.put("bid", mUserId);
			arr.put(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonParser parser = new CommonParser(getActivity());
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				ToastUtil.showMsg(R.string.s1_unblocked);
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
			}
		});
		getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_FROM_STOP_LIST, arr, parser);
	}

	/**
	 * 搜索结果页据此移除已处理的条目
	 */
	private void setListItemResult() {
		// Only callers that passed list_item get a result.
		if (getIntent().hasExtra("list_item")) {
			Intent intent = new Intent();
			intent.putExtra("list_item", getIntent().getIntExtra("list_item", -1));
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * 联系人被修改时把新数据返回给调用者
	 */
	private void setChangedResult() {
		// Re-reads the cache after an edit, and keeps the old copy if the contact is no longer
		// found.
		ContactListBean bean = ContactManager.getInstance().getContactById(mContactId);
		if (bean != null) {
			mListBean = bean;
		}
		// Nothing is returned when the person was never in the local cache.
		if (mListBean != null) {
			Intent intent = new Intent();
			intent.putExtra("entity_key", mContactBean);
			intent.putExtra(getIntentValueTag(), mListBean);
			setResult(RESULT_OK, intent);
		}
	}

	private PersonType getPersonType() {
		// A type from the Intent or the server wins; otherwise it is derived from book membership
		// and cid.
		if (mPersonType != null) {
			return mPersonType;
		}
		boolean registered = !TextUtils.isEmpty(mContactBean.getCid());
		if (isInBook()) {
			return registered ? PersonType.CONTACT_REGISTERED : PersonType.CONTACT_UNREGISTERED;
		}
		return registered ? PersonType.STRANGER_REGISTERED : PersonType.STRANGER_UNREGISTERED;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until card data has loaded.
		if (mContactBean == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.panel_left_btn:
			onPanelClick(true);
			break;
		case R.id.panel_right_btn:
			onPanelClick(false);
			break;
		case R.id.phone_title_tv:
			if (isInBook()) {
				intent = new Intent(getActivity(), ContactPhoneManageActivity.class);
				intent.putExtra("entity_key", mContactBean);
				startActivityForResult(intent, REQUEST_PHONE);
			}
			break;
		case R.id.mutual_friend_tv:
			intent = new Intent(getActivity(), MutualFriendActivity.class);
			intent.putExtra(getIntentValueTag(), mContactBean);
			startActivity(intent);
			break;
		case R.id.other_remark_tv:
			intent = new Intent(getActivity(), OtherRemarksActivity.class);
			intent.putExtra("entity_key", mContactBean);
			intent.putExtra("entity_sec_key", mListBean != null ? mListBean : mContactBean.getContactListBean());
			startActivityForResult(intent, REQUEST_REMARK);
			break;
		case R.id.work_info_tv:
			intent = new Intent(getActivity(), ContactWorkHistoryActivity.class);
			intent.putExtra("contact_id", mContactId);
			intent.putExtra("str_value_key", mContactBean.getCompany());
			intent.putExtra("str_sec_value_key", mContactBean.getPosition());
			startActivityForResult(intent, REQUEST_WORK);
			break;
		case R.id.background_tv:
			intent = new Intent(getActivity(), BackGroudInfoMangeActivity.class);
			intent.putExtra("type_contact", 1);
			intent.putExtra("entity_key", mContactBean);
			startActivity(intent);
			break;
		case R.id.group_tv:
			intent = new Intent(getActivity(), AddGroupForContactActivity.class);
			intent.putExtra(getIntentValueTag(), mContactId);
			startActivity(intent);
			break;
		case R.id.send_sms_tv:
			intent = new Intent(getActivity(), SendMessageForContactActivity.class);
			intent.putExtra(SendMessageForContactActivity.CONTACT_ID, mContactId);
			intent.putExtra("nickname", getShowName());
			startActivity(intent);
			break;
		case R.id.more_info_tv:
			intent = new Intent(getActivity(), ContactDetailInfoActivity.class);
			intent.putExtra("entity_key", mContactBean);
			// Always sends a type value, derived when none came with the Intent.
			intent.putExtra("function_mode", getPersonType().value());
			startActivityForResult(intent, REQUEST_MORE_INFO);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_MODIFY:
		case REQUEST_MORE_INFO:
		case REQUEST_REMARK:
			// instanceof also rejects a missing or null extra.
			if (data != null && data.getSerializableExtra("entity_key") instanceof ContactBean) {
				mContactBean = (ContactBean) data.getSerializableExtra("entity_key");
				setChangedResult();
				showContact();
			}
			break;
		case REQUEST_WORK:
			if (data != null) {
				// The work screen returns only company and position, as strings.
				mContactBean.setCompany(data.getStringExtra("str_value_key"));
				mContactBean.setPosition(data.getStringExtra("str_sec_value_key"));
				setChangedResult();
				showContact();
			}
			break;
		case REQUEST_PHONE:
			// Phone changes are not passed back, so the card is reloaded by the same path that
			// first loaded it.
			if (mListBean != null) {
				syncContactCard();
			} else {
				syncPersonDetail();
			}
			break;
		case REQUEST_APPLY:
			// Lets the calling list drop the item once the application is sent.
			setListItemResult();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd must stay paired with onResume and onPause.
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
