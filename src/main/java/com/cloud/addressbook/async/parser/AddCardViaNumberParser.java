/*
 * Interprets the reply to a card lookup by number. Its "result" object is read straight from the
 * raw JSON and holds one of "user", "conflicts" or "contact". Each branch parses contact data with
 * CommContactUtil, may pass a list of beans to setActivityResult, and records the outcome through
 * setTag. The last parsed bean is returned.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CommContactUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCardViaNumberParser extends BaseAsyncParser<Integer, ContactListBean, Object> {

	public AddCardViaNumberParser(Activity activity) {
		super(activity);
	}

	@Override
	public ContactListBean onAsyncBackground(String t) {
		ContactListBean bean = null;
		try {
			JSONObject object = new JSONObject(t);
			JSONObject rObj = object.getJSONObject("result");
			
			if(rObj.has("user")){
				JSONObject user = rObj.getJSONObject("user");
				bean = CommContactUtil.parseBasicContactData(user, bean);
				// A user whose cid is empty gets tag 8 and no activity result. Otherwise the
				// single bean is wrapped in a one-element list and gets tag 9, the same tag as the
				// conflicts branch.
				if(TextUtils.isEmpty(bean.getCid())){
					//不存在 
					setTag(8);
				}else{
					//一个名片
					List<ContactListBean> cList = new ArrayList<ContactListBean>();
					cList.add(bean);
					setActivityResult(cList);
					setTag(9);
				}
			}else if(rObj.has("conflicts")){
				//返回多个
				JSONArray jArr = rObj.getJSONArray("conflicts");
				List<ContactListBean> cList = new ArrayList<ContactListBean>();
				// An empty or missing conflicts array still sets tag 9 but skips
				// setActivityResult.
				if(jArr != null && jArr.length() > 0){
					for(int i = 0;i < jArr.length();i++){
						bean = new ContactListBean();
						bean = CommContactUtil.parseBasicContactData(jArr.getJSONObject(i), bean);
						cList.add(bean);
					}
					setActivityResult(cList);
				}
				setTag(9);
			}else if(rObj.has("contact")){
				//添加成功
				bean = CommContactUtil.parseBasicContactData(rObj.getJSONObject("contact"), bean);
				setTag(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any exception the bean is whatever was parsed before the failure, possibly null. A
		// reply with none of the three keys also returns null and sets no tag.
		return bean;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		
	}

	@Override
	public void onAsyncEnd(ContactListBean result) {
		
	}

	@Override
	public void onErrorCallBack(Integer errModel) {
		
	}

}
