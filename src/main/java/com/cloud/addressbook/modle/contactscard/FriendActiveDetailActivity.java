/*
 * Shows one friend's activity feed. It reads uid, cid and color from the launching Intent, fills a
 * header from the local contact table when a matching row exists, then posts paged requests of 20
 * entries. The time field is the paging cursor: zero asks for the first page, and after each
 * non-empty response it takes the last entry's time, which load-more then sends. Pull-to-refresh
 * resets the cursor and replaces the adapter's list, while load-more appends to it. After each
 * response, onAsyncEnd sets whether further loading is allowed and stops the list indicators;
 * onFailure also stops them.
 */
package com.cloud.addressbook.modle.contactscard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.adapter.FriendActiveDetailAdapter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.FriendActionBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DateUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.widget.ui.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 好友动态详情
 * 
 * @包名com.cloud.addressbook.modle.contactscard
 */
public class FriendActiveDetailActivity extends BaseTitleActivity implements View.OnClickListener,
														XListView.IXListViewListener,AsyncAjax.OnAsyncEndListener<String, Object>{

	/**
	 * 成员对象
	 */
	private String cid,id,uid;
	/**
	 * Paging cursor sent with each request; 0 means start from the newest entries.
	 */
	private long time;
	/**
	 * Chooses whether the next response is appended to the adapter or replaces its list.
	 */
	private boolean isLoadMore = false;
	private int color;
	/**
	 * 头部View
	 */
	private View header;
	
	/**
	 * 头部View上的UI
	 */
	private TextView mPhoto,mName,mCompany,mTelphone;
	
	/**
	 * 好友动态详情
	 */
	private XListView mActiveDetailListView;
	private FriendActiveDetailAdapter mAdapter;
	private CommonParser mParser;
	private List<FriendActionBean> mList;
	
	@Override
	protected void onTitleActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friendactive_detail);
	}

	@Override
	protected void leftButtonClick() {
		
	}

	@Override
	protected void rightButtonClick() {
		
	}

	@Override
	protected void initView() {
		setBaseTitle(R.string.more_friend_active);
		mActiveDetailListView = (XListView)findViewById(R.id.lv_activie_detail);
		mAdapter = new FriendActiveDetailAdapter(this);
		mParser = new CommonParser(getActivity());
		header = View.inflate(this, R.layout.active_detail_header, null);
		mPhoto = (TextView)header.findViewById(R.id.tv_photo);
		mName = (TextView)header.findViewById(R.id.tv_name);
		mCompany = (TextView)header.findViewById(R.id.tv_company_position);
		mTelphone = (TextView)header.findViewById(R.id.tv_phone);
		header.setOnClickListener(this);
		mActiveDetailListView.setPullRefreshEnable(true);
		mActiveDetailListView.setXListViewListener(this);
		mActiveDetailListView.removeFooterView();
		mActiveDetailListView.setAdapter(mAdapter);
		uid = getIntent().getStringExtra("uid");
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		color = getIntent().getIntExtra("color", 0);
		// Reset before the first fetch so the initial request starts with the first page.
		time = 0;
		initListHeader();
		getActiveDetail();
		// 点击头部跳到联系人信息界面
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ContactInfoActivity.class);
				intent.putExtra("type_name", PersonType.CONTACT_REGISTERED.value());
				intent.putExtra("contact_id", cid);
				intent.putExtra("userId", uid);
				intent.putExtra("int_value_key", color);
				getActivity().startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 为头部List数据
	 */
	private void initListHeader() {
		FinalDb mFinalDb = DBHelper.getInstance(getActivity()).getFinalDb();
		ContactListBean clb = null;
		// Matches the cid column against uid, doubling single quotes so a quote in uid stays
		// inside the SQL string literal.
		List<ContactListBean> l = mFinalDb.findAllByWhere(ContactListBean.class, "cid='"+String.valueOf(uid).replace("'", "''")+"'");
		if(!l.isEmpty()){
			clb = l.get(0);
		}
		// The header is attached only when a local row is found; otherwise the list has no header.
		if(clb!=null){
			mActiveDetailListView.addHeaderView(header);
			mName.setText(clb.getName());
			mCompany.setText(clb.getCompany());
			mTelphone.setText(clb.getMobile());
			FinalBitmap mBitmap = FinalBitmap.create(this);
	    	BitmapDisplayConfig mConfig = new BitmapDisplayConfig(getActivity());
	    	mConfig.setRoundIcon(true);
	    	mConfig.setBorderWidth(2);
	    	mConfig.setRoundBorder(true);
	    	mConfig.setBorderColor(getResources().getColor(R.color.white));
	    	mConfig.setDefaultContentColor(getResources().getColor(
	    			ColorUtil.getPhotoBgColor(clb.getColor())));
	    	// Loads the image URL into the round, bordered photo view, passing the text from
	    	// CheckUtil.getLastChar for the name along with a background color taken from the
	    	// contact's color.
	    	mBitmap.displayDefaultBackground(mPhoto, clb.getImageUrl(), CheckUtil.getLastChar(clb.getName())+"", mConfig);
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.layout.active_detail_header:
			goContactInfo();
			break;

		default:
			break;
		}
		
	}
	
	private void goContactInfo(){
		
	}
	
	/**
	 * 获取更多好友动态
	 */
	private void getActiveDetail(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", time);
			// The page size here matches the 20-entry threshold in onAsyncEnd that decides whether
			// more pages may exist.
			jsonObject.put("count", 20);
			jsonObject.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getFinalHttp().postJson(Constants.ServiceURL.URL_FRIEND_ACTIVE_DETAIL, jsonObject, mParser);
		mParser.setOnAsyncEndListener(this);
	}

	@Override
	public void onRefresh() {
		// Restarting from 0 with isLoadMore false makes the response replace the whole list.
		time = 0;
		isLoadMore = false;
		getActiveDetail();
	}

	@Override
	public void onLoadMore() {
		// The cursor keeps the last entry's time, so the request continues after the entries
		// already shown.
		isLoadMore = true;
		getActiveDetail();
	}
	
	@Override
	public void onAsyncEnd(String result, Object[] results, int tag) {
		mActiveDetailListView.setRefreshTime(DateUtil.getDate(
				new Date(System.currentTimeMillis())));
		JsonResultBean resultBean = ResultUtil.parserJson(result);
		Gson gson = new Gson();
		try {
			// The entries arrive as a JSON array string in the "changes" field of the result
			// object, which Gson turns into a list.
			String changes = new JSONObject(resultBean.getResult()).optString("changes");
			Type lt = new TypeToken<List<FriendActionBean>>(){}.getType();
			mList = gson.fromJson(changes, lt);
			// An empty page leaves both the adapter and the cursor unchanged.
			if(!mList.isEmpty()){
				if(isLoadMore){
					mAdapter.addListCellsAtEnd(mList);
				}else{
					mAdapter.setList(mList);
				}
				mAdapter.notifyDataSetChanged();
				// For example, a page whose last entry has time T sets the cursor to T, so the
				// next load-more sends T.
				time = mList.get(mList.size()-1).getTime();
			}
			// A page of 12 entries turns pull and auto load off; a full page of 20 turns them on.
			if(mList.size()<20){
				mActiveDetailListView.setPullLoadEnable(false);
				mActiveDetailListView.setAutoLoadEnable(false);
			}else{
				mActiveDetailListView.setPullLoadEnable(true);
				mActiveDetailListView.setAutoLoadEnable(true);
			}
			// If the cursor is still 0, for example after an empty first page, loading is turned
			// off whatever the page size.
			if(time==0){
				mActiveDetailListView.setPullLoadEnable(false);
				mActiveDetailListView.setAutoLoadEnable(false);
			}
			stopRefrenshList();
		} catch (Exception e) {
			stopRefrenshList();
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
		stopRefrenshList();
	}
	
	/**
	 * Stops both indicators, since either a refresh or a load-more may have started the request.
	 */
	private void stopRefrenshList(){
		mActiveDetailListView.stopRefresh();
		mActiveDetailListView.stopLoadMore();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page tracking here are paired with the onPause calls, using the same
		// tag name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getTagName());
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getTagName());
	}

}
