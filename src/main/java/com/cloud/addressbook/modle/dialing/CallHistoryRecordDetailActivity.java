/*
 * Lists the system call-log entries for one phone number together with the matching contact's
 * header, and lets the user delete single entries by swiping or all entries for the number through
 * the title's right button. Each onResume picks the contact either from the local database, when
 * choosedBeanId is non-empty, or from the serialized intent extra. It then derives choosedBeanNum,
 * re-queries the call log and builds a new adapter and swipe menu. When neither the contact nor
 * choosedBeanId carries an Id, the header is hidden and the create-new and save-to-existing
 * buttons are shown instead.
 */
package com.cloud.addressbook.modle.dialing;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleFragmentActivity;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.HistoryCallsRecordAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.HistoryDailDetailBean;
import com.cloud.addressbook.modle.contactscard.AddCardViaMobileActivity;
import com.cloud.addressbook.modle.contactscard.ShareContactActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.DrawableCenterButton;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class CallHistoryRecordDetailActivity extends BaseTitleFragmentActivity
		implements View.OnClickListener {

	/**
	 * Also used as the page name for the analytics page start and end calls in onResume and
	 * onPause.
	 */
	protected static final String TAG = CallHistoryRecordDetailActivity.class.getSimpleName();

	private SwipeMenuListView mCallRecordListView;
	
	private HistoryCallsRecordAdapter mAdapter;

	private LinearLayout mInfoTop;
	private ImageView mSexIcon;
	private TextView mPhoto;
	private TextView mName;
	private TextView mNickName;
	private TextView mCompany;

	/**
	 * Set by the screens this one starts, before it resumes again; when non-empty, onResume loads the
	 * contact from the local database instead of the intent extra. The Id is cleared when this screen
	 * is created, and both statics are reset to "" in onDestroy.
	 */
	public static String choosedBeanId = "";
	/**
	 * The number every call-log query and the clear-all delete use. On the intent path it is the
	 * contact's last call number, or its plain number when that is empty. On the database path
	 * onResume does not set it, so it keeps its earlier value.
	 */
	public static String choosedBeanNum = "";
    ContactListBean choosedBean;

	private ContentResolver mContentResolver;

	/**
	 * Replaced by a new list on every query and passed to the adapter; swipe deletes remove from
	 * it by list position, so its order must match the adapter's rows.
	 */
	private List<HistoryDailDetailBean> mLDailDetailBeans;
	private HistoryDailDetailBean hddBean;

	private List<ContactListBean> mCallHistoryList;
	private BitmapDisplayConfig mConfig;
	private FinalBitmap mFinalBitmap;
	private String beanId;
	private String name;

	// 关闭那些Activity
	public static ArrayList<Activity> activityToClose = new ArrayList<Activity>();

	private DrawableCenterButton mCreatNew;
	private DrawableCenterButton mSaveToExited;

	private LinearLayout mBottomLayout;
	private View lineView;

	private FinalDb mFinalDb;
	
	private ImageView mRightButton;
	
	public static final int REQUEST_CODE_CREAT = 0;
	public static final int REQUEST_CODE_ADD = 1;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_callhistoryrecorddetail);

		// Built once per activity and reused for the header photo; initBasicInfo changes its
		// default color and border on each resume.
		mConfig = new BitmapDisplayConfig(this);
		mConfig.enableRectBorder(false);
		
		mFinalDb = DBHelper.getInstance(this).getFinalDb();
		// 新打开的详情按意图显示；拨号页存号码时留下的联系人 Id 不作数
		choosedBeanId = "";
	}


	@Override
	protected void leftButtonClick() {
		
	}


	@Override
	protected void rightButtonClick() {

		//弹出对话框提示
    	final NotifyDialog mNDialog = new NotifyDialog(this);
    	mNDialog.setDialogContent(getString(R.string.clear_all_history_calls));
    	mNDialog.setRightButtonText(getString(R.string.ok));
    	mNDialog.setLeftButtonText(getString(R.string.button_cancel));
    	mNDialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener(){

			// Confirming clears every entry for the number and closes the screen; cancelling just
			// dismisses the dialog.
			@Override
			public void onRightDialogButtonClick() {
				//清空该号码的全部通话记录
				clearAllHistory();
			}

			@Override
			public void onLeftDialogButtonClick() {
				
			}
    	});
    	mNDialog.show();
		
		
		
	}


	@Override
	protected void initView() {

		mRightButton = (ImageView) findViewById(R.id.image_right_button);
		
		mSexIcon = (ImageView) findViewById(R.id.iv_sex_icon);
		mPhoto = (TextView) findViewById(R.id.tv_photo);
		mName = (TextView) findViewById(R.id.tv_name);
		mNickName = (TextView) findViewById(R.id.tv_nickname);
		mCompany = (TextView) findViewById(R.id.tv_company);

		mInfoTop = (LinearLayout) findViewById(R.id.ll_info_top);

		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		lineView = (View) findViewById(R.id.view_top_line);

		mCreatNew = (DrawableCenterButton) findViewById(R.id.btn_creat_new);
		mSaveToExited = (DrawableCenterButton) findViewById(R.id.btn_save_to_exist);
		mCreatNew.setOnClickListener(this);
		mSaveToExited.setOnClickListener(this);

		mCallRecordListView = (SwipeMenuListView) findViewById(R.id.lv_callrecord);

		// The list shows the whole query result at once, so pull-to-refresh and load-more are
		// turned off.
		mCallRecordListView.setPullRefreshEnable(false);
		mCallRecordListView.setPullLoadEnable(false);
		setLeftAndRightButtonIsVisibale(true, true);
		mRightButton.setImageResource(R.drawable.dial_clear);
		mRightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是从联系人详情中过来的还是新增联系人过来
		// 根据Id获取联系人实体
		if (!TextUtils.isEmpty(choosedBeanId)) {
			// 新增联系人的ID
			choosedBean = mFinalDb.findById(choosedBeanId, ContactListBean.class);
			//根据Bean的电话号码获取通话历史信息
			getMoreCallInfoByNumber();
		} else {
			// On this path the contact must come in as the extra under getIntentValueTag(). For
			// example, a last call number of "" and a number of "13800000000" make "13800000000"
			// the queried number.
			choosedBean = (ContactListBean) getIntent().getSerializableExtra(getIntentValueTag());
			choosedBeanNum = TextUtils.isEmpty(choosedBean.getLastCallNum())
					? choosedBean.getNumber()
					: choosedBean.getLastCallNum();
			getMoreCallInfoByNumber();
		}
		// The remark name wins over the name. With both empty the title is just the detail string;
		// otherwise it is that string, a dash and the name.
		name = TextUtils.isEmpty(choosedBean.getBakname()) ? choosedBean
				.getName() : choosedBean.getBakname();
		setBaseTitle(TextUtils.isEmpty(name) ? getResources().getString(
				R.string.call_history_deatil) : getResources().getString(
				R.string.call_history_deatil) + "-" + name);
		beanId = choosedBean.getId();
		mBottomLayout.setVisibility(View.GONE);

		LogUtil.showE("mobile:" + choosedBeanNum);
		LogUtil.showE("已有的Id：" + beanId);
		LogUtil.showE("新的Id：" + choosedBeanId);
		// 如果从电话里进来，Id和新的Id都为空
		if (TextUtils.isEmpty(beanId) && TextUtils.isEmpty(choosedBeanId)) {
			// Unknown number: no contact header, and the bottom buttons offer to create or extend
			// a contact.
			mInfoTop.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			mCallRecordListView.setHeaderDividersEnabled(false);
		} else {
			mCallRecordListView.setHeaderDividersEnabled(true);
			mInfoTop.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.GONE);
			initBasicInfo();
		}
		
		// Paired with the onPause calls so analytics counts time spent on this page.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	

	/************************************************************
	 * 函数名： updateCallHistoryList
	 * 输入参数： 此Activity的电话号码 新的联系人ID
	 * 功能描述： 更新拨打通话记录列表中的数据 
	 * @return 返回类型: void
	 ************************************************************/
	private void updateCallHistoryList() {
		// Hands the number, the new contact Id, and the contact's name and image URL to
		// CallRecordManager, so the shared call-history list can pick up the edited contact.
		CallRecordManager.getInstance().updateHistoryCallListWithEditPerson(choosedBeanNum, choosedBeanId,choosedBean.getName(),choosedBean.getImageUrl());

	}

	private void initBasicInfo() {

		// A new FinalBitmap is created on each call, which happens on every resume that shows the
		// header.
		mFinalBitmap = FinalBitmap.create(this);
		String nickName;
		if (TextUtils.isEmpty(choosedBean.getBakname())) {
			nickName = getResources().getString(R.string.nothing);
		} else {
			nickName = choosedBean.getBakname();
		}

		mConfig.setDefaultContentColor(getResources().getColor(
				ColorUtil.getPhotoBgColor(choosedBean.getColor())));

		// The text from CheckUtil.getLastChar(name) is set as the placeholder and passed with the
		// image URL to displayDefaultBackground.
		mPhoto.setText(String.valueOf(CheckUtil.getLastChar(name)));
		
		mConfig.setRoundBorder(false);
		
		mFinalBitmap.displayDefaultBackground(mPhoto, choosedBean.getImageUrl(),
				String.valueOf(CheckUtil.getLastChar(name)), mConfig);

		mName.setText(name);
		mNickName.setText(getResources().getString(R.string.remark_name) + ":"
				+ nickName);
		mCompany.setText(TextUtils.isEmpty(choosedBean.getCompany()) ? "公司职位信息未填写"
				: choosedBean.getCompany());

		// A sex of 0 hides the icon, 1 shows the male drawable, and any other value shows the
		// female drawable.
		if (choosedBean.getSex() == 0) {
			mSexIcon.setVisibility(View.GONE);
		} else {
			mSexIcon.setBackgroundResource(choosedBean.getSex() == 1 ? R.drawable.men
					: R.drawable.women);
		}

	}

	/****************************************************************
	 * 
	 * @函数名：getMoreCallInfoByNumber
	 * @功能描述：根据号码在系统通话记录数据库中查询该号码的所有拨打记录，并填充列表
	 *            @return 返回类型：void
	 ****************************************************************/

	private void getMoreCallInfoByNumber() {
		// Matches the number column by exact string equality with choosedBeanNum, so
		// "+8613800000000" and "13800000000" count as different numbers. Rows come back in the
		// call log's default sort order.
		mContentResolver = this.getContentResolver();
		mLDailDetailBeans = new ArrayList<HistoryDailDetailBean>();
		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, null,
				"number=?", new String[] { choosedBeanNum },
				CallLog.Calls.DEFAULT_SORT_ORDER);
		// Declared outside the loop, so a call type other than the three handled keeps the
		// previous row's label, or "" on the first row.
		String calltype = "";
		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and an
		// empty list is shown.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String cachedName = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			hddBean = new HistoryDailDetailBean();
			// Each row gets the beanId value held at the time of the query.
			hddBean.setId(beanId);
			// DATE holds milliseconds since the epoch. The same value later serves as the key for
			// the swipe delete.
			long date = Long.parseLong(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE)));
			String duration = cursor.getString(cursor
					.getColumnIndexOrThrow(CallLog.Calls.DURATION));
			int type = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE)));

			switch (type) {
			case CallLog.Calls.INCOMING_TYPE:
				calltype = "呼入";
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				calltype = "呼出";
				break;
			case CallLog.Calls.MISSED_TYPE:
				calltype = "未接";
				break;

			default:
				break;
			}
			hddBean.setDuration(duration);
			hddBean.setPhoneNumber(choosedBeanNum);
			hddBean.setTime(date);
			hddBean.setCallState(calltype);
			mLDailDetailBeans.add(hddBean);
			cursor.moveToNext();
		}
		cursor.close();
		inflateCallRecordList(mLDailDetailBeans);

		// The swipe menu and its listener are installed again after every query, along with the
		// new adapter.
		initSwipeMenu();
	}

	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 侧滑菜单
				SwipeMenuItem delItem = new SwipeMenuItem(
						getApplicationContext());
				delItem.setBackground(R.drawable.call_del_history_selector);
				// Each delete button is a quarter of the display width, e.g. 270 px on a 1080 px
				// wide screen.
				delItem.setWidth(getWindowManager().getDefaultDisplay()
						.getWidth() / 4);
				delItem.setTitle("删除");
				delItem.setTitleSize(18);
				delItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(delItem);
			}
		};
		// set creator
		mCallRecordListView.setMenuCreator(creator);

		mCallRecordListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {

						// 删除
						String item = mLDailDetailBeans.get(position).getTime()
								+ "";

						// Deletes every call-log row whose date equals this entry's time in
						// milliseconds, regardless of number; the provider delete happens before
						// the in-memory list changes.
						mContentResolver.delete(CallLog.Calls.CONTENT_URI,
								"date=?", new String[] { item });
						// Removing the last row closes the screen with RESULT_OK, so the caller
						// can refresh its own history list.
						mLDailDetailBeans.remove(position);
						if (mLDailDetailBeans.size() == 0) {
							mCallRecordListView.setVisibility(View.GONE);
							setResult(Activity.RESULT_OK, getIntent());
							getActivity().finish();

						} else {
							// Otherwise the shortened list goes back to the adapter and the view
							// redraws with positions shifted up by one.
							mAdapter.setMlDailDetailBeans(mLDailDetailBeans);
							mAdapter.notifyDataSetChanged();
						}
						return false;
					}
				});

		mCallRecordListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}

	private void inflateCallRecordList(List<HistoryDailDetailBean> mLDailDetailBeans) {
		// A new adapter is created per query rather than refreshing the old one, so mAdapter
		// always refers to the latest list.
		mAdapter = new HistoryCallsRecordAdapter(this, mLDailDetailBeans);
		mCallRecordListView.setAdapter(mAdapter);
	}
	
	

	
	/************************************************************
	 * 函数名： clearAllHistory 
	 * 输入参数： 本页面联系人电话号码
	 * 功能描述： 从系统通话记录中删除该号码的历史记录
	 * @return 返回类型: void
	 ************************************************************/
	private void clearAllHistory() {
		// Empties the visible list first; the provider delete below removes the rows from the
		// system call log.
		mLDailDetailBeans.clear();
		mAdapter.notifyDataSetChanged();
		// Deletes by choosedBeanNum, the same number used for the query.
		mContentResolver.delete(CallLog.Calls.CONTENT_URI, "number = ?",
				new String[] { choosedBeanNum });
		
		// Returns the incoming intent with RESULT_OK so the caller knows the history changed, then
		// closes.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void onClick(View v) {
		// Replaced by an empty list on every click, before either screen is started.
		activityToClose = new ArrayList<Activity>();
		Intent intent;
		Intent mIntent;
		switch (v.getId()) {
		case R.id.btn_creat_new:
			mIntent = new Intent(getActivity(),
					AddCardViaMobileActivity.class);
			// Passes the contact's last call number, which is not necessarily choosedBeanNum when
			// the fallback to getNumber() was taken.
			mIntent.putExtra("new_number",
					choosedBean.getLastCallNum());
			startActivity(mIntent);
			
			break;
		case R.id.btn_save_to_exist:

			intent = new Intent(getActivity(), ShareContactActivity.class);
			// The whole contact goes under getIntentValueTag() and the last call number under
			// getIntentTag().
			intent.putExtra(getIntentValueTag(), choosedBean);
			intent.putExtra(getIntentTag(), choosedBean.getLastCallNum());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting both statics means the next instance chooses its contact from the intent until
		// a launched screen sets them again.
		choosedBeanId = "";
		choosedBeanNum = "";
	}
	

}
