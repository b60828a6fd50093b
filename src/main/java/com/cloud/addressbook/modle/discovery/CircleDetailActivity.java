/*
 * Shows the members of one circle as a paged list, with an optional company header above them.
 * initView reads the intent extras. It either fills the header from a passed company bean or
 * requests the company by name, then initData sets the title and asks for the first page.
 * requestAllCirclePeople posts the circle, offset, page size and filter flag, and appends each
 * returned page to one accumulated list. Pull-to-refresh resets the offset, load-more advances it
 * by 20, and a failed page steps it back. The filter button flips the flag and reloads from the
 * start. A long company profile is collapsed to two lines and animates open and shut on tap.
 */
package com.cloud.addressbook.modle.discovery;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.modle.adapter.CircleDetailAdapter;
import com.cloud.addressbook.modle.bean.CirclePeople;
import com.cloud.addressbook.modle.bean.CompanyBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.util.BackgroudUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.ViewWrapper;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseTitleActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	protected static final String TAG = CircleDetailActivity.class.getSimpleName();
	// 人脉列表
	private XListView mCirlceListView;
	/**
	 * mList holds only the page just parsed, while mAllList accumulates every page and backs the
	 * adapter; refresh and filter changes replace mAllList with a new empty list.
	 */
	private List<CirclePeople> mList;
	private List<CirclePeople> mAllList;
	private CircleDetailAdapter mAdapter;
	private CommEffectUtil mEffectUtil;
	/**
	 * Page size sent as "count"; onLoadMore and the rollbacks use a literal 20, so the offset
	 * stays in step only while this stays 20.
	 */
	private int count = 20;
	/**
	 * Offset of the first requested row, 0 for the first page.
	 */
	private int start;
	private Button mRightButton;// 圈子变更按钮
	private View headerView;
	/**
	 * Sent as "flag" and toggled between 0 and 1 by the filter dialog, whose single option reads
	 * all_are_strangers when the value is 0 and all_of_circle when it is 1.
	 */
	private int flag = 0;
	/**
	 * Server's "last" value; 1 turns pull-to-load off.
	 */
	private int last = 0;
	private String logo, name;
	/**
	 * Both default to -1 when the intent lacks them; type 1 puts the header into the list and
	 * picks the company default logo, and type 2 with a degree appends the degree label to the
	 * name.
	 */
	private int type, degree;
	private RelativeLayout mCompanyPeopleLayout, mExpandLayout;
	private TextView mCompanyName, mCompanyPeople, mCompanyProfile, mPhoneContent, mEmailContent, mCompanyAddrContent, mAddrContent;
	private RelativeLayout mPhoneLayout, mEmailLayout, mCompanyAddrLayout, mAddrLayout;
	private ImageView mCompanyLogo;
    private ImageView mMoreTextImage;
	private FinalBitmap mFinalBitmap;
	private CompanyBean mCompany;
	/**
	 * Pixel heights of the expanded and collapsed profile, filled by the pre-draw listener and
	 * read by onClick.
	 */
	int maxHeight;
    int minHeight;
    private int maxLines;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_circledetail);
		// The request callbacks show and hide the no-data page through this helper, so it must
		// exist before any response arrives.
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// Picking the dialog's only button flips the flag, resets the offset and the accumulated
		// list, then requests page one.
		BottomDialog mBottomDialog = new BottomDialog(this);
		List<String> mCircleTypeList = new ArrayList<String>();
		switch (flag) {
		case 0:
			mCircleTypeList.add(getResources().getString(R.string.all_are_strangers));
			break;
		case 1:
			mCircleTypeList.add(getResources().getString(R.string.all_of_circle));
			break;
		default:
			break;
		}
		mBottomDialog.addButtons(mCircleTypeList);
		mBottomDialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

			@Override
			public void onButtonClick(int position) {
				mBottomDialog.dismiss();

				if (flag == 0) {
					flag = 1;
				} else {
					flag = 0;
				}
				start = 0;
				// A fresh list keeps rows of the previous filter from staying in front of the new
				// results.
				mAllList = new ArrayList<CirclePeople>();
				requestAllCirclePeople(flag);

			}
		});
		mBottomDialog.show();

	}

	@Override
	protected void initView() {
		mFinalBitmap = FinalBitmap.create(this);
		mRightButton = ((Button) findViewById(R.id.right_button));
		mRightButton.setText(R.string.circle_filter);
		mRightButton.setVisibility(View.VISIBLE);
		mCirlceListView = (XListView) findViewById(R.id.contacts_listView);
		mCirlceListView.setPullRefreshEnable(true);// 可以下拉刷新的
		mCirlceListView.setXListViewListener(this);
		mEffectUtil.hideNoDataPage();
		headerView = View.inflate(this, R.layout.circle_detail_header, null);
		mCompanyName = (TextView) headerView.findViewById(R.id.tv_company_name);
		mCompanyLogo = (ImageView) headerView.findViewById(R.id.iv_logo);
		mMoreTextImage = (ImageView) headerView.findViewById(R.id.more_image);
		mPhoneContent = (TextView) headerView.findViewById(R.id.tv_phone_content);
		mEmailContent = (TextView) headerView.findViewById(R.id.tv_email_content);
		mCompanyAddrContent = (TextView) headerView.findViewById(R.id.tv_companyaddr_content);
		mAddrContent = (TextView) headerView.findViewById(R.id.tv_address_content);
		mCompanyProfile = (TextView) headerView.findViewById(R.id.tv_company_profile);
		mCompanyPeople = (TextView) headerView.findViewById(R.id.tv_company_people);

		mPhoneLayout = (RelativeLayout) headerView.findViewById(R.id.rl_phone);
		mEmailLayout = (RelativeLayout) headerView.findViewById(R.id.rl_email);
		mCompanyAddrLayout = (RelativeLayout) headerView.findViewById(R.id.rl_companyaddr);
		mAddrLayout = (RelativeLayout) headerView.findViewById(R.id.rl_address);
		mExpandLayout=(RelativeLayout)headerView.findViewById(R.id.rl_profile_expand_arrow);

		// When no company bean is passed, the name extra is used to look the company up on the
		// server.
		mCompany = (CompanyBean) getIntent().getSerializableExtra("company");
		logo = getIntent().getStringExtra("logo");
		name = getIntent().getStringExtra("name");
		type = getIntent().getIntExtra("type", -1);
		degree = getIntent().getIntExtra("degree", -1);

		// initData runs in either case, so the member request goes out without waiting for the
		// company reply.
		if (mCompany != null) {
			inflatHeaderView(headerView);
		} else {
			getCompanyInfo(getIntent().getStringExtra("name"));
		}

		initData();
	}

	/**
	 * Fills the header from mCompany, or for a null company only shows the name; the view
	 * parameter is used only when it is added to the list.
	 */
	private void inflatHeaderView(View view) {

		if (mCompany != null) {
			mCompanyProfile.setText(mCompany.getProfile());
			mPhoneContent.setText(mCompany.getMobile());
			mEmailContent.setText(mCompany.getEmail());
			mCompanyAddrContent.setText(mCompany.getCompanyUrl());
			mAddrContent.setText(mCompany.getAddress());

			// A contact row whose value is empty is hidden, so only filled fields show.
			mPhoneLayout.setVisibility(TextUtils.isEmpty(mCompany.getMobile()) ? View.GONE : View.VISIBLE);
			mEmailLayout.setVisibility(TextUtils.isEmpty(mCompany.getEmail()) ? View.GONE : View.VISIBLE);
			mCompanyAddrLayout.setVisibility(TextUtils.isEmpty(mCompany.getCompanyUrl()) ? View.GONE : View.VISIBLE);
			mAddrLayout.setVisibility(TextUtils.isEmpty(mCompany.getAddress()) ? View.GONE : View.VISIBLE);
			// The profile can only be measured after layout, hence the pre-draw listener.
			getTextMaxAndMinHeight();
		} else {
			// 没有搜索出企业信息时的页面
			mCompanyName = (TextView) headerView.findViewById(R.id.tv_company_name);
			mCompanyPeople = (TextView) headerView.findViewById(R.id.tv_company_people);
			mCompanyPeopleLayout = (RelativeLayout) headerView.findViewById(R.id.rl_company_people);

			mCompanyName.setText(getIntent().getStringExtra("name"));
		}
		// Only type 1 adds the header to the list; that also shifts item positions seen by
		// onItemClick.
		if (type == 1) {
			mCirlceListView.addHeaderView(view);
		}
		BitmapDisplayConfig mConfig = new BitmapDisplayConfig(getActivity());
		mConfig.enableRectBorder(true);
		mConfig.enableOriginImage(true);
        mConfig.setDefaultContentColor(Color.parseColor("#e7e7e7"));
		// Logo order: intent extra first, then the company's logo, else a default drawable chosen
		// by type.
		if (TextUtils.isEmpty(logo) && mCompany != null) {
			logo = mCompany.getLogo();
		}
		if (TextUtils.isEmpty(logo)) {
			if (type == 1) {
				mFinalBitmap.displayDefaultBackgroundWithDrawable(mCompanyLogo, getResources().getDrawable(R.drawable.company_default), mConfig);
			} else {
				mFinalBitmap.displayDefaultBackgroundWithDrawable(mCompanyLogo, getResources().getDrawable(R.drawable.education_default), mConfig);
			}
		} else {
			mFinalBitmap.displayDefaultBackground(mCompanyLogo, logo, null, mConfig);
		}

	}

	/**
	 * 单独请求企业信息
	 * 
	 * @param name
	 */
	private void getCompanyInfo(String name) {
		// Posts {"name": name}; an empty result leaves the header unbuilt.
		JSONObject jsonObject = new JSONObject();
		CommonParser parser = new CommonParser(this);
		parser.setDialogShow(false);

		try {
			jsonObject.put("name", name);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_CIRCLE_COMPANY, jsonObject, parser);
		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String o, Object[] in, int translateId) {
				JsonResultBean resultBean = ResultUtil.parserJson(o);
				if (!TextUtils.isEmpty(resultBean.getResult())) {
					Gson gson = new Gson();
					try {
						JSONObject jo = new JSONObject(resultBean.getResult());
						Type lt = new TypeToken<CompanyBean>() {
						}.getType();
						mCompany = gson.fromJson(jo.toString(), lt);
						
						// A null bean or a parse error both fall back to building the header from
						// the null_company_top layout.
						if (mCompany != null){
							inflatHeaderView(headerView);
						} else {
							headerView = View.inflate(CircleDetailActivity.this, R.layout.null_company_top, null);
							inflatHeaderView(headerView);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						headerView = View.inflate(CircleDetailActivity.this, R.layout.null_company_top, null);
						inflatHeaderView(headerView);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int translateId) {

			}
		});
	}
	/**
	 * 获取个人简介栏最大和最小高度
	 */
	private void getTextMaxAndMinHeight(){
		// The listener is not removed, so it runs before each draw and recomputes both heights
		// each time.
		ViewTreeObserver viewTreeObserver = mCompanyProfile.getViewTreeObserver();
    	viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
			@Override
            public boolean onPreDraw() {
            	// The laid-out line count is used as the expanded line count.
            	maxLines = mCompanyProfile.getLineCount();
                // Expanded height: maxLines lines, the extra spacing between them, plus vertical
                // padding. Example: 6 lines laid out, line height 40, extra spacing 4, padding 10
                // + 10 gives maxLines 6 and 240 + 20 + 20 = 280.
                maxHeight = maxLines * mCompanyProfile.getLineHeight()
                		+ (int)(mCompanyProfile.getLineSpacingExtra()
            			* (maxLines - 1))
                		+ mCompanyProfile.getPaddingTop()
            			+ mCompanyProfile.getPaddingBottom();
            	// Collapsed height: two lines, spacing counted twice, plus padding. With line
            	// height 40, spacing 4 and padding 10 + 10 this is 80 + 8 + 20 = 108. The spacing
            	// is truncated to int before doubling.
            	minHeight = mCompanyProfile.getLineHeight() * 2
                		+ (int)mCompanyProfile.getLineSpacingExtra() * 2
                		+ mCompanyProfile.getPaddingTop() 
                		+ mCompanyProfile.getPaddingBottom();
                // Only a profile of more than three lines is clipped and made clickable; a
                // six-line profile is set to the 108 computed above. Shorter ones lose the arrow
                // and get a plain row background.
                if (mCompanyProfile.getLineCount() > 3){
                	mExpandLayout.setOnClickListener(CircleDetailActivity.this);
                	mCompanyProfile.setHeight(minHeight);
                } else {
                	mMoreTextImage.setVisibility(View.GONE);
	    			mExpandLayout.setBackgroundResource(R.drawable.a_line_of_namecard);
                }
                
            	// Returning true lets the pending draw go ahead.
            	return true;
            }
        });
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Clearing last and the accumulated list before the request lets the first page rebuild
		// the list from nothing.
		start = 0;
		last = 0;
		mAllList = new ArrayList<CirclePeople>();
		requestAllCirclePeople(flag);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// If this page fails, the callbacks step start back by the same 20.
		start += 20;
		requestAllCirclePeople(flag);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		TextView tv = getBaseTitle();
		// A long circle name is kept on one line and cut with an ellipsis at the end.
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(name);
		if (degree != -1 && type == 2) {
			mCompanyName.setText( name + "[" + BackgroudUtil.getDegreeContent(getActivity(), degree) + "]");
		} else {
			mCompanyName.setText(name);
		}
		// The adapter is created here; every response callback uses it, so this must run before
		// the first reply.
		mAllList = new ArrayList<CirclePeople>();
		mAdapter = new CircleDetailAdapter(this);
		requestAllCirclePeople(flag);

	}

	/**
	 * @param flag
	 *            0 为是否为陌生人 1 为是否为圈子
	 */
	private void requestAllCirclePeople(int flag) {

		// Body sent: {"circle": {type, name, degree}, "start", "count", "flag"}.
		JSONObject jsonObject = new JSONObject();
		CommonParser parser = new CommonParser(this);
		parser.setDialogShow(false);

		try {
			jsonObject.put("type", type);
			jsonObject.put("name", name);
			jsonObject.put("degree", degree);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("circle", jsonObject);
			jsonObject2.put("start", start);
			jsonObject2.put("count", count);
			jsonObject2.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Captures the offset this request was sent with. A rollback happens only if start still
		// equals it, so a refresh made meanwhile is not undone. Example: load-more moves 20 to 40,
		// fails, 40 equals 40, start returns to 20.
		final int requestStart = start;
		getFinalHttp().postJson(Constants.ServiceURL.URL_USER_CIRCLE_VIEW, jsonObject2, parser);

		parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {
			private String mUserCount;
			@Override
			public void onAsyncEnd(String o, Object[] in, int translateId) {
				JsonResultBean resultBean = ResultUtil.parserJson(o);
				Gson gson = new Gson();
				try {
					// The result is expected to hold "contacts", "usercount" and "last".
					JSONObject jo = new JSONObject(resultBean.getResult());
					String circle = jo.optString("contacts");
					mUserCount = jo.optString("usercount");
					// mCompanyPeopleLayout is only set in the null-company branch of
					// inflatHeaderView, so the people row appears only on that layout.
					if (mCompany == null && degree == -1 && mCompanyPeopleLayout != null) {
						mCompanyPeopleLayout.setVisibility(View.VISIBLE);
					}
					// The count is shown only when present and not "0".
					if (!TextUtils.isEmpty(mUserCount) && !"0".equals(mUserCount)){
						mCompanyPeople.setText(getString(R.string.company_people) + "("+ mUserCount + "人)");
					}
					last = jo.optInt("last");
					Type lt = new TypeToken<List<CirclePeople>>() {
					}.getType();
					mList = new ArrayList<CirclePeople>();
					// optString gives "" for a missing key and Gson returns null for empty input.
					// mList.size() then throws, and the catch block handles it.
					mList = gson.fromJson(circle, lt);

					if (last == 1) {
						// 最后一页
						mCirlceListView.setPullLoadEnable(false);
					} else {
						mCirlceListView.setPullLoadEnable(true);
					}

					if (mList.size() > 0) {
						mAllList.addAll(mList);
						mAdapter.setmList(mAllList);
						mCirlceListView.setAdapter(mAdapter);
						 // Scrolls to the first row of the new page: 20 rows held, 20 added, 40
						 // total, selection 20.
						 mCirlceListView.setSelection(mAllList.size()
						 - mList.size());
						// This activity is the item listener; onItemClick maps the position back
						// to mAllList.
						mCirlceListView.setOnItemClickListener((AdapterView.OnItemClickListener)getActivity());
						mEffectUtil.hideNoDataPage();
						mCirlceListView.setVisibility(View.VISIBLE);
					} else {
						mAdapter.setmList(mAllList);
						mCirlceListView.setAdapter(mAdapter);
						if (mCompany == null) {
							ToastUtil.showMsg("无匹配结果");
							mEffectUtil.showNoDataPageWithMsg(-1);
							getActivity().finish();
						}
					}
				} catch (Exception e) {
					// Any parse failure stops further paging and hides the people count and its
					// divider line.
					e.printStackTrace();
					if (mCompany != null) {
						mAdapter.setmList(mAllList);
						mCirlceListView.setAdapter(mAdapter);
						LogUtil.showE("null list but has header!");
					}
					mCirlceListView.setOnItemClickListener(null);
					mCirlceListView.setPullLoadEnable(false);
					mCompanyPeople.setVisibility(View.GONE);
					headerView.findViewById(R.id.view_line2).setVisibility(View.GONE);
					// The full no-data page is used only for a first page with no company header.
					if (start == 0 && mCompany == null) {
						mEffectUtil.showNoDataPageWithMsg(-1);
						mCirlceListView.setVisibility(View.GONE);
					}
					if (requestStart > 0 && start == requestStart) {
						start -= 20;
					}
				}
				// Both indicators are stopped because the same callback serves refresh and
				// load-more.
				mCirlceListView.stopRefresh();
				mCirlceListView.stopLoadMore();
				// The filter button is hidden while no rows are loaded.
				if (mAllList.isEmpty()) {
					setLeftAndRightButtonIsVisibale(true, false);
				} else {
					setLeftAndRightButtonIsVisibale(true, true);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int translateId) {
				// A network failure uses the same first-page and rollback rules as a parse
				// failure. Rows already loaded stay visible if the last parsed page had any.
				mCirlceListView.stopRefresh();
				mCirlceListView.stopLoadMore();
				if (start == 0 && mCompany == null) {
					mEffectUtil.showNoDataPageWithMsg(-1);
					mCirlceListView.setVisibility(View.GONE);
				}
				if (requestStart > 0 && start == requestStart) {
					start -= 20;
				}
				if (mList == null || mList.isEmpty()) {
				} else {
					mEffectUtil.hideNoDataPage();
					mCirlceListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header rows (pull-to-refresh, and the company header for a company circle) come
		// before the data; taps on them do nothing.
		int headers = mCirlceListView.getHeaderViewsCount();
		if (position >= headers) {
			// Subtracting the header count turns a list position into an mAllList index.
			CirclePeople cp = mAllList.get(position - headers);
			Intent intent = new Intent();
			String idToSend = "";
			intent.setClass(getActivity(), ContactInfoActivity.class);
			intent.putExtra("int_value_key", cp.getColor());
			// 本地联系人
			if (!TextUtils.isEmpty(cp.getCid())) {
				intent.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
				intent.putExtra("function_mode", PanelType.TEXT_AND_CALL.value());
				idToSend = cp.getCid();

			}
			// 陌生人
			if (!TextUtils.isEmpty(cp.getId())) {
				intent.putExtra("type_name", PersonType.STRANGER_REGISTERED.value());
				intent.putExtra("function_mode", PanelType.APPLY_FRIEND.value());
				intent.putExtra("mutual_friend_number", cp.getSfriend());
				idToSend = cp.getId();
			}

			intent.putExtra("userId", idToSend);

			// Nothing opens when the row has neither id.
			if (!TextUtils.isEmpty(idToSend)) {
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is reported under TAG, and each start here is paired with an end in onPause.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// The returned position is used directly as an mAllList index. That row's sfriend is
			// cleared and the list is redrawn.
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				mAllList.get(position).setSfriend(0);
				mAdapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap swaps the profile between the two measured heights and turns the arrow 180
		// degrees, both over 500 ms.
		case R.id.rl_profile_expand_arrow:
			LogUtil.showE("max height---- " + maxHeight);
            LogUtil.showE("min height---- " + minHeight);
			if (!isExpand) {
				performAnimate(minHeight, maxHeight);
				ObjectAnimator.ofFloat(mMoreTextImage, "rotation", 0, 180).setDuration(500).start();
			} else {
				performAnimate(maxHeight, minHeight);
			    ObjectAnimator.ofFloat(mMoreTextImage, "rotation", -180, 0).setDuration(500).start();
			}
			isExpand = !isExpand;
			break;
		}
	}
    /**
     * True while the profile is shown at maxHeight.
     */
    boolean isExpand = false;
	/**
	 * The start parameter hides the paging offset field of the same name inside this method.
	 */
	private void performAnimate(int start, int end) {
		ViewWrapper wrapper = new ViewWrapper(mCompanyProfile);
		// ObjectAnimator drives a "height" property on the ViewWrapper that wraps the profile
		// text.
		ObjectAnimator.ofInt(wrapper, "height", start, end).setDuration(500).start();
	}
}
