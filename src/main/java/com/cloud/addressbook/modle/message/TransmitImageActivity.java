/*
 * Lets the user choose where to forward an image. The list shows the current conversations from
 * IMManager, minus any whose last message has type 1. A conversation with no last message is kept.
 * The contact row opens TransmitImageToContactActivity and passes on this screen's "msg_tag" and
 * "image" extras.
 */
package com.cloud.addressbook.modle.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.im.adapter.ShareMessageListAdapter;
import com.cloud.addressbook.im.manager.IMManager;
import com.common.im.bean.Conversation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TransmitImageActivity extends BaseTitleActivity implements
		View.OnClickListener {

	protected static final String TAG = TransmitImageActivity.class
			.getSimpleName();

	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.transmit_image_layout);
	}

	private LinearLayout mContactLayout;
	private ListView mListView;
	private ShareMessageListAdapter mNewMessageListAdapter;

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

		mContactLayout.setOnClickListener(this);

		mNewMessageListAdapter = new ShareMessageListAdapter(getActivity());
		mNewMessageListAdapter.setTag(0);
		List<Conversation> conversation = IMManager.getInstance()
				.getConversation();
		List<Conversation> listConversations = new ArrayList<Conversation>();
		// Filters into a new list, leaving IMManager's list untouched. A conversation whose last
		// message has type 1 is dropped; one with type 2, or with no last message, is kept.
		for (int i = 0; i < conversation.size(); i++) {
			Conversation bean = conversation.get(i);
			// skip conversations whose last message is a system message (a cleared one has none)
			if (bean.getLastMessageBean() == null || bean.getLastMessageBean().getType() != 1) {
				listConversations.add(bean);
			}

		}
		mNewMessageListAdapter.setList(listConversations);
		mListView.setAdapter(mNewMessageListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_layout:
			Intent intent = new Intent(getActivity(),
					TransmitImageToContactActivity.class);
			// Both extras are forwarded as they came in: "msg_tag" as a serializable and "image"
			// as a string.
			intent.putExtra("msg_tag", getActivity()
					.getIntent().getSerializableExtra("msg_tag"));
			intent.putExtra("image", getIntent().getStringExtra("image"));
			startActivity(intent);
			break;

		// Only contact_layout has this listener, so every other id falls through with no action.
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
