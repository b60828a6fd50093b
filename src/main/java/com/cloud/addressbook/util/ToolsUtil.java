package com.cloud.addressbook.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.cloud.addressbook.modle.bean.AreaBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 按名字取地区数组等杂项
 */
public class ToolsUtil {
	/**
	 * 按名字找字符串数组资源（地区名即数组名），没有时为0
	 */
	public static int getResId(Activity activity, String name) {
		// Returns 0 when no array has that name.
		return activity.getResources().getIdentifier(name, "array", activity.getPackageName());
	}

	/**
	 * 名为 name 的地区数组，selected 中的地区标为选中
	 */
	public static List<AreaBean> getResStringList(Activity activity, String name, String... selected) {
		List<AreaBean> list = new ArrayList<AreaBean>();
		int id = getResId(activity, name);
		if (id == 0) {
			return list;
		}
		// Matching uses equals. With no selected names, nothing is marked.
		List<String> marks = Arrays.asList(selected);
		for (String area : activity.getResources().getStringArray(id)) {
			list.add(new AreaBean(area, marks.contains(area)));
		}
		return list;
	}

	/**
	 * 号码按 3-4-4 分段显示，如 138 0000 0000
	 */
	public static String getNewNumber(String number) {
		// Existing spaces are removed first, so formatting an already split number gives the same
		// result.
		String s = CheckUtil.checkNull(number).replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Spaces go before indices 3, 7, 11, and so on: "13800000000" becomes "138 0000 0000",
			// and longer numbers continue in fours.
			if (i == 3 || (i > 3 && (i - 3) % 4 == 0)) {
				sb.append(' ');
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 图片资源的宽、高
	 */
	public static int[] getImageWH(Activity activity, int resId) {
		Drawable drawable = activity.getResources().getDrawable(resId);
		return new int[] { drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };
	}
}
