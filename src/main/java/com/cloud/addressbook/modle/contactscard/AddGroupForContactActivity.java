/*
 * Lets the user choose which of their own groups a contact belongs to, and optionally create a new
 * one. initView loads the contact by id from the database along with its ContactGroupBean rows,
 * then AsyncUserGroup fills two maps off the UI thread: mUserGroupMap with all of the user's
 * groups, and mContactGroupMap with the contact's selected groups, both keyed by user group id.
 * reInitView redraws both tag layouts from these maps, and each tag click toggles an entry in
 * mContactGroupMap and redraws. Save posts the contact id, the selected group ids and any new
 * group name, then stores the selection locally on success. Back and the left button go through a
 * dialog check that compares the new-group text with its starting value.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.EditContactDetailGroupParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 通讯录详情界面，点击加组的时候
 * @File: AddGroupForContactActivity.java
 */
public class AddGroupForContactActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/*---log标识---*/
	protected static final String TAG = AddGroupForContactActivity.class
			.getSimpleName();

	/*---通讯录中联系人的分组标签的布局---*/
	private FlowLayout mContactGroupLayout;
	/*---用户的分组标签布局---*/
	private FlowLayout mUserGroupLayout;
	/*---展示标签---*/
	private TextView mGroupNameView;
	/*---标签的scrollView---*/
	private ScrollView mScrollView;
	/*---用户的分组信息缓存的map---*/
	private HashMap<String, UserGroupBean> mUserGroupMap;

	/*---选中的分组信息缓存的map---*/
	private HashMap<String, ContactGroupBean> mContactGroupMap;

	/*---选中的联系人---*/
	private ContactBean mContactBean;

	/*---添加分组---*/
	private EditText mAddGroupTextView;
	/*---编辑分组的请求---*/
	private EditContactDetailGroupParser mContactDetailGroupParser;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_group_for_contact);
	}

	@Override
	protected void leftButtonClick() {
		finishActivity();
	}

	@Override
	protected void rightButtonClick() {
		postNet();
	}

	@Override
	protected void initView() {
		// Looks the contact up by the id string carried in the intent; if nothing is found it
		// toasts and finishes, and the return keeps the rest of setup from using a null contact.
		this.mContactBean = DBHelper.getInstance(getActivity()).getFinalDb()
				.findById(getIntent()
						.getStringExtra(getIntentValueTag()),
						ContactBean.class);
		if (this.mContactBean == null) {
			finish();
			ToastUtil.showMsg("未获取到该联系人");
			return;
		}
		// Loads this contact's existing group rows with a where clause built from its id; the
		// background task later turns them into mContactGroupMap.
		ArrayList<ContactGroupBean> groups = (ArrayList<ContactGroupBean>) getContactFinalDb()
				.findAllByWhere(ContactGroupBean.class,
						"contactid='" + mContactBean.getId() + "'");
		mContactBean.setGroups(groups);
		setLeftAndRightButtonIsVisibale(true, true);
		mContactDetailGroupParser = new EditContactDetailGroupParser(
				getActivity());
		mContactDetailGroupParser.setDialogShow(true);
		setRightButtonName(R.string.save);
		setBaseTitle(R.string.add_group_to_him);
		mContactGroupLayout = (FlowLayout) findViewById(R.id.fl_group_layout);
		mUserGroupLayout = (FlowLayout) findViewById(R.id.fl_user_group_layout);
		mGroupNameView = (TextView) findViewById(R.id.in_group);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mContactGroupLayout.setOnClickListener(this);
		mUserGroupLayout.setOnClickListener(this);
		mGroupNameView.setText(mContactBean.getUsername()
				+ getResources().getString(R.string.in_group));
		// The new-group box is created once and re-added as the first child each time initGroup
		// rebuilds the layout, so typed text survives redraws.
		mAddGroupTextView = getNewText(getResources()
				.getString(R.string.new_group), R.drawable.gray_group_bg);
		AsyncUserGroup asyncUserGroup = new AsyncUserGroup();
		// Runs on the shared thread pool; the empty string parameter is not read by
		// doInBackground.
		asyncUserGroup.executeOnExecutor(
				AsyncUserGroup.THREAD_POOL_EXECUTOR,
				new String[] { "" });
		setEnableLeftFinish(false);
		// Only a hint is set on the box, so this starting value is empty; finishActivity compares
		// it with the current text.
		orignalStr = mAddGroupTextView.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @Title: initGroup
	 * @Description: 初始化已选中的标签
	 */
	private void initGroup(HashMap<String, ContactGroupBean> hashMap) {
		// Clears and then adds the edit box first, so it always sits before the selected tags.
		mContactGroupLayout.removeAllViews();
		mContactGroupLayout.addView(mAddGroupTextView);
		// With selected groups, one white-on-group_background tag is drawn per entry; with none,
		// the edit box takes focus and the keyboard opens so the user can type a name.
		if (hashMap != null && !hashMap.isEmpty()) {
			String[] keys = new String[hashMap.size()];
			hashMap.keySet().toArray(keys);
			// Tags appear in the HashMap's key order, not in the order they were selected.
			for (int i = 0; i < keys.length; i++) {
				final ContactGroupBean contactGroupBean = hashMap.get(keys[i]);
				TextView groupTextView = getTagText(contactGroupBean.getName(),
						R.drawable.group_background);
				groupTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputUtil.hideKeyBoard(getActivity());
						mAddGroupTextView.setCursorVisible(false);
						// The bean id is the contact id followed by the user group id (see the
						// toggle in initUserGroup), so cutting off the contact id's length leaves
						// the map key; e.g. contact "c12" and group "g7" give id "c12g7", and
						// removing the first 3 characters leaves "g7".
						mContactGroupMap.remove(contactGroupBean.getId().subSequence(contactGroupBean.getContactid().length(), contactGroupBean.getId().length()));
						reInitView();
					}
				});
				mContactGroupLayout.addView(groupTextView);

			}
		} else {
			mAddGroupTextView.requestFocus();
			mAddGroupTextView.setCursorVisible(true);
			InputUtil.showKeyBoard(getActivity());
		}
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

		mAddGroupTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		mAddGroupTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddGroupTextView.setCursorVisible(true);
			}
		});
	}

	/**
	 * @Title: initUserGroup
	 * @Description: 初始化用户的分组信息
	 */
	private void initUserGroup(
			HashMap<String, ContactGroupBean> contactGroupMap,
			HashMap<String, UserGroupBean> hashMap) {
		// Every user group is redrawn; a group whose id is a key in the contact map gets the
		// selected background, the others get backup_group_bg.
		mUserGroupLayout.removeAllViews();
		if (hashMap != null) {
			String[] keys = new String[hashMap.size()];
			hashMap.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				final UserGroupBean groupBean = hashMap.get(keys[i]);
				TextView groupTextView;
				if (contactGroupMap != null
						&& contactGroupMap.containsKey(keys[i])) {
					groupTextView = getTagText(groupBean.getName(),
							R.drawable.group_background);
				} else {
					groupTextView = getTagText(groupBean.getName(),
							R.drawable.backup_group_bg);
				}
				groupTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputUtil.hideKeyBoard(getActivity());
						mAddGroupTextView.setCursorVisible(false);
						// Toggles membership by user group id; a new entry's id is the contact id
						// plus the group id, which is the form the removal in initGroup relies on.
						if (mContactGroupMap.containsKey(groupBean.getId())) {
							mContactGroupMap.remove(groupBean.getId());
						} else {
							ContactGroupBean contactGroupBean = new ContactGroupBean();
							contactGroupBean.setId(mContactBean.getId()+groupBean.getId());
							contactGroupBean.setContactid(mContactBean.getId());
							contactGroupBean.setUserGroupId(groupBean.getId());
							contactGroupBean.setName(groupBean.getName());
							contactGroupBean.setTime(groupBean.getTime());
							mContactGroupMap.put(groupBean.getId(),
									contactGroupBean);
						}
						reInitView();
					}
				});
				mUserGroupLayout.addView(groupTextView);

			}
		}
	}

	/**
	 * @Title: reInitView
	 * @Description: 重新刷新
	 */
	private void reInitView() {
		// Both layouts are rebuilt from the same two maps, so a toggle in either layout shows up
		// in both.
		initUserGroup(mContactGroupMap, mUserGroupMap);
		initGroup(mContactGroupMap);
	}

	/**
	 * @Title: getNewText
	 * @Description: 得到一个输入组名称的EditText
	 * @return EditText
	 */
	private EditText getNewText(String name, int bg) {
		// The cursor stays hidden until the box is tapped; the tag handlers hide it again when a
		// tag is clicked.
		EditText groupTextView = new EditText(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.tag_pannding);
		groupTextView.setBackgroundResource(bg);
		groupTextView.setGravity(Gravity.CENTER_VERTICAL);
		groupTextView.setImeOptions(EditorInfo.IME_ACTION_GO);
		groupTextView.setCursorVisible(false);
		groupTextView.setHint(name);
		groupTextView.setTextSize(16);
		groupTextView.setTextColor(getResources().getColor(
				R.color.hint_tag_text_gray));
		groupTextView.setLayoutParams(layoutParams);
		groupTextView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.group_text_w), 0,
				getResources().getDimensionPixelSize(R.dimen.group_text_w), 0);
		return groupTextView;
	}

	/**
	 * @Title: getTagText
	 * @Description: 得到一个标签的TextView
	 * @return TextView
	 */
	private TextView getTagText(String name, int bg) {
		TextView groupTextView = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.tag_pannding);
		groupTextView.setBackgroundResource(bg);
		groupTextView.setGravity(Gravity.CENTER_VERTICAL);
		groupTextView.setText(name);
		groupTextView.setTextSize(16);
		// The text colour follows the background: white on the selected background, the default
		// tag colour on any other.
		if (R.drawable.group_background == bg) {
			groupTextView.setTextColor(getResources().getColor(R.color.white));
		} else {
			groupTextView.setTextColor(getResources().getColor(
					R.color.default_tag_text));
		}
		groupTextView.setLayoutParams(layoutParams);
		groupTextView.setSingleLine(true);
		groupTextView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.group_text_w), 0,
				getResources().getDimensionPixelSize(R.dimen.group_text_w), 0);
		return groupTextView;
	}

	/**
	 * 提交数据到网络
	 */
	private void postNet() {
		/*---添加分组的JSONObject---*/
		JSONObject jsonObject = new JSONObject();
		// Request body: {"contact":{"id":...},"groups":[{"id":userGroupId}, ...,
		// {"name":newGroupName}]}, where the ids are the keys of mContactGroupMap.
		JSONObject contactObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		ArrayList<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
		try {
			contactObject.put("id", mContactBean.getId());
			jsonObject.put("contact", contactObject);
			String[] keys = new String[mContactGroupMap.size()];
			mContactGroupMap.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				JSONObject object = new JSONObject();
				// The selected beans are gathered so the contact's group list can be replaced
				// before posting, and the success callback saves exactly this list.
				contactGroupBeans.add(mContactGroupMap.get(keys[i]));
				object.put("id", keys[i]);
				jsonArray.put(object);
			}
			mContactBean.setGroups(contactGroupBeans);
			// A new group name is added as an extra array entry only when the box is non-empty; it
			// carries a name and no id.
			if (!TextUtils.isEmpty(mAddGroupTextView.getText())) {
				JSONObject object = new JSONObject();
				object.put("name", mAddGroupTextView.getText().toString()
						.trim());
				jsonArray.put(object);
			}
			jsonObject.put("groups", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Parameter 0 is the contact id and parameter 1 is the selection map, both handed to the
		// parser for its response handling.
		mContactDetailGroupParser.setParams(0, mContactBean.getId());
		mContactDetailGroupParser.setParams(1, mContactGroupMap);
		getFinalHttp().postJson(
				Constants.ServiceURL.URL_EDIT_CONTACT_GROUP, jsonObject,
				mContactDetailGroupParser);
		mContactDetailGroupParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

					@Override
					public void onAsyncEnd(String t, Object[] params,
							int requstCode) {
						// On success the selected group rows are written to the contacts database;
						// a failure leaves local data unchanged.
						getContactFinalDb().saveList(mContactBean.getGroups());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int requstCode) {

					}
				});
	}

	/**
	 * Builds both maps in the background, with the base dialog shown from onPreExecute until
	 * onPostExecute has redrawn the tags.
	 */
	private class AsyncUserGroup extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showBaseDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			mUserGroupMap = getAppApplication().getGroupBeans();
			// The selection map is created only if it does not exist yet; entries are keyed by
			// user group id, so two rows for the same user group leave only the last one.
			if (mContactGroupMap == null) {
				mContactGroupMap = new HashMap<String, ContactGroupBean>();
			}
			List<ContactGroupBean> contactGroupBeans = mContactBean.getGroups();
			if (contactGroupBeans != null) {
				for (ContactGroupBean contactGroupBean : contactGroupBeans) {
					mContactGroupMap.put(
							contactGroupBean.getUserGroupId(), contactGroupBean);
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			reInitView();
			dismissBaseDialog();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Starting text of the new-group box, recorded at the end of initView.
	 */
	String orignalStr;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		// Back is consumed and sent through the same dialog check as the left button; other keys
		// return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			status = true;
		}
		return status;
	}

	private void finishActivity() {
		// Passes the starting and the current trimmed new-group text to DialogUtil, which decides
		// whether to prompt before leaving.
		DialogUtil
				.whetherShowDialog(
						this,
						orignalStr,
						mAddGroupTextView.getText().toString()
								.trim());
	}
}
