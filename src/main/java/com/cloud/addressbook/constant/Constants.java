/*
 * Collects the app's named constants in nested interfaces: string keys and action names, int
 * codes, limits and bit flags. It also builds the server endpoint URLs and holds a few mutable
 * static fields shared across the process. Class initialization reads ServerConfig into
 * LOCAL_HOST, LOCAL_HOST_S and RESOURC_SERVICE. ServiceURL then appends its paths to those values
 * when it is first initialized, so ServerConfig must already hold its server addresses by then.
 * Later changes to ServerConfig reach only direct calls to the getter methods. Initialization also
 * calls SharedPrefrenceUtil.getInstance() to fill defaultReservationKeys.
 */
package com.cloud.addressbook.constant;

import android.text.TextUtils;

import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.FunctionButton;
import com.cloud.addressbook.modle.bean.NavigateBean;
import com.cloud.addressbook.modle.bean.ServerConfig;
import com.cloud.addressbook.modle.contactscard.ModifyContactActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.server.AppServers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields whose initializer is a literal, such as MAX_BACKUP_SIZE or any string key below, are
 * compile-time constants that javac copies into callers. Reading them does not trigger this
 * class's initialization, and changing one means rebuilding the callers. Reading LOCAL_HOST or
 * another non-constant field, or calling a method, runs the static initializers in source order.
 */
public class Constants {

	public static final String EDU_OR_WORK_PAST = "edu_or_work_past";
    public static final int MAX_BACKUP_SIZE = 20;
	/**
	 * A compile-time true, so javac may drop code guarded by a test of this value in callers;
	 * changing it means recompiling them.
	 */
	public static final boolean KEYBOARD_VOICE = true;

	/**
	 * Numeric limits named per profile field: COMPANY, EDUCATION and MAIL share 30, QQ is 15 and
	 * WEIXIN is 20. Only the numbers live here; each caller decides how to apply them.
	 */
	public interface InputLimits {
		public static final int COMPANY = 30;
		public static final int EDUCATION = 30;
		public static final int QQ = 15;
		public static final int WEIXIN = 20;
		public static final int MAIL = 30;
	}

	public interface DBConstant {
		public static final String DB_NAME_CONTACT = "contacts_db";
	}

	/**
	 * These values are distinct powers of two (1, 2, 4, 8, 16, 32), except RECOMMEND_FRIEND. All
	 * but that one can be ORed into one int and tested singly with a bitwise AND. For example,
	 * CONFLICT_CONTACT | MY_VISITOR is 2 | 8 = 10.
	 */
	public interface RedStatusConstants {
		public static final int START_NEW_FRIEND = 1;
		public static final int CONFLICT_CONTACT = 2;
		public static final int FRIEND_ACTIVE = 4;
		public static final int MY_VISITOR = 8;
		public static final int CONTACT_COMPARE = 16;
		/**
		 * 5 is not a single bit: in binary it is 101, the same bits as START_NEW_FRIEND (1) and
		 * FRIEND_ACTIVE (4). So (x & RECOMMEND_FRIEND) != 0 also holds when only one of those two
		 * is set.
		 */
		public static final int RECOMMEND_FRIEND = 5;
		public static final int BACK_UP = 32;
	}

	/**
	 * DEFAULT_INFO and POSITION both hold 1, so a stored 1 matches either name, and a switch
	 * cannot list both as case labels.
	 */
	public interface BackgroundType {
		public static final int DEFAULT_INFO = 1;
		public static final int COMPANY = 2;
		public static final int POSITION = 1;
	}

	/**
	 * The string values ("dUrl", "fUpdate", "dContent", "sserver" and so on) differ from the field
	 * names. Anything matching on the text must use these values, not the identifiers.
	 */
	public interface AppProperty {
		public static final String PROP_HOST = "host";
		public static final String DOWNLOAD_KEY = "dUrl";
		public static final String VERSION = "version";
		public static final String FORCE_UPDATE = "fUpdate";
		public static final String CONTENT = "dContent";
		public static final String SEVER_PORT = "sserver";
	}

	public interface AppIntentFlags {
		/**
		 * The stored key is spelled "derict_save_mode"; any code that writes or reads this key by
		 * literal must use that exact text.
		 */
		public static final String DIRECT_SAVE_MODE = "derict_save_mode";
		public static final String INT_VALUE_KEY = "int_value_key";
		public static final String APP_USER_ID_KEY = "userId";
		public static final String CONTACT_ID_KEY = "contact_id";
		public static final String STR_VALUE_KEY = "str_value_key";
		public static final String STR_SEC_VALUE_KEY = "str_sec_value_key";
		public static final String DIRECT_OP_FLAG = "direct_flag";
		public static final String ENTITY_KEY = "entity_key";
		/**
		 * Shares its simple name with the int POSITION in BackgroundType and InfoMode. The
		 * qualifying interface decides which one is meant, and static-importing several of these
		 * interfaces makes the bare name ambiguous.
		 */
		public static final String POSITION = "position";
		public static final String FUNCTION_MODE = "function_mode";
		public static final String TYPE_NAME = "type_name";
		public static final String TYPE_CONTACT = "type_contact";
		public static final String ENTITY_STATIC_FLAG = "entity_static_flag";
		public static final String ENTITY_SEC_KEY = "entity_sec_key";
		public static final String COMM_ID = "common_id";
		public static final String USER_EDUCATION_EMPTY = "user_education_empty";
		public static final String USER_WORK_EMPTY = "user_work_empty";
		public static final String TYPE_STEP = "type_step";
		public static final String MUTUAL_FRIEND_NUMBER = "mutual_friend_number";
		public static final String SERVICE_INTENT_KEY = "service_intent_key";
		public static final String FROM_MUTUAL_FRIEND = "from_mutual_friends";
		public static final String FROM_NEW_BUSINESS_CARD_FRIEND = "from_new_business_card_friend";
		public static final String PLATFORM_NAME = "platform_name";
	}

	/**
	 * Action strings are bare words with no package prefix. A sender and receiver match only when
	 * both use the identical text, so reuse these constants rather than retyping the literals.
	 */
	public interface BroadcastIntentAction {
		public static final String START_NEW_FRIEND_POINT = "new_friend_action";
		public static final String REMIND_BACKUP = "remind_backup";
		public static final String COMPARE_CONTACTS_POINT = "compare_contacts_action";
		public static final String FRIEND_ACTIVE_POINT = "friend_active_action";
		public static final String MY_VISITOR = "my_visitor_action";
		public static final String RECOMMEND_FRIEND = "recommend_friend";
		public static final String NEW_REGIST_FRIEND = "new_regist_friend";
	}

	public interface InfoType {
		public static final int CONTACT = 1;
		public static final int USER = 2;
	}

	public interface NotificationType {
		public static final int NEW_REGISTERED = 1;
	}

	/**
	 * Mixes string keys with int status codes. The ints from GROUP_TITLE_CHANGED to
	 * GROUP_CLEAR_CHANGE run 1 to 6, but MESSAGE_CLEAR_CHANGE and GROUP_CLEAR_CHANGE both equal 6.
	 * A received 6 therefore cannot tell those two apart, and a switch cannot list both.
	 */
	public interface IMConstants {
		public static final String CHAT_GROUP_TITLE = "chat_group_title";
		public static final String CHAT_GROUP_ICON = "chat_group_icon";
		public static final String CONTACT_CARD = "contact_card";
		public static final String SUPER_CONTACT = "super_contact";
		/**
		 * 新的好友 id
		 */
		public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
		/**
		 * 群聊 id
		 */
		public static final String GROUP_USERNAME = "item_groups";
		/**
		 * 系统消息 id
		 */
		public static final String SYSTEM_MESSAGE = "systemmesg";

		/**
		 * 异步加群
		 */
		public static final String ASYNC_IM_GROUP = "async_im_group";
		/**
		 * 获取几种环信报告给 App的状态
		 */
		// 消息的标记
		public static final String GROUP_STATS_CHANGE = "group_stats_change";
		// 标志群名称被修改
		public static final int GROUP_TITLE_CHANGED = 1;
		// 群图标被修改
		public static final int GROUP_ICON_CHANGED = 2;
		// 群内添加了新人
		public static final int GROUP_USER_ADD_CHANGED = 3;
		// 群内删除了人
		public static final int GROUP_USER_DELETE_CHANGED = 4;
		// 群被解散
		public static final int GROUP_DELETE_CHANGED = 5;
		// 群聊记录不存在
		public static final int MESSAGE_CLEAR_CHANGE = 6;
		// 群聊记录不存在
		public static final int GROUP_CLEAR_CHANGE = 6;

		// 增加标志某消息被标记
		public static final String IS_CARD = "is_card";
		/**
		 * 好友问题
		 */
		public static final String CHANGED_M_TYPE = "change_type";
		/**
		 * 好友gou通电话问题
		 */
		public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

		/**
		 * A string key, not one of the int codes above; its text differs from every other key
		 * here, so an equals check picks it out.
		 */
		public static final String MESSAGE_STATUS_CHANGED = "message_status_changed";
	}

	/**
	 * Int codes fall in two bands, 20–23 and 104–109, with no two equal, so a new code must avoid
	 * them. SYNC_END (21) is below SYNC_START (22), and APP_DATA_PROCCESS_START (106) is below
	 * APP_DATA_PROCCESSING (107). The numbers do not follow the order of the steps and must not be
	 * compared with < or >.
	 */
	public interface ISynchronize {
		public static final int COUNT_NUM = 20;
		public static final int SYNC_END = 21;
		public static final int SYNC_START = 22;
		public static final int LOCAL_PREPARE = 23;
		public static final int APP_DATA_PROCCESS_FINISHED = 104;
		public static final int APP_DATA_PROCCESSING = 107;
		public static final int APP_DATA_PROCCESS_START = 106;
		public static final int DEVICE_DATA_PROCCESS_FINISHED = 108;
		public static final int CLEAN_DEVICE_DATA = 109;
	}

	/**
	 * Format codes 1 to 4. Their order in this list is not their numeric order (WITH_DASH_LINE is
	 * 3, AREA_SP_SUFFIX is 4). Since 3 equals 1 | 2, these are single choices, not independent bit
	 * flags.
	 */
	public interface PhoneDisplayFormat {
		public static final int PURE_NUMBER = 1;
		// 加区号后缀
		public static final int AREA_SUFFIX = 2;
		// 加区号空格后缀
		public static final int AREA_SP_SUFFIX = 4;
		// 连续线加区号前缀
		public static final int WITH_DASH_LINE = 3;
	}

	/**
	 * Each _AND_FAV value is its base value plus NUM_FAVOURITE: NUM_REGISTERED 2 | 1 gives 3, and
	 * NUM_OWNER_BACKUP 4 | 1 gives 5. So (type & NUM_FAVOURITE) != 0 holds for exactly 1, 3 and 5,
	 * while NUM_USER_BACKUP is 0 and has no bit set.
	 */
	public interface PhoneType {
		public static final int NUM_USER_BACKUP = 0;
		public static final int NUM_FAVOURITE = 1;
		public static final int NUM_REGISTERED = 2;
		public static final int NUM_REGISTERED_AND_FAV = 3;
		public static final int NUM_OWNER_BACKUP = 4;
		public static final int NUM_OWNER_BACKUP_AND_FAV = 5;
	}

	public interface CommLimit {
		public static final int USER_WORK_LIMIT = 10;
		public static final int USER_EDUCATION_LIMIT = 5;
		public static final int BACKUP_PHONE_SIZE = 4;
	}

	/**
	 * Contiguous codes 0 to 4, so they can index a five-element array directly. The next mode
	 * would take 5 to keep that true, and reusing a value would merge two modes.
	 */
	public interface InfoMode {
		public static final int COMPANY = 0;
		public static final int POSITION = 1;
		public static final int DEGREE = 2;
		public static final int SCHOOL = 3;
		public static final int COLLEGE = 4;
	}

	/**
	 * A single flag bit; later flags would need 2, 4 and so on to stay testable with AND.
	 */
	public interface FlagMaskCode {
		public static final int MARKED_BY_OTHER = 1;
	}

	/**
	 * One bit per restriction, from 1 up to 64, so several combine with OR and each is tested with
	 * AND. For example, CAN_NOT_ADD | CAN_NOT_SHOW_CONTACT_DETAIL is 2 | 8 = 10. Then (10 &
	 * CAN_NOT_ADD) != 0, while (10 & CAN_NOT_SEND_MESSAGE) == 0.
	 */
	public interface DetailInfoMaskCode {
		public static final int CAN_NOT_SEND_MESSAGE = 1;
		public static final int CAN_NOT_ADD = 2;
		public static final int CAN_NOT_SEND_COMMENTS = 4;
		public static final int CAN_NOT_SHOW_CONTACT_DETAIL = 8;
		public static final int CAN_NOT_SHOW_CONTACT_BACKGROUND = 16;
		public static final int CAN_NOT_STOP_LIST = 32;
		public static final int CAN_NOT_STOP_LIST_2 = 64;
	}

	/**
	 * Thirteen settings, one bit each from 0x1 to 0x1000, all in the low 13 bits of an int;
	 * combine them with OR and test them with AND. For example, CAN_SHOW_DETAIL_ME_BY_ALL_PERSON |
	 * CAN_SHOW_DETAIL_ME_BY_MY_CONTACTS is 0x80 | 0x100 = 0x180 (384). The next free bit is
	 * 0x2000.
	 */
	public interface MaskCode {
		public static final int CAN_SEARCH_ME_BY_NUMBER = 0x1;
		public static final int CAN_SEARCH_ME_BY_WORD = 0x2;
		public static final int CAN_SEND_BY_ALL_PERSON = 0x4;
		public static final int CAN_SEND_BY_CONTACTS = 0x8;
		public static final int CAN_ME_BY_CHECK_INFO = 0x10;
		public static final int CAN_COMMENT_ON_ME_BY_ALL_PERSON = 0x20;
		public static final int CAN_COMMENT_ON_ME_BY_MY_CONTACTS = 0x40;
		public static final int CAN_SHOW_DETAIL_ME_BY_ALL_PERSON = 0x80;
		public static final int CAN_SHOW_DETAIL_ME_BY_MY_CONTACTS = 0x100;
		public static final int CAN_SHOW_DETAIL_ME_BY_GROUNP = 0x200;
		public static final int CAN_SHOW_BACKGROUND_ME_BY_ALL_PERSON = 0x400;
		public static final int CAN_SHOW_BACKGROUND_ME_BY_MY_CONTACTS = 0x800;
		public static final int CAN_SHOW_BACKGROUND_ME_BY_GROUNP = 0x1000;
	}

	/**
	 * Several values repeat SharePrefrenceKey texts. NAME equals USER_NAME ("user_name"), and
	 * ICON_PATH, PHONE_NUMBER and COUNTRY_CODE carry the same strings as their namesakes there.
	 * Changing one side alone would split keys that currently match.
	 */
	public interface CUSTOM_CONTANTS {
		public static final String NAME = "user_name";
		public static final String ICON_PATH = "icon_path";
		public static final String PHONE_NUMBER = "phone_number";
		public static final String CN_CODE = "cncode";
		public static final String COUNTRY_CODE = "country_code";
		public static final String EN_ABLE = "en_able";
		public static final String IS_MOBILE_PASSWORD_CHANGE = "is_mobile_activity";
		public static final String IS_ACCOUNT_CHANGE = "account_change_intent";
		/**
		 * MEN is 1 and WOMEN is 2; 0 or any other value has no name here.
		 */
		public static final int WOMEN = 2;
		public static final int MEN = 1;
		public static final String VERIFY = "verify";
		public static final String WEICHAT_KEY = "YOUR_WECHAT_APP_ID";

	}

	/**
	 * SD_CARD_ADDRESS starts with "/" and has no trailing slash, so joining ZIP_NAME or
	 * PB_FILENAME to it needs a separator added.
	 */
	public interface PhoneBelong {
		public static final String SD_CARD_ADDRESS = "/addressbook/phone_belong";

		public static final String ZIP_NAME = "phone_belong.zip";
		public static final String PB_FILENAME = "phone_belong.sqlite";
	}

	/**
	 * Many of these texts also appear as raw literals in defaultReservationKeys at the end of the
	 * class, not as references to these fields. Changing a value here does not change that array.
	 */
	public interface SharePrefrenceKey {
		public static final String USER_INFO_COMPLETION_DEGREE = "user_info_completion_degree";
		public static final String USER_HAS_DEFAULT_BK_INFO = "user_has_default_bk_info";
		public static final String HEALTH_POINT_KEY = "health_point";
		public static final String HEALTH_CHECK_TIME = "health_check_time";
		public static final String IS_FLOAT_WINDOW_OPEN = "is_float_window_open";
		public static final String USER_BACKUP_ALERT = "user_backup_alert";
		public static final String USER_PRIVACY = "user_privacy";
		public static final String USER_QRCOAD = "user_qrcoad";
		public static final String USER_RANK_NUMBER = "user_rank_number";
		public static final String USER_SYNC_DETAIL_TIME = "user_sync_detail_time";
		public static final String USER_FRIEND_ACTION_ACCEPT = "user_friend_action_accept";
		public static final String USER_VISITOR_ACTION_ACCEPT = "user_visitor_action_accept";
		public static final String USER_COMPARE_FRIEND_ACTION_ACCEPT = "user_compare_friend_action_accept";
		public static final String USER_NEW_FRIEND_ACCEPT = "user_friend_accept";
		public static final String USER_NEW_MESSAGE_SETTING = "user_new_message";
		public static final String USER_SYNC_NEW_RESGISTERD_CONTACT_TIME = "user_sync_new_registerd_contact_time";
		public static final String USER_SYNC_CARD_HISTORY_TIME = "user_sync_card_history_time";
		public static final String FIND_GROUP_NAME_KEY = "find_gname_key";
		public static final String FIND_GROUP_TIME_KEY = "find_gname_time_key";
		public static final String USER_BACKUP_ALERT_TIME = "user_bk_alert_time";
		public static final String USER_VISITOR_SYNC_TIME = "user_visitor_sync_time";
		public static final String USER_CLOUD_ID = "cloud_id";
		public static final String USER_CLOUD_PASSWORD = "cloud_password";
		public static final String CLOUD_CONFLICT_DEALED_NUMBER_KEY = "cloud_conflict_dealed_num";
		public static final String CLOUD_CONFLICT_NUMBER_KEY = "cloud_conflict_num";
		public static final String DEVICE_CONFLICT_DEALED_NUMBER_KEY = "app_duplicate_dealed_num";
		public static final String DEVICE_CONFLICT_NUMBER_KEY = "app_duplicate_num";
		public static final String PINYIN_CONTACTS_T9 = "pinyin_contacts_T9";

		public static final String CONFLICT_CONTACTS_TIME_KEY = "conflict_contacts_time_key";
		public static final String USER_AREA = "user_area";
		public static final String NEWSIP = "newsip";
		public static final String NEWSPORT = "newsport";
		public static final String PICTUREIP = "pictureIp";
		public static final String PICTUREPORT = "picturePort";
		public static final String APP_ID = "app_id";
		public static final String SECRETKEY = "secretkey";
		public static final String NEW_COUNT = "newsCount";
		public static final String COOKIE_ID = "cookie_id";
		public static final String NEED_DISPLAY_GUIDANCE = "need_display_guidance";
		public static final String LAST_UPLOAD_TIME = "last_upload_contact_time";
		public static final String LAST_MERGE_TIME = "last_merge_contact_time";
		public static final String LAST_COVER_TIME = "last_cover_contact_time";
		public static final String LAST_UPLOAD_COUNTER = "last_upload_counter";
		/**
		 * The field name says LAST, but the stored key text starts with "first_"; code using the
		 * literal must use that text.
		 */
		public static final String LAST_UPLOAD_PHONE_RECORD_TIME = "first_upload_phone_record_time";
		public static final String IS_EXIT = "exit";
		public static final String IS_FISRT_USE = "is_first_use";
		public static final String IS_UPDATA = "is_updata";
		public static final String EVIL_PHONE_VERSION = "evil_phone_version";
		public static final String EVIL_PHONE_ADDRESS = "evil_phone_address";
		public static final String EVIL_PHONE_COUNT = "evil_phone_numbers";
		public static final String EVIL_PHONE_CHANGE_NUMBER = "evil_phone_change_number";
		public static final String AREA_CODE = "area_code";
		public static final String COUNTRY_CODE = "country_code";
		public static final String PHONE_NUMBER = "phone_number";
		public static final String HAS_EVIL_PHONE_LIST = "has_evil_phone_list";
		public static final String NEW_GUIDANCE_USE = "new_guidance_use";
		/**
		 * The stored text ends in "tine", and defaultReservationKeys writes it the same way; the
		 * two must stay equal.
		 */
		public static final String REFRESH_CONTACTS_LIST_TIME = "refresh_contacts_list_tine";
		public static final String TIME_COMMENT_LATEST = "time_cmt_latest";
		public static final String RING_COUNT_ID = "ring_count_id";
		public static final String USER_BIND_QQ_ID = "user_bind_qq";
		public static final String USER_BIND_QQ_NAME = "user_bind_qq_value";
		public static final String USER_BIND_WECHAT_ID = "user_bind_wechat";
		public static final String USER_BIND_WECHAT_NAME = "user_bind_wechat_value";
		public static final String USER_BIND_WEIBO_ID = "user_bind_weibo";
		public static final String USER_BIND_WEIBO_NAME = "user_bind_weibo_value";
		public static final String USER_ABLE_DETAIL_GROUP = "user_able_detail_group";
		public static final String USER_ABLE_BACKGROUND_GROUP = "user_able_background_group";
		// 自动还原指导页面
		public static final String USER_RESTORE_INTRO = "user_restore_intro";
		public static final String SHOW_INTRO = "show_intro";
		public static final String ICON_PATH = "icon_path";
		public static final String USER_PHOTO_COLOR = "user_photo_color";
		public static final String USER_NAME = "user_name";
		public static final String USER_CODE = "user_code";
		public static final String PASSWORD = "password";
		public static final String USER_SEX = "user_sex";
		public static final String USER_COMADDR = "user_comaddr";
		public static final String USER_BIND_EMAIL = "user_bind_email";
		public static final String USER_COMPANY = "user_company";
		public static final String USER_BIRTHDAY = "user_birthday";
		public static final String USER_SIGNATURE = "user_signature";
		public static final String USER_COMFAX = "user_comfax";
		public static final String USER_EMAIL = "user_email";
		public static final String USER_QQ = "user_qq";
		public static final String USER_BINDED_PHONE = "binded_phone";
		public static final String USER_WEICHAT = "user_weichat";
		public static final String USER_ADDRESS = "user_address";
		public static final String USER_LOGIN_TYPE = "user_login_type";
		public static final String USER_POSITION = "user_position";
		public static final String USER_DEGREE = "user_degree";
		public static final String USER_SHORT_COMPANY = "user_short_company";
		public static final String USER_COLLEGE = "user_college";
		public static final String USER_BIRTHFLAG = "user_birthflag";
		public static final String USER_ID = "user_id";
		public static final String USER_COLOR = "user_color";
		public static final String USER_BACKUP_COUNT = "user_bk_count";
		public static final String USER_DEVICE_BACKUP_COUNT = "user_device_bk_count";
		public static final String USER_LAST_BACK_TIME = "user_last_bk_time";
		public static final String USER_LAST_BACK_CONTACT_NUM = "user_last_bk_contact_num";
		public static final String USER_LAST_BACK_DATA_SIZE = "user_last_bk_data_size";
		public static final String USER_LAST_DEVICE_BACK_CONTACT_NUM = "user_last_device_bk_contact_num";
		public static final String USER_LAST_DEVICE_BACK_DATA_SIZE = "user_last_device_bk_data_size";

		/**
		 * Every NOTIFICATION_F_ key except NOTIFICATION_F_ADD_MORE also appears as a literal in
		 * defaultReservationKeys, as do LOADING_DELAY and LOADING_IMAGE.
		 */
		public static final String NOTIFICATION_F_BACKUP_MANAGE = "notify_backup_manage";
		public static final String NOTIFICATION_F_SYNC_CONTACT = "notify_sync_contact";
		public static final String NOTIFICATION_F_PHONE_BLOCK = "notify_phone_block";
		public static final String NOTIFICATION_F_BIRTHDAY_REMIND = "notify_birthday_remind";
		public static final String NOTIFICATION_F_APP_MASTER_CALC = "notify_app_master_calc";
		public static final String NOTIFICATION_F_ADD_MORE = "notify_add_more";
		public static final String NOTIFICATION_F_GROUP_SMS_MESSAGE = "notify_group_sms_msg";
		public static final String NOTIFICATION_F_FRIEND_CIRCLE = "notify_friend_circle";
		public static final String LOADING_DELAY = "intro_loading_delay";
		public static final String LOADING_IMAGE = "intro_loading_image";
		// im 登录失败
		public static final String LOGIN_IM_FAILED = "im_login_failed";
	}

	/**
	 * Reads ServerConfig on every call and falls back to the dev server's address when the
	 * configured app server is null or empty; TextUtils.isEmpty covers both. For example, if
	 * getApp_server() returns "", the result is AppServers.CCLOUD_DEV_SERVER.address(); a
	 * non-empty host H is returned as is. LOCAL_HOST keeps only the result of the call made during
	 * class initialization.
	 */
	public static String getAppServer() {
		return TextUtils.isEmpty(ServerConfig.getInstance().getApp_server()) ? AppServers.CCLOUD_DEV_SERVER
				.address() : ServerConfig.getInstance().getApp_server();
	}

	/**
	 * Returns the configured app server as is, without the fallback that getAppServer applies.
	 * LOCAL_HOST_S and the ServiceURL entries built on it carry exactly this value.
	 */
	public static String getAppServerSecuire() {
		return ServerConfig.getInstance().getApp_server();
	}

	/**
	 * Same pattern as getAppServer, but for the picture server: it falls back to
	 * CCLOUD_RESOUCE_SERVER's address when getPic_server() is null or empty. RESOURC_SERVICE
	 * stores the result computed at class initialization.
	 */
	public static String getResourceServer() {
		return TextUtils.isEmpty(ServerConfig.getInstance().getPic_server()) ? AppServers.CCLOUD_RESOUCE_SERVER
				.address() : ServerConfig.getInstance().getPic_server();
	}

	public interface AppEventType {
		public static final String REGISTER_TYPE = "register_type";
		public static final String REGISTER_STATUS = "register_status";
	}

	/**
	 * The exact texts are the values, including the Chinese labels. Editing or translating one
	 * changes the string every caller passes on.
	 */
	public interface AppEventID {
		public static final String USER_REGISTER = "USER_REGISTER";
		public static final String REGIST_FAILED_EVENTID = "RegistFailed";
		public static final String REGIST_FAILED_LABLE = "AndroidPlatform";
		public static final String REGIST_FAILED_PHONE = "手机号码";
		public static final String REGIST_FAILED_SEND_VERTIFY_CODE = "是否成功发送验证码";
		public static final String REGIST_FAILED_INPUT_VERTIFY_CODE = "验证码";
		public static final String REGIST_FAILED_UNDERSTAND_PROTOCOL = "是否查看过用户协议";
		public static final String REGIST_FAILED_PSWD = "密码";
		public static final String REGIST_FAILED_EXISTBY_BACKUP = "是否通过点击返回键退出页面";
	}

	/**
	 * Runs getAppServer() once, in the textual order of the static initializers. The field is
	 * non-final, so it can be reassigned, but ServiceURL entries already computed keep the host
	 * they were built with.
	 */
	public static String LOCAL_HOST = getAppServer();

	/**
	 * Copies whatever getAppServerSecuire() returned at class initialization, with no fallback.
	 * URL_SMS, URL_LOGIN, URL_FIND_PASSWORD and the other _S entries in ServiceURL are built on
	 * this value rather than on LOCAL_HOST.
	 */
	public static String LOCAL_HOST_S = getAppServerSecuire();
	/**
	 * A snapshot of getResourceServer() taken at class initialization; no ServiceURL entry in this
	 * class is built on it.
	 */
	public static String RESOURC_SERVICE = getResourceServer();

	/**
	 * Reads the manage server from ServerConfig with no fallback. ServiceURL calls it directly for
	 * URL_USER_FEED_BACK, URL_GET_AD and URL_GET_EVILNUMBER, so those three use the value present
	 * when ServiceURL is initialized.
	 */
	public static String getOperationServiceServer() {
		return ServerConfig.getInstance().getManage_server();
	}

	/**
	 * Each field is a host prefix plus a path, evaluated once when this interface is first
	 * initialized. The prefixes are not compile-time constants, so the strings are not inlined,
	 * and they stay fixed from then on. Three prefixes are used: LOCAL_HOST, LOCAL_HOST_S and
	 * getOperationServiceServer(). For example, if getApp_server() returns host H, URL_LOGIN
	 * becomes H + "/imweb/app/user/login". Some paths repeat under two names, such as
	 * "/imweb/app/user/job/add" for URL_USER_ADD_WORK_BACKGROUNG and URL_ADD_WORK_HISTORY, and
	 * "/imweb/app/contact/merge" for the two merge entries.
	 */
	public interface ServiceURL {

		// 用于获取验证码
		public static final String URL_SMS = LOCAL_HOST_S
				+ "/imweb/app/user/sms/verify";

		// 注册新用户，并获取Cookie
		public static final String URL_REGIST = LOCAL_HOST
				+ "/imweb/app/user/add";
		// app登录
		public static final String URL_LOGIN = LOCAL_HOST_S
				+ "/imweb/app/user/login";
		// app登录详情
		public static final String URL_LOGIN_DETAIL = LOCAL_HOST_S
				+ "/imweb/app/user/logindetail";
		// app登录详情和手机绑定
		public static final String URL_LOGIN_DETAIL_AND_BIND = LOCAL_HOST_S
				+ "/imweb/app/useredit/logindetail";
		// 老版本通讯录上传
		public static final String URL_COTACTS_UPLOAD = LOCAL_HOST
				+ "/imweb/app/contact/upload";
		// 对和自己IM关联通讯录做上传同步
		public static final String URL_CONTACTS_SYNC = LOCAL_HOST
				+ "/imweb/app/contact/sync_0";

		// 用户详情同步
		public static final String URL_USER_DETAIL_SYNC = LOCAL_HOST
				+ "/imweb/app/user/sync";
		// 用户新增工作担纲
		public static final String URL_USER_ADD_WORK_BACKGROUNG = LOCAL_HOST
				+ "/imweb/app/user/job/add";
		// 用户新增教育背景
		public static final String URL_USER_ADD_EDUCATION_BACKGROUNG = LOCAL_HOST
				+ "/imweb/app/user/education/add";

		// 隐私设置接口
		public static final String URL_SYNC_USER_PRIVACY = LOCAL_HOST
				+ "/imweb/app/user/privacy";

		// 删除工作经历
		public static final String URL_DELET_JOB_BACKGROUND = LOCAL_HOST
				+ "/imweb/app/user/job/delete";
		// 编辑工作经历
		public static final String URL_EDIT_JOB_BACKGROUND = LOCAL_HOST
				+ "/imweb/app/user/job/edit";
		// 编辑教育经历
		public static final String URL_EDIT_EDUCATION_BACKGROUND = LOCAL_HOST
				+ "/imweb/app/user/education/edit";
		// 删除教育经历
		public static final String URL_DELET_EDUCATION_BACKGROUND = LOCAL_HOST
				+ "/imweb/app/user/education/delete";
		// 用于发送邮箱验证码
		public static final String URL_GET_EMAIL_VERIFY = LOCAL_HOST_S
				+ "/imweb/app/user/email/verify";
		// 用于验证手机验证码
		public static final String URL_VERIFY_CODE = LOCAL_HOST_S
				+ "/imweb/app/user/verify";

		// 用于更换手机号码或者绑定邮箱
		public static final String URL_REBIND_USER_PHONE_OR_EMAIL = LOCAL_HOST
				+ "/imweb/app/user/bind";
		// 用于找回密码
		public static final String URL_FIND_PASSWORD = LOCAL_HOST_S
				+ "/imweb/app/user/password";

		// 用于添加留言
		public static final String URL_ADD_COMMENT = LOCAL_HOST
				+ "/imweb/app/user/remark/add";

		// 用于查看留言
		public static final String URL_VIEW_COMMENT = LOCAL_HOST
				+ "/imweb/app/user/remark/view";

		// 用于删除留言
		public static final String URL_DELETE_COMMENT = LOCAL_HOST
				+ "/imweb/app/user/remark/delete";
		// 用于添加标签
		public static final String URL_ADD_LABEL = LOCAL_HOST
				+ "/imweb/app/user/label/add";
		// 用于删除标签
		public static final String URL_DELET_LABEL = LOCAL_HOST
				+ "/imweb/app/user/label/delete";

		// 用于标签数量显示
		public static final String URL_SHOW_LABEL_COUNT = LOCAL_HOST
				+ "/imweb/app/user/label/view";

		// 用于附近的人
		public static final String URL_FIND_NEARBY_PEOPLE = LOCAL_HOST
				+ "/imweb/app/user/xypos/find";

		// 用于查看全部群聊接口
		public static final String URL_FIND_ALL_GROUP_CHAT = LOCAL_HOST
				+ "/imweb/app/user/gchat/list";

		// 用于关键字搜索
		public static final String URL_KEYWORD_SEARCH = LOCAL_HOST
				+ "/imweb/app/user/search/speech";

		// 用于删除生日提醒
		public static final String URL_BIRTHDAY_DELETE = LOCAL_HOST
				+ "/imweb/app/user/births/delete";

		// 用于删除生日提醒数据
		public static final String URL_BIRTHDAY_DATA_DELETE = LOCAL_HOST
				+ "/imweb/app/contact/bdalarmDelete";

		// 加入附近群组
		public static final String URL_FIND_GROUP_CHANGE = LOCAL_HOST
				+ "/imweb/app/user/find/group/add";
		// 请求后台清除记录，并且退出群
		public static final String URL_CLEAR_AND_QUIT_GROUP = LOCAL_HOST
				+ "/imweb/app/user/find/group/exit";
		// 同步附近群组的信息
		public static final String URL_SYNC_GROUP_CHANGE = LOCAL_HOST
				+ "/imweb/app/user/find/group/sync";
		// 同步附近人的接口
		public static final String URL_SYNC_NEARBY_PERSON = LOCAL_HOST
				+ "/imweb/app/user/find/near";

		// 取消定位功能
		public static final String URL_CANCEL_LOACTION_FUNC = LOCAL_HOST
				+ "/imweb/app/user/xypos/delete";

		// 冲突删除合并生成新联系人
		public static final String URL_CONVERT_CONFLICTED_TO_NEW_CONTACT = LOCAL_HOST
				+ "/imweb/app/conflict/addto";

		// 冲突通讯录同步详情接口
		public static final String URL_SYNC_CONFLICTED_DETAIL = LOCAL_HOST
				+ "/imweb/app/conflict/view";

		// 冲突合并
		public static final String URL_MERGE_CONFLICTED_CONTACT = LOCAL_HOST
				+ "/imweb/app/conflict/addany";

		// 冲突删除
		public static final String URL_DELETE_CONFLICTED_CONTACT = LOCAL_HOST
				+ "/imweb/app/conflict/delete";

		// 同步冲突通讯录
		public static final String URL_SYNC_CONFLICTED_CONTACT = LOCAL_HOST
				+ "/imweb/app/conflict/sync";

		// 添加联系人到云通信录
		public static final String URL_ADD_CONTACT_TO_SERVER = LOCAL_HOST
				+ "/imweb/app/contact/add";

		// 上传位置接口
		public static final String URL_UPLOAD_LOCATION = LOCAL_HOST
				+ "/imweb/app/user/xypos/upload";

		// 通过电话号码添加联系人接口
		public static final String URL_ADD_CARD_VIA_NUMBER = LOCAL_HOST
				+ "/imweb/app/contact/addmobile";
		// 相对于用户从而保存为联系人的接口
		public static final String URL_ADD_USER_AS_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/adduser";

		// 同步共同好友的接口
		public static final String URL_SYNC_MUTUAL_FRIENDS = LOCAL_HOST
				+ "/imweb/app/contact/sfriend";

		// 索要名片接口
		public static final String URL_ADD_CARD_APPLY = LOCAL_HOST
				+ "/imweb/app/user/apply/add";

		// 同步共享信息 共享联系人添加
		public static final String URL_SYNC_SHARE_INFO = LOCAL_HOST
				+ "/imweb/app/contact/shareinfo";

		// 用户登出
		public static final String URL_USER_LOGOUT = LOCAL_HOST
				+ "/imweb/app/user/logout";

		// 检查手机号是否注册
		public static final String URL_CHECK_PHONE_REGISTERED = LOCAL_HOST
				+ "/imweb/app/user/checkMobile";
		// 用户反馈
		public static final String URL_USER_FEED_BACK = getOperationServiceServer()
				+ "/index.php/txb/interface/add_feedback";
		// 联系人详情
		public static final String URL_CONTACT_DETAIL_URL = LOCAL_HOST
				+ "/imweb/app/user/viewinfo";

		// 编辑联系人详情
		public static final String URL_EDIT_CONTACT_DETAIL = LOCAL_HOST
				+ "/imweb/app/contact/edit";
		// 删除联系人分组
		public static final String URL_DELETE_GROUP = LOCAL_HOST
				+ "/imweb/app/user/group/delete";
		// 编辑联系人分组
		public static final String URL_EDIT_CONTACT_GROUP = LOCAL_HOST
				+ "/imweb/app/user/group/editcontact";
		// 交换名片接口
		public static final String URL_HAND_OUT_BIZ_CARD = LOCAL_HOST
				+ "/imweb/app/user/find/quake";
		// 同步交换名片记录
		public static final String URL_SYNC_BIZ_CARD_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/find/quake/sync";
		// 删除交换名片记录
		public static final String URL_DELETE_BIZ_CARD_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/find/quake/delete";

		// 公司信息搜索
		public static final String URL_SEARCH_COMPANY = LOCAL_HOST
				+ "/imweb/app/user/search/company";
		// 院校信息搜索
		public static final String URL_SEARCH_INSTITUTION = LOCAL_HOST
				+ "/imweb/app/user/search/institution";
		// 添加工作经历
		public static final String URL_ADD_WORK_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/job/add";

		// 查询工作经历
		public static final String URL_SELECT_WORK_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/job/select";
		/**
		 * The education counterpart of URL_SELECT_WORK_HISTORY, built on LOCAL_HOST like it.
		 */
		public static final String URL_SELECT_EDUCATION_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/education/select";
		// 工作经历导航
		public static final String URL_WORK_NEVIGATE_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/job/navigate";
		// 新注册联系人同步接口
		public static final String URL_SYNC_NEW_REGIST_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/sync/cmatch";

		// 教育经历导航
		public static final String URL_EDUCATION_NEVIGATE_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/education/navigate";
		// 同步工作经历
		public static final String URL_SYNC_WORK_HISTORY = LOCAL_HOST
				+ "/imweb/app/user/job/sync";

		// 创建包份
		public static final String URL_CREATE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backup/create";
		// 创建手机联系人包份
		public static final String URL_CREATE_DEIVCE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backupphone/create";
		// 恢复包份
		public static final String URL_RESTORE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backup/restore";
		// 恢复手机联系人包份
		public static final String URL_RESTORE_DEVICE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backupphone/restore";
		// 同步包份记录
		public static final String URL_SYNC_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backup/sync";
		// 同步手机包份记录
		public static final String URL_SYNC_DEVICE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backupphone/sync";

		// 同步联系人
		public static final String URL_SYNC_CONTACT_UPLOAD = LOCAL_HOST
				+ "/imweb/app/contact/uploadsync";
		// 同步联系人并创建备份
		public static final String URL_SYNC_CONTACT_UPLOAD_AND_BACKUP = LOCAL_HOST
				+ "/imweb/app/contact/uploadsync_0";

		// 同步所选联系人
		public static final String URL_SYNC_SELECTED_CONTACT_UPLOAD = LOCAL_HOST
				+ "/imweb/app/contact/updatesync";

		// 云通信录中删除手机通讯录变更的联系人
		public static final String URL_SYNC_DELETED_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/delete/getlist";
		// 通讯录合并
		public static final String URL_MERGE_TO_NEW_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/merge";

		// 删除包份
		public static final String URL_DELETE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backup/delete";
		// 删除手机联系人包份
		public static final String URL_DELETE_DEIVCE_CONTACT_BACKUP = LOCAL_HOST
				+ "/imweb/app/user/backupphone/delete";
		// 删除联系人
		public static final String URL_DELETE_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/delete";

		// 查询精确添加联系人到黑表
		public static final String URL_REMOVE_STOP_CONTACT_LIST = LOCAL_HOST
				+ "/imweb/app/user/black/add_0";

		// 获取黑名单
		public static final String URL_GET_STOP_LIST = LOCAL_HOST
				+ "/imweb/app/user/black/view";
		// 查询讲某个人出黑表
		public static final String URL_DELETE_FROM_STOP_LIST = LOCAL_HOST
				+ "/imweb/app/user/black/delete";

		// 标签被点击时访问的接口
		public static final String URL_CLICK_TAG_COUNT = LOCAL_HOST
				+ "/imweb/app/user/label/click";
		/**
		 * user state
		 */

		// 获取小红点的接口
		public static final String URL_RED_POINT = LOCAL_HOST
				+ "/imweb/app/user/state";
		// 好友动态
		public static final String URL_FRIEND_ACTIVE = LOCAL_HOST
				+ "/imweb/app/user/change/sync";
		// 好友动态详细信息接口
		public static final String URL_FRIEND_ACTIVE_DETAIL = LOCAL_HOST
				+ "/imweb/app/user/change/usersync";
		// 同步New好友
		public static final String URL_SYNC_ADD_CONTACTS = LOCAL_HOST
				+ "/imweb/app/user/apply/sync_0";

		// 添加新好友到联系人
		public static final String URL_ADD_FRIEND_CONTACTS = LOCAL_HOST
				+ "/imweb/app/user/apply/addfrom";
		// 交换名片
		public static final String URL_GIVE_TO_CONTACTS = LOCAL_HOST
				+ "/imweb/app/user/apply/giveto";
		// 搜索联系人
		public static final String URL_SEATCH_CONTACTS = LOCAL_HOST
				+ "/imweb/app/user/search";

		// 交换名片
		public static final String URL_EXCHANGE_NAME_CARD = LOCAL_HOST
				+ "/imweb/app/user/apply/exchange_0";

		// 查看陌生人接口
		public static final String URL_VIEW_UNKNOW_PERSON = LOCAL_HOST
				+ "/imweb/app/user/view";

		// 索要名片接口
		public static final String URL_CARD_REQUEST = LOCAL_HOST
				+ "/imweb/app/user/apply/add_0";

		// 添加并保存联系人
		public static final String URL_ADD_AND_SAVE_CONTACT = LOCAL_HOST
				+ "/imweb/app/user/apply/addcontact_0";

		// 删除(拒绝)索要名片接口
		public static final String URL_DELETE_CARD_REQUEST = LOCAL_HOST
				+ "/imweb/app/user/apply/delete_0";

		// 同步用户动态
		public static final String URL_SYNC_USER_ACTIVE = LOCAL_HOST
				+ "/imweb/app/user/userchange/sync";
		// 删除用户动态
		public static final String URL_DELETE_USER_ACTIVE = LOCAL_HOST
				+ "/imweb/app/user/userchange/delete";
		// 同步访客
		public static final String URL_SYNC_VISITOR = LOCAL_HOST
				+ "/imweb/app/user/visit/sync";
		// 访客提醒
		public static final String URL_CANCEL_VISITOR_NOTIFICATION = LOCAL_HOST
				+ "/imweb/app/user/visit/see";
		// 个人消息设置
		public static final String URL_CONTACT_MESSAGE_SETTING = LOCAL_HOST
				+ "/imweb/app/contact/message";
		// 联系人标签被点击
		public static final String URL_CONTACT_CLICK = LOCAL_HOST
				+ "/imweb/app/contact/label/click";

		// 联系人添加标签
		public static final String URL_CONTACT_ADD_TAG = LOCAL_HOST
				+ "/imweb/app/contact/label/add";

		// 联系人发送短信
		public static final String URL_CONTACT_SEND_SMS = LOCAL_HOST
				+ "/imweb/app/user/sms/message";
		// 联系人直接添加为好友
		public static final String URL_CONTACT_ADD_CARD = LOCAL_HOST
				+ "/imweb/app/contact/addcontact";

		// 联系人推荐
		public static final String URL_CONTACT_RECOMMEND = LOCAL_HOST
				+ "/imweb/app/user/recommendlist";

		// 忽略推荐联系人
		public static final String URL_CONTACT_RECOMMEND_IGNORE = LOCAL_HOST
				+ "/imweb/app/user/recommend/ignore";

		// 标记推荐已查看
		public static final String URL_CONTACT_RECOMMEND_SEE = LOCAL_HOST
				+ "/imweb/app/user/recommend/see";

		// 创建讨论组
		public static final String URL_CREATE_CHAT_GROUP = LOCAL_HOST
				+ "/imweb/app/user/gchat/create";
		// 讨论组的同步
		public static final String URL_SYNC_CHAT_GROUP_SETTINGS = LOCAL_HOST
				+ "/imweb/app/user/gchat/sync";
		// 讨论组的编辑
		public static final String URL_GROUP_CHAT_SETTING_EDIT = LOCAL_HOST
				+ "/imweb/app/user/gchat/edit";
		// 讨论组退出
		public static final String URL_GROUP_CHAT_EXIT = LOCAL_HOST
				+ "/imweb/app/user/gchat/exit";

		// 朋友圈查看发言
		public static final String URL_USER_CIRCLE = LOCAL_HOST
				+ "/imweb/app/user/circle";
		/**
		 * The name says VIEW, but the path ends in /circle/company, while URL_USER_CIRCLE_COMPANY
		 * below points at /getCompanyInfo. Names and paths here do not line up one to one.
		 */
		public static final String URL_USER_CIRCLE_VIEW = LOCAL_HOST
				+ "/imweb/app/user/circle/company";

		public static final String URL_USER_CIRCLE_COMPANY = LOCAL_HOST
				+ "/imweb/app/user/getCompanyInfo";

		// 向服务器上传电话记录
		public static final String URL_USER_UPLOAD_PHONE_RECORD = LOCAL_HOST
				+ "/imweb/app/user/call/upload";

		// 联系人激活
		public static final String URL_COTACTS_ACTIVE = LOCAL_HOST
				+ "/imweb/app/contact/active";

		// 联系人生日提醒同步
		public static final String URL_CONTACT_BIRTHDAY_SYNC = LOCAL_HOST
				+ "/imweb/app/user/births/sync_0";
		// 更新生日提醒
		public static final String URL_UPDATA_BIRTHDAY = LOCAL_HOST
				+ "/imweb/app/contact/bdalarmUpdate";

		// 搜索我的名片夹联系人
		public static final String URL_SEARCH_ALL = LOCAL_HOST
				+ "/imweb/app/user/search/all_0";
		// 陌生人详情
		public static final String URL_STRANGER_DETAIL_URL = LOCAL_HOST
				+ "/imweb/app/contact/view/friend";

		// 保存合并联系人
		public static final String URL_MERGE_CONTACT = LOCAL_HOST
				+ "/imweb/app/contact/merge";

		/**
		 * Built on LOCAL_HOST, unlike URL_SMS, which uses LOCAL_HOST_S. When the app server is
		 * unset, LOCAL_HOST takes the dev fallback while LOCAL_HOST_S does not, so the two sms
		 * paths then differ in host.
		 */
		public static final String URL_SMS_APPLY = LOCAL_HOST
				+ "/imweb/app/user/sms/apply";
		// 获取广告
		public static final String URL_GET_AD = getOperationServiceServer()
				+ "/index.php/Txb/Interface/get_advert";

		/**
		 * The path is /user/group/edit, distinct from URL_EDIT_CONTACT_GROUP's
		 * /user/group/editcontact and from URL_DELETE_GROUP.
		 */
		public static final String URL_GROUP_EDIT = LOCAL_HOST
				+ "/imweb/app/user/group/edit";
		/**
		 * The path is /imweb/app/user/edit, separate from URL_EDIT_CONTACT_DETAIL's
		 * /imweb/app/contact/edit.
		 */
		public static final String URL_USER_INFO_EDIT = LOCAL_HOST
				+ "/imweb/app/user/edit";

		// 第三方验证接口
		public static final String URL_THIRD_CHECK = LOCAL_HOST_S
				+ "/imweb/app/user/third/check";

		/**
		 * Unlike every other entry here, it has no host prefix, so it does not depend on
		 * ServerConfig.
		 */
		public static final String URL_FILE = "3I7OrFw7RNmOVlX4cuqkLs";

		public static final String URL_USER_DEVICE = LOCAL_HOST
				+ "/imweb/app/user/device";

		/**
		 * Uses /user/sms/invite, while URL_SYNC_CONTACTS_TO_INVITE uses /contact/invite; both sit
		 * on LOCAL_HOST.
		 */
		public static final String URL_INVITE_CONTACTS = LOCAL_HOST
				+ "/imweb/app/user/sms/invite";

		// 同步通讯录中未注册的联系人
		public static final String URL_SYNC_CONTACTS_TO_INVITE = LOCAL_HOST
				+ "/imweb/app/contact/invite";

		/**
		 * The third entry built on getOperationServiceServer(). Its path is written
		 * "Txb/Interface", as in URL_GET_AD, whereas URL_USER_FEED_BACK writes "txb/interface".
		 * Each path's casing is part of the string as built.
		 */
		public static final String URL_GET_EVILNUMBER = getOperationServiceServer()
				+ "/index.php/Txb/Interface/get_evilnumber";
	}

	/**
	 * The codes are pairwise distinct within this interface. A new code must avoid 1–11, 13–18,
	 * 130, 131, 150, 151, 160, 161, 163–171, 175, 178–180 and 185–191.
	 */
	public interface OpRequest {
		public static final int INTENT_NAME_ACTIVITY = 1;
		public static final int INTENT_MAIL_ACTIVITY = 2;
		public static final int INTENT_POSITION_ACTIVITY = 3;
		public static final int INTENT_COMPANY_ACTIVITY = 4;
		public static final int INTENT_QQ_ACTIVITY = 5;
		public static final int INTENT_WECHAT_ACTIVITY = 6;
		public static final int INTENT_SIGNATURE_ACTIVITY = 7;
		public static final int INTENT_ADDRESS_ACTIVITY = 8;
		public static final int INTENT_SEX_ACTIVITY = 9;
		public static final int INTENT_E_W_ACTIVITY = 10;
		public static final int INTENT_TAG_MANAGER_ACTIVITY = 11;
		public static final int INTENT_FEED_BACK_ACTIVITY = 13;

		// 请求录入备注资料
		public static final int REQUEST_ADD_REMARK = 14;
		// 请求录入邮箱资料
		public static final int REQUEST_CONTACT_EMAIL = 15;
		// 请求录入QQ资料
		public static final int REQUEST_CONTACT_QQ = 16;
		// 请求录入微信资料
		public static final int REQUEST_CONTACT_WEICHAT = 17;
		// 修改密码
		public static final int CHANGE_PASSWORD = 18;
		// 请求设置好友头像
		public static final int REQUEST_CONTACT_ICON = 160;
		// 请求设置生日
		public static final int BIRTHDAY_INTENT = 161;
		// 请求共享备注
		public static final int REQUEST_SHARED_REMARK = 151;

		// 新增备份号码
		public static final int REQUEST_ADD_BACKUP_NUMBER = 150;
		// 跳转到编辑分组页面
		public static final int INTENT_EDIT_GROUP = 163;
		// 从联系人页面跳转到分组编辑页面
		public static final int REQUEST_EDIT_GROUP = 164;
		// 从联系人列表页跳转到级联视图页面
		public static final int REQUEST_MORE_INFO = 166;
		// 请求添加新的生日提示
		public static final int REQUEST_BIRTHDAY = 165;
		// 请求编辑联系人公司和职位
		public static final int REQUEST_CONTACT_COMPANY_AND_POSITION = 167;
		// 选择默认工作经历
		public static final int REQUEST_SELECT_DEFAULT_JOB = 168;
		// 请求编辑联系人
		public static final int REQUEST_MODIFY_CONTACT = 169;
		// 通行录详情传手机信息
		public static final int REQUEST_FOR_PHONE_TYPE = 170;
		// 从好友通过新名片交换名片
		public static final int ADD_FRIENT_FROM_NEW_CARD = 171;

		// 请求添加工作经历
		public static final int REQUEST_WORKING_INTENT = 180;
		// 工作经历二级
		public static final int INTENT_COMFAX_ACTIVITY = 130;
		public static final int INTENT_COMADDR_ACTIVITY = 131;
		// 请求添加教育经历
		public static final int REQUEST_EDUCATION_INTENT = 179;
		// 选择默认名片背景
		public static final int REQUEST_SELECT_DEFAULT_BACKGROUND = 178;
		// 跳转到选择恢复联系人页面
		public static final int REQUEST_RESTORE_CONTACT_BACKUP = 175;

		// 重复联系人操作
		public static final int REQUEST_DUPLICATED_CONTACT = 185;
		// 冲突联系人操作
		public static final int REQUEST_CONFILCTED_CONTACT = 186;
		// 陌生号码电话检测列表
		public static final int REQUEST_PHONE_BLOCK_LIST = 187;
		// 第三方登入设置安全邮箱
		public static final int REQUEST_SECURITY_EMIAL = 188;
		// 完善个人资料
		public static final int COMPLET_USER_INFO = 189;
		// 请求同步联系人
		public static final int REQUEST_SYNC_CONTACT = 190;
		// 通讯录备份
		public static final int REQUEST_BACKUP_CONTACT = 191;
	}

	/**
	 * Only the UPDATE codes are unique. ADD_REMOTE and DELETE_REMOTE are both 1, and ADD_LOCAL and
	 * DELETE_LOCAL are both 2. A value of 1 or 2 alone cannot say whether an add or a delete is
	 * meant, and a switch cannot list both names of a pair.
	 */
	public interface ContactSyncType {
		public static final int UPDATE_REMOTE = 3;
		public static final int UPDATE_LOCAL = 4;
		public static final int ADD_REMOTE = 1;
		public static final int ADD_LOCAL = 2;
		public static final int DELETE_REMOTE = 1;
		public static final int DELETE_LOCAL = 2;

	}

	/**
	 * Shared slots that start null; nothing in this class assigns them, so readers must handle
	 * null.
	 */
	public static NavigateBean schoolNavi;
	public static NavigateBean collegeNavi;
	public static NavigateBean degreeNavi;

	/**
	 * A mutable process-wide flag starting false. It is not volatile, so a write on one thread has
	 * no guaranteed visibility on another without other synchronization.
	 */
	public static boolean NEED_RESCAN = false;
	public static boolean enableInstitution = true;
	/**
	 * A single shared list created at class initialization. ArrayList is not synchronized, so code
	 * using it from several threads needs its own locking.
	 */
	public static ArrayList<ContactListBean> syncContactList = new ArrayList<ContactListBean>();
	/**
	 * Starts null. A static field keeps whatever it references reachable, so whoever sets it is
	 * also responsible for clearing it.
	 */
	public static ModifyContactActivity modifyContactActivity = null;

	/**
	 * Starts null rather than empty, so readers must check for null before iterating.
	 */
	public static List<FunctionButton> funcBtns = null;

	/**
	 * Filled during class initialization, so SharedPrefrenceUtil.getInstance() must already work
	 * then. One entry is the value getSyncContactTimeKey() returns at that moment, not a fixed
	 * text. The rest are literals, mostly matching SharePrefrenceKey values, plus
	 * "server_config_key". "user_login_type" appears twice, so the array's length is 29 while at
	 * most 28 of its texts are distinct.
	 */
	public static String[] defaultReservationKeys = { "icon_path", "user_name",
			"user_color", "user_login_type", "user_bind_email", "phone_number",
			"area_code", "user_login_type", "binded_phone",
			"evil_phone_version", "evil_phone_address", "evil_phone_numbers",
			"need_display_guidance", "is_first_use", "has_evil_phone_list",
			"new_guidance_use", "refresh_contacts_list_tine",
			"server_config_key",
			SharedPrefrenceUtil.getInstance().getSyncContactTimeKey(),
			"show_intro", "intro_loading_image", "intro_loading_delay",
			"notify_backup_manage", "notify_sync_contact",
			"notify_phone_block", "notify_birthday_remind",
			"notify_app_master_calc", "notify_group_sms_msg",
			"notify_friend_circle" };

	/**
	 * Starts false; like NEED_RESCAN, it is a plain mutable static shared across the process.
	 */
	public static boolean HAS_NEW_BLACKNUM_LIST = false;
}
