/*
 * Second step of changing the bound email. The address arrives as an intent extra under
 * getIntentValueTag() and is displayed, and the user types the code sent to it. initView starts a
 * 60-second countdown that keeps the resend label unclickable. When the countdown ends, the label
 * becomes clickable and routes back through onClick to resendVertifyCode, which requests a new
 * code and restarts the countdown. Tapping the submit button posts the email and code to the
 * rebind endpoint and, on error 0, saves the address locally before closing. mCountDown and
 * mCountDownTxt are shared between initView, the timer callbacks and the resend path.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定邮箱
 */
public class CheckCodeActivity extends BaseTitleActivity implements View.OnClickListener {
    protected static final String TAG = CheckCodeActivity.class.getSimpleName();

    private CountDownTimer mCountDown;
    /**
     * Resend label (R.id.textView); its click listener is cleared while counting and set again
     * when the countdown ends.
     */
    private TextView mCountDownTxt;
    private EditText mCodeEditText;
    private Button mRigestButton;
    private TextView mNumberTextView;
    private TextView mCodeTitleTextView;

    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.recive_code_layout);
    }

    @Override
    protected void leftButtonClick() {
    }

    @Override
    protected void rightButtonClick() {
    }

    @Override
    protected void initView() {
        mNumberTextView = (TextView) findViewById(R.id.number_textview);
        mCodeTitleTextView = (TextView) findViewById(R.id.code_title_text);
        // The code_title_text resource is tinted at characters 5 to 7 by getColorString.
        mCodeTitleTextView.setText(getColorString(getResources().getText(R.string.send_code_allready_email)));
        mNumberTextView.setText(getIntent().getStringExtra(getIntentValueTag()));
        mCodeEditText = (EditText) findViewById(R.id.code_edittext);
        mRigestButton = (Button) findViewById(R.id.regist_button);
        mRigestButton.setOnClickListener(this);
        setBaseTitle(getResources().getText(R.string.input_check_code_title));
        mCountDownTxt = (TextView) findViewById(R.id.textView);
        // Starts the lockout as soon as the screen is built, so the resend label is unclickable
        // for the first 60 seconds.
        countDown60s();
    }

    /**
     * Wraps the text and colors the characters at index 5, 6 and 7 (end index 8 is exclusive) with
     * color c1; the text must be at least 8 characters long or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableStringBuilder getColorString(CharSequence str) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c1)), 5, 8, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_button:
                // TextUtils.isEmpty only rejects zero-length input, so a code made of spaces is
                // still sent.
                if (TextUtils.isEmpty(mCodeEditText.getText())) {
                    ToastUtil.showMsg(getResources().getString(R.string.input_check_code_show));
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // The email is the same intent extra shown in mNumberTextView, so the server
                    // is asked to bind exactly the displayed address.
                    jsonObject.put("email", getIntent().getStringExtra(getIntentValueTag()));
                    jsonObject.put("verify", mCodeEditText.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonParser commonParser = new CommonParser(getActivity());
                commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {

                    }

                    @Override
                    public void onAsyncEnd(String result, Object[] param, int loadCount) {
                        JsonResultBean jsonResultBean = ResultUtil.parserJson(result);
                        // Error codes 1, 2, 7, 28 and 31 each show their own message and close the
                        // screen; any other nonzero code matches no case, so nothing is shown and
                        // the user stays here.
                        switch (jsonResultBean.getError()) {
                            case 0:
                                // Saved only when the server reports error 0, so the locally
                                // stored bound email changes only after a successful rebind.
                                SharedPrefrenceUtil.getInstance()
                                        .setString("user_bind_email", getIntent().getStringExtra(getIntentValueTag()));
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.change_succ));
                                finish();
                                break;
                            case 1:
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.code_1));
                                finish();
                                break;
                            case 2:
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.code_2));
                                finish();
                                break;
                            case 7:
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.code_7));
                                finish();
                                break;
                            case 28:
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.code_28));
                                finish();
                                break;
                            case 31:
                                ToastUtil.showMsg(getActivity().getResources().getString(R.string.code_31));
                                finish();
                                break;
                        }
                    }
                });
                // Uses the activity's FinalHttp from getFinalHttp(), unlike the resend path, which
                // builds its own client.
                getFinalHttp().postJson(Constants.ServiceURL.URL_REBIND_USER_PHONE_OR_EMAIL, jsonObject, commonParser);
                break;
            case R.id.textView:
                resendVertifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause calls below, so each visit is recorded as one analytics page
        // view named by TAG.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    private void countDown60s() {
        // Clearing the listener first stops a resend from being triggered mid-countdown; it is
        // attached again only in onFinish.
        mCountDownTxt.setOnClickListener(null);
        // 60,000 ms in total, with a tick every 1,000 ms.
        mCountDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42,700 ms left shows "(42)".
                mCountDownTxt.setText("(" + millisUntilFinished / 1000 + ")重新获取验证码");
            }

            @Override
            public void onFinish() {
                mCountDownTxt.setText("(0)重新获取验证码");
                SpannableString ss = new SpannableString("(0)重新获取验证码");
                // The ten-character label is colored from index 5 up to its end at 10, which
                // covers its last five characters; EXCLUSIVE_INCLUSIVE lets text appended at the
                // end take the color too.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c1)), 5, 10, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                mCountDownTxt.setText(ss);
                // Re-enabling the click routes taps to the R.id.textView case in onClick, which
                // calls resendVertifyCode.
                mCountDownTxt.setOnClickListener(CheckCodeActivity.this);
            }
        };
        mCountDown.start();
    }

    /** 重新发送验证码
     * */
    private void resendVertifyCode() {
        // The progress dialog is shown before validation, so the invalid-email branch and the
        // request callbacks are where it gets dismissed.
        getDialog().show();
        String email = getIntent().getStringExtra(getIntentValueTag());
        // Nothing is sent unless the extra passes CheckUtil.isEmail; otherwise the user gets an
        // error toast.
        if (CheckUtil.isEmail(email)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email);
                jsonObject.put("verifyType", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommonParser commonParser = new CommonParser(getActivity());
            commonParser.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<String, Object>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg, int tag) {
                    getDialog().dismiss();
                }

                @Override
                public void onAsyncEnd(String result, Object[] param, int loadCount) {
                    JsonResultBean resultBean = ResultUtil.parserJson(result);
                    // Only when ToastUtil.showMessage returns true for the error code are the
                    // countdown restarted and the dialog dismissed.
                    if (ToastUtil.showMessage(getActivity(), resultBean.getError(), true)) {
                        countDown60s();
                        getDialog().dismiss();
                    }
                }
            });
            // A separate client with encryption turned off and a 50,000 ms timeout is built for
            // this request instead of using getFinalHttp().
            FinalHttp http = new FinalHttp(this);
            http.setEnableEncrypt(false);
            http.configTimeout(50000);
            http.postJson(Constants.ServiceURL.URL_GET_EMAIL_VERIFY, jsonObject, commonParser);
        } else {
            ToastUtil.showMsg(R.string.please_input_right_email);
            getDialog().dismiss();
        }
    }
}
