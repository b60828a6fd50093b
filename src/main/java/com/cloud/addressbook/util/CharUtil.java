/*
 * Measures the on-screen pixel width of a text string, drawn anti-aliased at the
 * R.dimen.text_size_3 size.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.cloud.addressbook.R;

public class CharUtil {
	public static float getStringW(Context context ,String displayText){
		
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Colour does not affect measureText; only the text size set next decides the width.
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_3));
		float textWidth = mTextPaint.measureText(displayText);
		
		return textWidth;
	}

}
