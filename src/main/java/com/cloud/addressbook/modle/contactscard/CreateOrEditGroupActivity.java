/*
 * Builds and saves a contact group: the user names the group and edits its member list, and the
 * result is posted to the group-edit service or the group is deleted. Membership lives in the
 * shared SMSHelper singleton. The change-view map holds the members on screen, and the add and
 * delete maps hold pending changes. In edit mode an AsyncTask fills the change-view map from the
 * contact cache before the member grid is drawn. The "+" and "−" tiles reopen other screens with
 * this activity's intent, and a new intent coming back redraws the grid. One NotifyDialog serves
 * both the save-on-exit prompt and the delete confirmation; isSave tells them apart.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CreateGroupParser;
import com.cloud.addressbook.async.parser.DeleteGroupParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.dialog.DetailNotifyDialog.OnButtonClickLinstener;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建和编辑分组
 */
public class CreateOrEditGroupActivity extends BaseTitleActivity implements OnClickListener {
	/**
	 * Intent extra key for the UserGroupBean being edited; read only when the edit flag from
	 * getIntentTag() is true.
	 */
	public final static String EDIT_VALUE = "edit_intent_value";
	public final static String NEED_DIALOG_NOTE = "need_dialog";
	public final static String NAME_VALUE = "name_value";
	private BitmapDisplayConfig mConfig;
	private EditText mGroupName;
	private LinearLayout mPersonIconLayout;
	private LinearLayout mDelBtnParentLayout;
	private FinalBitmap mFinalBitmap;
	private boolean isEdit;
	private Button mDeleteButton;
	private Button mSaveAsNewGroupBtn;
	private UserGroupBean mUserGroupBean;
	private CreateGroupParser mCreateGroupParser;
	private DeleteGroupParser mDeleteGroupParser;
	private NotifyDialog mNotifyDialog;
	/**
	 * Set only by getIntentData, so in edit mode it stays false until a new intent arrives, and
	 * leaving with changes finishes at once without a prompt.
	 */
	private boolean needDialog;
	/**
	 * Tells the shared dialog's buttons which prompt is showing: true for the save-on-exit prompt,
	 * false for the delete confirmation.
	 */
	private boolean isSave;
	/**
	 * True when the add map had entries at the last getIntentData; also passed as the asNew flag
	 * by the "save as new" button.
	 */
	private boolean enableSaveNew;
	protected static final String TAG = "CreateOrEditGroupActivity";
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_edite_group);
	}
	
	@Override
	protected void leftButtonClick() {
	    isSave = true;
	    // Prompts only when members are shown and the name is non-blank; otherwise this method
	    // does nothing beyond setting isSave.
	    if(SMSHelper.getInstance().getChangeViewMap() != null && !SMSHelper.getInstance().getChangeViewMap().isEmpty() && !TextUtils.isEmpty(mGroupName.getText().toString().trim())) {
	        setEnableLeftFinish(false);
            mNotifyDialog.setLRButtonText(R.string.do_not_save, R.string.save);
            mNotifyDialog.setDialogContent(R.string.save_group_info);
            if(needDialog) {
                mNotifyDialog.show();
            }else {
                finish();
            }
	    }
	}
	
	@Override
	protected void rightButtonClick() {
		postNet(false);
		
	}

	/**
	 * Checks input before posting. A blank name shows a toast. So does a save-as-new whose trimmed
	 * name equals the edited group's name. Checks use trimmed text, but the untrimmed text is what
	 * gets sent.
	 */
	private void postNet(boolean asNew) {
		if (TextUtils.isEmpty(mGroupName.getText().toString().trim())) {
			ToastUtil.showMsg(R.string.input_group_name);
		} else if (asNew && mUserGroupBean!=null && mUserGroupBean.getName().equals(mGroupName.getText().toString().trim())) {
			ToastUtil.showMsg(R.string.group_name_duplicated);
		}else {
			// An empty id asks the server for a new group. Editing sends the existing id unless
			// asNew is set, which creates a copy under the new name.
			if (isEdit) {
			    postPersonNet(asNew?"":mUserGroupBean.getId(), mGroupName.getText().toString());
			}else {
				postPersonNet("", mGroupName.getText().toString());
			}
		}
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView() {
		setBaseTitle(R.string.group_person);
		setRightButtonName(R.string.save);
		setLeftAndRightButtonIsVisibale(true, true);
		mConfig = new BitmapDisplayConfig(this);
		mConfig.setRoundIcon(true);
		InputUtil.hideKeyBoard(getActivity());
		// The edit flag comes from the extra named by getIntentTag(); when it is absent, the
		// screen runs in create mode.
		isEdit = getIntent().getBooleanExtra(getIntentTag(), false);
		mGroupName = (EditText) findViewById(R.id.group_name);
		mPersonIconLayout = (LinearLayout) findViewById(R.id.person_icon_layout);
		mDelBtnParentLayout = (LinearLayout) findViewById(R.id.edit_layout);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mDeleteButton = (Button) findViewById(R.id.delete_group);
		mSaveAsNewGroupBtn = (Button) findViewById(R.id.save_another_btn);
		mCreateGroupParser = new CreateGroupParser(getActivity());
		mCreateGroupParser.setDialogShow(true);
		mNotifyDialog = new NotifyDialog(this);
		mDeleteGroupParser = new DeleteGroupParser(getActivity());
		mDeleteGroupParser.setDialogShow(true);
		bindListener();
		//初始化数据
		if (isEdit) {
			mUserGroupBean = (UserGroupBean) getIntent().getSerializableExtra(EDIT_VALUE);
			mGroupName.setText(mUserGroupBean.getName());
			mGroupName.setTextColor(getResources().getColor(R.color.d));
			// Members are loaded off the UI thread. The grid is drawn in onPostExecute, so it
			// stays empty until the cache lookup finishes.
			AsyncSearch asyncSearch = new AsyncSearch();
			asyncSearch.execute(mUserGroupBean);
		}else {
			// Create mode has no group to delete, so the delete button's container is hidden.
			mDelBtnParentLayout.setVisibility(View.GONE);
			getIntentData(getIntent());
		}
	}
	
	private void bindListener() {
		mDeleteButton.setOnClickListener(this);
		mSaveAsNewGroupBtn.setOnClickListener(this);
		mNotifyDialog.setButtonOnClick(new OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				// The right button saves on the exit prompt and deletes on the delete prompt.
				if(isSave) {
				    postNet(false);
				}else {
					deleteGroup();
				}
			}

			@Override
			public void onLeftDialogButtonClick() {
				// On the save prompt, the left dialog button leaves without saving, returning to the
				// existing group list activity. On the delete prompt it only cancels.
				if(!isSave) {
					return;
				}
				Intent intent = new Intent(getActivity() , ContactsGroupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	private void getIntentData(Intent intent) {
		// Seeds the on-screen members from the ids map. When this runs from onNewIntent, it
		// replaces whatever was shown before.
		SMSHelper.getInstance().setChangeViewMap(SMSHelper.getInstance().getIdsHashMap());
		needDialog = intent.getBooleanExtra(NEED_DIALOG_NOTE, false);
		addPerson();
		// "Save as new" is enabled, and its text colour changed, only when at least one contact is
		// waiting to be added.
		enableSaveNew = SMSHelper.getInstance().getAddMap().size() > 0;
		mSaveAsNewGroupBtn.setEnabled(enableSaveNew);
		mSaveAsNewGroupBtn.setTextColor(getResources().getColor(enableSaveNew?R.color.c1:R.color.b0));
	}

	/**
	 * Appends one {"id", "flag"} object per map value into the shared array. Every value is cast
	 * to ContactListBean. A null map adds nothing.
	 */
	private void getJson(HashMap<String, HeaderNameInter> map, int flag, JSONArray jsonArray) throws JSONException {
		if (map != null) {
			Collection<HeaderNameInter> values = map.values();
			Iterator<HeaderNameInter> iterator = values.iterator();
			while (iterator.hasNext()) {
				JSONObject jsonObject = new JSONObject();
				HeaderNameInter value = iterator.next();
				jsonObject.put("id", ((ContactListBean)value).getId());
				jsonObject.put("flag", flag);
				jsonArray.put(jsonObject);
			}
		}
	}

	
	private void postPersonNet(String id, String name) {
		// In edit mode with the name unchanged and no pending changes, there is nothing to save.
		// Either both maps are null, or both exist and are empty. The screen then returns to the
		// group list, clearing the activities above it, and makes no request.
		if (isEdit && ((SMSHelper.getInstance().getAddMap() == null && SMSHelper.getInstance().getDeleteMap() == null && name.equals(mUserGroupBean.getName())) ||
				( (SMSHelper.getInstance().getAddMap() != null && SMSHelper.getInstance().getDeleteMap() != null) && SMSHelper.getInstance().getAddMap().isEmpty() && SMSHelper.getInstance().getDeleteMap().isEmpty() && name.equals(mUserGroupBean.getName())))) {
			Intent intent = new Intent(getActivity(), ContactsGroupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			// Builds the payload {"group":{"id","name"},"contacts":[...]}. Flag 1 marks added
			// contacts and flag 2 removed ones; for example, one add and one removal give two
			// entries.
			JSONObject jsonObject = new JSONObject();
			try {
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("id", id);
				jsonObject2.put("name", name);
				jsonObject.put("group", jsonObject2);
				JSONArray jsonArray = new JSONArray();
				getJson(SMSHelper.getInstance().getAddMap(), 1, jsonArray);
				getJson(SMSHelper.getInstance().getDeleteMap(), 2, jsonArray);
				// The parser gets the same maps by index: 0 for additions, 1 for deletions, and 2
				// and 3 for the edited bean and new name in edit mode. This lets it work with the
				// data the request was built from.
				mCreateGroupParser.setParams(0, SMSHelper.getInstance().getAddMap());
				mCreateGroupParser.setParams(1, SMSHelper.getInstance().getDeleteMap());
				mCreateGroupParser.setmChanggeContact(SMSHelper.getInstance().getChangeViewMap());
				if (isEdit) {
					mCreateGroupParser.setParams(2, mUserGroupBean);
					mCreateGroupParser.setParams(3, name);
				}
				jsonObject.put("contacts", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Posted even if a JSONException cut the build short, so the payload may then be
			// partial.
			getFinalHttp().postJson(Constants.ServiceURL.URL_GROUP_EDIT, jsonObject, mCreateGroupParser);
		}
	}
	
	private void deleteGroup() {
		// With no loaded group there is nothing on the server to delete, so it just returns to the
		// group list.
		if(mUserGroupBean == null) {
			Intent intent = new Intent(getActivity(), ContactsGroupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			// The delete service takes an array of {"id"} objects; here it always holds exactly
			// one.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", mUserGroupBean.getId());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDeleteGroupParser.setParams(0, mUserGroupBean);
			getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_GROUP, jsonArray, mDeleteGroupParser);
		}
	}
	
	private void addPerson() {
		// Clearing first makes repeated calls redraw the grid instead of appending duplicates.
		mPersonIconLayout.removeAllViews();
		Collection<HeaderNameInter> valueCollection = SMSHelper.getInstance().getChangeViewMap().values();
		Iterator<HeaderNameInter> iterator = valueCollection.iterator();
		int i = 0;
		int imageW = DensityUtil.dip2px(this, Float.valueOf(getResources().getString(R.string.add_view_width)));
		// Each grid cell is a quarter of the screen wide, and this margin centres the icon in it;
		// for a 1080px screen and a 150px icon, (270 − 150) / 2 = 60.
		int padding = ((getScreenW()/4) - imageW) /2 ;
		LinearLayout additemLayout = null;
		while (iterator.hasNext()) {
			i ++;
			// A new row of four starts before the 1st, 5th, 9th… member, since i is incremented
			// before this test.
			if(i%4 == 1) {
				additemLayout = getLinearlayout();
			}
			HeaderNameInter headerNameInter = iterator.next();
			ContactListBean contactListBean = (ContactListBean) headerNameInter;
			View view = View.inflate(getActivity(), R.layout.select_contact_h_scroll_item, null);
			LinearLayout mItemLayout = (LinearLayout)view.findViewById(R.id.item_layout);
			TextView nameTextView = (TextView)view.findViewById(R.id.name_text);
			TextView headerName = (TextView)view.findViewById(R.id.contact_icon);
			nameTextView.setText(contactListBean.getShowName());
			LayoutParams linearLayoutParams = new LayoutParams(getScreenW()/4, LayoutParams.WRAP_CONTENT);
			mItemLayout.setLayoutParams(linearLayoutParams);
			mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(contactListBean.getColor())));
			mFinalBitmap.displayDefaultBackground(headerName, contactListBean.getImageUrl() , contactListBean.getEndName() +"",mConfig);
			additemLayout.addView(view);
		}
		TextView addTextView = new TextView(getActivity());
		LayoutParams params = new LayoutParams(imageW, imageW);
		params.rightMargin = padding;
		params.leftMargin = padding;
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.person_icon_pandding);
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.person_icon_pandding);
		addTextView.setLayoutParams(params);
		addTextView.setGravity(Gravity.CENTER);
		// If the last row is full, or there are no members (i = 0, additemLayout still null), the
		// "+" tile starts a new row.
		if(i%4 == 0) {
			additemLayout = getLinearlayout();
		}
		additemLayout.addView(addTextView);
		// i counts the "+" tile too, so the "−" tile wraps when it would be fifth; with 3 members,
		// "+" is fourth in row one and "−" opens row two.
		i += 1;
		TextView delView = new TextView(getActivity());
		LayoutParams params2 = new LayoutParams(imageW, imageW);
		params2.rightMargin = padding;
		params2.leftMargin = padding;
		params2.topMargin = getResources().getDimensionPixelSize(R.dimen.person_icon_pandding);
		params2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.person_icon_pandding);
		delView.setLayoutParams(params2);
		delView.setBackgroundResource(R.drawable.delete_r_icon);
		if(i%4 == 0) {
			additemLayout = getLinearlayout();
		}
		delView.setGravity(Gravity.CENTER);
		additemLayout.addView(delView);
		delView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reuses this activity's own intent, so the edit flag and group extras travel
				// along, and adds the current name text under NAME_VALUE.
				getIntent().putExtra(NAME_VALUE, mGroupName.getText().toString());
				getIntent().setClass(getActivity(), DeleteGroupContactsActivity.class);
	            startActivity(getIntent());
			}
		});
		addTextView.setBackgroundResource(R.drawable.add_r_icon);
		addTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    getIntent().setClass(getActivity(), GroupContactSelectActivity.class);
	            startActivity(getIntent());
			}
		});
	}

	/**
	 * The local variable shadows the field, so the row is added to the grid container through
	 * this.mPersonIconLayout.
	 */
	private LinearLayout getLinearlayout() {
		LinearLayout mPersonIconLayout = new LinearLayout(getActivity());
		mPersonIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.mPersonIconLayout.addView(mPersonIconLayout);
		return mPersonIconLayout;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntentData already redraws the grid; this second addPerson clears and redraws it
		// again.
		getIntentData(intent);
		addPerson();
	}

	/**
	 * Matches the group's contact ids against the cached contact list and records each match in
	 * the local and change-view maps.
	 */
	private class AsyncSearch extends AsyncTask<UserGroupBean, Integer, HashMap<String, HeaderNameInter>>{

		@Override
		protected void onPostExecute(HashMap<String, HeaderNameInter> result) {
			super.onPostExecute(result);
		    // The result argument is ignored; addPerson reads the same change-view map from
		    // SMSHelper.
		    addPerson();
		    getDialog().dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getDialog().show();
		}

		@Override
		protected HashMap<String, HeaderNameInter> doInBackground(UserGroupBean... arg0) {
			// Compares every group member with every cached contact, so the cost grows with
			// members × contacts. A null cache leaves the maps untouched.
			ArrayList<HeaderNameInter> beans = ListSort.sortContactList(ContactManager.getInstance().getAllContactFromCache(getActivity(),false));
			if (beans != null) {
				UserGroupBean userGroupBean = arg0[0];
				List<ContactGroupBean> contactGroupBeans = userGroupBean.getContactGroupBeans();
				if (contactGroupBeans!=null) {
					for (ContactGroupBean contactGroupBean : contactGroupBeans) {
						String contactid = contactGroupBean.getContactid();
						for (HeaderNameInter bean : beans) {
							if ((bean instanceof ContactListBean)) {
								ContactListBean contactListBean = (ContactListBean)bean;
								if (contactid.equals(contactListBean.getId())) {
								    // Keys are contact ids, so a contact listed twice in the group
								    // occupies one entry.
								    SMSHelper.getInstance().getLocalMap().put(contactListBean.getId(), contactListBean);
								    SMSHelper.getInstance().getChangeViewMap().put(contactListBean.getId(), contactListBean);
								}
							}
						}
					}
				}
			}
			return SMSHelper.getInstance().getChangeViewMap();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.save_another_btn:
		    // Without pending additions, enableSaveNew is false and this acts like the ordinary
		    // save of the current group.
		    postNet(enableSaveNew);
			break;
		case R.id.delete_group:
			// Reuses the shared dialog as a delete confirmation; isSave = false sends its right
			// button to deleteGroup.
			isSave = false;
			mNotifyDialog.setLRButtonText(R.string.cancel, R.string.sure);
			mNotifyDialog.setDialogContent(R.string.delete_group_info);
			mNotifyDialog.show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page tracking, started here and ended in onPause under the same TAG.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
	
	
	
}
