/*
 * Bottom dialog that stacks full-width buttons in a vertical layout, followed by a cancel button,
 * and reports the chosen button's zero-based position to an OnBottomButtonClick listener. Labels
 * come from one of three sources given through addButtons: string resource ids, a list of strings,
 * or a list of PhoneBean entries formatted by PhoneUtil. The buttons are built only in onCreate,
 * so addButtons has to be called before the dialog is first shown. Tapping a content button,
 * cancel or the dismiss layout closes the dialog.
 */
package com.cloud.addressbook.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;

import java.util.List;

public class BottomDialog extends BaseDialog {

    private Activity mContext;
    private LinearLayout mLinearLayout;
    private LinearLayout mDismissLayout;
    private int[] mButtons;

    private List<String> strList;
    private List<PhoneBean> mPhoneBeanList;
    /**
     * Set by the list-based addButtons calls, so the lists win over mButtons when the views are
     * built; cleared once the buttons exist.
     */
    private boolean useCacheValues;
    private OnBottomButtonClick mBottomButtonClick;
    /**
     * Picks PhoneBean labels over strList and also decides the cancel button's text colour.
     */
    private boolean isPhoneBean;

    public BottomDialog(Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bottom_dialog);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        mDismissLayout = (LinearLayout) this.findViewById(R.id.dismiss_layout);
        mDismissLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottomDialog.this.dismiss();
            }
        });
        initView();
    }
    
    public void setOnBottomButtonClick(OnBottomButtonClick bottomButtonClick) {
        this.mBottomButtonClick = bottomButtonClick;
    }

    private Button addTabButton(String string) {
        Button child = new Button(mContext);
        child.setText(string);
        child.setLayoutParams(getLayoutParams());
        child.setTextAppearance(getContext(), R.style.comm_bottom_btn);
        child.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        mLinearLayout.addView(child);
        return child;
    }

    private Button addPhoneTabButton(SpannableStringBuilder ssb) {
        Button child = new Button(mContext);
        child.setText(ssb);
        child.setLayoutParams(getLayoutParams());
        child.setTextAppearance(getContext(), R.style.phone_bottom_btn);
        child.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        mLinearLayout.addView(child);
        return child;

    }

    private void initView() {
        // set layout width
        WindowManager wm = this.mContext.getWindowManager();
        // Stretches the button panel to the full display width so the sheet spans the screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
        layoutParams.width = wm.getDefaultDisplay().getWidth();
        mLinearLayout.setLayoutParams(layoutParams);
        if (this.useCacheValues) {
            if (isPhoneBean) {
                for (int i = 0; i < mPhoneBeanList.size(); i++) {
                    Button button = addPhoneTabButton(PhoneUtil.formatPhoneNum(mPhoneBeanList.get(i), mContext, ""));
                    // The tag holds the list index, which onClick passes on as the position; with
                    // three phone numbers, tapping the second reports 1.
                    button.setTag(i);
                    button.setOnClickListener(this);
                }
            } else {
                for (int i = 0; i < strList.size(); i++) {
                    Button button = addTabButton(strList.get(i));
                    button.setTag(i);
                    button.setOnClickListener(this);
                }
            }

            this.useCacheValues = false;
        } else {
            // Resource-id path: positions follow the order of ids given to addButtons(int...).
            for (int i = 0; i < mButtons.length; i++) {
                Button button = addTabButton(mContext.getString(mButtons[i]));
                button.setTag(i);
                button.setOnClickListener(this);
            }
        }
        // Added last, so it sits below all content buttons; it carries no tag and uses its own
        // listener instead of onClick.
        addCannelButton();

    }

    public void addButtons(int... res) {
        this.mButtons = res;
    }

    public void addButtons(List<String> list) {
        this.useCacheValues = true;
        this.strList = list;
    }

    public void addButtons(List<PhoneBean> list, boolean isPhone) {
        this.useCacheValues = true;
        this.mPhoneBeanList = list;
        isPhoneBean = isPhone;
    }

    private void addCannelButton() {
        Button cannelButton = new Button(mContext);
        cannelButton.setTextAppearance(getContext(), R.style.comm_bottom_btn);
        LinearLayout.LayoutParams layoutParams = getLayoutParams();
        // The top margin separates cancel from the buttons above; a fresh LayoutParams object is
        // used, so the margin affects only this button.
        layoutParams.topMargin = (int) (mContext.getResources().getDimension(R.dimen.button_pandding));
        cannelButton.setLayoutParams(layoutParams);
        cannelButton.setBackgroundResource(R.drawable.dialog_cannel_btn_selector);
        cannelButton.setText(mContext.getText(R.string.cancel));
        // Colour is set after setTextAppearance, since a text appearance style can set the text
        // colour and would otherwise overwrite it.
        if (isPhoneBean) {
            cannelButton.setTextColor(getContext().getResources().getColor(R.color.c1));
        } else {
            cannelButton.setTextAppearance(getContext(), R.style.comm_bottom_btn);
        }
        mLinearLayout.addView(cannelButton);
        cannelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottomDialog.this.dismiss();
            }
        });
    }

    private LinearLayout.LayoutParams getLayoutParams() {
        // A new object per call, because each child needs its own params; FILL_PARENT makes every
        // button as wide as the panel.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the callback; only content buttons reach here, each tagged with its
        // Integer position.
        this.dismiss();
        if (this.mBottomButtonClick != null) {
            this.mBottomButtonClick.onButtonClick((Integer) v.getTag());
        }
    }

    public interface OnBottomButtonClick {
        public void onButtonClick(int position);
    }
}
