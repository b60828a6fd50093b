/*
 * Edits one profile field, one contact-detail field or a feedback message in a single input box,
 * chosen by an integer code from the launching intent. initView reads the code and calls showTitle
 * to pick the JSON key, URL, title and length limit. showSingle or showMore then lays out the box,
 * and getOldText prefills it before the length filter and text watcher are attached. Saving goes
 * through onClick, which checks name and URL input, and then requestForChange, which posts form
 * fields for feedback or a JSON object for every other code through EditPersonParser. Back
 * navigation hands the starting and current text to DialogUtil.
 */
package com.cloud.addressbook.modle.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.EditPersonParser;
import com.cloud.addressbook.base.ui.BaseTitleActivity;
import com.cloud.addressbook.constant.Constants.ServiceURL;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DialogUtil;
import com.cloud.addressbook.util.InputUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.util.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人信息单行修改详情
 * 反馈信息界面
 */
public class EditPersonItemLineActivity extends BaseTitleActivity implements
        View.OnClickListener {
	
    /**
     * Used as the page name reported to the Umeng analytics agent in onResume and onPause.
     */
    protected static final String TAG = EditPersonItemLineActivity.class.getSimpleName();
    
    /**
     * 输入需要修改为的结果
     */
    public static final String  RESULT_VALUE   = "result_value";
    /**
     *输入内容所能输入的最大字符数
     */
    private  int     EDITE_TEXT_LENGTH = 40;
    
    /**
     * 对应参数字段
     */
    private String mParam;
    
    /**
     * 什么样的信息被修改了。
     */
    private int    mCode;
    
    /**
     * 输入内容输入框
     */
    private EditText     mInputText;
    
    /**
     * 输入内容输入框中，显示当前输入字数的textview 
     */
    private TextView     mCountTextView;
    
    /**
     * 提交按钮，关于反馈/用户个人信息详情保存按钮
     */
    private Button    mSend;
    
    /**
     * 显示剩余字数的布局，多行模式下显示
     */
    private LinearLayout mCountLayout;
    
    /**
     * 用于删除输入框内容，单行模式下显示
     */
    private ImageView    mDelImageView;
    
    /**
     * 关于反馈的说明，仅在反馈界面显示
     */
    private TextView     mAboutFeedBack;
    
    /**
     * 请求服务器，对应的URI
     */
    private String       mUrl;
    
    /**
     * Built in initView and reused for every save. Its param slots hold the code string (0) and
     * the checked input (1), and for codes 14 to 17 also the contact bean (2) and the input (3).
     */
    private EditPersonParser mEditPersonParser;
    
    /**
     * 被编辑的联系人
     */
    private ContactBean mContactBean;
    /**
     * Trimmed box text captured at the end of initView, after all prefilling. The name check
     * compares against it to refuse an unchanged name, and it is passed to DialogUtil on the back
     * key or a left-button click.
     */
    String orignalStr;
    @Override
    protected void onTitleActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edit_person_single_layout);
    }
    
    @Override
    protected void leftButtonClick() {
        // Same call as the back key in onKeyDown, so both exits hand DialogUtil the starting and
        // the current trimmed text.
        DialogUtil.whetherShowDialog(EditPersonItemLineActivity.this,orignalStr,mInputText.getText().toString().trim());
    }
    
    @Override
    protected void rightButtonClick() {
    }
    
    /**
     * 编辑联系人详情时，在请求中带上联系人信息
     * @param jsonObject
     * @param inputStr
     * @throws JSONException
     */
    private void formatIfContact(JSONObject jsonObject, String inputStr) throws JSONException {
        // Only codes 14 to 17 edit a contact. The bean is read again from the intent extra, and
        // its id goes into the JSON so the request names the contact; other codes send just the
        // one field.
        if (mCode == 14 || mCode == 15 || mCode == 16|| mCode == 17) {//14 联系人备注，15 邮箱，16 QQ，17 微信
            ContactBean contactBean = (ContactBean) getIntent().getSerializableExtra(getIntentValueTag());
            this.mEditPersonParser.setParams(2, contactBean);
            this.mEditPersonParser.setParams(3, inputStr);
            jsonObject.put("id", contactBean.getId());// 将详情返回的id带上，
        }
    }

    @Override
    protected void initView() {
        setBaseTitle(getString(R.string.user_feed_back));
        setEnableLeftFinish(false);//重写左侧点击事件
        
        mInputText = (EditText) findViewById(R.id.input_edittext);
        mDelImageView = (ImageView) findViewById(R.id.delete_button);
        mDelImageView.setOnClickListener(this);
        mCountLayout = (LinearLayout) findViewById(R.id.count_layout);
        mCountTextView = (TextView) findViewById(R.id.text_count);
        mAboutFeedBack = (TextView) findViewById(R.id.tv_about_feedback);
        mSend = (Button) findViewById(R.id.send_btn);
        mSend.setOnClickListener(this);
        mCode = getIntent().getIntExtra(getIntentTag(), 0);//被修改信息的类型编码
        // Default button label; showTitle swaps it for the send label on code 13, so this line
        // must run before showTitle.
        mSend.setText(R.string.save);
        this.mEditPersonParser = new EditPersonParser(getActivity());
        mEditPersonParser.setDialogShow(true);
        // showTitle must come first, because showSingle and showMore call mParam.equals.
        // getOldText runs after it and can still change the limit: code 4 goes from the default 40
        // to 15.
        showTitle(mCode);
        if (needSingleLine(mCode)) {
            showSingle();
        } else {
            showMore();
        }

        // The returned old text sets the cursor position and the starting remaining-count below.
        String oldTextValue = getOldText(mCode);
        // Slot 0 of the parser carries the code as a string.
        mEditPersonParser.setParams(0, String.valueOf(this.mCode));

        setLeftAndRightButtonIsVisibale(true, false);
        
        // Set after getOldText, so the filter uses the final EDITE_TEXT_LENGTH for this code.
        mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                EDITE_TEXT_LENGTH) });
        // Registered after the prefill, so setting the old text does not fire it; the count for
        // that text is set by hand further down.
        mInputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                
                // For the name (code 1), a zero from CheckUtil.checkByte keeps the text and moves
                // the cursor to the end. Any other value is used as the length to cut the text to.
                if (1 == mCode) {
                	//修改姓名的时候，需要限定输入的字符数量
                	int length = CheckUtil.checkByte(s.toString(), 10);
                	if (length == 0) {
                		 mInputText.setSelection(s.length());
                	} else {
                		String text = s.subSequence(0, length).toString();
                		// setText fires this watcher again with the shorter text, and that pass
                		// updates the count, so this pass returns without touching it.
                		mInputText.setText(text);
                		return;
                	}
                }
                // Remaining characters: with a limit of 15 and 4 characters typed, this shows 11.
                mCountTextView
                        .setText(new StringBuilder(String
                                .valueOf(EDITE_TEXT_LENGTH - s.length()))
                                .toString());
            }
        });
        
        // Same arithmetic for the prefilled text, e.g. limit 40 and a 12-character old value shows
        // 28. With no old text the whole limit is shown.
        if (!TextUtils.isEmpty(oldTextValue)) {
            mInputText.setSelection(oldTextValue.length());
            mCountTextView.setText(""+(EDITE_TEXT_LENGTH - oldTextValue.length()));
        } else {
            mCountTextView.setText("" + EDITE_TEXT_LENGTH);
        }
        InputUtil.showKeyBoard(getActivity());

        setEnableLeftFinish(false);
        // Read only after getOldText and the selection calls, so it holds exactly what the user
        // starts from.
        orignalStr = mInputText.getText().toString().trim();
    }
    
    /**
     * 　判断输入框是否需要单行
     * @param code
     * @return
     */
    private boolean needSingleLine(int code) {
        boolean needSingle = false;
        // Every code up to 6, plus 15, 16, 17, 130 and 131, is single-line. Any other code, such
        // as 7, 8, 13 or 14, gets the multi-line layout.
        if (code <= 6) {
            needSingle = true;
        }
        if (code ==17||code == 16 || code == 15 || code == 130 || code == 131) {//15 - 17为更改联系人详情，130、131为公司信息
            needSingle = true;
        }
        return needSingle;
    }
    
    /**
     * 获取原有内容
     * @param code
     * @return
     */
    private String getOldText(int code) {
        String text;
        switch (code) {
            case 4:// 公司
                // Company gets a 15-character limit here, because showTitle sets none for code 4.
                EDITE_TEXT_LENGTH = 15;
                text = getIntent().getStringExtra(getIntentValueTag());
                mInputText.setText(getIntent().getStringExtra(getIntentValueTag()));
                break;
            case 14:
                // The contact remark allows 60 characters. For codes 14 to 17 the value extra must
                // be a ContactBean, not a string.
                EDITE_TEXT_LENGTH = 60;
                mContactBean = (ContactBean) getIntent().getSerializableExtra(getIntentValueTag());
                text = mContactBean.getComment();
                mInputText.setText(mContactBean.getComment());
                break;
            case 15:
                mContactBean = (ContactBean) getIntent().getSerializableExtra(getIntentValueTag());
                text = mContactBean.getEmail();
                mInputText.setText(text);
                break;
            case 16:
                mContactBean = (ContactBean) getIntent().getSerializableExtra(getIntentValueTag());
                text = mContactBean.getQq();
                mInputText.setText(text);
                break;
            case 17:
                mContactBean = (ContactBean) getIntent().getSerializableExtra(getIntentValueTag());
                text = mContactBean.getWeixin();
                mInputText.setText(text);
                if (text != null) {
                    mInputText.setSelection(text.length());
                }
                break;
            default:
                // Every other code, 131 included, reads a plain string extra; a missing extra
                // leaves the box empty and returns null.
                text = getIntent().getStringExtra(getIntentValueTag());
                mInputText.setText(text);
                break;
        }

        return text;
    }

    /**
     * 显示标题
     * <br>设置标题根据修改内容的不同会有所不同
     * @param code 表示什么样的信息被修改了
     */
    private void showTitle(int code) {
        // Default URL for profile fields; feedback (13) and contact codes (14 to 17) replace it
        // below.
        mUrl = ServiceURL.URL_USER_INFO_EDIT;
        
        // mParam becomes the JSON key in requestForChange; some cases also change
        // EDITE_TEXT_LENGTH and show it through the input_limit_hint format.
        switch (code) { // 根据code的不同，请求参数也不一样
            case 1://用户名
                mParam = "username";
                setBaseTitle(R.string.name);
                break;
            case 130:// 公司fax
                EDITE_TEXT_LENGTH = 15;
                mParam = "comfax";
                setBaseTitle(R.string.comany_fax);
                mInputText.setHint(String.format(getString(R.string.input_limit_hint), EDITE_TEXT_LENGTH));
                break;
            case 2:// e-mail
                EDITE_TEXT_LENGTH = 30;
                mParam = "email";
                setBaseTitle(R.string.e_mail);
                mInputText.setHint(String.format(getString(R.string.input_limit_hint), EDITE_TEXT_LENGTH));
                break;
            case 3:// 职位
                mParam = "position";
                EDITE_TEXT_LENGTH = 15;
                setBaseTitle(R.string.mine_position);
                break;
            case 4:// 公司
                mParam = "company";
                setBaseTitle(R.string.mine_company);
                break;
            case 5:// QQ
                EDITE_TEXT_LENGTH = 15;
                mParam = "qq";
                setBaseTitle(R.string.oicq);
                mInputText.setHint(String.format(getString(R.string.input_limit_hint), EDITE_TEXT_LENGTH));
                break;
            case 6:// 微信
                EDITE_TEXT_LENGTH = 20;
                mParam = "weixin";
                setBaseTitle(R.string.we_chat);
                mInputText.setHint(String.format(getString(R.string.input_limit_hint), EDITE_TEXT_LENGTH));
                break;
            case 131:// 公司网址
                EDITE_TEXT_LENGTH = 50;
                mParam = "comaddress";
                setBaseTitle(R.string.comany_url);
                String oldAddr = SharedPrefrenceUtil.getInstance().getString("user_address");
                 mInputText.setText(TextUtils.isEmpty(oldAddr)?"http://":oldAddr);
                break;
            case 7:// 个性签名
                mParam = "signature";
                setBaseTitle(R.string.mine_signature);
                break;
            case 8:// 地址
                EDITE_TEXT_LENGTH = 40;
                mParam = "address";
                setBaseTitle(R.string.address);
                break;
            case 13:// 关于反馈
                // No title is set for feedback, so the user_feed_back title from initView stays;
                // the feedback explanation is shown only for this code.
                mAboutFeedBack.setVisibility(View.VISIBLE);
                mParam = "content";
                EDITE_TEXT_LENGTH = 500;
                mUrl = ServiceURL.URL_USER_FEED_BACK;
                mSend.setText(getResources().getString(R.string.send));
                break;
            case 14:
                mParam = "comment";
                setBaseTitle(R.string.remark);
                mUrl = ServiceURL.URL_EDIT_CONTACT_DETAIL;
                break;
            case 15:
                EDITE_TEXT_LENGTH = 30;
                mParam = "email";
                setBaseTitle(R.string.e_mail);
                mUrl = ServiceURL.URL_EDIT_CONTACT_DETAIL;
                break;
            case 16:
                EDITE_TEXT_LENGTH = 15;
                mParam = "qq";
                setBaseTitle(R.string.oicq);
                mUrl = ServiceURL.URL_EDIT_CONTACT_DETAIL;
                break;
            case 17:
                EDITE_TEXT_LENGTH = 20;
                mParam = "weixin";
                setBaseTitle(R.string.we_chat);
                mUrl = ServiceURL.URL_EDIT_CONTACT_DETAIL;
                break;
        }
    }
    
    /**
     * 显示修改用户属性的结果 显示成一行，如姓名、电子邮箱等
     */
    private void showSingle() {
        // 显示成一行，如姓名、电子邮箱等
        if (mParam.equals("qq")) {
            // Keyboard follows the field: digits for QQ, phone pad for fax, URI for the company
            // address.
            mInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (mParam.equals("comfax")) {
            mInputText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (mParam.equals("comaddress")) {
            mInputText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
        // Single-line mode hides the counter and shows the clear button, which onClick uses to
        // empty the box.
        this.mCountLayout.setVisibility(View.GONE);
        this.mDelImageView.setVisibility(View.VISIBLE);
        mInputText.setSingleLine(true);
        mInputText.setGravity(Gravity.CENTER_VERTICAL);
    }
    
    /**
     * 显示修改用户属性的结果
     * 显示成多行，如关于反馈页面
     */
    private void showMore() {
        // 显示成多行，如关于反馈页面
        if (mParam.equals("qq")) {
            mInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Multi-line mode is the reverse: counter shown, clear button hidden.
        this.mCountLayout.setVisibility(View.VISIBLE);
        this.mDelImageView.setVisibility(View.GONE);
        // Feedback gets up to 6 lines at twice the base height; other multi-line codes use the
        // base height.
        if (this.mCode == 13) {
            mInputText.setSingleLine(false);
            mInputText.setMaxLines(6);
            mInputText.setHeight((int) getResources().getDimension(R.dimen.mine_edit_height) * 2);
        } else {
            mInputText.setSingleLine(false);
            mInputText.setHeight((int) getResources().getDimension(R.dimen.mine_edit_height));
        }
        mInputText.setFadingEdgeLength(EDITE_TEXT_LENGTH);
        mInputText.setGravity(Gravity.TOP | Gravity.LEFT);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_button://清除输入框中的内容
                mInputText.setText("");
                break;
            case R.id.send_btn: //提交修改或反馈信息
                // Input is trimmed before every check and before it is sent.
                final String inputStr = mInputText.getText().toString().trim();
                // An empty name is refused; other codes may be saved empty.
                if (1 == mCode && TextUtils.isEmpty(mInputText.getText().toString().trim())) {
                    ToastUtil.showMsg(R.string.please_input_content);
                    break;
                }
                //网址中含有中文时提示网址错误
                if(131 == mCode && CheckUtil.hasChinese(inputStr)){
                    ToastUtil.showMsg(R.string.wrong_url);
                    break;
                }
                //修改姓名时，先提示用户确认
                if(1 == mCode){
                    if (TextUtils.isEmpty(mInputText.getText().toString().trim())) {
                        ToastUtil.showMsg(R.string.please_input_content);
                        break;
                    }
                    if(orignalStr.equals(inputStr)){
                    	 ToastUtil.showMsg(R.string.indentical_name_need_not_change);
                    	 break;
                    }
                    if(CheckUtil.isPureChinese(inputStr) || CheckUtil.isPureEnglish(inputStr)){
                    	showNoteDialogWhenChangeName(inputStr);
                    }else{
                    	ToastUtil.showMsg(getString(R.string.input_pure_alert));
                    	break;
                    }
                }
                else{
                	// Every code except the name is sent at once, with no confirmation.
                	requestForChange(inputStr);
                }
                break;
        }
    }
    /**
     * Formats the new name into the name_change_note text. Only the right button sends the
     * request; the left handler does nothing.
     */
    private void showNoteDialogWhenChangeName(final String newName){
    	NotifyDialog dialog = new NotifyDialog(getActivity());
		String note = getResources().getString(R.string.name_change_note);
		note = String.format(note,newName);
		dialog.setDialogContent(note);
		dialog.setContentTextColor(getResources().getColor(R.color.black));
		dialog.setRightButtonText(getString(R.string.certain_change));
		dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {
			
			@Override
			public void onRightDialogButtonClick() {
				requestForChange(newName);
			}
			
			@Override
			public void onLeftDialogButtonClick() {
				
			}
		});
		dialog.show();
    }
    private void requestForChange(String inputStr) {
    	JSONObject jsonObject = new JSONObject();
		// Slot 1 gets CheckUtil.checkNull of the input for every code, feedback included.
		this.mEditPersonParser.setParams(1,
		        CheckUtil.checkNull(inputStr));
		// Feedback is sent as form fields through post, not postJson. The user id and phone number
		// come from shared preferences, the text goes as f_info, and the OS and app version come
		// from UpdateUtil.
		if (this.mCode == 13) {
		    UpdateUtil util = new UpdateUtil(getActivity());
		    String uid = SharedPrefrenceUtil.getInstance().getString("user_id");
		    String mobileValue = CheckUtil.formatPhoneNumber(SharedPrefrenceUtil.getInstance().getString("phone_number"));
		    AjaxParams ajaxParams = new AjaxParams();
		    ajaxParams.put("u_id",uid);
		    ajaxParams.put("f_info", inputStr);
		    ajaxParams.put("u_phone",mobileValue);
		    ajaxParams.put("u_os", util.getFormatedOsVersion());
		    ajaxParams.put("u_version", util.getVersion());
		    LogUtil.showE("url :" + mUrl);
		    LogUtil.showE("paras :" + ajaxParams.getParamString());
		    getFinalHttp().post(mUrl, ajaxParams,this.mEditPersonParser);
		} else {
		    try {
		        // Other codes send one key, e.g. code 5 with 12345 sends {"qq":"12345"}. A
		        // JSONException is only printed, and the request is still posted with whatever was
		        // added.
		        jsonObject.put(mParam, inputStr);
		        formatIfContact(jsonObject, inputStr);
		    } catch (JSONException e) {
			    e.printStackTrace();
		    }
		    getFinalHttp().postJson(mUrl, jsonObject, this.mEditPersonParser);
		}
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which reports the end of the same TAG page.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed and routed to DialogUtil like the left button; every other key returns
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.whetherShowDialog(EditPersonItemLineActivity.this,orignalStr,mInputText.getText().toString().trim());
            flag = true;
        }
        return flag;
    }
}
