/*
 * Shows the user's business card. Each contact field is read from SharedPrefrenceUtil, and any
 * empty field shows the to_complete placeholder. Position and company come from BackgroudUtil's
 * default history, and the first three keys of that ordered map become the section titles and the
 * hint. Tapping a row opens the background selector (request code 178), the phone manager, or
 * EditPersonItemLineActivity with a field-specific code and the field's current value.
 * onActivityResult reloads the history for 178 and re-reads every preference field for the editor
 * codes, so an edit shows as soon as the editor returns RESULT_OK.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.modle.mine.background.BackGroundInfoSelectActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 我的名片
 */
public class MineBusinessCard extends BaseTitleActivity implements View.OnClickListener {

	private LinearLayout mPositionLayout;
	private LinearLayout mCompanyLayout;
	private RelativeLayout mMobilePhoneLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mWeChatLayout;
	private LinearLayout mQQLayout;
	private LinearLayout mAddressLayout;
	private LinearLayout mComAddressLayout;
	private LinearLayout mComfaxLayout;
	private Intent mOutIntent;
	private TextView mIdentityTitle;
	private TextView mBackgroundTitle;
	private BackgroudUtil mBackgroundUtil;
	private TextView mEduorWorkNote;
	/**
	 * Current stored values of the editable fields, cached by initData so onClick can pass each
	 * one to the editor as its starting text.
	 */
	private String emailValue;
	private String addressValue;
	private String qqValue;
	private String weChatValue;
	private TextView mPositionText;
	private TextView mCompanyText;
	private TextView mMobilePhoneText;
	private TextView mEmailText;
	private TextView mAddressTextView;
	private TextView mWeichat;
	private TextView mQQView;
	private TextView mComfaxText;
	private TextView mComaddrText;
	/**
	 * Placeholder text from R.string.to_complete, shown for any empty field.
	 */
	private String toComplete;
	private String comfaxValue;
	private String comAddrValue;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_businesscard);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle("我的名片");
		mBackgroundUtil = new BackgroudUtil();
		mEduorWorkNote = (TextView) findViewById(R.id.hint_text);
		mIdentityTitle = (TextView) findViewById(R.id.identity_title);
		mBackgroundTitle = (TextView) findViewById(R.id.background_title);

		mPositionText = (TextView) findViewById(R.id.position_title_text);
		mCompanyText = (TextView) findViewById(R.id.company_title_text);
		mMobilePhoneText = (TextView) findViewById(R.id.mobile_text);
		mWeichat = (TextView) findViewById(R.id.weichat_text);
		mEmailText = (TextView) findViewById(R.id.email_text);
		mQQView = (TextView) findViewById(R.id.oicq_text);

		mComfaxText = (TextView) findViewById(R.id.comfax_text);
		mComaddrText = (TextView) findViewById(R.id.comaddress_text);
		mAddressTextView = (TextView) findViewById(R.id.address_text);
		
		mPositionLayout = (LinearLayout) findViewById(R.id.position_layout);
		mCompanyLayout = (LinearLayout) findViewById(R.id.company_layout);
		mMobilePhoneLayout = (RelativeLayout) findViewById(R.id.mobile_phone_layout);
		mWeChatLayout = (LinearLayout) findViewById(R.id.wechat_layout);

		mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
		mQQLayout = (LinearLayout) findViewById(R.id.qq_layout);

		mComfaxLayout = (LinearLayout) findViewById(R.id.comfax_layout);
		mComAddressLayout = (LinearLayout) findViewById(R.id.comaddress_layout);

		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		initData();
		resetDefaultHistory();
		mPositionLayout.setOnClickListener(this);
		mCompanyLayout.setOnClickListener(this);
		mMobilePhoneLayout.setOnClickListener(this);
		mWeChatLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mQQLayout.setOnClickListener(this);
		mComAddressLayout.setOnClickListener(this);
		mComfaxLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
	}

	private void initData() {
		toComplete = getResources().getString(R.string.to_complete);
		String mobileValue = SharedPrefrenceUtil.getInstance().getString("phone_number");
		mobileValue = CheckUtil.formatPhoneNumber(mobileValue);
		
		emailValue = SharedPrefrenceUtil.getInstance().getString("user_email");
		weChatValue = SharedPrefrenceUtil.getInstance().getString("user_weichat");
		qqValue = SharedPrefrenceUtil.getInstance().getString("user_qq");
		comfaxValue = SharedPrefrenceUtil.getInstance().getString("user_comfax");
		comAddrValue = SharedPrefrenceUtil.getInstance().getString("user_comaddr");
		addressValue=SharedPrefrenceUtil.getInstance().getString("user_address");

		String cityAndTelecom = PhoneUtil.queryCity(this, mobileValue);
		// Three cases apply. With no number, the placeholder is shown. A number with no city
		// lookup result is shown as is. Otherwise the text from PhoneUtil.queryCity is appended in
		// square brackets after the formatted number.
		mMobilePhoneText.setText(TextUtils.isEmpty(mobileValue) ? toComplete : TextUtils.isEmpty(cityAndTelecom) ? mobileValue : mobileValue+"["+cityAndTelecom+"]".replace(" ", ""));
		mEmailText.setText(TextUtils.isEmpty(emailValue) ? toComplete : emailValue);
		mWeichat.setText(TextUtils.isEmpty(weChatValue) ? toComplete : weChatValue);
		mQQView.setText(TextUtils.isEmpty(qqValue) ? toComplete : qqValue);
		mComfaxText.setText(TextUtils.isEmpty(comfaxValue) ? toComplete : comfaxValue);
		mComaddrText.setText(TextUtils.isEmpty(comAddrValue) ? toComplete : comAddrValue);
		mAddressTextView.setText(TextUtils.isEmpty(addressValue) ? toComplete : addressValue);
	}

	/**
	 * 读取默认选中的信息
	 */
	private void resetDefaultHistory() {
		// infoMap is a LinkedHashMap, so keySet keeps insertion order and indexes 0, 1 and 2 of
		// keyList pick the same entries on every call.
		LinkedHashMap<String, String> infoMap = mBackgroundUtil.getDefaultHistoryInfo(getActivity());
		// Three keys are read, so at least three entries are required. With two or fewer, both
		// rows fall back to the must_input prompt in color f1.
		if (infoMap.size() > 2) {
			List<String> keyList = new ArrayList<String>(infoMap.keySet());
			mIdentityTitle.setText(keyList.get(0));
			mBackgroundTitle.setText(keyList.get(1));
			mEduorWorkNote.setText(keyList.get(2));
			// Only the first key's value is checked. If it is empty, both rows show must_input.
			// Otherwise position shows the first value and company the second, both in color d.
			// Values "" and "X" therefore still show must_input in both rows.
			if (TextUtils.isEmpty(infoMap.get(keyList.get(0)))) {
				mPositionText.setText(getResources().getString(R.string.must_input));
				mCompanyText.setText(getResources().getString(R.string.must_input));
				mPositionText.setTextColor(getResources().getColor(R.color.f1));
				mCompanyText.setTextColor(getResources().getColor(R.color.f1));
			} else {
				mPositionText.setText(infoMap.get(keyList.get(0)));
				mCompanyText.setText(infoMap.get(keyList.get(1)));
				mPositionText.setTextColor(getResources().getColor(R.color.d));
				mCompanyText.setTextColor(getResources().getColor(R.color.d));
			}
		} else {
			mPositionText.setText(getResources().getString(R.string.must_input));
			mCompanyText.setText(getResources().getString(R.string.must_input));
			mPositionText.setTextColor(getResources().getColor(R.color.f1));
			mCompanyText.setTextColor(getResources().getColor(R.color.f1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Position and company open the same selector with the same code 178, so returning from
		// either one ends in resetDefaultHistory.
		case R.id.position_layout:
			mOutIntent = new Intent(getActivity(), BackGroundInfoSelectActivity.class);
			startActivityForResult(mOutIntent, 178);
			break;
		case R.id.company_layout:
			mOutIntent = new Intent(getActivity(), BackGroundInfoSelectActivity.class);
			startActivityForResult(mOutIntent, 178);
			break;
		case R.id.mobile_phone_layout:
			startIntent(PhoneManageActivity.class);
			break;
		// The numbers passed here (2, 6, 5, 130, 131 and 8) are the same codes onActivityResult
		// matches to reload the fields.
		case R.id.email_layout:
			startIntent(EditPersonItemLineActivity.class, 2, emailValue);
			break;
		case R.id.wechat_layout:
			startIntent(EditPersonItemLineActivity.class, 6, weChatValue);
			break;
		case R.id.qq_layout:
			startIntent(EditPersonItemLineActivity.class, 5, qqValue);
			break;
		case R.id.comfax_layout:
			startIntent(EditPersonItemLineActivity.class, 130, comfaxValue);
			break;
		case R.id.comaddress_layout:
			comAddrValue=TextUtils.isEmpty(comAddrValue) ? "http://" : comAddrValue;
			startIntent(EditPersonItemLineActivity.class, 131,comAddrValue);
			break;
		case R.id.address_layout:
			startIntent(EditPersonItemLineActivity.class, 8, addressValue);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the shown values unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 178:
				resetDefaultHistory();
				break;
			// Any single field edit re-reads and redraws every field.
			case 2:
			case 6:
			case 5:
			case 131:
			case 130:
			case 8:
				initData();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Page analytics use getTagName(), started here and ended in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getTagName());  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getTagName()); 
	}

}
