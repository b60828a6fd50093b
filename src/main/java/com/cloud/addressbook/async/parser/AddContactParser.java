/*
 * Synchronises contacts from a JSON array in the result envelope. Each element becomes a
 * ContactListBean with an empty group list, and the whole list is added through ContactManager in
 * one call. The ContactManager cache is then reloaded from the database. An optional
 * ContactInsertListener gets a progress call per element and a finish call with the total, both
 * driven by the counter field, which is reset after onFinish.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.widget.ProgressBar;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人同步
 * 
 */
public class AddContactParser extends BaseAsyncParser<Integer, Object, String> {
	protected final static String TAG = AddContactParser.class.getSimpleName();
	private Activity mActivity;
	private int counter;
	
	private  ContactInsertListener dataInsertListener;
	
	private  ProgressBar progressBar;
	
	

	public ContactInsertListener getDataInsertListener() {
		return dataInsertListener;
	}

	public void setDataInsertListener(ContactInsertListener dataInsertListener) {
		this.dataInsertListener = dataInsertListener;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public AddContactParser(Activity activity) {
		super(activity);
		this.mActivity = activity;
		setRate(100);
	}
	
	/**
	 * onProgress and onFinish are invoked from onAsyncBackground below and receive the counter
	 * field.
	 */
	public static interface  ContactInsertListener{
		public void onFinish(int counter);
		public void onProgress(int counter);
		public void onStart(int dataSize);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		super.onLoading(count, current);
		LogUtil.showE(TAG + "--count:" + count + "--current:" + current);
	}

	@Override
	public Object onAsyncBackground(String t) {
		JsonResultBean jsonResult = ResultUtil.parserJson(t);

		try {
			ArrayList<ContactListBean> cList = new ArrayList<>();
			JSONArray arr = new JSONArray(jsonResult.getResult());
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject bean = arr.getJSONObject(i);
					ContactListBean c = parserBean(bean);
					// The post-increment reports the count before this element. With three
					// elements the listener sees onProgress(0), onProgress(1), onProgress(2) and
					// then onFinish(3). Without a listener the counter is not advanced at all.
					if(this.dataInsertListener != null )
						dataInsertListener.onProgress(counter++);
					cList.add(c);
				}
			}
			
			// A JSONException while parsing any element skips this call, so none of the elements
			// are added. The cache refresh and onFinish below still run.
			ContactManager.getInstance().addContacts(cList, getActivity());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContactManager.getInstance().reFreshCacheWithDB(mActivity);
		
		if(this.dataInsertListener != null){
			this.dataInsertListener.onFinish(counter);
			// The reset lets the same instance count from 0 on its next run. It happens only when
			// a listener is set, which is also the only case where the counter moved.
			counter=0;
			  
		}

		return null;
	}

	private ContactListBean parserBean(JSONObject object)
			throws JSONException {
		ContactListBean c = null;
		c = CommContactUtil.parseBasicContactData(object, c);
		// 关联组列表置为空列表
		List<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
		c.setContactGroupBeans(contactGroupBeans);
		return c;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
	}

	@Override
	public void onAsyncEnd(Object result) {
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
	}

}
