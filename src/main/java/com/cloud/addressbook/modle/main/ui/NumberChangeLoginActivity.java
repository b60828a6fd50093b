/*
 * Logs in with a phone number or email address plus password, or through QQ/WeChat authorisation.
 * userLogin checks both fields, records LOGIN_TYPE, and hands off to loginByEmail or
 * loginByPhoneNumber. Each of those builds a JSON body and posts it with FinalHttp, and
 * LoginAsyncParser handles the response. For third-party login, onClick stores the chosen platform
 * and starts authorisation. On completion the listener asks ThirdPartyUtil whether the account is
 * already linked. A linked account goes on to userLoginViaThirdParty, and an unlinked one opens
 * CheckPhoneRegisteredActivity. When the starting intent carries "str_value_key", readData
 * pre-fills the phone field, loads the "last_used" platform and sets performBind. Every request
 * then goes to the login-and-bind URL with the platform user id attached.
 */
package com.cloud.addressbook.modle.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.LoginAsyncParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DeviceInfoUtil;
import com.cloud.addressbook.util.ThirdPartyUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.InteractiveButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberChangeLoginActivity extends BaseTitleActivity implements BottomDialog.OnBottomButtonClick,
        InteractiveButton, View.OnClickListener {

    /**
     * Used as the Umeng page name in onResume and onPause.
     */
    protected static final String TAG = "NumberChangeLoginActivity";
    private EditText mPhoneEditText;
    private EditText mPasswordEditText;
    private BottomDialog mBottomDialog;
    private TextView mLoginError;
    private TextView mOtherLogin;
    private Button mLoginButton;
    private LoginAsyncParser mLoginAsyncParser;
    private RelativeLayout mRegByQQ, mRegByWechat;
    private ThirdPartyUtil mThirdPartyUtil;
    /**
     * Set by onClick to the tapped platform, or to "last_used" by readData. The bind branches and
     * userLoginViaThirdParty read its user id, so it must be set before they run.
     */
    private Platform platform;
    private String mPlatformName;
    /**
     * Only readData sets this. When true, all three login paths switch to
     * URL_LOGIN_DETAIL_AND_BIND and add the platform user id to the body.
     */
    private boolean performBind;
    private Intent inComing;

    /**
     * Rewritten by userLogin before each dispatch: "smail" for an email address, "phone"
     * otherwise. It is passed to the parser as param 2, and loginByEmail also uses it as the JSON
     * key.
     */
    private String LOGIN_TYPE = "phone";

    private TextWatcher myWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s.length() == 4 || s.length() == 9) {
                s.subSequence(0, s.length() - 1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.number_change_layout_login);
    }

    @Override
    protected void initView() {
        setBaseTitle(getResources().getText(R.string.login));

        mPasswordEditText = (EditText) findViewById(R.id.password_edit_text);
        mPhoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginError = (TextView) findViewById(R.id.info_textView);
        mOtherLogin = (TextView) findViewById(R.id.other_login);
        mRegByQQ = (RelativeLayout) findViewById(R.id.rl_reg_qq);
        mRegByWechat = (RelativeLayout) findViewById(R.id.rl_reg_wechat);
        mThirdPartyUtil = ThirdPartyUtil.getInstance(getActivity());
        // The WeChat entry appears only when the "com.tencent.mm" package is installed; the QQ
        // entry is always shown.
        if (!CheckUtil.isAppInstalled(getActivity(), "com.tencent.mm")) {
            mRegByWechat.setVisibility(View.GONE);
        } else {
            mRegByWechat.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.iv_reg_wechat)).setText("微信登录");
        ((TextView) findViewById(R.id.iv_reg_qq)).setText("QQ登录");

        mBottomDialog = new BottomDialog(this);
        mBottomDialog.setOnBottomButtonClick(this);
        mLoginAsyncParser = new LoginAsyncParser(this);
        // The parser is told not to show its own dialog; third-party flows use
        // showBaseDialog/dismissBaseDialog instead.
        mLoginAsyncParser.setDialogShow(false);

        // The extra defaults to true, so only an explicit false hides the title bar's left and
        // right buttons.
        boolean isLogin = getIntent().getBooleanExtra("account_change_intent", true);
        if (!isLogin) {
            setLeftAndRightButtonIsVisibale(false, false);
        }

        // The order of these labels fixes positions 0, 1 and 2 in onButtonClick.
        mBottomDialog.addButtons(R.string.find_by_mobile, R.string.find_by_email, R.string.s2_safe_center);

        // readData fills the phone field before bindListener attaches the watchers, so the
        // pre-filled text does not trigger them. The button is then disabled at the start of
        // bindListener and stays off until the user edits a field.
        readData();
        bindListener();
    }

    private void readData() {
        inComing = getIntent();

        if (inComing.hasExtra("str_value_key")) {
            mPhoneEditText.setText(inComing.getStringExtra("str_value_key"));
            this.performBind = true;
            platform = mThirdPartyUtil.getPlatform("last_used");
        }

    }

    private void bindListener() {
        mRegByQQ.setOnClickListener(this);
        mRegByWechat.setOnClickListener(this);
        // Starts disabled; the two watchers below re-evaluate needUnlock after every edit.
        mLoginButton.setEnabled(false);
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLoginButton.setEnabled(needUnlock());
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mLoginButton.setEnabled(needUnlock());
            }
        });

        mLoginError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.show();
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });

        mOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentRegist();

            }
        });

        // authError, authCancel and appNotExist dismiss the progress dialog opened in onClick.
        // authComplete keeps it up while checkPlatformHasUsed looks up the platform's user id and
        // name.
        mThirdPartyUtil.setAuthenticateListener(new ThirdPartyUtil.AuthenticateListener() {

            @Override
            public void authError(int errorCode) {
                dismissBaseDialog();
                ToastUtil.showMsg(R.string.login_failure);
            }

            @Override
            public void authComplete(Platform platform, HashMap<String, Object> res) {
                mThirdPartyUtil.checkPlatformHasUsed(platform.getDb().getUserId(), platform.getDb().getUserName());
            }

            @Override
            public void authCancel() {
                dismissBaseDialog();
                ToastUtil.showMsg("已取消登录");
            }

            @Override
            public void appNotExist() {
                dismissBaseDialog();
            }
        });

        mThirdPartyUtil.setBindAccountListener(new ThirdPartyUtil.BindAccountListener() {

            @Override
            public void bindAccoutSuccess() {
                LogUtil.showI("NumberChangeLoginActivity---bindAccoutSuccess：绑定成功");
            }

            @Override
            public void bindAccountFailed() {
                LogUtil.showE("NumberChangeLoginActivity---bindAccountFailed：绑定操作失败");
            }
        });

        mThirdPartyUtil.setCheckUsedListener(new ThirdPartyUtil.CheckUsedListener() {

            @Override
            public void checkAccountBindFialed() {
            }

            // An unlinked account dismisses the dialog and opens CheckPhoneRegisteredActivity on
            // top of this screen, which stays open.
            @Override
            public void accountUnBind(Platform platform, String id, String name) {
                dismissBaseDialog();


                Intent intent = new Intent(getActivity(), CheckPhoneRegisteredActivity.class);
                startActivity(intent);
            }

            // An already linked account logs in directly with the stored platform id; the progress
            // dialog is not dismissed here.
            @Override
            public void accountHasBinded(int errorCode) {
                userLoginViaThirdParty();
            }
        });

    }

    /**
     * The body carries the platform-specific id key and the device info, with no password. The
     * parser gets country code "86" and the trimmed phone field text as params 0 and 1. The
     * endpoint follows performBind.
     */
    private void userLoginViaThirdParty() {
        FinalHttp http = new FinalHttp(getActivity());
        http.setEnableEncrypt(false);

        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed; the request is still posted with whatever fields were
        // added before it.
        try {
            jsonObject.put(mThirdPartyUtil.getBindPlatformIdKey(platform), platform.getDb().getUserId());
            jsonObject.put("device", DeviceInfoUtil.getDevice());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mLoginAsyncParser.setParams(0, "86");
        mLoginAsyncParser.setParams(1, mPhoneEditText.getText().toString().trim());

        http.postJson(performBind ? Constants.ServiceURL.URL_LOGIN_DETAIL_AND_BIND
                : Constants.ServiceURL.URL_LOGIN_DETAIL, jsonObject, mLoginAsyncParser);
    }

    private void userLogin() {
        if (TextUtils.isEmpty(mPhoneEditText.getText())) {
            ToastUtil.showMsg("请输入手机号码/邮箱地址");
            return;
        } else if (TextUtils.isEmpty(mPasswordEditText.getText())) {
            ToastUtil.showMsg(R.string.input_password);
            return;
        } else if (CheckUtil.isEmail(mPhoneEditText.getText().toString().trim())) {
            // "smail" is also the JSON key loginByEmail uses for the address.
            LOGIN_TYPE = "smail";
            loginByEmail();
        } else {
            LOGIN_TYPE = "phone";
            loginByPhoneNumber();
        }
    }

    private void intentOtherLogin() {
        Intent intent = new Intent(getActivity(), OtherLoginActivity.class);
        startActivity(intent);
    }

    private void intentRegist() {
        Intent i = new Intent(getActivity(), RegistNActivity.class);
        startActivity(i);
    }

    @Override
    protected void leftButtonClick() {
        finish();
    }

    @Override
    protected void rightButtonClick() {

    }

    /**
     * Positions follow the order of addButtons: 0 is find by mobile, 1 is find by email, 2 is the
     * security centre. Any other position starts an Intent with no target class.
     */
    @Override
    public void onButtonClick(int position) {
        Intent i = new Intent();
        switch (position) {
            case 0:
                i.setClass(getActivity(), FindByMobileActivity.class);
                break;
            case 1:
                i.setClass(getActivity(), FindPasswordMailActivity.class);
                break;
            case 2:
                i.setClass(getActivity(), SafeCenterActivity.class);
                break;
        }
        startActivity(i);
    }

    /**
     * True when either field has text. For example, a typed phone with an empty password enables
     * the button, and userLogin then asks for the password.
     */
    @Override
    public boolean needUnlock() {
        return (!TextUtils.isEmpty(mPasswordEditText.getText()) || !TextUtils.isEmpty(mPhoneEditText.getText()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Each branch shows the progress dialog, replaces the platform field and starts authorisation;
     * the outcome arrives through the listeners set in bindListener.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_reg_wechat:
                showBaseDialog();
                platform = mThirdPartyUtil.getPlatform(Wechat.NAME);
                mThirdPartyUtil.authPlatform(platform);
                break;
            case R.id.rl_reg_qq:
                showBaseDialog();
                platform = mThirdPartyUtil.getPlatform(QQ.NAME);
                mThirdPartyUtil.authPlatform(platform);
                break;
            case R.id.iv_reg_weibo:
                showBaseDialog();
                platform = mThirdPartyUtil.getPlatform(SinaWeibo.NAME);
                mThirdPartyUtil.authPlatform(platform);
                break;
        }
    }

    /**
     * The mobile value is "86 " plus the trimmed text with hyphens removed: "138-0000-0000" is
     * sent as "86 13800000000". Parser param 1 gets the trimmed text with its hyphens kept. The
     * password is sent untrimmed.
     */
    private void loginByPhoneNumber() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("mobile", "86 " + mPhoneEditText.getText().toString().trim().replace("-", ""));
            jsonObject.put("password", mPasswordEditText.getText().toString());
            jsonObject.put("device", DeviceInfoUtil.getDevice());

            if (performBind) {
                jsonObject.put(mThirdPartyUtil.getBindPlatformIdKey(platform),
                        platform.getDb().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoginAsyncParser.setParams(0, "86");
        mLoginAsyncParser.setParams(1, mPhoneEditText.getText().toString().trim());
        mLoginAsyncParser.setParams(2, LOGIN_TYPE);
        FinalHttp http = new FinalHttp(getActivity());
        http.setEnableEncrypt(false);
        http.postJson(performBind ? Constants.ServiceURL.URL_LOGIN_DETAIL_AND_BIND
                : Constants.ServiceURL.URL_LOGIN_DETAIL, jsonObject, mLoginAsyncParser);
    }

    /**
     * The address goes under the key held in LOGIN_TYPE ("smail" on this path), and no device
     * field is added. Only parser param 2 is set here, not params 0 and 1.
     */
    private void loginByEmail() {
        JSONObject jsonObject = new JSONObject();
        try {
            String mailPhone = mPhoneEditText.getText().toString().trim();
            jsonObject.put(LOGIN_TYPE, mailPhone);
            jsonObject.put("password", mPasswordEditText.getText().toString());

            if (performBind) {
                jsonObject.put(mThirdPartyUtil.getBindPlatformIdKey(platform),
                        platform.getDb().getUserId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoginAsyncParser.setParams(2, LOGIN_TYPE);
        FinalHttp http = new FinalHttp(this);
        http.setEnableEncrypt(false);
        http.postJson(performBind ? Constants.ServiceURL.URL_LOGIN_DETAIL_AND_BIND
                : Constants.ServiceURL.URL_LOGIN_DETAIL, jsonObject, mLoginAsyncParser);
    }

}
