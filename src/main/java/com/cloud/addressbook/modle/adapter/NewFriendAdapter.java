/*
 * Binds new-friend request rows in a swipe-to-delete list, each with an add button and a give-card
 * button that are open or done according to bits of the item's state. getItemView inflates a row
 * and stores a ViewHolder as its tag; viewByTag fills the avatar, postscript, name and sex icon,
 * and getAllParam wires the two buttons and the row click. A long enough press on an open button
 * posts the item's id to the server through a shared FinalHttp and one of two parsers. Each
 * parser's listener is set once in the constructor and redraws the list when a response arrives.
 * Contacts added this way are collected in mContactListBeans and also handed to ContactManager.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.AddFriendsParser;
import com.cloud.addressbook.async.parser.GiveCardParser;
import com.cloud.addressbook.base.adapter.BaseDeleteAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.NewFriendBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendAdapter extends BaseDeleteAdapter<NewFriendBean> {
	
	private FinalBitmap mFinalBitmap;
	
	private FinalHttp mFinalHttp;
	
	/**
	 * Press timestamps shared by both buttons of every row: each ACTION_DOWN overwrites startTime,
	 * and the next ACTION_UP measures against it.
	 */
	private long startTime;
	
	private long endtime;
	
	//添加到通讯录的 userbean 集合
	private ArrayList<ContactListBean> mContactListBeans;
	
	/**
	 * One parser is reused for every add request; setParams gets the row's bean before each post.
	 */
	private AddFriendsParser mAddFriendsParser;
	
	private GiveCardParser mGiveCardParser;
	
	public NewFriendAdapter(final Activity context,ListView listView) {
		super(context,listView);
		mFinalBitmap = FinalBitmap.create(getActivity());
		mFinalHttp = new FinalHttp(getActivity());
		mContactListBeans = new ArrayList<ContactListBean>();
		mAddFriendsParser = new AddFriendsParser(getActivity());
		mGiveCardParser = new GiveCardParser(getActivity());
		
		// Runs for each add response: a non-null contact is kept for getContactListBeans, saved
		// through ContactManager and the list redrawn. A null result or a failure changes nothing.
		mAddFriendsParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<ContactListBean, Object>() {

			@Override
			public void onAsyncEnd(ContactListBean result, Object[] results,
					int tag) {

				if (result != null) {
					mContactListBeans.add(
							result
							);
					
					ContactManager.getInstance().addContact(result, getActivity()); 
					
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg,
					int tag) {
				
				
			}
			
		});
		
		// A give response only redraws the list; its result and any failure are ignored.
		mGiveCardParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

			@Override
			public void onAsyncEnd(String result, Object[] results, int tag) {
				
				notifyDataSetChanged();
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
			
		});
	}
	
	
	@Override
	protected void getAllParam(Object contentTag, Object deleleTag,
			final int position, final View view) {
		
		final ViewHolder viewHolder = (ViewHolder) contentTag;
		
		final NewFriendBean newFriendBean = getItem(position);
		
		// Index 0 gates the give button and index 1 the add button, as split by checkDetailMask;
		// for a state of 2 only the add button is wired.
		final boolean[] masks = checkDetailMask(newFriendBean.getState());
		
		if (masks[1]) {
			viewHolder.addButton.setVisibility(View.VISIBLE);
			viewHolder.addButton.setBackgroundResource(R.drawable.add_card_drawable);
			// ACTION_DOWN records the time and points the inherited gesture listener at this row
			// and view. ACTION_UP sends the request only if at least 70 ms have passed, so a tap
			// down at 1000 and up at 1040 sends nothing. Every event is also fed to the gesture
			// detector and consumed by returning true.
			viewHolder.addButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
						startTime = System.currentTimeMillis();
						
						mViewOnGestureListener.setTag(position);
						
						mViewOnGestureListener.setView(view);
						
						break;
					case MotionEvent.ACTION_UP:
						endtime = System.currentTimeMillis();

						if ((endtime - startTime) >= 70) {
							
							if (masks[1]) {
								
								JSONObject jsonObject = new JSONObject();
								
								try {
									jsonObject.put("id", newFriendBean.getId());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The request body carries only the item id, while setParams hands
								// the whole bean to the parser before the post.
								mAddFriendsParser.setParams(0, newFriendBean);
								mFinalHttp.postJson(Constants.ServiceURL.URL_ADD_FRIEND_CONTACTS, jsonObject,  mAddFriendsParser);
							}
						}

						break;

					default:
						break;
					}
					
					mGestureDetector.onTouchEvent(event);
					
					return true;
				}
			});
			viewHolder.addButton.setText(R.string.add_ta);
		}
		else
		{
			// Clears any listener left from an earlier binding of this view, so a done item cannot
			// send a request.
			viewHolder.addButton.setOnTouchListener(null);
			viewHolder.addButton.setText("已加名片");
			viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.addButton.setBackgroundResource(R.drawable.add_card_press);
		}
		
		if(masks[0])
		{
			viewHolder.giveButton.setText(R.string.give_ta);
			viewHolder.giveButton.setBackgroundResource(R.drawable.add_card_drawable);
			viewHolder.giveButton.setVisibility(View.VISIBLE);
			
			// Applies the same 70 ms press rule as the add button, but posts to the give-card
			// endpoint with the give parser.
			viewHolder.giveButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
						startTime = System.currentTimeMillis();
						
						mViewOnGestureListener.setTag(position);
						
						mViewOnGestureListener.setView(view);
						
						break;
					case MotionEvent.ACTION_UP:
						endtime = System.currentTimeMillis();

						if ((endtime - startTime) >= 70) {
							
							if (masks[0]) {
								
								JSONObject jsonObject = new JSONObject();
								
								try {
									jsonObject.put("id", newFriendBean.getId());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mGiveCardParser.setParams(0, newFriendBean);
								mFinalHttp.postJson(Constants.ServiceURL.URL_GIVE_TO_CONTACTS, jsonObject, mGiveCardParser);
							}
						}
						break;

					default:
						break;
					}
					
					mGestureDetector.onTouchEvent(event);
					
					return true;
				}
			});
		}
		else
		{
			viewHolder.giveButton.setOnTouchListener(null);
			viewHolder.giveButton.setText("已给名片");
			viewHolder.giveButton.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.giveButton.setBackgroundResource(R.drawable.add_card_press);
		}
		
		if (!masks[1] && !masks[0]) {
			viewHolder.giveButton.setText("已给名片");
			viewHolder.giveButton.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.giveButton.setBackgroundResource(R.drawable.add_card_press);
			viewHolder.addButton.setText("已加名片");
			viewHolder.addButton.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.addButton.setBackgroundResource(R.drawable.add_card_press);
		}
		
		// A tap on the row opens the contact page for this user id, passing the item's color as an
		// int extra.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent_giveInfo = new Intent(getActivity(), ContactInfoActivity.class);
				intent_giveInfo.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
				intent_giveInfo.putExtra("userId", newFriendBean.getId());
				intent_giveInfo.putExtra("int_value_key", newFriendBean.getColor());
				getActivity().startActivity(intent_giveInfo);
			}
		});
	}
	
	/**
	 * Returns the adapter's own list of added contacts, not a copy, so changes made by callers
	 * show here too.
	 */
	public ArrayList<ContactListBean> getContactListBeans(){
		return mContactListBeans;
	}
	
	private  class ViewHolder {

		private TextView nameTextView;

		private TextView signature;

		private TextView icon;

		private ImageView sexImageView;

		private Button addButton;
		
		private Button giveButton;

	}
	
	/**
	 * Splits a state into flags: bit 1 goes to index 0, bit 2 to index 1 and bit 4 to index 2. For
	 * example, 5 gives true, false, true and 0 gives all false; higher bits are ignored.
	 */
	public static synchronized boolean[] checkDetailMask(int mask){
        boolean[] maskMark = new boolean[3]; 
        
        if(maskCode(mask, 1)){
            maskMark[0] = true;
        }
        if(maskCode(mask, 2)){
            maskMark[1] = true;
        }
        
        if (maskCode(mask, 4)) {
        	maskMark[2] = true;
		}
        
        return maskMark;
    }
    
    /**
     * True when any bit of code is also set in mask.
     */
    private static boolean maskCode(int mask,int code){
        return (mask&code) != 0;
    }


	@Override
	protected void editAction(int position) {
		
	}


	@Override
	protected void viewByTag(Object object, int position) {
		
		NewFriendBean newFriendBean = getItem(position);
		
		ViewHolder viewHolder = (ViewHolder)object;
		
		// Items without an image URL get the default drawable; otherwise FinalBitmap loads the
		// image with its round display config.
		if (TextUtils.isEmpty(newFriendBean.getImage())) {
			viewHolder.icon.setBackgroundResource(R.drawable.default_user_icon);
		}
		else {
			mFinalBitmap.display(viewHolder.icon, newFriendBean.getImage(),  mFinalBitmap.getRoundConfig());
		}
		viewHolder.signature.setText(newFriendBean.getPostscript());
		viewHolder.nameTextView.setText(newFriendBean.getUsername0());

		// Sex 1 and 2 each pick an icon; any other value hides the icon.
		if (newFriendBean.getSex() == 1) {
			viewHolder.sexImageView.setVisibility(View.VISIBLE);
			viewHolder.sexImageView.setImageResource(R.drawable.men);
		} else if (newFriendBean.getSex() == 2) {
			viewHolder.sexImageView.setVisibility(View.VISIBLE);
			viewHolder.sexImageView.setImageResource(R.drawable.women);
		} else {
			viewHolder.sexImageView.setVisibility(View.GONE);
		}
	}


	@Override
	protected View getItemView() {
		
		// The holder stored as the view tag is what getAllParam and viewByTag cast back to
		// ViewHolder.
		View view = View.inflate(getActivity(), R.layout.new_friend_layout_item, null);
		
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.icon = (TextView) view.findViewById(R.id.icon);
		
		viewHolder.signature = (TextView) view.findViewById(R.id.signature);
		
		viewHolder.nameTextView = (TextView) view.findViewById(R.id.name);
		
		viewHolder.sexImageView = (ImageView) view.findViewById(R.id.sex);
		
		viewHolder.addButton = (Button) view.findViewById(R.id.btn_add);
		
		viewHolder.giveButton = (Button) view.findViewById(R.id.give_button);

		view.setTag(viewHolder);

		return view;
	}
}
