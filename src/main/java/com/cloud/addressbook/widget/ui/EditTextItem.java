/*
 * Builds an input row from the edit_item layout, made of a header label, an editable field, a
 * read-only text view, a function icon and a vertical divider. In JUST_INPUT mode the field is
 * shown, and the icon works as a clear button that appears only while the field has focus and
 * holds text. In WITH_DETAIL mode the read-only text and an arrow icon are shown instead.
 * Text-watcher callbacks are forwarded to an optional watcher, and clicks on the row or the icon
 * go to an optional item listener.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;

public class EditTextItem extends RelativeLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
	public enum FunctionType {
		JUST_INPUT, WITH_DETAIL;
	}

	private Context mContext;
	private View mDivider;
	private TextView mHeaderView;
	private EditText mContentEdit;
	private TextView mContentText;
	private ImageView mFuncView;
	private OnClickListener mOnClickListener;
	private TextWatcher mInputWatcher;
	private boolean headClickable = false;
	private boolean isIconHeader = false;

	private FunctionType funcType = FunctionType.JUST_INPUT;

	public EditTextItem(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		init();
		// Runs after init() because the divider attribute needs mDivider, which init() looks up.
		readAttrs(attrs);
	}

	public EditTextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		readAttrs(attrs);
	}

	/**
	 * Sets a flag so that focus changes keep the header text white instead of switching between
	 * the focus colors.
	 */
	public void enableIconHeader() {
		isIconHeader = true;
		
		int dim = (int) mContext.getResources().getDimension(R.dimen.image_diameter_2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim, dim);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(getResources().getColor(R.color.white));
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.group_text_w));
		mHeaderView.setLayoutParams(params);
	}

	public FunctionType getFuncType() {
		return funcType;
	}

	public void setFuncType(FunctionType funcType) {
		this.funcType = funcType;
		mFuncView.setImageResource(funcType == FunctionType.JUST_INPUT ? R.drawable.blue_delete_icon : R.drawable.right_arrow_light);
		// WITH_DETAIL forces the arrow visible; JUST_INPUT leaves the icon's current visibility,
		// which the focus and text handlers then control.
		mFuncView.setVisibility(funcType == FunctionType.WITH_DETAIL ? View.VISIBLE : mFuncView.getVisibility());
		mContentEdit.setVisibility(funcType == FunctionType.JUST_INPUT ? View.VISIBLE : View.GONE);
		mContentText.setVisibility(funcType == FunctionType.JUST_INPUT ? View.GONE : View.VISIBLE);
	}

	public OnClickListener getOnItemClickListener() {
		return mOnClickListener;
	}

	public void setOnItemClickListener(OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public TextWatcher getInputWatcher() {
		return mInputWatcher;
	}

	public void setInputWatcher(TextWatcher mInputWatcher) {
		this.mInputWatcher = mInputWatcher;
	}

	public TextView getHeaderView() {
		return mHeaderView;
	}

	/**
	 * These setters only replace the field; the new view is not added to the layout, and
	 * bindListener() attaches no listeners to it.
	 */
	public void setHeaderView(TextView mHeaderView) {
		this.mHeaderView = mHeaderView;
	}

	public EditText getInputView() {
		return mContentEdit;
	}

	public void setInputView(EditText mInputView) {
		this.mContentEdit = mInputView;
	}

	public ImageView getDeleteView() {
		return mFuncView;
	}

	public void setDeleteView(ImageView mDeleteView) {
		this.mFuncView = mDeleteView;
	}

	private void readAttrs(AttributeSet attrs) {
		TypedArray tArr = mContext.obtainStyledAttributes(attrs, R.styleable.editTextItem);

		try {
			// Reads index 0 of the editTextItem styleable as the divider flag, defaulting to
			// shown; the array is recycled even if reading it fails.
			boolean isShow = tArr.getBoolean(0, true);
			showVerticalDivider(isShow);
		} finally {
			tArr.recycle();
		}
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.edit_item, this, true);
		mHeaderView = (TextView) findViewById(R.id.head_tv);
		mContentEdit = (EditText) findViewById(R.id.input_et);
		mContentText = (TextView) findViewById(R.id.content_tv);
		mFuncView = (ImageView) findViewById(R.id.func_iv);
		mDivider = (View) findViewById(R.id.v_divder);
		// Listeners are bound only outside the layout editor's preview.
		if (!isInEditMode()) {
			bindListener();
		}
	}

	public void showVerticalDivider(boolean isShow) {
		mDivider.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	private void bindListener() {
		mFuncView.setOnClickListener(this);
		mContentEdit.addTextChangedListener(this);
		mContentEdit.setOnFocusChangeListener(this);
		setOnClickListener(this);
	}

	public void setContentText(String content, boolean needEnable) {
		// Both views get the same text, so switching modes shows the same content; visibility
		// follows needEnable and leaves funcType unchanged.
		mContentEdit.setText(content);
		mContentText.setText(content);

		mContentText.setVisibility(!needEnable ? View.VISIBLE : View.GONE);
		mContentEdit.setVisibility(needEnable ? View.VISIBLE : View.GONE);
	}

	public void setContentSelection(int position) {
		// Skipped when the field is empty, since then only position 0 would be in range.
		if (!TextUtils.isEmpty(mContentEdit.getText())) {
			mContentEdit.setSelection(position);
		}
	}

	public void setContentInputType(int inputType) {
		mContentEdit.setInputType(inputType);
	}

	public void setHeadContent(String text, boolean clickable) {
		// Labels longer than two characters are replaced by the phone string: "ab" is kept, "abc"
		// is replaced. A null text would fail on length().
		if (text.length() > 2) {
			text = getResources().getString(R.string.phone);
		}
		mHeaderView.setText(text);
		setHeadClickable(clickable);
	}

	public boolean isHeadClickable() {
		return headClickable;
	}

	public void setHeadClickable(boolean headClickable) {
		this.headClickable = headClickable;
		if (headClickable) {
			mHeaderView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow_light), null);
			mHeaderView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.item_horizontal_padding));
		} else {
			mHeaderView.setCompoundDrawables(null, null, null, null);
		}
	}

	public void setContentHint(String hint) {
		mContentEdit.setHint(hint);
	}

	public String getContentText() {
		// Returns "" rather than null when the field is empty.
		return TextUtils.isEmpty(mContentEdit.getText()) ? "" : mContentEdit.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The icon clears the input in input mode only; the item listener is then told about the click
		// as well.
		case R.id.func_iv:
			// In input mode the icon clears the field; clearing fires afterTextChanged, which
			// hides the icon again.
			if (mContentEdit != null && funcType == FunctionType.JUST_INPUT) {
				mContentEdit.setText("");
			}
		}

		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}

	public void requestInputFoucse() {
		if (mContentEdit.getVisibility() == View.VISIBLE) {
			mContentEdit.requestFocus();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (mInputWatcher != null) {
			mInputWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mInputWatcher != null) {
			mInputWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mInputWatcher != null) {
			mInputWatcher.afterTextChanged(s);
		}

		if (funcType == FunctionType.JUST_INPUT) {
			mFuncView.setVisibility(needShowFunc());
		}
	}

	private int needShowFunc() {
		// INVISIBLE rather than GONE, so the icon keeps its space and the row layout does not
		// shift.
		return (mContentEdit.hasFocus() && !TextUtils.isEmpty(mContentEdit.getText())) ? View.VISIBLE : View.INVISIBLE;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the editable field in input mode drives these header colors and icon changes.
		if (v.getId() == R.id.input_et && funcType == FunctionType.JUST_INPUT) {
			if (hasFocus) {
				mFuncView.setVisibility(needShowFunc());
				if (!isIconHeader) {
					mHeaderView.setTextColor(getResources().getColor(R.color.c1));
				} else {
					mHeaderView.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				mFuncView.setVisibility(View.INVISIBLE);
				if (!isIconHeader) {
					mHeaderView.setTextColor(getResources().getColor(R.color.e));
				} else {
					mHeaderView.setTextColor(getResources().getColor(R.color.white));
				}
			}
			if (headClickable) {
				// A clickable header shows a blue arrow while the field has focus and a light one
				// otherwise.
				mHeaderView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(hasFocus ? R.drawable.down_arrow_blue : R.drawable.down_arrow_light), null);
				mHeaderView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.item_horizontal_padding));
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			mHeaderView.setTextColor(mContext.getResources().getColor(R.color.d));
			mContentText.setTextColor(mContext.getResources().getColor(R.color.d));
			mContentEdit.setTextColor(mContext.getResources().getColor(R.color.d));
		} else {
			mHeaderView.setTextColor(mContext.getResources().getColor(R.color.g));
			mContentText.setTextColor(mContext.getResources().getColor(R.color.g));
			mContentEdit.setTextColor(mContext.getResources().getColor(R.color.g));
		}
		// Text colors are set before the framework's enabled state changes.
		super.setEnabled(enabled);
	}

}
