/*
 * Runs the contact sync screen. A tap on the pulsing circle, or an intent flag, builds the device
 * contacts into JSON off the UI thread and posts them to the sync endpoint through
 * mSyncContactParser. On success it wipes the device address book and refills it from the app's
 * contact list. The progress shown is simulated: each start*FakeProg method stops the previous
 * phase's FakeProgressThread and starts the next, and every thread reaches the views only through
 * mHandler. isProccessing, written by unlockInterface, blocks leaving the screen while a sync
 * runs. The finished message unlocks the UI and shows a dialog with cloud and device add/delete
 * counts.
 */
package com.cloud.addressbook.modle.discovery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.BackupCreateParser;
import com.cloud.addressbook.async.parser.SyncContactToServerParser;
import com.cloud.addressbook.base.interf.AsyncTaskInterface;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BackupData;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录数据同步到远程服务器
 */
public class SyncContactNActivity extends BaseTitleActivity implements View.OnClickListener, NotifyDialog.OnOneButtonClickLinstener {
    
    public static final String SYNC_NUMBERS = "http://app.addressbook.example/help/tb/";
    /**
     * Message codes handled by mHandler. The literal codes 22, 23 and 106 in the handler are
     * further phase messages. PROCCESSING_DATA (102) is also the type every FakeProgressThread
     * posts its percentage under.
     */
    private static final int SHOW_SYNC_HINT = 105;
    private static final int BEGIN_INSERT_LOCAL = 101;
    private static final int PROCCESSING_DATA =102;
    private static final int UPLOAD_CONTACT_EMPTY = 103;
    private static final int DEVICE_DATA_PROCCESS_FINISHED = 108;
    protected static final String TAG = "SyncContactNActivity";
    
    private Intent mIntent;
    private TextView mResultText;
    private ImageView mSyncContactBtn;
    private SyncContactToServerParser mSyncContactParser;
    /**
     * True while a sync runs. Only unlockInterface writes it, as the inverse of its argument. The
     * back key and both title buttons check it before leaving or opening another screen.
     */
    private boolean isProccessing = false;
    /**
     * Set from the intent extra str_value_key, or from the parser's first param after a successful
     * sync.
     */
    private String mCloudTotalCount;//云端数据总量
    private NotifyDialog mNDialog;
    public static final String CALL_INFO = "http://app.addressbook.example/help/ld/";
    public static final String CLOUD_STORAGE = "http://app.addressbook.example/help/lx/";
    public static final String MATCH_FRIEND = "http://app.addressbook.example/help/pp/";

    private TextView mHintText;
    private Animation mSmallScaleAnimation;
    private Animation mBigScaleAnimation;
    /**
     * Tracks which scale animation is due next. AnimationEndListener flips it on each end, so
     * shrink and grow alternate into a breathing effect.
     */
    private boolean isSmall;
    private TextView mSyncResultText;
    private ImageView mSyncingIcon;
    /**
     * The carousel thread loops while rotateHint is true. showLoadingIcon sets rotateHint, and the
     * thread reads it once per 3 s cycle.
     */
    private HintCarouselThread mHintThread;
    private boolean rotateHint;
    private String[] mHintArr;
    /**
     * When false, AnimationEndListener stops chaining the breathing animation. It is cleared while
     * the syncing spinner is shown.
     */
    private boolean enableEffAnime = true;
    private TextView mLocalNumText;
    private TextView mCloudNumText;
    private SharedPrefrenceUtil mPrefUtil;
    private TextView mSyncingContentText;
    private TextView mSyncPercentText;
    private TextView mSyncDescText;
    private TextView mCarouselText;
    private TextView mCallInDescText;
    private TextView mSyncFriendDescText;
    private TextView mCloudStorageDescText;
    private int mBackupCount;
    private LinearLayout mSyncProccessHolder;
    /**
     * One thread per phase. Each start method stops the previous phase's thread before starting
     * its own, so normally only one counts at a time.
     */
    private FakeProgressThread mPreparingT;
    private FakeProgressThread mUploadingT;
    private FakeProgressThread mDownloadingT;
    private FakeProgressThread mSyncingT;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

	/**
	 * Percentage bounds of the phases: preparing 0–28, uploading 28–34, downloading 34–47, syncing
	 * 47–99. The value 100 is only written by DEVICE_DATA_PROCCESS_FINISHED. At one step per
	 * second, preparing reaches 28 after about 28 s unless stopped sooner.
	 */
	private static final int LIMIT_PREPARING = 28;
    private static final int LIMIT_UPLOADING = 34;
    private static final int LIMIT_DOWNLOADING = 47;
    private static final int LIMIT_SYNCING = 99;

    @Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sync_contacts_n_layout);
	}

    /**
     * Styles the title bar white, creates the parser, binds the views and listeners, then reads
     * the launching intent.
     */
    @Override
	protected void initView() {
    	
    	findViewById(R.id.view_top_line).setVisibility(View.GONE);
    	findViewById(R.id.titlebar_layout).setBackgroundResource(ColorUtil.getHeaderColor(Color.WHITE));
		Drawable dRight = getResources().getDrawable(R.drawable.white_left_icon);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		dRight.setBounds(0, 0, dRight.getMinimumWidth(),dRight.getMinimumHeight());
		mLeftButton.setCompoundDrawables(dRight, null, null, null);
		mLeftButton.setTextColor(getResources().getColor(R.color.white));
		mTitle.setTextColor(getResources().getColor(R.color.white));

		mRightButton.setTextColor(getResources().getColor(R.color.white));
		
		isSmall = true;
		setBaseTitle(R.string.sync_contacts);
        setRightButtonName(R.string.recycle_station);
        setLeftAndRightButtonIsVisibale(true, true);
        setEnableLeftFinish(false);
        mSyncContactParser = new SyncContactToServerParser(getActivity());
        mSyncContactParser.setDialogShow(false);
        mResultText = (TextView) findViewById(R.id.result_tv);
        mHintText = (TextView) findViewById(R.id.hint_text);
        mSyncContactBtn = (ImageView) findViewById(R.id.sync_circle_iv);
        mSyncResultText = (TextView) findViewById(R.id.result_display_tv);
        mSyncingIcon = (ImageView) findViewById(R.id.syncing_contact_iv);
        initDefaultAnime();
        mHintArr = new String[] { getString(R.string.syncing_hint_1),
				getString(R.string.syncing_hint_2), getString(R.string.syncing_hint_3), };
        
        mLocalNumText = (TextView) findViewById(R.id.local_num_tv);
        mCloudNumText = (TextView) findViewById(R.id.cloud_num_tv);
        mSyncingContentText = (TextView) findViewById(R.id.syncing_content_tv);
        mSyncPercentText = (TextView) findViewById(R.id.sync_percent_tv);
        mSyncDescText = (TextView) findViewById(R.id.syncing_desc_tv);
        mCarouselText = (TextView) findViewById(R.id.carousel_tv);
        mCallInDescText = (TextView) findViewById(R.id.callin_hint_tv);
        mSyncFriendDescText = (TextView) findViewById(R.id.sync_friend_num_tv);
        mCloudStorageDescText = (TextView) findViewById(R.id.cloud_contact_storage_tv);
        mSyncProccessHolder = (LinearLayout) findViewById(R.id.sync_proccess_holder);
        mPrefUtil = SharedPrefrenceUtil.getInstance();
    	
        bindListener();
        refreshLastSyncTime(mPrefUtil.getLong(mPrefUtil.getSyncContactTimeKey()));
        // Must run last: a sync flag in the intent calls beginSyncContact at once, which needs the
        // parser, its listener and the views bound above.
        readData(getIntent());
	}
    
    /**
     * Both animations are built before one starts, because the end listener switches between them.
     * It starts with the shrink while isSmall is true, so the first end plays the grow.
     */
    private void initDefaultAnime() {
    	scaleToBig();
    	scaleToSmall();
    	mSyncContactBtn.startAnimation(mSmallScaleAnimation);
	}
    
    private void scaleToBig() {
	    // Scales from 95% to full size about the view's centre (pivot 0.5 relative to itself) over
	    // 3000 ms. The listener, not a repeat count, starts the following animation.
	    mBigScaleAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    mBigScaleAnimation.setRepeatMode(0);
	    mBigScaleAnimation.setAnimationListener(new AnimationEndListener());
	    mBigScaleAnimation.setDuration(3000);
    }
    
    private void scaleToSmall() {
	    mSmallScaleAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    mSmallScaleAnimation.setAnimationListener(new AnimationEndListener());
	    mSmallScaleAnimation.setRepeatMode(0);
	    mSmallScaleAnimation.setDuration(3000);
    }
    
    /** 缩放动画结束后切换放大/缩小，形成呼吸效果 */
    private class AnimationEndListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Clears the finished animation first, then starts the opposite one and flips isSmall.
		 * This continues until enableEffAnime is false.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			mSyncContactBtn.clearAnimation();
			if (enableEffAnime) {
				if (isSmall) {
		    		mSyncContactBtn.startAnimation(mBigScaleAnimation);
		    	} else {
		    		mSyncContactBtn.startAnimation(mSmallScaleAnimation);
		    	}
		    	isSmall = !isSmall;
			}
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
    	
    	
    }
    
    /**
     * Animates alpha, scaleX and scaleY of the target together from 1 to 0 and back to 1 over 1000
     * ms.
     */
    public void propertyValuesHolder(View target) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 0, 1f);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f, 0, 1f);

        ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY, pvhZ).setDuration(1000).start();
    }

    /**
     * Stores the new intent so later getIntent calls see it, then re-reads it. A reused instance
     * can therefore be told to start a sync again.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readData(intent);
	}
    
    /**
     * Shows the syncing views and spins the sync icon. The circle and the syncing text are
     * disabled while the rotation plays and re-enabled when it ends.
     */
    private void startLoadingAnimation() {
        showLoadingIcon(true);
        Animation clockRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.clock_wise_rotate_progress);
        clockRotateAnim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                mSyncContactBtn.setEnabled(false);
                mSyncingContentText.setEnabled(false);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mSyncContactBtn.setEnabled(true);
                mSyncingContentText.setEnabled(true);
            }
        });
        mSyncingIcon.startAnimation(clockRotateAnim);
    }
    
    /**
     * Switches between the idle view (pulsing circle, local and cloud counts) and the syncing view
     * (spinner, progress holder, hint carousel). Showing stops the breathing chain and starts a
     * new carousel thread. Hiding restarts the breathing from the shrink animation.
     */
    private void showLoadingIcon(boolean isShow) {
        mSyncingIcon.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mSyncProccessHolder.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mSyncingContentText.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        if (isShow) {
        	enableEffAnime = false;
        	LogUtil.showE(getTagName()+"---:"+"清除");
        	mSyncContactBtn.clearAnimation();
        	mSyncContactBtn.setVisibility(View.INVISIBLE);
        	mHintThread = new HintCarouselThread();
        	mHintThread.start();
		} else {
			enableEffAnime = true;
			LogUtil.showE(getTagName()+"---:"+"显示");
            mSyncContactBtn.setVisibility(View.VISIBLE);
            mSyncContactBtn.startAnimation(mSmallScaleAnimation);
		}
        mCarouselText.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLocalNumText.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mCloudNumText.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        rotateHint = isShow;
    }
    
    private void stopLoadingAnimation(){
    	showLoadingIcon(false);
        mSyncingIcon.clearAnimation();
    }
    
    /**
     * The local count comes from the device contacts provider. The cloud count is the app's
     * distinct cached contact count, not mCloudTotalCount.
     */
    private void refreshTerminalDataCount(){
    	
    	mLocalNumText.setText(String.valueOf(getDeviceCCount()));
    	mCloudNumText.setText(String.valueOf(getAppCCount()));
    }
    
    private int getDeviceCCount(){
    	
    	return DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity());
    }
       
    /**
     * @Title:readData
     * @Description:读取intent数据
     * @param incoming    
     * @return void    
     */
    private void readData(Intent incoming) {
    	
    	if (incoming.hasExtra("entity_static_flag")&& incoming.getBooleanExtra("entity_static_flag", false)) {
    		
    		beginSyncContact();
		}
		if (incoming.hasExtra("str_value_key")) {
			
			mCloudTotalCount = incoming.getStringExtra("str_value_key");
			LogUtil.showE(getTagName()+"---mCloudTotalCount:"+mCloudTotalCount);
		}
		refreshTerminalDataCount();
	}

    /**
     * @Title:bindListener
     * @Description:绑定控件监听
     * @return void    
     */
    private void bindListener() {
    	
		// The success path: when results is present, its first element must be a Long (a null or
		// another type throws on the cast). Backup data, if returned, is saved under four
		// preference keys. The cloud total is updated when param 0 is a non-empty CharSequence.
		// Finally deleteAllThenCover always runs.
		mSyncContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ArrayList<ContactListBean>, Object>() {

			@Override
			public void onAsyncEnd(ArrayList<ContactListBean> result, Object[] results, int tag) {
				if (results != null) {
					long lastSyncTime = (Long) results[0];
					refreshLastSyncTime(lastSyncTime);
					LogUtil.showE(getTagName()+"---更新lastSyncTime:"+lastSyncTime);
					/**如果存在备份字段*/
					BackupData backup = mSyncContactParser.getBackupData();
					if (backup!=null) {
						mPrefUtil.setInt("user_device_bk_count", backup.getBkphonecount());
						mPrefUtil.setLong("user_last_bk_time",backup.getTime());
						mPrefUtil.setLong("user_bk_alert_time", backup.getTime());
						mPrefUtil.setInt("user_last_device_bk_contact_num", backup.getCount());
					}
				}
				if (!TextUtils.isEmpty((CharSequence) mSyncContactParser.getParam(0))) {
					mCloudTotalCount = String.valueOf((Object) mSyncContactParser.getParam(0));
					refreshTerminalDataCount();
				}
				/**清空通讯录，并覆盖到通讯录*/
				deleteAllThenCover();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// On failure the spinner view is removed and unlockInterface(true) re-enables the
				// controls and clears isProccessing.
				setProgressFinish();
				unlockInterface(true);
			}
		});
		mSyncContactBtn.setOnClickListener(this);
		mSyncingContentText.setOnClickListener(this);
		mCallInDescText.setOnClickListener(this);
		mSyncFriendDescText.setOnClickListener(this);
		mCloudStorageDescText.setOnClickListener(this);
	}
    
    /**
     * 清空设备通讯录后插入应用中的联系人,在线程中实现
     */
    private void deleteAllThenCover() {
        
        // onPreExecute runs on the UI thread. It moves progress into the syncing phase and copies
        // ContactManager's list into a new ArrayList, so the background step iterates a snapshot.
        // The background deletes all device contacts and groups before inserting, so the device
        // ends with only the app's list. onPostExecute then reports completion.
        new AsyncTask<Integer, Integer, Integer>(){

            ArrayList<ContactListBean> list;
            @Override
            protected void onPreExecute() {
                startSyncingFakeProg();
                list = new ArrayList<ContactListBean>(ContactManager.getInstance().getContactList());
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                LogUtil.showE("begin time of update contact："+DateUtil.getCurrTime());
                long startTime = System.currentTimeMillis();
                DeviceContactUtil.getInstance().deleteAllContactsInOpsWithLimits(getActivity());
                DeviceContactUtil.getInstance().deleteAllGroup(getActivity());
                DeviceContactUtil.getInstance().insertContactListToDevice(getActivity(), list);
                long endTime = System.currentTimeMillis();
                LogUtil.showE("end time of update contact:"+DateUtil.getCurrTime());
                LogUtil.showE("all spend time："+(endTime-startTime)+"ms");
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                syncAllFinishedNotify();
            }
            
            
        }.execute();
    }

    /**
     * @Title:coverToDevice
     * @Description:覆盖到通讯录
     * @param list    
     * @param totalDeletion
     * @return void    
     */
    private void coverToDevice(final List<ContactListBean> list,final int totalDeletion) {
    	if (list==null||list.isEmpty()) {
    		ToastUtil.showMsg("联系人数据为空");
		} else {
			ContactManager.getInstance().getDistinctContactCache(getActivity());
			new AsyncTask<Integer, ContactListBean, Integer>(){

				Message msg;
				int counter = 0;
				@Override
				protected void onPreExecute() {
					msg = mHandler.obtainMessage();
					msg.what = BEGIN_INSERT_LOCAL;
					msg.arg2 = totalDeletion;
					mHandler.sendMessage(msg);
				}

				@Override
				protected void onProgressUpdate(ContactListBean... values) {
					super.onProgressUpdate(values);
					if (values!=null&&values.length>0) {
						msg = mHandler.obtainMessage();
						msg.what = PROCCESSING_DATA;
						msg.arg1 = counter;
						mHandler.sendMessage(msg);
						LogUtil.showI(getTagName()+"--插入执行完毕:"+values[0].getShowName());
					}
				}

				@Override
				protected Integer doInBackground(Integer... params) {
					List<ContactListBean> list = ContactManager.getInstance().getAllContactFromCache(getActivity(),false);
					ArrayList<ContactListBean> arrayList = new ArrayList<ContactListBean>(list);
					for (ContactListBean c:arrayList){
						// The third argument is true when the contact has a non-empty cid.
						DeviceContactUtil.getInstance().insertAppContactToDevice(getActivity(), c.toContactDetailWithPhones(), !TextUtils.isEmpty(c.getCid()));
						counter++;
						publishProgress(c);
					}
					return counter;
				}

				@Override
				protected void onPostExecute(Integer result) {
					mHandler.sendEmptyMessage(DEVICE_DATA_PROCCESS_FINISHED);
				}
				
				
			}.execute();
		}
	}
	
    private void refreshLastSyncTime(final long lastSyncTime) {
    }
	/**
	 * @Title:dealItemEffect
	 * @Description:主要效果为标签高亮
	 * @param title
	 * @param time
	 * @param item
	 * @return void
	 */
	private void dealItemEffect(final String title, final String time, TextView item) {
		if (TextUtils.isEmpty(time)) {
			item.setVisibility(View.GONE);
		} else {
			item.setVisibility(View.VISIBLE);
			String timeStr = DateUtil.getCurrTime(time,"");
			item.setText(CommEffectUtil.highLightFirstString(
							timeStr,
							new StringBuffer().append(title).append(timeStr).toString(),
							getResources().getColor(R.color.c1),
							getActivity()));
		}
	}
    
    /** 同步结果显示区域*/
	protected void showResult(boolean isFinish,String data,int oldNumber,int newNumber) {
		if (isFinish) {
			mResultText.setVisibility(View.VISIBLE);
			mHintText.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(data)) {
				mResultText.setText(CommEffectUtil.highLightFirstAndLastString(String.valueOf(oldNumber), String.valueOf(newNumber), data,getResources().getColor(R.color.g0), getActivity()));
			}
		} else {
			mResultText.setVisibility(View.GONE);
			mHintText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * While a sync runs, this only shows a toast. Otherwise it returns RESULT_OK and closes.
	 */
	@Override
	protected void leftButtonClick() {
		if (isProccessing) {
			ToastUtil.showMsg(getString(R.string.proccessing_alert));
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Opens RecycleContactActivity unless a sync is running.
	 */
	@Override
	protected void rightButtonClick() {
        if (isProccessing) {
            ToastUtil.showMsg(getString(R.string.proccessing_alert));
        } else {
            startActivity(new Intent(getActivity(), RecycleContactActivity.class));
        }
	}
	
	/**
	 * The circle and the syncing text both start a sync. The three description texts open
	 * AppSyncIntroActivity with int_value_key 2, 3 or 5 and the matching help address under
	 * getIntentValueTag().
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sync_circle_iv:
        case R.id.syncing_content_tv:
            beginSyncContact();
            break;
        case R.id.callin_hint_tv:
            mIntent = new Intent(getAppApplication(), AppSyncIntroActivity.class);
            mIntent.putExtra("int_value_key", 2);
            mIntent.putExtra(getIntentValueTag(), CALL_INFO);
            startActivity(mIntent);
            break;
        case R.id.cloud_contact_storage_tv:
            mIntent = new Intent(getAppApplication(), AppSyncIntroActivity.class);
            mIntent.putExtra("int_value_key", 3);
            mIntent.putExtra(getIntentValueTag(), CLOUD_STORAGE);
            startActivity(mIntent);
            break;
        case R.id.sync_friend_num_tv:
            mIntent = new Intent(getAppApplication(), AppSyncIntroActivity.class);
            mIntent.putExtra("int_value_key", 5);
            mIntent.putExtra(getIntentValueTag(), SYNC_NUMBERS);
            startActivity(mIntent);
            break;
        default:
            break;
        }
    }
        
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. The
	 * carousel and progress threads touch views only through it.
	 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
	
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                case BEGIN_INSERT_LOCAL:
                    mSyncDescText.setText(getString(R.string.syncing_data_to_device));
                    break;
				case PROCCESSING_DATA:
                    // Shows arg1 as a percentage. A FakeProgressThread value of 28, for example,
                    // displays "28%".
                    mSyncPercentText.setText(new StringBuilder().append(msg.arg1).append("%").toString());
					break;
				case UPLOAD_CONTACT_EMPTY:
					ToastUtil.showMsg(getString(R.string.contact_upload_failed));
                    unlockInterface(true);
                    setProgressFinish();
					break;
				// Ends a sync: writes 100%, unlocks the controls, removes the spinner, shows the
				// result dialog and sets the shared rescan flag.
				case DEVICE_DATA_PROCCESS_FINISHED:
				    mSyncPercentText.setText("100%");
					unlockInterface(true);
					setProgressFinish();
					updateSyncEndUI();
					Constants.NEED_RESCAN = true;
					break;
				case SHOW_SYNC_HINT:
                    // arg1 is an index that HintCarouselThread keeps within mHintArr's bounds.
                    mCarouselText.setText(mHintArr[msg.arg1]);
					break;
                case 22:
                    mSyncDescText.setText(getString(R.string.syncing_upload_hint));
                    break;
                // The first message of a sync: it locks the controls, starts the spinner and
                // resets the percentage to 0% before any progress value arrives.
                case 23:
                    unlockInterface(false);
                    startLoadingAnimation();
                    prepareProgress("0%");
                    mSyncDescText.setText(getString(R.string.syncing_prepare_hint));
                    break;
                case 106:
                    mSyncDescText.setText(getString(R.string.syncing_download_hint));
                    break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
    	
    };
    
	/**
	 * @Title:excuteSynchronize
	 * @Description:执行同步前的备份请求
	 * @param uploadList
	 * @return void
	 */
	private void excuteSynchronize(final ArrayList<ContactListBean> uploadList) {
		requestBackupContact(uploadList);
	}
	
    /**
     * @Title:requestBackupContact
     * @Description:请求远程备份
     * @return void    
     */
    private void requestBackupContact(ArrayList<ContactListBean> uploadList) {
        BackupCreateParser createParser = new BackupCreateParser(getActivity());
        JSONObject obj = new JSONObject();
        mBackupCount = mPrefUtil.getInt("user_device_bk_count");
        try {
            obj.put("force", 20<=mBackupCount?1:0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj.has("contacts")) {
			try {
				JSONArray arr = obj.getJSONArray("contacts");
				if (arr!=null&&arr.length()!=0) {
					
				} else {
					ToastUtil.showMsg(getString(R.string.contact_upload_failed));
					Constants.NEED_RESCAN = false;
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        createParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<BackupData, Object>() {

            @Override
            public void onAsyncEnd(BackupData result, Object[] results, int tag) {
                LogUtil.showI(getTagName()+"---备份数据:"+(result==null?formatResultContent():result.toString()));
                mPrefUtil.setInt("user_device_bk_count", result.getBkphonecount());
                mPrefUtil.setLong("user_last_bk_time",result.getTime());
                mPrefUtil.setLong("user_bk_alert_time", result.getTime());
                mPrefUtil.setInt("user_last_bk_contact_num", result.getCount());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                LogUtil.showE(getTagName()+"---:备份联系人失败");
            }
        });
        getHTTP().postJson(Constants.ServiceURL.URL_CREATE_DEIVCE_CONTACT_BACKUP, obj, createParser);
    }
    
    /**
     * @Title:unlockInterface
     * @Description:操作锁定界面和解锁界面,以及相关事件处理
     * @param isLock
     * @return void
     */
    private void unlockInterface(boolean isLock) {

    	mSyncContactBtn.setEnabled(isLock);
    	mSyncingContentText.setEnabled(isLock);
        mCallInDescText.setEnabled(isLock);
        mSyncFriendDescText.setEnabled(isLock);
        mCloudStorageDescText.setEnabled(isLock);
        isProccessing = !isLock;
    }

    /**
     * @Title:prepareProgress
     * @Description:显示处理进度
     * @param max
     * @return void
     */
	private void prepareProgress(final String max) {
	    /**显示初始进度*/
	    mSyncPercentText.setText(String.valueOf(max));
	}

    /**
     * @Title:setProgressFinish
     * @Description:进度结束需要进行一些处理
     * @return void    
     */
	private void setProgressFinish() {
	    /**关闭进度条动画*/
	    stopLoadingAnimation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isProccessing) {
			ToastUtil.showMsg(getString(R.string.proccessing_alert));
		} else if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
		
	}
	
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
	@Override
	public void onOneButtonClick() {
		
	}
	
	/**
	 * Keeps the screen on until updateSyncEndUI clears the flag. The app and device counts are
	 * stored on the parser before posting, so formatResultContent can compare them with the counts
	 * after the sync. The downloading phase starts as soon as the post call returns.
	 */
	private void uploadLocalContact(JSONObject obj){
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	mSyncContactParser.setPreSyncAppCCount(getAppCCount());
    	mSyncContactParser.setDeviceCCount(getDeviceCCount());
    	getFinalHttp().postJsonAndStream(Constants.ServiceURL.URL_SYNC_CONTACT_UPLOAD_AND_BACKUP, obj, new HashMap<String, InputStream>(), mSyncContactParser);
    	startDownloadingFakeProg();
    }
	
	/**
	 * The int returned by ContactManager's distinct cache lookup.
	 */
	private int getAppCCount(){
		
		return ContactManager.getInstance().getDistinctContactCache(getActivity());
	}
	
    /** 同步过程中轮播提示文字 */
    class HintCarouselThread extends Thread{
    	
    	final int SLEEP_GAP = 3000;
    	int position;
    	Message msg;

    	HintCarouselThread() {
    	}

    	@Override
		public void run() {
    		while (rotateHint) {
    			msg = mHandler.obtainMessage();
    			msg.what = SHOW_SYNC_HINT;
    			if (position>mHintArr.length-1) {
    				position = 0;
    			}
    			msg.arg1 = position;
    			mHandler.sendMessage(msg);
    			position++;
    			try {
    				Thread.sleep(SLEEP_GAP);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
		}
    	
    }
    
    /**
     * Message 23 is queued before the thread starts, so the UI is locked and reset to 0% before
     * the first value (0 up to 28) is handled.
     */
    public void startPreparingFakeProg(){
    	mHandler.sendEmptyMessage(23);
        mPreparingT = new FakeProgressThread(0, LIMIT_PREPARING, 102);
        mPreparingT.start();
    }
    /**
     * Stops the preparing thread, switches to the upload text and counts from 28 to 34. The null
     * check covers a phase that never started.
     */
    public void startUploadingFakeProg(){
        if (mPreparingT!=null) {
        	mPreparingT.stopThread();
		}
        mHandler.sendEmptyMessage(22);
        mUploadingT = new FakeProgressThread(LIMIT_PREPARING, LIMIT_UPLOADING, 102);
        mUploadingT.start();
    }
    
    /**
     * Stops the uploading thread, switches to the download text and counts from 34 to 47.
     */
    public void startDownloadingFakeProg(){
        if (mUploadingT!=null) {
        	mUploadingT.stopThread();
		}
        mHandler.sendEmptyMessage(106);
        mDownloadingT = new FakeProgressThread(LIMIT_UPLOADING, LIMIT_DOWNLOADING, 102);
        mDownloadingT.start();
    }
    
    /**
     * Stops the downloading thread, shows the device-write text through BEGIN_INSERT_LOCAL and
     * counts from 47 to 99.
     */
    public void startSyncingFakeProg(){
        if (mDownloadingT!=null) {
        	mDownloadingT.stopThread();
		}
        mHandler.sendEmptyMessage(BEGIN_INSERT_LOCAL);
        mSyncingT = new FakeProgressThread(LIMIT_DOWNLOADING, LIMIT_SYNCING, 102);
        mSyncingT.start();
    }
    
    /**
     * Stops the last progress thread and queues the finished message, which writes 100%.
     */
    public void syncAllFinishedNotify(){
        if (mSyncingT!=null) {
            mSyncingT.stopThread();
        }
        mHandler.sendEmptyMessage(DEVICE_DATA_PROCCESS_FINISHED);
    }
    
    /** 按固定间隔从start递增到limit，模拟进度 */
    class FakeProgressThread extends Thread{
        private int limit;
        private int type;
        private int start;
        private boolean stop = false;
        public FakeProgressThread(int start, int limit,int type) {
            super();
            this.limit = limit;
            this.type = type;
            this.start = start;
        }
        final int SLEEP_GAP = 1000;
        Message msg;
        
        public void stopThread(){
            stop = true;
        }
        
        @Override
        public void run() {
            while (start<=limit&&!stop) {
                msg = mHandler.obtainMessage();
                msg.what = type;
                msg.arg1 = start++;
                mHandler.sendEmptyMessage(type);
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(SLEEP_GAP);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * @Title:beginSyncContact
     * @Description:开始同步联系人
     * @return void    
     */
    private void beginSyncContact(){
        
        startPreparingFakeProg();
        postRunable(0, new AsyncTaskInterface() {
            
            @Override
            public Object runBackGround() {
                JSONObject obj = DeviceContactUtil.prepareUploadJSON(getActivity(), null, true, true);
                return obj;
            }
            
            @Override
            public void threadCallBack(int tag, Object result) {
                startUploadingFakeProg();
                JSONObject obj = (JSONObject)result;
                try {
                    obj.put("force", 20<=mPrefUtil.getInt("user_device_bk_count")?1:0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadLocalContact(obj);
            }
        });
    }
	
    /**
     * @Title:updateSyncEndUI
     * @Description:更新同步结束后的ui
     * @return void    
     */
    private void updateSyncEndUI() {
        unlockInterface(true);
        if (mNDialog==null) {
            mNDialog = new NotifyDialog(this);
        }
        
        if (CommEffectUtil.isActivityRunning(getApplicationContext(), getClass().getSimpleName())) {
            mNDialog.setDialogTitle(getString(R.string.sync_success));
            mNDialog.setOneButtonDialog(true);
            mNDialog.setDialogContent(formatResultContent());
            mNDialog.setOneButtonText(getString(R.string.got_it));
            mNDialog.show();
            mNDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshTerminalDataCount();
                    Constants.syncContactList.clear();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else {
            refreshTerminalDataCount();
            Constants.syncContactList.clear();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    private SpannableStringBuilder formatResultContent(){
    	
    	String cloudAdd = String.valueOf(mSyncContactParser.getCloudAdd());
    	String cloudDel = String.valueOf(mSyncContactParser.getCloudDel());
    	// The baseline is the device count the parser was given in uploadLocalContact, before the
    	// device book was wiped and refilled.
    	int deviceAddint = DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity()) - mSyncContactParser.getDeviceCCount();
    	int deviceDelint = DeviceContactUtil.getInstance().getDeviceContactsCount(getActivity()) - mSyncContactParser.getDeviceCCount();
    	// The same difference feeds both device values. A positive difference is shown as added, a
    	// negative one as deleted. For example, 100 before and 97 after gives added 0 and deleted
    	// 3, while 100 before and 105 after gives added 5 and deleted 0.
    	deviceAddint = deviceAddint<0 ? 0 : deviceAddint;
    	String deviceAdd = String.valueOf(deviceAddint);
    	deviceDelint = deviceDelint>0 ? 0 : -deviceDelint;
    	String deviceDel = String.valueOf(deviceDelint);
    	String[] arr = {cloudAdd,cloudDel,deviceAdd,deviceDel};
    	String hintContent = getString(R.string.sync_result_display_new, deviceAdd,deviceDel,cloudAdd,cloudDel);
		StringBuilder sb = new StringBuilder(hintContent);
		sb.append("\n");
		sb.append("\n");
		sb.append(getString(R.string.sync_success_hint));
		SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
		// Each of the four numbers is highlighted with colour c1 inside hintContent, the part
		// before the appended hint. ssb is passed back in each time, so the highlights accumulate.
		for (int i = 0; i < arr.length; i++) {
			ssb = CommEffectUtil.highLightString(String.valueOf(arr[i]),
					hintContent,
					getResources().getColor(R.color.c1),
					ssb, getActivity());
		}
		return ssb;
    }
}
