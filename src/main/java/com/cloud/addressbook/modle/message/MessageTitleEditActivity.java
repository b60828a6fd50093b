/*
 * Edits a group chat's name. initView fills the input from the "groupBean" extra and records the
 * trimmed starting text as orignalStr. Both the title's left button and the back key pass the
 * original and the current text to DialogUtil.whetherShowDialog instead of simply finishing. Save
 * posts {"gchat": {id, name}} to the group chat edit endpoint. On success it inserts a group
 * system record, broadcasts change_type 1, returns the new name under "name" and finishes.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群名称编辑
 * 
 */
public class MessageTitleEditActivity extends BaseTitleActivity {

	protected static final String TAG = MessageTitleEditActivity.class
			.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_person_single_layout);
	}

	private ImageView mDeleteImage;
	private EditText mEditText;
	private LinearLayout mLinearLayout;
	private GroupChatBean mGroupChatBean;

	@Override
	protected void leftButtonClick() {
		// Hands the leave-or-stay decision to DialogUtil with the baseline and the trimmed current
		// text, the same call the back key makes.
		DialogUtil.whetherShowDialog(this, orignalStr, mEditText.getText()
				.toString().trim());
	}

	@Override
	protected void rightButtonClick() {
		// The check is made on trimmed text, so a name of only spaces is refused with a toast and
		// no request is sent.
		if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ToastUtil.showMsg("请输入群名称");
		} else {
			// A new parser is created on every save, so each request's listener reads the input as
			// it is when the reply arrives.
			CommonParser commonParser = new CommonParser(getActivity());
			commonParser
					.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

						@Override
						public void onAsyncEnd(String result,
								Object[] results, int tag) {

							Intent intent = new Intent();
							
							Intent sendintent = new Intent();
							
							// The user's stored "user_name" preference, passed through
							// CheckUtil.checkNull, becomes the actor in the system record. That
							// record carries the group id, the new trimmed name and the group
							// image.
							String name = CheckUtil.checkNull(SharedPrefrenceUtil.getInstance().getString("user_name"));
							
							/**
							 * 编辑后的记录
							 */
							IMManager.getInstance().insertGroupSystemMessage(
									new StringBuilder(String.valueOf(name))
											.append(" 更改了群名称").toString(),
									4,
									mGroupChatBean.getId(), mEditText.getText()
											.toString().trim(),
									mGroupChatBean.getImage(), true, null);
							
							// change_type 1 on "message_status_changed" lets receivers refresh
							// after the rename.
							sendintent.setAction("message_status_changed");
			            	sendintent.putExtra("change_type", 1);
			            	sendBroadcast(sendintent);
							
							// The caller receives the trimmed new name under "name" with
							// RESULT_OK.
							intent.putExtra("name", mEditText.getText()
									.toString().trim());
							setResult(RESULT_OK, intent);
							finish();
						}

						// A failed save does nothing, so the screen stays open with the typed
						// name.
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg, int tag) {

						}
					});

			// The body nests the id and trimmed name under "gchat". A JSONException is only
			// printed, and the request is still posted with whatever was built.
			JSONObject jsonObject = new JSONObject();
			try {
				JSONObject object = new JSONObject();
				object.put("id", mGroupChatBean.getId());
				object.put("name", mEditText.getText().toString().trim());
				jsonObject.put("gchat", object);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			getFinalHttp().postJson(
					Constants.ServiceURL.URL_GROUP_CHAT_SETTING_EDIT,
					jsonObject, commonParser);
		}
	}

	@Override
	protected void initView() {
		setRightButtonName(R.string.save);
		setBaseTitle(R.string.edit_group_chat_title);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		mEditText = (EditText) findViewById(R.id.input_edittext);
		mDeleteImage = (ImageView) findViewById(R.id.delete_button);
		mGroupChatBean = (GroupChatBean) getIntent().getSerializableExtra(
				"groupBean");
		mLinearLayout = (LinearLayout) findViewById(R.id.count_layout);

		// The character-count row of the shared edit layout is hidden on this screen.
		mLinearLayout.setVisibility(View.GONE);

		mEditText.setText(mGroupChatBean.getName());

		mDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		setEnableLeftFinish(false);
		// Captured after setText, so the baseline is the trimmed group name that the close dialog
		// compares against.
		orignalStr = mEditText.getText().toString().trim();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Set once in initView and read by leftButtonClick and onKeyDown.
	 */
	String orignalStr;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is consumed. Every other key returns false without calling
		// super.onKeyDown.
		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			DialogUtil.whetherShowDialog(this, orignalStr, mEditText.getText()
					.toString().trim());
			handled = true;
			break;
		}

		return handled;
	}
}
