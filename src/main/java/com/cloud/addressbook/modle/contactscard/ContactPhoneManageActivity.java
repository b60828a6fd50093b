/*
 * Shows a contact's phone numbers in two groups of pre-laid-out swipe rows, and lets the user
 * choose the marked number and edit or delete added numbers, posting each change to the server.
 * refreshData reads the contact's numbers from the local FinalDb table, and refreshHolders hides
 * every row before handlePhoneView fills rows in list order. Flags 2 to 5 go to the contact's own
 * group, and flags 0 and 1 go to the user-added group. A tap or a delete rewrites mPhoneList and
 * posts the whole list with the contact id through mChangeParser, whose success callback replaces
 * the stored rows and redraws. An odd flag marks the selected number, and the tapped number is
 * returned to the caller on Back once a post has succeeded.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.PhoneFlagChangeParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人电话管理操作界面
 */
public class ContactPhoneManageActivity extends BaseTitleActivity{
	
	/**
	 * Used as the page name for the analytics start and end calls in onResume and onPause.
	 */
	protected static final String TAG=ContactPhoneManageActivity.class.getSimpleName();
	
	//联系人操作项的完整实体
	private ContactBean mContact;
	
	//联系人对应的电话号码集合
	private List<PhoneBean> mPhoneList;
	
	//修改电话类型和设置默认参数解析类
	private PhoneFlagChangeParser mChangeParser;
	
	//添加更多的按钮
	private LinearLayout mAddMoreLayout;
	
	//联系人本身携带的额外电话集容器
	private LinearLayout mConSelfAddtionalHolder;
	
	//添加到联系人的额外电话查看容器
	private LinearLayout mToConAddtionalHolder;
	
	//分割线
	private View mFooterDivider;
	
	/**
	 * True when the passed contact has an empty cid; initData uses the same test to hide the
	 * contact's own group.
	 */
	boolean isUnRegistered=false;
	
	//联系人来电次数记录集合
	private ArrayList<String> mCallTimes;
	
	// 数据库操作对象
	private FinalDb mFinalDb;
	
	//纪录修改的具体电话实体
	private PhoneBean mChangedPhone;
	
	//标记设置成功
	private boolean isChangeSuccessed;
	
	//联系人本身携带的电话和对应的item集合
	private SparseArray<ViewHolder> mConSelfAddArr=new SparseArray<ViewHolder>();
	
	//添加到联系人的电话和对应的item集合
	private SparseArray<ViewHolder> mToConAddArr=new SparseArray<ViewHolder>();
	
	//联系人本身使用的item计数值
	private int selfAddCounter=0;
	
	//用户自定义添加的计数值
	private int userAddCounter=0;
	
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_phone_manage_layout);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		// Title setup runs before the views are looked up, and initData must come after the
		// lookups because refreshData writes into these containers.
		setBaseTitle(R.string.phone_list_text);
		setLeftButtonName(getString(R.string.back));
		setLeftAndRightButtonIsVisibale(true, false);
		
		mConSelfAddtionalHolder=(LinearLayout)findViewById(R.id.contact_self_addtional_ll);
		mToConAddtionalHolder=(LinearLayout)findViewById(R.id.to_contact_addtional_ll);
		mAddMoreLayout=(LinearLayout)findViewById(R.id.add_more_ll);
		mFooterDivider=(View)findViewById(R.id.footer_divider);
		initData();
		// bindListener must run after initData, because mChangeParser is only created there.
		bindListener();
	}
	
	
	/**
	 * 绑定监听
	 */
	private void bindListener() {
		mAddMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加
				Intent intent = new Intent(getApplicationContext(),AddPhoneNumActivity.class);
				intent.putExtra("contact_id", mContact.getId());
				startActivity(intent);
			}
		});
		
		// Runs after a tap or a delete has been posted; results[0] is taken to be the full phone
		// list the server returned for this contact.
		mChangeParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<PhoneBean, Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onAsyncEnd(PhoneBean result, Object[] results, int tag) {
				List<PhoneBean> pList=(List<PhoneBean>)results[0];
		        //更新本地存储记录
				mFinalDb.deleteByWhere(PhoneBean.class,"contactId='" + mContact.getId() + "'");
				for(int i=0;i<pList.size();i++){
					pList.get(i).setContactId(mContact.getId());
					mFinalDb.save(pList.get(i));
				}
				mPhoneList=pList;
				// refreshData reloads mPhoneList from the database, so the rows are drawn from the
				// rows just saved rather than from pList itself.
				refreshData();
				// Lets onKeyDown hand mChangedPhone back to the caller; this flag is also set
				// after a successful delete.
				isChangeSuccessed=true;
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
				
			}
		});
	}

	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		Intent intent=getIntent();
		mCallTimes = intent.getStringArrayListExtra("str_value_key");
		mChangeParser=new PhoneFlagChangeParser(getActivity());
		mChangeParser.setDialogShow(true);
		// Without an entity_key extra mContact stays null, and no rows are drawn.
		mContact=checkEntityPassing(intent)?(ContactBean)intent.getSerializableExtra("entity_key"):null;
		
		if(mContact!=null){
			isUnRegistered=TextUtils.isEmpty(mContact.getCid());
			if(mContact==null){
				LogUtil.showE("\u5b9e\u4f53\u53c2\u6570\u4f20\u9012\u9519\u8bef");
			}else{
				//联系人自带电话容器
				mConSelfAddtionalHolder.setVisibility(TextUtils.isEmpty(mContact.getCid())?View.GONE:View.VISIBLE);
				// Drops the group's background when it is hidden, so an empty frame does not show.
				mConSelfAddtionalHolder.setBackgroundResource(TextUtils.isEmpty(mContact.getCid())?0:R.drawable.item_backgroud);
		    refreshData();
			}
		}
	
		
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the database on return, so numbers stored while this screen was stopped are
		// shown.
		refreshData();
	}
	
	
	/**
	 * 更新数据刷新界面
	 */
	private void refreshData() {
		// Fetched on every refresh, which also gives bindListener's callback a database handle,
		// since it only runs after a refresh.
		mFinalDb = DBHelper.getInstance(getApplicationContext()).getFinalDb();
		mPhoneList=mFinalDb.findAllByWhere(PhoneBean.class, "contactid='"+mContact.getId()+"'");
		refreshHolders();
	}
	
	
	/**
	 * 刷新界面操作项
	 */
	private void refreshHolders(){
		
		//回收复用
		if(mConSelfAddArr!=null&&mConSelfAddArr.size()>0){
			// Rows are reused by child index, so every old row is hidden first; handlePhoneView
			// makes visible only the rows it fills again.
			mConSelfAddArr.clear();
			for(int i=0;i<mConSelfAddtionalHolder.getChildCount();i++){
				mConSelfAddtionalHolder.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		//回收复用
		if(mToConAddArr!=null&&mToConAddArr.size()>0){
			mToConAddArr.clear();
			for(int i=0;i<mToConAddtionalHolder.getChildCount();i++){
				mToConAddtionalHolder.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		// Both counters restart at zero because they are the next free child index in each
		// container.
		selfAddCounter=0;
		userAddCounter=0;
		// With an empty list every row stays hidden, and the add-more and divider states keep
		// their previous values.
		if(mPhoneList==null||mPhoneList.isEmpty()){
			LogUtil.showE("\u4e0d\u5e94\u4e3a\u7a7a\uff0c\u68c0\u67e5db\u6216\u8005\u670d\u52a1\u8fd4\u56de");
			return;
		}
		
		LogUtil.showE("mPhoneList:"+mPhoneList.size());
		//数据驱动事件刷新
		for(int i=0;i<mPhoneList.size();i++){
			// More than five numbers aborts at i = 0, so nothing is drawn and the add-more and
			// divider states are left unchanged.
			if(mPhoneList.size()>5){
				LogUtil.showE("\u8054\u7cfb\u4eba\u96c6\u5408\u6570\u91cf\u9519\u8bef");
				return;
			}
			handlePhoneView(i);
		}
		
		
		// With two user-added numbers the add-more row hides. For example, flags [3,0] give
		// userAddCounter 1, so add-more shows and the divider shows.
		mAddMoreLayout.setVisibility((userAddCounter<2)?View.VISIBLE:View.GONE);
		// The divider shows only when exactly one user-added row is visible.
		mFooterDivider.setVisibility((userAddCounter==2||userAddCounter==0)?View.GONE:View.VISIBLE);
		
	}
	
	
	/**
	 * 添加联系人界面条目
	 */
	private void handlePhoneView(final int position){
		final PhoneBean phone = mPhoneList.get(position);
		String callTime = "";
		
		// Flags 2 and 3 are the contact's own numbers and 0 and 1 are added numbers, with odd
		// meaning selected; 4 is always drawn unselected and 5 selected, both in the own group.
		// Any other flag gets no row.
		switch (phone.getFlag()) {
			//联系人人携带的电话
		case 2:
		case 3:
			// Relies on the layout holding enough prebuilt child rows; selfAddCounter picks the
			// next free one.
			ViewHolder viewHolder=getViewHolder((SwipeLayout)mConSelfAddtionalHolder.getChildAt(selfAddCounter),phone);
			selfAddCounter++;
			// An own number with no type shows the registered-number label instead of the first
			// phone type.
			viewHolder.type.setText(TextUtils.isEmpty(phone.getType())?getString(R.string.registered_number):phone.getType());
			viewHolder.type.setTextColor(getResources().getColor(R.color.black));
			viewHolder.phoneNum.setText(CheckUtil.getPureNumber(phone.getPhone()));
			// callTime stays empty in this method, so getViewHolder's visibility choice is always
			// overridden to GONE here.
			if (TextUtils.isEmpty(callTime)) 
				viewHolder.callTimes.setVisibility(View.GONE);
			viewHolder.callTimes.setText(callTime);
			viewHolder.city.setText(CheckUtil.getPhoneRegionText(phone, true, true));
			setItemSelected(viewHolder, phone.getFlag()==3);
			// Own numbers cannot be swiped, so they never expose modify or delete.
			viewHolder.layout.setSwipeEnabled(false);
			mConSelfAddArr.put(position, viewHolder);
			break;
			
			//添加到联系人的号码
		case 0:
		case 1:
			viewHolder=getViewHolder((SwipeLayout)mToConAddtionalHolder.getChildAt(userAddCounter),phone);
			userAddCounter++;
			// An added number with no type falls back to the first entry of the phone_type array.
			viewHolder.type.setText(TextUtils.isEmpty(phone.getType())?getResources().getStringArray(R.array.phone_type)[0]:phone.getType());
			viewHolder.type.setTextColor(getResources().getColor(R.color.gray));
			viewHolder.phoneNum.setText(CheckUtil.getPureNumber(phone.getPhone()));
			if (TextUtils.isEmpty(callTime)) 
				viewHolder.callTimes.setVisibility(View.GONE);
			viewHolder.callTimes.setText(callTime);
			viewHolder.city.setText(CheckUtil.getPhoneRegionText(phone, true, true));
			setItemSelected(viewHolder, phone.getFlag()==1);
			// Only added rows get the swipe setup and the modify and delete handlers.
			bindholderListener(viewHolder, position);
			mToConAddArr.put(position, viewHolder);
			break;
			
		// Flag 4 shares the gray styling of added numbers but sits in the own group, is unselected
		// and cannot be swiped.
		case 4:
			viewHolder=getViewHolder((SwipeLayout)mConSelfAddtionalHolder.getChildAt(selfAddCounter),phone);
			selfAddCounter++;
			//类型
			viewHolder.type.setText(TextUtils.isEmpty(phone.getType())?getResources().getStringArray(R.array.phone_type)[0]:phone.getType());
			viewHolder.type.setTextColor(getResources().getColor(R.color.gray));
			viewHolder.phoneNum.setText(CheckUtil.getPureNumber(phone.getPhone()));
			if (TextUtils.isEmpty(callTime)) 
				viewHolder.callTimes.setVisibility(View.GONE);
			viewHolder.callTimes.setText(callTime);
			viewHolder.city.setText(CheckUtil.getPhoneRegionText(phone, true, true));
			setItemSelected(viewHolder, false);
			viewHolder.layout.setSwipeEnabled(false);
			mConSelfAddArr.put(position, viewHolder);
			break;
		// Flag 5 is drawn like flag 4 but in black and marked selected.
		case 5:
			viewHolder=getViewHolder((SwipeLayout)mConSelfAddtionalHolder.getChildAt(selfAddCounter),phone);
			selfAddCounter++;
			//类型
			viewHolder.type.setText(TextUtils.isEmpty(phone.getType())?getResources().getStringArray(R.array.phone_type)[0]:phone.getType());
			viewHolder.type.setTextColor(getResources().getColor(R.color.black));
			viewHolder.phoneNum.setText(CheckUtil.getPureNumber(phone.getPhone()));
			if (TextUtils.isEmpty(callTime)) 
				viewHolder.callTimes.setVisibility(View.GONE);
			viewHolder.callTimes.setText(callTime);
			viewHolder.city.setText(CheckUtil.getPhoneRegionText(phone, true, true));
			setItemSelected(viewHolder, true);
			viewHolder.layout.setSwipeEnabled(false);
			mConSelfAddArr.put(position, viewHolder);
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * 增加用户滑动行为拦截
	 * @param holder
	 * @param position
	 */
	private void bindholderListener(final ViewHolder holder,final int position){
		// A reused row may still be open from an earlier swipe, so it is closed without animation.
		holder.layout.setShowMode(SwipeLayout.ShowMode.LayDown);
		holder.layout.setDragEdge(SwipeLayout.DragEdge.Right);
		holder.layout.close(false);
		
		// Skips the handlers for any flag other than 0 or 1.
		if(mPhoneList.get(position).getFlag()!=0&&
			mPhoneList.get(position).getFlag()!=1)
			return;
		//打开关闭回调
		holder.layout.addSwipeListener(new SwipeLayout.SwipeListener(){
			@Override
			public void onClose(SwipeLayout layout) {
				
			}
			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				
			}
			@Override
			public void onOpen(SwipeLayout layout) {
				
			}
			@Override
			public void onStartClose(SwipeLayout layout) {
				
			}
			@Override
			public void onStartOpen(SwipeLayout layout) {
				
			}
			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset,int topOffset) {
				
			}
		});
		
		
		//修改按钮
		holder.modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.layout.close(false);
				Intent intent = new Intent(getApplicationContext(),AddPhoneNumActivity.class);
				// function_mode true, together with the phone as entity_key, opens
				// AddPhoneNumActivity in edit mode for this number.
				intent.putExtra("function_mode", true);
				intent.putExtra("contact_id", holder.dataBean.getContactId());
				intent.putExtra("entity_key", (Serializable) holder.dataBean);
				startActivity(intent);
			}
		});
		
		//删除按钮
		holder.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				holder.layout.close(false);
				// Removes the bound bean from mPhoneList before posting, so the posted list no
				// longer holds it; the screen changes only after the server callback redraws.
				mPhoneList.remove(holder.dataBean);
				try{
					//这里的id为联系人id
					JSONObject object=new JSONObject();
					// Only @Expose fields of each PhoneBean are serialized, and the resulting
					// array is sent as "phones" together with the contact id.
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
					object.put("phones", new JSONArray(gson.toJson(mPhoneList)));
					object.put("id", mContact.getId());
					
					// The phone bound to the item is used for removal, so it does not rely on
					// the list being rebuilt by refreshHolders after every change.
					getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, object, mChangeParser);
					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		
	}
	
	
	/**
	 * 修改选中标记
	 * @param holder
	 * @param isSelected
	 */
	private void setItemSelected(ViewHolder holder,boolean isSelected){
		holder.isSelected=isSelected;
		holder.selectMark.setVisibility(isSelected?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * 创建view holder对象
	 * @return
	 */
	private ViewHolder getViewHolder(final SwipeLayout swipeLayout,PhoneBean phone){
		
		ViewHolder bean=new ViewHolder();
		
		//点击回调
		swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (swipeLayout.getTag() instanceof ViewHolder) {
					ViewHolder vHolder = (ViewHolder) swipeLayout.getTag();
					// Tapping the selected row only shows a notice, and nothing is posted.
					if (!vHolder.isSelected) {
						mChangedPhone = vHolder.dataBean;
						
						for (int i = 0; i < mPhoneList.size(); i++) {
							// Matching uses the exact tapped number, so only that stored number
							// is treated as the tapped one and gets its flag set.
							if (mChangedPhone.getPhone().equals(mPhoneList.get(i).getPhone())) {
								// An even flag becomes the next odd value, and an odd flag is
								// kept. Trace with flags [2,1,0] when the third row is tapped: 2
								// stays, 1 becomes 0, and 0 becomes 1.
								mChangedPhone.setFlag(mChangedPhone.getFlag()%2 == 0 ?mChangedPhone.getFlag()+1:mChangedPhone.getFlag());
								mPhoneList.set(i, mChangedPhone);
							} else if (mPhoneList.get(i).getFlag() != 0 && mPhoneList.get(i).getFlag()%2 != 0) {
								mPhoneList.get(i).setFlag(mPhoneList.get(i).getFlag()-1);
							}
						}
						
						try{
							//这里的id为联系人id
							JSONObject object=new JSONObject();
							Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
							object.put("phones", new JSONArray(gson.toJson(mPhoneList)));
							object.put("id", mContact.getId());
							
							// mPhoneList and mChangedPhone are already changed before the post,
							// and the rows are redrawn only by the success callback.
							getFinalHttp().postJson(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, object, mChangeParser);
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						
					} else {
						showI("\u5df2\u7ecf\u8bbe\u7f6e");
					}
				}
			}
		});
		
		
		// An empty listener on the row itself.
		swipeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		bean.layout=swipeLayout;
		bean.type=(TextView)swipeLayout.findViewById(R.id.phone_type_tv);
		bean.phoneNum=(TextView)swipeLayout.findViewById(R.id.phone_number_tv);
		bean.city=(TextView)swipeLayout.findViewById(R.id.phone_city_tv);
		bean.callTimes=(TextView)swipeLayout.findViewById(R.id.phone_call_times_tv);
		bean.modify=(TextView)swipeLayout.findViewById(R.id.modify_tv);
		bean.delete=(TextView)swipeLayout.findViewById(R.id.delete_tv);
		bean.selectMark=(ImageView)swipeLayout.findViewById(R.id.selected_iv);
		bean.dataBean=phone;
		
		// This default is overridden by handlePhoneView, which hides the view while callTime is
		// empty.
		if(mCallTimes!=null&&mCallTimes.size()>0){
			bean.callTimes.setVisibility(View.VISIBLE);
		}else{
			bean.callTimes.setVisibility(View.GONE);
		}
		
		swipeLayout.setVisibility(View.VISIBLE);
		// The tag lets the surface click listener read the holder that currently owns this reused
		// row.
		swipeLayout.setTag(bean);
		return bean;
		
	}
	
	
	/**
	 * 操作容器
	 *
	 */
	class ViewHolder{
		//实体
		PhoneBean dataBean;
		//滑动行为
		SwipeLayout layout;
		//是否选中
		boolean isSelected;
		//类型
		TextView type;
		//号码
		TextView phoneNum;
		//所在地区
		TextView city;
		//呼叫次数
		TextView callTimes;
		//选中标记
		ImageView selectMark;
		//修改
		TextView modify;
		//删除
		TextView delete;
	}
	
	
	/**
	 * 返回监听，修改成功时回传修改的电话
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns a result only when a post succeeded and a number was tapped; a delete alone
			// sets no result, because mChangedPhone stays null.
			if(isChangeSuccessed&&mChangedPhone!=null)
			setResult(RESULT_OK,new Intent().putExtra(getIntentValueTag(), mChangedPhone));
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private boolean checkEntityPassing(Intent intent) {
		// Returns false for a null intent or a missing entity_key extra.
		boolean isPass=true;
		if(intent==null||!intent.hasExtra("entity_key")){
			isPass=false;
		}
		return isPass;
	}

	
	/**
	 * Resume 统计页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the analytics pause and page-end calls in onPause, using TAG as the page
		// name.
		MobclickAgent.onResume(ContactPhoneManageActivity.this);
		MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * Pause 统计页面
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}
	
}
