/*
 * Copies fields from server JSON objects onto contact beans, ContactListBean for list entries and
 * ContactBean for details, and formats display names. Each parser sets a field only when its key
 * is present, so absent keys leave the bean's earlier values in place. This lets
 * parseBasicContactData merge a response into the bean that ContactManager returns for the same
 * id. The list parsers settle id and cid first, then hand off to parseListBeanCommonParams, whose
 * phone lists are stamped from those ids. Typed getters such as getInt throw JSONException when a
 * present value cannot be converted, and that exception propagates to the caller.
 */
package com.cloud.addressbook.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.CModifications;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommContactUtil {
	
	
    /**
     * When the object has an id, the contact argument is discarded and replaced by the bean
     * ContactManager holds for that id, or by a new bean if it holds none. Without an id, the
     * passed bean is filled in directly.
     */
    public static ContactListBean parseBasicContactData(JSONObject object, ContactListBean contact) throws JSONException {
        if (object.has("id")) {
            contact = ContactManager.getInstance().getContactById(object.getString("id"));
            if (contact == null) {
                contact = new ContactListBean();
            }
            contact.setId(object.getString("id"));
        }
        return paserContact(object, contact);
    }

    /**
     * Unlike parseBasicContactData, never consults ContactManager, so the fields land on the
     * caller's bean even when that id is already held there.
     */
    public static ContactListBean parseWithOutCacheContactData(JSONObject object, ContactListBean contact) throws JSONException {
        if (object.has("id")) {
            contact.setId(object.getString("id"));
        }
        return paserContact(object, contact);
    }
    
    /**
     * Fills bean, or a new ContactBean when bean is null, and returns the one it filled. id and
     * cid are read before the phone lists because each phone copies them. A phone's person id here
     * is the cid as is, with no fallback to id.
     */
    public static ContactBean parseContactDetail(JSONObject oj, ContactBean bean) throws JSONException {
    	ContactBean bean1 = bean == null ? new ContactBean() : bean;
    	if(oj.has("id")){
    		bean1.setId(oj.getString("id"));
    	}
    	if(oj.has("cid")){
    		bean1.setCid(oj.getString("cid"));
    	}
    	if(oj.has("username")){
    		bean1.setUsername(oj.getString("username"));
    	}
    	if(oj.has("bakname")){
    		bean1.setBakname(oj.getString("bakname"));
    	}
    	if(oj.has("image")){
    		bean1.setImage(oj.getString("image"));
    	}
    	if(oj.has("company")){
    		bean1.setCompany(oj.getString("company"));
    	}
    	if(oj.has("position")){
    		bean1.setPosition(oj.getString("position"));
    	}
    	if(oj.has("relation")){
    		bean1.setRelation(oj.getInt("relation"));
    	}
    	if(oj.has("sex")){
    		bean1.setSex(oj.getInt("sex"));
    	}
    	if(oj.has("color")){
    		bean1.setColor(oj.getInt("color"));
    	}
    	if(oj.has("institution")){
    		bean1.setInstitution(oj.getString("institution"));
    	}
    	if(oj.has("degree")){
    		bean1.setDegree(oj.getInt("degree"));
    	}
    	if(oj.has("shortCompany")){
    		bean1.setShortCompany(oj.getString("shortCompany"));
    	}
    	ArrayList<PhoneBean> phones;
    	if(oj.has("phones")){
    		// Gson parses the nested array from its string form into PhoneBean objects.
    		phones = new Gson().fromJson(oj.getString("phones"), new TypeToken<ArrayList<PhoneBean>>(){}.getType());
    		for(int j = 0; j < phones.size(); j++){
                PhoneBean phonebean = phones.get(j);
                phonebean.setContactId(bean1.getId());
                phonebean.setPersonId(bean1.getCid());
                phonebean.setFphone(phonebean.getFphone());
            }
    		bean1.setPhones(phones);
    	}
    	// postphones gets the same id stamping as phones but is stored through its own setter.
    	if(oj.has("postphones")){
    		phones = new Gson().fromJson(oj.getString("postphones"), new TypeToken<ArrayList<PhoneBean>>(){}.getType());
    		for(int j = 0; j < phones.size(); j++){
                PhoneBean phonebean = phones.get(j);
                phonebean.setContactId(bean1.getId());
                phonebean.setPersonId(bean1.getCid());
                phonebean.setFphone(phonebean.getFphone());
            }
    		bean1.setPostphones(phones);
    	}
    	return bean1;
    }

    /**
     * uid becomes the cid only when the bean has neither an id nor a cid after the cid key is
     * read. A fresh bean with only uid 42 gets cid 42, but a bean that already has an id keeps an
     * empty cid.
     */
    private static ContactListBean paserContact(JSONObject object, ContactListBean contact) throws JSONException {
        if (object.has("cid")) {
            contact.setCid(object.getString("cid"));
        }
        if (object.has("uid") && TextUtils.isEmpty(contact.getId()) && TextUtils.isEmpty(contact.getCid())) {
            contact.setCid(object.getString("uid"));
        }
        return parseListBeanCommonParams(object, contact);
    }

    /**
     * Like paserContact, except uid fills cid whenever cid is still empty, even if the bean
     * already has an id.
     */
    public static ContactListBean paserContactWithUid(JSONObject object, ContactListBean contact) throws JSONException {
        if (object.has("id")) {
            contact.setId(object.getString("id"));
        }
        if (object.has("cid")) {
            contact.setCid(object.getString("cid"));
        }
        if (object.has("uid") && TextUtils.isEmpty(contact.getCid())) {
            contact.setCid(object.getString("uid"));
        }
        return parseListBeanCommonParams(object, contact);
    }

    /**
     * Shared field copier for both list parsers. The caller must have set id and cid first,
     * because the phone lists below are stamped from them.
     */
    private static ContactListBean parseListBeanCommonParams(JSONObject object, ContactListBean contact) throws JSONException {
        if (object.has("username")) {
            contact.setName(object.getString("username"));
        }
        if (object.has("mobile")) {
            contact.setNumber(object.getString("mobile"));
        }
        if (object.has("image")) {
            contact.setImageUrl(object.getString("image"));
        }
        if (object.has("bakname")) {
            contact.setBakname(object.getString("bakname"));
        }
        if (object.has("position")) {
            contact.setPosition(object.getString("position"));
        }
        if (object.has("birthday")) {
        	contact.setBirthday(object.getString("birthday"));
		}
		if (object.has("bdalarm")) {
			contact.setBdalarm(object.getString("bdalarm"));
		}
		if (object.has("birthflag")) {
			contact.setBirthflag(object.getInt("birthflag"));
		}
		if (object.has("birthday")) {
			contact.setBirthday(object.getString("birthday"));
		}
        if (object.has("company")) {
            contact.setCompany(object.getString("company"));
        }
        if (object.has("sex")) {
            contact.setSex(object.getInt("sex"));
        }
        if (object.has("relation")) {
            contact.setRelation(object.getInt("relation"));
        }
        if (object.has("email")) {
            contact.setEmail(object.getString("email"));
        }
        if (object.has("deleted")) {
            contact.setDelete(object.getInt("deleted"));
        }
        if (object.has("distance")) {
            contact.setDistance(object.getDouble("distance"));
        }
        if (object.has("time")) {
            contact.setTime(object.getInt("time"));
        }
        if (object.has("signature")) {
            contact.setSignature(object.getString("signature"));
        }
        if (object.has("sfriend")) {
            contact.setSfriend(object.getInt("sfriend"));
        }
        if (object.has("update")) {
            contact.setUpdata(object.getInt("update"));
        }
        if (object.has("mobileinfo")) {
            // mobileinfo is a nested object that Gson parses from its string form into a single
            // PhoneBean.
            PhoneBean mobileInfo = new Gson().fromJson(object.getString("mobileinfo"), new TypeToken<PhoneBean>() {}.getType());
            contact.setMobileinfo(mobileInfo);
        }
        if(object.has("area")){
        	contact.setArea(object.getString("area"));
        }
        List<PhoneBean> phones;
        if (object.has("phones")) {
            phones = new Gson().fromJson(object.getString("phones"), new TypeToken<List<PhoneBean>>() {}.getType());
            for (int i = 0; i < phones.size(); i++) {
                PhoneBean phoneInfo = phones.get(i);
                // An empty phone falls back to fphone. The person id is the cid, or the id when
                // cid is empty, so with id 7 and no cid each phone gets person id 7.
                phoneInfo.setPhone(TextUtils.isEmpty(phoneInfo.getPhone())?phoneInfo.getFphone():phoneInfo.getPhone());
                phoneInfo.setContactId(contact.getId());
                phoneInfo.setFphone(phoneInfo.getFphone());
                phoneInfo.setPersonId(TextUtils.isEmpty(contact.getCid())?contact.getId():contact.getCid());
            }
            contact.setPhones(phones);
        }
        if (object.has("postphones")) {
        	phones = new Gson().fromJson(object.getString("postphones"), new TypeToken<List<PhoneBean>>() {}.getType());
        	for (int i = 0; i < phones.size(); i++) {
        		PhoneBean phoneInfo = phones.get(i);
        		phoneInfo.setPhone(TextUtils.isEmpty(phoneInfo.getPhone())?phoneInfo.getFphone():phoneInfo.getPhone());
        		phoneInfo.setContactId(contact.getId());
        		phoneInfo.setFphone(phoneInfo.getFphone());
        		phoneInfo.setPersonId(TextUtils.isEmpty(contact.getCid())?contact.getId():contact.getCid());
        	}
        	contact.setPostphones(phones);
        }
        if(object.has("star")){
        	contact.setStar(object.getInt("star"));
        }
        if(object.has("color")){
        	contact.setColor(object.getInt("color"));
        }
        if(object.has("top")){
        	contact.setTop(object.getInt("top"));
        }
        if(object.has("message")){
        	contact.setMessage(object.getInt("message"));
        }
        if(object.has("fftips")){
        	contact.setFftips(object.getString("fftips"));
        }
        if(object.has("shortCompany")){
        	contact.setShortCompany(object.getString("shortCompany"));
        }
        if(object.has("type")){
        	contact.setType(object.getInt("type"));
        }
        // modifications is parsed by Gson from its string form into a CModifications object.
        if(object.has("modifications")){
        	CModifications modifications = new Gson().fromJson(object.getString("modifications"), new TypeToken<CModifications>(){}.getType());
        	contact.setModifications(modifications);
        }
        if(object.has("btbState")){
        	contact.setBtbState(object.getInt("btbState"));
        }
        return contact;
    }
    
    
    /**
     * True only when both names are non-empty and identical; an empty or missing name gives false.
     */
    public static boolean isSameName(ContactBean bean){
    	return !TextUtils.isEmpty(bean.getUsername()) && !TextUtils.isEmpty(bean.getBakname()) && bean.getBakname().equals(bean.getUsername());
    }
    
    public static boolean isSameName(ContactListBean bean){
    	return !TextUtils.isEmpty(bean.getName()) && !TextUtils.isEmpty(bean.getBakname()) && bean.getBakname().equals(bean.getName());
    }
    
    
    /**
     * Gives username(bakname), so Tom and Tommy give Tom(Tommy). When bakname is empty or equal to
     * username, or username is empty, the bare username is returned, and that may itself be empty
     * or null.
     */
    public static String getFormatedName(ContactBean bean) {
    	String newName ;
    	if(isSameName(bean) || TextUtils.isEmpty(bean.getBakname())){
    		newName = bean.getUsername();
    	}else{
    		if(!TextUtils.isEmpty(bean.getBakname()) && !TextUtils.isEmpty(bean.getUsername())){
        		newName = bean.getUsername()+"(" + bean.getBakname() + ")";
        	}else{
        		newName = bean.getUsername();
        	}
    	}
        return newName;
    }
    
    /**
     * Same rules as the ContactBean version, using getName in place of getUsername.
     */
    public static String getFormatedName(ContactListBean bean) {
    	String newName ;
    	if(isSameName(bean) || TextUtils.isEmpty(bean.getBakname())){
    		newName = bean.getName();
    	}else{
    		if(!TextUtils.isEmpty(bean.getBakname()) && !TextUtils.isEmpty(bean.getName())){
        		newName = bean.getName()+"(" + bean.getBakname() + ")";
        	}else{
        		newName = bean.getName();
        	}
    	}
        return newName;
    }
    
    
    /**
     * With no username the text is just username1. Otherwise username is appended in brackets and
     * the e color spans from the first bracket to the end, so Ann and Annie give Ann(Annie) with
     * the span over characters 3 to 10. A bracket inside username1 would move the span's start
     * earlier.
     */
    private SpannableStringBuilder getNameContent(ContactBean rawBean, Activity context){
   	 SpannableStringBuilder ssb = null;
        if (TextUtils.isEmpty(rawBean.getUsername())) {
            ssb = new SpannableStringBuilder(rawBean.getUsername1());
        } else {
            String temp = (rawBean.getUsername1() + (TextUtils.isEmpty(rawBean.getUsername()) ? "" : "(" + rawBean.getUsername()+")"));
            ssb = new SpannableStringBuilder(temp);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.e));
            ssb.setSpan(span, temp.indexOf("("), temp.length(), 0x21);
        }
        return ssb;
   }
    
    
    

}
