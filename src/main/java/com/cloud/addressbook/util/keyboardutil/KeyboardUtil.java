package com.cloud.addressbook.util.keyboardutil;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.widget.ui.MyKeyboardView;

/**
 * 拨号界面的九宫格键盘（放在 R.id.rl_keyboard 中），输入写入号码框，并切换顶部的拨号栏/标题栏
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {
	/** 拨号键 */
	private static final int KEYCODE_CALL = 1149;
	/** 顶部显示标题栏 */
	private static final int TOP_COMMON = 1;
	/** 顶部显示号码栏 */
	private static final int TOP_DIAL = 2;
	private static final String KEYS = "0123456789*#";
	/**
	 * The order must match KEYS: '*' plays TONE_DTMF_S and '#' plays TONE_DTMF_P.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };

	private final Activity mActivity;
	private final EditText mPhoneEdit;
	private final TextView mPhoneBelong;
	private final RelativeLayout mDialTop, mCommonTop;
	private final View mBottomView;
	private final ViewGroup mKeyboardHolder;
	private ToneGenerator mToneGenerator;

	/**
	 * context builds the keyboard view and layout. activity finds the holder and places calls.
	 */
	public KeyboardUtil(Activity activity, Activity context, EditText phoneEdit, TextView phoneBelong,
			RelativeLayout dialTop, RelativeLayout commonTop, View bottomView) {
		mActivity = activity;
		mPhoneEdit = phoneEdit;
		mPhoneBelong = phoneBelong;
		mDialTop = dialTop;
		mCommonTop = commonTop;
		mBottomView = bottomView;
		mKeyboardHolder = (ViewGroup) activity.findViewById(R.id.rl_keyboard);
		MyKeyboardView keyboardView = null;
		// Reuses a MyKeyboardView already in the holder, so building this again does not add a
		// second one. The last match wins.
		for (int i = 0; i < mKeyboardHolder.getChildCount(); i++) {
			if (mKeyboardHolder.getChildAt(i) instanceof MyKeyboardView) {
				keyboardView = (MyKeyboardView) mKeyboardHolder.getChildAt(i);
			}
		}
		if (keyboardView == null) {
			keyboardView = new MyKeyboardView(context, null);
			mKeyboardHolder.addView(keyboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		keyboardView.setKeyboard(new Keyboard(context, R.xml.dial_keyboard));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(this);
		// Keeps the system soft keyboard from opening, because input comes from this keyboard.
		mPhoneEdit.setShowSoftInputOnFocus(false);
		mPhoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, deletes included, switches the top bar by whether any text is left.
				changeTopbarState(s.length() > 0 ? TOP_DIAL : TOP_COMMON);
			}
		});
	}

	public void showKeyboard() {
		mKeyboardHolder.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.INVISIBLE);
		changeTopbarState(TextUtils.isEmpty(mPhoneEdit.getText()) ? TOP_COMMON : TOP_DIAL);
	}

	public void hideKeyboard() {
		mKeyboardHolder.setVisibility(View.GONE);
		mBottomView.setVisibility(View.VISIBLE);
		changeTopbarState(TOP_COMMON);
	}

	public boolean isVisiable() {
		return mKeyboardHolder.getVisibility() == View.VISIBLE;
	}

	/**
	 * 1 顶部为标题栏，2 顶部为号码栏
	 */
	public void changeTopbarState(int state) {
		boolean dial = state == TOP_DIAL;
		mDialTop.setVisibility(dial ? View.VISIBLE : View.GONE);
		mCommonTop.setVisibility(dial ? View.GONE : View.VISIBLE);
		mPhoneEdit.setVisibility(dial ? View.VISIBLE : View.GONE);
		mPhoneBelong.setVisibility(dial ? View.VISIBLE : View.GONE);
	}

	private void input(char c) {
		Editable text = mPhoneEdit.getText();
		// A selection of -1 (no cursor) is clamped to 0. min and max handle a reversed selection.
		// Selected text is replaced.
		int start = Math.max(mPhoneEdit.getSelectionStart(), 0);
		int end = Math.max(mPhoneEdit.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
	}

	private void playTone(int index) {
		if (!Constants.KEYBOARD_VOICE) {
			return;
		}
		try {
			if (mToneGenerator == null) {
				// Created lazily. If creating it or starting a tone throws, it is reset to null so
				// the next key press tries again.
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			}
			mToneGenerator.startTone(TONES[index], 150);
		} catch (RuntimeException e) {
			mToneGenerator = null;
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// indexOf takes the key code as a character, so digit keys must send codes like '0'. The
		// index also picks the tone.
		int index = KEYS.indexOf(primaryCode);
		if (index >= 0) {
			playTone(index);
			input((char) primaryCode);
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			Editable text = mPhoneEdit.getText();
			int start = mPhoneEdit.getSelectionStart(), end = mPhoneEdit.getSelectionEnd();
			// Deletes the selection, or else one character before the cursor. Nothing happens at
			// position 0.
			if (start != end) {
				text.delete(Math.min(start, end), Math.max(start, end));
			} else if (start > 0) {
				text.delete(start - 1, start);
			}
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			hideKeyboard();
			// hideKeyboard has just set the title bar, so the number bar is put back when a number
			// is present.
			if (mPhoneEdit.getText().length() > 0) {
				changeTopbarState(TOP_DIAL);
			}
		} else if (primaryCode == KEYCODE_CALL) {
			String number = mPhoneEdit.getText().toString().trim();
			if (number.length() > 0) {
				PhoneUtil.CallFromApp(mActivity, number);
			}
		}
	}

	/**
	 * 长按 0 时 MyKeyboardView 以 '+' 回调这里
	 */
	@Override
	public void onPress(int primaryCode) {
		// onPress fires for every key. Only '+' is handled here so other keys are not entered
		// twice along with onKey.
		if (primaryCode == '+') {
			input('+');
		}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
