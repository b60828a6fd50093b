/*
 * Shows the settings for one contact's conversation. It offers two switches, top chat and stop
 * chat, plus entries to clear the chat history, open the contact card and pick members for a group
 * chat. initView wires every listener and then loads the registered contact with postRunable. When
 * the contact arrives, the switches take its stored message mask; if there is no contact, the
 * un_stranger section is hidden. Clicking either switch posts a mask built from both switches. On
 * success the mask is saved to the bean and to ContactManager; on failure initCheckButton
 * reapplies the last saved mask.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.MessageSettingParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.widget.ui.CheckItemView;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息设置
 * 
 */
public class MessageSettingActivity extends BaseTitleActivity {

	/**
	 * Used as the page name in the analytics calls in onResume and onPause.
	 */
	protected static final String TAG = MessageSettingActivity.class
			.getSimpleName();

	/**
	 * 从设置里面跳转到联系人名片
	 */
	public static final String INTENT_FROM_SETTING = "from_setting";
	
	/**
	 * Request code passed to startActivityForResult when the card layout opens
	 * ContactInfoActivity.
	 */
	public static final int SETTINGS_DETAIL_INTENT = 2;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_setting_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	private TextView contactView;
	private TextView nameView;
	private TextView positionView;
	private TextView companyView;
	private TextView phoneView;
	private TextView mailView;
	private ImageView qrcode;
	private ImageView genderView;
	private LinearLayout mGroupLayout;
	private View mUnStrangerLayout;

	private CheckItemView mTopChat;
	private CheckItemView mStopChat;

	private MessageSettingParser mSettingParser;
	private CommonParser mCommonParser;
	private NotifyDialog mNotifyDialog;

	private String mContactId;
	private ContactListBean mContactBean;

	private FinalBitmap mFinalBitmap;

	@Override
	protected void initView() {

		setBaseTitle(R.string.message_settings);

		mFinalBitmap = FinalBitmap.create(getActivity());

		contactView = (TextView) findViewById(R.id.contact_icon);
		nameView = (TextView) findViewById(R.id.contact_name_tv);
		positionView = (TextView) findViewById(R.id.position_tv);
		companyView = (TextView) findViewById(R.id.contact_company_tv);
		phoneView = (TextView) findViewById(R.id.contact_phone_tv);
		mailView = (TextView) findViewById(R.id.contact_mail_tv);

		View cardLayout = findViewById(R.id.card_layout);
		View topChat = findViewById(R.id.top_message);
		mGroupLayout = (LinearLayout) findViewById(R.id.create_group_chat);
		View stopChat = findViewById(R.id.stop_message);
		View cleanItem = findViewById(R.id.clean_item);
		mUnStrangerLayout = findViewById(R.id.un_stranger_layout);

		mTopChat = new CheckItemView(topChat);
		mStopChat = new CheckItemView(stopChat);
		mNotifyDialog = new NotifyDialog(getActivity());
		// The prompt is formatted once, here, with the "nickname" extra, so it names the contact
		// as passed in by the caller.
		mNotifyDialog.setDialogContent(String.format(
				getString(R.string.delete_message_by_contact),
				getIntent().getStringExtra("nickname")));

		qrcode = (ImageView) findViewById(R.id.contact_qrcode_iv);
		genderView = (ImageView) findViewById(R.id.contact_gender_iv);

		// The same id drives the background contact lookup and the conversation clear in the
		// dialog's right button.
		mContactId = getIntent().getStringExtra("contactId");

		mSettingParser = new MessageSettingParser(getActivity());

		mTopChat.setTitle(R.string.top_chat);

		mStopChat.setTitle(R.string.stop_chat);

		mCommonParser = new CommonParser(getActivity());
		mNotifyDialog
				.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

					@Override
					public void onRightDialogButtonClick() {

						// After the local messages are removed, the "message_status_changed"
						// broadcast with change_type 6 tells receivers to refresh, and the screen
						// closes because its conversation is now empty.
						IMManager.getInstance().clearConversationMessageData(
								mContactId);
						
						Intent intent = new Intent();  
						intent.setAction("message_status_changed");
						intent.putExtra("change_type", 6);
						sendBroadcast(intent);
		            	finish();
					}

					@Override
					public void onLeftDialogButtonClick() {

					}
				});

		mGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MessageGroupSelectActivity.class);
				// The serializable "contact" extra is forwarded as it came in; the bean loaded in
				// the background is not used here.
				intent.putExtra("contact",
						getIntent().getSerializableExtra("contact"));
				startActivity(intent);
			}
		});

		mCommonParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String result, Object[] results,
							int tag) {
						// By the time the request succeeds, the clicked switch already shows its
						// new state, so getMask() reads the value that was sent. For example, top
						// chat on and stop chat off saves 1.
						mContactBean.setMessage(getMask());
						ContactManager.getInstance().modifyContact(
								mContactBean, getActivity());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						// Restores the switches from the mask stored before this click, then
						// writes that mask back through initCheckButton.
						initCheckButton(mContactBean.getMessage());
					}
				});

		mTopChat.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both switches send the same request, because getEditJSON packs both states into
				// one mask. This dereferences mContactBean, so it needs the background load to
				// have returned a contact.
				getFinalHttp()
						.postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL,
								getEditJSON(mContactBean), mCommonParser);
			}
		});

		mStopChat.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFinalHttp()
						.postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL,
								getEditJSON(mContactBean), mCommonParser);
			}
		});

		cleanItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNotifyDialog.show();
			}
		});

		cardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ContactInfoActivity.class);
				// The card is opened from the "contact" extra's cid and color, not from the loaded
				// mContactBean.
				ContactListBean listBean = (ContactListBean) getIntent()
						.getSerializableExtra("contact");
				intent.putExtra("type_name",
						PersonType.CONTACT_REGISTERED.value());
				intent.putExtra("userId", listBean.getCid());
				intent.putExtra("int_value_key", listBean.getColor());
				intent.putExtra(INTENT_FROM_SETTING, true);
				startActivityForResult(intent, SETTINGS_DETAIL_INTENT);
			}
		});

		// The loading dialog stays up until threadCallBack runs and dismisses it.
		showBaseDialog();
		postRunable(new AsyncTaskInterface() {

			@Override
			public void threadCallBack(int tag, Object result) {
				dismissBaseDialog();
				// A null result means getRegisterContact found no registered contact for
				// mContactId, so the switch section is hidden instead of initialised.
				mContactBean = (ContactListBean) result;
				if (mContactBean == null)
					mUnStrangerLayout.setVisibility(View.GONE);
				else
					initCheckButton(mContactBean.getMessage());
			}

			@Override
			public Object runBackGround() {

				return ContactManager.getInstance().getRegisterContact(
						mContactId);
			}
		});

	}

	/**
	 * Decodes checkcode with CheckUtil.checkMessageMask; flags[0] drives top chat and flags[1]
	 * drives stop chat. Switches are only set to checked here and are never cleared. When a bean
	 * is loaded, checkcode is also stored on it and saved through ContactManager, so the local
	 * copy matches what is shown.
	 */
	private void initCheckButton(int checkcode) {
		boolean[] flags = CheckUtil.checkMessageMask(checkcode);
		if (flags[0]) {
			mTopChat.setButtonCheck(true);
		}

		if (flags[1]) {
			mStopChat.setButtonCheck(true);
		}

		if (mContactBean != null) {
			mContactBean.setMessage(checkcode);
			ContactManager.getInstance().modifyContact(mContactBean,
					getActivity());
		}
	}

	/**
	 * Builds the edit body as {"message": mask, "id", "cid"}. On a JSONException the trace is
	 * printed and whatever was put before the failure is still returned and sent.
	 */
	private JSONObject getEditJSON(ContactListBean mContactListBean) {
		JSONObject jsonObject = new JSONObject();
		int code = getMask();
		try {
			jsonObject.put("message", code);
			jsonObject.put("id", mContactListBean.getId());
			jsonObject.put("cid", mContactListBean.getCid());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Stop chat adds 2 and top chat adds 1. Both checked gives 3, only stop gives 2, only top
	 * gives 1, and neither gives 0.
	 */
	private int getMask() {
		int code = 0;
		if (mStopChat.getButtonCheck()) {
			code += 2;
		}

		if (mTopChat.getButtonCheck()) {
			code += 1;
		}

		return code;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the analytics session and page timer; onPause closes both under the same TAG.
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
