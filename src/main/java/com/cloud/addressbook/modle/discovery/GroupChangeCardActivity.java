/*
 * Drives a group card exchange screen. The user types a six-digit group code on a custom keypad.
 * Once the sixth digit is entered, the screen asks for one location fix and then posts the code
 * with longitude, latitude and a search distance. A successful reply starts a countdown timer that
 * polls every five seconds for new and deleted members, sending the time string from the previous
 * reply as the cursor; each reply updates the shared member lists and re-sorts the list view. The
 * code and cursor are saved in shared preferences, so a later launch restores the digits and
 * resumes polling. Leaving goes through a bottom dialog that either asks the server to clear and
 * quit the group or just stops the timer.
 */
package com.cloud.addressbook.modle.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddGroupChangeParser;
import com.cloud.addressbook.async.parser.ClearAndQuitGroupParser;
import com.cloud.addressbook.async.parser.SyncGroupChangeParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.dialog.HintNotifyDialog;
import com.cloud.addressbook.modle.adapter.GroupChangeContactsAdapter;
import com.cloud.addressbook.modle.bean.CommentBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.mine.MineBusinessCard;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.HeaderCharUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.LocationUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.KeyboardVoiceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.LineScanWidget;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChangeCardActivity extends BaseTitleActivity implements BottomDialog.OnBottomButtonClick {

	protected static final String TAG = "GroupChangeCardActivity";
	protected static final int MAX_GROUP_SIZE = 500;
	/**
	 * Index of the last digit slot. inputCounter reaching 5 means all six slots (0 to 5) are
	 * filled, which starts the location lookup.
	 */
	private static final int CODE_RANGE = 5;
	/**
	 * Sent as the distance field of the find request, next to the coordinates.
	 */
	private static final double DISTANCE_RANGE = 0.2;
	protected static final double MOCK_LATITUDE = 40.034669;
	protected static final double MOCK_LONGITUDE = 116.4166;
	
	private RelativeLayout mBaseHolder_rl;
	private LinearLayout mDigitsHolder_ll;
	private LinearLayout mContactsHolder_ll;
	private LinearLayout mInputHint_tv;
	private ListView mContactIcon_gv;
	private LineScanWidget mLineScan;
	private TypedArray digitsArr;
	int[] resIds;
	/**
	 * Index of the last filled digit slot, or -1 when none is filled. It is advanced before a
	 * digit is written and moved back after delete clears a slot, so it stays between -1 and 5.
	 */
	private int inputCounter  = -1;
	private KeyboardVoiceUtil mSound;
	private CustomDigitKeyBoard mKeyBoard;
	private InputListener mInputListener;
	private LocationUtil mLocationUtil;
	private AddGroupChangeParser mApplyParser;
	private SyncGroupChangeParser mPollingParser;
	private ClearAndQuitGroupParser mClearAndQuitParser;
	private CDTimer mTimer;
	private BottomDialog mBottomDialog;
	/**
	 * Bottom dialog button labels. Their order fixes the positions handled in onButtonClick: 0
	 * clears and quits, 1 keeps and quits.
	 */
	private int[] arr = {R.string.clean_info_and_exit,R.string.keep_info_and_exit};
	private HintNotifyDialog mNotifyDialog;
	private LocationListener mLocationListener = new LocationListener();
	private String mPreviousTime;
	private ListViewLetterIndicator mLiIndicator;
	/**
	 * Members gathered from the find and sync replies. Entries flagged deleted wait in mDeleteList
	 * until the next refreshAdapter removes them.
	 */
	private List<ContactListBean> mTotalList;
	private TextView mTvAlert;
	private String mGname;
	/**
	 * True when no group code was saved. In that case the keypad is shown and the left button may
	 * finish without the dialog.
	 */
	boolean isNewGroup;
	private GroupChangeContactsAdapter mAdapter;
	private List<ContactListBean> mDeleteList;
	/**
	 * One string per digit slot, six slots in all. getInputCode joins them, so empty slots add
	 * nothing.
	 */
	private String[] mGroupCode = {"","","","","",""};
	private String mUserId;

	/**
	 * Set true once a poll reply arrives. leftButtonClick reads this field, while onKeyDown calls
	 * the isSyncing() method, which only checks that a timer exists.
	 */
	boolean isSyncing;
	
	
	@Override
	protected void initView() {
		setBaseTitle(R.string.group_change);
		setLeftAndRightButtonIsVisibale(true,true);
		setRightButtonName(R.string.exchange_rules);
		
		initHintDialog();
	}

	@SuppressLint("InflateParams")
	private void initHintDialog(){
		// Builds the one-button rules dialog that the right title button opens; the text views in
		// its layout are recoloured before the layout becomes the dialog body.
		mNotifyDialog = new HintNotifyDialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.group_change_rules_layout, null);
		((TextView) v.findViewById(R.id.ol1_tv)).setTextColor(getResources().getColor(R.color.a2));
		((TextView) v.findViewById(R.id.ol2_tv)).setTextColor(getResources().getColor(R.color.a2));
		((TextView) v.findViewById(R.id.hint1_tv)).setTextColor(getResources().getColor(R.color.a2));
		((TextView) v.findViewById(R.id.hint2_tv)).setTextColor(getResources().getColor(R.color.a2));
		mNotifyDialog.setOneButtonText(R.string.cancel);
		mNotifyDialog.setHintHolder(v);
		mNotifyDialog.setOneButtonDialog(true);
	}
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_change_layout);
		
		initData();
	}



	/**
	 * Parsers, keyboard and location helper must exist before bindListener attaches callbacks to
	 * them. restoreLastGroup runs last because it may show the keyboard or start the timer.
	 */
	private void initData(){
		mUserId = SharedPrefrenceUtil.getInstance().getString("user_id");
		//init views
		mBaseHolder_rl = (RelativeLayout) findViewById(R.id.base_holder_rl);
		mDigitsHolder_ll = (LinearLayout) findViewById(R.id.digits_holder_ll);
		mContactsHolder_ll = (LinearLayout) findViewById(R.id.contacts_holder_ll);
		mInputHint_tv = (LinearLayout) findViewById(R.id.content_ll);
		mContactIcon_gv = (ListView) findViewById(R.id.contact_icon_gv);
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		mTvAlert = (TextView) findViewById(R.id.tvAlert);

		mLineScan = new LineScanWidget(getActivity());

		//init obj & resource
		digitsArr = getResources().obtainTypedArray(R.array.digits_array);
		mKeyBoard = new CustomDigitKeyBoard(getActivity());
		int len = digitsArr.length();
		resIds = new int[len];
		for(int i = 0;i < len; i++){
			resIds[i] = digitsArr.getResourceId(i, 0);
		}
		// The typed array is read fully into resIds first, because it cannot be used after
		// recycle.
		digitsArr.recycle();
		mSound = new KeyboardVoiceUtil(getActivity(),R.raw.roma0, 0);
		//parsers
		mApplyParser = new AddGroupChangeParser(getActivity());
		mClearAndQuitParser = new ClearAndQuitGroupParser(getActivity());
		setEnableLeftFinish(false);
		//popup window
		mBottomDialog = new BottomDialog(getActivity());
		mBottomDialog.addButtons(arr);
		mBottomDialog.setOnBottomButtonClick(this);
		mBottomDialog.setCancelable(true);

		mLocationUtil = new LocationUtil(getActivity());
		mLocationUtil.setLocationListener(mLocationListener);

		mTotalList = new ArrayList<ContactListBean>();
		mDeleteList = new ArrayList<ContactListBean>();
		
		bindListener();
		restoreLastGroup();
	}


	
	/**
	 * 移除已删除的联系人后，排序并刷新list表
	 */
	private synchronized void refreshAdapter(){
		// With no members, the input hint is shown and the contacts area hidden. This check runs
		// before pending deletions are applied.
		if(mTotalList == null || mTotalList.isEmpty()){
			mInputHint_tv.setVisibility(View.VISIBLE);
			mContactsHolder_ll.setVisibility(View.INVISIBLE);
			mContactIcon_gv.setVisibility(View.INVISIBLE);
			return;
		}
		
		List<ContactListBean> tempList = new ArrayList<ContactListBean>();
		List<ContactListBean> contactsList = new ArrayList<ContactListBean>();
		// Queued deletions are applied here rather than in the poll callback. removeAll matches
		// entries through ContactListBean equality.
		mTotalList.removeAll(mDeleteList);
		mDeleteList.clear();
		// Each member gets its pinyin initial and final name character set before the list is
		// sorted and indexed.
		for (int i = 0; i < mTotalList.size(); i++) {
			checkContactHeader(mTotalList.get(i));
			contactsList.add(mTotalList.get(i));
		}
		
		List<HeaderNameInter> charList = ListSort.sortContactList(contactsList);
		
		//show contacts
		mContactsHolder_ll.setVisibility(View.VISIBLE);
		mContactIcon_gv.setVisibility(View.VISIBLE);
		mLiIndicator.setVisibility(View.VISIBLE);
		
		// The adapter is created once. Later calls swap its list and notify it.
		if(mAdapter == null){
			mAdapter = new GroupChangeContactsAdapter(getActivity(), charList);
			mContactIcon_gv.setAdapter(mAdapter);
		}else{
			mAdapter.setList(charList);
			mAdapter.notifyDataSetChanged();
		}
		// The count comes from contactsList, so it is the member total after deletions.
		mAdapter.setCurrGroupNum(contactsList.size());
		mLiIndicator.setData(mContactIcon_gv, charList, mTvAlert);
		//hide hint view
		mInputHint_tv.setVisibility(View.GONE);
	}

	/**
	 * Changes the contact in place. It runs for every member on each refresh, so entries added by
	 * a sync reply also get their header and end name.
	 */
	private void checkContactHeader(ContactListBean contact) {
		HeaderCharUtil.setHeaderChar(contact);// 获得联系人姓名的汉语拼音并设置首字母
		// 设置最后一个汉字
		contact.setEndName(new StringBuilder(String.valueOf(CheckUtil.getLastChar(contact.getShowName()))).toString());// 获得姓名的最后一个字
	}

	
	private List<ContactListBean> initMockData(){
		List<ContactListBean> conList = new ArrayList<ContactListBean>();
		for(int i=0; i < 8; i++){
			conList.add(new ContactListBean("用户"+i,"1380013800"+i, "公司"+i,"职位"+i, i % 2 + 1,"邮箱"+i,null));
		}
		return conList;
	}
	
	/**
	 * 读取先前保存的群组码并显示，继续扫描
	 */
	private void restoreLastGroup(){
		
		// A non-empty saved code means an earlier session got a find reply. Each of its characters
		// goes into the digit view at the same index.
		mGname = SharedPrefrenceUtil.getInstance().getString("find_gname_key");
		LogUtil.showI("mGname:"+mGname);
		isNewGroup = TextUtils.isEmpty(mGname);
		if(!isNewGroup){
			mInputHint_tv.setVisibility(View.GONE);//set matched group key
			for(int i = 0; i < mGname.length(); i++){
				TextView digit = (TextView) mDigitsHolder_ll.getChildAt(i);
				digit.setText(String.valueOf(mGname.charAt(i)));
				digit.setBackgroundResource(0);
				digit.setShadowLayer(5, 2, 2, getResources().getColor(R.color.n));
			}
			mContactsHolder_ll.setVisibility(View.VISIBLE);
			mContactIcon_gv.setVisibility(View.VISIBLE);
			//start timer and scan effect
			if(mTimer == null) mTimer = new CDTimer();
        	mTimer.start();
			mLineScan.startScanEffect();
		}else{
			mKeyBoard.showKeyBoard(mBaseHolder_rl);
		}
	}
	
	/**
	 * 返回对应按键的背景drawable
	 * @param key
	 * @return
	 */
	private int getRelatedRes(int key){
		int resId;
		if( key == 0)
			resId = resIds[10];
		else
			resId = resIds[key-1];
		
		return resId;
	}

	private void bindListener(){
		mInputListener = new InputListener();
		mKeyBoard.setInputListener(mInputListener);
		mApplyParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,int tag) {
			}

			@Override			//[0]:mPreviousTime[1]:List<ContactListBean>
			public void onAsyncEnd(ContactListBean result, Object[] results, int tag) {
				//1.记录响应结果，在定时器中使用
				mTimer = new CDTimer();
	        	// Polling begins once the find request succeeds. results[0] is the time cursor
	        	// that each poll sends as btime.
	        	mTimer.start();
				mPreviousTime = (String) results[0];
				
				List<ContactListBean> resultList = (List<ContactListBean>) results[1];
				if(resultList != null && !resultList.isEmpty()){
					mTotalList.addAll(resultList);
					refreshAdapter();
				}
				
				//保存GNAME标识请求条件
				SharedPrefrenceUtil.getInstance().setString("find_gname_key", getInputCode());
				LogUtil.showE("Save inputCode:"+getInputCode());
				SharedPrefrenceUtil.getInstance().setString("find_gname_time_key", mPreviousTime);
			}
		});
		
		// On success the saved code is cleared, so the next launch starts with the keypad.
		mClearAndQuitParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<CommentBean, Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,int tag) {
			}

			@Override
			public void onAsyncEnd(CommentBean result, Object[] results, int tag) {
				cancelTimer();
				SharedPrefrenceUtil.getInstance().setString("find_gname_key", "");
				finish();
			}
		});
		
		mContactIcon_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<HeaderNameInter> mCardList = mAdapter.getList();
				// Positions index the adapter's sorted list, not mTotalList.
				ContactListBean clickedBean = (ContactListBean) mCardList.get(position);
				
				showI( "bean:" + clickedBean);
				Intent intent = new Intent();
				String targetId = clickedBean.getId();
				// The user's own entry opens the own-card screen. Other entries open contact info,
				// with the type and panel chosen by getBtbState; state 2 also sets direct_flag.
				if(mUserId.equals(targetId)){
					intent.setClass(getActivity(), MineBusinessCard.class);
				}else{
					intent.setClass(getActivity(), ContactInfoActivity.class);
					intent.putExtra("userId", targetId);
					if(clickedBean.getBtbState() == 2){
						intent.putExtra("type_name", PersonType.RESGISTERED_USER.value());
						intent.putExtra("function_mode", PanelType.SAVE_TO_LOCAL_AND_APPLY.value());
						intent.putExtra("direct_flag", true);
					}else{
						intent.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
						intent.putExtra("function_mode", PanelType.TEXT_AND_CALL.value());
					}
					
					intent.putExtra("int_value_key", clickedBean.getColor());
				}
				startActivity(intent);
			}
			
		});
	}
	
	private void playSoundEffect(){
		mSound.play(0);
	}
	
	/**
	 * 拼接已输入的群组码
	 * @return
	 */
	private String getInputCode(){
		// Joins the slots in order. For example, slots "1","2","3","","","" give "123".
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < mGroupCode.length; i++){
			sb.append(mGroupCode[i]);
		}
		return sb.toString();
	}
	


	/**
	 * Takes keypad presses, plays the click sound, then updates the digit slots and mGroupCode.
	 */
	class InputListener implements CustomDigitKeyBoard.DigitsInputListener{

		@Override
		public void onKeyClicked(int position, int keyCode,String keyValue) {
			
			playSoundEffect();
			
			handleInput(position, keyCode, keyValue);
		}

		private void handleInput(int position, int keyCode, String keyValue) {
			// Position 9 is the blank key of the keypad grid, so it is ignored.
			if(position == 9 ) return;//10 is empty
			
			if(keyCode == KeyEvent.KEYCODE_DEL ){
				// Delete with nothing entered does nothing. Otherwise the current slot gets its
				// default background and empty text before the counter moves back.
				if(inputCounter == -1) return;
				TextView digit = (TextView) mDigitsHolder_ll.getChildAt(inputCounter);
				digit.setBackgroundResource(R.drawable.default_digits);
				digit.setText("");
				mGroupCode[inputCounter] = "";
				inputCounter--;
			}else{
				// The counter is advanced before it is used, so the first digit lands in slot 0.
				inputCounter++;
				TextView digit = (TextView) mDigitsHolder_ll.getChildAt(inputCounter);
				mGroupCode[inputCounter] = keyValue;
				digit.setBackgroundResource(0);
				digit.setText(keyValue);
				digit.setShadowLayer(5, 2, 2, getResources().getColor(R.color.n));
			}
			
			// Checked after both branches. The value 5 means all six slots hold digits.
			if( inputCounter == CODE_RANGE){
				mLineScan.startScanEffect();
				//定位，得到位置后由监听发送请求
				mLocationUtil.requestLocationOnce();
				//隐藏键盘
				mKeyBoard.hideKeyBoard();
			}
			
		}

	}

	/**
	 * 发送要查找的群组验证码：gname和经纬度x，y 
	 * @param groupCode
	 * @param longitude
	 * @param latitude
	 */
	protected void uploadRequest(String groupCode, double longitude, double latitude) {
		// Builds the find body: gname, x as longitude, y as latitude, and distance. If a put
		// throws, the error is only printed and the object built so far is still posted.
		JSONObject obj = new JSONObject();
		try{
			obj.put("gname", groupCode);
			obj.put("x", longitude);
			obj.put("y", latitude);
			obj.put("distance", DISTANCE_RANGE);
		}catch(Exception e){
			e.printStackTrace();
		}
		// No progress dialog is shown; the scan animation started in handleInput is the feedback
		// while waiting.
		mApplyParser.setDialogShow(false);
		getFinalHttp().postJson(Constants.ServiceURL.URL_FIND_GROUP_CHANGE, obj, mApplyParser); // 设置网络请求参数
	}

	protected void quitGroup(){
		// Posts without a body. The success handler in bindListener clears the saved code and
		// finishes.
		getFinalHttp().post(Constants.ServiceURL.URL_CLEAR_AND_QUIT_GROUP, mClearAndQuitParser);
	}

	class LocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation location) {
	          // Error code 0 means a usable fix. Any other code shows a toast and sends no
	          // request.
	          if(location.getAMapException().getErrorCode() == 0){
		        //发送请求
		          uploadRequest(getInputCode(),location.getLongitude(),location.getLatitude());
	          }else{
	          	ToastUtil.showMsg(getString(R.string.get_location_failed));
	          }
		}

		@Override
		public void onLocationChanged(Location location) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	}
	
	@Override
	protected void leftButtonClick() {
		// For a new group, or while the dialog is already up, the screen finishes directly unless
		// a poll reply has set isSyncing. A restored group always goes through the dialog.
		if(mBottomDialog.isShowing() || isNewGroup){
			if(isSyncing)
				mBottomDialog.show();//quitApp with Dialog
			else
				finish();
		}else{
			mBottomDialog.show();//quitApp with Dialog
		}
	}
	@Override
	protected void rightButtonClick(){
		// The rules dialog is only shown when it is not already showing.
		if(mNotifyDialog != null && !mNotifyDialog.isShowing()){
			mNotifyDialog.show();
		}
	}


	/**
	 * handles the bottom dialog buttons: clear group info and quit, or quit keeping it
	 * @param position
	 */
	@Override
	public void onButtonClick(int position) {
		// Position 0 waits for the server call to succeed before leaving. Position 1 leaves at
		// once and keeps the saved code, so the group is restored next time.
		switch (position) {
		case 0: //clear group change info
			quitGroup();
			break;
		case 1://quit with no group change info
			cancelTimer();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops polling and the scan animation but leaves mTimer set, so isSyncing() still returns
	 * true afterwards.
	 */
	private void cancelTimer(){
		if(mTimer != null){
			mTimer.cancel();
		}
		mLineScan.stopScanEffect();
	}
	/**
	 * True once any timer has been created, whether or not it is still running.
	 */
	private boolean isSyncing(){
		return mTimer != null;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and stops location updates and polling before the base teardown.
		mBottomDialog.dismiss();
		mLocationUtil.stopLocation();
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog and consumes the key when all six digits are in and the
		// dialog is closed, or when a timer exists. Otherwise default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && !mBottomDialog.isShowing() && inputCounter == CODE_RANGE){
			mBottomDialog.show();
		}else if(keyCode == KeyEvent.KEYCODE_BACK && isSyncing()){
			mBottomDialog.show();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
    
	/**
	 *  Activity onResume 的时候调用此方法
	 *  如果你在 Activity 中定义了 onResume， 那么必须在 onResume 方法中调用此方法
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // TAG is the page name for the analytics page start here and the page end in onPause.
	    MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * 若 Activity 中定义了 onPause 则必须在 onPause 中添加此
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * 定时轮询同步群组成员
	 */
	protected class CDTimer extends CountDownTimer{
		
		/**
		 * 24 hours in milliseconds is 86,400,000, which fits in an int.
		 */
		protected static final int MILLIS_IN_FUTURE = 24 * 60 * 60 * 1000;//24小时
		/**
		 * A tick every 5 seconds gives up to 17,280 ticks over 24 hours.
		 */
		protected static final int COUNTDOWN_INTERVAL = 1000 * 5;
		/**
		 * Prevents overlapping polls. A tick sends only after the previous reply or failure has
		 * arrived, so ticks during a slow reply are skipped.
		 */
		protected boolean previousEnded = true;

		public CDTimer() {
			super(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
		}

		@Override
		public void onTick(long millisUntilFinished) {
				//防止上次响应未结束
				if(previousEnded){
					previousEnded = false;
					JSONObject object = new JSONObject();
					// A fresh parser with its dialog turned off is created for each poll.
					mPollingParser = new SyncGroupChangeParser(getActivity());
					mPollingParser.setDialogShow(false);
					try {
						// btime carries the cursor from the last find or sync reply.
						object.put("btime", mPreviousTime);
						getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_GROUP_CHANGE, object, mPollingParser);
						mPollingParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg,
									int tag) {
								// Failure only reopens the gate. The cursor is unchanged, so the
								// next tick asks from the same point.
								previousEnded = true;
							}
							
							@Override
							public void onAsyncEnd(ContactListBean result, Object[] results, int tag) {
								isSyncing = true;
								// The cursor moves on and the gate reopens before the empty check,
								// so an empty reply still advances btime.
								mPreviousTime = (String) results[0];
								previousEnded = true;
								List<ContactListBean> resultList = (List<ContactListBean>) results[1];
								if(resultList == null || resultList.isEmpty()) return;
								for(int i = 0 ; i < resultList.size(); i++){
									ContactListBean c = resultList.get(i);
									// Deleted entries are only queued here; refreshAdapter removes
									// them. If mTotalList is empty, refreshAdapter returns early
									// and they stay queued.
									if(resultList.get(i).isDelete()){
										mDeleteList.add(c);
									}else{
										mTotalList.add(c);
									}
									
								}
								refreshAdapter();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}

		@Override
		public void onFinish() {
			// After 24 hours the saved code and cursor are cleared, so the next launch starts at
			// the keypad. The current screen is left as it is.
			SharedPrefrenceUtil.getInstance().setString("find_gname_key", "");
			SharedPrefrenceUtil.getInstance().setString("find_gname_time_key", "");
		}
		
	}


}
