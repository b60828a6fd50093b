/*
 * Bottom dialog that hosts one caller-supplied view in a panel stretched to the screen width, and
 * closes when the close layout is tapped. The view must be given through addBottomView before the
 * dialog is first shown, because it is attached only during onCreate.
 */
package com.cloud.addressbook.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;

public class BottomStyleDialog extends BaseDialog {

    private Activity mContext;
    private LinearLayout mLinearLayout;
    private View mCloseLayout;
    private View mBottomView;
    private boolean isCancelAble;

    public BottomStyleDialog(Activity context) {
        super(context);
        this.mContext = context;
        isCancelAble = false;
        // Goes through the override below, which records the flag in isCancelAble without passing
        // it to the base class.
        this.setCancelable(true);
    }

    @Override
    public void setCancelable(boolean param) {
        isCancelAble = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_bottom_dialog);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        mCloseLayout = this.findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottomStyleDialog.this.dismiss();
            }
        });
        initView();
    }
   
    private void initView() {
        // set layout width
        WindowManager wm = this.mContext.getWindowManager();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
        layoutParams.width = wm.getDefaultDisplay().getWidth();
        mLinearLayout.setLayoutParams(layoutParams);
        // Without a view the panel stays empty; only the most recently set view is added.
        if (mBottomView != null) {
            mLinearLayout.addView(mBottomView);
        }

    }

    public void addBottomView(View view) {
        this.mBottomView = view;
    }

    @Override
    public void onClick(View v) {
    }

}
