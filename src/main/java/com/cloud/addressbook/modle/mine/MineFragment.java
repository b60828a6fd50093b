/*
 * Builds the user's own profile tab. onFragmentCreate binds the views and click handlers, sets up
 * the tag-area expand animation and registers a broadcast receiver. Each onResume refreshes the
 * notification dots, the history red point, the profile header, the completion note and the tag
 * rows from shared preferences and the local FinalDb. Tags are measured in pixels and wrapped into
 * horizontal rows, followed by an add-tag button while fewer than 30 tags exist. Tag clicks and
 * new tags are posted over HTTP and redrawn when the reply arrives, and results from the tag
 * manager, visitor and friend-activity screens return through onActivityResult.
 */
package com.cloud.addressbook.modle.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax.OnAsyncEndListener;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.UserTagParser;
import com.cloud.addressbook.base.ui.BaseTitleFragment;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.InputMessageDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.modle.contactscard.FriendActiveActivity;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.modle.mine.background.BackGroudInfoMangeActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.LayoutExpandAnimationUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名     称：我Fragment</br>
 */
public class MineFragment extends BaseTitleFragment implements OnClickListener{
	/** log标识 */
	protected static final String TAG = MineFragment.class.getSimpleName();
	
	/**
	 * Avatar view. It is a TextView because initData passes it both the stored icon path and the
	 * last character of the user name.
	 */
	private TextView mIconView ;
	private TextView mUserNameView;
	private TextView mCompanyView;
	private TextView mPositionView;
	private LinearLayout mVisitorLayout;
	private ImageView mQRCodeView;
	private LinearLayout mSettingsLayout;
	private LinearLayout mFAcitvitiesLayout;
	private ImageView mMyVisitorIcon;
	private ImageView mFActivitiesIcon;
	private LinearLayout mInfoLayout;
	private RelativeLayout mUserLayout;
	private RelativeLayout mNameCardLayout;
	private TextView mNoInfoTextView;
	private ImageView mSexImageView;
	private Bitmap mIconBitmap;
	
	//edu_work_past  
	private Button mMyPast;
	private Button mPrivacySetting;
	
	private TextView mUserInfoComplationNote;
	private ImageView mMypastRedpoint;
	
	//tagFlow
	private LinearLayout mTagLayout;
	/**
	 * Current tag list. It is replaced by database reads or by the tag manager result, and a newly
	 * added tag is put at its front. It is also passed to TagManagerActivity as an extra.
	 */
	private ArrayList<UserTagBean> mTagBeans;
    private ImageView mExpandImage;
	/**
	 * Flipped on each click of the expand arrow. After the flip, true plays the rotate-up
	 * animation and false plays the rotate-down one.
	 */
	private boolean isExpended;
	private LinearLayout mTagMoreLayout;
	/**
	 * Created in initExpendLayout and bound to mTagLayout. addTagView reads isExpand() and sets
	 * its duration and start/end heights.
	 */
	private LayoutExpandAnimationUtil mExpandAnimationUtil;
	private TextView mTagTextView;
	/**
	 * One parser is shared by every tag click. Each click overwrites its params and its end
	 * listener.
	 */
	private UserTagParser mUserTagParser;
	private FinalBitmap mBitmap;
	
	/**
	 * Cast in onFragmentCreate, so the host must be a MainTabActivity. Both receivers and result
	 * handlers call its setRedIconStats.
	 */
	private MainTabActivity parentActivity;
	private FinalDb mFinalDb;
	
	/**
	 * Request codes. The visitor screen is started through the host activity, and the
	 * friend-activity screen through this fragment.
	 */
	public static final int MY_VISITOR_INTENT = 10;
	public static final int FRIEND_ACTION_INTENT = 12;
	
	@Override
	public int setCurrentView() {
		return R.layout.mine_layout;
	}

	@Override
	public void onFragmentCreate() {
		mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		mUserTagParser = new UserTagParser(getActivity());
		parentActivity = (MainTabActivity) getActivity(); 
		mUserLayout = (RelativeLayout) findViewById(R.id.user_detail_layout);
		mNameCardLayout = (RelativeLayout) findViewById(R.id.rl_my_namecard);
		mTagLayout = (LinearLayout) findViewById(R.id. tag_layout);
		mIconView = (TextView) findViewById(R.id.icon_tv);
		mUserNameView = (TextView) findViewById(R.id.user_name_text);
		mCompanyView = (TextView) findViewById(R.id.company_title_text);
		mPositionView = (TextView) findViewById(R.id.position_title_text);
		mVisitorLayout = (LinearLayout) findViewById(R.id.my_visitor_item);
		mQRCodeView = (ImageView) findViewById(R.id.qr_code);
		mSettingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
		mMyVisitorIcon = (ImageView) findViewById(R.id.my_visitor_icon);
		mFActivitiesIcon = (ImageView) findViewById(R.id.friend_activities_icon);
		mInfoLayout = (LinearLayout) findViewById(R.id.info_complete_layout);
		mFAcitvitiesLayout = (LinearLayout) findViewById(R.id.friend_activities_layout);
		mBitmap = FinalBitmap.create(getActivity());
		mSexImageView = (ImageView) findViewById(R.id.sex_icon);
		mNoInfoTextView = (TextView) findViewById(R.id.no_info_text);
		mMyPast = (Button) findViewById(R.id.btn_my_road);
		mPrivacySetting = (Button) findViewById(R.id.btn_my_privacy);
		mUserInfoComplationNote = (TextView) findViewById(R.id.tv_info_comlation_note);
		mMypastRedpoint = (ImageView) findViewById(R.id.iv_redpoint_pastwork);
		mExpandImage = (ImageView) findViewById(R.id.more_image);
		mTagTextView = (TextView) findViewById(R.id.tag_textview);
		mTagMoreLayout = (LinearLayout) findViewById(R.id.tag_more_layout);
		mUserLayout.setOnClickListener(this);
		mSettingsLayout.setOnClickListener(this);
		mVisitorLayout.setOnClickListener(this);
		mQRCodeView.setOnClickListener(this);
		mMyPast.setOnClickListener(this);
		mNameCardLayout.setOnClickListener(this);
		mPrivacySetting.setOnClickListener(this);
		mTagTextView.setOnClickListener(this);
		mExpandImage.setOnClickListener(this);
		mFAcitvitiesLayout.setOnClickListener(this);
		// Runs after mTagLayout is bound, because the animation util captures that view. It must
		// also run before the first onResume, since addTagView reads the util.
		initExpendLayout();
		// Paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
	} 
	
	/** 注册广播，显示新通知 */
	private void registerBoradcastReceiver() {
		IntentFilter notifyFilter = new IntentFilter();
		notifyFilter.addAction("friend_active_action");
		notifyFilter.addAction("my_visitor_action");
		getActivity().registerReceiver(mNotificationReceiver, notifyFilter);
	}
	
	/**
	 * A friend-activity broadcast always shows its dot. A visitor broadcast shows its dot only
	 * when it is INVISIBLE, so a dot set to GONE by onActivityResult stays hidden. Either way the
	 * host then refreshes its own red icon.
	 */
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("friend_active_action")) {
				mFActivitiesIcon.setVisibility(View.VISIBLE);
			}else if(action.equals("my_visitor_action")){
				if(mMyVisitorIcon.getVisibility() == View.INVISIBLE){
					mMyVisitorIcon.setVisibility(View.VISIBLE);
				}
			}
			parentActivity.setRedIconStats();
		}
		
	};
	
	/**
	 * Reads the flags stored under the same keys as the broadcast actions. The null checks let
	 * this public method run before onFragmentCreate has bound the views.
	 */
	public void checkNotificationIcon(){
		if(mMyVisitorIcon != null){
			boolean hasMyVisitor = SharedPrefrenceUtil.getInstance().getBoolean("my_visitor_action");
			mMyVisitorIcon.setVisibility(hasMyVisitor ? View.VISIBLE : View.INVISIBLE);
		}
		if(mFActivitiesIcon != null){
			boolean hasFriendActive = SharedPrefrenceUtil.getInstance().getBoolean("friend_active_action");
			mFActivitiesIcon.setVisibility(hasFriendActive ? View.VISIBLE : View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// One intent is built up front and filled in by whichever case matches.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_image:
			// Toggled before the animation is chosen. The first click sets it to true and plays
			// rotate-up.
			isExpended = !isExpended;
			mExpandAnimationUtil.animationStart();
			if(isExpended){
				Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_icon_up);
				// Fill-after keeps the arrow at its final rotation instead of snapping back.
				anime.setFillAfter(true);
				mExpandImage.startAnimation(anime);
			}else{
				Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_icon_down);
				anime.setFillAfter(true);
				mExpandImage.startAnimation(anime);
			}
			break;
		case R.id.user_detail_layout:
			intent.setClass(getActivity(), PersonDetailActivity.class);
			break;
		case R.id.qr_code:
			intent.setClass(getActivity(), QRCodeActivity.class);
			break;
		case R.id.rl_my_namecard:
			//我的名片
			intent.setClass(getActivity(), MineBusinessCard.class);
			break;
		case R.id.btn_my_road:
			intent.setClass(getActivity(), BackGroudInfoMangeActivity.class);
			break;
		case R.id.btn_my_privacy:
			intent.setClass(getActivity(), PersonalSettingsActivity.class);
			break;
		case R.id.tag_textview:
			intent.putExtra(getIntentValueTag(), mTagBeans);
			intent.setClass(getActivity(), TagManagerActivity.class);
			// Started through the host activity with INTENT_TAG_MANAGER_ACTIVITY. onActivityResult
			// handles that case and rebuilds the tags from the returned "tagBeans" extra.
			getActivity().startActivityForResult(intent, Constants.OpRequest.INTENT_TAG_MANAGER_ACTIVITY);
			break;
		case R.id.my_visitor_item:
            intent.setClass(getActivity(), MyVisitorActivity.class);
			getActivity().startActivityForResult(intent, MY_VISITOR_INTENT);
			break;
		case R.id.friend_activities_layout:
			intent.setClass(getActivity(), FriendActiveActivity.class);
			// Returns early so the plain startActivity below does not launch this screen a second
			// time.
			startActivityForResult(intent, FRIEND_ACTION_INTENT);
			return;
		case R.id.settings_layout:
			intent.setClass(getActivity(), MoreSettingsActivity.class);
			break;
		}
		// Cases that break here launch their screen with a plain startActivity. The visitor and
		// tag cases were already started for a result, and the expand toggle launches nothing.
		if(v.getId() != R.id.my_visitor_item && v.getId() != R.id.tag_textview && v.getId() != R.id.more_image)
			getActivity().startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Order on resume: the dots, then the history red point, then initData, which refreshes
		// the dots once more and redraws the tags.
		checkNotificationIcon();
		MobclickAgent.onPageStart(TAG); // 统计页面
		isShowMypastWorkIcon();
		initData();
	}

	private void isShowMypastWorkIcon(){
		// Counts work and education rows with selected='1'. When both counts are zero, the red
		// point shows and false is stored under "edu_or_work_past"; otherwise the point is GONE
		// and true is stored.
		ArrayList<UserWorkingBean> userWorkingBeans = (ArrayList<UserWorkingBean>) mFinalDb.findAllByWhere(UserWorkingBean.class, "selected=" + "'1'");
		ArrayList<UserEducationBean> userEducationBeans = (ArrayList<UserEducationBean>) mFinalDb.findAllByWhere(UserEducationBean.class, "selected=" + "'1'");
		if(userEducationBeans.size() <= 0 && userWorkingBeans.size() <= 0){
			mMypastRedpoint.setVisibility(View.VISIBLE);
			SharedPrefrenceUtil.getInstance().setBoolean("edu_or_work_past", false);
		}else{
			mMypastRedpoint.setVisibility(View.GONE);
			SharedPrefrenceUtil.getInstance().setBoolean("edu_or_work_past", true);
		}
		parentActivity.setRedIconStats();
	}
	/**
	 * Fills the profile header from shared preferences and the default history map, then refreshes
	 * the dots, the completion note and the tags.
	 */
	private void initData(){
		String name = CheckUtil.checkNull(SharedPrefrenceUtil.getInstance().getString("user_name"));
		String position = "";
		String company = "";
		BackgroudUtil backgroudUtil = new BackgroudUtil();
		LinkedHashMap<String, String> workHashMap = backgroudUtil.getDefaultHistoryInfo(getActivity());
		ArrayList<String> mapkeys = new ArrayList<String>(workHashMap.keySet());
		// Position comes from the first entry's value and company from the second, e.g. values [P,
		// C] give position P and company C. With fewer than two entries both stay empty.
		if (mapkeys.size() >= 2) {
			company = workHashMap.get(mapkeys.get(1));
			position = workHashMap.get(mapkeys.get(0));
		}
		
		// Four outcomes. Neither value hides the info block and shows the complete-your-detail
		// prompt. Position only shows it with the prompt in the company view. Company only hides
		// the position view. Both show both.
		if(TextUtils.isEmpty(company) && TextUtils.isEmpty(position)){
			mInfoLayout.setVisibility(View.GONE);
			mNoInfoTextView.setText(R.string.complete_your_detail);
			mNoInfoTextView.setVisibility(View.VISIBLE);
		}else{
			mInfoLayout.setVisibility(View.VISIBLE);
			mNoInfoTextView.setVisibility(View.GONE);
			mPositionView.setVisibility(View.VISIBLE);
			mCompanyView.setVisibility(View.VISIBLE);
			
			if(TextUtils.isEmpty(company)){
				mPositionView.setText(BackgroudUtil.formatPosition(CheckUtil.checkNull(position)));
				mCompanyView.setText(R.string.complete_your_detail);
			}
			if(TextUtils.isEmpty(position)){
				mPositionView.setVisibility(View.GONE);
				mCompanyView.setText(CheckUtil.checkNull(company));
			}
			if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)){
				mPositionView.setText(BackgroudUtil.formatPosition(CheckUtil.checkNull(position)));
				mCompanyView.setText(CheckUtil.checkNull(company));
			}
		}
		
		mUserNameView.setText(CheckUtil.checkNull(name));
		int sex = SharedPrefrenceUtil.getInstance().getInt("user_sex");
		// 1 selects the men icon and 2 the women icon; any other value hides the icon.
		if(sex == 1){
			mSexImageView.setImageResource(R.drawable.men);
		}else if(sex == 2){
			mSexImageView.setImageResource(R.drawable.women);
		}else {
			mSexImageView.setVisibility(View.GONE);
		}
		//加载图片开始
		String path = SharedPrefrenceUtil.getInstance().getString("icon_path");
		// The config is rebuilt on every refresh with a round icon and border. Its fallback fill
		// colour is mapped from the stored user colour through ColorUtil.
		mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.setRoundIcon(true);
		mConfig.setRoundBorder(true);
		mBitmap.configLoadfailImage(R.drawable.default_user_icon);
		int color = SharedPrefrenceUtil.getInstance().getInt("user_color");
		mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(color)));
		// The last character of the name is passed as the text for the avatar view.
		mBitmap.displayDefaultBackground(mIconView, path, CheckUtil.getLastChar(name)+"", mConfig);
		checkNotificationIcon();
		userInfoCompletionDegree();//初始化个人信息完成度
		initLocalTags();
	}
	
	/**
	 * Loads every stored tag, sorts it with ListSort, then lays it out.
	 */
	private void initLocalTags() {
		 mTagBeans = (ArrayList<UserTagBean>) mFinalDb.findAll(UserTagBean.class);
		 ListSort.sortTagList(mTagBeans);
		addTagView(mTagBeans);
	}

	/**
	 * Shows the stored completion score as a highlighted note, using "0" when nothing is stored.
	 * Below 50 it uses note 2 and 50 to 99 uses note 3. Exactly 100 builds note 4 and then hides
	 * the view. A score above 100 matches no branch and leaves the previous text visible.
	 */
	private void userInfoCompletionDegree(){
		String infoScore = SharedPrefrenceUtil.getInstance().getString("user_info_completion_degree");
		if (TextUtils.isEmpty(infoScore)) {
			infoScore = "0";
		}
		String sNote1 = getResources().getString(R.string.user_info_completion_note_1);
		String sNote2 = getResources().getString(R.string.user_info_completion_note_2);
		String sNote3 = getResources().getString(R.string.user_info_completion_note_3);
		String sNote4 = getResources().getString(R.string.user_info_completion_note_4);

		mUserInfoComplationNote.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(infoScore)){
			if(Integer.parseInt(infoScore) < 50) {
				infoScore = infoScore + "%";
				SpannableString ss = new SpannableString(sNote1+infoScore+sNote2);
				// The highlight starts at fixed index 5, right after note 1. For example, a score
				// of 42 becomes "42%" and indices 5 to 8 are coloured.
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f0)), 5, 5+infoScore.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mUserInfoComplationNote.setText(ss);
				mUserInfoComplationNote.setBackgroundColor(Color.parseColor("#FFF600"));
			}else if(Integer.parseInt(infoScore) >= 50 && Integer.parseInt(infoScore) < 100){
				infoScore = infoScore + "%";
				SpannableString ss = new SpannableString(sNote1+infoScore+sNote3);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f0)), 5, 5+infoScore.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mUserInfoComplationNote.setText(ss);
				mUserInfoComplationNote.setBackgroundColor(Color.parseColor("#FFF600"));
			}else if (Integer.parseInt(infoScore) == 100){
				infoScore = infoScore + "%";
				SpannableString ss = new SpannableString(sNote4+infoScore);
				// At 100 the highlight runs from fixed index 14 to the end of the text, covering
				// the "100%" that follows note 4.
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f0)), 14, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mUserInfoComplationNote.setText(ss);
				mUserInfoComplationNote.setBackgroundColor(Color.parseColor("#49FF00"));
				mUserInfoComplationNote.setVisibility(View.GONE);
			}
		} else {
			infoScore = infoScore + "0%";
			SpannableString ss = new SpannableString(sNote1+infoScore+sNote2);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f0)), 5, 5+infoScore.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mUserInfoComplationNote.setText(ss);
			mUserInfoComplationNote.setBackgroundColor(Color.parseColor("#FFF600"));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mIconBitmap != null) {
			mIconBitmap.recycle();
		}
		// Removes the receiver registered in onFragmentCreate.
		getActivity().unregisterReceiver(mNotificationReceiver);
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are acted on; cancelled screens change nothing here.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case FRIEND_ACTION_INTENT:
				checkNotificationIcon();
				break;
			case MY_VISITOR_INTENT:
				parentActivity.setRedIconStats();
				// Uses GONE when the flag is cleared. The receiver's INVISIBLE check then leaves
				// the dot hidden until checkNotificationIcon runs again.
				mMyVisitorIcon.setVisibility(SharedPrefrenceUtil.getInstance().getBoolean("my_visitor_action") 
						? View.VISIBLE : View.GONE);
				break;
			case Constants.OpRequest.INTENT_TAG_MANAGER_ACTIVITY:
				// Falls back to all stored tags if the extra is missing. This path displays the
				// list in its given order, without ListSort.
				mTagBeans = (ArrayList<UserTagBean>) data.getSerializableExtra("tagBeans");
				if(mTagBeans == null)
					mTagBeans = (ArrayList<UserTagBean>) mFinalDb.findAll(UserTagBean.class);
				addTagView(mTagBeans);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Display config for the avatar, rebuilt in initData.
	 */
	private BitmapDisplayConfig mConfig;
	/**
	 * Wraps tags into rows, reading the row width as screen width minus twice tag_pannding. Each
	 * tag's width is added to a running total, and a tag that pushes the total past the row width
	 * starts a new row. For example, with a row width of 1040, text_pannding 10 and three tags 400
	 * wide: the first opens row 1 at 390, the second reaches 790, and the third reaches 1190, so
	 * it opens row 2 at 390. countItem ends at 2.
	 */
	private void addTagView(List<UserTagBean> list){
		mTagLayout.removeAllViews();
		int itemH = getItemLayoutH();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int outsideLayout = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.tag_pannding) * 2;
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lengh = 0;
		int countItem = 0;
		LinearLayout linearLayout = null;
		// With no tags, the tag title is hidden and one empty row is still added so the add button
		// has a row to sit in.
		if (list != null && list.size() > 0) {
			mTagTextView.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				final UserTagBean content = list.get(i);
				int formatLengh = formatText(content.getName(), content.getCount()+"");
				lengh += formatLengh;
				View tagView;
				if (lengh > outsideLayout || i == 0) {
					countItem++;
					// The first tag in a row has no left margin, so one text_pannding is
					// subtracted from the new running total.
					lengh = formatLengh - getResources().getDimensionPixelSize(R.dimen.text_pannding);
					linearLayout = getLinearLayout();
					mTagLayout.addView(linearLayout);
					tagView = getTextView(content.getName(), content.getCount()+"", false, content.getClicked());
				} else {
					tagView = getTextView(content.getName(), content.getCount()+"", true, content.getClicked());
				}
				
				// A tag click posts the user id and tag id. When the reply ends, the tags are
				// reread from FinalDb, sorted and redrawn; a failure leaves the view as it is.
				tagView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject jsonObject = new JSONObject();
						String id = SharedPrefrenceUtil.getInstance().getString("user_id");
						try {
							jsonObject.put("uid", id);
							jsonObject.put("id", content.getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mUserTagParser.setParams(0, content);
						mUserTagParser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {

							@Override
							public void onAsyncEnd(String result, Object[] results, int tag) {
								mTagBeans = (ArrayList<UserTagBean>) mFinalDb.findAll(UserTagBean.class);
								ListSort.sortTagList(mTagBeans);
								addTagView(mTagBeans);
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
							}
						});
						getHTTP().postJson(Constants.ServiceURL.URL_CLICK_TAG_COUNT, jsonObject, mUserTagParser);
					}
				});
				linearLayout.addView(tagView);
			}
		} else {
			mTagTextView.setVisibility(View.GONE);
			linearLayout = getLinearLayout();
			mTagLayout.addView(linearLayout);
		}
		
		LayoutParams layoutParamsTag;
		// When isExpand() reports true, the container shows at most 3 rows and at least 1. For
		// example, 5 rows gives a height of 3 × itemH.
		if (mExpandAnimationUtil.isExpand()) {
			int showLinearLayout = countItem > 3 ? 3 : (countItem == 0 ? 1 : countItem);
			layoutParamsTag = new LayoutParams(LayoutParams.MATCH_PARENT, itemH * showLinearLayout);
			mTagLayout.setLayoutParams(layoutParamsTag);
		}
		
		
		// The add button is offered only while fewer than 30 tags exist. Its width joins the
		// running total, so it can wrap onto a new row with zero left margin.
		if(list == null || list.size() < 30){
			int formatLengh = formatText(getResources().getString(R.string.add_tag_text));
			lengh += formatLengh;
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (lengh > outsideLayout) {
				linearLayout = getLinearLayout();
				layoutParams.leftMargin = 0;
				countItem++;
				mTagLayout.addView(linearLayout);
				// If wrapping the add button makes exactly two rows while isExpand() is true, the
				// container is set to three rows' height.
				if(countItem == 2 && mExpandAnimationUtil.isExpand()){
					layoutParamsTag = new LayoutParams(LayoutParams.MATCH_PARENT, itemH * (countItem + 1));
					mTagLayout.setLayoutParams(layoutParamsTag);
				}
			} else {
				layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_pannding);
			}
			TextView tagTextView = initTagText(layoutParams);
			if(linearLayout == null){
				linearLayout = getLinearLayout();
				mTagLayout.addView(linearLayout);
			}
			linearLayout.addView(tagTextView);
		}

		// In the other mode the container is sized to hold every row: itemH times countItem, and
		// at least one row so the add button stays visible.
		if(!mExpandAnimationUtil.isExpand()){
			layoutParamsTag = new LayoutParams(LayoutParams.MATCH_PARENT, itemH * (countItem == 0 ? 1 : countItem));
			mTagLayout.setLayoutParams(layoutParamsTag);
		}
		
		// With more than 3 rows, the "more" control appears. The animation duration becomes
		// countItem × 40, e.g. 200 for 5 rows. Height runs from 3 rows to all rows plus 10, e.g.
		// 180 to 310 when itemH is 60.
		if(countItem > 3){
			mTagMoreLayout.setVisibility(View.VISIBLE);
			mExpandAnimationUtil.setDurning(countItem*40);
			mExpandAnimationUtil.setStartAndEnd(itemH * 3, itemH * countItem + 10);
		}else{
			mTagMoreLayout.setVisibility(View.GONE);
		}
	}
	
	private void initExpendLayout(){
		mExpandAnimationUtil = new LayoutExpandAnimationUtil();
		mExpandAnimationUtil.setView(mTagLayout);
		// Frequency 10 with setIsTranseverse(false) configures how the util animates the tag
		// container's size.
		mExpandAnimationUtil.setFrequecy(10);
		mExpandAnimationUtil.setIsTranseverse(false);
	}
	
	/**
	 * Row height is the tag's text height plus tag_pannding, which matches the top margin each row
	 * receives in getLinearLayout.
	 */
	private int getItemLayoutH(){
		return getTextH() + getResources().getDimensionPixelSize(R.dimen.tag_pannding);
	}
	
	private LinearLayout getLinearLayout(){
		LinearLayout linearLayout = new LinearLayout(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		// The margin is set on the same params object already given to the row, so it still
		// applies when the row is added.
		layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.tag_pannding);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}
	
	private int getTextH(){
		Paint paint = new Paint();
		 paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_format_size));
		 FontMetrics fm = paint.getFontMetrics();
		 // Height is ceil(descent − top) + 2 + 2 × text_pannding. For example, top −30, descent 8
		 // and padding 10 give 38 + 2 + 20 = 60.
		 int h = (int) (Math.ceil(fm.descent - fm.top) + 2 + getResources().getDimensionPixelSize(R.dimen.text_pannding)*2);
		return h;
	}
	
	/**
	 * Width of the add button: text width plus two paddings plus one margin's worth of
	 * text_pannding. For example, 100 + 20 + 10 = 130.
	 */
	private int formatText(String str){
		TextPaint paint = new TextPaint(); 
        Rect rect = new Rect(); 
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_format_size));
        paint.getTextBounds(str, 0, str.length(), rect); 
        float titleWidth = paint.measureText(str); 
        int w = (int) titleWidth; 
        w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2;
        return w + getResources().getDimensionPixelSize(R.dimen.text_pannding);
	}
	
	/**
	 * Tag width. A non-zero count adds four paddings plus the count's own text width; a zero
	 * count, whose badge is hidden, adds two paddings. One margin is then added in both cases. For
	 * example, name 100, count "7" at 12 and padding 10 give 100 + 40 + 12 + 10 = 162.
	 */
	private int formatText(String str, String up){
		TextPaint paint = new TextPaint(); 
        Rect rect = new Rect(); 
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_format_size));
        paint.getTextBounds(str, 0, str.length(), rect); 
        float titleWidth = paint.measureText(str); 
        int w = (int) titleWidth;  
        if(Integer.valueOf(up) != 0){
        	w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 4 + paint.measureText(up);
        }else{
        	w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2;
        }
        return w + getResources().getDimensionPixelSize(R.dimen.text_pannding);
	}
	
	
	/**
	 * Inflates one tag: the name plus a count badge hidden when the count is 0. b adds a left
	 * margin for tags after the first in a row. Both halves are coloured by ColorUtil from the
	 * stored user colour, the count and the click state.
	 */
	private View getTextView(String content, String up, boolean b, int click){
		View view = View.inflate(getActivity(), R.layout.text_item, null);
		TextView textContent = (TextView) view.findViewById(R.id.text_content);
		TextView textUp = (TextView) view.findViewById(R.id.text_up);
		textContent.setText(content);
		textUp.setText(up);
		
		if(Integer.valueOf(up) != 0){
			textUp.setVisibility(View.VISIBLE);
		}else{
			textUp.setVisibility(View.GONE);
		}
		
		if(b){
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_pannding);
			view.setLayoutParams(layoutParams);
		}
		
		int colorType = SharedPrefrenceUtil.getInstance().getInt("user_color");
		textContent.setBackgroundColor(getResources().getColor(ColorUtil.getLabelsLeftPartColor(colorType, Integer.valueOf(up.trim()), click)));
		textUp.setBackgroundColor(getResources().getColor(ColorUtil.getLabelsRightPartColor(colorType, Integer.valueOf(up.trim()), click)));
		return view;
	}
	
	/**
	 * Builds the add-tag button. Its click opens an input dialog whose right button passes the
	 * text to addTagNet only if CheckUtil.isAllAllowed accepts it, and otherwise shows an alert
	 * toast. The left button does nothing.
	 */
	private TextView initTagText(LayoutParams layoutParams) {
		TextView tagTextView = new TextView(getActivity());
		tagTextView.setText(getResources().getString(R.string.add_tag_text));
		tagTextView.setTextAppearance(getActivity(), R.style.add_tag_style);
		tagTextView.setBackgroundResource(R.drawable.tag_add_bg_selector);
		tagTextView.setLayoutParams(layoutParams);
		tagTextView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.text_pannding),
				getResources().getDimensionPixelSize(R.dimen.text_pannding),
				getResources().getDimensionPixelSize(R.dimen.text_pannding),
				getResources().getDimensionPixelSize(R.dimen.text_pannding));
		tagTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMessageDialog inputMessageDialog = new InputMessageDialog(getActivity());
				inputMessageDialog.setDialogTitle(getResources().getString(R.string.add_new_tag));
				inputMessageDialog.setOnInputDialogClickLinstener(new InputMessageDialog.OnInputDialogClickLinstener() {

					@Override
					public void onRightDialogButtonClick(String string) {
						if (CheckUtil.isAllAllowed(string)) {
							addTagNet(string);
						} else {
							ToastUtil.showMsg(getString(R.string.tag_input_alert));
						}
					}

					@Override
					public void onLeftDialogButtonClick(String string) {

					}
				});
				inputMessageDialog.show();
			}
		});
		return tagTextView;
	}
	/**
	 * Rejects a name already stored locally. If the lookup throws, the error is printed and the
	 * add goes ahead.
	 */
	private void addTagNet(final String tagname){
		try {
			// escape quotes so the tag name cannot break out of the where clause
			List<UserTagBean> mids = mFinalDb.findAllByWhere(UserTagBean.class, "name = '" + tagname.replace("'", "''") + "'");
			if(mids.size() > 0){
				ToastUtil.showMsg(getResources().getString(R.string.do_not_add_repeat_tag));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		final String uid = SharedPrefrenceUtil.getInstance().getString("user_id");
		// The local bean starts with the user id as its id and a count of 0. The server reply can
		// overwrite the id.
		final UserTagBean tagBean = new UserTagBean();
		tagBean.setName(tagname);
		tagBean.setId(uid);
		tagBean.setCount(0);
		tagBean.setUsername(SharedPrefrenceUtil.getInstance().getString("user_name"));
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("name", tagname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setOnAsyncEndListener(new OnAsyncEndListener<String, Object>() {
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				// Continues only when ToastUtil.showMessage returns true for the reply's error
				// value. The reply's optional "time" and "id" then fill the bean.
				if (ToastUtil.showMessage(getActivity(), jsonResultBean.getError(), true)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
						if(jsonObject.has("time")){
							tagBean.setTime(jsonObject.getLong("time"));
						}
						if(jsonObject.has("id")){
							tagBean.setId(jsonObject.getString("id"));
						}
						// A new tag is saved as clicked with a count of 1. It is put at the front
						// of the list without sorting and the rows are redrawn.
						tagBean.setClicked(1);
						tagBean.setCount(1);
						mFinalDb.save(tagBean);
						if(mTagBeans == null){
							mTagBeans = new ArrayList<UserTagBean>();
						}
						mTagBeans.add(0, tagBean);
						addTagView(mTagBeans);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// Error number 60 gets the can-not-add-more message; every other failure gets the
				// generic add-failed message.
				if (errorNo == 60) {
					ToastUtil.showMsg(R.string.can_not_add_more);
				} else {
					ToastUtil.showMsg(R.string.add_failed);
				}
			}
		});
		getHTTP().postJson(Constants.ServiceURL.URL_ADD_LABEL, jsonObject, commonParser);
	}
}
