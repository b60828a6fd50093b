/*
 * Backs the search results list, where each entry is a letter header (CharBean), a title row, or a
 * ContactListBean that is either a contact match or a message match. getView picks the row layout
 * from the bean's item type. Contact and message rows go through getConvertView and showByTag,
 * which highlight matched text through setContentColor and colorTheContent and attach a click
 * handler. What a tap does depends on state the owning screen sets before binding:
 * newPhoneNumToInsert, isLocalSearch, currentType and isServerSearchByPhoneNumber. A pending
 * number leads to the edit page, a contact match opens the contact card, and a message match opens
 * the chat.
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
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 搜索页面列表
 */
public class SearchContactsAdapter extends BaseViewAdapter<HeaderNameInter> {
	/**
	 * Row cap reported by getCount; zero or below leaves getCount on the full list size.
	 */
	private int itemCount = -1;
	private Drawable men;
	private Drawable women;
	private  FinalBitmap mBitmap = FinalBitmap.create(mContext);
	private BitmapDisplayConfig mConfig;
	private boolean isLocalSearch;
	/** 联系人列表的数量 */
	private int listSize = -1;
	/** 所有联系人的id */
	private HashMap<String, HeaderNameInter> mIdsHashMap = new HashMap<String, HeaderNameInter>();
	/**
	 * When non-empty, a tap adds this number to the tapped contact instead of opening it.
	 */
	private String newPhoneNumToInsert;
	/** 服务端是否按号码搜索 */
	private boolean isServerSearchByPhoneNumber;
	
	public HashMap<String, HeaderNameInter> getIdMap() {
		return mIdsHashMap;
	}

	public void setIdMap(HashMap<String, HeaderNameInter> idMap) {
		this.mIdsHashMap = idMap;
	}
	@Override
	public int getCount() {
		// The cap applies only when itemCount is positive and listSize exceeds 3. Only the list
		// constructor sets listSize, so with the activity-only constructor it stays -1 and the
		// full count is returned. Example: 10 items with itemCount 3 gives 3 rows.
		return (itemCount>0 && listSize>3)?itemCount:super.getCount();  
	}
	public SearchContactsAdapter(Activity context) {
		super(context);
		mConfig = new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
		// Bounds must be set explicitly because the icons are later attached with
		// setCompoundDrawables, which draws each drawable at its own bounds.
		men = context.getResources().getDrawable(R.drawable.men);
		men.setBounds(0, 0, men.getMinimumWidth(), men.getMinimumHeight());

		women  = context.getResources().getDrawable(R.drawable.women);
		women.setBounds(0, 0, women.getMinimumWidth(), women.getMinimumHeight());
	}

	public SearchContactsAdapter(Activity context,ArrayList<HeaderNameInter> list) {
		super(context, list);
		mConfig = new BitmapDisplayConfig(context);
		mConfig.setRoundIcon(true);
		// Records the starting size so the cap in getCount can take effect; nothing in this class
		// updates it afterwards.
		listSize = list.size();
	}

	public boolean isLocalSearch() {
		return isLocalSearch;
	}

	public void setLocalSearch(boolean isLocalSearch) {
		this.isLocalSearch = isLocalSearch;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeaderNameInter HeaderNameInter = getItem(position);
		// Type 0 is a contact or message row and type 1 a title row; any other type returns
		// convertView unchanged.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null) {
				// 加载布局
				convertView = getConvertView(parent);
			}
			// 获取到holder 具体展示
			showByTag(convertView.getTag(), position, convertView);
			break;

		case 1:
			if (convertView == null) {
				convertView = View
						.inflate(getActivity(), R.layout.search_title_layout, null);
				/**
				 * 将ViewHolder 绑定到convertView上面
				 */
				convertView.setTag(titleViewHolder);
			} else {
				titleViewHolder = (ViewHolder) convertView.getTag();
			}
			TextView title = (TextView) convertView.findViewById(R.id.contact_title);
			title.setText(HeaderNameInter.getName());
			break;
		default:

			break;
		}
		return convertView;
	}

	@Override
	public View getConvertView(ViewGroup parent) {
		View view = View.inflate(getActivity(), R.layout.search_contacts_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.layout = (LinearLayout) view.findViewById(R.id.item_layout);
		viewHolder.nameView = (TextView) view.findViewById(R.id.name_text);
		viewHolder.imageTextView = (TextView) view.findViewById(R.id.icon_text);
		viewHolder.positionView = (TextView) view.findViewById(R.id.postion_text);
		viewHolder.charview = (TextView) view.findViewById(R.id.char_text);
		viewHolder.companyView = (TextView) view.findViewById(R.id.company_title_text);
		viewHolder.numberView = (TextView) view.findViewById(R.id.number_text);
		view.setTag(viewHolder);
		return view;
	}
	private class ViewHolder {
		TextView nameView;
		TextView imageTextView;
		TextView positionView;
		TextView charview;
		TextView companyView;
		TextView numberView;
		LinearLayout layout;
	}
	/** 标题项的holder */
	ViewHolder titleViewHolder = new ViewHolder();
	@Override
	public void showByTag(Object object, final int position, View view) {
		// A null tag means the view was not built by getConvertView, and nothing is bound.
		final ViewHolder viewHolder = (ViewHolder) object;
		if (viewHolder != null) {
			HeaderNameInter HeaderNameInter = (HeaderNameInter) getItem(position);
			// Letter headers reuse the contact row layout: the contact block is hidden and only
			// the header character is shown.
			if (HeaderNameInter instanceof CharBean) {

				CharBean charBean = (CharBean) HeaderNameInter;
				viewHolder.layout.setVisibility(View.GONE);
				viewHolder.charview.setVisibility(View.VISIBLE);
				viewHolder.charview.setText(charBean.getHeader() + "");

			} else {
				final ContactListBean itemBean = (ContactListBean) HeaderNameInter;
				viewHolder.charview.setVisibility(View.GONE);
				viewHolder.layout.setVisibility(View.VISIBLE);
				viewHolder.imageTextView.setText(itemBean.getEndName());
				// The avatar background color is written into the shared config just before each
				// display call, so it has to stay directly ahead of displayDefaultBackground.
				mConfig.setDefaultContentColor(getActivity().getResources().getColor(ColorUtil
						.getPhotoBgColor(itemBean.getColor())));
				/** 使用底层加载图片 */
				mBitmap.displayDefaultBackground(viewHolder.imageTextView,
						itemBean.getImageUrl(),itemBean.getEndName(),mConfig);
				/**联系人model*/
				if (itemBean.getMesssageCount()==0) {
					/** 名字与备注名不同时 两者都高亮显示 */
					if (!CommContactUtil.isSameName(itemBean) && itemBean.getBakenameListIndex() != null) {

						// When the name and the note name differ, both are shown as "name(note
						// name)", each highlighted with its own index array.
						SpannableStringBuilder bulidName = colorTheContent(itemBean.getName(),
								itemBean.getListIndexName()).append("(")
								.append(colorTheContent(itemBean.getBakname(), itemBean.getBakenameListIndex()))
								.append(")");
						viewHolder.nameView.setText(bulidName);

					} else {
						// Otherwise a single formatted name is highlighted, from the index array
						// or, if that is empty, from the single start/end pair.
						setContentColor(CommContactUtil.getFormatedName(itemBean), viewHolder.nameView,
								itemBean.getListIndexName(), itemBean.getNameIndexStartAndEnd());
					}
					/** 非本地搜索 */
					if(!isLocalSearch){
						// For remote results the second line shows the first matched field in the
						// order position, company, number. A field counts as matched when its
						// index array exists and its first start is not -1.
						if(itemBean.getListIndexPosition()!=null 
								&& itemBean.getListIndexPosition()[0][0]!=-1){
							setContentColor(itemBean.getPosition(), viewHolder.companyView, itemBean.getListIndexPosition(),
									itemBean.getPositionIndexStartAndEnd());
						}else if(itemBean.getListIndexCompany()!=null
								 && itemBean.getListIndexCompany()[0][0]!=-1){
							setContentColor(itemBean.getCompany(), viewHolder.companyView, itemBean.getListIndexCompany(),
									itemBean.getCompanyIndexStartAndEnd());
						}else if(itemBean.getListIndexNumber()!=null
								&& itemBean.getListIndexNumber()[0][0]!=-1){
							// When an area is known, it is appended in brackets after the number
							// returned by split86.
							if(TextUtils.isEmpty(itemBean.getArea())){
								setContentColor(PhoneUtil.split86(itemBean.getNumber()), viewHolder.companyView, itemBean.getListIndexNumber(),
										itemBean.getNumberIndexStartAndEnd());
							}else{
								setContentColor(PhoneUtil.split86(itemBean.getNumber())+" ["+itemBean.getArea()+"]", viewHolder.companyView, itemBean.getListIndexNumber(),
										itemBean.getNumberIndexStartAndEnd());
							}
						}else{
							//未匹配到任何一项的时候的显示
							viewHolder.companyView
							.setText(TextUtils.isEmpty(itemBean.getCompany())?PhoneUtil.split86(itemBean.getNumber()):itemBean.getCompany());
						}
						// A non-empty fftips text replaces whatever match was shown, followed by
						// the can-introduce string.
						if(!TextUtils.isEmpty(itemBean.getFftips())){
							viewHolder.companyView.setText(itemBean.getFftips()+mContext.getResources().getString(R.string.can_introduce_us));
						}
						// This check comes last so that an empty second line from any branch falls
						// back to the default hint.
						if(TextUtils.isEmpty(viewHolder.companyView.getText())){
							viewHolder.companyView.setText(R.string.default_history_hint);
						}
					}else{
						// Local results decide by the single start/end pairs instead of the index
						// arrays, with the same priority and fallback, but no tips and no default
						// hint.
						if(itemBean.getPositionIndexStartAndEnd()[0]!=-1){
							setContentColor(itemBean.getPosition(), viewHolder.companyView, itemBean.getListIndexPosition(),
									itemBean.getPositionIndexStartAndEnd());
						}else if(itemBean.getCompanyIndexStartAndEnd()[0]!=-1){
							setContentColor(itemBean.getCompany(), viewHolder.companyView, itemBean.getListIndexCompany(),
									itemBean.getCompanyIndexStartAndEnd());
						}else if(itemBean.getNumberIndexStartAndEnd()[0]!=-1){
							if(TextUtils.isEmpty(itemBean.getArea())){
								setContentColor(PhoneUtil.split86(itemBean.getNumber()), viewHolder.companyView, itemBean.getListIndexNumber(),
										itemBean.getNumberIndexStartAndEnd());
							}else{
								setContentColor(PhoneUtil.split86(itemBean.getNumber())+" ["+itemBean.getArea()+"]", viewHolder.companyView, itemBean.getListIndexNumber(),
										itemBean.getNumberIndexStartAndEnd());
							}
						}else{
							viewHolder.companyView
							.setText(TextUtils.isEmpty(itemBean.getCompany())?PhoneUtil.split86(itemBean.getNumber()):itemBean.getCompany());
						}
					}
					// Type 3 overrides the second line of every contact row, whatever was matched.
					if(currentType == 3){
						viewHolder.companyView.setText(mContext.getResources().getString(R.string.we_r_friend));
					}
					/**
					 * 性别图标
					 */
					if (itemBean.getSex() == 0) {
						// Sex 0 clears the icon so a recycled row does not keep the previous
						// contact's. 1 shows the men icon and any other value the women icon.
						viewHolder.nameView.setCompoundDrawables(null, null, null, null);
					} else {
						viewHolder.nameView.setCompoundDrawables(null, null,
								itemBean.getSex() == 1 ? men : women, null);

					}
				}else{
					// For message matches, searchIndex holds a start and a length. For example,
					// {4, 3} colors characters 4 to 6, and arrays shorter than two entries mean no
					// highlight.
					SpannableStringBuilder builder = new SpannableStringBuilder(itemBean.getSearchLastMessage());
					//消息高亮
					if(itemBean.getSearchIndex()!=null && itemBean.getSearchIndex().length>1){
							builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1)),itemBean.getSearchIndex()[0], itemBean.getSearchIndex()[0]+itemBean.getSearchIndex()[1],
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					viewHolder.companyView.setText(builder);
					// The name line shows the note name with the match count, for example
					// "name(5)" for five matching messages.
					viewHolder.nameView.setText(itemBean.getBakname()+"("+itemBean.getMesssageCount()+")");
				}
				view.setOnClickListener(new View.OnClickListener() {
					// Set in the branch chosen by currentType and sent as type_name; the default
					// branch leaves it unchanged.
					private int personType; //PersonType

					@Override
					public void onClick(View v) {
						/**
						 * 
						 * 联系页添加列表
						 */
						if(!TextUtils.isEmpty(getNewPhoneNumToInsert())){
							// A pending number takes precedence over every other tap target,
							// message rows included.
							toModifyPage(itemBean,position);
						
						/**
						 * 
						 * 消息列表页
						 */
						}else if(itemBean.getMesssageCount() == 0){
							
							// Contact matches open the contact card, and its extras depend on
							// whether the search is local and on currentType.
							Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
							if (!isLocalSearch) {
								switch (getCurrentType()) {
								case 0:
									// A non-empty cid marks a registered contact, which gets text
									// and call; without one the card offers invite and call.
									if (!TextUtils.isEmpty(itemBean.getCid())) {
										personType = PersonType.CONTACT_REGISTERED
												.value(); // 通讯录
										/** 已注册 */
										intent.putExtra("function_mode",
												PanelType.TEXT_AND_CALL.value());
										intent.putExtra("userId", itemBean.getCid());

									} else {
										personType = PersonType.CONTACT_UNREGISTERED.value();
										/** 未注册 */
										intent.putExtra("function_mode",
												PanelType.INVITE_AND_CALL.value());
									}
									intent.putExtra("contact_id", itemBean.getId());

									break;
								case 1:
									// 指定为已注册
									personType = PersonType.STRANGER_REGISTERED.value();
									// A server search by phone number gives
									// save-to-local-and-apply with direct_flag set; otherwise the
									// card makes a plain friend request.
									if(isServerSearchByPhoneNumber()){
										intent.putExtra("function_mode", PanelType.SAVE_TO_LOCAL_AND_APPLY.value());
										intent.putExtra("direct_flag", true);
									}else{
										// 普通新的朋友申请
										intent.putExtra("function_mode",
												PanelType.APPLY_FRIEND.value());
									}
									intent.putExtra("userId", 
											itemBean.getId());

									break;
								case 2:
									// 指定为friend of friend
									personType = PersonType.FRIEND_OF_FRIEND.value();
									// For friend-of-friend rows, id is passed as the common friend
									// and cid as the target user.
									intent.putExtra("common_id", itemBean.getId());
									intent.putExtra("userId", itemBean.getCid());
									// 新的朋友邀请
									intent.putExtra("function_mode", PanelType.INVITE.value());
									break;
								case 3:
									
									// Type 3 rows open nothing.
									return;
								default:
									break;
								}

							} else {
								//本地搜索 指定为通讯录联系人
								personType = TextUtils.isEmpty(itemBean.getCid())?PersonType.CONTACT_UNREGISTERED.value():PersonType.CONTACT_REGISTERED.value();
								// Local results are always address-book contacts, registered when
								// cid is non-empty, and no function mode is passed.
								intent.putExtra("contact_id",itemBean.getId());
								intent.putExtra("userId",itemBean.getCid());
								
							}
							/***************** 到一个新页面去 具体显示！ */
							intent.putExtra("entity_key", itemBean);
							// The bean goes under two keys, together with its color value.
							intent.putExtra("intentValue", itemBean);
							intent.putExtra("type_name", personType);
							intent.putExtra("int_value_key", itemBean.getColor());

							// Remote results start for a result, with the row position as both the
							// request code and the list_item extra.
							if (isLocalSearch) {
								getActivity().startActivity(intent);
							} else {
								LogUtil.showE("SearchContactsAdapter id:"+itemBean.getId());
								LogUtil.showE("SearchContactsAdapter cid:"+itemBean.getCid());
								LogUtil.showE("SearchContactsAdapter type:"+getCurrentType());
								LogUtil.showE("type_name:"+personType);
								intent.putExtra("list_item", position);
								getActivity()
										.startActivityForResult(intent, position);
								
							}	
							
						}else{
							// Message matches open the chat: groups use type 2, and single chats
							// use type 1 plus contactId. In both cases cid is the conversation id.
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							if(itemBean.isMessageGroup()){
								// 2 = 群聊
								intent.putExtra("chatType", 2);
							}else{
								// 1 = 单聊
								intent.putExtra("chatType", 1);
								intent.putExtra("contactId", itemBean.getCid());
							}
							intent.putExtra("conversation_image", itemBean.getImageUrl());
							intent.putExtra("conversation_id", itemBean.getCid());
							intent.putExtra("contact", itemBean);
							intent.putExtra("nickname", itemBean.getBakname());
							getActivity().startActivity(intent);
						}
					}

				});

			}
		}
	}

	/**
	 * 内容颜色高亮设置
	 * 
	 * @param name
	 *            具体内容
	 * @param textView
	 *            容器
	 * @param contentindex
	 *            变化内容相对于原内容的位置
	 * @param nameIndexStartAndEnd
	 *            高亮的起止位置
	 */
	private void setContentColor(String name, TextView textView, int[][] contentindex,
			int[] nameIndexStartAndEnd) {
		// Null or empty text clears the view so a recycled row shows nothing stale.
		if(name!=null && !TextUtils.isEmpty(name)){
			// The "[@]" and "[$]" markers and spaces are stripped first, so the indices are read
			// against the stripped text. For example, "Zhang San" becomes "ZhangSan" and the pair
			// {0, 3} colors "Zha".
			name = name.replace("[@]", "").replace("[$]", "").replace(" ", ""); 
			SpannableStringBuilder builder = new SpannableStringBuilder(name);
			if (contentindex == null || contentindex.length == 0) {
				// The single pair is used only when there is no index array. A start of -1 or past
				// the end means no highlight, and the end is clamped to the length.
				if (nameIndexStartAndEnd[0] != -1 && nameIndexStartAndEnd[0] < name.length()) {
					ForegroundColorSpan span = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1));
					builder.setSpan(span, nameIndexStartAndEnd[0], Math.min(nameIndexStartAndEnd[1], name.length()),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textView.setText(builder);
			} else {
				textView.setText(colorTheContent(name, contentindex));
			}
		}else{
			textView.setText("");
		}
	}

	/**
	 * 内容颜色高亮
	 * 
	 * @param itemBean
	 *            具体内容
	 * @param contentIndex
	 *            各段高亮的起止位置
	 */
	private SpannableStringBuilder colorTheContent(String itemBean,
			int[][] contentIndex) {
		SpannableStringBuilder builder = new SpannableStringBuilder(itemBean);
		// Each row is a start/end pair. Pairs holding -1 or starting past the text are skipped,
		// and ends are clamped. For example, "Alice" with {{0,2},{3,9}} colors "Al" and "ce".
		for (int i = 0; i < contentIndex.length; i++) {
			if(contentIndex[i][0]!=-1 &&  contentIndex[i][1]!=-1 && contentIndex[i][0] < itemBean.length()){
			ForegroundColorSpan span = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.c1));
			builder.setSpan(span, contentIndex[i][0], Math.min(contentIndex[i][1], itemBean.length()),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/** 消息聊天 */
	private boolean isChat;

	public boolean isChat() {
		return isChat;
	}

	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}

	/** 普通的holder和头 */
	private final int TYPE_COUNT = 3;

	/**
	 * Three types are declared so the list keeps a separate recycle pool for each value
	 * getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
			// The type comes from the bean itself; a null item falls back to the base class type.
			ContactListBean listBean = (ContactListBean) getItem(position);
			if (listBean != null) {
				return listBean.getItemType();
			} else {
				return super.getItemViewType(position);
			}
	}

	public String getNewPhoneNumToInsert() {
		return newPhoneNumToInsert;
	}

	public void setNewPhoneNumToInsert(String newPhoneNumToInsert) {
		this.newPhoneNumToInsert = newPhoneNumToInsert;
	}
	/** 到修改页面去 */
	private void toModifyPage(ContactListBean itemBean, int position) {
		Intent intent = new Intent(getActivity(), ModifyContactActivity.class);
		// A contact that already holds four numbers gets a toast and the edit page is not opened.
		if(itemBean.getPhones().size() == 4){
			ToastUtil.showMsg(R.string.max_tel_num);
		}else{
			// The new number is passed separately from the contact detail built with its current
			// phones.
			PhoneBean pbean = addANewNumber();
		ContactBean bean = itemBean.toContactDetailWithPhones();
		intent.putExtra("entity_key", bean);
		intent.putExtra("NewPhoneNumBean", pbean);
		getActivity().startActivity(intent);
		}
	}
	/** 加一个新的号码返回给modify页面 */
	private PhoneBean addANewNumber() {
		String typeName = null;
		// Only toModifyPage calls this, so the number is non-empty. Numbers starting with "0" are
		// labeled home telephone and all others phone.
		if(newPhoneNumToInsert.startsWith("0")){
			typeName = getActivity().getResources().getString(
					R.string.home_telephone);
		}else{
			typeName = getActivity().getResources().getString(
					R.string.phone);
		}
		PhoneBean pbean = new PhoneBean(typeName, newPhoneNumToInsert,0);
		return pbean;
	}
	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	/**
	 * Selects the tap behavior and second-line text: 0 address-book contacts, 1 registered
	 * strangers, 2 friends of friends, and 3 shows the we-are-friends text while ignoring taps.
	 */
	private int currentType;
	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
	public boolean isServerSearchByPhoneNumber() {
		return isServerSearchByPhoneNumber;
	}

	public void setServerSearchByPhoneNumber(boolean isServerSearchByPhoneNumber) {
		this.isServerSearchByPhoneNumber = isServerSearchByPhoneNumber;
	}

}
