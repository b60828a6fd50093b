package com.cloud.addressbook.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.common.im.bean.Conversation;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 转发/分享时选最近会话的列表，点一行即带着要发的内容进入该会话
 */
public class ShareMessageListAdapter extends BaseViewAdapter<Conversation> {

	/** 0 转发图片（TransmitImageActivity），1 分享名片（ShareSuperContactActivity） */
	private int mTag;
	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;

	public ShareMessageListAdapter(Activity context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = mFinalBitmap.getRoundConfig();
	}

	/**
	 * Any value other than 1 is treated as image forwarding.
	 */
	public void setTag(int tag) {
		this.mTag = tag;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.shared_row_chat_history, null);
		view.setTag(new NewMessageListAdapter.ConversationHolder(view));
		return view;
	}

	@Override
	public void showByTag(Object tag, final int position, View convertView) {
		((NewMessageListAdapter.ConversationHolder) tag).show(mFinalBitmap, mConfig, getItem(position));
		// The listener is reset on every bind because rows are recycled; it rereads the item when
		// clicked.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toChat(getItem(position));
			}
		});
	}

	/**
	 * 同ShareContactCursorAdapter.intentContact：把要发的内容交给聊天页，关掉本页
	 */
	private void toChat(Conversation conversation) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("conversation_id", conversation.getId());
		intent.putExtra("nickname", conversation.getName());
		intent.putExtra("conversation_image", conversation.getIcon());
		// Group chats are marked with chatType 2; single chats instead pass the conversation id as
		// contactId.
		if (conversation.isGroup()) {
			intent.putExtra("chatType", 2);
		} else {
			intent.putExtra("contactId", conversation.getId());
		}
		// CLEAR_TOP with SINGLE_TOP reuses a chat screen already in the stack instead of stacking
		// a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Extras are copied from this page's intent before the page is finished.
		Intent from = getActivity().getIntent();
		if (mTag == 1) {
			intent.putExtra("shared_super_contact", true);
			intent.putExtra(getIntentValueTag(), from.getStringExtra(getIntentValueTag()));
		} else {
			intent.putExtra("msg_tag", from.getSerializableExtra("msg_tag"));
			intent.putExtra("image", from.getStringExtra("image"));
		}
		getActivity().finish();
		getActivity().startActivity(intent);
	}
}
