/*
 * Shows the locally saved group chats as a list, one row per GroupChatBean with a round avatar and
 * the group name, and opens the group chat screen when a row is tapped. getConvertView builds a
 * row and stores its ViewHolder as the view tag, and showByTag reads that tag back to bind the
 * item at a given position.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.modle.message.ChatActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 保存到本地群聊适配器
 */
public class SaveGroupAdapter extends BaseViewAdapter<GroupChatBean> {
	private  FinalBitmap mFinalBitmap = FinalBitmap.create(getActivity());
	private BitmapDisplayConfig mConfig;
	
	public SaveGroupAdapter(Activity context) {
		super(context);
		// One display config serves every row, so the round-icon setting applies to all group
		// avatars loaded through mFinalBitmap.
		mConfig = new BitmapDisplayConfig(context);
	    mConfig.setRoundIcon(true);
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.save_group_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.groupIcon = (ImageView) view.findViewById(R.id.group_icon);
		viewHolder.groupName = (TextView)view.findViewById(R.id.group_name);
		view.setTag(viewHolder);
		return view;
	}

	
	
	@Override
	public void showByTag(Object object, int position, View view) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		final GroupChatBean imMessage = getItem(position);
		//群头像
		if(!TextUtils.isEmpty(imMessage.getImage()) && !imMessage.getImage().equals("null")){
			mFinalBitmap.display(viewHolder.groupIcon, imMessage.getImage(), mConfig);
		}else{
			viewHolder.groupIcon.setImageResource(R.drawable.group_default_icon);
		}
		//群名称
		viewHolder.groupName.setText(imMessage.getName());
		// The listener is replaced on every bind because rows are recycled, and it captures this
		// position's bean, so a reused view never opens the group it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// 2 = 群聊
				intent.putExtra("chatType", 2);
				intent.putExtra("conversation_id", imMessage.getId());
				intent.putExtra("nickname", imMessage.getName());
				intent.putExtra("conversation_image", imMessage.getImage());
				getActivity().startActivity(intent);
			}
		});
	}

	private class ViewHolder {
		private ImageView groupIcon;
		private TextView groupName;
	}

}
