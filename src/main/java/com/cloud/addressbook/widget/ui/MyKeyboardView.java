/*
 * Extends the platform KeyboardView for a dial pad. After the normal drawing pass, it paints a
 * pressed-state image over each pressed key, chosen by the key's first code. A long press on the 0
 * key is reported to the listener as a press of '+'. The Context from the constructor is kept for
 * loading those images.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.cloud.addressbook.R;

import java.util.List;

public class MyKeyboardView extends KeyboardView {
	private Drawable npd;
	private int keyCode;
	private Context context;

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected boolean onLongPress(Key popupKey) {
		boolean ooPress;
		// Only the key's first code is checked. The listener gets onPress('+') and true is
		// returned, so the base class's own long-press handling does not run for this key.
		if (popupKey.codes[0] == '0') {
			getOnKeyboardActionListener().onPress('+');
			ooPress = true;
		}else {
			ooPress = super.onLongPress(popupKey);
		}
		return ooPress;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The base drawing goes first so the pressed images land on top of the normal key faces.
		super.onDraw(canvas);
		List<Key> keys = getKeyboard().getKeys();
		for(Key key: keys){
			// 被按下的
			if(key.pressed){
				// keyCode keeps the code of the last pressed key met in this pass.
				keyCode = key.codes[0];
				if ('0' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num0_press);
				}else if ('1' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num1_press);
				}else if ('2' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num2_press);
				}else if ('3' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num3_press);
				}else if ('4' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num4_press);
				}else if ('5' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num5_press);
				}else if ('6' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num6_press);
				}else if ('7' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num7_press);
				}else if ('8' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num8_press);
				}else if ('9' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num9_press);
				}else if ('*' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num_xing_press);
				}else if ('#' == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num_jing_press);
				}else if (Keyboard.KEYCODE_CANCEL == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.hide_kb_press);
				}else if (Keyboard.KEYCODE_DELETE == key.codes[0]) {
					npd = context.getResources().getDrawable(R.drawable.num_del_press);
				}else if (1149 == key.codes[0]) {
					npd = null;
				}
				if(npd != null){
					if (Keyboard.KEYCODE_DELETE == keyCode) {
						// The image covers the key and reaches 3 pixels below its bottom edge.
						npd.setBounds(key.x, key.y, key.x + key.width, key.y
								+ key.height + 3);
					}else{
						npd.setBounds(key.x, key.y, key.x + key.width, key.y
								+ key.height + 3);
					}
					npd.draw(canvas);
				}else{
					// When npd is null, as for code 1149, the dial_call_press bitmap is decoded
					// and centred in the key, shifted 3 pixels down. For a key 200 wide and a
					// bitmap 120 wide, it starts at key.x + 40.
					Paint mPaint = new Paint();
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.dial_call_press);
					canvas.drawBitmap(bmp, key.x + (key.width - bmp.getWidth()) / 2, key.y
							+ (key.height- bmp.getHeight()) / 2 + 3, mPaint);
				}
			}
		  }
	}
}
