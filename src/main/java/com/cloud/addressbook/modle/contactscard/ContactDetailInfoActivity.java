/*
 * Shows a contact's extra details (area, email, WeChat, QQ, address, birthday and constellation)
 * from a ContactBean passed in the entity_key extra. The PersonType in function_mode decides which
 * sections show and whether the email, WeChat and QQ rows can be tapped. Only CONTACT_UNREGISTERED
 * makes those rows open EditPersonItemLineActivity. Each edit result replaces mInfoBean, and
 * leaving by the left title button or the back key returns the current bean under entity_key with
 * RESULT_OK.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.mine.EditPersonItemLineActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.lunarsolar.Constellation;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;
import com.cloud.addressbook.util.lunarsolar.LunarSolarStringUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 联系人名片信息详细功能实现类
 *
 */
@Deprecated
public class ContactDetailInfoActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private TextView mLocationText;
	private TextView mMailText;
	private TextView mWeixinText;
	private TextView mQQText;
	private TextView mAddressText;
	/**
	 * Shared by every edit launch in onClick; each launch overwrites its class and its extras.
	 */
	private Intent intent = new Intent();
	private Intent result = new Intent();
	private LinearLayout mContactInfoHolder;
	private PersonType mInfoT;
	private ContactBean mInfoBean;
	private LinearLayout mBaseInfoHolder;
	/**
	 * Authority flags decoded by checkAuthority; index 4 hides the contact info section.
	 */
	private boolean[] mBs;
	private LinearLayout mAddressHolder;
	private TextView mBirthDayText;
	private TextView mConstellationText;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_detail_info_layout);
	}

	@Override
	protected void leftButtonClick() {
		// Hands the possibly edited bean back to the caller, the same way the back key does.
		result = new Intent();
		result.putExtra("entity_key", mInfoBean);
		setResult(RESULT_OK, result);
	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.more_info);
		mBaseInfoHolder = (LinearLayout) findViewById(R.id.base_info_holder);
		mContactInfoHolder = (LinearLayout) findViewById(R.id.contact_info_holder);
		mAddressHolder = (LinearLayout) findViewById(R.id.address_holder);
		mBirthDayText = (TextView) findViewById(R.id.birthday_tv);
		mConstellationText = (TextView) findViewById(R.id.constellation_tv);
		mLocationText = (TextView) findViewById(R.id.location_tv);
		mMailText = (TextView) findViewById(R.id.mail_tv);
		mWeixinText = (TextView) findViewById(R.id.weixin_tv);
		mQQText = (TextView) findViewById(R.id.qq_tv);
		mAddressText = (TextView) findViewById(R.id.address_tv);
		// initType must run before dataSet, because it reads mInfoBean from the intent and dataSet
		// dereferences it.
		initType();
		dataSet();
	}

	private void dataSet() {
		mLocationText.setText(formatContent(mInfoBean.getArea()));
		mMailText.setText(formatContent(mInfoBean.getEmail()));
		mWeixinText.setText(formatContent(mInfoBean.getWeixin()));
		mQQText.setText(formatContent(mInfoBean.getQq()));
		mAddressText.setText(formatContent(mInfoBean.getAddress()));
		initBirthdayText(mInfoBean.getBirthday1(),
				mInfoBean.getBirthflag());
	}

	/**
	 * Fills the birthday and constellation texts only when the birthday resolves to a date;
	 * otherwise both keep their layout values.
	 */
	private void initBirthdayText(String cbirthday, int birthflag) {
		Date birthday = LunarSolarConverter.birthday(cbirthday,
				birthflag);
		if (birthday != null) {
			// Flag 0 of the detail mask selects lunar formatting of the stored birthday string;
			// otherwise solar formatting is used.
			if (CheckUtil.checkDetailMask(birthflag)[0]) {
				mBirthDayText.setText(LunarSolarStringUtil
						.getLunar(cbirthday, birthflag));
			} else {
				mBirthDayText.setText(LunarSolarStringUtil
						.getSolar(cbirthday, birthflag));
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(birthday);
			// Calendar.MONTH is zero-based, hence the +1: a birthday resolved to 15 March passes 3
			// and 15.
			mConstellationText.setText(Constellation.getConstellation(
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH)));
		}
	}

	private String formatContent(String str) {
		// Null or empty values show the unfilled placeholder string instead of a blank.
		return TextUtils.isEmpty(str) ? getString(R.string.unfilled_content)
				: str;

	}

	/**
	 * 去除所有 Text中的箭头
	 */
	private void removeArrowDrawable() {
		// Clears the trailing icons from the three rows that CONTACT_UNREGISTERED makes tappable.
		mMailText.setCompoundDrawables(null, null, null, null);
		mWeixinText.setCompoundDrawables(null, null, null, null);
		mQQText.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Both extras are expected: the switch below needs a non-null mInfoT, and the later dataSet
	 * needs mInfoBean.
	 */
	private void initType() {
		Intent intent = getIntent();
		if (intent.hasExtra("function_mode")) {
			mInfoT = PersonType.valueOf(intent.getIntExtra(
					"function_mode", -1));
		}
		if (intent.hasExtra("entity_key")) {
			mInfoBean = (ContactBean) intent
					.getSerializableExtra("entity_key");
			checkAuthority(mInfoBean.getAuthority());
		}
		// Both unregistered types hide the base info and address sections. Only
		// CONTACT_UNREGISTERED binds the tap listeners, and the other three handled types strip
		// the row icons.
		switch (mInfoT) {
		case STRANGER_REGISTERED:// 陌生人注册
			removeArrowDrawable();
			break;
		case STRANGER_UNREGISTERED:// 陌生人未注册
			mBaseInfoHolder.setVisibility(View.GONE);
			mAddressHolder.setVisibility(View.GONE);
			removeArrowDrawable();
			break;
		case CONTACT_REGISTERED:// 联系人注册
			removeArrowDrawable();
			break;
		case CONTACT_UNREGISTERED:// 联系人未注册
			mBaseInfoHolder.setVisibility(View.GONE);
			mAddressHolder.setVisibility(View.GONE);
			bindListener();
			break;
		default:
			break;
		}
	}

	/**
	 * 权限处理
	 * 
	 * @param authority
	 */
	private void checkAuthority(int authority) {
		mBs = CheckUtil.checkDetailMask(authority);
		if (mBs[4]) {
			mContactInfoHolder.setVisibility(View.GONE);
		}
	}

	private void bindListener() {
		mMailText.setOnClickListener(this);
		mWeixinText.setOnClickListener(this);
		mQQText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_tv:
			intent.setClass(getActivity(), EditPersonItemLineActivity.class);
			// The request code also travels as an extra, so the editor knows which field to edit.
			intent.putExtra(getIntentTag(), Constants.OpRequest.REQUEST_CONTACT_EMAIL);
			intent.putExtra(getIntentValueTag(), mInfoBean);
			startActivityForResult(intent, Constants.OpRequest.REQUEST_CONTACT_EMAIL);
			break;
		case R.id.weixin_tv:
			intent.setClass(getActivity(), EditPersonItemLineActivity.class);
			intent.putExtra(getIntentTag(), Constants.OpRequest.REQUEST_CONTACT_WEICHAT);
			intent.putExtra(getIntentValueTag(), mInfoBean);
			startActivityForResult(intent, Constants.OpRequest.REQUEST_CONTACT_WEICHAT);
			break;
		case R.id.qq_tv:
			intent.setClass(getActivity(), EditPersonItemLineActivity.class);
			intent.putExtra(getIntentTag(), Constants.OpRequest.REQUEST_CONTACT_QQ);
			intent.putExtra(getIntentValueTag(), mInfoBean);
			startActivityForResult(intent, Constants.OpRequest.REQUEST_CONTACT_QQ);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled edits leave both the screen and mInfoBean unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.OpRequest.REQUEST_CONTACT_EMAIL:
				// The whole returned bean replaces mInfoBean, so later edits and the final result
				// carry this change.
				mInfoBean = (ContactBean) data
						.getSerializableExtra(getIntentValueTag());
				mMailText.setText(mInfoBean.getEmail());
				break;
			case Constants.OpRequest.REQUEST_CONTACT_QQ:
				mInfoBean = (ContactBean) data
						.getSerializableExtra(getIntentValueTag());
				mQQText.setText(mInfoBean.getQq());
				break;
			case Constants.OpRequest.REQUEST_CONTACT_WEICHAT:
				mInfoBean = (ContactBean) data
						.getSerializableExtra(getIntentValueTag());
				mWeixinText.setText(mInfoBean.getWeixin());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super handles the key, so it is already in place if back closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = new Intent();
			result.putExtra("entity_key", mInfoBean);
			setResult(RESULT_OK, result);
		}
		return super.onKeyDown(keyCode, event);
	}
}
