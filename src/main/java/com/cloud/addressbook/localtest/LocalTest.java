/*
 * Drives hand-run tests of contact sync: it writes numbered mock contacts into the device address
 * book, wipes device contacts, sends a delete request for each cached contact, and uploads device
 * contacts to the server. Device work goes through the DeviceContactUtil singleton. Server work
 * goes through one FinalHttp built from the Activity in the constructor, and its responses go to
 * the two parsers made there. The upload builds its JSON off the UI thread in an AsyncTask and
 * posts it from onPostExecute.
 */
package com.cloud.addressbook.localtest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.AsyncAjax.OnAsyncEndListener;
import com.cloud.addressbook.async.parser.DeleteContactParser;
import com.cloud.addressbook.async.parser.UpdataContactParser;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.DeviceContactUtil.OnProcessListener;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地联系人操作测试类
 */
public class LocalTest {
	 protected static final String TAG = LocalTest.class.getSimpleName();
	private FinalHttp mFinalHttp;
	private Activity mActivity;
	private UpdataContactParser mUpdataContactParser;
	private DeleteContactParser mDeleteContactParser;
	
	public LocalTest(Activity context){
		 mFinalHttp = new FinalHttp(context);
		 mActivity = context;
		mUpdataContactParser = new UpdataContactParser(context);
		mDeleteContactParser = new DeleteContactParser(context);
		bindListener();
	}
	
	private void bindListener(){
		mUpdataContactParser.setOnAsyncEndListener(new OnAsyncEndListener<Object,Object>(){

			@Override
			public void onAsyncEnd(Object result, Object[] param, int backcode) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int backcode) {
				
			}
			
		});
		mDeleteContactParser.setOnAsyncEndListener(new OnAsyncEndListener<Object,Object>(){
		
			@Override
			public void onAsyncEnd(Object result, Object[] param, int backcode) {
				
			}
		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg, int backcode) {
				
			}
			
		});
	}
	
	/**
	 * 测试联系人添加:本地添加
	 * @param size 添加数量
	 * @param context
	 */
	public void insertContact(int size,final Context context){
		for(int i=0;i<size;i++){
			// The number is the fixed prefix plus i padded to four digits, so i=7 gives
			// 13800130007; from i=10000 the padding stops and the number runs past 11 digits.
			PhoneBean p = new PhoneBean("工作电话","1380013"+formatPhoneNumber(i));
			ContactBean c = new ContactBean("Mock联系人"+i, 
					"tester"+i+"@mail.example", "XX有限公司"+i, 
					"经理", p.getPhone(), null, p, 
					"", "", 0,"");
			// Each mock contact is inserted by its own call, so size contacts need size calls, all
			// on the calling thread.
			DeviceContactUtil.getInstance().insertAppContactToDevice(context, c,false);
		}
		LogUtil.showE(TAG+"---insertContact结束");
	}
	
	/**
	 * 删除所有本地联系人
	 * @param context
	 */
	public void deleteAllLocal(Context context){
		// The three callbacks only log: the start, each progress value, and the end of the wipe.
		DeviceContactUtil.getInstance().deleteAll(context,new OnProcessListener() {
			
			@Override
			public void onProccessing(int value) {
				LogUtil.showI(TAG+"--count："+value);
			}
			
			@Override
			public void onProcessComplete(int count) {
				LogUtil.showI(TAG+"--删除全部本地联系人结束");
			}
			
			@Override
			public void onPreProcess(int value) {
				LogUtil.showI(TAG+"--开始删除全部本地联系人");
			}
		});
	}
	
	/**
	 * 删除所有远端联系人
	 * @param context
	 */
	public void deleteAllRemoteContact(Context context){
		// When the cache gives null or an empty list, only an error is logged and no request is
		// sent.
		List<ContactListBean> list = ContactManager.getInstance().getAllContactFromCache(context,false);
		if(list == null || list.isEmpty()){
			LogUtil.showE(TAG+"--联系人缓存数据不能为空！");
		}else{
			try {
				JSONArray arr = new JSONArray();
				// The delete parser gets the full list before the post, so it already holds it
				// when the response arrives.
				mDeleteContactParser.setParams(1,list);
				for(int i=0;i<list.size();i++){
					JSONObject o = new JSONObject();
					// Each element is {"id": ...}, plus "cid" only when that is non-empty. The
					// object goes into arr before cid is added, and cid still reaches the array
					// because the array holds that same object.
					o.put("id",list.get(i).getId());
					arr.put(o);
					if(!TextUtils.isEmpty(list.get(i).getCid())){
						o.put("cid", list.get(i).getCid());
					}
				}
				mFinalHttp.postJsonArray(Constants.ServiceURL.URL_DELETE_CONTACT,arr, mDeleteContactParser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 本地联系人同步至远端
	 * @param context
	 */
	public void uploadLocalToServer(final Context context){
		new AsyncTask<Integer,Integer,Object>(){

			@Override
			protected Object doInBackground(Integer... params) {
				// Reading every device contact into JSON runs on the background thread, away from
				// the UI thread.
				return DeviceContactUtil.prepareUploadJSON(context, null, true, false);
			}

			@Override
			protected void onPostExecute(Object result) {
				// A null result means nothing was prepared, so no request is made. The empty map
				// sends the JSON with no stream parts.
				if(result != null){
					mFinalHttp.postJsonAndStream(Constants.ServiceURL.URL_COTACTS_UPLOAD, (JSONObject)result,new HashMap<String, InputStream>(), mUpdataContactParser);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Left-pads the decimal string with zeros to four characters, so 7 becomes "0007" and 42
	 * becomes "0042"; strings of four or more characters, such as 12345, come back unchanged.
	 */
	public String formatPhoneNumber(int value){
		String str = String.valueOf(value);
		int formatLength = 4;
		StringBuilder sb = new StringBuilder();
		if(str.length() < formatLength){
			for(int i=0;i<formatLength-str.length();i++){
				sb.append("0");
			}
			sb.append(str);
			str = sb.toString();
		}
		return str;
	}
}
