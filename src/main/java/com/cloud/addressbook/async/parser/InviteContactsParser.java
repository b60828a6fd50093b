/*
 * Parses the "contacts" array of a server reply into ContactListBean items for an invite list.
 * Each item's display name is set to its user name, and its end name to the last character of that
 * user name. The list is returned to the caller; it is null when "contacts" is absent or the JSON
 * cannot be parsed.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteContactsParser extends BaseAsyncParser<Integer, List<ContactListBean>, String> {

    public InviteContactsParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {
    }

    @Override
    public void onProgressUpdate(Integer... value) {
    }

    @Override
    public List<ContactListBean> onAsyncBackground(String param) {
        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);
        String result = jsonResultBean.getResult();

        List<ContactListBean> contacts = null;

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("contacts")) {
                Gson gson = new Gson();
                contacts = gson.fromJson(jsonObject.getString("contacts"), new TypeToken<List<ContactListBean>>() {
                }.getType());

                // Gson can give null for an empty or null array, so an empty list is returned
                // whenever "contacts" exists.
                if (contacts == null) {
                    contacts = new ArrayList<ContactListBean>();
                }

                for (int i = 0; i < contacts.size(); i++) {
                    ContactListBean contact = contacts.get(i);
                    // The user name from the reply overwrites any name field Gson filled, so both
                    // carry the same value.
                    contact.setName(contact.getUsername());
                    contact.setEndName(String.valueOf(CheckUtil.getLastChar(contact.getUsername())));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    @Override
    public void onAsyncEnd(List<ContactListBean> result) {

    }

}
