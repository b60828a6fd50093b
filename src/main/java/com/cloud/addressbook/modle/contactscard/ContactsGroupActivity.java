/*
 * Shows the user's contact groups from the local database in a swipe list; tapping a row opens an
 * SMS contact picker, and swiping reveals modify and delete actions. SearchCount loads every
 * UserGroupBean in the background and attaches each group's ContactGroupBean rows and member
 * count. Back on the main thread it fills the adapter or shows the no-data page, then sets
 * isLoadOK. Creating a group is allowed only after that load and while the group count is below
 * the configured limit. Deletion posts the group id to the server through one shared
 * DeleteGroupParser, and an intent delivered via onNewIntent reloads the list.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.DeleteGroupParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.GroupAdapter;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.CommEffectUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenu;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuCreator;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuItem;
import com.cloud.addressbook.widget.ui.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 联系人分组
 * 
 */
public class ContactsGroupActivity extends BaseTitleActivity {
	protected static final String TAG = ContactsGroupActivity.class.getSimpleName();
	/**
	 * 侧滑ListView
	 */
	private SwipeMenuListView mListView;

	/**
	 * Filled by SearchCount; its count is compared with the group limit before a create is
	 * allowed.
	 */
	private GroupAdapter mGroupAdapter;
	
	private CommEffectUtil mEffectUtil;
	
	private FinalDb mFinalDb;

	/**
	 * Written by doInBackground and then read on the main thread. The delete action indexes it by
	 * swipe position, and it is the same list handed to the adapter.
	 */
	private List<UserGroupBean> mGroupBeans;
	
	/**
	 * A single parser is reused for every delete; setParams is called before each post.
	 */
	private DeleteGroupParser mDeleteGroupParser;

	/**
	 * 异步加载后，是否加载成功
	 */
	private boolean isLoadOK;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contacts_group_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
		// A pending load and a full list both fall to the limit toast; for example, with a limit
		// of 5, five loaded groups block a sixth.
		if (isLoadOK
				&& mGroupAdapter.getCount() < ConfigFile.getInstance().getLimit_own_groups()) {
			Intent intent = new Intent(getActivity(),
					GroupContactSelectActivity.class);
			// false under getIntentTag() opens the selector for a new group, while the modify
			// action passes true.
			intent.putExtra(this.getIntentTag(), false);
			startIntentForDefaultResult(intent);
		} else {
			ToastUtil.showMsg(getResources().getString(R.string.owner_max_group, new StringBuilder().append(ConfigFile.getInstance().getLimit_own_groups()).toString()));
		}
	}
	
	@Override
	protected void initView() {
		setBaseTitle(R.string.group_name);
		setRightButtonName(R.string.create_group);
		mEffectUtil = new CommEffectUtil(findViewById(R.id.nodata_layout));
		isLoadOK = false;
		mFinalDb = DBHelper.getInstance(this).getFinalDb();
		mListView = (SwipeMenuListView) findViewById(R.id.group_list);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		mGroupAdapter = new GroupAdapter(getActivity());
		
		// Runs on the thread pool, unlike the reload in onNewIntent, which uses plain execute.
		SearchCount cancellTaskCount = new SearchCount();
		cancellTaskCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				"");

		// The adapter is attached before the load finishes; onPostExecute supplies the list and
		// notifies it.
		mListView.setAdapter(mGroupAdapter);
		bindListener();
		initSwipeMenu();
		mDeleteGroupParser = new DeleteGroupParser(getActivity());
		mDeleteGroupParser.setDialogShow(true);
	}

	/**
	 * 绑定监听器
	 * 
	 */
	private void bindListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent i = new Intent(getApplicationContext(),
						SelectContactSMSActivity.class);
				// The item click position is shifted down by one before indexing the adapter,
				// while the swipe menu handler below uses its position unshifted.
				i.putExtra("entity_key", (Serializable) mGroupAdapter
						.getItem(position - 1));
				ContactsGroupActivity.this.startActivity(i);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// An intent delivered to this existing instance, such as the CLEAR_TOP relaunch in
		// deleteGroup, reloads the groups from the database.
		super.onNewIntent(intent);
		SearchCount cancellTaskCount = new SearchCount();
		cancellTaskCount.execute("");
	}

	/**
	 * 初始化侧滑菜单
	 */
	private void initSwipeMenu() {
		// Two items, each a quarter of the screen width; index 0 is modify and index 1 is delete,
		// matching the switch in the click listener.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "modify" item
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				modifyItem.setBackground(R.drawable.b);
				// set item width
				modifyItem.setWidth(getWindowManager().getDefaultDisplay()
						.getWidth() / 4);
				// set item title
				modifyItem.setTitle(getString(R.string.modify));
				// set item title fontsize
				modifyItem.setTitleSize(18);
				// set item title font color
				modifyItem.setTitleColor(getResources().getColor(
						R.color.c1));
				// add to menu
				menu.addMenuItem(modifyItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(R.drawable.call_del_history_selector);
				// set item width
				deleteItem.setWidth(getWindowManager().getDefaultDisplay()
						.getWidth() / 4);
				// set item title
				deleteItem.setTitle(getString(R.string.delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							// modify
							Intent intent = new Intent(getActivity(),
									CreateOrEditGroupActivity.class);
							// The edit screen receives the adapter's bean for this row, with true
							// under the intent tag to mark edit mode.
							intent.putExtra("edit_intent_value", (Serializable) mGroupAdapter
									.getItem(position));
							intent.putExtra(getIntentTag(), true);
							ContactsGroupActivity.this.startActivity(intent);
							break;
						case 1:
							// delete
							final NotifyDialog dialog = new NotifyDialog(
									getActivity());
							dialog.setDialogContent(getActivity().getString(
									R.string.delete_group_info));
							dialog.setContentTextColor(getActivity()
									.getResources().getColor(R.color.black));
							dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

								@Override
								public void onRightDialogButtonClick() {
									// Runs only when the dialog's right button is pressed;
									// position indexes mGroupBeans, which holds the rows the
									// adapter shows.
									deleteGroup(mGroupBeans.get(position));
								}

								@Override
								public void onLeftDialogButtonClick() {

								}
							});
							dialog.show();
							break;
						default:
							break;
						}
						return false;
					}
				});

	}

	/**
	 * 向服务器中，发起删除联系人分组请求
	 * 
	 * @param mUserGroupBean
	 */
	private void deleteGroup(UserGroupBean mUserGroupBean) {
		// With no bean, it relaunches this screen with CLEAR_TOP instead of posting, which leads
		// back to the onNewIntent reload.
		if (mUserGroupBean == null) {
			Intent intent = new Intent(getActivity(),
					ContactsGroupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}

		// The server receives an array of {"id": ...} objects, here with exactly one element.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", mUserGroupBean.getId());
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The bean is handed to the parser before the request so its callback has the group being
		// deleted.
		mDeleteGroupParser.setParams(0, mUserGroupBean);
		getFinalHttp().postJsonArray(Constants.ServiceURL.URL_DELETE_GROUP, jsonArray, mDeleteGroupParser);
	}

	/**
	 * Despite its name, it loads the groups and their members; the String argument and result are
	 * unused placeholders.
	 */
	private class SearchCount extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog covers the load and is dismissed in onPostExecute.
			getDialog().show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			getDialog().dismiss();
			// A null or empty result shows the group no-data image and hides the list; the adapter
			// is still notified either way.
			if (mGroupBeans == null || mGroupBeans.size() == 0) {
				mEffectUtil.showNoDataPageWithDiffImage(R.drawable.nodata_group_contact);
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mEffectUtil.hideNoDataPage();
				mGroupAdapter.setList(mGroupBeans);
			}

			mGroupAdapter.notifyDataSetChanged();
			isLoadOK = true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// One findAll plus one where query per group, so three groups cost four queries.
			mGroupBeans = mFinalDb.findAll(UserGroupBean.class);
			if (mGroupBeans != null) {
				for (UserGroupBean bean : mGroupBeans) {
					ArrayList<ContactGroupBean> contactGroupBeans = (ArrayList<ContactGroupBean>) mFinalDb
							.findAllByWhere(ContactGroupBean.class,
									"userGroupId='" + bean.getId() + "'");
					if (contactGroupBeans != null) {
						bean.setContactsCount(contactGroupBeans.size());
					} else {
						// A null query result gives a count of 0, and that null list is still
						// stored on the bean.
						bean.setContactsCount(0);
					}
					bean.setContactGroupBeans(contactGroupBeans);
				}
			}
			return "";
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the SMSHelper singleton whenever this screen restarts, for example on return from
		// the SMS picker.
		SMSHelper.getInstance().destroy();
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
	
}
