/*
 * Shows a swipeable birthday list in which some rows are pending birthday changes and the rest are
 * suggestions. Each row shows a name, an icon, a formatted birthday and a lunar or solar mark, and
 * a header appears on the first row and where the birthupdate flag switches. Change rows get an
 * update button that posts the birthday and then writes it into the local contact or reminder
 * store; other rows open BirthdayActivity. Swipe delete posts a removal request, and after either
 * request the row is removed by identity and the header's change count is lowered.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.manager.BirthRemindManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.BirthRemindBean;
import com.cloud.addressbook.modle.bean.ContactBirthdayBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.contactscard.BirthdayActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.daimajia.swipe.SwipeLayout;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListAdapter extends BaseSwipeViewAdapter<ContactBirthdayBean>{

	private FinalBitmap mFinalBitmap;
	private FinalHttp mFinalHttp;
	private Fragment mFragment;
	
	/**
	 * The signed-in user id, read once from preferences under "user_id"; it prefixes the key of
	 * the per-user alarm id counter.
	 */
	private String contactId;
	/**
	 * Number of pending birthday changes shown in the first header; it is set from outside and
	 * lowered by one, never below zero, after a change row is updated or deleted.
	 */
	private int mBirthdayChangeCount;
	
	
	public int getmBirthdayChangeCount() {
		return mBirthdayChangeCount;
	}

	public void setmBirthdayChangeCount(int mBirthdayChangeCount) {
		this.mBirthdayChangeCount = mBirthdayChangeCount;
	}

	public RecommendListAdapter(Activity context, Fragment fragment) {
		super(context);
		mFinalBitmap = FinalBitmap.create(getActivity());	
		mFinalHttp= new FinalHttp(getActivity());
		mFragment = fragment;
		contactId = SharedPrefrenceUtil.getInstance().getString("user_id");
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Final, so every listener below acts on this bean and not on whatever row later sits at
		// this position.
		final ContactBirthdayBean contactListBean = getItem(position);
		holder.nameView.setText(contactListBean.getShowName());
		holder.iconView.setBackgroundResource(ColorUtil.getBgRes(contactListBean.getColor()));
		mFinalBitmap.displayDefaultBackground(holder.iconView, contactListBean.getImageUrl(), CheckUtil.getLastChar(contactListBean.getShowName())+"", mFinalBitmap.getRoundConfig());
		holder.birthdayView.setText(formatBirthday(contactListBean.getBirthday(), contactListBean.getBirthflag()));
		// The lunar icon shows when the first flag from checkDetailMask is set, otherwise the
		// solar one.
		boolean[] masks = CheckUtil.checkDetailMask(contactListBean.getBirthflag());
		if(masks[0]){
			holder.solarView.setImageResource(R.drawable.lunar);
		}else{
			holder.solarView.setImageResource(R.drawable.solar);
		}
		
		// Row 0 always gets a header: the change-count title for a change row, "你也可能认识" otherwise.
		// A later row gets the "你也可能认识" header only when its birthupdate differs from the previous
		// row's, so flags true,true,false give headers at rows 0 and 2.
		if(position==0 && contactListBean.getBirthupdate()){
			holder.actionText.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.actionText.setText("发现生日日期变动("+mBirthdayChangeCount+")");
		}else if(position==0 && !contactListBean.getBirthupdate()){
			holder.actionText.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.actionText.setText("你也可能认识");
		}else if(position!=0 && (contactListBean.getBirthupdate() !=getItem(position-1).getBirthupdate())){
			holder.actionText.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.actionText.setText("你也可能认识");
		}else{
			// Hidden explicitly because a recycled view may still show a header from its last
			// binding.
			holder.actionText.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		
		if(contactListBean.getBirthupdate()){
			// Cleared because the recycled surface may still hold the BirthdayActivity listener
			// from an earlier binding.
			holder.swipeLayout.getSurfaceView().setOnClickListener(null);
			holder.updataBtn.setVisibility(View.VISIBLE);
			holder.rightArrow.setVisibility(View.GONE);
			holder.updataBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonParser commonParser = new CommonParser(getActivity());
					// Runs after the update post returns data: a bean with an id updates the
					// cached contact through ContactManager; one without an id updates its birth
					// reminder if it exists, or adds it with a new alarm id.
					commonParser.setBackgroundDataListener(new AsyncAjax.OnBackGroundDataListener(){

						@Override
						public void onDataParser(String jsonStr) {
							if(!TextUtils.isEmpty(contactListBean.getId())){
								ContactListBean contactListBean2 = ContactManager.getInstance().getContactById(contactListBean.getId());
								contactListBean2.setBirthday(contactListBean.getBirthday());
								contactListBean2.setBirthflag(contactListBean.getBirthflag());
								ContactManager.getInstance().modifyContact(contactListBean2, getActivity());	
							}else{
								BirthRemindBean remindBean = contactListBean.getBirthRemindBean();
								if (BirthRemindManager.getInstance().isExist(remindBean)) {
									BirthRemindManager.getInstance().updataRemindBean(getActivity(), remindBean);
								} else {
									// The per-user counter is incremented before use, so a stored
									// 4 gives this reminder alarm id 5, and 5 is saved for the
									// next one.
									int tempCount = SharedPrefrenceUtil.getInstance().getInt(contactId + "ring_count_id");
									tempCount++;
									remindBean.setAlarmIdFlag(tempCount);
									BirthRemindManager.getInstance().addRemindBean(getActivity(), remindBean);
									SharedPrefrenceUtil.getInstance().setInt(contactId+"ring_count_id", tempCount);
								}
								ContactManager.getInstance().notifyListener(getActivity(), 0, null);
							}
						}
					});
					commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>(){

						@Override
						public void onAsyncEnd(String jsonStr, Object[] object, int resultType) {
							// The count stops at zero, so extra callbacks cannot make it negative.
							if(mBirthdayChangeCount!=0){
								mBirthdayChangeCount--;
							}
							// Found by identity; if the list was replaced in the meantime the bean
							// is missing and no row is removed.
							int index = indexOfItem(contactListBean);
							if(index >= 0){
								removeItem(index);
							}
							notifyDataSetInvalidated();
						}

						// A failed request leaves the row and the count unchanged.
						@Override
						public void onFailure(Throwable t, int errorNo,
								String errorMsg, int resultType) {
							
						}
						
					});
					JSONObject jsonObject = new JSONObject();
					try {
						// The server key depends on cid: a non-empty cid is sent as "uid",
						// otherwise the id is sent as "id".
						if(TextUtils.isEmpty(contactListBean.getCid())){
							jsonObject.put("id", contactListBean.getId());
						}else{
							jsonObject.put("uid", contactListBean.getCid());
						}
						jsonObject.put("birthday", contactListBean.getBirthday());
						jsonObject.put("birthflag", contactListBean.getBirthflag());
						jsonObject.put("bdalarm", contactListBean.getBdalarm());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mFinalHttp.postJson(Constants.ServiceURL.URL_UPDATA_BIRTHDAY, jsonObject, commonParser);
				}
			});
		}else{
			// Rows without a pending change open BirthdayActivity through the fragment with
			// request code 10, so the result is delivered to the fragment.
			holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BirthdayActivity.class);
					intent.putExtra(getIntentTag(), 10);
					intent.putExtra(getIntentValueTag(), contactListBean);
					mFragment.startActivityForResult(intent, 10);
				}
			});
			
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.updataBtn.setVisibility(View.GONE);
		}
		
		
		
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonParser commonParser = new CommonParser(getActivity());
				// Delete sends a one-element array, and its key rule is the reverse of the
				// update's: a non-empty id goes as "id", otherwise cid goes as "uid".
				JSONArray jsonArray = new JSONArray();
				try {
					JSONObject jsonObject = new JSONObject();
					if(TextUtils.isEmpty(contactListBean.getId())){
						jsonObject.put("uid", contactListBean.getCid());
					}else{
						jsonObject.put("id", contactListBean.getId());
					}
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>(){

					@Override
					public void onAsyncEnd(String jsonStr, Object[] object, int resultType) {
						ContactBirthdayBean contactlist = contactListBean;
						int index = indexOfItem(contactlist);
						if(index >= 0){
							// Only change rows count toward mBirthdayChangeCount, so deleting a
							// suggestion leaves it unchanged.
							if(contactlist.getBirthupdate() && mBirthdayChangeCount!=0){
								mBirthdayChangeCount--;
							}
							removeItem(index);
						}
						// Closes any swiped-open row before the list is redrawn.
						closeAllItems();
						notifyDataSetInvalidated();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String errorMsg, int resultType) {
						
					}
					
				});
				mFinalHttp.postJsonArray(Constants.ServiceURL.URL_BIRTHDAY_DELETE, jsonArray, commonParser);
			}
		});
	}
	
	/**
	 * Builds "M月D日" from the birthday string. When the second checkMask flag is set, the string is
	 * read as month-day and parsed, so "03-07" gives "3月7日"; otherwise it is read as
	 * year-month-day with the parts kept as written, so "1990-03-07" gives "03月07日".
	 */
	private String formatBirthday(String birthday,int flag){
		String result;
		boolean masks[] = CheckUtil.checkMask(flag);
		if(masks[1]){
			String s[] = birthday.split("-");
			int month = Integer.valueOf(s[0]);
			int day = Integer.valueOf(s[1]);
			result = month + "月" + day + "日";
		}else{
			String s[] = birthday.split("-");
			result = s[1] + "月" + s[2] + "日";
		}
		return result;
	}
	
	/**
	 * Linear search comparing references rather than equals, so only the exact bean captured at
	 * bind time matches; returns -1 when it is absent.
	 */
	private int indexOfItem(ContactBirthdayBean bean){
		for(int i = 0; i < getCount(); i++){
			if(getItem(i) == bean){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public int bindSwipeItemId(int position) {
		return R.id.swipe_item_holder;
	}

	@Override
	public View bindSwipeItemView(int position, ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.recommend_list_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (TextView) view.findViewById(R.id.user_icon);
		holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_item_holder);
		holder.birthdayView = (TextView) view.findViewById(R.id.birthday);
		holder.nameView = (TextView) view.findViewById(R.id.user_name);
		holder.solarView = (ImageView) view.findViewById(R.id.solar_icon);
		holder.deleteView = (TextView) view.findViewById(R.id.delete_tv);
		holder.updataBtn = (Button) view.findViewById(R.id.updata_btn);
		holder.rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		holder.actionText = (TextView) view.findViewById(R.id.action_text);
		holder.line = view.findViewById(R.id.line);
		view.setTag(holder);
		return view;
	}
	
	private class ViewHolder {
		private TextView iconView;
		private TextView nameView;
		private TextView birthdayView;
		private ImageView solarView;
		private TextView deleteView;
		private Button updataBtn;
		private SwipeLayout swipeLayout;
		private ImageView rightArrow;
		private TextView actionText;
		private View line;
	}

}
