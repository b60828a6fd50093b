package com.cloud.addressbook.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 各种校验与格式化
 */
public class CheckUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * 11 digits starting with 1 and then 3 to 9, e.g. "13812345678".
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Optional "+" followed by 5 to 15 digits; callers strip dashes and spaces first.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d{5,15}$");

	/** 隐私设置、生日标志的位数 */
	private static final int MASK_BITS = 13;
	/** 详情权限、提醒、群设置的位数 */
	private static final int DETAIL_MASK_BITS = 7;
	/** 新消息设置的位数 */
	private static final int MESSAGE_MASK_BITS = 4;

	/**
	 * 把掩码按位拆开，第 i 位对应下标 i
	 */
	private static boolean[] bits(int mask, int count) {
		boolean[] bs = new boolean[count];
		for (int i = 0; i < count; i++) {
			// Bit i goes to index i, and bits at or above count are ignored. Mask 5 with count 4
			// gives [true, false, true, false].
			bs[i] = (mask & (1 << i)) != 0;
		}
		return bs;
	}

	public static boolean[] checkMask(int mask) {
		return bits(mask, MASK_BITS);
	}

	public static boolean[] checkDetailMask(int mask) {
		return bits(mask, DETAIL_MASK_BITS);
	}

	public static boolean[] checkMessageMask(int mask) {
		return bits(mask, MESSAGE_MASK_BITS);
	}

	/**
	 * null 及 "null" 转为 ""
	 */
	public static String checkNull(String str) {
		// The literal text "null" is treated like a missing value.
		return str == null || "null".equals(str) ? "" : str;
	}

	public static String emptyStringFilter(String str) {
		return checkNull(str).trim();
	}

	public static boolean isEmptyOrNullStr(String str) {
		return TextUtils.isEmpty(emptyStringFilter(str));
	}

	/**
	 * 名字的最后一个字，用作文字头像
	 */
	public static String getLastChar(String name) {
		String s = emptyStringFilter(name);
		return s.length() == 0 ? "" : s.substring(s.length() - 1);
	}

	/**
	 * 去掉中国区号（"+86 "、"0086"、"86 " 等）及分隔符，只留数字（其他国家保留 +国家码）
	 */
	public static String getPureNumber(String number) {
		String s = checkNull(number).trim();
		int space = s.indexOf(' ');
		// A prefix before the first space whose digits are "86" is dropped. "+86 138 1234 5678"
		// becomes "13812345678".
		if (space > 0 && s.substring(0, space).replaceAll("[^0-9]", "").equals("86")) {
			s = s.substring(space + 1);
		}
		s = s.replaceAll("[^0-9+]", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		} else if (s.startsWith("0086")) {
			s = s.substring(4);
		} else if (s.startsWith("86") && s.length() == 13 && s.charAt(2) == '1') {
			s = s.substring(2);
		}
		return s;
	}

	public static String removeDashLine(String number) {
		return checkNull(number).replaceAll("[-\\s]", "");
	}

	/**
	 * 中国大陆手机号
	 */
	public static boolean isMobileNO(String number) {
		return number != null && MOBILE.matcher(number.trim()).matches();
	}

	/**
	 * 可拨打的号码：5 到 15 位数字，可带 +
	 */
	public static boolean isValidPhoneNumber(String number) {
		return PHONE.matcher(removeDashLine(number)).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isPureNumStr(String str) {
		return !TextUtils.isEmpty(str) && str.matches("\\d+");
	}

	private static boolean isChinese(char c) {
		// Only the basic CJK range counts; Chinese punctuation does not.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static boolean hasChinese(String str) {
		for (char c : checkNull(str).toCharArray()) {
			if (isChinese(c)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPureChinese(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		for (char c : str.toCharArray()) {
			if (!isChinese(c)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isPureEnglish(String str) {
		// Spaces are allowed, but not a string of spaces alone.
		return !TextUtils.isEmpty(str) && str.matches("[a-zA-Z ]+") && str.trim().length() > 0;
	}

	/**
	 * 标签只允许汉字、字母、数字
	 */
	public static boolean isAllAllowed(String str) {
		String s = emptyStringFilter(str);
		if (s.length() == 0) {
			return false;
		}
		for (char c : s.toCharArray()) {
			// Character.isLetterOrDigit also accepts letters and digits of other scripts.
			if (!isChinese(c) && !Character.isLetterOrDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按字节计长（汉字等非 ASCII 字符算2），max 为汉字个数上限；超出时返回应截取到的字符数，否则返回0
	 */
	public static int checkByte(String str, int max) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// With max 2 the limit is 4 bytes. For "ab中文" the running counts are 1, 2, 4, 6, so it
			// returns 3 and the first three characters are kept. str must not be null.
			count += str.charAt(i) > 127 ? 2 : 1;
			if (count > max * 2) {
				return i;
			}
		}
		return 0;
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isAppInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 文件扩展名，如 ".jpg"，没有时为 ""
	 */
	public static String getStringImageFileEnd(String path) {
		String s = checkNull(path);
		int dot = s.lastIndexOf('.');
		// A dot inside a directory name does not count, so "/a.b/c" gives "".
		return dot < 0 || dot < s.lastIndexOf('/') ? "" : s.substring(dot);
	}

	/**
	 * "1990-10-03" 转为 "1990年10月3日"，无年份的 "10-03" 转为 "10月3日"
	 */
	public static String formatBirthday(String birthday) {
		String[] parts = checkNull(birthday).split("-");
		try {
			if (parts.length == 3) {
				// Leading zeros drop out ("03" becomes 3). Non-numeric parts or any other shape
				// return the input, with null as "".
				return Integer.parseInt(parts[0]) + "年" + Integer.parseInt(parts[1]) + "月" + Integer.parseInt(parts[2])
						+ "日";
			}
			if (parts.length == 2) {
				return Integer.parseInt(parts[0]) + "月" + Integer.parseInt(parts[1]) + "日";
			}
		} catch (NumberFormatException e) {
		}
		return checkNull(birthday);
	}

	/**
	 * 联系人本人的备用号码
	 */
	public static boolean isContactBackUpNumber(PhoneBean phone) {
		// Flags 4 and 5 mark backup numbers.
		return phone.getFlag() == 4 || phone.getFlag() == 5;
	}

	/**
	 * 最常用的号码：按活跃度排序后优先取注册号码
	 */
	public static PhoneBean getConstantNumber(List<PhoneBean> phones) {
		// Sorting a copy leaves the caller's list in its order. An empty list gives null.
		List<PhoneBean> sorted = new ArrayList<PhoneBean>(phones);
		Collections.sort(sorted, new SortPhoneBeanActive());
		for (PhoneBean phone : sorted) {
			// Flags 2 and 3 are preferred over activity order.
			if (phone.getFlag() == 2 || phone.getFlag() == 3) {
				return phone;
			}
		}
		return sorted.isEmpty() ? null : sorted.get(0);
	}

	/**
	 * 号码的归属地（城市+运营商），bracket 为 true 时加方括号
	 */
	public static String getPhoneRegionText(PhoneBean phone, boolean bracket, boolean withTelecom) {
		if (phone == null) {
			return "";
		}
		// City is trimmed, then all spaces in city plus carrier are removed; empty text gets no
		// brackets.
		String text = (emptyStringFilter(phone.getCity()) + (withTelecom ? checkNull(phone.getTelecom()) : ""))
				.replace(" ", "");
		return bracket && text.length() > 0 ? "[" + text + "]" : text;
	}

	/**
	 * format 取 Constants.PhoneDisplayFormat：1 纯号码，2 号码[归属地]，4 号码 归属地，3 区号-号码；phone 为空时用联系人的手机号
	 */
	public static String getFormattedPhoneNumber(PhoneBean phone, int format, ContactListBean contact, Context context) {
		// The phone field is preferred, then fphone; with no phone the contact's mobile is used.
		// Null ends up as "".
		String raw = phone != null ? (TextUtils.isEmpty(phone.getPhone()) ? phone.getFphone() : phone.getPhone())
				: contact != null ? contact.getMobile() : null;
		String number = getPureNumber(raw);
		switch (format) {
		case 2:
			return number + getPhoneRegionText(phone, true, true);
		case 4:
			String region = getPhoneRegionText(phone, false, true);
			return region.length() == 0 ? number : number + " " + region;
		case 3:
			// The country code comes from the phone's cc, otherwise from the text before the first
			// space of the raw number.
			String code = phone == null ? "" : checkNull(phone.getCc());
			raw = checkNull(raw).trim();
			if (code.length() == 0 && raw.indexOf(' ') > 0) {
				code = raw.substring(0, raw.indexOf(' '));
			}
			return code.length() == 0 ? number : formatCountryCode(code) + "-" + number;
		default:
			return number;
		}
	}

	/**
	 * 国家码加 "+"
	 */
	public static String formatCountryCode(String code) {
		String s = checkNull(code).trim();
		// Adding "+" only when absent makes repeated calls harmless.
		return s.startsWith("+") ? s : "+" + s;
	}

	/**
	 * 存储用的号码格式："+国家码 号码"
	 */
	public static String formatRegionWithPhoneNumber(String code, String number) {
		return formatCountryCode(code) + " " + checkNull(number).trim();
	}

	/**
	 * 号码统一为 "+国家码 号码"；没有国家码时用本人的区号（默认 +86）
	 */
	public static String formatPhoneNumber(String number) {
		String s = checkNull(number).trim();
		if (s.length() == 0) {
			return s;
		}
		int space = s.indexOf(' ');
		// Input with a space is treated as "code number"; input starting with "+" is kept as is.
		if (space > 0) {
			return formatRegionWithPhoneNumber(s.substring(0, space), s.substring(space + 1));
		}
		if (s.startsWith("+")) {
			return s;
		}
		String area = SharedPrefrenceUtil.getInstance().getString("area_code");
		// With no saved area code, "13812345678" becomes "+86 13812345678".
		return formatRegionWithPhoneNumber(TextUtils.isEmpty(area) ? "86" : area, s);
	}

	/**
	 * 默认国家 "名称:国家码"：本人的区号对应的国家，找不到时为列表第一项
	 */
	public static String getDefaultCountryCode(Activity activity) {
		String[] countries = activity.getResources().getStringArray(R.array.country_code);
		String area = SharedPrefrenceUtil.getInstance().getString("area_code").replace("+", "");
		for (String country : countries) {
			// Entries have the form "name:code" and are matched by their code suffix. With no
			// match the first entry is returned.
			if (country.endsWith(":" + area)) {
				return country;
			}
		}
		return countries[0];
	}

	/**
	 * 国家码对应的国家名，找不到时返回国家码本身
	 */
	public static String getCountryName(String code, Activity activity) {
		String c = checkNull(code).replace("+", "").trim();
		for (String country : activity.getResources().getStringArray(R.array.country_code)) {
			if (country.endsWith(":" + c)) {
				// The name is the part before the first ':'.
				return country.split(":")[0];
			}
		}
		return code;
	}

	/**
	 * 号码是否已是注册用户（本人或已注册的联系人）的号码
	 */
	public static boolean isUserRegisteredNumber(String number) {
		String pure = getPureNumber(number);
		if (pure.length() == 0) {
			return false;
		}
		// Both sides are compared in pure form, so prefixes and separators do not matter.
		if (pure.equals(getPureNumber(SharedPrefrenceUtil.getInstance().getString("binded_phone")))) {
			return true;
		}
		// Iterates a copy of the contact list; only registered contacts count.
		for (ContactListBean contact : new ArrayList<ContactListBean>(ContactManager.getInstance().getContactList())) {
			if (contact.isRegist() && contact.getPhones() != null) {
				for (PhoneBean phone : contact.getPhones()) {
					if (pure.equals(getPureNumber(phone.getPhone()))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 去重并保持原有顺序
	 */
	public static List<ContactListBean> removeDuplicateWithOrder(List<ContactListBean> list) {
		List<ContactListBean> result = new ArrayList<ContactListBean>();
		for (ContactListBean bean : list) {
			// contains() uses equals; the first occurrence is kept, and the cost grows with the
			// square of the size.
			if (!result.contains(bean)) {
				result.add(bean);
			}
		}
		return result;
	}
}
