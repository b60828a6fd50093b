/*
 * Parses a contact detail response in the background, decides how the detail screen should present
 * the person and stores contacts that have a local id. onAsyncBackground takes an optional
 * PersonType, PanelType and direct flag from params 0 to 2, refines them from the response's
 * "contact" or "user" object, and hands the final pair back through setActivityResult.
 * saveOtherData holds the writes shared by both contact branches and runs before the contact
 * itself is saved, so the saved row carries the update time.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.constant.PanelType;
import com.cloud.addressbook.constant.PersonType;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.CommentBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactLabels;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsDetailParser extends BaseAsyncParser<Integer, ContactBean, Object>{
	
	/**
	 * When true, a "contact" object is parsed but neither classified nor saved; the "user" branch
	 * and setActivityResult still run.
	 */
	private boolean isCardChat;
	
	/**
	 * 是否是从名片聊天进来
	 */
	public void setCardChat(boolean b){
		isCardChat = b;
	}

	public ContactsDetailParser(Activity activity) {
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
		
		PersonType mInfoT = null;
		PanelType mPanelT = null;
		boolean isDirect = false;
		
		if (this.getParam(0) != null && getParam(0) instanceof PersonType) {
			mInfoT = (PersonType) getParam(0);
		}
		
		if(this.getParam(1) != null && getParam(1) instanceof PanelType) {
			mPanelT = (PanelType) getParam(1);
		}
		
		if (this.getParam(2) != null) {
			// Param 2 must be a Boolean when present; any other type throws ClassCastException.
			isDirect = (Boolean) getParam(2);
		}
		
		ContactBean contactBean = new ContactBean();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			long updateTime = 0;
			
			if (jsonObject.has("time")) {
				updateTime = jsonObject.getLong("time");
			}
			
			if (jsonObject.has("result")) {
				

				jsonObject = jsonObject.getJSONObject("result");
				
				Gson gson = new Gson();
				if (jsonObject.has("contact")) {
					contactBean = gson.fromJson(jsonObject.getString("contact"), ContactBean.class);
					
					if (contactBean != null && !isCardChat) {

						List<ContactLabels> contactLabels = contactBean.getLabels();
						List<PhoneBean> phones = contactBean.getPhones();
						List<CommentBean> conComments = contactBean.getRemarks();
						
						ContactListBean mContactListBean = contactBean.getContactListBean();
						
						// Shared value 3 overrides whatever types the caller passed: the person
						// becomes a registered contact with text and call actions.
						if (contactBean.getShared() == 3) {
							mInfoT = PersonType.CONTACT_REGISTERED;
							mPanelT = PanelType.TEXT_AND_CALL;
							
							if(!TextUtils.isEmpty(contactBean.getId())){
								saveOtherData(contactBean, updateTime,contactLabels, phones, conComments, mContactListBean);
								getDataBase().save(contactBean);					
							}
						} else if (contactBean.getShared() == 2 || mInfoT == PersonType.STRANGER_UNREGISTERED) {
							
							// Only types the caller left null are filled in; an empty cid selects
							// the unregistered variants, e.g. cid "" gives STRANGER_UNREGISTERED
							// with SAVE_TO_LOCAL.
							if (mInfoT == null) {
								if (TextUtils.isEmpty(contactBean.getCid())) {
									mInfoT = PersonType.STRANGER_UNREGISTERED;
				            	} else {
				            		mInfoT = PersonType.STRANGER_REGISTERED;
				            	}
							}
							
							if (mPanelT == null) {
								if (TextUtils.isEmpty(contactBean.getCid())) {
									mPanelT = PanelType.SAVE_TO_LOCAL;
				            	} else {
				            		mPanelT = PanelType.SAVE_TO_LOCAL_AND_APPLY;
				            	}
							}
							
							LogUtil.showE("mInfoT in parser in else--" + mInfoT.value());
						} else {

							// Any other shared value is a contact: an empty cid gives
							// CONTACT_UNREGISTERED with INVITE_AND_CALL, otherwise
							// CONTACT_REGISTERED with TEXT_AND_CALL, again only for null inputs.
							if (mInfoT == null) {
								if (TextUtils.isEmpty(contactBean.getCid())) {
									mInfoT = PersonType.CONTACT_UNREGISTERED;
				            	} else {
				            		mInfoT = PersonType.CONTACT_REGISTERED;
				            	}
							}
							
							if (mPanelT == null) {
								if (TextUtils.isEmpty(contactBean.getCid())) {
									mPanelT = PanelType.INVITE_AND_CALL;
				            	} else {
				            		mPanelT = PanelType.TEXT_AND_CALL;
				            	}
							}
							
							// Records without a local id are classified but never written.
							if(!TextUtils.isEmpty(contactBean.getId())){
								saveOtherData(contactBean, updateTime, contactLabels, phones, conComments, mContactListBean);
								getDataBase().save(contactBean);					
							}
						}
					}
				}
			
				// A "user" object replaces any contact parsed above; its id moves to cid and id is
				// cleared, and the type is forced to STRANGER_REGISTERED even if the caller set
				// one.
				if(jsonObject.has("user")) {
					
					contactBean = gson.fromJson(jsonObject.getString("user"),ContactBean.class);
					contactBean.setCid(contactBean.getId());
					contactBean.setId("");
					mInfoT = PersonType.STRANGER_REGISTERED;
					// The panel is filled only if still null: a direct entry gets save-and-apply,
					// otherwise apply only.
					if (mPanelT == null) {
						if(isDirect) {
			                mPanelT = PanelType.SAVE_TO_LOCAL_AND_APPLY;
						} else {
							mPanelT = PanelType.APPLY_FRIEND;
						}
					}
				}
				// Runs whenever "result" exists, even with neither key present, in which case the
				// caller's own values, possibly null, are passed back.
				setActivityResult(mInfoT,mPanelT);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactBean;
	}
	
	/**
	 * Called here only for a contact whose id is non-empty. Pushes the list entry to
	 * ContactManager when it has an id, re-links labels to the contact id, replaces the stored
	 * phones, then saves remarks by cid and education and job entries by id.
	 */
	@SuppressWarnings("unchecked")
	private void saveOtherData(ContactBean contactBean,long updateTime,
			List<ContactLabels> contactLabels, List<PhoneBean> phones,List<CommentBean> conComments,ContactListBean mContactListBean) {
		
		if(!TextUtils.isEmpty(mContactListBean.getId())){
			ContactManager.getInstance().modifyContact(mContactListBean,getActivity());
		}
		
		if (contactLabels != null) {
			for (ContactLabels label : contactLabels) {
				label.setContactid(contactBean.getId());
				getDataBase().save(label);
			}
		}

		if (phones != null) {
			getDataBase().deleteByWhere(PhoneBean.class, "contactId=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactBean.getId())));
			for (PhoneBean phone : phones) {
				phone.setContactId(contactBean.getId());
				phone.setPersonId(contactBean.getCid());
				phone.setFphone(phone.getFphone());
				getDataBase().save(phone);
			}
		}
		
		if(!TextUtils.isEmpty(contactBean.getId())){
			
			if (null != conComments && !conComments.isEmpty()) {
				for (int i = 0; i < conComments.size();i++) {
					conComments.get(i).setPersonId(contactBean.getCid());
					getDataBase().save(conComments.get(i));
				}
			}
			
			if(contactBean.getEducations() != null){
				for (int i=0;i<contactBean.getEducations().size();i++) {
					contactBean.getEducations().get(i).setContactid(contactBean.getId());
					getDataBase().save(contactBean.getEducations().get(i));
				}
			}
			
			if (contactBean.getJobs() != null) {
				for (int i=0;i<contactBean.getJobs().size();i++) {
					contactBean.getJobs().get(i).setContactid(contactBean.getId());
					getDataBase().save(contactBean.getJobs().get(i));
				}
			}
			
			// Set here because the caller saves contactBean right after this returns; the list
			// entry ContactManager holds, if any, gets the same time in its own row.
			contactBean.setUpdateTime(updateTime);
			ContactListBean c = ContactManager.getInstance().getContactById(contactBean.getId());
			if (c != null) {
				c.setUpdateTime(updateTime);
				getDataBase().update(c);
			}
		}
	}
	
	@Override
	public void onAsyncEnd(ContactBean result) {
		
	}
}
