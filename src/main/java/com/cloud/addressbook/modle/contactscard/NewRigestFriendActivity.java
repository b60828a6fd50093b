/*
 * Shows contacts flagged as newly registered friends and lets the user open each one. initView
 * builds the list and posts a sync request. The parser's callback then fills the adapter from a
 * local selection of the contact cache, and uses the same local selection if the network call
 * fails. A contact keeps its notification flag only while its update time is valid or unset, and
 * opening a contact clears its unread mark in the database. When nothing is left to show or
 * unread, a shared preference hides the entrance, and onDestroy broadcasts "new_regist_friend".
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.NewRigestFriendParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.NewRegistFriendAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.notification.NotificationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 新注册的好友页
 */
public class NewRigestFriendActivity extends BaseTitleActivity {

    protected static final String TAG=NewRigestFriendActivity.class.getSimpleName();
	private ListView mListView;

	/**
	 * Position of the last tapped row, set and read only inside the click handler.
	 */
	private int selected;
	private NewRegistFriendAdapter mContactsAdapter;
	private NewRigestFriendParser mNewRigestFriendParser;
	private FinalDb db;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_regist_friend_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.friend_come_here);
		mListView = (ListView) findViewById(R.id.listView);
		// Both the click handler and the parser callback write beans back through this handle, so
		// it must exist before either can run.
		db = DBHelper.getInstance(getActivity()).getFinalDb();
		mContactsAdapter = new NewRegistFriendAdapter(getActivity());
		mListView.setAdapter(mContactsAdapter);
		mNewRigestFriendParser = new NewRigestFriendParser(getActivity());

		// Listeners are attached before the request is posted, so the parser's end and failure
		// callbacks are set before any response arrives.
		bindListener();
		// 从服务器得到这些人的id,用于是否是注册用户
		getFinalHttp().postJson(Constants.ServiceURL.URL_SYNC_NEW_REGIST_CONTACT, null, mNewRigestFriendParser);

	}

	private void bindListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				ContactListBean c = mContactsAdapter.getItem(selected);
				// The flag is cleared and persisted before the unread count below, so the contact
				// just opened no longer counts toward it.
				c.setUnRead(false);
				db.update(c);
				mContactsAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// An empty cid marks the contact as unregistered, so it gets CONTACT_UNREGISTERED;
				// a non-empty cid gets CONTACT_REGISTERED.
				intent.putExtra("type_name",
						TextUtils.isEmpty(c.getCid()) ? PersonType.CONTACT_UNREGISTERED.value() : PersonType.CONTACT_REGISTERED.value());
				intent.putExtra("contact_id", c.getId());
				intent.putExtra("userId", c.getCid());
				intent.putExtra("int_value_key", c.getColor());
				intent.setClass(getActivity(), ContactInfoActivity.class);
				startActivity(intent);

				// Hides the entrance once no row has unRead equal to "1".
				if (db.getRowCountInTableWithValue(ContactListBean.class, "unRead", "1") == 0) {
					hideNewRegisteredFriendEntrance();
				}
			}
		});

		mNewRigestFriendParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<List<ContactListBean>, Object>() {

			@Override
			public void onAsyncEnd(List<ContactListBean> result, Object[] results, int tag) {

				// 应该是得到当前新注册的好友列表，而不是返回的通讯录列表
				List<ContactListBean> list = getLocalNewRegisteredList(result);
				// On a null or empty selection the adapter keeps its previous rows, and only the
				// entrance flag is turned off.
				if (list != null && !list.isEmpty()) {
					mContactsAdapter.setList(list);
					mContactsAdapter.notifyDataSetChanged();

				} else {
					// 当前新注册的列表为空，隐藏入口
					hideNewRegisteredFriendEntrance();
				}

			}

			// 返回在本地，且是有效的当前新注册的朋友列表
			private List<ContactListBean> getLocalNewRegisteredList(List<ContactListBean> result) {
				List<ContactListBean> cList = ContactManager.getInstance().getAllContactFromCache(getActivity(), false);
				// Keying by contact id lists a contact only once even if the cache holds it twice.
				// The result follows HashMap iteration order, not cache order.
				Map<String, ContactListBean> map = new HashMap<String, ContactListBean>();
				for (int i = 0; i < cList.size(); i++) {
					// Only contacts with notification type 1 and a non-empty cid qualify.
					if ((cList.get(i).getNotificationType() == 1) && (!TextUtils.isEmpty(cList.get(i).getCid()))) {
						if (NotificationUtil.checkNotificationValidDate(getActivity(), cList.get(i).getUpdateTime())) {
							// 如果是有效日期内
							map.put(cList.get(i).getId(), cList.get(i));
						} else {
							// An update time of 0 is kept as if still valid. A nonzero time
							// outside the valid window has its type reset to 0 and saved, so that
							// contact also stays out of later loads.
							if (cList.get(i).getUpdateTime() == 0) {
								map.put(cList.get(i).getId(), cList.get(i));
							} else {
								// 过期了,把这些点抹掉
								cList.get(i).setNotificationType(0);
								db.update(cList.get(i));
							}

						}

					}
				}
				List<ContactListBean> unReadList = new ArrayList<ContactListBean>(map.values());

				return unReadList;

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				// 联网失败的时候，使用本地列表
				mContactsAdapter.setList(getLocalNewRegisteredList(null));
				mContactsAdapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent("new_regist_friend");
		sendBroadcast(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows on return, so unread marks cleared by the click handler are shown.
		if (mContactsAdapter != null) {
			mContactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking started here is ended in onPause under the same TAG.
		MobclickAgent.onResume(this); 
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	private void hideNewRegisteredFriendEntrance() {
		// Stored under the same "new_regist_friend" string that onDestroy uses as its broadcast
		// action.
		SharedPrefrenceUtil.getInstance().setBoolean("new_regist_friend", false);
	}
}
