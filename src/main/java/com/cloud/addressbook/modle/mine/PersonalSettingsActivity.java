/*
 * Shows and edits the user's privacy settings, held as the integer bitmask privacy plus two JSON
 * group lists (detail and background), all kept in SharedPrefrenceUtil. initView loads the stored
 * values and calls initGroup(String, String), which resolves group ids through FinalDb, reconciles
 * the group bits, saves privacy back and redraws the switches and group chips. Each switch click
 * goes through onClick, then postCheckButton (pair rules, then maskAll), then clears a section's
 * group if one of its switches is on, then initGroup again. Groups are picked in
 * PrivateGroupShared and come back through onActivityResult. The title's left button and the back
 * key both send the result to the server through postPermission.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.modle.contactscard.StopListActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToolsUtil;
import com.cloud.addressbook.widget.ui.CheckItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingsActivity extends BaseTitleActivity implements
		View.OnClickListener {

	/**
	 * Each switch matches one checkMask index and one privacy bit: number 0/0x01, word 1/0x02,
	 * send all 2/0x04, send contacts 3/0x08, card 4/0x10, comment all 5/0x20, comment contacts
	 * 6/0x40, detail all 7/0x80, detail contacts 8/0x100, background all 10/0x400, background
	 * contacts 11/0x800; indexes 9 and 12 are the group bits.
	 */
	private CheckItemView mFindMeByNumber; // 根据号码查找我
	private CheckItemView mFindMeByWord; // 根据关键字查找我
	private CheckItemView mSendAllPeople; // 发送给所有人
	private CheckItemView mSendMyContacts; // 发送给我的联系人
	private CheckItemView mCommentOnMe; // 可以评论我的 所有人
	private CheckItemView mContactsCommentOnMe; // 可以评论我的 可以评论我的_我联系人
	private CheckItemView mCardView; // 号码卡片
	private CheckItemView mAllCanSeeDetail; // 能看我详情 所有人
	private CheckItemView mMyContactsSeeDetail; // 能看我的详情 我的联系人
	private CheckItemView mAllCanSeeBackground; // 查看背景 所有人
	private CheckItemView mMyContactsCanSeeBackground; // 可以查看背景 我的联系人
	private LinearLayout mBackGroupLayout;
	private LinearLayout mDetailGroupLayout;
	private TextView mBlockListText;
	/**
	 * Result extra keys that onActivityResult reads the returned JSON group string from.
	 */
	public static final String BACKGROUND_GROUP = "bg_group";
	public static final String DETAIL_GROUP = "detail_group";

	protected static final String TAG = PersonalSettingsActivity.class
			.getSimpleName();
	/**
	 * Width of the right_arrow drawable, subtracted from the screen width when fitting group
	 * chips.
	 */
	private int mImageW;

	// 保存权限mask
	private int privacy;
	// 背景组
	private String backgroundGroup;
	// 详情组
	private String detailGroup;
	
	/**
	 * Used both as the request code for PrivateGroupShared and as the EDITE_TYPE value that
	 * onActivityResult switches on.
	 */
	public static final int DETAIL_TYPE = 1;
	public static final int BACKGROUD_TYPE = 2;
	public static final String EDITE_TYPE = "edite_type";
	/**
	 * Set in initView before the first initGroup call, which needs it to resolve group ids.
	 */
	private FinalDb mFinalDb;
	/**
	 * Resolved groups for each section, rendered as chips and passed to PrivateGroupShared.
	 */
	private ArrayList<UserGroupBean> mDetailGroupBeans;
	private ArrayList<UserGroupBean> mBackgroundBeans;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_settings_layout);
	}

	/**
	 * 初始一组
	 */
	private void initGroup(String detailGroup, String bgGroup) {
		// Cleared first because this runs again after every click and activity result, so the
		// lists are rebuilt from the strings instead of growing.
		mDetailGroupBeans.clear();
		mBackgroundBeans.clear();
		// Mask is read before the group rules below, and each rule changes the mask entry and
		// privacy by the same bit so both stay in agreement for initCodeButton.
		boolean[] mask = CheckUtil.checkMask(privacy);
		try {
			if (!TextUtils.isEmpty(detailGroup)) {
				JSONArray detailJSON = new JSONArray(detailGroup);
				for (int i = 0; i < detailJSON.length(); i++) {
					JSONObject json = detailJSON.getJSONObject(i);
					// Entries without an id are skipped; ids are looked up in the local database
					// only.
					if (json.has("id")) {
						UserGroupBean bean = mFinalDb.findById(json.get("id"),
								UserGroupBean.class);
						mDetailGroupBeans.add(bean);
					}
				}
				// A non-empty detail group forces both detail switches off and the group bit on,
				// e.g. privacy 0x183 becomes 0x183 - 128 - 256 + 512 = 0x203.
				if (mask[7]) {
					mask[7] = false;
					privacy -= 128; 
				} 
				if (mask[8]) {
					mask[8] = false;
					privacy -= 256; 
				}
				if (!mask[9]) {
					mask[9] = true;
					privacy += 512; 
				}
			}

			// Same rule for the background section: bits 1024 and 2048 cleared, 4096 set.
			if (!TextUtils.isEmpty(bgGroup)) {
				JSONArray detailJSON = new JSONArray(bgGroup);
				for (int i = 0; i < detailJSON.length(); i++) {
					JSONObject json = detailJSON.getJSONObject(i);
					if (json.has("id")) {
						UserGroupBean bean = mFinalDb.findById(json.get("id"),
								UserGroupBean.class);
						mBackgroundBeans.add(bean);
					}
				}
				if (mask[10]) {
					mask[10] = false;
					privacy -= 1024; 
				} 
				if (mask[11]) {
					mask[11] = false;
					privacy -= 2048; 
				}
				if (!mask[12]) {
					mask[12] = true;
					privacy += 4096; 
				}
			}
		} catch (JSONException e) {
			// Both sections share one try, so bad detail JSON also skips the background section;
			// beans already added stay, and saving and redrawing still run.
			e.printStackTrace();
		}
		// The reconciled value is stored on every pass, including after a click before anything is
		// sent.
		SharedPrefrenceUtil.getInstance().setInt("user_privacy", privacy);
		initCodeButton(mask); // 权限按钮
		initGroup(mDetailGroupBeans, mDetailGroupLayout);
		initGroup(mBackgroundBeans, mBackGroupLayout);	

	}

	/**
	 * 初始权限按钮
	 */
	private void initCodeButton(boolean[] checkMask) {
		// Indexes 9 and 12 have no switch; those choices show only as chips.
		mFindMeByNumber.setButtonCheck(checkMask[0]);
		mFindMeByWord.setButtonCheck(checkMask[1]);
		mCardView.setButtonCheck(checkMask[4]);
		mSendAllPeople.setButtonCheck(checkMask[2]);
		mSendMyContacts.setButtonCheck(checkMask[3]);
		mCommentOnMe.setButtonCheck(checkMask[5]);
		mContactsCommentOnMe.setButtonCheck(checkMask[6]);
		mAllCanSeeDetail.setButtonCheck(checkMask[7]);
		mMyContactsSeeDetail.setButtonCheck(checkMask[8]);
		mAllCanSeeBackground.setButtonCheck(checkMask[10]);
		mMyContactsCanSeeBackground.setButtonCheck(checkMask[11]);
	}

	/**
	 * 计算文字
	 */
	private int formatGroupText(String textContent) {
		// Width estimate for one chip: measured text at text_format_size, plus group_text_w
		// padding on each side and tag_pannding for the right margin, as set in initGroup; null
		// text gives 0.
		int textWidth = 0;
		if (textContent != null) {
			TextPaint paint = new TextPaint();
			Rect rect = new Rect();
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.text_format_size));
			paint.getTextBounds(textContent, 0, textContent.length(), rect);
			float titleWidth = paint.measureText(textContent);
			textWidth = (int) titleWidth
					+ (getResources().getDimensionPixelSize(R.dimen.group_text_w) * 2 + getResources()
									.getDimensionPixelSize(
											R.dimen.tag_pannding));
		}
		return textWidth;
	}

	/**
	 * 初始展现的分组
	 */
	private void initGroup(List<UserGroupBean> viewMeGroupList,
			LinearLayout meGroupLayout) {
		// Views are removed before the empty check so an emptied list also clears old chips.
		meGroupLayout.removeAllViews();
		if (viewMeGroupList == null || viewMeGroupList.size() == 0) {
			return;
		}

		// Space left for chips: screen width minus arrow, group_info_w and four tag_pannding gaps.
		int w = getScreenW() - mImageW
				- getResources().getDimensionPixelSize(R.dimen.group_info_w)
				- getResources().getDimensionPixelSize(R.dimen.tag_pannding) * 4;
		int totalLengh = 0;
		for (UserGroupBean group : viewMeGroupList) {
			TextView view = new TextView(getActivity());
			view.setTextColor(getResources().getColor(R.color.white));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.tag_pannding);
			view.setBackgroundResource(R.drawable.group_background);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setText(group.getName());
			view.setTextSize(16f);
			view.setTextColor(getResources().getColor(R.color.black));
			view.setLayoutParams(params);
			view.setPadding(getResources()
					.getDimensionPixelSize(R.dimen.group_text_w), 0, getResources()
					.getDimensionPixelSize(R.dimen.group_text_w), 0);
			// Widths add up and the loop stops at the first chip that overflows, so later shorter
			// names are not tried; with w = 600 and widths 250, 300, 100 the third makes 650 and
			// only two chips show.
			totalLengh += formatGroupText(group.getName());
			if (totalLengh <= w) {
				meGroupLayout.addView(view);
			} else {
				break;
			}
		}
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.personal_setting);
		View view = findViewById(R.id.find_me_by_number); // 根据号码查找我
		View viewKey = findViewById(R.id.find_me_by_key); // 根据关键字查找我
		View viewAll = findViewById(R.id.send_all_people); // 发送给所有人
		View viewMy = findViewById(R.id.send_my_contacts); // 发送给我的联系人
		View viewCommentOnMe = findViewById(R.id.who_can_comment_on_me); // 可以评论我的 所有人
		View viewDetailAllSee = findViewById(R.id.all_can_see_detail); // 能看我详情_所有人
		View viewDetailMyContactsSee = findViewById(R.id.my_contacts_can_see_detail); // 能看我的详情_我的联系人
		View viewAllSeeBg = findViewById(R.id.all_person_see_background_detail); // 查看背景
		View viewMyContactsCanSeeBg = findViewById(R.id.my_contacts_can_see_background_detail); // 可以查看背景 我的联系人
		View viewMyContacts = findViewById(R.id.who_can_comment_on_me_in_my_contacts); // 可以评论我的_我联系人
		View msiCardView = findViewById(R.id.card_layout); // 名片
		// Views, database and bean lists must all be ready before initGroup runs at the end of
		// this method.
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		mBackGroupLayout = (LinearLayout) findViewById(R.id.show_background_layout);
		mDetailGroupLayout = (LinearLayout) findViewById(R.id.show_detail_group_layout);

		mBlockListText = (TextView) findViewById(R.id.block_list_tv);

		mFindMeByNumber = new CheckItemView(view);
		mContactsCommentOnMe = new CheckItemView(viewMyContacts);
		mFindMeByWord = new CheckItemView(viewKey);
		mSendAllPeople = new CheckItemView(viewAll);
		mSendMyContacts = new CheckItemView(viewMy);
		mCommentOnMe = new CheckItemView(viewCommentOnMe);
		mImageW = ToolsUtil.getImageWH(getActivity(), R.drawable.right_arrow)[0];
		mCardView = new CheckItemView(msiCardView);
		mDetailGroupBeans = new ArrayList<UserGroupBean>();
		mBackgroundBeans = new ArrayList<UserGroupBean>();

		mAllCanSeeDetail = new CheckItemView(viewDetailAllSee);
		mMyContactsSeeDetail = new CheckItemView(viewDetailMyContactsSee);
		mAllCanSeeBackground = new CheckItemView(viewAllSeeBg);
		mMyContactsCanSeeBackground = new CheckItemView(viewMyContactsCanSeeBg);

		mFindMeByNumber.setTitle(R.string.search_me_by_number);
		mContactsCommentOnMe.setTitle(R.string.my_contacts);
		mFindMeByWord.setTitle(R.string.search_me_by_word);
		mSendAllPeople.setTitle(R.string.all_people);
		mSendMyContacts.setTitle(R.string.my_contacts);
		mCommentOnMe.setTitle(R.string.all_people);
		mCardView.setTitle(R.string.check_input_info);

		mAllCanSeeDetail.setTitle(R.string.all_people);
		mMyContactsSeeDetail.setTitle(R.string.my_contacts);
		mAllCanSeeBackground.setTitle(R.string.all_people);
		mMyContactsCanSeeBackground.setTitle(R.string.my_contacts);

		bindListener();

		// Stored privacy and group strings are read after the switches exist, because initGroup
		// sets the switches from them.
		privacy = SharedPrefrenceUtil.getInstance().getInt("user_privacy");
		detailGroup = SharedPrefrenceUtil.getInstance().getString(
				"user_able_detail_group");
		backgroundGroup = SharedPrefrenceUtil.getInstance().getString(
				"user_able_background_group");
		initGroup(detailGroup, backgroundGroup);

	}

	private void bindListener() {
		mFindMeByNumber.setCheckButtonOnClick(this);
		mFindMeByWord.setCheckButtonOnClick(this);
		mSendAllPeople.setCheckButtonOnClick(this);
		mSendMyContacts.setCheckButtonOnClick(this);
		mCommentOnMe.setCheckButtonOnClick(this);
		mContactsCommentOnMe.setCheckButtonOnClick(this);
		mAllCanSeeDetail.setCheckButtonOnClick(this);
		mMyContactsSeeDetail.setCheckButtonOnClick(this);
		mAllCanSeeBackground.setCheckButtonOnClick(this);
		mMyContactsCanSeeBackground.setCheckButtonOnClick(this);
		mCardView.setCheckButtonOnClick(this);
		mDetailGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PrivateGroupShared.class);
				// Sends the current detail beans and DETAIL_TYPE; the answer arrives in
				// onActivityResult.
				intent.putExtra(getIntentValueTag(), mDetailGroupBeans);
				intent.putExtra(getIntentTag(), DETAIL_TYPE);
				startActivityForResult(intent, DETAIL_TYPE);
			}
		});

		mBackGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PrivateGroupShared.class);
				// Same as the detail launch, with the background beans and BACKGROUD_TYPE.
				intent.putExtra(getIntentValueTag(), mBackgroundBeans);
				intent.putExtra(getIntentTag(), BACKGROUD_TYPE);
				startActivityForResult(intent, BACKGROUD_TYPE);
			}
		});

		mBlockListText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StopListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void leftButtonClick() {
		// Leaving through the title's left button sends the settings, like the back key.
		postPermission();
	}

	@Override
	protected void rightButtonClick() {

	}

	private void postPermission() {
		JSONObject json = new JSONObject();
		// Local final copy taken from the switches now, not from the field, so the callback uses
		// exactly the value that was sent.
		final int privacy = maskAll();
		try {
			json.put("privacy", privacy);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Written before the request; onFailure is empty, so this stays set even when the request
		// fails.
		SharedPrefrenceUtil.getInstance().setInt("user_privacy", privacy);
		CommonParser commenParser = new CommonParser(getActivity());
		commenParser.setDialogShow(false);
		commenParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String t, Object[] results, int tag) {
						SharedPrefrenceUtil.getInstance().setInt(
								"user_privacy", privacy);
						// On success a section's stored group is emptied if either of its switches
						// is on, otherwise the current group string is kept.
						if (mAllCanSeeDetail.getButtonCheck() || mMyContactsSeeDetail.getButtonCheck()) {
							SharedPrefrenceUtil
								.getInstance()
								.setString("user_able_detail_group", "");	
						}else {
							SharedPrefrenceUtil
							.getInstance()
							.setString("user_able_detail_group",
									detailGroup);	
						}
						if (mMyContactsCanSeeBackground.getButtonCheck() || mAllCanSeeBackground.getButtonCheck()) {
							SharedPrefrenceUtil
								.getInstance()
								.setString("user_able_background_group", "");
						}else {
							SharedPrefrenceUtil
							.getInstance()
							.setString("user_able_background_group",
									backgroundGroup);
						}
						// Switches are redrawn from the value that was sent.
						boolean[] checkMask = CheckUtil.checkMask(privacy);
						initCodeButton(checkMask);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
					}
				});
		try {
			// Detail groups go as group0 and background groups as group1; a string that isn't
			// valid JSON is left out without notice.
			if (!TextUtils.isEmpty(detailGroup)) {
				json.put("group0", new JSONArray(detailGroup));
			}
		} catch (JSONException e) {
		}

		try {
			if (!TextUtils.isEmpty(backgroundGroup)) {
				json.put("group1", new JSONArray(backgroundGroup));
			}
		} catch (JSONException e) {
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, json,
				commenParser);
	}

	/**
	 * Builds privacy from the current switch states and group strings, adding one bit per chosen
	 * option.
	 */
	private int maskAll() {
		int mask = 0;
		if (mFindMeByNumber.getButtonCheck()) {
			mask = mask + 0x01;
		}
		if (mFindMeByWord.getButtonCheck()) {
			mask = mask + 0x02;
		}
		if (mCardView.getButtonCheck()) {
			mask = mask + 0x10;
		}
		// For the send and comment pairs, all takes precedence and only one of the two bits is
		// ever added; the detail and background pairs add both bits on their own.
		if (mSendAllPeople.getButtonCheck()) {
			mask = mask + 0x04;
		} else if (mSendMyContacts.getButtonCheck()) {
			mask = mask + 0x08;
		}
		if (mCommentOnMe.getButtonCheck()) {
			mask = mask + 0x20;
		} else if (mContactsCommentOnMe.getButtonCheck()) {
			mask = mask + 0x40;
		}
		if (mAllCanSeeDetail.getButtonCheck()) {
			mask = mask + 0x80;
		}

		if (mMyContactsSeeDetail.getButtonCheck()) {
			mask = mask + 0x100;
		}

		if (mAllCanSeeBackground.getButtonCheck()) {
			mask = mask + 0x400;
		}

		if (mMyContactsCanSeeBackground.getButtonCheck()) {
			mask = mask + 0x800;
		}

		// Group bit only when a group is stored and neither switch in that section is on, matching
		// initGroup; e.g. number, card and a detail group give 0x01 + 0x10 + 0x200 = 0x211.
		if (!TextUtils.isEmpty(detailGroup) && (!mAllCanSeeDetail.getButtonCheck()) && !mMyContactsSeeDetail.getButtonCheck()) {
			mask = mask + 0x200;
		}

		if (!TextUtils.isEmpty(backgroundGroup) && (!mAllCanSeeBackground.getButtonCheck()) && !mMyContactsCanSeeBackground.getButtonCheck()) {
			mask = mask + 0x1000;
		}

		return mask;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are not checked; only the EDITE_TYPE extra picks the section,
		// and a null intent changes nothing.
		if (data != null) {
			int type = data.getIntExtra(EDITE_TYPE, -1);
			switch (type) {
			case DETAIL_TYPE:
				detailGroup = data.getStringExtra(DETAIL_GROUP);
				break;
			case BACKGROUD_TYPE:
				backgroundGroup = data.getStringExtra(BACKGROUND_GROUP);

				break;
			default:
				break;
			}
			// Re-runs both sections, so the group bit rules are applied again to the new string.
			initGroup(detailGroup, backgroundGroup);
		}
	}

	// 只需要最新点击的按钮
	@Override
	public void onClick(View v) {
		// postCheckButton compares this tag by identity with the CheckItemView fields, so it
		// matches only when the tag is that item.
		Object obj = v.getTag();
		postCheckButton(obj);
		// Turning on either detail switch drops the detail group, so switches and group stay
		// mutually exclusive; initGroup then sees an empty string.
		if (mAllCanSeeDetail.getButtonCheck()
				|| mMyContactsSeeDetail.getButtonCheck()) { // 清空状态
			SharedPrefrenceUtil
					.getInstance()
					.setString("user_able_detail_group", "");
			detailGroup = "";
		}

		
		if (mMyContactsCanSeeBackground.getButtonCheck()
				|| mAllCanSeeBackground.getButtonCheck()) { // 清空状态
			SharedPrefrenceUtil
					.getInstance()
					.setString("user_able_background_group", "");
			backgroundGroup = "";
		}
		// privacy was already recomputed in postCheckButton; this stores it and redraws switches
		// and chips.
		initGroup(detailGroup, backgroundGroup);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session and page timing, keyed by TAG and paired with onResume.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	/**
	 * mask相对只有两个的时候
	 */
	private void postCheckButton(Object obj) {
		// Pair rule: turning all on turns contacts on, and turning contacts off turns all off, so
		// all is never on with contacts off.
		if (obj == mCommentOnMe && mCommentOnMe.getButtonCheck()) {
			mContactsCommentOnMe.setButtonCheck(mCommentOnMe.getButtonCheck());
		}
		if (obj == mContactsCommentOnMe && !mContactsCommentOnMe.getButtonCheck()) {
			mCommentOnMe.setButtonCheck(mContactsCommentOnMe.getButtonCheck());
		}
		if (obj == mSendAllPeople && mSendAllPeople.getButtonCheck()) {
			mSendMyContacts.setButtonCheck(mSendAllPeople.getButtonCheck());
		}
		if (obj == mSendMyContacts && !mSendMyContacts.getButtonCheck()) {
			mSendAllPeople.setButtonCheck(mSendMyContacts.getButtonCheck());
		}
		if (obj == mAllCanSeeDetail && mAllCanSeeDetail.getButtonCheck()) {
			mMyContactsSeeDetail.setButtonCheck(mAllCanSeeDetail.getButtonCheck());
		}
		if (obj == mMyContactsSeeDetail && !mMyContactsSeeDetail.getButtonCheck()) {
			mAllCanSeeDetail.setButtonCheck(mMyContactsSeeDetail.getButtonCheck());
		}
		if (obj == mAllCanSeeBackground && mAllCanSeeBackground.getButtonCheck()) {
			mMyContactsCanSeeBackground.setButtonCheck(mAllCanSeeBackground.getButtonCheck());
		}
		if (obj == mMyContactsCanSeeBackground && !mMyContactsCanSeeBackground.getButtonCheck()) {
			mAllCanSeeBackground.setButtonCheck(mMyContactsCanSeeBackground.getButtonCheck());
		}
		// Recomputed after the pair rules so the field matches the switches.
		privacy = maskAll();
	};

	/**
	 * 后退监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// The back key sends the settings and then lets the default handling continue.
			postPermission();
		}
		return super.onKeyDown(keyCode, event);
	}

}
