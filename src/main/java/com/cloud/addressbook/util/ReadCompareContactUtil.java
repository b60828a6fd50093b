/*
 * Finds pairs of contacts that look like duplicates, either because they share a phone number or
 * because they share a name, and records each pair as a ConflictContactListBean keyed "idA*idB".
 * startConflictContact walks the list once in order and, for each contact without an action tag,
 * compares its numbers before its name against the contacts seen earlier. Numbers are grouped by
 * first three digits and then by compare form; names are grouped by name, falling back to bakname.
 * Both passes build keys with the earlier contact first, so each map can skip a pair the other
 * already holds, and a pair is kept only if at least one side has an empty cid.
 */
package com.cloud.addressbook.util;

import android.text.TextUtils;

import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadCompareContactUtil {
	
	private HashMap<String,List<ContactListBean>> mNameContactBean = new HashMap<String,List<ContactListBean>>();
	/** 按号码前三位及比较号码分组的联系人*/
	private HashMap<String,HashMap<String,List<ContactListBean>>> mTHreeContactBean = new HashMap<String,HashMap<String,List<ContactListBean>>>();
	private HashMap<String,List<ContactListBean>> mNumberContactBean = new HashMap<String, List<ContactListBean>>();
	/** 号码相同的冲突联系人记录*/
	private HashMap<String, ConflictContactListBean>mPhoneConflictContactBean = new HashMap<String, ConflictContactListBean>();
	/** 姓名相同的冲突联系人记录*/
	private HashMap<String, ConflictContactListBean> mNameConflictContactBean = new HashMap<String, ConflictContactListBean>();
	private List<ContactListBean> mContactListBeans;

	public ReadCompareContactUtil(List<ContactListBean> mContactListBeans) {
		this.mContactListBeans = mContactListBeans;
	}

	private void compareName(ContactListBean contactBean,int i) {
		String name = getCompareName(contactBean);
		// If both name and bakname are empty the name is null, and such contacts share the null
		// key.
		List<ContactListBean> contactListBeans = initNameList(mNameContactBean,name);
		contactListBeans.add(contactBean);
		// Every pair in the group is rechecked each time a contact joins; pairs already stored are
		// overwritten with equal content or skipped.
		if (contactListBeans.size() > 1) {
			for (int j = 0; j < contactListBeans.size(); j++) {
				for (int k = j+1; k < contactListBeans.size(); k++) {
					ContactListBean bean1 = contactListBeans.get(j);
					ContactListBean bean2 = contactListBeans.get(k);
					deleteSamePhoneContact(bean1, bean2);
				}
			}
		}
	}

	private void compareNumber(ContactListBean contactBean,int index) {
		List<PhoneBean> phoneBeans = contactBean.getPhones();
		if(phoneBeans != null){
			for (int j = 0; j < phoneBeans.size(); j++) {
				PhoneBean phoneBean = phoneBeans.get(j);
				// Numbers that fail validation once reduced to digits take no part in matching.
				if(CheckUtil.isValidPhoneNumber(CheckUtil.getPureNumber(phoneBean.getPhone()))){
					comparePhone(phoneBean,contactBean,index);
				}
			}
		}
	}

	private void comparePhone(PhoneBean phoneBean,
			ContactListBean contactListBean, int index) {
		HashMap<String,List<ContactListBean>> mapContact = mTHreeContactBean.get(phoneBean.getFirstThreePhone());
		if(mapContact == null){
			mapContact = new HashMap<String, List<ContactListBean>>();
			mTHreeContactBean.put(phoneBean.getFirstThreePhone(), mapContact);
		}
		// The inner map key is the number's compare form, so two numbers that differ only in
		// formatting land in the same list.
		List<ContactListBean> contactListBeans = mapContact.get(phoneBean.getComparePhone());
		if(contactListBeans == null){
			contactListBeans = new ArrayList<ContactListBean>();
		}
		// A new list is always empty and so goes to the else branch, which stores it in the map.
		if(contactListBeans.size()>0){
			for (int k = 0; k < contactListBeans.size(); k++) {
				ContactListBean bean1 = contactListBean;
				ContactListBean bean2 = contactListBeans.get(k);
				// 先加入的在前，与姓名比较时同一对的键相同
				String newId = getNewId(bean2,bean1);
				/** 名字有冲突 不录入到手机号码冲突*/
				if(mNameConflictContactBean.containsKey(newId)){
					continue;
				}
				// bean2 equals bean1 when one contact has two numbers with the same compare form;
				// pairs where both have a cid are not reported.
				if(bean2 != bean1 && (TextUtils.isEmpty(bean1.getCid())||(TextUtils.isEmpty(bean2.getCid())))){
					ConflictContactListBean conBean = new ConflictContactListBean(bean1, bean2);
					conBean.setSameType(0);
						conBean.setmTopSameContent(phoneBean.getFphone());
					// conflictId lists the current contact first, the reverse of the map key
					// newId.
					conBean.setConflictId(new StringBuilder().append(bean1.getId()).append("*").append(bean2.getId()).toString());
					mPhoneConflictContactBean.put(newId, conBean);
						List<PhoneBean> phoneBeans = bean2.getPhones();
						// Finds which of bean2's numbers matched to show on the second line; if
						// several match, the last one wins.
						for (PhoneBean phoneBean2 : phoneBeans) {
							if(phoneBean2.getComparePhone().equals(phoneBean.getComparePhone())){
									conBean.setmBottomSameContent(phoneBean2.getFphone());
							}
						}
				}
			}
		}else {
			mapContact.put(phoneBean.getComparePhone(), contactListBeans);
		}
		// Added after the comparison so the contact is not paired with itself through this number.
		contactListBeans.add(contactListBean);
	}

	private void deleteSamePhoneContact(ContactListBean bean1 , ContactListBean bean2) {
		String newId = getNewId(bean1,bean2);
		if(mPhoneConflictContactBean.containsKey(newId)){
			return;
		}
		// Two contacts that both have a cid are never reported.
		if( ((TextUtils.isEmpty(bean1.getCid()))||(TextUtils.isEmpty(bean2.getCid()))) && bean1 != bean2){
			ConflictContactListBean conBean = new ConflictContactListBean(bean1, bean2);
			conBean.setSameType(1);
			conBean.setmTopSameContent(bean1.getShowName());
			conBean.setmBottomSameContent(bean2.getShowName());
			conBean.setConflictId(newId);
			mNameConflictContactBean.put(newId, conBean);
		}
	}

	private String getCompareName(ContactListBean contactListBean) {
		String name;
		if(!TextUtils.isEmpty(contactListBean.getName())){
			name = contactListBean.getName();
		}else{
			name = contactListBean.getBakname();
		}
		return name;
	}
	public HashMap<String,List<ContactListBean> >getmContactBean() {
		return mNameContactBean;
	}
	public HashMap<String, ConflictContactListBean> getmNameConflictContactBean() {
		return mNameConflictContactBean;
	}
	
	public HashMap<String, List<ContactListBean>> getmNumberContactBean() {
		return mNumberContactBean;
	}
	/**
	 * @return the mPhoneConflictContactBean
	 */
	public HashMap<String, ConflictContactListBean> getmPhoneConflictContactBean() {
		return mPhoneConflictContactBean;
	}
	
	private String getNewId(ContactListBean bean1, ContactListBean bean2) {
		// For ids 5 and 9 this gives "5*9"; order matters, since "9*5" is a different key.
		String newId = new StringBuilder().append(bean1.getId()).append("*").append(bean2.getId()).toString();
		return newId;
	}

	private List<ContactListBean> initNameList(
			HashMap<String, List<ContactListBean>> nameMap,String name) {
		// Works on mNameContactBean and creates an empty group the first time a name appears.
		List<ContactListBean> contactBeans = mNameContactBean.get(name);
		if(contactBeans ==  null){
			contactBeans = new ArrayList<ContactListBean>();
			mNameContactBean.put(name, contactBeans);
		}
		return contactBeans;
	}
	public void startConflictContact() {
		if(mContactListBeans != null){
			for (int i=0;i<mContactListBeans.size();i++) {
				ContactListBean contactBean = mContactListBeans.get(i);
				// Contacts with the action tag set take part in neither pass and are never added
				// to any group.
				if(!contactBean.isActionTag()){
				   compareNumber(contactBean,i);
				   compareName(contactBean,i);
				}
			}
		}
	}
}
