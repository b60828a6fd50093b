/*
 * Lists the user's phone numbers in swipeable rows, keeping the number saved under the
 * binded_phone preference at the top with swiping turned off. Other rows offer modify, which opens
 * the edit screen, and delete, which posts the remaining numbers to the server. When the delete
 * response arrives, the local database and the list are updated and the DeletionRefreshLisener, if
 * set, is told. isBindedNumber both tests a row and records the matching bean in mRigisterPhone,
 * which the delete path puts back at the head of the list.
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
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.PhoneDeleteParser;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.contactscard.AddPhoneNumActivity;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneAdapter extends BaseSwipeViewAdapter<PhoneBean> {

	/**
	 * Set from the current row on each bind and read only within showByTag.
	 */
	boolean isBindNum;
	private PhoneDeleteParser mDeleteParser;
	private PhoneBean mDeletePhone ;
	/**
	 * The last bean isBindedNumber matched; it is put back at index 0 after a delete response that
	 * carries a list.
	 */
	private PhoneBean mRigisterPhone;
	/**
	 * Is -1 when no delete is pending; the delete click stores the row's position for the removal
	 * used when the response has no list.
	 */
	private int mDeletePosition = -1;
	private String mBindedNo ; 

	// a callback interface to notify activity that deletion has completed
	private DeletionRefreshLisener deletionRefreshLisener;
	
	public DeletionRefreshLisener getDeletionRefreshLisener() {
		return deletionRefreshLisener;
	}

	
	public void setDeletionRefreshLisener(DeletionRefreshLisener deletionRefreshLisener) {
		this.deletionRefreshLisener = deletionRefreshLisener;
	}

	public PhoneAdapter(Activity context) {
		super(context);
		// An empty bound number is only logged, and the adapter is still built.
		mBindedNo = SharedPrefrenceUtil.getInstance().getString("binded_phone");
		
		if(TextUtils.isEmpty(mBindedNo)){
			LogUtil.showE("绑定电话不能为空");
		}
	}

	public PhoneAdapter(Activity context, List<PhoneBean> list) {
		super(context, list);
		mBindedNo = SharedPrefrenceUtil.getInstance().getString("binded_phone");
		
		if(TextUtils.isEmpty(mBindedNo)){
			LogUtil.showE("绑定电话不能为空");
		}
	}

	@Override
	public void sortItem() {
		List<PhoneBean> list = getList();
		if(list!= null && list.size()> 1 ){
			// If the bound number is already first, the method returns at once and super.sortItem
			// is not called.
			if(isBindedNumber(list.get(0),mBindedNo))return ;
			for(int i = 0; i<list.size();i++){
				if(isBindedNumber(list.get(i),mBindedNo)){
					// Inserting at 0 shifts the match to i+1, which is then removed: [A,B,C] with
					// C bound becomes [C,A,B,C], then [C,A,B].
					list.add(0,list.get(i));
					list.remove(i+1);
					break;
				}
			}
		}
		
		super.sortItem();
	}
	
	class ViewHolder {
		TextView modify;
		TextView type;
		TextView number;
		TextView city;
		TextView delete;
		ImageView selectionMark;
		SwipeLayout layout;
	}

	@Override
	public void showByTag(Object object, final int position, View view) {
		final ViewHolder viewHolder = (ViewHolder) object;
		
		PhoneBean phone = getItem(position);
		
		// A match also updates mRigisterPhone to this row's bean.
		isBindNum = isBindedNumber(phone, mBindedNo);
		
		if(isBindNum){
			viewHolder.type.setText(getActivity().getString(R.string.phone));
			// The bound number cannot be swiped, so its row never gets modify or delete listeners.
			viewHolder.layout.setSwipeEnabled(false);
		} else{
			viewHolder.layout.setSwipeEnabled(true);
			// An empty type falls back to the first entry of the phone_type array.
			viewHolder.type
					.setText(TextUtils.isEmpty(phone.getType()) ? getActivity()
							.getResources().getStringArray(R.array.phone_type)[0]
							: phone.getType());
			
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					closeAllItems(false);
					
					mDeletePosition = position;
					
					deletePhone(position);
				}
			});
			
			viewHolder.modify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					closeAllItems(false);
					
					PhoneBean bean = getListBean(position);
					
					// The substring test is repeated at click time, and a row that matches the
					// bound number gets only a toast.
					if (bean != null && bean.getPhone().contains(mBindedNo)) {
						ToastUtil.showMsg(getActivity().getString(R.string.binded_phone_modify_alert));
					}
					else {
						Intent intent = new Intent(getActivity(), AddPhoneNumActivity.class);
						// Setting function_mode to true and passing the bean under entity_key
						// opens the edit screen on this number.
						intent.putExtra("function_mode", true);
						intent.putExtra("entity_key", bean);
						getActivity().startActivity(intent);
					}
				}
			});
			
		}
		String numberStr = CheckUtil.formatPhoneNumber(phone.getPhone());
		// The bound number has a hint string appended after its formatted text.
		viewHolder.number.setText(isBindNum?numberStr+getActivity().getString(R.string.binded_phone_hint):numberStr);
		viewHolder.city.setText(CheckUtil.getPhoneRegionText(phone,false,true));
	}

	protected void deletePhone(int position) {
		List<PhoneBean> uploadList = new ArrayList<PhoneBean>();
		uploadList.addAll(getList());
		// The chosen row is removed before index 0, which keeps both indexes right for any
		// position above 0. Index 0 is the bound number that sortItem moved first, so only the
		// other numbers are sent.
		mDeletePhone = uploadList.get(position);
		uploadList.remove(position);
		uploadList.remove(0);//去掉绑定手机号码
		FinalHttp http = new FinalHttp(getActivity());
		mDeleteParser = new PhoneDeleteParser(getActivity());
		try {
			JSONObject body = new JSONObject();
			// Only fields marked with @Expose are serialized, and the JSON text is parsed back so
			// it nests as an array under phones.
			body.put("phones",new JSONArray(new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
			.create().toJson(uploadList)));
			http.postJson(Constants.ServiceURL.URL_USER_INFO_EDIT, body, mDeleteParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mDeleteParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<PhoneBean, Object>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onAsyncEnd(PhoneBean result, Object[] args,
							int tag) {
						FinalDb db = DBHelper.getInstance(
								PhoneAdapter.this.getActivity()).getFinalDb();
						

						// When args[0] holds a list, it replaces the local rows for the deleted
						// phone's contactId. With the bound phone put first, that list becomes the
						// adapter's list.
						if (args != null) {
							List<PhoneBean> pList =(List<PhoneBean>)args[0];
							db.deleteByWhere(PhoneBean.class, "contactId='"
									+ escapeSql(mDeletePhone.getContactId()) + "'");
							db.saveList(pList);						
							pList.add(0, mRigisterPhone);
							setList(pList);

						} else {
							// Without a list, the row is removed locally; position 0 is never
							// removed here, since it holds the bound number.
							if (mDeletePosition > 0) {
								removeItem(mDeletePosition);
								mDeletePosition = -1;
							}else {
								LogUtil.showE("mDeletePosition 异常");
							}
						}
						
						// Runs on both paths and drops any local row that still has the deleted
						// number.
						db.deleteByWhere(PhoneBean.class, "phone='"+escapeSql(mDeletePhone.getPhone())+"'");
						
						if (deletionRefreshLisener != null) {
							deletionRefreshLisener.onDeletionCompleted();
						}
						
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {

					}
				});

	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(Object value) {
		// For example, a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	private boolean isBindedNumber(PhoneBean bean,String	bindedNumber){
		// This is a substring test, so a stored number that contains the bound number among other
		// characters also counts as bound.
		if(bean.getPhone().contains(bindedNumber)){
			mRigisterPhone = bean;
			return true;
		}
		return false;
	}
	
	@Override
	public int bindSwipeItemId(int position) {
		// Every row uses the same swipe holder id.
		return R.id.swipe_item_holder;
	}

	@Override
	public View bindSwipeItemView(int position, ViewGroup parent) {
		View view = View
				.inflate(getActivity(), R.layout.user_phone_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = (TextView) view.findViewById(R.id.phone_type_tv);
		viewHolder.number = (TextView) view.findViewById(R.id.phone_number_tv);
		viewHolder.city = (TextView) view.findViewById(R.id.phone_city_tv);
		viewHolder.modify = (TextView) view.findViewById(R.id.modify_tv);
		viewHolder.delete = (TextView) view.findViewById(R.id.delete_tv);
		viewHolder.selectionMark = (ImageView) view
				.findViewById(R.id.selected_iv);
		// The inflated root itself is cast to SwipeLayout, so user_phone_item must have one as its
		// root view.
		viewHolder.layout = (SwipeLayout) view;
		view.setTag(viewHolder);
		return view;
	}
	
	
	/**
	 * Called after each delete response that reaches onAsyncEnd, once the database and the list
	 * are updated.
	 */
	public interface DeletionRefreshLisener {
		void onDeletionCompleted();
	}

}
