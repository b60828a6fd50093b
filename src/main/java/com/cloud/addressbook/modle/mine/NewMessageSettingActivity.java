/*
 * Lets the user turn new-message notifications on or off, along with sound, vibration and
 * message-detail display, stored as a bit mask. initView reads the saved mask from the
 * "user_new_message" preference and sets the four switches through initCheckButton. Each switch
 * tap calls postInfo, which rebuilds the mask from all four switches and posts it as "newmsg" to
 * the user-info edit URL. On success the mask is saved and passed to the application's message
 * stats. On failure the switches are reset from the saved mask.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.MessageParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.widget.ui.CheckItemView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageSettingActivity extends BaseTitleActivity {
	protected static final String TAG =NewMessageSettingActivity.class.getSimpleName();
	private CheckItemView mSoundItemView,mShakeItemView,mShowMsgDetail;
	private MessageParser mParser; 
	private CheckItemView mMainTurn;
	private LinearLayout mLinearLayout;
	/**
	 * Mask built by the most recent postInfo. The success callback reads this field to save and
	 * apply it.
	 */
	private int code;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_message_setting_layout);

	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.mine_new_message_notifaction));
		View shakeView=  findViewById(R.id.shake_setting);
		View soundView= findViewById(R.id.sound_setting);
		View mainTurn=findViewById(R.id.main_turn);
		View showTurn=findViewById(R.id.show_msg_detail);
		mLinearLayout=(LinearLayout)findViewById(R.id.main_layout);
		mSoundItemView=new CheckItemView(soundView);
		mShakeItemView=new CheckItemView(shakeView);
		mShowMsgDetail=new CheckItemView(showTurn);
		mMainTurn=new CheckItemView(mainTurn);
		mSoundItemView.setTitle(getString(R.string.sound_setting));
		mShakeItemView.setTitle(getString(R.string.viberate_setting));
		mMainTurn.setTitle(R.string.recive_new_msg_notification);
		mShowMsgDetail.setTitle(R.string.revice_show_msg_detail);
		mParser = new MessageParser(getActivity());
		int code=	SharedPrefrenceUtil.getInstance().getInt("user_new_message");
		mMainTurn.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                postInfo();
			}
		});

		mShowMsgDetail.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                postInfo();
			}
		});

		mSoundItemView.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postInfo();
			}
		});

		mShakeItemView.setCheckButtonOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postInfo();
			}
		});
		initCheckButton(code);
	}

	/**
	 * Rebuilds the mask from the current switch states: bit 1 sound, 2 vibrate, 4 detail, 8 main
	 * switch. Sound plus main switch gives 1 + 8 = 9. The main switch also shows or hides the
	 * layout that holds the other switches.
	 */
	private void postInfo() {
		JSONObject jsonObject = new JSONObject();
		code=0;
		if(mSoundItemView.getButtonCheck()){
			code++;
		}
		if(mShakeItemView.getButtonCheck()){
			code+=2;
		}
		if(mShowMsgDetail.getButtonCheck()){
			code+=4;
		}
		if(mMainTurn.getButtonCheck()){
			mLinearLayout.setVisibility(View.VISIBLE);
			code+=8;
		}else{
			mLinearLayout.setVisibility(View.GONE);
		}
		try {
			jsonObject.put("newmsg", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT,
				jsonObject, mParser);

		mParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// Saves exactly the mask that was sent, so the stored value matches what the
				// server accepted.
				SharedPrefrenceUtil.getInstance().setInt("user_new_message", code);
				AddressBookApplication.getApplication().setMessageStats(CheckUtil.checkMessageMask(code));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// Rolls every switch back to the last saved mask, undoing the tap that failed to
				// post.
				int code=	SharedPrefrenceUtil.getInstance().getInt("user_new_message");
				initCheckButton(code);
			}

		});
	}

	/**
	 * Applies indexes 0 to 3 of the decoded array to sound, vibrate, detail and main switch, the
	 * same order as bits 1, 2, 4 and 8 in postInfo. Index 3 also sets the visibility of the
	 * sub-settings layout.
	 */
	private void initCheckButton(int code) {
		boolean[] bs= CheckUtil.checkMessageMask(code);
		mSoundItemView.setButtonCheck(bs[0]);
		mShakeItemView.setButtonCheck(bs[1]);
		if(bs[3]){
			mLinearLayout.setVisibility(View.VISIBLE);
			mMainTurn.setButtonCheck(true);
		}else{
			mLinearLayout.setVisibility(View.GONE);
			mMainTurn.setButtonCheck(false);
		}

		mShowMsgDetail.setButtonCheck(bs[2]);

	}
	/**
	 * Umeng page timing keyed by TAG, paired with the end calls in onPause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG); 
	}
}
