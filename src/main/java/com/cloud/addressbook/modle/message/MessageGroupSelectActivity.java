/*
 * Lets the user pick contacts for a group chat, either to create a new group or to add and remove
 * members of an existing one. initView builds one sorted list from registered contacts, the
 * current members passed in the intent and an optional preselected contact. It hands that list to
 * a GroupUserSelectAdapter whose check callback mirrors each choice as a chip in a horizontal
 * strip, tracked in mViewHashMap. The title's right button posts JSON built from the adapter's add
 * and delete maps. A create opens ChatActivity for the new group, while an edit updates mUsers,
 * logs a system message for additions and returns the members to the caller.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.User;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.adapter.GroupUserSelectAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.HeaderCharUtil;
import com.cloud.addressbook.util.ListSort;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.widget.ui.ListViewLetterIndicator;
import com.common.im.bean.Conversation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊（创建群、邀请更多成员）
 * 
 */
public class MessageGroupSelectActivity extends BaseTitleActivity {
	/**
	 * Used as the page name for the MobclickAgent start and end calls in onResume and onPause.
	 */
	protected static final String TAG = MessageGroupSelectActivity.class.getSimpleName();

	private FinalBitmap mFinalBitmap;
	private HorizontalScrollView mHorizontalScrollView;// 已选名单滑动
	private ListViewLetterIndicator mLiIndicator;
	private LinearLayout mLinearLayout;// 已选名单的布局
	private ListView mListView;// 列表
	private TextView mTvAlert;// 弹出框
	/**
	 * Maps a contact's cid to its chip view, so unchecking can remove the chip; its size is the
	 * count shown on the right button.
	 */
	private HashMap<String,View> mViewHashMap;//已选名单的移除
	private HashMap<String,HeaderNameInter> mAddMap;
	private GroupUserSelectAdapter mContactsSelectAdapter;// 选择适配器
	/**
	 * Taken from the intent's "groupId"; when null or empty the right button creates a group
	 * instead of editing one.
	 */
	private String mGroupId;
	private String mGroupChatName;
	private String mGroupIcon;
	/**
	 * Current members passed in as "users"; editGroup appends added users and drops removed ones,
	 * then returns this list as the result.
	 */
	private ArrayList<User> mUsers;
	private ArrayList<HeaderNameInter> mContactListBeans;
	/**
	 * Cids of existing members other than the current user; unless isOwner is set, checks on these
	 * contacts are ignored by the callback.
	 */
	private Set<String> mLocalIdMap;
	private boolean isOwner;// 是否创建者
	
	/**
	 * One round-icon config shared by all chips; addItemView overwrites its default color before
	 * each display.
	 */
	private BitmapDisplayConfig mConfig;
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_ICON = "group_icon";

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_group_contact_select);
		mConfig = new BitmapDisplayConfig(this);
		mConfig.setRoundIcon(true);
	}

	@Override
	protected void leftButtonClick() {
	}

	/**
	 * A missing group id selects create mode, and anything else edits that group.
	 */
	@Override
	protected void rightButtonClick() {
		if(TextUtils.isEmpty(mGroupId))
			createGroup();
		else
			editGroup();
	}
	
	/**
	 * Sends {"gchat":{"name":...},"users":[{"id":...},...]} with one entry per selected cid; the
	 * group is named after the stored "user_name" followed by "的群".
	 */
	private void createGroup(){
		final HashMap<String,HeaderNameInter> hashMap=mContactsSelectAdapter.getAddMap();
		// With no selection, shows a toast and sends nothing.
		if(hashMap.isEmpty()){
			ToastUtil.showMsg("请选择群组成员.");
			return;
		}
		Set<String> set=hashMap.keySet();
		String[] ids=new String[hashMap.size()];
		set.toArray(ids);
		final String name = SharedPrefrenceUtil.getInstance().getString("user_name");
		final CommonParser commonParser=new CommonParser(getActivity());
		JSONObject params=new JSONObject();
		JSONObject gchat=new JSONObject();
		JSONArray users=new JSONArray();
		try {
			for(String string:ids){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", string);
				users.put(jsonObject);
			}
			gchat.put("name", name+"的群");
			params.put("gchat", gchat);
			params.put("users", users);
		} catch (JSONException e) {
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_CREATE_CHAT_GROUP, params, commonParser);
		// Runs on the parsed response, creating the local group conversation before onAsyncEnd
		// reads the new id from results[0].
		commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener() {
			
			@Override
			public void onDataParser(String jsonObject) {
				JsonResultBean jsonResultBean = ResultUtil.parserJson(jsonObject);
				// If the call fails or the result has no "gchat" object, no conversation is
				// created and no id is set.
				if(jsonResultBean.isSuccess()){
					try {
						JSONObject json = new JSONObject(jsonResultBean.getResult());
						if(json.has("gchat")){
							json=json.getJSONObject("gchat");
							String id = json.getString("id");
							Conversation conversation = new Conversation();
							conversation.setGroup(true);
							conversation.setIcon("");
							conversation.setName(name+"的群");
							conversation.setId(id);
							IMManager.getInstance().createConversation(conversation);
							commonParser.setActivityResult(id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>(){
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
			}

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				// Opens the group chat only when an id came back: chatType 2, the new id as
				// conversation_id, and CLEAR_TOP so a ChatActivity already on the stack is reused.
				if(results!=null&&results[0]!=null){
					Intent intent = new Intent(getActivity(),ChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatType", 2);
					intent.putExtra("conversation_id", (String)results[0]);
					intent.putExtra("nickname", name+"的群");
					startActivity(intent);
					finish();
				}
			}
		});

	}
	
	/**
	 * Each added cid is sent with flag 1 and each removed cid with flag -1; for example, adding a
	 * and removing b sends users [{"id":"a","flag":1},{"id":"b","flag":-1}] under gchat id
	 * mGroupId.
	 */
	private void editGroup(){
		final HashMap<String,HeaderNameInter> addhashMap=mContactsSelectAdapter.getAddMap();
		final HashMap<String,HeaderNameInter> deletehashMap=mContactsSelectAdapter.getDeleteMap();
		// Nothing was added or removed, so the request is skipped.
		if(addhashMap.isEmpty()&&deletehashMap.isEmpty()){
			ToastUtil.showMsg("请选择群组成员.");
			return;
		}
		Set<String> addSet=addhashMap.keySet();
		Set<String> deleteSet=deletehashMap.keySet();
		String[] addIds=new String[addhashMap.size()];
		String[] deleteIds=new String[deleteSet.size()];
		addSet.toArray(addIds);
		deleteSet.toArray(deleteIds);
		final CommonParser commonParser=new CommonParser(getActivity());
		JSONObject params=new JSONObject();
		JSONObject gchat=new JSONObject();
		JSONArray users=new JSONArray();
		try {
			for(String string:addIds){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", string);
				jsonObject.put("flag", 1);
				users.put(jsonObject);
			}
			for(String string:deleteIds){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", string);
				jsonObject.put("flag", -1);
				users.put(jsonObject);
			}
			gchat.put("id", mGroupId);
			params.put("gchat", gchat);
			params.put("users", users);
		} catch (JSONException e) {
		}
		commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>(){
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
			}

			// Fills users with added members first, then removed ones, so for 2 added and 1
			// removed, slots 0 to 1 hold additions and slot 2 the removal.
			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				String[] addIds=new String[addhashMap.size()];
				Set<String> addSet=addhashMap.keySet();
				Set<String> deleteSet=deletehashMap.keySet();
				User[] users=new User[addSet.size()+deleteSet.size()];
				addSet.toArray(addIds);
				String addName="";
				int i=0;
				for(String string:addIds){
					ContactListBean contactListBean=(ContactListBean) addhashMap.get(string);
					User user = new User();
					user.setId(contactListBean.getCid());
					user.setImage(contactListBean.getImageUrl());
					user.setTime(0L);
					user.setUsername(contactListBean.getShowName());
					// Joins added names with commas, for example "A" then "A,B", for the system
					// message.
					if (TextUtils.isEmpty(addName)) {
						addName = contactListBean.getName();
					} else {
						addName += ("," + contactListBean.getName());
					}
					users[i]=user;
					mUsers.add(user);
					i++;
				}
				String[] deleteIds=new String[deletehashMap.size()];
				deleteSet.toArray(deleteIds);
				for(String string:deleteIds){
					ContactListBean contactListBean=(ContactListBean) deletehashMap.get(string);
					// Finds the removed member in mUsers by cid, records it and deletes it; break
					// stops after the first match, so j never walks past a removed index.
					for(int j=0;j<mUsers.size();j++){
						if(mUsers.get(j).getId().equals(contactListBean.getCid())){
							users[i]=mUsers.get(j);
							i++;
							mUsers.remove(j);
							break;
						}
					}
				}
				String systemMsg = getResources().getString(R.string.add_friend_into_group,
						SharedPrefrenceUtil.getInstance().getString("user_name"),addName);
				// Only additions produce a system message; copyOf with addIds.length keeps just
				// the leading added users.
				if(addIds.length>0){
					IMManager.getInstance().insertGroupSystemMessage(systemMsg, 1,
							mGroupId, mGroupChatName, mGroupIcon,true,Arrays.copyOf(users, addIds.length));
				}
				// The caller receives the updated mUsers under "users" with RESULT_OK.
				Intent intent = new Intent();
        		intent.putExtra("users", mUsers);
        		setResult(RESULT_OK, intent);
        		finish();
			}
		});
		// Posted after the end listener is set, so the response is handled by it.
		getFinalHttp().postJson(Constants.ServiceURL.URL_GROUP_CHAT_SETTING_EDIT, params, commonParser);
	}

	@Override
	protected void initView() {
		// The registered-contact map is used below to skip people already in the sorted list, so
		// nobody appears twice.
		Hashtable<String, ContactListBean> mapContacts = ContactManager
				.getInstance().getRegistContactsMap();
		ArrayList<ContactListBean> listBeans = ContactManager.getInstance()
				.getSortRegistContactList();
		mFinalBitmap=FinalBitmap.create(getActivity());
		setLeftAndRightButtonIsVisibale(true, true);
		setRightButtonName(R.string.sure);
		setBaseTitle(R.string.select_contacts);

		mTvAlert = (TextView) findViewById(R.id.tvAlert);
		mLiIndicator = (ListViewLetterIndicator) findViewById(R.id.liIndicator);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mListView = (ListView) findViewById(R.id.listView);
		mLinearLayout = (LinearLayout) findViewById(R.id.scroll_layout);
		mAddMap=new HashMap<String,HeaderNameInter>();
		mLocalIdMap=new HashSet<String>();
		mUsers=(ArrayList<User>) getIntent().getSerializableExtra("users");
		isOwner=getIntent().getBooleanExtra("owner", false);
		mGroupId=getIntent().getStringExtra("groupId");
		mGroupChatName=getIntent().getStringExtra(GROUP_NAME);
		mGroupIcon=getIntent().getStringExtra(GROUP_ICON);
		// The current user is left out of the selectable list and of mLocalIdMap.
		String myId = SharedPrefrenceUtil.getInstance().getString("user_id");
		if(mUsers!=null)
		for(User user:mUsers){
			// Each other member becomes a contact bean with a header letter and an end name (the
			// last character of its show name) for the icon; it is listed only if not already a
			// registered contact, but its id is always recorded.
			if(!user.getId().equals(myId)){
				ContactListBean contactsBean=user.toContactBean();
				HeaderCharUtil.setHeaderChar(contactsBean);
				contactsBean.setEndName(CheckUtil.getLastChar(contactsBean
						.getShowName())
						+ "");
				if(!mapContacts.containsKey(contactsBean.getCid()))
					listBeans.add(contactsBean);
				mLocalIdMap.add(user.getId());
			}
		}
		// An optional "contact" extra is preselected: it is listed if not registered, marked in
		// the adapter, and given a chip at the end of initView.
		ContactListBean contactListBean=(ContactListBean)getIntent().getSerializableExtra("contact");
		if(contactListBean!=null&&!mapContacts.containsKey(contactListBean.getCid())){
			listBeans.add(contactListBean);
		}
		mContactsSelectAdapter = new GroupUserSelectAdapter(getActivity());
		mContactsSelectAdapter.setShowColor(false);
		if(contactListBean!=null)
			mContactsSelectAdapter.addContact(contactListBean);
		// The adapter and the letter indicator share the same sorted list, so index jumps match
		// the rows.
		mContactListBeans = ListSort.sortContactList(listBeans);
		mViewHashMap=new HashMap<String,View>();
		mContactsSelectAdapter.setList(mContactListBeans);
		mListView.setAdapter(mContactsSelectAdapter);
		mContactsSelectAdapter.setLocalIds(mLocalIdMap);
		mLiIndicator.setData(mListView, mContactListBeans, mTvAlert);
		mContactsSelectAdapter.setOnCheckListener(new GroupUserSelectAdapter.OnCheckListener() {

			@Override
			public void onCheckClick(final ContactListBean contactListBean, boolean isCheck) {
				// Non-owners cannot change existing members, so the chips and button text stay
				// unchanged.
				if(mLocalIdMap.contains(contactListBean.getCid())&&!isOwner)
					return;
				if (isCheck) {
					addItemView(contactListBean);
					// Posted so the scroll runs after the new chip is laid out, keeping the newest
					// chip in view at the right end.
					mHorizontalScrollView.post(new Runnable() {
						@Override
						public void run() {
							mHorizontalScrollView.scrollTo(
									mLinearLayout.getWidth(), 0);
						}
					});
				} else {
					if (mViewHashMap.containsKey(contactListBean.getCid())) {
						View view = mViewHashMap.get(contactListBean.getCid());
						mLinearLayout.removeView(view);
						mViewHashMap.remove(contactListBean.getCid());
					}
					if (mAddMap.containsKey(contactListBean.getCid())) {
						mAddMap.remove(contactListBean.getCid());
					}
				}
				// With no chips the button shows the plain confirm text, otherwise the text with a
				// count.
				if (mViewHashMap == null || mViewHashMap.size() == 0) {
					String name = getActivity().getResources().getString(
							R.string.sure);
					((BaseTitleActivity) getActivity()).setRightButtonName(name);
				} else {
					setRightButtonText();
				}
			}
		});

		if(contactListBean!=null)
			addItemView(contactListBean);
	}
	
	/**
	 * Shows the confirm text alone with no chips, or with the chip count, for example "(3)" after
	 * three selections.
	 */
	private void setRightButtonText() {
		if (mViewHashMap.isEmpty()) {
			((BaseTitleActivity) getActivity()).setRightButtonName(getActivity()
					.getResources().getString(R.string.sure));
		}else{
			String name = getActivity().getResources().getString(R.string.sure) + "("
					+ mViewHashMap.size() + ")";
			((BaseTitleActivity) getActivity()).setRightButtonName(name);
		}
	}
	/**
	 * Builds a chip a quarter of the screen wide showing the contact's name and icon; tapping it
	 * removes the chip, deselects the cid in the adapter and refreshes the list and button.
	 */
	private void addItemView(final ContactListBean contactListBean){
		final View view = View.inflate(getActivity(),
				R.layout.select_contact_h_scroll_item, null);
		LinearLayout mItemLayout = (LinearLayout) view
				.findViewById(R.id.item_layout);
		TextView nameTextView = (TextView) view.findViewById(R.id.name_text);
		TextView iconTextView = (TextView) view
				.findViewById(R.id.contact_icon);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getScreenW() / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		mItemLayout.setLayoutParams(params);
		nameTextView.setText(contactListBean.getShowName());
		nameTextView.setGravity(Gravity.CENTER);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewHashMap.remove(contactListBean.getCid());
				mLinearLayout.removeView(view);
				mContactsSelectAdapter.removeId(contactListBean.getCid());
				mContactsSelectAdapter.notifyDataSetChanged();
				setRightButtonText();
			}
		});
		// Sets the placeholder color from the contact's color before display, since mConfig is
		// shared.
		mConfig.setDefaultContentColor(getResources().getColor(ColorUtil.getPhotoBgColor(contactListBean.getColor())));
		iconTextView.setText(contactListBean.getEndName()+"");
		// The end name serves as fallback text when the image URL gives no picture.
		mFinalBitmap.displayDefaultBackground(iconTextView,contactListBean.getImageUrl(),contactListBean.getEndName()+"",mConfig);
		mLinearLayout.addView(view);
		// Keyed by cid so the list callback and the chip's own click can find and remove this
		// view.
		mViewHashMap.put(contactListBean.getCid(), view);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
	
	/**
	 * Starts the analytics session and page timing, which onPause ends under the same TAG.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MessageGroupSelectActivity.this);
        MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MessageGroupSelectActivity.this);
        MobclickAgent.onPageEnd(TAG);
	}
}
