/*
 * Shows what a number entered for a new card matched on the server, in a mode chosen by the int
 * extra under getIntentTag(). Mode 9 lists matching cloud contacts, and mode 8 shows one matching
 * cloud user with a save-and-add-friend button. initData reads the extras and fills the views for
 * the mode, then bindListener wires the button and the list. The merge button posts the user's id
 * so the server saves them as a contact, and the reply is stored in ContactManager.
 * AddFriendActivity is opened at once, without waiting for that reply.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddCardViaNumberParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.ConflictCloudContactOprateAdapter;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.dialing.CallHistoryRecordDetailActivity;
import com.cloud.addressbook.modle.mine.MergeDuplicateDetailActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONObject;

public class MergeMatchedCardActivity extends BaseTitleActivity {

	protected static final String TAG = MergeMatchedCardActivity.class.getSimpleName();
	/**
	 * Set to -1 when the extra is absent. Only the values 8 and 9 get a layout in initData.
	 */
	private int currMode = -1;
	private LinearLayout mCommAddLayout;
	private TextView mMatchedHint_tv;
	private TextView mIcon_tv;
	private TextView mName_tv;
	private TextView mNumber_tv;
	private TextView mCareer_tv;
	private TextView mSigniture_tv;
	private ImageView mGender_iv;
	private Button mMerge_btn;
	private ListView mMergeList_lv;
	/**
	 * The matched cloud user, set only in mode 8 when entity_key is present. The merge button
	 * reads it.
	 */
	private ContactListBean mContact;
	/**
	 * Set only in mode 9 when entity_key is present. List taps read their items from it.
	 */
	private ConflictCloudContactOprateAdapter mAdapter;

	/**
	 * Number the user entered, given to the adapter in mode 9.
	 */
	private String mMatchedNumber;
	/**
	 * Name typed for the new card, forwarded as type_name when a match without cid is opened for
	 * merging.
	 */
	private String mInputName;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merge_matched_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {

	}

	@Override
	protected void initView() {
		setBaseTitle(getString(R.string.merge_matched));
		setLeftAndRightButtonIsVisibale(true, false);

		mMatchedHint_tv = (TextView) this.findViewById(R.id.matched_hint_tv);
		mIcon_tv = (TextView) this.findViewById(R.id.face_icon_tv);
		mName_tv = (TextView) this.findViewById(R.id.name_tv);
		mNumber_tv = (TextView) this.findViewById(R.id.distance_tv);
		mCareer_tv = (TextView) this.findViewById(R.id.career_tv);
		mSigniture_tv = (TextView) this.findViewById(R.id.signiture_tv);
		mGender_iv = (ImageView) this.findViewById(R.id.gender_iv);
		mMerge_btn = (Button) this.findViewById(R.id.merge_btn);
		mCommAddLayout = (LinearLayout) this
				.findViewById(R.id.comm_add_layout);
		mMergeList_lv = (ListView) this.findViewById(R.id.merge_list_lv);

		initData();
		bindListener();
		
		// Registered in the static list CallHistoryRecordDetailActivity.activityToClose, which
		// from then on holds a reference to this activity.
		CallHistoryRecordDetailActivity.activityToClose.add(this);
	}

	private void bindListener() {
		mMerge_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 保存并加为好友：先把该用户存为联系人
				addUserAsContact(mContact.getId());
				Intent intent = new Intent(getActivity(), AddFriendActivity.class);
				// The detail bean's server id is moved into cid and id is blanked before it is
				// passed to AddFriendActivity.
				ContactBean bean = mContact.toContactDetial();
				bean.setCid(bean.getId());
				bean.setId("");
				intent.putExtra(getIntentValueTag(), bean);
				intent.putExtra(getIntentTag(), true);
				startActivity(intent);
			}
		});
		
		mMergeList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				ContactListBean mergeBean = mAdapter
						.getItem(position);
				// A match without cid opens the merge-detail screen in function_mode 3 with the
				// bean and the entered name. A match with a cid shows a success toast and returns
				// to AddCardNActivty, where FLAG_ACTIVITY_CLEAR_TOP closes the screens above a
				// running instance.
				if (TextUtils.isEmpty(mergeBean.getCid())) {
					intent.setClass(getActivity(),
							MergeDuplicateDetailActivity.class);
					intent.putExtra("function_mode", 3);
					intent.putExtra("entity_key", mergeBean);
					intent.putExtra("type_name", mInputName);
					startActivity(intent);
				} else {
					ToastUtil.showMsg(getString(R.string.match_successed));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(getActivity(), AddCardNActivty.class);
					startActivity(intent);
				}
			}

		});

	}

	/**
	 * The contact the server saved is added to the local address book, so the list shows it at once.
	 */
	private void addUserAsContact(String userId) {

		try {
			JSONObject obj = new JSONObject();
			obj.put("id", userId);
			AddCardViaNumberParser parser = new AddCardViaNumberParser(getActivity());
			// Runs without a progress dialog while AddFriendActivity is started right after the
			// request.
			parser.setDialogShow(false);
			parser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {

				@Override
				public void onAsyncEnd(ContactListBean result, Object[] results, int tag) {
					// Stores the contact returned by the server through ContactManager.
					ContactManager.getInstance().addContact(result, getActivity());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				}
			});
			getFinalHttp().postJson(Constants.ServiceURL.URL_ADD_USER_AS_CONTACT, obj, parser);
		} catch (Exception e) {
			// Errors while building or posting the request are only logged.
			e.printStackTrace();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra falls back to -1, which reaches the error-toast branch.
		currMode = intent.hasExtra(getIntentTag()) ? intent.getIntExtra(
				getIntentTag(), -1) : -1;
		// Cloud-contact mode hides the single-user card and shows the list. Without entity_key,
		// the list is left with no adapter.
		if (currMode == 9) {// 云端联系人，带数据
			mCommAddLayout.setVisibility(View.GONE);
			mMergeList_lv.setVisibility(View.VISIBLE);
			mMatchedHint_tv.setText(getString(R.string.matched_with_ccloud_contact));
			if(intent.hasExtra("entity_key")){
				@SuppressWarnings("unchecked")
				ArrayList<ContactListBean> cList = (ArrayList<ContactListBean>) intent.getSerializableExtra("entity_key");
				mMatchedNumber = intent.getStringExtra("str_value_key");
				mInputName = intent.getStringExtra("type_name");
				mAdapter = new ConflictCloudContactOprateAdapter(getActivity(), cList, mMatchedNumber);
				mMergeList_lv.setAdapter(mAdapter);
			}

		} else if (currMode == 8) {// 云端用户
			mCommAddLayout.setVisibility(View.VISIBLE);
			mMergeList_lv.setVisibility(View.GONE);
			mMatchedHint_tv.setText(getString(R.string.matched_with_ccloud_user));
			mMerge_btn.setText(getString(R.string.save_and_add_friend));
			if(intent.hasExtra("entity_key")){
				mContact = (ContactListBean)intent.getSerializableExtra("entity_key");
				String imagePath = mContact.getImageUrl();
				String name = mContact.getName();
				// Round avatar whose background colour is picked from the contact's colour value,
				// with the name's last character passed as the fallback text.
				BitmapDisplayConfig config = new BitmapDisplayConfig(
						getActivity());
				config.setRoundIcon(true);
				int color = mContact.getColor();
				config.setDefaultContentColor(getResources().getColor(
						ColorUtil.getPhotoBgColor(color)));
				FinalBitmap.create(getActivity()).displayDefaultBackground(
						mIcon_tv, imagePath, CheckUtil.getLastChar(name) + "", config);
				mName_tv.setText(mContact.getName());
				mNumber_tv.setText(CheckUtil.getPureNumber(mContact.getNumber()));
				mCareer_tv.setText(mContact.getPosition());
				mSigniture_tv.setText(mContact.getSignature());
				// Sex 1 shows the male icon, and any other value shows the female one.
				mGender_iv.setImageResource(mContact.getSex() == 1 ? R.drawable.men : R.drawable.women);
			}

		} else {
			// Any other mode only shows an error toast and leaves the layout as inflated.
			ToastUtil.showMsg("传值错误");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts this screen's analytics page under TAG; onPause ends it.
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
