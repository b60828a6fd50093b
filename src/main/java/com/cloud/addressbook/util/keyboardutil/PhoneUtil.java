package com.cloud.addressbook.util.keyboardutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.android.internal.telephony.ITelephony;
import com.cloud.addressbook.R;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.modle.bean.Active;
import com.cloud.addressbook.modle.bean.Phone;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 号码处理、归属地查询（SD 卡上的 phone_belong 库，由引导页从 assets 解压）、拨号
 */
public class PhoneUtil {
	private static final String CITY_TABLE = "com_cloud_addressbook_modle_bean_CityName";
	private static final String CARD_TABLE = "com_cloud_addressbook_modle_bean_CardName";

	private static File belongFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), Constants.PhoneBelong.SD_CARD_ADDRESS),
				Constants.PhoneBelong.PB_FILENAME);
	}

	/**
	 * 归属地库（表随实体类首次使用建立）
	 */
	public static FinalDb getPhoneBelongFromSD(Activity activity) {
		FinalDb.DaoConfig config = new FinalDb.DaoConfig();
		config.setContext(activity);
		config.setDbName(belongFile().getAbsolutePath());
		config.setDbVersion(1);
		return FinalDb.create(config);
	}

	/**
	 * 去掉号码前的中国区号（+86、0086、86 ）
	 */
	public static String split86(String number) {
		String s = CheckUtil.checkNull(number).trim();
		if (s.startsWith("+86")) {
			s = s.substring(3);
		} else if (s.startsWith("0086")) {
			s = s.substring(4);
		} else if (s.startsWith("86 ") || (s.startsWith("86") && s.length() == 13 && s.charAt(2) == '1')) {
			s = s.substring(2);
		}
		return s.trim();
	}

	/**
	 * 去掉中国区号和固话区号（010、02X 为3位，其余 0XXX 为4位）
	 */
	public static String splitAreaNum(String number) {
		String s = split86(number).replaceAll("[-\\s]", "");
		if (s.startsWith("0") && s.length() >= 10) {
			s = s.substring(s.charAt(1) == '1' || s.charAt(1) == '2' ? 3 : 4);
		}
		return s;
	}

	/**
	 * 用户自己添加的号码（flag 0、1）可编辑
	 */
	public static boolean isEditable(PhoneBean phone) {
		return phone.getFlag() == 0 || phone.getFlag() == 1;
	}

	private static SQLiteDatabase openBelongDb() {
		File file = belongFile();
		return file.exists() ? SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY)
				: null;
	}

	private static String queryFirst(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String value = CheckUtil.checkNull(cursor.getString(i));
				if (sb.indexOf(value) < 0) {
					sb.append(sb.length() == 0 ? "" : " ").append(value);
				}
			}
			return sb.toString();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 手机号前7位对应的归属记录，查不到时为 null
	 */
	public static Phone queryPhoneBelong(Context context, String number) {
		String pure = CheckUtil.getPureNumber(number);
		if (!pure.matches("1\\d{6,10}")) {
			return null;
		}
		SQLiteDatabase db = openBelongDb();
		if (db == null) {
			return null;
		}
		try {
			Cursor cursor = db.rawQuery("SELECT number, cityid, cardid, zoneid FROM phone_belong WHERE number=?",
					new String[] { pure.substring(0, 7) });
			try {
				return cursor.moveToFirst() ? new Phone(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)) : null;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 城市及运营商，如 "广东 深圳 移动"；查不到时为 ""
	 */
	public static String queryCity(Context context, String cityid, String cardid) {
		SQLiteDatabase db = openBelongDb();
		if (db == null) {
			return "";
		}
		try {
			String city = queryFirst(db, "SELECT provinceName, cityname FROM \"" + CITY_TABLE + "\" WHERE cityid=?",
					CheckUtil.checkNull(cityid));
			String card = queryFirst(db, "SELECT cardtype FROM \"" + CARD_TABLE + "\" WHERE cardid=?",
					CheckUtil.checkNull(cardid));
			return (CheckUtil.checkNull(city) + " " + CheckUtil.checkNull(card)).trim();
		} finally {
			db.close();
		}
	}

	/**
	 * 号码的城市及运营商；查不到时为 ""
	 */
	public static String queryCity(Context context, String number) {
		Phone phone = queryPhoneBelong(context, number);
		return phone == null ? "" : queryCity(context, phone.getCityid(), phone.getCardid());
	}

	public static void CallFromApp(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number.trim()))));
	}

	public static ITelephony getITelephony(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			return (ITelephony) method.invoke(manager);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 选号按钮上的文字：类型、号码，归属地小字
	 */
	public static SpannableStringBuilder formatPhoneNum(PhoneBean phone, Activity activity, String suffix) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(phone.getType())) {
			ssb.append(phone.getType()).append(' ');
		}
		ssb.append(CheckUtil.getPureNumber(phone.getPhone()));
		String region = CheckUtil.getPhoneRegionText(phone, true, true);
		if (region.length() > 0) {
			int start = ssb.length();
			ssb.append(' ').append(region);
			ssb.setSpan(new RelativeSizeSpan(0.8f), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.GRAY), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb.append(CheckUtil.checkNull(suffix));
	}

	/**
	 * 号码的通话活跃度，次数高亮，如 "本周2次 本月5次 今年12次"
	 */
	public static CharSequence prepareNumActiveDataWithStyle(PhoneBean phone, Activity activity) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Active active = phone.getActive();
		if (active == null) {
			return ssb;
		}
		int color = activity.getResources().getColor(R.color.c1);
		String[] titles = { "本周", "本月", "今年" };
		int[] counts = { active.getWeek(), active.getMonth(), active.getYear() };
		for (int i = 0; i < titles.length; i++) {
			ssb.append(i == 0 ? "" : " ").append(titles[i]);
			int start = ssb.length();
			ssb.append(String.valueOf(counts[i]));
			ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append("次");
		}
		return ssb;
	}

	/**
	 * 上传上次上传以来的通话记录：[{phone, name, type(1来电 2去电 3未接), time(毫秒), duration(秒)}]
	 */
	public static void uploadPhoneRecord(Activity activity) {
		final SharedPrefrenceUtil pref = SharedPrefrenceUtil.getInstance();
		long last = pref.getLong(Constants.SharePrefrenceKey.LAST_UPLOAD_PHONE_RECORD_TIME);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
							CallLog.Calls.DATE, CallLog.Calls.DURATION }, CallLog.Calls.DATE + ">?",
					new String[] { String.valueOf(last) }, CallLog.Calls.DATE);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return;
		}
		JSONArray records = new JSONArray();
		long newest = last;
		try {
			while (cursor.moveToNext()) {
				JSONObject record = new JSONObject();
				record.put("phone", cursor.getString(0));
				record.put("name", CheckUtil.checkNull(cursor.getString(1)));
				record.put("type", cursor.getInt(2));
				record.put("time", cursor.getLong(3));
				record.put("duration", cursor.getLong(4));
				records.put(record);
				newest = Math.max(newest, cursor.getLong(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		if (records.length() == 0) {
			return;
		}
		final long uploaded = newest;
		new FinalHttp(activity).postJsonArray(Constants.ServiceURL.URL_USER_UPLOAD_PHONE_RECORD, records,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							if (new JSONObject(result).optInt("error", -1) == 0) {
								pref.setLong(Constants.SharePrefrenceKey.LAST_UPLOAD_PHONE_RECORD_TIME, uploaded);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
