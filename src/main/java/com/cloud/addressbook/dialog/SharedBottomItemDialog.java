/*
 * Shows a bottom sheet with four share targets (share, SMS, email and cloud) and a cancel button.
 * Every tap dismisses it first. A tap on any target other than cancel is then handed, as the
 * tapped view, to the listener set through setOnItemClickListener, which picks the action by that
 * view. Each call to show widens the window to the full display width.
 */
package com.cloud.addressbook.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;

/**
 * 描述:选择分享方式
 */
public class SharedBottomItemDialog extends BaseDialog {

    /**
     * Needed by show to read the default display's width.
     */
    private Activity mActivity;

    private TextView mWeiChat;

    private TextView mSms;

    private TextView mEmail;

    private TextView mCloud;

    private Button mCannelBtn;

    private android.view.View.OnClickListener mOnClickListener;

    public SharedBottomItemDialog(Activity context) {
        super(context);
        this.mActivity = context;
        setContentView(R.layout.bottom_share_dialog_layout);
        mWeiChat = (TextView)this.findViewById(R.id.share_icon);
        mSms = (TextView)this.findViewById(R.id.sms_icon);
        mEmail = (TextView)this.findViewById(R.id.email_icon);
        mCloud = (TextView)this.findViewById(R.id.cloud_icon);
        mCannelBtn = (Button)findViewById(R.id.cancel);

        // The cancel button's background selector and comm_bottom_btn text appearance are applied
        // in code.
        mCannelBtn.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        mCannelBtn.setTextAppearance(this.getContext(), R.style.comm_bottom_btn);

        mWeiChat.setOnClickListener(this);
        mSms.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mCloud.setOnClickListener(this);
        mCannelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Cancel is excluded by reference comparison; if no listener is set, all taps only
        // dismiss.
        if (v != mCannelBtn && this.mOnClickListener != null) {

            mOnClickListener.onClick(v);
        }
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the width attribute is overwritten, with the display width in pixels; the other
        // window attributes are kept.
        layoutParams.width = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();

        getWindow().setAttributes(layoutParams);
    }

    /**
     * The listener receives the tapped TextView itself, so callers can switch on its id.
     */
    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

}
