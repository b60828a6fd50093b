/*
 * Maps a theme number, and in two cases a count and a flag, to Android resource ids for colors,
 * drawables and one button style. Callers receive ids to resolve themselves, not resolved colors.
 * Most methods ignore the theme and return one fixed id. Only three methods switch on it; each
 * handles themes 1 to 3 and falls back to the theme-1 id for any other value. A separate overload
 * picks a call-count text color by matching a caller's string against three localized strings.
 */
package com.cloud.addressbook.util;

import android.content.Context;

import com.cloud.addressbook.R;

public class ColorUtil {

	public static int getTextColor(int theme){
		return R.color.c1;
	}
	public static int getHeaderColor(int theme){
		return R.color.c1;
	}
	public static int getBgRes(int theme){
		 // Starts at the theme-1 drawable, so theme 0, 4 or any other value outside the cases gets
		 // the same result as theme 1.
		 int iRes = R.drawable.circle_photo_c;
		switch(theme){
		case 1:
			iRes = R.drawable.circle_photo_c;
			break;
		case 2:
			iRes = R.drawable.circle_photo_d;
			break;
		case 3:
			iRes = R.drawable.circle_photo_e;
			break;
		}
		return iRes;
	}
	public static int getPhotoBgColor(int theme){
		int iColor = R.color.c2;
		switch(theme){
	    case 1:
	    	iColor = R.color.c2;
	    	break;
	    case 2:
	    	iColor = R.color.d2;
	    	break;
	    case 3:
	    	iColor = R.color.new_photo_color;
	    	break;
	    }
		return iColor;
	}
	public static int getCommonFriendTextColor(int theme){
		return getHeaderColor(theme);
	}
	public static int geteCallTimesTextColor(int theme){
		return getHeaderColor(theme);
	}
	public static int getGroupBgColor(int theme){
		return R.color.c0;
	}
	public static int getBottomButtonBg(int theme){
		return R.drawable.blue_bottom_btn_bg_selector;
	}
	public static int getCallButtonBg(int theme){
		return R.drawable.info_call_btn_selector;
	}
	public static int getBottomButtonDividerColor(int theme){
		return R.color.c3;
	}
	/**
	 * Returns ii0 whenever textWatcher is 1, whatever the count. Otherwise count picks c0 below 5
	 * and e0 from 5 up, so count 4 gives c0 and count 5 gives e0. The right-part method below
	 * follows the same rule with ii1, c1 and e1.
	 */
	public static int getLabelsLeftPartColor(int theme,int count,int textWatcher){
		int label_l_color = R.color.ii0;
		if(textWatcher==1){
			label_l_color = R.color.ii0;
		}else{
			if(count<5){
				label_l_color = R.color.c0;
			}else{
				label_l_color = R.color.e0;
			}
		}
		return label_l_color;
	}
	public static int getLabelsRightPartColor(int theme,int count,int textWatcher){
		int label_r_color=R.color.ii1;
		if(textWatcher==1){
			label_r_color = R.color.ii1;
		}else{
			if(count<5){
				label_r_color = R.color.c1;
			}else{
				label_r_color = R.color.e1;
			}
		}
		return label_r_color;
	}
	public static int getCallIconResId(int theme){
		return R.drawable.blue_call_icon;
	}
	public static int getEditIconResId(int theme){
		return R.drawable.blue_edit;
	}
	public static int getPullIconResId(int theme){
		return R.drawable.blue_pull_icon;
	}
	public static int getBirthdayCakeIconResId(int theme){
		int iResId = R.drawable.blue_cake;
		switch(theme){
		case 1:
			iResId = R.drawable.blue_cake;
			break;
		case 2:
			iResId = R.drawable.purple_cake;
			break;
		case 3:
			iResId = R.drawable.orange_cake;
			break;
		}
		return iResId;
	}
	public static int getPopwindowBgResId(int theme){
		return R.drawable.window_bg;
	}
	public static int getPopwindowItemBgResId(int theme){
		return R.drawable.blue_pop_item_bg_selector;
	}
	public static int getPopItemDividerColor(int theme){
		return R.color.c3;
	}
	public static int getBottomBtnStyle(int theme){
		return R.style.blue_button_round_corner_style;
	}
	/**
	 * 通过次数改变的不同颜色
	 */
	public static int geteCallTimesTextColor(Context context,String times){
		// Defaults to c1, which is kept when times ends the second string and also when it ends
		// none of the three.
		int color = R.color.c1;
		String mName = context.getResources().getString(R.string.no_data_about_this_number);
		String mName1 = context.getResources().getString(R.string.recently_usually_use_this_number);
		String mName2 = context.getResources().getString(R.string.useless_this_number);
		// The checks run in order, so a times that ends all three strings takes gray_line. An
		// empty times ends any string and so also yields gray_line, and a null times makes
		// endsWith throw.
		if(mName.endsWith(times)){
			color = R.color.gray_line;
		}else if(mName1.endsWith(times)){
			
		}else{
			if(mName2.endsWith(times)){
				color = R.color.new_photo_color;
			}
		}
		return color;
	}
	
}
