/*
 * Shows the signed-in user's business card. initView wires the views, share dialog and tag-expand
 * helper, binds listeners, then posts a detail-sync request. On success parserBean copies the
 * returned fields into SharedPrefrenceUtil and keeps the returned labels; on failure or success
 * initData fills every text view from those preferences, loads the avatar and QR image, and lays
 * the tags out. Tags are measured with a TextPaint and wrapped into horizontal LinearLayouts, and
 * the resulting row count sets the tag area's height and the expand animation's range. Clicking a
 * tag posts a click count and redraws from the local database; adding a tag rejects local
 * duplicates, posts it, saves it and prepends it.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.async.parser.SyncUserDetailParser;
import com.cloud.addressbook.async.parser.UserTagParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.InputMessageDialog;
import com.cloud.addressbook.dialog.ShareUserBizCardDialog;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.modle.mine.MineBusinessCard;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.LayoutExpandAnimationUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.share.ShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名片信息
 *
 */

public class UserBizCardActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Used both as the log prefix in parserBean and as the page name reported to MobclickAgent in
	 * onResume and onPause.
	 */
	protected static final String TAG = UserBizCardActivity.class
			.getSimpleName();
	private TextView mNameText;
	private TextView mRankingText;
	private TextView mCompanyText;
	private TextView mMailText;
	private TextView mWEChatText;
	private TextView mPhoneText;
	private TextView mQQText;
	private LinearLayout mQRLayout;
	private TextView mIconView;
	/**
	 * Loads the QR image in initData; the separate mBitmap below draws the round avatar with a
	 * default background.
	 */
	private FinalBitmap mFinalBitmap;
	private FinalBitmap mBitmap;
	private SharedPrefrenceUtil mPrefUtil;
	private LinearLayout mTagLayout;
	private ShareUserBizCardDialog mShareCardDialog;
	private SyncUserDetailParser mSyncUserDetailParser;
	private UserTagParser mUserTagParser;
	/**
	 * Animates mTagLayout; it is configured once in initExpendLayout, while its duration and
	 * start/end values are set in addTagView once the rows are counted.
	 */
	private LayoutExpandAnimationUtil mExpandAnimationUtil;
	private View mExpandImage;
	/**
	 * Flipped by the more_image click only to pick the up or down arrow rotation; addTagView reads
	 * mExpandAnimationUtil.isExpand() instead.
	 */
	private boolean isExpended;
	/**
	 * Tags on screen: taken from the sync result, else loaded from the local database, with newly
	 * added tags inserted at index 0.
	 */
	private ArrayList<UserTagBean> mTagBeans;
	/**
	 * Set only when a sync returns a non-null bean; until then it is null, and the share actions
	 * pass whatever it holds at click time.
	 */
	private UserBean mInfoBean;
	private RelativeLayout mTagArrowLayout;
	private IWXAPI api;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		// Inflates the layout whose ids initView, initData and addTagView look up.
		setContentView(R.layout.user_bizcard_layout);
	}

	@Override
	protected void leftButtonClick() {
	}

	@Override
	protected void rightButtonClick() {// 分享名片
		// The item listener is set again on every share click, replacing the previous one on the
		// same dialog instance.
		mShareCardDialog.show();
		mShareCardDialog.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cloud_icon:
					//云端分享
					Intent i = new Intent(getActivity(),
							ShareContactActivity.class);
					// The whole user bean travels to ShareContactActivity under the key returned
					// by getIntentValueTag().
					i.putExtra(getIntentValueTag(), mInfoBean);
					startActivity(i);
					break;
				case R.id.weichat_icon:// 好友
					// The two WeChat cases differ only in the third argument: false here, true in
					// the friend-circle case.
					ShareUtil.getInstance().getUserWXDialog(getActivity(),
							mInfoBean,false).show();
					break;

				case R.id.friend_circle_icon:// 朋友圈
					ShareUtil.getInstance().getUserWXDialog(getActivity(),
							mInfoBean,true).show();
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.user_bizcard_title);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonImage(R.drawable.user_bizcard_share_icon);
		mUserTagParser = new UserTagParser(getActivity());
		mQRLayout = (LinearLayout) findViewById(R.id.qr_layout);
		mIconView = (TextView) findViewById(R.id.icon_tv);
		mNameText = (TextView) findViewById(R.id.name_tv);
		mPhoneText = (TextView) findViewById(R.id.number_text);
		mWEChatText = (TextView) findViewById(R.id.weichat_text);
		mMailText = (TextView) findViewById(R.id.mail_text);
		mQQText = (TextView) findViewById(R.id.qq_text);
		mRankingText = (TextView) findViewById(R.id.ranking_tv);
		mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		mExpandImage = findViewById(R.id.more_image);
		mCompanyText = (TextView) findViewById(R.id.company_content_text);
		mTagArrowLayout = (RelativeLayout) findViewById(R.id.rl_tag_expand_arrow);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mBitmap = FinalBitmap.create(getActivity());
		mPrefUtil = SharedPrefrenceUtil.getInstance();
		mShareCardDialog = new ShareUserBizCardDialog(getActivity());// 分享名片dialog
		// addTagView repeats this call with the same values whenever it makes the arrow visible.
		CommEffectUtil.expandViewTouchDelegate(mExpandImage, 300, 300, 100, 100);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		// The parser must exist before bindListener attaches its listener, and syncUserData runs
		// last so the listener is in place before any response can arrive.
		mSyncUserDetailParser = new SyncUserDetailParser(getActivity());
		initExpendLayout();
		bindListener();
		syncUserData();
	}

	private void syncUserData() {
		// Posts with a null body; the result is delivered to the listener that bindListener put on
		// mSyncUserDetailParser.
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_DETAIL_SYNC, null,
				mSyncUserDetailParser);
	}

	private void bindListener() {
		mPhoneText.setOnClickListener(this);
		mWEChatText.setOnClickListener(this);
		mMailText.setOnClickListener(this);
		mQQText.setOnClickListener(this);
		mExpandImage.setOnClickListener(this);
		
		mSyncUserDetailParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<UserBean, Object>() {
			@Override
			public void onAsyncEnd(UserBean result, Object[] results, int tag) {
				// Success path: parserBean caches the fields and then draws the card.
				parserBean(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// On failure the card is still drawn, from whatever the preferences already hold.
				getDialog().dismiss();
				initData();
			}
		});
	}

	protected void parserBean(UserBean result) {
		// A null result logs and returns before initData, so the card fields stay unfilled on this
		// path.
		if(result == null){
			LogUtil.showE(TAG + "---:用户详情不能为空");
			return;
		}
		mInfoBean = result;
		// Birthday keys are prefixed with the stored user_id so that each user gets separate
		// values, e.g. id "42" gives the key "42user_birthday".
		mPrefUtil.setString(mPrefUtil.getString("user_id")+ "user_birthday", mInfoBean.getBirthday());
		mPrefUtil.setInt(mPrefUtil.getString("user_id")+ "user_birthflag", mInfoBean.getBirthflag());
		mPrefUtil.setString("user_company", mInfoBean.getCompany());
		mPrefUtil.setString("user_short_company", mInfoBean.getShortCompany());
		mPrefUtil.setString("user_position", mInfoBean.getPosition());
		mPrefUtil.setInt("user_photo_color", mInfoBean.getColor(false));
		mPrefUtil.setInt("user_rank_number", mInfoBean.getTalentrank());
		// Labels are stored before initData runs so initLocalTags uses them instead of the
		// database copy.
		mTagBeans = mInfoBean.getLabels();
		initData();
	}

	private void initLocalTags() {
		// Falls back to the locally saved tags only when no list came from the server.
		if(mTagBeans == null){
			mTagBeans = getContactFinalDb().findAll(UserTagBean.class);	
		}
		ListSort.sortTagList(mTagBeans);
		addTagView(mTagBeans);
	}

	private void initExpendLayout() {
		mExpandAnimationUtil = new LayoutExpandAnimationUtil();
		mExpandAnimationUtil.setView(mTagLayout);
		// Only static settings are made here; the height range depends on the row count and is
		// supplied later by addTagView.
		mExpandAnimationUtil.setFrequecy(10L);
		mExpandAnimationUtil.setIsTranseverse(false);
	}

	private void initData() {
		// Substituted for empty WeChat, email and QQ values; name and phone are shown as stored,
		// even if empty.
		String defaultStr = getString(R.string.click_to_complite_info);
		mNameText.setText(mPrefUtil.getString("user_name"));
		String shortCompany = mPrefUtil.getString("user_short_company");
		String position = mPrefUtil.getString("user_position");
		// The company line appears only when the short company is non-empty; e.g. "ABC" and
		// "Manager" give "ABC\tManager", while a position alone is never shown.
		mCompanyText.setText(TextUtils.isEmpty(shortCompany) ? "" :shortCompany + "\t"+ position);

		mPhoneText.setText(CheckUtil.getPureNumber(mPrefUtil.getString("binded_phone")));

		String weiChat = mPrefUtil.getString("user_weichat");
		mWEChatText.setText(TextUtils.isEmpty(weiChat) ? defaultStr : weiChat);

		String mail = mPrefUtil.getString("user_email");
		mMailText.setText(TextUtils.isEmpty(mail) ? defaultStr : mail);

		String qq = mPrefUtil.getString("user_qq");
		mQQText.setText(TextUtils.isEmpty(qq) ? defaultStr : qq);

		int ranking = mPrefUtil.getInt("user_rank_number");
		// A stored rank of 0 means no ranking and shows the no-data string instead of "0".
		mRankingText.setText(ranking == 0 ? getString(R.string.no_data_at_present) : String.valueOf(ranking));
		
		String userName = CheckUtil.checkNull(mPrefUtil.getString("user_name"));
		//第一步，创建BitmapDisplayConfig
		BitmapDisplayConfig bmConfig = new BitmapDisplayConfig(getActivity());
		bmConfig.setRoundIcon(true);//显示圆形图片
		bmConfig.setRoundBorder(true);//设置圆形边框
		bmConfig.setBorderWidth(4);
		bmConfig.setBorderColor(getResources().getColor(R.color.white));
		// The same user_color preference also selects the tag colors in getTextView.
		int color = mPrefUtil.getInt("user_color");
		String path = mPrefUtil.getString("icon_path");
		bmConfig.setDefaultContentColor(getResources()
				.getColor(ColorUtil.getPhotoBgColor(color)));
		// The last character of the user name is passed as the text argument, together with the
		// stored icon path and the round, white-bordered config.
		mBitmap.displayDefaultBackground(mIconView, path,
				String.valueOf(CheckUtil.getLastChar(userName)), bmConfig);
		
		String qrCode = mPrefUtil.getString("user_qrcoad");
		final ImageView imageView = new ImageView(getActivity());
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Square QR side is screen width minus twice qr_inside and twice qr_outside, e.g. 1080 -
		// (2*30 + 2*40) = 940 px each way.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				outMetrics.widthPixels
						- ((getResources().getDimensionPixelOffset(
								R.dimen.qr_inside) * 2) + getResources()
								.getDimensionPixelOffset(R.dimen.qr_outside) * 2),
				outMetrics.widthPixels
						- ((getResources().getDimensionPixelOffset(
								R.dimen.qr_inside) * 2) + getResources()
								.getDimensionPixelOffset(R.dimen.qr_outside) * 2));
		// A raw pixel value, not a dimension resource, so the gap does not scale with screen
		// density.
		layoutParams.topMargin = 60;
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// With no stored QR URL nothing is loaded, but the empty ImageView is still added below.
		if (TextUtils.isEmpty(qrCode) == false) {
			mFinalBitmap.display(imageView, qrCode);
		}
		// Each initData call appends a new ImageView to mQRLayout; earlier children are not
		// removed.
		mQRLayout.addView(imageView);
		// Tags are drawn last because they need mTagBeans, which parserBean may just have set.
		initLocalTags();
	}

	private int getItemLayoutH() {
		// Row height is one tag's height plus tag_pannding, matching the top margin
		// getLinearLayout gives each row.
		return getTextH() + getResources().getDimensionPixelSize(R.dimen.tag_pannding);
	}

	/**
	 * 返回一个横行的LinearLayout
	 *
	 */
	private LinearLayout getLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		// The margin is set after setLayoutParams, which still takes effect because the view holds
		// this same params object.
		layoutParams.topMargin = getResources().getDimensionPixelSize(
				R.dimen.tag_pannding);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}

	/**
	 * 返回TextView的高度
	 *
	 */
	private int getTextH() {
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_format_size));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is ceil(descent - top) + 2 + 2*text_pannding; e.g. descent 8.2 and top -36.5 give
		// ceil(44.7) = 45, plus 2, plus 2*10 = 67.
		int h = (int) (Math.ceil(fm.descent - fm.top) + 2 + getResources()
				.getDimensionPixelSize(R.dimen.text_pannding) * 2);
		return h;
	}

	/**
	 * 格式化测量number类型Text的长度
	 * @param str 
	 */
	private int formatText(String str) {
		TextPaint paint = new TextPaint();
		Rect rect = new Rect();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_format_size));
		paint.getTextBounds(str, 0, str.length(), rect);
		// Result is the truncated text width plus three text_pannding; e.g. 100.6 px with padding
		// 10 gives 100 + 20 + 10 = 130.
		float titleWidth = paint.measureText(str);
		int w = (int) titleWidth;
		w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2;
		return w
				+ getResources().getDimensionPixelSize(R.dimen.text_pannding);
	}
	
	/**
	 * 格式化测量新版Text类型的长度
	 * @param str identfiyStr
	 *
	 */
	private int formatText(String str,String up){
		TextPaint paint = new TextPaint();
		Rect rect = new Rect();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_format_size));
		paint.getTextBounds(str, 0, str.length(), rect);
		float titleWidth = paint.measureText(str);
		int w = (int) titleWidth;
		// up must be a decimal integer string or Integer.valueOf throws; a non-zero count adds
		// four paddings plus the badge width, e.g. name 100.6, padding 10, badge 12 gives 100 + 40
		// + 12 + 10 = 162, while count 0 gives 100 + 20 + 10 = 130.
		if(Integer.valueOf(up) != 0){//count不为0
			w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 4;
			w = (int) (w + paint.measureText(up));
		}else{
			//count == 0
			w += getResources().getDimensionPixelSize(R.dimen.text_pannding) * 2;
		}
		return w
				+ getResources().getDimensionPixelSize(R.dimen.text_pannding);
	}
	
	/**
	 * 返回一个新版TextView
	 * @param content 文本
	 * @param up 上角数值
	 * @param margin 是否显示左边距
	 * @param click 是否点击过
	 * 
	 */
	private View getTextView(String content, String up,boolean margin,int click) {
		View view = View.inflate(getActivity(), R.layout.text_item, null);
		TextView textContent = (TextView) view.findViewById(R.id.text_content);
		TextView textUp = (TextView) view.findViewById(R.id.text_up);
		textContent.setText(content);
		textUp.setText(up);
		// The badge is hidden for a zero count; like the colors below, this parses up, so it must
		// be a decimal integer string.
		if(Integer.valueOf(up) != 0)
			textUp.setVisibility(View.VISIBLE);
		else
			textUp.setVisibility(View.GONE);
		// Only tags after the first in a row get the left margin, which is why the wrapping code
		// subtracts one text_pannding when starting a row.
		if (margin) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.text_pannding);
			view.setLayoutParams(layoutParams);
		}
		int colorType = SharedPrefrenceUtil.getInstance().getInt("user_color");
		// Both halves are colored from the user's color type, the parsed count and the clicked
		// flag, read fresh from preferences on every call.
		textContent.setBackgroundColor(getResources().getColor(ColorUtil.getLabelsLeftPartColor(colorType,Integer.valueOf(up.trim()),click)));
		textUp.setBackgroundColor(getResources().getColor(ColorUtil.getLabelsRightPartColor(colorType,Integer.valueOf(up.trim()),click)));
		return view;
	}

	/**
	 * 把TagText动态创建到界面上
	 * 
	 * @param list
	 */
	private void addTagView(List<UserTagBean> list) {
		// list must be non-null; an empty list hides the tag area, arrow, divider and tag wrapper
		// and draws nothing.
		if(list.isEmpty()){
			mTagLayout.setVisibility(View.GONE);
			mTagArrowLayout.setVisibility(View.GONE);
			findViewById(R.id.line_below_tag).setVisibility(View.GONE);//没有标签的情况下  分割线隐藏
			findViewById(R.id.tag_item_layout).setVisibility(View.GONE);
		}else{
			// Clearing first lets a redraw after a click or an add replace the rows instead of
			// appending to them.
			mTagLayout.removeAllViews();//每次移除Layout上面的所有子VIew
			int itemH = getItemLayoutH(); // 每一行的高度
			// 获取当前屏幕的分辨率对象
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			// Usable row width is the screen width minus tag_pannding on each side.
			int outsideLayout = displayMetrics.widthPixels- getResources().getDimensionPixelSize(R.dimen.tag_pannding) * 2; // 所有子View的水平方向总长度,屏幕宽度
			
			getActivity().getWindowManager().getDefaultDisplay()
			.getMetrics(displayMetrics);
			
			int countItem = 0; // 行数
			int lengh = 0; // 保留每一行的宽度
			LinearLayout linearLayout = null;

			if(list != null && list.size() > 0){
				//文本标签
				for (int i = 0; i < list.size(); i++) {
					final UserTagBean content = list.get(i);//文本
					// Widths accumulate per row; a tag stays on the row if the running total fits
					// and it is not the first tag, otherwise it opens a new row and the total
					// restarts at its width minus one padding. E.g. limit 1000, widths 400, 400,
					// 300: 390, then 790 on the same row, then 1090 opens row two with 290, so
					// countItem is 2.
					int formatLengh = formatText(content.getName(),String.valueOf(content.getCount()));
					lengh += formatLengh;
					final View tagView;
					if (lengh <= outsideLayout && i != 0) {
						tagView = getTextView(content.getName(),String.valueOf(content.getCount()),
								true,content.getClicked());
					} else {
						// 从新的一行开始
						countItem ++;
						lengh = formatLengh
								- getResources().getDimensionPixelSize(
										R.dimen.text_pannding);
						linearLayout = getLinearLayout();
						mTagLayout.addView(linearLayout);
						tagView = getTextView(content.getName(),String.valueOf(content.getCount()), 
								false,content.getClicked());
					}
					// Each tag's listener captures its own bean; a JSONException is only printed
					// and the request is still sent.
					tagView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							JSONObject jsonObject = new JSONObject();
							String id = SharedPrefrenceUtil.getInstance()
									.getString("user_id");
							try {
								jsonObject.put("uid", id);
								jsonObject.put("id", content.getId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The shared parser gets this tag and a fresh listener on every click,
							// replacing the previous one; failures are ignored.
							mUserTagParser.setParams(0, content);
							mUserTagParser
									.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg,
												int tag) {

										}

										@Override
										public void onAsyncEnd(String result,
												Object[] results, int tag) {
											// On success the tags are reloaded from the database,
											// sorted and redrawn, discarding the in-memory list.
											mTagBeans =  getContactFinalDb().findAll(
													UserTagBean.class);
											ListSort.sortTagList(mTagBeans);
											addTagView(mTagBeans);
										}
									});
							getHTTP().postJson(Constants.ServiceURL.URL_CLICK_TAG_COUNT, jsonObject,
									mUserTagParser);
						}
					});
					// linearLayout is never null here because i == 0 always takes the new-row
					// branch.
					linearLayout.addView(tagView);
				}
			}else{
				//初始化第一排view
				linearLayout = getLinearLayout();
				mTagLayout.addView(linearLayout);
			}
			// When the helper reports expanded, the height is fixed at two rows regardless of the
			// row count.
			if(mExpandAnimationUtil.isExpand()){//展开
				LinearLayout.LayoutParams layoutParamsTag = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemH * 2);
				mTagLayout.setLayoutParams(layoutParamsTag);
			}
			if(!mExpandAnimationUtil.isExpand()){//合起
				LinearLayout.LayoutParams layoutParamsTag;
				// Collapsed height equals rows times itemH, except that one row still gets two
				// rows of space; e.g. itemH 67 and 4 rows give 268.
				if(countItem == 1){
					layoutParamsTag= new LinearLayout.LayoutParams(
						   											LinearLayout.LayoutParams.MATCH_PARENT, (countItem + 1) * itemH);
				}else{
					layoutParamsTag= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemH * countItem);
				}
				mTagLayout.setLayoutParams(layoutParamsTag);
			}
			// With three or more rows the arrow is shown and the animation range is set; e.g.
			// itemH 67 and 4 rows give a duration value of 160 and a range from 124 to 278.
			if(countItem >= 3){
				mExpandImage.setVisibility(View.VISIBLE);
				mTagArrowLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.line_below_tag).setVisibility(View.GONE);
				CommEffectUtil.expandViewTouchDelegate(mExpandImage, 300, 300,100, 100);
				mExpandAnimationUtil.setDurning(countItem * 40);
				mExpandAnimationUtil.setStartAndEnd(itemH * 2 - 10, itemH * countItem + 10);
			}else{
				// INVISIBLE keeps the arrow's space in the layout while hiding it; the divider is
				// shown instead.
				mExpandImage.setVisibility(View.INVISIBLE);
				mTagArrowLayout.setVisibility(View.INVISIBLE);		
				findViewById(R.id.line_below_tag).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 
	 * 创建一个文本格为tag的添加标签文本
	 * 
	 * @param layoutParams
	 * @return
	 */
	private TextView initTagText(LinearLayout.LayoutParams layoutParams) {
		// Builds a padded "add tag" TextView; its click opens an input dialog whose right button
		// sends the text to addTagNet only if CheckUtil.isAllAllowed accepts it, and otherwise
		// shows a toast.
		TextView tagTextView = new TextView(getActivity());
		tagTextView.setText(getResources().getString(R.string.add_tag_text));
		tagTextView.setTextAppearance(getActivity(), R.style.add_tag_style);
		tagTextView.setBackgroundResource(R.drawable.tag_add_bg_selector);
		tagTextView.setLayoutParams(layoutParams);
		tagTextView.setPadding(getResources().getDimensionPixelSize(
				R.dimen.text_pannding), getResources().getDimensionPixelSize(
				R.dimen.text_pannding), getResources().getDimensionPixelSize(
				R.dimen.text_pannding), getResources().getDimensionPixelSize(
				R.dimen.text_pannding));
		tagTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMessageDialog inputMessageDialog = new InputMessageDialog(
						getActivity());
				inputMessageDialog.setDialogTitle(getResources().getString(
						R.string.add_new_tag));
				inputMessageDialog
						.setOnInputDialogClickLinstener(new InputMessageDialog.OnInputDialogClickLinstener() {

							@Override
							public void onRightDialogButtonClick(
									String identifyStr) {

								if (CheckUtil.isAllAllowed(identifyStr)) {
									addTagNet(identifyStr);
								} else {
									ToastUtil.showMsg(getString(R.string.tag_input_alert));
								}
							}

							@Override
							public void onLeftDialogButtonClick(
									String identifyStr) {
							}
						});
				inputMessageDialog.show();
			}
		});
		return tagTextView;
	}

	/**
	 * 添加标签
	 * 
	 */
	private void addTagNet(final String tagname) {
		try {
			// 单引号转义，防止拼接的查询条件被篡改
			List<UserTagBean> mids = getContactFinalDb().findAllByWhere(UserTagBean.class,
					"name = '" + tagname.replace("'", "''") + "'");
			if (mids.size() > 0) {
				ToastUtil.showMsg(getResources().getString(
						R.string.do_not_add_repeat_tag));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		final String uid = SharedPrefrenceUtil.getInstance().getString(
				"user_id");
		// The bean starts with the user id as its id and a count of 0; a successful response
		// replaces these with the server id and a count of 1.
		final UserTagBean tagBean = new UserTagBean();
		tagBean.setName(tagname);
		tagBean.setId(uid);
		tagBean.setCount(0);
		tagBean.setUsername(SharedPrefrenceUtil.getInstance().getString(
				"user_name"));
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("name", tagname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CommonParser commonParser = new CommonParser(getActivity());
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				// Error number 60 selects the "cannot add more" message; any other failure shows
				// the generic one.
				if(errorNo == 60){
					ToastUtil.showMsg(R.string.can_not_add_more);
				}else{
					ToastUtil.showMsg(R.string.add_failed);
				}
			}

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
				// The result is processed only when ToastUtil.showMessage returns true for the
				// parsed error.
				if (ToastUtil.showMessage(getActivity(),
						jsonResultBean.getError(), true)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonResultBean
								.getResult());
						// time and id are optional in the result; a JSONException skips both the
						// save and the redraw.
						if (jsonObject.has("time")) {
							tagBean.setTime(jsonObject.getLong("time"));
						}
						if (jsonObject.has("id")) {
							tagBean.setId(jsonObject.getString("id"));
						}
						tagBean.setClicked(1);
						tagBean.setCount(1);
						getContactFinalDb().save(tagBean);
						if(mTagBeans == null){
							mTagBeans = new ArrayList<UserTagBean>();
						}						
						// Prepending puts the new tag first before addTagView redraws all rows.
						mTagBeans.add(0, tagBean);
						addTagView(mTagBeans);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Reached only when the local duplicate check found no tag with this name.
		getHTTP().postJson(Constants.ServiceURL.URL_ADD_LABEL, jsonObject, commonParser);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page tracking, paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.more_image:// 点击展开或者合起
			// The flag is flipped before choosing the animation; setFillAfter keeps the arrow in
			// its rotated position afterwards.
			isExpended = !isExpended;
			mExpandAnimationUtil.animationStart();
			if (isExpended) {
				Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_icon_up);
				anime.setFillAfter(true);
				mExpandImage.startAnimation(anime);
			} else {
				Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_icon_down);
				anime.setFillAfter(true);
				mExpandImage.startAnimation(anime);
			}
			break;
		case R.id.number_text:
			// Phone, WeChat, QQ and mail rows all open MineBusinessCard with no extras.
			intent = new Intent(getActivity(), MineBusinessCard.class);
			startActivity(intent);
			break;
		case R.id.weichat_text:
			intent = new Intent(getActivity(), MineBusinessCard.class);
			startActivity(intent);
			break;
		case R.id.qq_text:
			intent = new Intent(getActivity(), MineBusinessCard.class);
			startActivity(intent);
			break;

		case R.id.mail_text:
			intent = new Intent(getActivity(), MineBusinessCard.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
