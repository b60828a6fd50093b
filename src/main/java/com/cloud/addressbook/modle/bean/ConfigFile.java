/*
 * Holds app-wide settings as a single shared instance: download and page URLs, numeric limits and
 * message templates. getInstance builds that instance on first use from a JSON string kept in
 * shared preferences, or from an empty object when nothing is stored. setConfigValue parses a new
 * JSON string with Gson, swaps it in as the shared instance, and stores the raw string under the
 * same key, so the next process start reloads it through initConfig. Gson fills fields by matching
 * JSON keys to field names, so any key missing from the JSON leaves its field null or zero.
 */
package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** 配置文件 */
public class ConfigFile {

	/**
	 * Shared instance that every getInstance caller receives; it stays null until the first
	 * getInstance call, and setConfigValue replaces it with a new object.
	 */
	private static ConfigFile mConfigFile;
	/**
	 * Preferences key for the raw JSON string; initConfig reads it and setConfigValue writes it,
	 * so both must use the same key.
	 */
	private static final String CONIFG_FILE_KEY = "config_file_key";
	/**
	 * Key/value pairs that use the same keys as the fields below; bracketed indexes such as [0]
	 * and [1] mark numbered slots inside the URL and message templates.
	 */
	private static final String DEFUAT_DATA = "\"fenxiang_url\":"
			+ "\"http://contacts.example/daren/fenxiang.php\","
			+ "\"download_ios_files\":"
			+ "\"http://contacts.example/down_ipa_m.php\","
			+ "\"limit_own_jobs\": 10,"
			+ "\"download_android_apk\":"
			+ "\"http://contacts.example/down_apk_m.php\","
			+ "\"limit_own_tags\": 30, "
			+ "\"sms_invite_indirect\":"
			+ "\"你好[0]，我是[1]的好友[3]，能认识一下吗？赶紧回复我吧http://contacts.example\", "
			+ "\"limit_opposite_tags\": 15,"
			+ "\"download_android_files\": "
			+ "\"http://contacts.example/down_apk_m.php\","
			+ "\"sms_security_modify\": "
			+ "\"您正在修改绑定卓越通讯录手机号，本次验证码为[0]，有效期为1小时。\","
			+ "\"about_us\": "
			+ "\"http://contacts.example/about.html\","
			+ "\"limit_own_groups\":50,"
			+ "\"zodiac_trend\": "
			+ "\"http://contacts.example/star/index.php?id=[0]\","
			+ "\"sms_invite_friend\": "
			+ "\"嗨，[0]，和我一起来使用卓越通讯录吧，联系朋友特别方便~http://contacts.example\","
			+ "\"friend_fw\":" + "\"http://contacts.example/cardinfo.php?id=[0]&uid=[1]\","
			+ "\"email_security_bind\": "
			+ "\"您正在绑定卓越通讯录邮箱，本次验证码为[0]，有效期为1小时。\","
			+ "\"limit_opposite_phone\": 4,"
			+ "\"sms_notice_code_changed\":"
			+ "\"您的卓越通讯录登录密码已经更改为[0]，如有疑问请及时联系我们。\","
			+ "\"ad_discovery_home\":" + "\"http://ads.example\","
			+ "\"sms_security_code_back\": "
			+ "\"您正在尝试找回卓越通讯录的账号密码，本次验证码为[0]，有效期为1小时。\","
			+ "\"sms_notice_email_changed\": "
			+ "\"您的卓越通讯录安全邮箱已经更改为[0]，如有疑问请及时联系我们。\","
			+ "\"star_analysis\": "
			+ "\"http://contacts.example/daren/index.php?type=[0]&id=[1]&myid=[2]\","
			+ "\"download_ios_ipa\": " + "\"http://contacts.example/down_ipa_m.php\","
			+ "\"limit_time_blacklist\": 12,"
			+ "\"limit_percent_data_view\": 60,"
			+ "\"sms_security_login\": "
			+ "\"您正在注册卓越通讯录，本次验证码为[0]，有效期为1小时。\","
			+ "\"evilnumber_list\":\"http://203.0.113.10:8080/resweb/res/get?resid=[0]\","
			+ "\"service_rule\":\"http://contacts.example/agreement.html\","
			+ "\"email_security_modify\":" + "\"您正在修改绑定卓越通讯录邮箱，本次验证码为[0]，有效期为1小时。\","
			+ "\"limit_own_schools\": 5, \"limit_own_phone\": 4";

	/**
	 * Each field name must match its JSON key exactly, since Gson binds by name; renaming a field
	 * silently leaves it null after parsing.
	 */
	private String fenxiang_url;
	private String download_android_apk;
	private String download_android_files;
	private String download_ios_ipa;
	private String download_ios_files;
	private String friend_fw; // 友达分享的url
	private String star_analysis; // 星座分析
	private String zodiac_trend; // 星座运势
	private String about_us; // 关于我们
	private String service_rule; // 服务条款

	/**
	 * Limits read as 0 when the stored JSON lacks the key or when the empty fallback object from
	 * initConfig is in use.
	 */
	private int limit_own_groups;
	private int limit_own_tags;
	private int limit_opposite_tags;
	private int limit_own_phone;
	private int limit_opposite_phone;
	private int limit_percent_data_view;
	private int limit_own_jobs;
	private int limit_own_schools;

	/**
	 * Message templates with numbered slots such as [0]; they stay null until a JSON config that
	 * contains them has been parsed.
	 */
	private String sms_invite_friend;
	private String sms_invite_indirect;
	private String me_home_ad;
	private String evilnumber_list;
	
	/**
	 * Loads lazily only while the shared instance is null, then returns the same object until
	 * setConfigValue swaps it; a reference kept from an earlier call keeps the old values.
	 */
	public static ConfigFile getInstance() {
		if(mConfigFile == null){
			initConfig();
		}
		return mConfigFile;
	}
	
	/**
	 * Parses whatever string was last saved; if that stored text is not valid JSON, Gson throws
	 * here and getInstance fails.
	 */
	private synchronized  static void initConfig(){
		String config = SharedPrefrenceUtil.getInstance().getString(
				CONIFG_FILE_KEY);
		// TextUtils.isEmpty treats null and "" alike, so a key that was never written gives an
		// object with null strings and zero limits.
		if (!TextUtils.isEmpty(config)) {
			mConfigFile = new Gson().fromJson(config,
					new TypeToken<ConfigFile>() {
					}.getType());
		}else{
			mConfigFile = new ConfigFile();
		}
	}
	
	/**
	 * Parses first, then persists, so malformed JSON throws here before it is saved and the last
	 * good value stays for initConfig.
	 */
	public void setConfigValue(String data){
		// Assigns the static shared instance instead of changing this object, so the receiver
		// keeps its old values while later getInstance calls return the newly parsed one.
		mConfigFile = new Gson().fromJson(data,
				new TypeToken<ConfigFile>() {
				}.getType());
		SharedPrefrenceUtil.getInstance().setString(CONIFG_FILE_KEY,
				data);
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getDownload_android_apk() {
		return download_android_apk;
	}

	public void setDownload_android_apk(String download_android_apk) {
		this.download_android_apk = download_android_apk;
	}

	public String getDownload_android_files() {
		return download_android_files;
	}

	public void setDownload_android_files(String download_android_files) {
		this.download_android_files = download_android_files;
	}

	public String getDownload_ios_ipa() {
		return download_ios_ipa;
	}

	public void setDownload_ios_ipa(String download_ios_ipa) {
		this.download_ios_ipa = download_ios_ipa;
	}

	public String getDownload_ios_files() {
		return download_ios_files;
	}

	public void setDownload_ios_files(String download_ios_files) {
		this.download_ios_files = download_ios_files;
	}

	public String getFriend_fw() {
		return friend_fw;
	}

	public void setFriend_fw(String friend_fw) {
		this.friend_fw = friend_fw;
	}

	public String getStar_analysis() {
		return star_analysis;
	}

	public void setStar_analysis(String star_analysis) {
		this.star_analysis = star_analysis;
	}

	public String getZodiac_trend() {
		return zodiac_trend;
	}

	public void setZodiac_trend(String zodiac_trend) {
		this.zodiac_trend = zodiac_trend;
	}

	public String getAbout_us() {
		return about_us;
	}

	public void setAbout_us(String about_us) {
		this.about_us = about_us;
	}

	public String getService_rule() {
		// Only getter with a fallback: a null or empty value, as in the empty object from
		// initConfig, returns the built-in agreement URL.
		if (TextUtils.isEmpty(service_rule)) {
			return "http://contacts.example/agreement.html";
		}
		return service_rule;
	}

	public void setService_rule(String service_rule) {
		this.service_rule = service_rule;
	}

	/**
	 * Returns 0 when the key was absent from the parsed JSON, so callers that compare counts
	 * against this get a limit of zero.
	 */
	public int getLimit_own_groups() {
		return limit_own_groups;
	}

	public void setLimit_own_groups(int limit_own_groups) {
		this.limit_own_groups = limit_own_groups;
	}

	public int getLimit_own_tags() {
		return limit_own_tags;
	}

	public void setLimit_own_tags(int limit_own_tags) {
		this.limit_own_tags = limit_own_tags;
	}

	public int getLimit_opposite_tags() {
		return limit_opposite_tags;
	}

	public void setLimit_opposite_tags(int limit_opposite_tags) {
		this.limit_opposite_tags = limit_opposite_tags;
	}

	public int getLimit_own_phone() {
		return limit_own_phone;
	}

	public void setLimit_own_phone(int limit_own_phone) {
		this.limit_own_phone = limit_own_phone;
	}

	public int getLimit_opposite_phone() {
		return limit_opposite_phone;
	}

	public void setLimit_opposite_phone(int limit_opposite_phone) {
		this.limit_opposite_phone = limit_opposite_phone;
	}

	public int getLimit_percent_data_view() {
		return limit_percent_data_view;
	}

	public void setLimit_percent_data_view(int limit_percent_data_view) {
		this.limit_percent_data_view = limit_percent_data_view;
	}

	public int getLimit_own_jobs() {
		return limit_own_jobs;
	}

	public void setLimit_own_jobs(int limit_own_jobs) {
		this.limit_own_jobs = limit_own_jobs;
	}

	public int getLimit_own_schools() {
		return limit_own_schools;
	}

	public void setLimit_own_schools(int limit_own_schools) {
		this.limit_own_schools = limit_own_schools;
	}

	public String getSms_invite_friend() {
		return sms_invite_friend;
	}

	public void setSms_invite_friend(String sms_invite_friend) {
		this.sms_invite_friend = sms_invite_friend;
	}

	public String getSms_invite_indirect() {
		return sms_invite_indirect;
	}

	public void setSms_invite_indirect(String sms_invite_indirect) {
		this.sms_invite_indirect = sms_invite_indirect;
	}

	public String getMe_home_ad() {
		return me_home_ad;
	}

	public void setMe_home_ad(String me_home_ad) {
		this.me_home_ad = me_home_ad;
	}

	@Override
	public String toString() {
		// Lists most fields for logging; fenxiang_url and evilnumber_list are not included.
		return "ConfigFile [download_android_apk=" + download_android_apk
				+ ", download_android_files=" + download_android_files
				+ ", download_ios_ipa=" + download_ios_ipa
				+ ", download_ios_files=" + download_ios_files
				+ ", friend_fw=" + friend_fw + ", star_analysis="
				+ star_analysis + ", zodiac_trend=" + zodiac_trend
				+ ", about_us=" + about_us + ", service_rule=" + service_rule
				+ ", limit_own_groups=" + limit_own_groups
				+ ", limit_own_tags=" + limit_own_tags
				+ ", limit_opposite_tags=" + limit_opposite_tags
				+ ", limit_own_phone=" + limit_own_phone
				+ ", limit_opposite_phone=" + limit_opposite_phone
				+ ", limit_percent_data_view=" + limit_percent_data_view
				+ ", limit_own_jobs=" + limit_own_jobs
				+ ", limit_own_schools=" + limit_own_schools
				+ ", sms_invite_friend=" + sms_invite_friend
				+ ", sms_invite_indirect=" + sms_invite_indirect
				+ ", me_home_ad=" + me_home_ad + "]";
	}

	public void saveToLocal() {

	}

	/**
	 * Null unless the parsed JSON carries an evilnumber_list key; the stored template has a [0]
	 * slot.
	 */
	public String getEvilnumber_list() {
		return evilnumber_list;
	}

	public void setEvilnumber_list(String evilnumber_list) {
		this.evilnumber_list = evilnumber_list;
	}

}
