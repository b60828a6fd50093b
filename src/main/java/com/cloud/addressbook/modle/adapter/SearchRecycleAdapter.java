/*
 * Drives the search-results list, which mixes letter headers, title rows, contact rows and
 * message-match rows, and opens the matching screen when a row is tapped. getView picks the row
 * layout from each item's own item type. Type 0 rows are built by getConvertView and filled by
 * showByTag, while type 1 rows show a title. showByTag highlights the matched part of the name and
 * secondary line through setContentColor. The click listener reads the adapter's mode fields
 * (currentType, isLocalSearch, isServerSearchByPhoneNumber, newPhoneNumToInsert), so callers must
 * set these before rows are bound or tapped.
 */
package com.cloud.addressbook.modle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseViewAdapter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.contactscard.ModifyContactActivity;
import com.cloud.addressbook.modle.message.ChatActivity;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SearchRecycleAdapter extends BaseViewAdapter<HeaderNameInter> {
	private FinalBitmap mBitmap;
	/**
	 * Held only for callers through getIdMap and setIdMap; no method of this adapter reads or
	 * fills it.
	 */
	private HashMap<String, HeaderNameInter> mIdsHashMap;
	/**
	 * One config shared by every row; showByTag sets its default colour just before each display
	 * call, so each placeholder gets that row's contact colour.
	 */
	private BitmapDisplayConfig  mConfig;
	private boolean isLocalSearch;
	private boolean isChat;
	
	/**
	 * Returned by getViewTypeCount; every getItemType value from the beans must therefore fall in
	 * 0..2.
	 */
	private final  int TYPE_COUNT=3;
	/**
	 * Both start at -1, so getCount uses the full list until setItemCount gives a positive value
	 * and the list constructor has recorded more than 3 items.
	 */
	private int itemCount=-1;
	private int listSize=-1;

	private class ViewHolder {
		LinearLayout layout;
		TextView nameView,charview;
		TextView imageTextView;
		TextView positionView;
		TextView companyView;
		TextView numberView;
	}

	/**
	 * One holder instance is shared as the tag of every title row and its fields are never filled;
	 * the title text is looked up with findViewById on each bind instead.
	 */
	ViewHolder titleViewHolder = new ViewHolder();
	
	/**
	 * Bounds are set on the gender drawables here because setCompoundDrawables draws them using
	 * their existing bounds.
	 */
	public SearchRecycleAdapter(Activity context) {
		super(context);
		mBitmap = FinalBitmap.create(mContext);
		mIdsHashMap = new HashMap<String, HeaderNameInter>();
		mConfig=new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
		men = context.getResources().getDrawable(R.drawable.men);
		men.setBounds(0, 0, men.getMinimumWidth(), men.getMinimumHeight());
		women = context.getResources().getDrawable(R.drawable.women);
		women.setBounds(0, 0, women.getMinimumWidth(), women.getMinimumHeight());
	}

	public SearchRecycleAdapter(Activity context,
			ArrayList<HeaderNameInter> list) {
		super(context, list);
		mBitmap = FinalBitmap.create(mContext);
		mIdsHashMap = new HashMap<String, HeaderNameInter>();
		mConfig=new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
		// Recorded once at construction; getCount compares it with 3, and later changes to the
		// list do not update it.
		listSize = list.size();
	}
	public HashMap<String, HeaderNameInter> getIdMap() {
		return mIdsHashMap;
	}

	public void setIdMap(HashMap<String, HeaderNameInter> mIdsHashMap) {
		this.mIdsHashMap = mIdsHashMap;
	}
	@Override
	public int getCount() {
		// Example: with 10 items and setItemCount(3), getCount returns 3; with 3 items it returns
		// the base count regardless of itemCount.
		return itemCount > 0 && listSize > 3 ?itemCount:super.getCount();
	}
	public boolean isLocalSearch() {
		return isLocalSearch;
	}

	public void setLocalSearch(boolean isLocalSearch) {
		this.isLocalSearch = isLocalSearch;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderNameInter contactNameBean=getItem(position);
		int type=getItemViewType(position);
		// Type 0 goes through the base getConvertView/showByTag pair, type 1 is a title row, and
		// any other type returns the passed convertView unchanged.
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = getConvertView(parent);
			}
			showByTag(convertView.getTag(), position, convertView);
			break;
		case 1:
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.search_title_layout, null);
				convertView.setTag(titleViewHolder);
			} else {
				titleViewHolder = (ViewHolder) convertView.getTag();
			}
				TextView textView = (TextView) convertView
						.findViewById(R.id.contact_title);
					// The title row's text is the item's getName.
					textView.setText(contactNameBean
							.getName());
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View convertView=View.inflate(getActivity(), R.layout.search_contacts_item,null);
		ViewHolder viewHolder=new ViewHolder();
		viewHolder.layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
		viewHolder.nameView=(TextView) convertView.findViewById(R.id.name_text);
		viewHolder.imageTextView=(TextView) convertView.findViewById(R.id.icon_text);
		viewHolder.positionView=(TextView) convertView.findViewById(R.id.postion_text);
		viewHolder.charview = (TextView) convertView.findViewById(R.id.char_text);
		viewHolder.companyView=(TextView) convertView.findViewById(R.id.company_title_text);
		viewHolder.numberView=(TextView) convertView.findViewById(R.id.number_text);
		convertView.setTag(viewHolder);
		return convertView;
	}
	@Override
	public void showByTag(Object viewHolder,final int position, View convertView) {
		ViewHolder holder=(ViewHolder) viewHolder;
		if(holder !=null){
			//显示头像
			HeaderNameInter baseBean = getItem(position);
			if(baseBean instanceof CharBean){
				CharBean charBean=(CharBean) baseBean;
				holder.layout.setVisibility(View.GONE);
				holder.charview.setVisibility(View.VISIBLE);
				holder.charview.setText(charBean.getHeader()+"");
			}else{
				final ContactListBean contactListBean=(ContactListBean) baseBean;
				holder.charview.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				// The placeholder colour comes from the contact's colour index through ColorUtil,
				// and the end of the name is drawn on it when no image loads.
				mConfig.setDefaultContentColor(getActivity().getResources().getColor(ColorUtil.getPhotoBgColor(contactListBean.getColor())));
				mBitmap.displayDefaultBackground(holder.imageTextView, contactListBean.getImageUrl(),contactListBean.getEndName(),mConfig);
				// 显示姓名
				if (contactListBean.getMesssageCount() == 0) {
					setContentColor(contactListBean.getShowName(), 
							holder.nameView, contactListBean.getListIndexName(),
							contactListBean.getNameIndexStartAndEnd());
					// Outside local search, the secondary line tries in order: a position match, a
					// company match, then the number with its area in brackets, or the company or
					// a default hint when there is no number. A match counts only when the index
					// array exists and its first start is not -1.
					if (!isLocalSearch) {																					
								if(contactListBean.getListIndexPosition() != null && contactListBean.getListIndexPosition()[0][0] != -1) {
									setContentColor(contactListBean.getPosition(),holder.companyView, contactListBean.getListIndexPosition(),
											contactListBean.getPositionIndexStartAndEnd());
								} else {
									if (contactListBean.getListIndexCompany() != null && contactListBean.getListIndexCompany()[0][0] != -1) {
										setContentColor(contactListBean.getCompany(),holder.companyView, contactListBean.getListIndexCompany(),
												contactListBean.getCompanyIndexStartAndEnd());	
									} else {																					
										if (TextUtils.isEmpty(contactListBean.getNumber())) {
											String companyData = TextUtils.isEmpty(contactListBean.getCompany()) ?
													getActivity().getResources().getString(R.string.default_history_hint) :contactListBean.getCompany();
											holder.companyView.setText(companyData);
										} else {
											if (TextUtils.isEmpty(contactListBean.getArea())) {
												setContentColor(PhoneUtil.split86(contactListBean.getNumber()),holder.companyView, contactListBean.getListIndexNumber(),
														contactListBean.getNumberIndexStartAndEnd());
											} else {
												setContentColor(PhoneUtil.split86(contactListBean.getNumber()) + " "
														+ "[" + contactListBean.getArea() + "]",holder.companyView,contactListBean.getListIndexNumber(), contactListBean.getNumberIndexStartAndEnd());
											}
										}
									}
								}
								// Non-empty fftips replace whatever the secondary line was set to
								// above.
								if (!TextUtils.isEmpty(contactListBean.getFftips())) {									
									holder.companyView.setText(contactListBean.getFftips() 
											+ mContext.getResources().getString(R.string.can_introduce_us));													
								}								

								// setContentColor clears the text for empty content, so this puts
								// back the default hint in that case.
								if (TextUtils.isEmpty(holder.companyView.getText())) {
									holder.companyView.setText(R.string.default_history_hint);
								}
					} else {
						// Local search reads the single start/end arrays instead of the range
						// lists and always falls back to the number.
						if(contactListBean.getPositionIndexStartAndEnd()[0] != -1) {
							setContentColor(contactListBean.getPosition(),holder.companyView, contactListBean.getListIndexPosition(),
									contactListBean.getPositionIndexStartAndEnd());
						} else {
							if (contactListBean.getCompanyIndexStartAndEnd()[0] != -1) {
								setContentColor(contactListBean.getCompany(),holder.companyView, contactListBean.getListIndexCompany(),
										contactListBean.getCompanyIndexStartAndEnd());	
							} else {
								if (TextUtils.isEmpty(contactListBean.getArea())) {
									setContentColor(PhoneUtil.split86(contactListBean.getNumber()),holder.companyView, contactListBean.getListIndexNumber(),
											contactListBean.getNumberIndexStartAndEnd());
								} else {
									setContentColor(PhoneUtil.split86(contactListBean.getNumber()) + " "
											+ "[" + contactListBean.getArea() + "]",holder.companyView,contactListBean.getListIndexNumber(), contactListBean.getNumberIndexStartAndEnd());
								}
							}
						}
					}
					// When currentType is 3 the secondary line is replaced with the friend text
					// whatever was matched.
					if(currentType==3){
						holder.companyView.setText(mContext.getResources().getString(R.string.we_r_friend));
					}
					// Sex 0 shows no icon, 1 shows the men icon, and any other value shows the
					// women icon.
					if (contactListBean.getSex() == 0) {
						holder.nameView.setCompoundDrawables(null, null, null, null);
					}else {				
						holder.nameView.setCompoundDrawables(null, null, contactListBean.getSex() == 1 ? men : women, null);
					}
				} else {
						
					CharSequence content = contactListBean.getSearchLastMessage();
					SpannableStringBuilder style = new SpannableStringBuilder(
							content);
					// searchIndex holds a start and a length; for example {4, 2} colours
					// characters 4 and 5 of the last message.
					if (contactListBean.getSearchIndex() != null && 
							contactListBean.getSearchIndex().length > 1) {
						style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1)), contactListBean.getSearchIndex()[0], 
								contactListBean.getSearchIndex()[0] + contactListBean.getSearchIndex()[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.companyView.setText(style);
				
					// Shows the name followed by the message count, e.g. "Name(3)".
					holder.nameView.setText(contactListBean.getBakname()+"("+contactListBean.getMesssageCount()+")");				
				}
				// The listener is set again on every bind so it captures the bean and position of
				// the row's current item.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					// Starts at 0 and is only set by the branches below; it is sent as the
					// type_name extra.
					private int personType;
					@Override
					public void onClick(View v) {
						// A pending number to insert takes priority over every other navigation,
						// including message rows.
						if (!TextUtils.isEmpty(getNewPhoneNumToInsert())) {
							toModifyPage(contactListBean, position);
						} else {
							if (contactListBean.getMesssageCount() == 0) {
								Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
								if (!isLocalSearch) {
									// currentType 0 is a local contact (registered when it has a
									// cid), 1 a registered stranger, 2 a friend of a friend, and 3
									// opens nothing.
									switch (getCurrentType()) {
									case 0:
										if (!TextUtils.isEmpty(contactListBean.getCid())) {											
											personType = PersonType.CONTACT_REGISTERED.value();
											intent.putExtra("function_mode", PanelType.TEXT_AND_CALL.value());
											intent.putExtra("userId", contactListBean.getCid());
										} else {										
											personType = PersonType.CONTACT_UNREGISTERED.value();
											intent.putExtra("function_mode", PanelType.INVITE_AND_CALL.value());
										}
										intent.putExtra("contact_id", contactListBean.getId());
										break;
									case 1:
										personType = PersonType.STRANGER_REGISTERED.value();
										//判断是否是搜索电话查询以及能否在本地存储
										if(!isServerSearchByPhoneNumber()) {
											PanelType type = PanelType.APPLY_FRIEND;
											intent.putExtra("function_mode", type.value());
										} else { //搜索得到电话，可以存在本地
											intent.putExtra("function_mode", PanelType.SAVE_TO_LOCAL_AND_APPLY.value());
											//可以直接存在本地
											intent.putExtra("direct_flag", true);
										}
										intent.putExtra("userId", contactListBean.getId());
										break;
									case 2:
										personType = PersonType.FRIEND_OF_FRIEND.value();
										intent.putExtra("common_id",
												contactListBean.getId());
										intent.putExtra("userId",
												contactListBean.getCid());
										intent.putExtra("function_mode",PanelType.INVITE.value());
										break;
									case 3:
										return;
									default:
										break;
									}
								}else {	
									// In local search the registered state depends only on whether
									// the contact has a cid.
									if (TextUtils.isEmpty(contactListBean.getCid())) {
										personType = PersonType.CONTACT_UNREGISTERED.value();
									} else {										
										personType = PersonType.CONTACT_REGISTERED.value();
									}
								
									if (personType == PersonType.CONTACT_UNREGISTERED.value()) {
										intent.putExtra("function_mode", PanelType.INVITE_AND_CALL.value());
										intent.putExtra("contact_id", contactListBean.getId());
									}
									if (personType == PersonType.CONTACT_REGISTERED.value()) {
										intent.putExtra("function_mode", PanelType.TEXT_AND_CALL.value());
										intent.putExtra("userId", contactListBean.getCid());
									}
								}
								
								intent.putExtra("intentValue", contactListBean);
								intent.putExtra("type_name",personType );
								intent.putExtra("int_value_key", contactListBean.getColor());
								// Remote results start for a result with the row position as both
								// request code and list_item extra, so the returned data can be
								// matched to its row.
								if(isLocalSearch) {
									getActivity().startActivity(intent);
								} else {
									intent.putExtra("list_item", position);
									getActivity().startActivityForResult(intent, position);
								}
							} else {
								Intent intent = new Intent(getActivity(),ChatActivity.class);
								// Group chats use chatType 2 and carry no contactId; single chats
								// use chatType 1 with the contact's cid.
								if (contactListBean.isMessageGroup()) {
									intent.putExtra("chatType", 2);
								} else {
									intent.putExtra("chatType", 1);
									intent.putExtra("contactId",contactListBean.getCid());									
								}
								intent.putExtra("conversation_id", contactListBean.getCid());
								intent.putExtra("contact", contactListBean);
								intent.putExtra("nickname", contactListBean.getBakname());
								intent.putExtra("conversation_image",contactListBean.getImageUrl());
								getActivity().startActivity(intent);
							}	
						}
					}
				});
			}
		}
	}
	private Drawable men;
	private Drawable women;
	/**
	 * Strips "[@]", "[$]" and spaces first, then colours ranges with R.color.c1. Example: "ab cd"
	 * becomes "abcd", and listIndex {{1,3}} colours "bc". Null or empty content clears the view.
	 * The range list is used when it is non-empty; otherwise the single index pair is used.
	 */
	private void setContentColor(String content, TextView tv, int[][] listIndex, int[] index) {
		if (content != null && !TextUtils.isEmpty(content)) {
			content = content.replace("[@]", "");
			content = content.replace("[$]", "");
			content = content.replace(" ", "");
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			if (listIndex != null && listIndex.length != 0) {
				for (int i = 0; i < listIndex.length; i++) {
					// Ranges starting at -1 or past the end are skipped; an end beyond the text is
					// cut back to its length.
					if (listIndex[i][0] != -1 && listIndex[i][1] != -1 && listIndex[i][0] < content.length()) {
						style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1)), 
								listIndex[i][0], Math.min(listIndex[i][1], content.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				tv.setText(style);
			} else {
				// index holds a start and an end; the end is clamped to the stripped text, so {2,
				// 9} on "abcd" colours "cd".
				if (index[0] != -1 && index[0] < content.length()) {
					style.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1)), 
							index[0], Math.min(index[1], content.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(style);
			}
		} else {
			tv.setText("");
		}
	}
	/**
	 * Only stored and returned; nothing in this adapter reads it.
	 */
	public boolean isChat() {
		return isChat;
	}

	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}

	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public int getItemViewType(int position) {
		// The row type is each bean's own getItemType; a null item falls back to the base type.
		ContactListBean contactListBean=(ContactListBean) getItem(position);
		return contactListBean != null ? contactListBean.getItemType() : super.getItemViewType(position);
	}
	private String newPhoneNumToInsert;
	public String getNewPhoneNumToInsert() {
		return newPhoneNumToInsert;
	}
	public void setNewPhoneNumToInsert(String newPhoneNumToInsert) {
		this.newPhoneNumToInsert = newPhoneNumToInsert;
	}

	private void toModifyPage(final ContactListBean contactListBean,final int position) {
		Intent intent = new Intent(getActivity(),ModifyContactActivity.class);
		// A contact that already has 4 phone numbers gets a toast, and the modify page is not
		// opened.
		if (contactListBean.getPhones().size() == 4) {
			ToastUtil.showMsg(R.string.max_tel_num);
		} else {
			// The new number is sent together with the contact detail so the modify page can add
			// it to that contact.
			PhoneBean pbean = addANewNumber();
			ContactBean bean = contactListBean.toContactDetailWithPhones();
			//把要插入的新号码和联系人一起传给修改页面
			intent.putExtra("entity_key", bean);
			intent.putExtra("NewPhoneNumBean", pbean);
			getActivity().startActivity(intent);
		}
	}

	private PhoneBean addANewNumber() {
		// A number starting with "0" is labelled as a home telephone, and any other as a phone.
		String typeName = newPhoneNumToInsert.startsWith("0") ? getActivity().getResources().getString(R.string.home_telephone)
				: getActivity().getResources().getString(R.string.phone);
		PhoneBean pbean = new PhoneBean(typeName, newPhoneNumToInsert, 0);
		return pbean;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	/**
	 * Chooses the click target in remote search, and when it is 3, the friend text on the
	 * secondary line.
	 */
	private int currentType;
	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
	/**
	 * Decides in the stranger case whether the info screen offers save-to-local along with the
	 * friend request.
	 */
	private boolean isServerSearchByPhoneNumber;
	public boolean isServerSearchByPhoneNumber() {
		return isServerSearchByPhoneNumber;
	}

	public void setServerSearchByPhoneNumber(boolean isServerSearchByPhoneNumber) {
		this.isServerSearchByPhoneNumber = isServerSearchByPhoneNumber;
	}

}
