/*
 * Lists cached contacts that have no cid and at least one valid mobile number, and lets the user
 * send a single invite-all request. The adapter reports through onAllInvited whether everyone is
 * already invited, which switches the button between its active and disabled looks. When the
 * request succeeds, every listed contact is marked as invited locally.
 */
package com.cloud.addressbook.modle.contactscard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.InviteContactAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InviteAllUnregisteredActivity extends BaseTitleActivity implements
		InviteContactAdapter.ContactInvitStatusListener {
	protected static final String TAG = "InviteAllUnregisteredActivity";

	private ListView mListView;

	private Button mInviteAllBtn;

	private InviteContactAdapter mAdapter;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.invite_all_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.invite_friends));
		setLeftButtonName(getString(R.string.cancel));
		mListView = (ListView) findViewById(R.id.contact_list_lv);
		mInviteAllBtn = (Button) findViewById(R.id.invite_all_btn);
		bindListener();
		refreshAdapter(prepareLocalData());
	}

	private List<ContactListBean> prepareLocalData() {
		List<ContactListBean> list = ContactManager
				.getInstance().getAllContactFromCache(
						getActivity(), false);
		// Keyed by id, so a contact that appears twice in the cache is listed once; HashMap
		// iteration means the resulting order is not sorted.
		Map<String, ContactListBean> map = new HashMap<String, ContactListBean>();
		for (int i = 0; i < list.size(); i++) {
			// Only contacts without a cid qualify, and only if they have a usable number.
			if (TextUtils.isEmpty(list.get(i).getCid())) {
				if (hasMobilePhone(list.get(i))) {
					map.put(list.get(i).getId(), list.get(i));
				}
			}
		}
		list = new ArrayList<ContactListBean>(map.values());
		return list;
	}

	private boolean hasMobilePhone(ContactListBean c) {
		boolean hasPNumber = false;
		// If the mobile field is set, only that number is checked. Otherwise the phone list is
		// scanned and stops at the first entry whose digits pass validation.
		if (TextUtils.isEmpty(c.getMobile())) {
			List<PhoneBean> pList = c.getPhones();
			for (int i = 0; i < pList.size(); i++) {
				if (!TextUtils.isEmpty(pList.get(i).getPhone())) {
					if (CheckUtil.isValidPhoneNumber(CheckUtil
							.getPureNumber(pList.get(i).getPhone()))) {
						hasPNumber = true;
						break;
					}
				}
			}
		} else {
			if (CheckUtil.isValidPhoneNumber(CheckUtil.getPureNumber(c
					.getMobile()))) {
				hasPNumber = true;
			}
		}
		return hasPNumber;
	}

	private void refreshAdapter(List<ContactListBean> list) {
		mAdapter = new InviteContactAdapter(this, list);
		mAdapter.setContactInvitStatusListener(this);
		mListView.setAdapter(mAdapter);
	}

	private void bindListener() {

		mInviteAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteAllRequest();
			}
		});
	}

	private void inviteAllRequest() {
		JSONObject obj = new JSONObject();
		try {
			// id is sent empty and groupsms as 1, with no per-contact list in the body.
			obj.put("id", "");
			obj.put("groupsms", 1);
			getFinalHttp().postJson(Constants.ServiceURL.URL_INVITE_CONTACTS, obj,
					new CommonParser(getActivity()) {

						@Override
						public void onAsyncEnd(String result) {
							super.onAsyncEnd(result);
							// On success every row in the adapter is flagged as invited, and then
							// the list redraws.
							for (int i = 0; i < mAdapter.getList().size(); i++) {
								mAdapter.getList().get(i).setInvited(true);
							}
							mAdapter.notifyDataSetChanged();
							dismissBaseDialog();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dismissBaseDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("InviteAllUnregisteredActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("InviteAllUnregisteredActivity");
	}

	@Override
	public void onAllInvited(boolean allInvited) {
		// The button is enabled only while someone remains to be invited.
		setInviteEnable(!allInvited);
	}

	private void setInviteEnable(boolean enable) {
		if (enable) {
			mInviteAllBtn.setBackgroundResource(R.drawable.btn_blue_fillover_selector);
		} else {
			// The disabled state uses a flat color and the no-contact text, and setEnabled(false)
			// blocks further clicks.
			mInviteAllBtn.setBackgroundColor(getResources().getColor(R.color.n));
		}
		mInviteAllBtn.setText(enable ? getString(R.string.invite_all)
				: getString(R.string.no_contact_to_invit));
		mInviteAllBtn.setTextColor(getResources().getColor(R.color.white));
		mInviteAllBtn.setEnabled(enable);
	}

}
