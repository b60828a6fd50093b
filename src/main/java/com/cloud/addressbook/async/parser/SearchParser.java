/*
 * Turns a search response into a list of contact rows for display. The response result is parsed
 * as a JSON object, and each entry of its "users" array becomes a ContactListBean. For the name,
 * number, position and company fields, the parser first records highlight indexes from the raw
 * text and then rewrites that text with TextHighLightUtil.replaceString. One TextHighLightUtil
 * instance serves every entry, and the finished list goes back to the base parser; onAsyncEnd does
 * nothing with it.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.text.TextUtils;

import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.TextHighLightUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchParser extends
        BaseAsyncParser<Integer, ArrayList<HeaderNameInter>, String> {

    private final String startTag = "[@]";
    private final String endTag = "[$]";
    private final String endAndStart = endTag + startTag;

    public SearchParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer i) {

    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public ArrayList<HeaderNameInter> onAsyncBackground(String param) {
        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);

        ArrayList<HeaderNameInter> headerNameInters = new ArrayList<HeaderNameInter>();
        TextHighLightUtil textHighLightUtil = new TextHighLightUtil();
        // An empty result gives an empty list rather than null, so callers can iterate the return
        // value directly.
        if (!TextUtils.isEmpty(jsonResultBean.getResult())) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(jsonResultBean.getResult());
                // optString returns an empty string when "users" is absent, and new JSONArray("")
                // throws JSONException, so a missing key also ends in an empty list. The
                // "contacts" value is only logged.
                String usersArray = jo.optString("users");
                LogUtil.showE("usersArray:" + usersArray);
                String contactsArray = jo.optString("contacts");
                LogUtil.showE("contactsArray:" + contactsArray);
                JSONArray jsonArray = new JSONArray(usersArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ContactListBean contactListBean = new ContactListBean();
                    contactListBean = CommContactUtil.parseBasicContactData(
                            jsonArray.getJSONObject(i), contactListBean);
                    // cid is copied from the id parsed for this user.
                    contactListBean.setCid(contactListBean.getId());
                    // The indexes are computed from the unmodified field values, and the
                    // replaceString calls below overwrite those same fields. The index calls must
                    // therefore stay ahead of them.
                    contactListBean.setListIndexCompany(textHighLightUtil
                            .getColorIndex(contactListBean.getCompany()));
                    contactListBean.setListIndexNumber(textHighLightUtil
                            .getColorIndex(contactListBean.getNumber()));
                    contactListBean.setListIndexPosition(textHighLightUtil
                            .getColorIndex(contactListBean.getPosition()));
                    contactListBean.setListIndexName(textHighLightUtil
                            .getColorIndex(contactListBean.getName()));
                    contactListBean.setName(textHighLightUtil
                            .replaceString(contactListBean.getName()));
                    contactListBean.setPosition(textHighLightUtil
                            .replaceString(contactListBean.getPosition()));
                    contactListBean.setNumber(textHighLightUtil
                            .replaceString(contactListBean.getNumber()));
                    contactListBean.setCompany(textHighLightUtil
                            .replaceString(contactListBean.getCompany()));
                    // The bean is added before its end name is set. The list holds the same
                    // object, so the later setter still appears in the returned list.
                    headerNameInters.add(contactListBean);
                    String name = contactListBean.getName();
                    // The end name is taken from the name after replaceString has rewritten it,
                    // not from the raw server value.
                    contactListBean.setEndName(CheckUtil.getLastChar(name)
                            + "");

                }
            } catch (JSONException e) {
                // A JSONException on one element stops the loop but keeps the beans already added,
                // so a partly filled list can be returned.
                e.printStackTrace();
            }
        }
        return headerNameInters;
    }

    @Override
    public void onAsyncEnd(ArrayList<HeaderNameInter> result) {

    }

}
