/*
 * Lists recent chat conversations as share targets and offers a contact entry that forwards the
 * incoming value to TransmitImageToContactActivity. initView reads the conversations from
 * IMManager, drops those whose last message has type 1, and gives the rest to the adapter.
 * loadConversationsWithRecentChat wraps each conversation in an IMMessage, preferring
 * registered-contact data for the name, icon and company. It sets the pinned flag from IMCache,
 * then orders the list with sortConversationByLastChatTime. Analytics page tracking is started in
 * onResume and ended in onPause under TAG.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.im.adapter.ShareMessageListAdapter;
import com.cloud.addressbook.im.bean.IMMessage;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.message.TransmitImageToContactActivity;
import com.common.im.bean.Conversation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareSuperContactActivity extends BaseTitleActivity implements View.OnClickListener {

	protected static final String TAG = ShareSuperContactActivity.class.getSimpleName();

	/** 原云信聊天 */
	private ShareMessageListAdapter mNewMessageListAdapter;
	private LinearLayout mContactLayout;
	private ListView mListView;

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.transmit_image_layout);
	}

	@Override
	protected void leftButtonClick() {

	}

	@Override
	protected void rightButtonClick() {
	}

	@Override
	protected void initView() {

		mContactLayout = (LinearLayout) findViewById(R.id.contact_layout);
		mListView = (ListView) findViewById(R.id.listView);

		// Handled by onClick in this class, which reacts only to this layout's id.
		mContactLayout.setOnClickListener(this);

		// 云信联系人
		List<Conversation> conversation = IMManager.getInstance().getConversation();

		mNewMessageListAdapter = new ShareMessageListAdapter(getActivity());

		//过滤系统消息
		List<Conversation> listConversations = new ArrayList<>();
		for (int i = 0; i < conversation.size(); i++) {
			Conversation bean = conversation.get(i);
			// Calling getType here assumes every conversation has a last message bean; a null one
			// would throw.
			if(bean.getLastMessageBean().getType() != 1){
				listConversations.add(bean);
			}
		}

		mNewMessageListAdapter.setList(listConversations);
		mNewMessageListAdapter.setTag(1);
		mListView.setAdapter(mNewMessageListAdapter);
	}

	/**
	 * 获取显示在会话列表的会话（最近联系人的会话）
	 *
	 */
	private List<IMMessage> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		List<Conversation> conversations = IMManager.getInstance().getConversation();
		// Each conversation yields exactly one IMMessage, so the result has the same size and,
		// before sorting, the same order as the conversations.
		List<IMMessage> conversationList = new ArrayList<>();

		for (Conversation conversation : conversations) {
			IMMessage imMessage = new IMMessage();

			imMessage.setEmConversation(conversation);
			// Registered-contact data takes priority; only when no registered contact matches the
			// conversation id do the conversation's own icon and name fill in.
			ContactListBean cacheBean = ContactManager.getInstance().getRegisterContact(conversation.getId());

			if (cacheBean != null) {
				String name = cacheBean.getShowName();

				imMessage.setIcon(cacheBean.getImageUrl());
				imMessage.setNikename(name);
				imMessage.setContactId(conversation.getId());

				imMessage.setEmConversation(conversation);
				imMessage.setCompany(cacheBean.getCompany());
			} else {
				// Group and one-to-one conversations are filled identically, from the conversation
				// itself, with no company set.
				if (conversation.isGroup()) {
					imMessage.setIcon(conversation.getIcon());
					imMessage.setNikename(conversation.getName());
					imMessage.setContactId(conversation.getId());
					imMessage.setEmConversation(conversation);
				} else {
					imMessage.setIcon(conversation.getIcon());
					imMessage.setNikename(conversation.getName());
					imMessage.setContactId(conversation.getId());
					imMessage.setEmConversation(conversation);
				}

			}
			// 置顶
			imMessage.setTop(IMCache.getInstance().isTopGroup(conversation.getId()));
			conversationList.add(imMessage);
		}

		sortConversationByLastChatTime(conversationList);
		return conversationList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 *
	 *
	 */
	private void sortConversationByLastChatTime(List<IMMessage> conversationList) {
		Collections.sort(conversationList, new Comparator<IMMessage>() {
			@Override
			public int compare(final IMMessage con1, final IMMessage con2) {

				// If con1 is pinned, the result stays -1, putting con1 first. Otherwise the later
				// time sorts first: with con1 at 100 and con2 at 200 the result is 1, so con2 goes
				// ahead; equal times give 0, and an earlier con2 gives -1.
				int flag = -1;
				long con2Time = con2.getEmConversation().getTime();
				long con1Time = con1.getEmConversation().getTime();
				if (!con1.isTop()) {
					if (con1.isTop() && con1.isTop() == con2.isTop()) {
						flag = 0;
					} else if (con2Time == con1Time) {
						flag = 0;
					} else if (con2Time > con1Time) {
						flag = 1;
					}
				}
				return flag;

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.contact_layout:
			Intent intent = new Intent(getActivity(), TransmitImageToContactActivity.class);
			// Marks the target screen as opened from this shared-contact flow.
			intent.putExtra("shared_super_contact", true);
			String value = getIntent().getStringExtra(getIntentValueTag());
			// The incoming intent must carry a string under the value tag; constructing a String
			// from null throws a NullPointerException.
			String string = new String(value);
			intent.putExtra("intentValue", string);

			startActivity(intent);
			break;

		default:

			break;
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
}
