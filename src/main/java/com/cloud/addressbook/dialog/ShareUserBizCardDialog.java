/*
 * Shows a bottom sheet with three share targets and a cancel button. Every tap closes it. A tap on
 * any of the three targets is passed, with the tapped view, to the listener set through
 * setOnItemClickListener, so the listener tells the targets apart by view. Cancel only closes the
 * sheet. Each show stretches the window to the display's width.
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
public class ShareUserBizCardDialog extends BaseDialog {

    /**
     * Kept only so show can read the default display's width.
     */
    private Activity mActivity;

    private TextView mWeiChat;

    private TextView mFriendCircle;

    private TextView mCloud;

    private Button mCancel;

    private android.view.View.OnClickListener mOnClickListener;

    public ShareUserBizCardDialog(Activity context) {
        super(context);
        this.mActivity = context;
        setContentView(R.layout.share_user_dialog_layout);
        mWeiChat = (TextView)this.findViewById(R.id.weichat_icon);
        mFriendCircle = (TextView)this.findViewById(R.id.friend_circle_icon);
        mCloud = (TextView)this.findViewById(R.id.cloud_icon);
        mCancel = (Button)findViewById(R.id.cancel);

        // The cancel button's background and text style are set in code rather than in the layout.
        mCancel.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        mCancel.setTextAppearance(this.getContext(), R.style.comm_bottom_btn);

        mWeiChat.setOnClickListener(this);
        mFriendCircle.setOnClickListener(this);
        mCloud.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        dismiss();
        // Cancel is recognised by reference; with no listener set, taps on the targets also just
        // close the sheet.
        if (v != mCancel && this.mOnClickListener != null) {

            mOnClickListener.onClick(v);
        }
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the width is replaced; the other window attributes come back unchanged from
        // getAttributes().
        layoutParams.width = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();

        getWindow().setAttributes(layoutParams);
    }

    /**
     * A null argument turns target taps back into plain dismissals.
     */
    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

}
