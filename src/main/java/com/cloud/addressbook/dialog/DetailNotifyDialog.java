/*
 * General prompt dialog with an optional title, scrollable content text, an optional subtitle row,
 * an optional check-box row, and either two buttons or a single button. All views are looked up in
 * the constructor, so setters can be called right after construction and before show. Any button
 * press first dismisses the dialog and then calls the matching listener: left and right go to
 * OnButtonClickLinstener, the single button to OnOneButtonClickLinstener. The check state is kept
 * in isCheck, updated from the box and from taps on its label, and read back through isCheck().
 */
package com.cloud.addressbook.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.ui.BaseDialog;

/**
 * just show Title、content and check(such as: “Don't remind me again”) ...
 */
public class DetailNotifyDialog extends BaseDialog implements View.OnClickListener {

    private TextView mContentView;
    private TextView mTitleTextView;
    private Button mLeftButton;
    private Button mRightButton;
    private OnButtonClickLinstener mButtonClickLinstener;
    private OnOneButtonClickLinstener mOneButtonClickLinstener;
    private CheckBox mCheckBox;
    private TextView mCheckTextView;
    /**
     * Mirrors the check box state; updated by the change listener, by taps on the label and by
     * setCheck.
     */
    private boolean isCheck;
    private Button mOneButton;
    private Context mContext;
    private LinearLayout mTowLayout;
    private LinearLayout mCheckLayout;
    private RelativeLayout mSubTitleHolder;
    private TextView mSubTitleLeftText;
    private TextView mSubTitleRightText;

    /**
     * Returns the view itself, so callers can change more than its text.
     */
    public TextView getSubTitleLeftText() {
        return mSubTitleLeftText;
    }

    /**
     * Only shows the row; nothing in this class hides it again, and resetDialog leaves it as it
     * is.
     */
    public void setSubTitleHolderVisible() {
        mSubTitleHolder.setVisibility(View.VISIBLE);
    }

    public void setSubTitleLeftText(String text) {
        this.mSubTitleLeftText.setText(text);
    }

    public void setSubTitleLeftText(int resId) {
        // Ids of zero or below are ignored and the old text stays, so 0 can be passed to mean no
        // change.
        if (resId > 0) {
            this.mSubTitleLeftText.setText(mContext.getString(resId));
        }
    }

    public TextView getSubTitleRightText() {
        return mSubTitleRightText;
    }

    public void setSubTitleRightText(String text) {
        this.mSubTitleRightText.setText(text);
    }

    public void setSubTitleRightText(int resId) {
        if (resId > 0) {
            this.mSubTitleRightText.setText(mContext.getString(resId));
        }
    }

    public DetailNotifyDialog(Context context) {
        super(context);
        // The content view is set here rather than in onCreate so that initView finds every child
        // at once and all setters work before show.
        setContentView(R.layout.detail_dialog_layout);
        mContext = context;
        initView();
    }

    public void setOneButtonClickLinstener(OnOneButtonClickLinstener oneButtonClickLinstener) {
        this.mOneButtonClickLinstener = oneButtonClickLinstener;
    }

    private void initView() {
        mContentView = (TextView) findViewById(R.id.content_text);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mSubTitleHolder = (RelativeLayout) findViewById(R.id.sub_title_holder);
        mSubTitleLeftText = (TextView) findViewById(R.id.sub_title_left_tv);
        mSubTitleRightText = (TextView) findViewById(R.id.sub_title_right_tv);
        mLeftButton = (Button) findViewById(R.id.dialog_left_button);
        mRightButton = (Button) findViewById(R.id.dialog_right_button);
        mCheckLayout = (LinearLayout) findViewById(R.id.check_layout);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mCheckTextView = (TextView) findViewById(R.id.check_textView);
        mRightButton.setOnClickListener(this);
        mTowLayout = (LinearLayout) findViewById(R.id.tow_button_layout);
        mOneButton = (Button) findViewById(R.id.one_button);
        mLeftButton.setOnClickListener(this);
        mOneButton.setOnClickListener(this);
        // Lets content longer than the text view scroll inside it.
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        bindListener();
    }

    private void bindListener() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DetailNotifyDialog.this.isCheck = isChecked;
            }
        });
        mCheckTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current one; the field is set first, and
                // the change listener then writes the same value when setChecked flips the box.
                DetailNotifyDialog.this.isCheck = !mCheckBox.isChecked();
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
            }
        });
    }

    /**
     * @param visible
     *            just hava one button
     */
    public void setOneButtonDialog(boolean visible) {
        // The two layouts are swapped so only one button arrangement shows; that choice decides
        // which listener can fire.
        if (visible) {
            mOneButton.setVisibility(View.VISIBLE);
            mTowLayout.setVisibility(View.GONE);
        } else {
            mTowLayout.setVisibility(View.VISIBLE);
            mOneButton.setVisibility(View.GONE);
        }
    }

    public void setCheckLayoutVisible(boolean visible) {
        if (visible) {
            mCheckLayout.setVisibility(View.VISIBLE);
        } else {
            mCheckLayout.setVisibility(View.GONE);
        }
    }

    public void setDialogCheckInfo(String string) {
        // Setting text also makes the label visible, but the whole row still depends on
        // setCheckLayoutVisible.
        mCheckTextView.setVisibility(View.VISIBLE);
        mCheckTextView.setText(string);
    }

    public void setDialogCheckInfo(int resid) {
        mCheckTextView.setVisibility(View.VISIBLE);
        mCheckTextView.setText(resid);
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        // The field is set before the box; setChecked then calls the change listener, which, if
        // the state changed, writes the same value again.
        this.isCheck = check;
        mCheckBox.setChecked(isCheck);
    }

    public void setLeftButtonText(String str) {
        // A null or empty string falls back to the cancel resource, so passing null restores the
        // default label.
        mLeftButton.setText(TextUtils.isEmpty(str) ? mContext.getString(R.string.cancel) : str);
    }

    /**
     * both text color
     * 
     * @param color
     */
    public void setTextColorOfButtons(int color) {

        mLeftButton.setTextColor(color);
        mRightButton.setTextColor(color);
    }

    /**
     * content text color,
     * 
     * @param color
     */
    public void setContentTextColor(int color) {
        mContentView.setTextColor(color);
    }

    public void setLRButtonText(String leftStr, String rightStr) {
        mLeftButton.setText(TextUtils.isEmpty(leftStr) ? mContext.getString(R.string.cancel) : leftStr);
        mRightButton.setText(TextUtils.isEmpty(rightStr) ? mContext.getString(R.string.sure) : rightStr);
    }

    public void setLRButtonText(int leftId, int rightId) {
        // Zero means use the default, so setLRButtonText(0, 0) gives the cancel and sure labels;
        // any other id is loaded as text.
        mLeftButton.setText(leftId == 0 ? mContext.getString(R.string.cancel) : mContext.getString(leftId));
        mRightButton.setText(rightId == 0 ? mContext.getString(R.string.sure) : mContext.getString(rightId));
    }

    public void setOneButtonText(String text) {
        mOneButton.setText(TextUtils.isEmpty(text) ? mContext.getString(R.string.sure) : text);
    }

    public void setOneButtonText(int resId) {
        mOneButton.setText(resId == 0 ? mContext.getString(R.string.sure) : mContext.getString(resId));
    }

    public void setRightButtonText(String string) {
        mRightButton.setText(TextUtils.isEmpty(string) ? mContext.getString(R.string.sure) : string);
    }

    public void setDialogTitle(CharSequence text) {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(text);
    }

    public void setDialogTitle(int resId) {
        // Ids of zero or below are ignored, leaving the title as it was, unlike setTitle, which
        // does no check.
        if (resId > 0) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(mContext.getString(resId));
        }
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(titleId);
    }

    public void setDialogContent(String content) {
        mContentView.setText(content);
        mContentView.setVisibility(View.VISIBLE);
    }

    public void setDialogContent(CharSequence content) {
        mContentView.setText(content);
        mContentView.setVisibility(View.VISIBLE);
    }

    public void setDialogContent(int content) {
        mContentView.setText(content);
        mContentView.setVisibility(View.VISIBLE);
    }

    public void setButtonOnClick(OnButtonClickLinstener clickListener) {
        this.mButtonClickLinstener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the callback in every case, so the listener runs with the dialog
        // already closed; with no listener set, the press just closes it.
        dismiss();
        switch (v.getId()) {
        case R.id.dialog_left_button:
            if (mButtonClickLinstener != null) {
                mButtonClickLinstener.onLeftDialogButtonClick();
            }
            break;
        case R.id.dialog_right_button:
            if (mButtonClickLinstener != null) {
                mButtonClickLinstener.onRightDialogButtonClick();
            }
            break;
        case R.id.one_button:
            if (mOneButtonClickLinstener != null) {
                mOneButtonClickLinstener.onOneButtonClick();
            }
            break;
        default:
            break;
        }
    }

    public void resetDialog() {
        // Hides only the content, title and check row; button texts, the subtitle row and the
        // one-or-two-button choice stay as last set.
        mContentView.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
        mCheckLayout.setVisibility(View.GONE);
    }

    public interface OnButtonClickLinstener {
        public void onLeftDialogButtonClick();

        public void onRightDialogButtonClick();
    }

    public interface OnOneButtonClickLinstener {
        public void onOneButtonClick();
    }
}
