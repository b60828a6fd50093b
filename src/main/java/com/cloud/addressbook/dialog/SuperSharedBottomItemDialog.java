/*
 * Shows a bottom sheet with four share targets (share, friend group, QQ and cloud) plus a cancel
 * button. The dialog handles every tap itself: it dismisses first, and then passes any non-cancel
 * view to the listener given to setOnItemClickListener. That listener decides the action from the
 * view it receives. show makes the window as wide as the default display after the base class has
 * shown it.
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
 * 选择分享方式
 * 
 */
public class SuperSharedBottomItemDialog extends BaseDialog {

    /**
     * Held only for reading the display width in show.
     */
    private Activity mActivity;

    private TextView mWeiChat;

    private TextView mFriendGroup;

    private TextView mQQ;

    private TextView mCloud;

    private Button mCannelBtn;

    private android.view.View.OnClickListener mOnClickListener;

    public SuperSharedBottomItemDialog(Activity context) {
        super(context);
        this.mActivity = context;
        setContentView(R.layout.super_share_dialog_layout);
        mWeiChat = (TextView)this.findViewById(R.id.share_icon);
        mFriendGroup = (TextView)this.findViewById(R.id.friend_group);
        mQQ = (TextView)this.findViewById(R.id.qq);
        mCloud = (TextView)this.findViewById(R.id.cloud_icon);
        mCannelBtn = (Button)findViewById(R.id.cancel);

        // Styling of the cancel button is done here in code, not in the layout.
        mCannelBtn.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        mCannelBtn.setTextAppearance(this.getContext(), R.style.comm_bottom_btn);

        mWeiChat.setOnClickListener(this);
        mFriendGroup.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mCloud.setOnClickListener(this);
        mCannelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The listener is skipped both for cancel and when no listener is set, so in either case
        // the tap only dismisses.
        if (v != mCannelBtn && this.mOnClickListener != null) {

            mOnClickListener.onClick(v);
        }
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width comes from the Activity's default display; height and the other attributes
        // stay as the window already had them.
        layoutParams.width = this.mActivity.getWindowManager().getDefaultDisplay().getWidth();

        getWindow().setAttributes(layoutParams);
    }

    /**
     * Replaces any earlier listener; passing null leaves dismissal as the only effect of a tap.
     */
    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

}
