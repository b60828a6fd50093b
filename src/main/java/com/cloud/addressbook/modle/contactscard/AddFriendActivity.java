/*
 * Sends a friend request for the contact passed in the starting intent. initView reads that
 * contact, pre-fills an editable request message and wires the delete and send buttons. On send,
 * postAdd posts the message and the contact's cid to the card-request URL through
 * mAddFriendsParser. The success listener finishes the activities listed in
 * CallHistoryRecordDetailActivity.activityToClose, stores the contact id for that screen, marks
 * the mobile number in call history, optionally returns a position to the caller and closes.
 * initView must run before any click, because postAdd and the callbacks dereference mContactBean.
 */
package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddAndSaveFriendParser;
import com.cloud.addressbook.async.parser.AddFriendsParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 添加好友界面
 * @File: AddFriendActivity.java
 */
public class AddFriendActivity extends BaseTitleActivity implements
		View.OnClickListener {
	protected static final String TAG = AddFriendActivity.class.getSimpleName();
	private ImageView mDelImageView;
	private EditText mInputText;
	private Button mSendButton;
	private ContactBean mContactBean;
	/**
	 * Fixed to the card-request URL in initView and used as the only target of postAdd.
	 */
	private String mUrl;
	/**
	 * 添加通讯录中好友请求
	 */
	private AddFriendsParser mAddFriendsParser;

	private LinearLayout mCountLayout;

	private TextView mApplyFriendNote;
	/**
	 * 添加牛友名片中的好友请求
	 */
	private AddAndSaveFriendParser mAddAndSaveFriendParser;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_person_single_layout);
	}

	@Override
	protected void initView() {
		// The caller must put a ContactBean under the base class's intent tag; postAdd reads its
		// cid and the success callback reads its id and mobile.
		this.mContactBean = (ContactBean) getIntent().getSerializableExtra(
				getIntentValueTag());

		mUrl = Constants.ServiceURL.URL_CARD_REQUEST;
		mInputText = (EditText) findViewById(R.id.input_edittext);
		//设置默认的申请描述
		mInputText.setText(R.string.send_card_default_msg);
		// Puts the cursor after the default message, e.g. a 12-character default text gives
		// selection 12, so typing appends instead of inserting at the start.
		mInputText.setSelection(mInputText.getText().toString().length());
		mDelImageView = (ImageView) findViewById(R.id.delete_button);
		mSendButton = (Button) findViewById(R.id.send_btn);
		mCountLayout = (LinearLayout) findViewById(R.id.count_layout);
		mApplyFriendNote = (TextView) findViewById(R.id.tv_about_feedback);
		mApplyFriendNote.setText(getString(R.string.apply_friend_note));
		mApplyFriendNote.setVisibility(View.VISIBLE);
		mDelImageView.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		mSendButton.setVisibility(View.VISIBLE);
		mAddFriendsParser = new AddFriendsParser(getActivity());
		mAddAndSaveFriendParser = new AddAndSaveFriendParser(getActivity());
		mAddFriendsParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {

					@Override
					public void onAsyncEnd(ContactListBean t, Object[] params,
							int requstCode) {
						ToastUtil.showMsg(R.string.add_friend_success);

						/*---关闭CallHistoryRecordDetailActivity在此功能之前的界面---*/
						for (Activity activity : CallHistoryRecordDetailActivity.activityToClose) {
							activity.finish();
						}

						/*---等待数据库更新时，传递给 CallHistoryRecordDetailActivity 送入‘友信名片’所需要的id---*/
						CallHistoryRecordDetailActivity.choosedBeanId = mContactBean
								.getId();

						/*---通话记录中添加友信的联系人---*/
						CallRecordManager
								.getInstance()
								.updateHistoryCallListWithPhoneNum(
										"newContact",
										mContactBean.getMobile());

						// A result is returned only when the caller supplied add_position; the
						// position is echoed back, with -1 as the fallback value.
						if (getIntent().hasExtra("add_position")) {
							Intent intent = new Intent();
							intent.putExtra("position", getIntent()
									.getIntExtra("add_position", -1));
							setResult(RESULT_OK, intent);
						}

						finish();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int requstCode) {
						// Failure only shows a toast and the screen stays open, so the user can
						// send again.
						ToastUtil.showMsg(R.string.add_friend_failure);
					}
				});

		mAddAndSaveFriendParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactBean, Object>() {

					@Override
					public void onAsyncEnd(ContactBean t, Object[] params,
							int requstCode) {
						// RESULT_OK with an empty intent is set only for callers that passed
						// from_new_business_card_friend; the activity finishes in both cases.
						if (getIntent().hasExtra(
								"from_new_business_card_friend")) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
						}

						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int requstCode) {

					}
				});
		// 隐藏计数
		mCountLayout.setVisibility(View.GONE);
		setBaseTitle(R.string.send_request);

	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_button:
			mInputText.setText("");
			break;
		case R.id.send_btn:
			// Input that is empty or only whitespace sends nothing and gives no feedback.
			if (!TextUtils.isEmpty(mInputText.getText().toString().trim())) {
				postAdd();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * @Title: postAdd
	 * @Description: 添加好友
	 */
	private void postAdd() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The postscript is the text as typed, not the trimmed form used by the check in
			// onClick.
			jsonObject.put("postscript", mInputText.getText());
			jsonObject.put("id1", mContactBean.getCid());
		} catch (JSONException e) {
			// A JSON error is only printed; the request below is still posted with whatever fields
			// were already set.
			e.printStackTrace();
		}
		// The reply is handled by the listener attached to mAddFriendsParser in initView.
		getFinalHttp().postJson(mUrl, jsonObject, mAddFriendsParser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page tracking, paired with the calls in onPause under the same TAG.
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
