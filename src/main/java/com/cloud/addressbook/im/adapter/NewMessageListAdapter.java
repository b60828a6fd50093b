package com.cloud.addressbook.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.message.MessageFragment;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtils;
import com.common.im.bean.Conversation;
import com.common.im.bean.IMGroupTypeMessage;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMServiceMessageBean;
import com.common.im.bean.IMTextMessageBean;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import java.util.Date;

/**
 * 消息页的会话列表：头像、名字、最后一条消息、时间和未读数
 */
public class NewMessageListAdapter extends BaseViewAdapter<Conversation> {

	private FinalBitmap mFinalBitmap;
	private BitmapDisplayConfig mConfig;
	private MessageFragment mFragment;

	public NewMessageListAdapter(Activity context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(context);
		mConfig = mFinalBitmap.getRoundConfig();
	}

	/**
	 * Optional; without a fragment, invalidation only refreshes the list.
	 */
	public void setFragment(MessageFragment fragment) {
		this.mFragment = fragment;
	}

	/**
	 * 会话被删除后列表会整体刷新，同时让消息页按条数切换空页面
	 */
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		if (mFragment != null) {
			mFragment.showDataPage();
		}
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.row_chat_history, null);
		// showByTag reads the holder back from this tag on every bind.
		view.setTag(new ConversationHolder(view));
		return view;
	}

	@Override
	public void showByTag(Object tag, int position, View convertView) {
		((ConversationHolder) tag).show(mFinalBitmap, mConfig, getItem(position));
	}

	/**
	 * 会话一行的控件，ShareMessageListAdapter也用它
	 */
	static class ConversationHolder {
		final TextView icon;
		final TextView name;
		final TextView message;
		final TextView time;
		final TextView unread;

		ConversationHolder(View view) {
			icon = (TextView) view.findViewById(R.id.avatar_tv);
			name = (TextView) view.findViewById(R.id.name_tv);
			message = (TextView) view.findViewById(R.id.message_tv);
			time = (TextView) view.findViewById(R.id.time_tv);
			unread = (TextView) view.findViewById(R.id.unread_msg_number);
		}

		/** 单聊优先用本地联系人的名字和头像 */
		void show(FinalBitmap finalBitmap, BitmapDisplayConfig config, Conversation conversation) {
			// Groups never look up a local contact; a single chat uses its conversation id as the
			// registered contact key.
			ContactListBean contact = conversation.isGroup() ? null
					: ContactManager.getInstance().getRegisterContact(conversation.getId());
			String showName = contact != null ? contact.getShowName() : conversation.getName();
			name.setText(showName);
			// The config is shared by all rows, so the placeholder color is set before every
			// display; with no contact, color index 0 is used.
			config.setDefaultContentColor(icon.getResources().getColor(
					ColorUtil.getPhotoBgColor(contact != null ? contact.getColor() : 0)));
			// Without a contact the image comes from the conversation; the placeholder text is the
			// last character of the shown name.
			finalBitmap.displayDefaultBackground(icon, contact != null ? contact.getImageUrl() : conversation.getIcon(),
					new StringBuilder().append(CheckUtil.getLastChar(showName)).toString(), config);
			message.setText(getSummary(conversation.getLastMessageBean()));
			// A time of zero or less shows no timestamp.
			time.setText(conversation.getTime() > 0 ? DateUtils.getTimestampString(new Date(conversation.getTime())) : "");
			// The row layout may lack this view, in which case the unread count is skipped.
			if (unread != null) {
				unread.setText(String.valueOf(conversation.getUnReadCount()));
				unread.setVisibility(conversation.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
			}
		}

		/** 最后一条消息的摘要，各类型的写法同通知栏 */
		private static String getSummary(IMMessageBean message) {
			// Typed beans are matched before the type code; null or unknown types give an empty
			// summary, and codes 4 and 6 share one label.
			if (message == null) {
				return "";
			} else if (message instanceof IMTextMessageBean) {
				return ((IMTextMessageBean) message).getText();
			} else if (message instanceof IMServiceMessageBean) {
				return ((IMServiceMessageBean) message).getMsgtitle();
			} else if (message instanceof IMGroupTypeMessage) {
				return ((IMGroupTypeMessage) message).getGroupTypeContent();
			}
			switch (message.getType()) {
			case 2:
				return "[图片]";
			case 3:
				return "[语音]";
			case 4:
			case 6:
				return "[名片]";
			case 5:
				return "[位置]";
			default:
				return "";
			}
		}
	}
}
