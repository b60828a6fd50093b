/*
 * Lets the user merge two conflicting contacts into one, or edit one server contact, by choosing a
 * name, an icon and a deduplicated phone list before saving to the server. initData reads the
 * intent and picks the mode: function_mode equal to SERVER_CONTACT edits mServerContact, and any
 * other value merges the top and bottom contacts of mConflictBean. Phones from the chosen source
 * go into mAdapter. The Save button (rightButtonClick) deduplicates the adapter's phones, checks
 * the count limit and reorders the default flag. It then calls uploadContactModify in server mode
 * or sendDataToMerge in conflict mode. Icon changes come through the bottom dialog,
 * UserIconActivity and onActivityResult.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddPhoneParser;
import com.cloud.addressbook.async.parser.MergeContactParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.modle.adapter.MergeDuplicatePhoneAdapter;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.AddCardNActivty;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DownLoadFileOnline;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.SortPhoneBean;
import com.cloud.addressbook.util.SortPhoneBeanActive;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合并重复联系人
 * 
 * @ClassName: MergeDuplicateDetailActivity
 * 
 */
public class MergeDuplicateDetailActivity extends BaseTitleActivity implements DownLoadFileOnline.DownLoadingListener {
	/**
	 * Used as the page name for the analytics calls in onResume and onPause.
	 */
	protected static final String TAG = "MergeDuplicateDetailActivity";
	/**
	 * Request code whose result carries a new phone type and the adapter position it applies to.
	 */
	public static final int REQUEST_FOR_TYPE = 50;
	/**
	 * Value of the int "function_mode" extra. Any value other than SERVER_CONTACT, including a
	 * missing extra, is treated as a conflict merge.
	 */
	public static final int LOCAL_CONTACT = 2;
	public static final int SERVER_CONTACT = 3;
	private ListView mPhoneListView;
	private TextView userIcon_tv;
	private EditText userName_et;
	private LayoutInflater mInflater;
	private FinalBitmap mBitmap;
	/**
	 * Picks which conflict contact's image switchIcon shows: true for top, false for bottom. The
	 * third dialog button flips it.
	 */
	private boolean topIconSelected = true;
	private BitmapDisplayConfig mConfig;
	/**
	 * Only set in server mode. In conflict mode it stays null.
	 */
	private ContactListBean mServerContact;
	/**
	 * Only set in conflict mode. In server mode it stays null, which turns icon clicks into
	 * no-ops.
	 */
	private ConflictContactListBean mConflictBean;
	private MergeContactParser mMergeContactParser;
	private BottomDialog mBottomDialog;
	private AddPhoneParser mAddPhoneParser;
	private String mUploadImagePath;
	protected int mTypePostion;
	/**
	 * Position from the launching intent, or -1 if absent. It is returned in the result intent
	 * after a successful merge.
	 */
	private int mPosition;
	private PictureCutUtil mPictureCutUtil;
	private MergeDuplicatePhoneAdapter mAdapter;
	/**
	 * Set once in initData. It decides which save path rightButtonClick takes.
	 */
	private boolean isSeverContact = false;
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merge_duplicate_data_layout);

	}

	@Override
	protected void leftButtonClick() {

	}

	/**
	 * Save handler. Both branches reject an empty name and collapse phones that share a compare
	 * value. The first occurrence wins and its display number is overwritten with the compare
	 * form, so two entries with the same compare value become one.
	 */
	@Override
	protected void rightButtonClick() {
		if(isSeverContact){
			if(!TextUtils.isEmpty(userName_et.getText())){
				mServerContact.setName(userName_et.getText().toString());
				ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
				HashMap<String,PhoneBean> pMap = new HashMap<String, PhoneBean>();
				List<PhoneBean> pList = mAdapter.getList();
				// hasDefault is never set to true, so the first phone after sorting always gets
				// flag 1 below.
				boolean hasDefault = false;
				for (int i = 0; i < pList.size(); i++) {
					PhoneBean phone = pList.get(i);
					if (!pMap.containsKey(phone.getComparePhone())) {
						phone.setPhone(phone.getComparePhone());
						pMap.put(phone.getComparePhone(), phone);
					}
				}
				//号码是否超限
				if (pMap == null || pMap.keySet().isEmpty()) {
					ToastUtil.showMsg(getString(R.string.phones_cannot_be_empty));
					return;
				} else if (pMap.keySet().size() > ConfigFile.getInstance().getLimit_opposite_phone()) {
					ToastUtil.showMsg(getString(R.string.backup_phone_size_max_hint, ConfigFile.getInstance().getLimit_opposite_phone()));
					return;
				} else {
					// HashMap values come out in no defined order, so reSortPhones must run to
					// restore a stable order and a single default.
					phones.addAll(pMap.values());
					reSortPhones(phones);
				}
				if(hasDefault==false)
					phones.get(0).setFlag(1);
				// The server contact is converted to a detail bean, and its phones are replaced by
				// the deduplicated, sorted list before upload.
				ContactBean contactBean = mServerContact.toContactDetial();
				contactBean.setPhones(phones);
				LogUtil.showE("phones:"+phones.toString());
				uploadContactModify(contactBean);
			}else{
				ToastUtil.showMsg(getString(R.string.contact_input_empty_alert));
			}
			
		}else{
			if (!TextUtils.isEmpty(userName_et.getText())) {
				// In conflict mode, a fresh bean carrying only the username and phones is built.
				// The ids to delete are added later in sendDataToMerge.
				ContactBean contact = new ContactBean();
				ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
				HashMap<String,PhoneBean> pMap = new HashMap<String, PhoneBean>();
				List<PhoneBean> pList = mAdapter.getList();
				for (int i = 0; i < pList.size(); i++) {
					PhoneBean phone = pList.get(i);
					if (!pMap.containsKey(phone.getComparePhone())) {
						phone.setPhone(phone.getComparePhone());
						pMap.put(phone.getComparePhone(), phone);
					}
				}
				//号码是否超限
				if (pMap != null && !pMap.keySet().isEmpty()) {
					if(pMap.keySet().size() > ConfigFile.getInstance().getLimit_opposite_phone()) {
						ToastUtil.showMsg(getString(R.string.backup_phone_size_max_hint, ConfigFile.getInstance().getLimit_opposite_phone()));
						return;
					}
				} else {
					ToastUtil.showMsg(getString(R.string.phones_cannot_be_empty));
					return;
				}
				phones.addAll(pMap.values());
				reSortPhones(phones);
				contact.setUsername(userName_et.getText().toString());
				contact.setPhones(phones);
				sendDataToMerge(contact);
			}else{
				ToastUtil.showMsg(getString(R.string.contact_input_empty_alert));
			}
		}
		
	}
	/**
	 * Requires a non-empty list, because it reads index 0 unconditionally; both callers return
	 * early when no phones remain. After sorting, every phone past the first with flag 0 or 1 gets
	 * flag 0, so only the head can hold flag 1. A head with flag 0 is then promoted. For example,
	 * sorted flags [0,1,2] become [0,0,2] and then [1,0,2].
	 */
	private void reSortPhones(ArrayList<PhoneBean> phones){
		if (phones.size() > 1) {
			Collections.sort(phones, new SortPhoneBean());
			for (int i = 1; i < phones.size(); i++) {
				if (isCurrentUserAddContactBackUp(phones.get(i))) {
					phones.get(i).setFlag(0);
				} 
			}
		}
		if (phones.get(0).getFlag() == 0) {
			phones.get(0).setFlag(1);
		}
	}

	private void uploadContactModify(ContactBean contact) {
		mAddPhoneParser = new AddPhoneParser(getActivity());
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", contact.getId());
			obj.put("username", contact.getUsername());
			obj.put("phones", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					.setPrettyPrinting().create().toJson(contact.getPhones())));
			getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, mAddPhoneParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null results array counts as success and returns to AddCardNActivty, clearing the
		// activities above it. Null shows a failure toast, and onFailure does nothing.
		mAddPhoneParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<PhoneBean, Object>() {

			@Override
			public void onAsyncEnd(PhoneBean result, Object[] results, int tag) {
				if (results != null) {
					Intent intent = new Intent(getApplicationContext(), AddCardNActivty.class);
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

	/**
	 * Runs in three stages. onPreExecute attaches the result listener on the UI thread.
	 * doInBackground builds {"add":{username,phones},"delete":[{id},{id}]} and any icon file.
	 * onPostExecute sends the multipart request on the UI thread.
	 */
	private void sendDataToMerge(ContactBean contact) {
		new AsyncTask<Object, Integer, Object>() {
			JSONObject obj = new JSONObject();
			JSONObject conObj = new JSONObject();
			HashMap<String, String> files = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				LogUtil.showE("MergeDuplicateDetailActivity---待合并新联系人:" + contact.toString());
				mMergeContactParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactBean, Object>() {

					@Override
					public void onAsyncEnd(ContactBean result, Object[] results, int tag) {
						Intent intent = new Intent();
						intent.putExtra("entity_key", mConflictBean);
						intent.putExtra("position", mPosition);
						dealDuplcatedPlusOne();
						setResult(RESULT_OK, intent);
						Constants.NEED_RESCAN = true;
						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
						ToastUtil.showMsg(strMsg);
					}
				});
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					conObj.put("username", contact.getUsername());
					conObj.put("phones", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
							.setPrettyPrinting().create().toJson(contact.getPhones())));
					obj.put("add", conObj);
					JSONArray arr = new JSONArray();
					JSONObject con1 = new JSONObject();
					// Both original contacts, top and bottom, are listed for deletion, because the
					// merged result is posted as a new contact.
					con1.put("id", mConflictBean.getTop().getId());
					JSONObject con2 = new JSONObject();
					con2.put("id", mConflictBean.getBottom().getId());
					arr.put(con1);
					arr.put(con2);
					obj.put("delete", arr);
					// 压缩图片
					if (!TextUtils.isEmpty(mBitmap.getBindedImageUri(userIcon_tv))) {
						String image = mBitmap.getBindedImageUri(userIcon_tv);
						String filePath = mPictureCutUtil.getIconFilePath();
						ImageUtil.saveImageToLocal(mBitmap.getBitmapFromCache(image, mConfig), filePath);
						files.put("image", filePath);
					}
					mMergeContactParser.setParams(0, mConflictBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_MERGE_TO_NEW_CONTACT, obj, files,
						mMergeContactParser);
			}
		}.execute();
	}

	/**
	 * (+1) 记录处理重复联系人的数量
	 */
	private void dealDuplcatedPlusOne() {
		// Reads the stored counter and clamps a negative value to 0 before adding one. For
		// example, a stored -1 is saved back as 1.
		int dealedNum = SharedPrefrenceUtil.getInstance().getInt(
				"app_duplicate_dealed_num");
		if (dealedNum < 0) {
			dealedNum = 0;
		}

		dealedNum += 1;

		SharedPrefrenceUtil.getInstance().setInt("app_duplicate_dealed_num",
				dealedNum);

	}

	@Override
	protected void initView() {
		// The display config must exist before initData, which uses it to draw the icon.
		mConfig = new BitmapDisplayConfig(this);
		mConfig.setRoundIcon(true);
		setBaseTitle(R.string.merge_contact_title);
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(getString(R.string.save));
		mBottomDialog = new BottomDialog(getActivity());
		// The default dialog has two buttons, at positions 0 and 1. The three-button variant is
		// built only on an icon click.
		mBottomDialog.addButtons(R.string.select_in_camera, R.string.select_in_piture);
		mPictureCutUtil = new PictureCutUtil(getActivity());
		userName_et = (EditText) findViewById(R.id.username_et);
		userIcon_tv = (TextView) findViewById(R.id.user_icon_tv);
		mPhoneListView = (ListView) findViewById(R.id.phone_holder_layout);
		mInflater = LayoutInflater.from(getActivity());
		mMergeContactParser = new MergeContactParser(getActivity());
		// initData must run after the views and the parser are created, because it writes into the
		// name field, the icon view and the list view.
		initData();
		bindListener();
	}

	private void bindListener() {
		userName_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the cursor only while the name field has focus.
				userName_et.setCursorVisible(hasFocus);
			}
		});
		userIcon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConflictBean == null) {
					return;
				}
				// The default contact is the one with a cid, otherwise top. If it has both a cid
				// and an image, the user goes straight to UserIconActivity.
				ContactBean bean = getDefualtContactBean(mConflictBean);
				if (TextUtils.isEmpty(bean.getCid()) || TextUtils.isEmpty(bean.getImage())) {
					// If either conflict contact lacks an image, there is nothing to switch to.
					// The picker dialog appears only when the default contact also has no image.
					if (TextUtils.isEmpty(mConflictBean.getTop().getImageUrl())
							|| TextUtils.isEmpty(mConflictBean.getBottom().getImageUrl())) {
						if (TextUtils.isEmpty(bean.getImage())) {
							mBottomDialog.show();
						} else {
							toUserIconActivity();
						}
					} else {
						// When both contacts have images, the dialog is rebuilt with a third "use
						// other icon" button. The new instance needs its listener bound again.
						mBottomDialog = new BottomDialog(getActivity());
						mBottomDialog.addButtons(R.string.select_in_camera, R.string.select_in_piture,
								R.string.use_other_icon);
						bindBottomDialogListener();
						mBottomDialog.show();
					}
				} else {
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
				// Opens the icon screen for the default contact and passes its icon under the base
				// class's extra key.
				startActivityForResult(intent, 160);
			}
		});
		bindBottomDialogListener();
	}

	private void bindBottomDialogListener() {
		mBottomDialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

			@Override
			public void onButtonClick(int position) {
				// Position 0 takes a photo and 1 picks from the gallery. Position 2 exists only on
				// the three-button dialog and toggles between the two contacts' images.
				switch (position) {
				case 0:
					mPictureCutUtil.takePicture();
					break;
				case 1:
					mPictureCutUtil.startIntentPicture();
					break;
				case 2:
					topIconSelected = !topIconSelected;
					switchIcon();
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
		if (intent.hasExtra("entity_key")) {
			phones = new ArrayList<PhoneBean>();
			// Mode defaults to LOCAL_CONTACT when the extra is missing. Without "entity_key", no
			// phones load and no adapter is set.
			int funcMode = LOCAL_CONTACT;
			if (intent.hasExtra("function_mode")) {
				funcMode = intent.getIntExtra("function_mode",
						LOCAL_CONTACT);
			}
			if (SERVER_CONTACT == funcMode) {
				isSeverContact = true;
				mServerContact = (ContactListBean) intent.getSerializableExtra("entity_key");
				// The name shown in server mode comes from the "type_name" extra, not from the
				// server contact itself. Its last character is the icon placeholder text.
				String inputName = intent.getStringExtra("type_name");
				LogUtil.showE("mServerContact:" + mServerContact.toString());
				userName_et.setText(inputName);
				userName_et.setSelection(userName_et.getText().length());
				phones.addAll(mServerContact.getPhones());
				// 开始加载联系人图标
				mConfig.setDefaultContentColor(getResources().getColor(
						ColorUtil.getPhotoBgColor(mServerContact.getColor())));
				mConfig.setRoundBorder(false);
				mBitmap.displayDefaultBackground(userIcon_tv, mServerContact.getImageUrl(),
						String.valueOf(CheckUtil.getLastChar(inputName)), mConfig);
			} else {
				mConflictBean = (ConflictContactListBean) intent.getSerializableExtra("entity_key");
				mPosition = intent.getIntExtra("position", -1);
				userName_et.setText(getDefualtName(mConflictBean));
				userName_et.setSelection(userName_et.getText().length());
				// Top phones are added before bottom phones. Blank types become the custom type
				// first, mutating the beans in place.
				phones.addAll(checkPhoneType(mConflictBean.getTop().getPhones()));// 没有号码类型的统一处理成自定义类型
				phones.addAll(checkPhoneType(mConflictBean.getBottom().getPhones()));
				String imageUri = getDefualtIcon(mConflictBean);
				// 开始加载联系人图标
				mConfig.setDefaultContentColor(getResources().getColor(
						ColorUtil.getPhotoBgColor(mConflictBean.getTop().getColor())));
				mConfig.setRoundBorder(false);
				mBitmap.displayDefaultBackground(userIcon_tv,
						(TextUtils.isEmpty(imageUri) ? "" : ImageUtil.getOriginImagePath(imageUri)),
						String.valueOf(CheckUtil.getLastChar(getDefualtName(mConflictBean))), mConfig);
			}
		}
		// The list is sorted with SortPhoneBeanActive before being bound, so it first appears in
		// that order.
		if (phones != null && !phones.isEmpty()) {
			mAdapter = new MergeDuplicatePhoneAdapter(getActivity(), phones);
			Collections.sort(phones, new SortPhoneBeanActive());
			mPhoneListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Downloads the icon from the resource server into a local path. Progress is reported through
	 * this activity's DownLoadingListener callbacks.
	 */
	private void downloadContactIcon(String imageUri) {
		if (!TextUtils.isEmpty(imageUri)) {
			DownLoadFileOnline downUtil = new DownLoadFileOnline(getActivity());
			downUtil.setOnDownLoadingListener(this);
			downUtil.startDownLoad(Constants.RESOURC_SERVICE + imageUri, imageUri, true, true);
		}
	}

	/**
	 * Mutates and returns the same list, so callers see the custom type on the original beans.
	 */
	private List<PhoneBean> checkPhoneType(List<PhoneBean> list) {
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.isEmpty(list.get(i).getType())) {
				list.get(i).setType(getString(R.string.phone_type_custom));
			}
		}
		return list;
	}

	/**
	 * Passes no placeholder text, so only the chosen contact's original-size image is drawn.
	 */
	private void switchIcon() {
		mBitmap.displayDefaultBackground(userIcon_tv,
				(topIconSelected ? ImageUtil.getOriginImagePath(mConflictBean.getTop().getImageUrl()) : ImageUtil
						.getOriginImagePath(mConflictBean.getBottom().getImageUrl())), null, mConfig);
	}

	/**
	 * Priority: top with a cid, then bottom with a cid. If neither has a cid, the top image is
	 * used only when both contacts have images; otherwise it returns "".
	 */
	private String getDefualtIcon(ConflictContactListBean bean) {
		String image = "";
		if (!TextUtils.isEmpty(bean.getTop().getCid())) {
			image = bean.getTop().getImageUrl();
		} else if (!TextUtils.isEmpty(bean.getBottom().getCid())) {
			image = bean.getBottom().getImageUrl();
		} else {
			if (!TextUtils.isEmpty(bean.getTop().getImageUrl())
					&& !TextUtils.isEmpty(bean.getBottom().getImageUrl())) {// 两者都有头像时默认显示前一个的头像
				image = bean.getTop().getImageUrl();
			}
		}
		return image;
	}

	private ContactBean getDefualtContactBean(ConflictContactListBean bean) {
		ContactBean c = null;
		// Same priority as the icon choice, except that with no cid on either side it falls back
		// to top unconditionally.
		if (!TextUtils.isEmpty(bean.getTop().getCid())) {
			c = bean.getTop().toContactDetial();
		} else if (!TextUtils.isEmpty(bean.getBottom().getCid())) {
			c = bean.getBottom().toContactDetial();
		} else {
			c = bean.getTop().toContactDetial();
		}
		return c;
	}

	/**
	 * A contact with a cid supplies its bakname. Otherwise the top name is used if both have
	 * names, then the top bakname if both have baknames, else "".
	 */
	private String getDefualtName(ConflictContactListBean bean) {
		String name = "";
		if (!TextUtils.isEmpty(bean.getTop().getCid())) {
			name = bean.getTop().getBakname();
		} else if (!TextUtils.isEmpty(bean.getBottom().getCid())) {
			name = bean.getBottom().getBakname();
		} else {
			if (!TextUtils.isEmpty(bean.getTop().getName()) && !TextUtils.isEmpty(bean.getBottom().getName())) {
				name = bean.getTop().getName();
			} else if (!TextUtils.isEmpty(bean.getTop().getBakname())
					&& !TextUtils.isEmpty(bean.getBottom().getBakname())) {
				name = bean.getTop().getBakname();
			}
		}
		return name;
	}

	/**
	 * Holds the views of one phone row.
	 */
	protected class ViewHolder {
		TextView phoneType;
		EditText phoneNum;
		ImageView deleteIcon;
		LinearLayout viewHolder;
		View divider;
		private boolean enable;
		public ViewHolder() {

		}

		public ViewHolder(TextView phoneType, EditText phoneNum, ImageView deleteIcon, LinearLayout viewHolder,
				View divder) {
			this.phoneType = phoneType;
			this.phoneNum = phoneNum;
			this.deleteIcon = deleteIcon;
			this.viewHolder = viewHolder;
			this.divider = divder;

		}
		public boolean isEnable() {
			return enable;
		}
		/**
		 * Keeps the flag and the row's number field and delete icon in step, so a disabled row can
		 * be neither edited nor deleted.
		 */
		public void setEnable(boolean enable) {
			this.enable = enable;
			this.phoneNum.setEnabled(enable);
			this.phoneNum.setFocusable(enable);
			this.deleteIcon.setEnabled(enable);
			this.deleteIcon.setClickable(enable);
		}

	}

	/**
	 * 是否是备份号码，既用户添加
	 */
	private boolean isCurrentUserAddContactBackUp(PhoneBean p) {
		// Null counts as a user-added backup. Flags 0 and 1 both qualify, which is why
		// reSortPhones can reset either one to 0.
		if (p == null) {
			return true;
		}
		return p.getFlag() == 1 || p.getFlag() == 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Camera (300) and gallery (302) results go to cropping. The crop result (301) becomes
			// the new icon, and REQUEST_FOR_TYPE updates one phone's type.
			switch (requestCode) {
			case 300:
				mPictureCutUtil.cropImage();
				break;
			case 301:
				Uri uri = data.getData();
				String targetPath = "";
				// 相册data为空时使用裁剪文件路径
				if (uri == null) {
					targetPath = mPictureCutUtil.getIconFilePath();
				} else {
					targetPath = ImageUtil.getRealPathFromURI(uri, getActivity());
				}

				mPictureCutUtil.deleteCutpic(targetPath);
				mUploadImagePath = targetPath;
				// Clears the placeholder letter so only the new image shows.
				userIcon_tv.setText("");
				mBitmap.displayDefaultBackground(userIcon_tv, mUploadImagePath, null, mConfig);
				break;
			case 302:
				mPictureCutUtil.cropImageUri(data.getData());
				break;
			case REQUEST_FOR_TYPE:
				if (data.hasExtra("type_name")
						&& data.hasExtra("int_value_key")) {
					int typePostion = data.getIntExtra("int_value_key", -1);
					// A negative position means the extra was missing or invalid. It is logged and
					// nothing is changed.
					if (typePostion >= 0) {
						mAdapter.getItem(typePostion).setType(data.getStringExtra("type_name"));
						mAdapter.notifyDataSetChanged();
					} else {
						LogUtil.showE("MergeDuplicateDetailActivity---typePostion不能为负数，检查传值");
					}
				}
				break;
			default:
				break;
			}

		}

		// The superclass handler runs for every request code, after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPause through the same TAG.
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
		// A progress dialog is shown once the download connects, and onSuccess or onError
		// dismisses it.
		showBaseDialog();
	}

	@Override
	public void onProgress(int percent, long progress, long total) {

	}

	@Override
	public void onSuccess(File file) {
		// Records the downloaded file's absolute path in the same field that crop results use.
		mUploadImagePath = file.getAbsolutePath();
		dismissBaseDialog();
	}

	@Override
	public void onError() {
		dismissBaseDialog();
	}
}
