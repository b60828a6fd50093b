/*
 * Merges a server reply for an edited contact into the ContactBean passed as param 0 and stores
 * it. Params 2 to 5 give the email, WeChat id, QQ number and gender, with null read as an empty
 * string or 0. Those values, together with the favourite mobile held on entry, are written over
 * whatever the merge sets. The bean is then saved with its phones and pushed to ContactManager.
 * Finally the pinyin contact cache is rebuilt.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.keyboardutil.pinyinsearch.ContactsHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditContactParser extends BaseAsyncParser<Integer, Object, Object> {

    public EditContactParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {
    }

    @Override
    public void onProgressUpdate(Integer... value) {
    }

    @Override
    public ContactBean onAsyncBackground(String param) {

        String favPhone, mail, weixin, qqNumber;
        PhoneBean favPhoneBean;
        int gender;

        ContactBean contactBean = (ContactBean) getParam(0);

        if (this.getParam(2) == null) {
            mail = "";
        } else {
            mail = (String) this.getParam(2);
        }

        if (this.getParam(3) == null) {
            weixin = "";
        } else {
            weixin = (String) this.getParam(3);
        }

        if (this.getParam(4) == null) {
            qqNumber = "";
        } else {
            qqNumber = (String) this.getParam(4);
        }
        // The favourite number and its PhoneBean are captured before the merge and restored
        // afterwards, so the values held on entry are the ones saved.
        favPhone = contactBean.getMobile();
        favPhoneBean = contactBean.getMobileinfo();

        if (this.getParam(5) == null) {
            gender = 0;
        } else {
            gender = (Integer) this.getParam(5);
        }
        ArrayList<PhoneBean> pList = null;
        System.out.println("param:" + param);
        try {
            JsonResultBean resultBean = ResultUtil.parserJson(param);
            JSONObject obj = new JSONObject(resultBean.getResult());
            // Stored phones are deleted and replaced from the merged bean only when the reply has
            // a "contact" object; otherwise the phone rows are kept.
            if (obj.has("contact")) {
                getDataBase().deleteByWhere(PhoneBean.class, "contactId=" + DatabaseUtils.sqlEscapeString(String.valueOf(contactBean.getId())));
                contactBean = CommContactUtil.parseContactDetail(obj.getJSONObject("contact"), contactBean);
                pList = (ArrayList<PhoneBean>) contactBean.getPhones();
            }
            contactBean.setSex(gender);
            contactBean.setEmail(mail);
            contactBean.setWeixin(weixin);
            contactBean.setQq(qqNumber);
            contactBean.setMobile(favPhone);
            contactBean.setMobileinfo(favPhoneBean);
            getDataBase().save(contactBean);
            if (pList != null) {
                getDataBase().saveList(pList);
            }
            ContactManager.getInstance().modifyContact(contactBean.getContactListBean(), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helper instance is dropped before loading, so contacts are read into a fresh
        // instance that includes this edit.
        ContactsHelper.getInstance().setInstanceNull();
        ContactsHelper.getInstance().startLoadContacts(null);
        return contactBean;
    }

    @Override
    public void onAsyncEnd(Object result) {

    }
}
