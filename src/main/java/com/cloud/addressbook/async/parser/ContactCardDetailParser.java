/*
 * Runs in the background to turn a contact detail response into a ContactBean and write it to the
 * local database. onAsyncBackground reads the top-level "time" and the nested "result.contact"
 * object, then saves in a fixed order: the list entry, labels, phones, remarks and last the
 * contact stamped with that time. The error and progress hooks and onAsyncEnd do nothing, so the
 * parsed bean reaches the caller only as the returned value.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.CommentBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactLabels;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a contact detail response, copies its summary fields and numbers onto the list entry
 * passed as param 0 and stores the contact with its labels, phones and remarks.
 */
public class ContactCardDetailParser extends BaseAsyncParser<Integer, ContactBean, Object>{

	public ContactCardDetailParser(Activity activity) {
		super(activity);
	}

	@Override
	public void onErrorCallBack(Integer error) {
		
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		
	}


	@Override
	public ContactBean onAsyncBackground(String result) {
		
		// Returned as it is when "result" or "contact" is absent or parsing fails, so in those
		// cases callers get an empty bean rather than null.
		ContactBean contactBean = new ContactBean();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			// Stays 0 when the response has no "time"; that 0 is still written to the contact
			// below.
			long updateTime = 0;
			
			if (jsonObject.has("time")) {
				updateTime = jsonObject.getLong("time");
			}
			
			if (jsonObject.has("result")) {
				jsonObject = jsonObject.getJSONObject("result");
				
				Gson gson = new Gson();
				if (jsonObject.has("contact")) {
					contactBean = gson.fromJson(jsonObject.getString("contact"), ContactBean.class);
					
					if (contactBean != null) {

						List<ContactLabels> contactLabels = contactBean.getLabels();
						List<PhoneBean> phones = contactBean.getPhones();
						List<CommentBean> conComments = contactBean.getRemarks();
						
						// Param 0 must be a non-null ContactListBean; anything else throws an
						// exception that the JSONException handler does not catch.
						ContactListBean mContactListBean = (ContactListBean) getParam(0);
						
						mContactListBean.setCompany(contactBean.getCompany());
						mContactListBean.setName(contactBean.getUsername());
						mContactListBean.setPosition(contactBean.getPosition());
						mContactListBean.setImageUrl(contactBean.getImage());
						mContactListBean.setMobile(contactBean.getMobile());
						mContactListBean.setMobileinfo(contactBean.getMobileinfo());
						getDataBase().save(mContactListBean);
						
						if (contactLabels != null) {
							for (ContactLabels label : contactLabels) {
								label.setContactid(contactBean.getId());
								getDataBase().save(label);
							}
						}

						if (phones != null) {
							// Old phone rows for this contact are deleted before the new ones are
							// saved, so an empty list clears them all while a missing list leaves
							// them untouched.
							getDataBase().deleteByWhere(PhoneBean.class, "contactId=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactBean.getId())));
							mContactListBean.setPhones(phones);
							for (PhoneBean phone : phones) {
								phone.setContactId(contactBean.getId());
								phone.setPersonId(contactBean.getCid());
								
								getDataBase().save(phone);
							}
						}
						
						if (null != conComments && !conComments.isEmpty()) {
							for (int i = 0; i < conComments.size();i++) {
								// Remarks are linked through cid, while labels are linked through
								// id.
								conComments.get(i).setPersonId(contactBean.getCid());
								getDataBase().save(conComments.get(i));
							}
						}
						
						contactBean.setUpdateTime(updateTime);
						getDataBase().save(contactBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactBean;
	}
	
	@Override
	public void onAsyncEnd(ContactBean result) {
	}
}
