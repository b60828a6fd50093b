/*
 * Applies the server's answer to a single profile or contact field edit, then closes the editing
 * screen with RESULT_OK. The background step only records the "infoscore" completion value in
 * shared preferences. onAsyncEnd ignores its result and uses param 0 as an edit code to decide
 * where param 1 or param 3 is stored. A toast chosen from the same code follows.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonParser extends BaseAsyncParser<Integer, Integer, Object> {

    protected final static String TAG = "EditPersonParser";
    private ContactBean mContactBean;

    public EditPersonParser(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorCallBack(Integer error) {

    }

    @Override
    public void onProgressUpdate(Integer... value) {

    }

    @Override
    public Integer onAsyncBackground(String param) {

        JsonResultBean jsonResultBean = ResultUtil.parserJson(param);

        try {
            // An empty JSON array result means there is nothing to record, and the step ends with
            // 0. Every other path returns null, and onAsyncEnd does not read this value.
            if (jsonResultBean.getResult().equals("[]")) {
                LogUtil.showI("EditPersonParser---result:" + jsonResultBean.getResult());
                return 0;
            } else {
                JSONObject jsonObject = new JSONObject(jsonResultBean.getResult());
                if (jsonObject.has("infoscore")) {
                    // An empty score is stored as an empty string, overwriting any earlier value.
                    SharedPrefrenceUtil.getInstance().setString("user_info_completion_degree",
                            TextUtils.isEmpty(jsonObject.getString("infoscore")) ? "" : jsonObject.getString("infoscore"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAsyncEnd(Integer result) {
        requestServerResult();

    }

    private void requestServerResult() {

        Intent intent = new Intent();
        if (getParam(0) != null) {
            // Param 0 may be any object whose text is a number. Codes 1 to 8, 130 and 131 store
            // param 1's text under a user preference key. Codes 14 to 17 change the ContactBean in
            // param 2, save it and return it in the intent. Any other code stores nothing.
            switch (Integer.valueOf(this.getParam(0).toString())) {
                case 1:
                    SharedPrefrenceUtil.getInstance().setString("user_name",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 2:
                    SharedPrefrenceUtil.getInstance().setString("user_email",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 3:
                    SharedPrefrenceUtil.getInstance().setString("user_position",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 4:
                    SharedPrefrenceUtil.getInstance().setString("user_company",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 5:
                    SharedPrefrenceUtil.getInstance().setString("user_qq",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 6:
                    SharedPrefrenceUtil.getInstance().setString("user_weichat",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 7:
                    SharedPrefrenceUtil.getInstance().setString("user_signature",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 8:
                    SharedPrefrenceUtil.getInstance().setString("user_address",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 14:
                    // Code 14 sets the comment from param 1; codes 15 to 17 below take their value
                    // from param 3 instead.
                    mContactBean = (ContactBean) this.getParam(2);
                    mContactBean.setComment(this.getParam(1).toString());
                    getDataBase().save(mContactBean);
                    // The bean goes into the result only for a BaseActivity, whose tag is the
                    // extra's key; otherwise the intent carries no extra.
                    if (getActivity() instanceof BaseActivity) {
                        intent.putExtra(((BaseActivity) getActivity()).getIntentValueTag(),
                                mContactBean);
                    }
                    break;
                case 15:
                    mContactBean = (ContactBean) this.getParam(2);
                    mContactBean.setEmail((String) this.getParam(3));
                    getDataBase().save(mContactBean);
                    if (getActivity() instanceof BaseActivity) {
                        intent.putExtra(((BaseActivity) getActivity()).getIntentValueTag(),
                                mContactBean);
                    }
                    break;
                case 16:
                    mContactBean = (ContactBean) this.getParam(2);
                    mContactBean.setQq((String) this.getParam(3));
                    getDataBase().save(mContactBean);
                    if (getActivity() instanceof BaseActivity) {
                        intent.putExtra(((BaseActivity) getActivity()).getIntentValueTag(),
                                mContactBean);
                    }
                    break;
                case 17:
                    mContactBean = (ContactBean) this.getParam(2);
                    mContactBean.setWeixin((String) this.getParam(3));
                    getDataBase().save(mContactBean);
                    if (getActivity() instanceof BaseActivity) {
                        intent.putExtra(((BaseActivity) getActivity()).getIntentValueTag(),
                                mContactBean);
                    }
                    break;

                case 130:
                    SharedPrefrenceUtil.getInstance().setString("user_comfax",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                case 131:
                    SharedPrefrenceUtil.getInstance().setString("user_comaddr",
                            CheckUtil.checkNull(this.getParam(1).toString()));
                    break;
                default:
                    break;
            }
        }
        // The result is set for every code, including unknown ones, and the activity is finished
        // before the toast is shown.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();

        // Codes 13 and 18 have no case in the switch and only choose the message: 13 shows "sent",
        // 18 shows "changed", and every other code or a null param 0 shows "set".
        if (getParam(0) != null && Integer.valueOf(this.getParam(0).toString()) == 13) {
            ToastUtil.showMsg(R.string.send_succ);
        } else if (getParam(0) != null && Integer.valueOf(this.getParam(0).toString()) == 18) {
            ToastUtil.showMsg(R.string.change_succ);
        } else {
            ToastUtil.showMsg(R.string.set_succ);
        }
    }

}
