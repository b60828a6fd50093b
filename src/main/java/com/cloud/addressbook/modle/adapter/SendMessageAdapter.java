/*
 * Lists messages sent to a contact, each with the current user's avatar, an optional timestamp and
 * a failure icon. The avatar path and user name are read from shared preferences once, in the
 * constructor. Tapping a failed message's status icon hands that message to the ReSendMessage
 * callback that the caller registered.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.modle.bean.MessageBean;
import com.cloud.addressbook.util.DateUtils;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class SendMessageAdapter extends BaseViewAdapter<MessageBean>{
	private String mUserIconPath;
	private FinalBitmap mFinalBitmap;
	private String mUserName;
	public SendMessageAdapter(Activity context) {
		super(context);
		// Read once here; later changes to the stored icon or name are not seen by this adapter.
		mUserIconPath=SharedPrefrenceUtil.getInstance().getString("icon_path");
		mFinalBitmap=FinalBitmap.create(getActivity());
		mUserName=SharedPrefrenceUtil.getInstance().getString("user_name");
	}
	private ReSendMessage reSendMessage;
	public void setReSendMessage(ReSendMessage reSendMessage) {
		this.reSendMessage = reSendMessage;
	}
	@Override
	public View getConvertView(ViewGroup parent) {
		View converView=View.inflate(getActivity(), R.layout.send_message_to_unknow_person_item, null);
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.contentTextView=(TextView) converView.findViewById(R.id.tv_chatcontent);
		viewHolder.imageView=(TextView) converView.findViewById(R.id.iv_userhead);
		viewHolder.timeTextView=(TextView) converView.findViewById(R.id.timestamp);
		viewHolder.statusImageView=(ImageView) converView.findViewById(R.id.msg_status);
		converView.setTag(viewHolder);
		return converView;
	}
	@Override
	public void showByTag(Object viewHolder, int position, View convertView) {
		final MessageBean messageBean=getItem(position);
		// The holder is taken from the convertView tag rather than from the passed viewHolder.
		ViewHolder holder=(ViewHolder) convertView.getTag();
		holder.contentTextView.setText(messageBean.getContent());
		// The first row always shows its timestamp; every later row shows or hides it based on
		// DateUtils.isCloseEnough against the previous message's time.
		if(position==0){
			holder.timeTextView.setText(DateUtils.getTimestampString(new Date(messageBean.getTime())));
			holder.timeTextView.setVisibility(View.VISIBLE);
		}else if(!DateUtils.isCloseEnough(messageBean.getTime(), getItem(position-1).getTime())){
			holder.timeTextView.setVisibility(View.GONE);
		}else{
			holder.timeTextView.setText(DateUtils.getTimestampString(new Date(messageBean.getTime())));
			holder.timeTextView.setVisibility(View.VISIBLE);
		}
	
		// Without an icon path the default background is drawn and filled with the last character
		// of the user name, e.g. "Name" gives "e".
		if(TextUtils.isEmpty(mUserIconPath)){
			mFinalBitmap.displayDefaultBackground(holder.imageView,mUserIconPath);
			// 没有头像时显示用户名的最后一个字
			if(!TextUtils.isEmpty(mUserName)){
				holder.imageView.setText(mUserName.substring(mUserName.length()-1));
			}
		}else{
			mFinalBitmap.display(holder.imageView,mUserIconPath);
		}
		// The status icon appears only for unsent messages, and a tap does nothing while no
		// callback is set.
		if(messageBean.isSuccess()){
			holder.statusImageView.setVisibility(View.GONE);
		}else{
			holder.statusImageView.setVisibility(View.VISIBLE);
			holder.statusImageView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(reSendMessage!=null){
						reSendMessage.reSend(messageBean);
					}
				}
			});
		}
	}
	private class ViewHolder{
		private TextView contentTextView;
		private TextView timeTextView;
		private TextView imageView;
		private ImageView statusImageView;
	}
	/**
	 * Implemented by the caller to retry sending the given message.
	 */
	public interface ReSendMessage{
		void reSend(MessageBean messageBean);
	}
}
