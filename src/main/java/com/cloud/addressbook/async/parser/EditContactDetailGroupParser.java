/*
 * Rebuilds a contact's group links in the local database after the server answers a group edit,
 * then hands the links back to the calling activity. onAsyncBackground reads param 0 as the
 * contact id and param 1 as a map of link beans keyed by link id. It clears the contact's stored
 * links, may create one new group from the server result, adds that group's link to the map, and
 * saves every map entry. onAsyncEnd reads the same map, so a link added in the background step
 * reaches the returned list.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EditContactDetailGroupParser extends BaseAsyncParser<Integer, String, Object> {

    public EditContactDetailGroupParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {

    }

    @Override
    public void onProgressUpdate(Integer... value) {

    }

    @Override
    public String onAsyncBackground(String param) {

        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);

        // A missing or failed reply returns before the delete, so the stored links are left as
        // they were.
        if (jsonResultBean == null || jsonResultBean.getError() != 0) {
            return "";
        }
        getDataBase().deleteByWhere(ContactGroupBean.class, "contactid=" + DatabaseUtils.sqlEscapeString(String.valueOf((String) getParam(0))));// 删除该联系人原有的分组关系

        HashMap<String, ContactGroupBean> mContactGroupMap = (HashMap<String, ContactGroupBean>) getParam(1);

        // An empty result means no new group was created, and only the map entries are written
        // back.
        if (!TextUtils.isEmpty(jsonResultBean.getResult())) {

            Gson gson = new Gson();
            UserGroupBean userGroupBean = gson.fromJson(jsonResultBean.getResult(), UserGroupBean.class);
            // The group and its link are stored only when the server result carries a non-empty
            // group id.
            if (userGroupBean.getId() != null && !TextUtils.isEmpty(userGroupBean.getId())) {
                getDataBase().save(userGroupBean);
                AddressBookApplication.getApplication().addGroupBeans(userGroupBean);
                ContactGroupBean contactGroupBean = gson.fromJson(jsonResultBean.getResult(), ContactGroupBean.class);
                contactGroupBean.setContactid((String) getParam(0));
                contactGroupBean.setUserGroupId(userGroupBean.getId());
                // The link id is the contact id followed by the id parsed from the JSON; for
                // example, contact "12" and parsed id "5" give "125". The map key uses that id, so
                // an entry with the same id is replaced.
                contactGroupBean.setId(String
                        .valueOf((String) getParam(0))
                        + String.valueOf(contactGroupBean.getId()));
                if (mContactGroupMap != null) {
                    mContactGroupMap.put(contactGroupBean.getId(), contactGroupBean);
                }
                getDataBase().save(contactGroupBean);

            }

        }

        // Every link in the map is saved again because the delete above cleared them all. A null
        // map skips this, so only a group added above remains for the contact.
        if (mContactGroupMap != null) {
            String[] keys = new String[mContactGroupMap.size()];
            mContactGroupMap.keySet().toArray(keys);

            for (int i = 0; i < keys.length; i++) {
                getDataBase().save(mContactGroupMap.get(keys[i]));

            }

        } else
            return "";

        return "";
    }

    @Override
    public void onAsyncEnd(String result) {

        // This is the same map object the background step filled, so its values, including any new
        // link, become the result list.
        HashMap<String, ContactGroupBean> mContactGroupMap = (HashMap<String, ContactGroupBean>) getParam(1);

        ArrayList<ContactGroupBean> contactGroupBeans = new ArrayList<ContactGroupBean>();
        if (mContactGroupMap != null) {
            String[] keys = new String[mContactGroupMap.size()];
            mContactGroupMap.keySet().toArray(keys);

            for (int i = 0; i < keys.length; i++) {
                contactGroupBeans.add((ContactGroupBean) mContactGroupMap.get(keys[i]));

            }

        }

        Intent intent = new Intent();

        // The list is attached only for a BaseActivity, which supplies the extra's key; otherwise
        // RESULT_OK is set with an empty intent.
        if (getActivity() instanceof BaseActivity) {
            intent.putExtra(((BaseActivity) getActivity()).getIntentValueTag(), contactGroupBeans);
        }


        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();

    }

}
