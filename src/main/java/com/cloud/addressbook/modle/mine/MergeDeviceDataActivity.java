/*
 * Lets the user either merge two conflicting contacts into one new contact (local mode) or edit a
 * server contact's name and phones (server mode), chosen by the integer "function_mode" extra.
 * initData fills the name, the avatar and a column of phone rows built by fillHolder; each row is
 * tracked in mHolderList in layout order, and the row view's tag holds its original PhoneBean, or
 * null for a blank row. The save button (rightButtonClick) reads the rows back. In server mode,
 * uploadContactModify posts an edit and rewrites the contact's local phone records. In local mode,
 * phones are deduplicated, capped and sorted, then sendData posts a merge that adds the new
 * contact and deletes both originals, while avatar changes from the picker dialog,
 * onActivityResult or the download callbacks end up in mUploadImagePath, which only the merge
 * request uploads.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddPhoneParser;
import com.cloud.addressbook.async.parser.MergeContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.AddCardNActivty;
import com.cloud.addressbook.modle.contactscard.PhoneTypeActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DownLoadFileOnline;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.SortPhoneBean;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面中有两个模式
 * 分别为 硬件数据合并 和 云端合并
 * 通过 intent携带表示 模式区分点.
 */
@Deprecated
public class MergeDeviceDataActivity extends BaseTitleActivity implements DownLoadFileOnline.DownLoadingListener{


	/**
	 * Request code for the phone-type picker; 0x32 is 50, the value matched in onActivityResult.
	 */
	private static final int REQUEST_FOR_TYPE = 0X32;
	/**
	 * Index in mHolderList of the row whose type label was tapped, read back when the type picker
	 * returns.
	 */
	protected int mTypePostion;
	/**
	 * 上传图片
	 */
	private String mUploadImagePath;
	/**
	 * Set only in local mode; stays null in server mode, which the avatar click handler checks.
	 */
	private ConflictContactListBean mConflictBean;
	/**
	 * Values of the "function_mode" extra: 2 selects the local merge, 3 the server edit.
	 */
	public static final int LOCAL_CONTACT = 2;
	public static final int SERVER_CONTACT = 3;
	private FinalBitmap mBitmap;
	private PictureCutUtil mPictureCutUtil;
	protected static final String TAG = MergeDeviceDataActivity.class.getSimpleName();
	private BottomDialog mBottomDialog;
	private EditText userName_et;
	private TextView userIcon_tv;
	/**
	 * Caller's list position, read from the "position" extra (-1 if absent) and echoed back in the
	 * merge result.
	 */
	private int mPosition;
	private LayoutInflater mInflater;
	private BitmapDisplayConfig mConfig;
	private LinearLayout mPhoneHolderLayout;
	private MergeContactParser mMergeContactParser;

	/**
	 * Set to true only in the server branch of initData; decides which save path rightButtonClick
	 * takes.
	 */
	private boolean isSeverContact = false;
	private ContactListBean mServerContact;
	private AddPhoneParser mAddPhoneParser;
	/**
	 * One entry per phone row, in the same order as the children of mPhoneHolderLayout, so a list
	 * index equals the row's position tag.
	 */
	private ArrayList<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merge_device_data_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// Server edit path: rows are read into PhoneBeans and posted as an edit of mServerContact.
		if(isSeverContact) {
			/*服务字端处理*/
			if(!TextUtils.isEmpty(userName_et.getText())) {
				boolean hasDefault = false;
				mServerContact.setName(userName_et.getText().toString());
				ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
				for(int i=0;i<mHolderList.size();i++) {
					// A non-null row tag means the row came from an existing PhoneBean, which is
					// updated in place with the edited number and type; blank rows count only if a
					// number was typed.
					if(mHolderList.get(i).viewHolder.getTag() != null) {
						PhoneBean phone =	(PhoneBean) mHolderList.get(i).viewHolder.getTag();
						phone.setPhone(mHolderList.get(i).phoneNum.getText().toString());
						phone.setType(mHolderList.get(i).phoneType.getText().toString());
						phones.add(phone);
					} else {
						if(!TextUtils.isEmpty(mHolderList.get(i).phoneNum.getText())) {

							// Newly typed numbers are created with flag 0.
							phones.add(new PhoneBean(mHolderList.get(i).phoneType.getText().toString(), 
									mHolderList.get(i).phoneNum.getText().toString(), 0));
						}
					}
				}
				if(phones.isEmpty()) {
					ToastUtil.showMsg(getString(R.string.phones_cannot_be_empty));
					return;
				}
				// hasDefault is not changed in the loop above, so the first collected phone is
				// marked with flag 1 here.
				if(!hasDefault) {
					phones.get(0).setFlag(1);
				}
				// The detail bean carries the server contact's id, which uploadContactModify sends
				// as "id".
				ContactBean contactBean = mServerContact.toContactDetial();
				contactBean.setPhones(phones);
				LogUtil.showE("phones:"+phones.toString());
				uploadContactModify(contactBean);
			} else {
				ToastUtil.showMsg(getString(R.string.contact_input_empty_alert));
			}
			
		} else {
			/*本地字端处理*/
			if(!TextUtils.isEmpty(userName_et.getText())) {
				// Local merge path: builds a brand-new contact from the rows, which sendData posts
				// together with the ids of both originals to delete.
				ContactBean contact = new ContactBean();
				ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
				HashMap<String, PhoneBean> pMap = new HashMap<String, PhoneBean>();
				for(int i=0;i<mHolderList.size();i++) {
					Object tag = mHolderList.get(i).viewHolder.getTag();
					// A row with an original bean is kept even when its number field is now empty;
					// a blank row counts only once something is typed into it.
					if(tag != null || !TextUtils.isEmpty(mHolderList.get(i).phoneNum.getText())) {
						/*空栏里新填的号码没有原号码，新建一个*/
						PhoneBean phone = tag != null ? (PhoneBean) tag : new PhoneBean();
						phone.setPhone(mHolderList.get(i).phoneNum.getText().toString());
						phone.setType(mHolderList.get(i).phoneType.getText().toString());
						// The map is keyed by getComparePhone, so the first row giving a compare
						// value wins and later rows with the same value are dropped; the kept bean
						// stores that compare form as its number.
						if(!pMap.containsKey(phone.getComparePhone())) {
							phone.setPhone(phone.getComparePhone());
							pMap.put(phone.getComparePhone(), phone);					}
					}
				}
				
				// Too many distinct numbers aborts the save: with a limit of 5, six keys show the
				// limit hint and nothing is sent.
				if(pMap!=null&&!pMap.keySet().isEmpty()&&pMap.keySet().size()>ConfigFile.getInstance().getLimit_opposite_phone()) {
					ToastUtil.showMsg(getString(R.string.backup_phone_size_max_hint, ConfigFile.getInstance().getLimit_opposite_phone()));
					return;
				}
				if(pMap.isEmpty()) {
					ToastUtil.showMsg(getString(R.string.phones_cannot_be_empty));
					return;
				}
				
				// HashMap values come out in no defined order, so reSortPhones puts them in
				// SortPhoneBean order before sending.
				phones.addAll(pMap.values());
				reSortPhones(phones);
				contact.setUsername(userName_et.getText().toString());
				contact.setPhones(phones);
				sendData(contact);
			} else {
				ToastUtil.showMsg(getString(R.string.contact_input_empty_alert));
			}
			
			
		}
	}

	/**
	 * 排序号码，只保留第一个号码为默认号码
	 * @param phones
	 */
	private void reSortPhones(ArrayList<PhoneBean> phones) {
		// Sorts, then clears the flag of every later phone whose flag is 0 or 1, and finally makes
		// sure the first phone has flag 1. For flags [1, 1, 2] the result is [1, 0, 2]; other flag
		// values are left untouched. The caller guarantees a non-empty list, which the get(0)
		// below needs.
		if(phones.size()>1) {
			Collections.sort(phones, new SortPhoneBean());
			for(int i=1;i<phones.size();i++) {
				if(isCurrentUserAddContactBackUp(phones.get(i))) {
					phones.get(i).setFlag(0);
				} 
			}
		} 
		if(phones.get(0).getFlag()==0) {
			phones.get(0).setFlag(1);
		}
	}

	private void uploadContactModify(final ContactBean contact) {
		// A fresh parser per save; the completion listener is attached only after postJson has
		// been called below.
		mAddPhoneParser =  new AddPhoneParser(getActivity());
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", contact.getId());
			obj.put("username", contact.getUsername());
			// Only @Expose fields of the PhoneBeans are serialized by this Gson; the JSON text is
			// reparsed into a JSONArray so it nests inside obj.
			obj.put("phones", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create().toJson(contact.getPhones())));
			getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, mAddPhoneParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAddPhoneParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<PhoneBean, Object>() {

			private FinalDb mFinalDb;

			@Override
			public void onAsyncEnd(PhoneBean result, Object[] results, int tag) {
				mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
				// A null results array is treated as a failed edit and shows the failure toast.
				if(results != null) {
					/*修改成功*/
					/*1.清空原有手机号码*/
					/*2.重新保存本地号码*/
					/*3.如果修改了姓名则需要一并修改*/
					if(!(results[0] instanceof ContactListBean)) {
						// When the response is not a ContactListBean, it is taken as the saved
						// phone list: the contact's stored phones are deleted first, and each
						// returned phone is saved with this contact's id, so old and new numbers
						// never sit side by side.
						List<PhoneBean> pList = (List<PhoneBean>) results[0];
						mFinalDb.deleteByWhere(PhoneBean.class, "contactId='"+mServerContact.getId()+"'");
						for(int i=0;i<pList.size();i++) {
							pList.get(i).setContactId(mServerContact.getId());
							mFinalDb.save(pList.get(i));
						}
						// The name update gets no contact bean here; the other branch passes the
						// returned ContactListBean instead.
						ContactManager.getInstance().modifyContactName(null,contact.getUsername(),contact.getId(), getApplicationContext());

					} else {
						ContactListBean c = (ContactListBean) results[0];
						ContactManager.getInstance().modifyContactName(c,contact.getUsername(),contact.getId(), getApplicationContext());
					}								
					/*返回主列表页*/
					Intent intent = new Intent(getApplicationContext(), AddCardNActivty.class);
					// CLEAR_TOP brings back the existing AddCardNActivty instance and finishes the
					// activities above it in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showMsg("合并失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

			}


		});

	}



	private void sendData(final ContactBean contact) {
		LogUtil.showE(TAG+"---待合并新联系人:"+contact.toString());
		try {
			// Holds at most one file, under "image", added only when an avatar path is known.
			HashMap<String, String> files = new HashMap<String,String>();
			JSONObject obj = new JSONObject();
			JSONObject conObj = new JSONObject();
			conObj.put("username", contact.getUsername());
			conObj.put("phones", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create().toJson(contact.getPhones())));
			// The body is {"add": {username, phones}, "delete": [{id: top}, {id: bottom}]}, so the
			// new contact replaces both conflicting ones.
			obj.put("add", conObj);
			JSONArray arr = new JSONArray();
			JSONObject con1 = new JSONObject();
			con1.put("id", mConflictBean.getTop().getId());
			JSONObject con2 = new JSONObject();
			con2.put("id", mConflictBean.getBottom().getId());
			arr.put(con1);
			arr.put(con2);
			obj.put("delete", arr);
			if(!TextUtils.isEmpty(mUploadImagePath)) {
				files.put("image", mUploadImagePath);
			}
			// The conflict bean is handed to the parser before the request is posted; the listener
			// is attached afterwards.
			mMergeContactParser.setParams(0, mConflictBean);
			getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_MERGE_TO_NEW_CONTACT, obj, files, mMergeContactParser);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mMergeContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactBean, Object>() {

			@Override
			public void onAsyncEnd(ContactBean result, Object[] results, int tag) {
				/*合并成功,通知返回到列表刷新数据 */
				Intent intent = new Intent();
				// The same conflict bean and list position go back with RESULT_OK, so the caller
				// can find and refresh the handled entry.
				intent.putExtra("entity_key", mConflictBean);
				intent.putExtra("position", mPosition);
				//合并后维护本地已处理数量
				dealDuplcatedPlusOne();
				setResult(RESULT_OK,intent);
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				ToastUtil.showMsg(strMsg);
			}


		});

	}
	/**
	 * 处理重复联系人+1
	 */
	private void dealDuplcatedPlusOne() {
		// A negative stored count is raised to 0 before the increment, so -1 becomes 1 and 4
		// becomes 5.
		int dealedNum = SharedPrefrenceUtil.getInstance().getInt("app_duplicate_dealed_num");
		dealedNum = dealedNum < 0 ? 0 :dealedNum;
		dealedNum++;
		SharedPrefrenceUtil.getInstance().setInt("app_duplicate_dealed_num", dealedNum);
	}
	
	
	@Override
	protected void initView() {
		// A single round-icon display config is shared by every avatar display on this screen.
		mConfig = new BitmapDisplayConfig(this);
		mConfig.setRoundIcon(true);

		setBaseTitle(R.string.merge_contact_title);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(getString(R.string.save));

		mBottomDialog = new BottomDialog(getActivity());
		// The button order fixes the positions used in onButtonClick: 0 opens the camera, 1 the
		// gallery.
		mBottomDialog.addButtons(R.string.select_in_camera,R.string.select_in_piture);

		mPictureCutUtil = new PictureCutUtil(getActivity());

		userName_et = (EditText) findViewById(R.id.username_et);
		userIcon_tv = (TextView) findViewById(R.id.user_icon_tv);
		mPhoneHolderLayout = (LinearLayout) findViewById(R.id.phone_holder_layout);
		mInflater = LayoutInflater.from(getActivity());
		mMergeContactParser = new MergeContactParser(getActivity());
		// initData runs after the view lookups because it writes the name, the avatar and the
		// phone rows into those views.
		initData();
		bindListener();

	}

	private void bindListener() {

		userName_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				userName_et.setCursorVisible(hasFocus);
			}
		});

		userIcon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In server mode mConflictBean is null, so tapping the avatar does nothing.
				if(mConflictBean == null) {
					return;
				}
				ContactBean bean = getDefualtContactBean(mConflictBean);

				// The nesting reduces to this: with no image on the chosen contact the picker
				// dialog opens, otherwise the viewer opens.
				if(TextUtils.isEmpty(bean.getCid())||TextUtils.isEmpty(bean.getImage())) {
					if(TextUtils.isEmpty(bean.getImage())) {
						//上传头像
						mBottomDialog.show();
					} else {
						//查看头像
						toUserIconActivity();
					}
				} else {
					//查看头像
					toUserIconActivity();
				}

			}

			private void toUserIconActivity() {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserIconActivity.class);
				intent.putExtra("from_contact", true);
				intent.putExtra("function_mode", true);
				intent.putExtra("entity_key", getDefualtContactBean(mConflictBean));
				intent.putExtra(getIntentValueTag(), getDefualtIcon(mConflictBean));

				// Request code 0xa0 (160) has no case in onActivityResult, so only the superclass
				// handles its result.
				startActivityForResult(intent, 0xa0);
			}

		});

		mBottomDialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

			@Override
			public void onButtonClick(int position) {
				switch (position) {
				case 0:
					mPictureCutUtil.takePicture();
					break;
				case 1:
					mPictureCutUtil.startIntentPicture();
					break;
				default:
					break;
				}
			}

		});
	}



	private void initData() {
		mBitmap = FinalBitmap.create(getActivity());
		ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
		Intent intent = getIntent();
		// Without an "entity_key" extra, phones stays empty and the method returns below, leaving
		// no phone rows.
		if(intent.hasExtra("entity_key")) {
			phones = new ArrayList<PhoneBean>();
			/*普通检测重复   2  服务重复检测 3*/
			int funcMode ;
			String modeTag = "function_mode";
			if(intent.hasExtra(modeTag)) {
				// A missing or unknown mode falls back to the local merge; only an explicit 3
				// selects server mode.
				funcMode = intent.getIntExtra(modeTag, 2);
			} else {
				funcMode = LOCAL_CONTACT;
			}
			if(funcMode == SERVER_CONTACT) {
				/*传递参数为 ContactListBean*/
				isSeverContact = true;
				// In server mode the name comes from "type_name" rather than from the contact
				// bean, and the text letter is its last character.
				mServerContact = (ContactListBean) intent.getSerializableExtra("entity_key");
				String inputName = intent.getStringExtra("type_name");
				LogUtil.showE("mServerContact:"+mServerContact.toString());
				userName_et.setText(inputName);
				userName_et.setSelection(userName_et.getText().length());
				phones.addAll(mServerContact.getPhones());
				/*显示头像*/
				mConfig.setDefaultContentColor(this.getResources().getColor(ColorUtil.getPhotoBgColor(mServerContact.getColor())));
				mConfig.setRoundBorder(false);
				mBitmap.displayDefaultBackground(userIcon_tv, mServerContact.getImageUrl(), 
						String.valueOf(CheckUtil.getLastChar(inputName)), mConfig);
			} else {
				/*传递参数为ConflictContactListBean*/
				mConflictBean = (ConflictContactListBean) intent.getSerializableExtra("entity_key");
				// Defaults to -1 when the caller sends no position.
				mPosition = intent.getIntExtra("position", -1);
				userName_et.setText(getDefualtName(mConflictBean));
				userName_et.setSelection(userName_et.getText().length());
				// Top phones are added before bottom phones, which matters for the dedup map
				// below.
				phones.addAll(mConflictBean.getTop().getPhones());
				phones.addAll(mConflictBean.getBottom().getPhones());
				String imageUri = getDefualtIcon(mConflictBean);
				if(TextUtils.isEmpty(imageUri)) {
					/*显示文字头像*/
					mConfig.setDefaultContentColor(this.getResources().getColor( ColorUtil.getPhotoBgColor(mConflictBean.getTop().getColor())));
					userIcon_tv.setText(String.valueOf(CheckUtil.getLastChar(getDefualtName(mConflictBean))));
				} else {
					/*显示网络头像*/
					DownLoadFileOnline downUtil = new DownLoadFileOnline(getActivity());
					downUtil.setOnDownLoadingListener(this);
					downUtil.startDownLoad(Constants.RESOURC_SERVICE+imageUri, imageUri, true, true);
					userIcon_tv.setText("");
				}
				mConfig.setRoundBorder(false);
				mBitmap.displayDefaultBackground(userIcon_tv, imageUri, null, mConfig);
			}
		}

		// With no phones, no rows are built, not even the blank one.
		if(phones==null||phones.isEmpty()) {
			return;
		}
		mPhoneHolderLayout.removeAllViews();
		
		//剔除重复部分
		Map<String, PhoneBean> map = new HashMap<String, PhoneBean>();
		for(PhoneBean phoneBean : phones) {
			// Keyed by pure number, so a later bean overwrites an earlier one: when top and bottom
			// share a number, bottom's bean is the one kept.
			map.put(CheckUtil.getPureNumber(phoneBean.getPhone()), phoneBean);
		}
		phones = new ArrayList<PhoneBean>(map.values());
		// Map values have no defined order; sorting gives a fixed display order.
		Collections.sort(phones, new SortPhoneBean());

		//填充手机号码
		for(int i=0;i<phones.size();i++) {
			// Each row is inserted at index i, and fillHolder appends to mHolderList, so view
			// index, list index and tag stay equal.
			mPhoneHolderLayout.addView(fillHolder(phones.get(i), 
					(LinearLayout) mInflater.inflate(R.layout.merge_phone_item, null),i),i);
		}

		// A spare blank row is added only while under the limit: with a limit of 5 and five
		// numbers, no blank row appears.
		if(mHolderList.size()<ConfigFile.getInstance().getLimit_opposite_phone()) {
			mPhoneHolderLayout.addView(fillHolder(null, 
					(LinearLayout) mInflater.inflate(R.layout.merge_phone_item, null),phones.size()),phones.size());
		}

		// The last row's divider is hidden; the list is non-empty here because phones was
		// non-empty.
		mHolderList.get(mHolderList.size()-1).divider.setVisibility(View.INVISIBLE);


	}



	/**
	 * Prefers the contact that has a cid, checking top first. When neither has one, no non-empty
	 * image is chosen.
	 */
	private String getDefualtIcon(ConflictContactListBean bean) {
		String image = "";
		if(!TextUtils.isEmpty(bean.getTop().getCid())) {
			image = bean.getTop().getImageUrl();
		} else if(!TextUtils.isEmpty(bean.getBottom().getCid())) {
			image = bean.getBottom().getImageUrl();
		} else {
			if(TextUtils.isEmpty(bean.getTop().getImageUrl())&&TextUtils.isEmpty(bean.getBottom().getImageUrl())) {
				image = bean.getTop().getImageUrl();
			} 
		}
		return image;
	}

	/**
	 * Picks the contact with a cid, checking top first, and falls back to top when neither has
	 * one.
	 */
	private ContactBean getDefualtContactBean(ConflictContactListBean bean) {
		ContactBean c;
		if(!TextUtils.isEmpty(bean.getTop().getCid())) {
			c = bean.getTop().toContactDetial();
		} else if(!TextUtils.isEmpty(bean.getBottom().getCid())) {
			c = bean.getBottom().toContactDetial();
		} else {
			//说明所有的联系人cid都没有
			c =bean.getTop().toContactDetial();
		}
		return c;
	}


	/**
	 * Uses the bakname of the contact with a cid, top first. Without any cid, it uses top's name
	 * if both names are set, else top's bakname if both baknames are set, else an empty string.
	 */
	private String getDefualtName(ConflictContactListBean bean) {
		String name = "";
		if(!TextUtils.isEmpty(bean.getTop().getCid())) {
			name = bean.getTop().getBakname();
		} else if(!TextUtils.isEmpty(bean.getBottom().getCid())) {
			name = bean.getBottom().getBakname();
		} else {
			if(!TextUtils.isEmpty(bean.getTop().getName())&&!TextUtils.isEmpty(bean.getBottom().getName())) {
				name = bean.getTop().getName();
			} else if(!TextUtils.isEmpty(bean.getTop().getBakname())&&!TextUtils.isEmpty(bean.getBottom().getBakname())) {
				name = bean.getTop().getBakname();
			}
		}
		return name;
	}

	/**
	 * 手机号码栏初始化的填充
	 * @param phoneBean 手机信息bean
	 * @param holder 号码栏view
	 * @param position view index;
	 * @return 填充后的号码栏view
	 */
	private View fillHolder(final PhoneBean phoneBean,final LinearLayout holder ,final int position) {
		final TextView phoneType = (TextView) holder.findViewById(R.id.phone_type_tv);
		final EditText phoneNum = (EditText) holder.findViewById(R.id.number_et);
		final ImageView deleteIcon = (ImageView) holder.findViewById(R.id.delete_iv);
		final View divider = holder.findViewById(R.id.divider_v);
		final ViewHolder vh = new ViewHolder(phoneType,phoneNum,deleteIcon,holder,divider);

		// Blank rows and beans flagged 0 or 1 are editable; a bean with any other flag gives a
		// read-only row.
		boolean enable = isCurrentUserAddContactBackUp(phoneBean);
		vh.setEnable(enable);

		if(phoneBean!= null) {
			String strPhoneType = phoneBean.getType();
			// A stored type is shown only if it is non-empty and at most two characters; a
			// three-character type is replaced by the first entry of the phone_type array.
			phoneType.setText(!TextUtils.isEmpty(strPhoneType)&&strPhoneType.length()<=2?phoneBean.getType():getResources().getStringArray(R.array.phone_type)[0]);
			phoneNum.setText(CheckUtil.getFormattedPhoneNumber(phoneBean, 1, null, null));
			deleteIcon.setVisibility(View.VISIBLE);
		}
		// Position tags locate the row at click time and are renumbered after every delete.
		phoneType.setTag(position);
		deleteIcon.setTag(position);

		deleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is read from the tag at click time, not captured, because deletes
				// renumber the tags.
				int position = (Integer) v.getTag();
				if(mHolderList.size() == 1) {
					ToastUtil.showMsg(getString(R.string.last_phone_alert));
				} else {
					/*当前为最后一栏且数量未超过上限时只清空号码*/
					if(position + 1 == mHolderList.size()&&mHolderList.size()<=ConfigFile.getInstance().getLimit_opposite_phone()) {
						phoneNum.setText("");
					} else {
						// The row is removed from the list and the layout at the same index, so
						// the two stay aligned.
						mHolderList.remove(position);
						mPhoneHolderLayout.removeViewAt((Integer)v.getTag());
						// When one row is left, a blank row is appended; fillHolder adds it to
						// mHolderList too, so indices still match.
						if(mHolderList.size()==1) {
							mPhoneHolderLayout.addView(fillHolder(null, 
									(LinearLayout) mInflater.inflate(R.layout.merge_phone_item, null),1));
						}
						for(int i=0;i<mHolderList.size();i++) {
							mHolderList.get(i).deleteIcon.setTag(i);
							mHolderList.get(i).phoneType.setTag(i);
						}
					}
				}

				// Whatever branch ran, only the last row's divider is hidden.
				for(int i=0;i<mHolderList.size();i++) {
					mHolderList.get(i).divider.setVisibility(i+1 == mHolderList.size()?View.INVISIBLE:View.VISIBLE);
				}
			}
		});

		phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon appears only while the number field has text.
				deleteIcon.setVisibility(TextUtils.isEmpty(phoneNum.getText())?View.INVISIBLE:View.VISIBLE);
			}
		});

		phoneNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key hides the keyboard and consumes the event; other actions pass
				// through.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputUtil.hideKeyBoard(getActivity());
					return true;
				}
				return false;
			}
		});

		phoneType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remembers which row asked for a type, so onActivityResult knows where to write
				// the chosen type.
				mTypePostion = (Integer) v.getTag();
				Intent intent = new Intent(getActivity(), PhoneTypeActivity.class);
				startActivityForResult(intent, REQUEST_FOR_TYPE);
			}
		});
		// Final visibility, overriding the VISIBLE set above: the icon is hidden when the row is
		// read-only or its number is empty.
		deleteIcon.setVisibility(!vh.isEnable()||TextUtils.isEmpty(phoneNum.getText())?View.INVISIBLE:View.VISIBLE);
		mHolderList.add(vh);
		// rightButtonClick reads this tag to tell existing phones (a bean) from newly typed ones
		// (null).
		holder.setTag(phoneBean);
		return holder;
	}

	private boolean isCurrentUserAddContactBackUp(final PhoneBean phoneBean) {
		boolean enable = false;
		// True for a null bean or for flag 1 or 0; any other flag gives false.
		enable = phoneBean==null?true:phoneBean.getFlag()==1;
		enable = enable||phoneBean.getFlag()==0;
		return enable;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			// 50 equals REQUEST_FOR_TYPE; the chosen type text goes to the row saved in
			// mTypePostion.
			case 50:
				if(data.hasExtra("type_name")) {
					mHolderList.get(mTypePostion).phoneType.setText(data.getStringExtra("type_name"));
				}
				break;
			// The remaining cases drive the photo flow: 300 and 302 lead into cropping, and 301
			// takes the resulting image path.
			case 300:
				mPictureCutUtil.cropImage();
				break;
			case 301:
				Uri uri = data.getData();
				String targetPath;
				if(uri == null) {
					targetPath = mPictureCutUtil.getIconFilePath();
				} else {
					targetPath = ImageUtil.getRealPathFromURI(uri,getActivity());
				}
				mPictureCutUtil.deleteCutpic(targetPath);
				// A cropped image replaces any downloaded avatar path, since whichever assignment
				// runs last wins.
				mUploadImagePath = targetPath;
				mBitmap.displayDefaultBackground(userIcon_tv, mUploadImagePath, null, mConfig);
				break;
			case 302:
				mPictureCutUtil.cropImageUri(data.getData());
				break;
			default:
				break;
			}
		}
		// The superclass gets every result, including cancelled ones and codes not matched above.
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Keeps the views of one phone row, plus whether that row is editable.
	 */
	protected class ViewHolder {

		TextView phoneType;
		EditText phoneNum;
		ImageView deleteIcon;
		LinearLayout viewHolder;
		View divider;

		public ViewHolder(TextView phoneType, EditText phoneNum,
				ImageView deleteIcon,LinearLayout viewHolder,View divder) {
			super();
			this.phoneType = phoneType;
			this.phoneNum = phoneNum;
			this.deleteIcon = deleteIcon;
			this.viewHolder = viewHolder;
			this.divider = divder;
		}

		private boolean enable;

		public ViewHolder() {
			super();
		}

		public boolean isEnable() {
			return enable;
		}

		/**
		 * Turning enable off stops both editing the number and pressing delete for this row.
		 */
		public void setEnable(boolean enable) {
			this.enable = enable;
			this.phoneNum.setEnabled(enable);
			this.phoneNum.setFocusable(enable);
			this.deleteIcon.setEnabled(enable);
			this.deleteIcon.setClickable(enable);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause with the same TAG.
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
	public void onConnected(long total) {
		// A progress dialog is shown while the avatar download runs; both onSuccess and onError
		// dismiss it.
		showBaseDialog();
	}

	@Override
	public void onProgress(int percent, long progress, long total) {

	}

	@Override
	public void onSuccess(File file) {
		// The downloaded file becomes the image that sendData attaches, unless a cropped image
		// replaces it later.
		this.mUploadImagePath = file.getAbsolutePath();
		dismissBaseDialog();
	}

	@Override
	public void onError() {
		dismissBaseDialog();
	}
}
