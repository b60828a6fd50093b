/*
 * Turns the server's login response into a logged-in session. onAsyncBackground first clears the
 * contact caches, then parses the nested "result" JSON. It stores the session key, cookie id,
 * profile fields and backup statistics in preferences, saves phones, jobs, educations, groups and
 * labels in the local database, refreshes the IM caches, and returns a UserBean, or null on a JSON
 * error. onAsyncEnd keeps that bean in mUserBean and logs into the IM service. On success,
 * onLoginSuccess either opens the next page at once or, when "is_updata" was set during parsing,
 * posts a contact sync whose listener opens the page. Every path to toNextPage reads mUserBean, so
 * onAsyncEnd must run first.
 */
package com.cloud.addressbook.async.parser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.afinal.async.util.AsyncAjax;
import com.cloud.addressbook.afinal.async.util.BaseAsyncParser;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.im.bean.SentsConfigBean;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ConfigFile;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.bean.UserEducationBean;
import com.cloud.addressbook.modle.bean.UserGroupBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.modle.main.ui.InputNameActivity;
import com.cloud.addressbook.modle.main.ui.MainTabActivity;
import com.cloud.addressbook.util.AppAlertUtil;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.DeviceContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.common.im.inter.LoginCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录带参数解析
 */
public class LoginAsyncParser extends BaseAsyncParser<Integer, UserBean, String> {

	/**
	 * Posted by syncContacts; its listener, bound in bindSyncParser, saves the returned sync time
	 * and then opens the next page.
	 */
	private SyncContactParser mSyncContactParser;
	/**
	 * Its listener is bound in bindSyncParser and does the same as the sync listener: it stores
	 * the refresh time and moves to the next page.
	 */
	private UpdataContactParser mUpdataContactParser;
	private ContactManager mContactDAO;
	private static final String TAG = LoginAsyncParser.class.getSimpleName();
	/**
	 * Set only in onAsyncEnd and read by toNextPage, so it must be non-null before any listener or
	 * progress value 20 reaches toNextPage.
	 */
	private UserBean mUserBean;

	public LoginAsyncParser(Activity activity) {
		super(activity);
		new FinalHttp(getActivity());
		mUpdataContactParser = new UpdataContactParser(getActivity());
		mSyncContactParser = new SyncContactParser(getActivity());
		// Both nested parsers have their own dialogs turned off, so the login dialog shown in
		// onStart is the only progress indicator until toNextPage dismisses it.
		mSyncContactParser.setDialogShow(false);
		mUpdataContactParser.setDialogShow(false);
		mContactDAO = ContactManager.getInstance();
		setLoadingDialogContent("\u767b\u5f55\u4e2d\u8bf7\u7a0d\u5019");
		// Binding in the constructor means the listeners are in place before syncContacts can post
		// a request with mSyncContactParser.
		bindSyncParser();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		// Closes the dialog opened in onStart, since a network failure never reaches onAsyncEnd or
		// toNextPage.
		dismissBaseDialog();
	}

	/**
	 * 绑定上传通讯录，同步通讯录解析事件
	 */
	private void bindSyncParser() {

		mUpdataContactParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

					@Override
					public void onAsyncEnd(Object result, Object[] results,
							int tag) {
						// results[0] must be a Long. It is saved under the sync time key, so the
						// next syncContacts call sends it as "time".
						long refreshTime = (Long) results[0];
						SharedPrefrenceUtil
								.getInstance()
								.setLong(
										SharedPrefrenceUtil.getInstance()
												.getSyncContactTimeKey(),
										refreshTime);
						toNextPage(mUserBean);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						// A failed upload only closes the dialog, so the user stays on the current
						// screen.
						dismissBaseDialog();
					}

				});

		mSyncContactParser
				.setOnAsyncEndListener(new AsyncAjax.OnAsyncEndListener<Object, Object>() {

					@Override
					public void onAsyncEnd(Object result, Object[] results,
							int tag) {
						// Unlike the upload listener, a null results array is allowed here: no
						// time is saved, but the next page still opens.
						if (results != null) {
							long refreshTime = (Long) results[0];
							SharedPrefrenceUtil
									.getInstance()
									.setLong(
											SharedPrefrenceUtil.getInstance()
													.getSyncContactTimeKey(),
											refreshTime);
						}
						toNextPage(mUserBean);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg, int tag) {
						dismissBaseDialog();
					}

				});
	}

	@Override
	public void onProgressUpdate(Integer... value) {
		if (null != value && value.length > 0) {
			// Progress value 20 moves on to the next page. Value 1, sent by onAsyncEnd and the IM
			// failure callback, closes the dialog and shows the failure toast.
			if (value[0] == 20) {
				toNextPage(mUserBean);
			} else if (value[0] == 1) {// 首先登录失败
				dismissBaseDialog();
				ToastUtil.showMsg(R.string.login_failure);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The secret key is blanked before each attempt, and onAsyncBackground sets it again only
		// when the response has "secretkey".
		showBaseDialog();
		((AddressBookApplication) getActivity().getApplication())
				.setSecretkey("");
	}

	@Override
	public UserBean onAsyncBackground(String param) {
		// Starts as an empty bean, so a response without "user" still returns a non-null bean
		// whose id is unset, and onAsyncEnd treats that as success.
		UserBean userBean = new UserBean();
		// 进行初始化处理
		ContactManager.getInstance().clearList();
		// 通讯录缓存清空
		DeviceContactUtil.getInstance().clearCacheData();

		try {
			Gson gson = new Gson();
			// 通过gson来转换。最后存入数据库

			JSONObject jsonResult = new JSONObject(param);
			// The payload is a JSON string nested under "result", so it is parsed a second time.
			// If "result" is missing, getString throws and the method returns null.
			jsonResult = new JSONObject(jsonResult.getString("result"));
			if (jsonResult.has("login_key")) {
				AddressBookApplication.getApplication()
						.setCookieID(jsonResult.getString("login_key"));
			}

			// "is_updata" becomes true only when "uptime" is present and non-empty. onLoginSuccess
			// reads it to decide whether to sync contacts before leaving.
			if (jsonResult.has("uptime")) {
				String lastUploadTime = jsonResult.getString("uptime");
				if (!TextUtils.isEmpty(lastUploadTime)) {
					SharedPrefrenceUtil.getInstance().setBoolean("is_updata",
							true);
					SharedPrefrenceUtil.getInstance().setString(
							"last_upload_contact_time", lastUploadTime);
				} else {
					SharedPrefrenceUtil.getInstance().setBoolean("is_updata",
							false);
				}
			} else {
				SharedPrefrenceUtil.getInstance().setBoolean("is_updata", false);
			}

			// 获取当前存储的userid,和登陆的userid比较
			String userId = SharedPrefrenceUtil.getInstance()
					.getString("user_id");

			if(jsonResult.has("sentsConfig")){
				String sentsConfigString = jsonResult.getString("sentsConfig");
				SentsConfigBean sentsConfigBean = gson.fromJson(sentsConfigString, SentsConfigBean.class);
				IMManager.getInstance().setSentsConfigBean(sentsConfigBean);
			}
			
			// 保存秘钥

			if (jsonResult.has("secretkey")) {
				((AddressBookApplication) getActivity().getApplication())
						.setSecretkey(jsonResult.getString("secretkey"));
			}
			// 保存套接字
			if (jsonResult.has("sserver")) {
				SharedPrefrenceUtil.getInstance().setString("sserver",
						jsonResult.getString("sserver"));
			}

			if (jsonResult.has("user")) {

				String bindedNumber = SharedPrefrenceUtil.getInstance()
						.getString("binded_phone");

				// The guidance flag depends on the phone bound at the previous login, because
				// "binded_phone" is overwritten later in this block.
				if (!TextUtils.isEmpty(bindedNumber)) {
					SharedPrefrenceUtil.getInstance().setBoolean(
							"need_display_guidance", false);
				} else {
					SharedPrefrenceUtil.getInstance().setBoolean(
							"need_display_guidance", true);
				}
				userBean = gson.fromJson(jsonResult.getString("user"),
						UserBean.class);
				// 如果当前的id和存储的id不一致 需要删除所有会话消息，因为会话消息是根据用户id来进行存储的
				if (TextUtils.isEmpty(userId) || !userId.equals(userBean.getId())) {
					// 删除会话消息
					IMManager.getInstance().deleteAllConversationMsg();
				}

				String path = "";
				if (!TextUtils.isEmpty(userBean.getImage())) {
					path = userBean.getImage();
				}
				// 获取用户对象
				JSONObject jsonUserObj = jsonResult.getJSONObject("user");
				SharedPreferences.Editor editor = SharedPrefrenceUtil.getSharedPreference()
						.edit();
				if (TextUtils.isEmpty(userBean.getMobile()))
					LogUtil.showE("返回参数未带mobile字段");
				else {
					// The mobile is expected as "<area> <number>". For example, "86 12345" gives
					// area "+86" and number "12345", and "+86 12345" keeps "+86". A value with no
					// space has no phoneAttr[1].
					String[] phoneAttr = userBean.getMobile().split(" ");
					// 对当前获取的国家码进行处理
					String areaNumber = phoneAttr[0];
					if (!phoneAttr[0].startsWith("+"))
						areaNumber = "+" + areaNumber;
					// 对当前的电话号码进行处理
					String phoneNumber = phoneAttr[1];

					editor.putString("area_code", areaNumber);
					editor.putString("phone_number", phoneNumber);
				}
				// Replaces the groups on the bean with the list read directly from the raw
				// "groups" array.
				if (jsonUserObj.has("groups")) {
					userBean.setGroups((List<UserGroupBean>) gson
							.fromJson(
									jsonUserObj.getJSONArray("groups")
											.toString(),
									new TypeToken<ArrayList<UserGroupBean>>() {
									}.getType()));
				}

				// "group1" and "group0" are kept as raw JSON array text and later written to
				// preferences as the background and detail group values.
				if (jsonUserObj.has("group1")) {
					userBean.setGroupBackground(jsonUserObj.getJSONArray(
							"group1").toString());
				}
				if (jsonUserObj.has("group0")) {
					userBean.setGroupDetail(jsonUserObj
							.getJSONArray("group0").toString());
				}
				editor.putString("user_company",
						CheckUtil.checkNull(userBean.getCompany()));
				// Built by plain string concatenation, so a null qrcode appends the text "null" to
				// the resource base.
				String QRPath = Constants.RESOURC_SERVICE
						+ userBean.getQrcode();
				editor.putString("icon_path", path);
				editor.putString("user_qrcoad", QRPath);// 设置二维码url
				editor.putInt("user_sex", userBean.getSex());
				editor.putString("user_code", userBean.getUsercode());
				editor.putString("user_signature", userBean.getSignature());
				editor.putString("user_position",
						CheckUtil.checkNull(userBean.getPosition()));
				editor.putString("user_name",
						CheckUtil.checkNull(userBean.getUsername()));
				// This is the id the next login compares against when deciding whether to delete
				// conversation messages.
				editor.putString("user_id",
						CheckUtil.checkNull(userBean.getId()));
				editor.putInt("user_privacy", userBean.getPrivacy());
				editor.putString("binded_phone", userBean.getMobile());
				editor.putString("user_qq", userBean.getQq());
				editor.putString("user_area", userBean.getArea());
				editor.putString("user_address", userBean.getAddress());
				editor.putString("user_weichat", userBean.getWeixin());
				editor.putString("user_email", userBean.getEmail());
				editor.putString("user_comaddr", userBean.getComaddress());
				editor.putString("user_comfax", userBean.getComfax());
				editor.putString("user_bind_email", userBean.getSmail());
				editor.putString("user_able_background_group",
						userBean.getGroupBackground());
				editor.putString("user_able_detail_group",
						userBean.getGroupDetail());
				// 增加查询当前信息的userid
				editor.putString("cloud_id", userBean.getId());

				// 加载用户左侧头像的颜色值
				editor.putInt("user_color", userBean.getColorType());
				// 加载未读的消息数量
				editor.putInt("user_new_message", userBean.getNewmsg());
				// 背景图片的颜色
				editor.putInt("user_photo_color", userBean.getColor(false));
				editor.putString("user_bind_qq", userBean.getSqq());
				editor.putString("user_bind_qq_value", userBean.getSqqname());
				editor.putString("user_bind_wechat", userBean.getSweixin());
				editor.putString("user_bind_wechat_value",
						userBean.getSwxname());
				editor.putString("user_bind_weibo", userBean.getSweibo());
				editor.putString("user_bind_weibo_value",
						userBean.getSwbname());

				editor.putString("user_short_company",
						userBean.getShortCompany());
				editor.putInt("user_rank_number", userBean.getTalentrank());
				// commit writes every edit queued on this editor since it was created, as one
				// synchronous write.
				editor.commit();
				// 将用户数据存入数据库
				FinalDb finalDb = getDataBase();

				// 先清空已存储的用户相关数据
				finalDb.deleteByWhere(PhoneBean.class, "personId='"
						+ userBean.getId() + "'");
				finalDb.deleteAll(UserEducationBean.class);

				finalDb.deleteAll(UserWorkingBean.class);

				// 在此处清空群组
				finalDb.deleteAll(UserGroupBean.class);
				// 清理标签
				finalDb.deleteAll(UserTagBean.class);

				List<PhoneBean> phones = userBean.getPhones();
				// Guarantees a list exists so the server's mobile info can be appended before
				// saving.
				if (phones == null) {
					phones = new ArrayList<PhoneBean>();
					userBean.setPhones(phones);
				}

				if (jsonUserObj.has("labels")) {
					// 加入标签的数据库操作
					List<UserTagBean> labels = (List<UserTagBean>) gson
							.fromJson(
									jsonUserObj.getJSONArray("labels")
											.toString(),
									new TypeToken<ArrayList<UserTagBean>>() {
									}.getType());
					finalDb.saveList(labels);
				}

				PhoneBean phoneBean = userBean.getMobileinfo();
				List<UserGroupBean> groups = userBean.getGroups();
				if (null != groups && groups.size() != 0)
					finalDb.saveList(groups);// 将群组信息存入数据库
				// The mobile info is added to the phone list so it is saved together with the
				// other phones.
				if (null != phoneBean) {
					// The server's mobile info gets the plain mobile string as its phone.
					userBean.getMobileinfo().setPhone(userBean.getMobile());
					phones.add(userBean.getMobileinfo());// 将服务器返回的手机号信息加入电话列表
				}
				// Each phone is tagged with the user id before saving, which matches the personId
				// delete at the next login.
				for (int i = 0; i < userBean.getPhones().size(); i++) {
					userBean.getPhones().get(i).setPersonId(userBean.getId());
					finalDb.save(userBean.getPhones().get(i));
				}
				// "edu_or_work_past" is set true if either list is non-empty. It is never reset to
				// false here.
				if (userBean.getEducations() != null&& userBean.getEducations().size() != 0) {
					finalDb.saveList(userBean.getEducations());
					SharedPrefrenceUtil.getInstance().setBoolean(
							"edu_or_work_past", true);
				}
				if (userBean.getJobs() != null && userBean.getJobs().size() != 0) {
					finalDb.saveList(userBean.getJobs());

					SharedPrefrenceUtil.getInstance().setBoolean(
							"edu_or_work_past", true);
				}
				// 设置云备份的联系人数量
				SharedPrefrenceUtil.getInstance().setInt("user_bk_count",
						userBean.getBkcount());
				// 设置云备份的手机号码数量
				SharedPrefrenceUtil.getInstance().setInt(
						"user_device_bk_count", userBean.getBkphonecount());
			}
			// Any failure while clearing the IM cache is ignored, so parsing continues.
			try {
				IMCache.getInstance().clearCache();
			} catch (Exception e) {
			}
			if (jsonResult.has("gchats")) {
				// 获取群组（初始化的时候获取所有的群组）
				List<GroupChatBean> groups = gson.fromJson(
						jsonResult.getString("gchats"),
						new TypeToken<ArrayList<GroupChatBean>>() {
						}.getType());
				// The cached group list is replaced rather than merged with the new one.
				IMCache.getInstance().deleteCacheGroup();
				IMCache.getInstance().putGroupList(groups);
			}
			if (jsonResult.has("backup")) {
				JSONObject backup = jsonResult.getJSONObject("backup");

				// 获取关闭警告弹窗的时间
				long alertTime = SharedPrefrenceUtil.getInstance().getLong(
						"user_bk_alert_time");

				// When "time" is present, both the last backup time and the alert time take that
				// value. Otherwise the last backup time is set to now only if the stored alert
				// time is below 0.
				if (backup.has("time")) {
					SharedPrefrenceUtil.getInstance().setLong(
							"user_last_bk_time", backup.getLong("time"));
					// 设置警告弹窗的时间
					SharedPrefrenceUtil.getInstance().setLong(
							"user_bk_alert_time", backup.getLong("time"));
				} else {
					// 如果当前的弹窗警告时间小于0 则把当前时间设为备份时间
					if (alertTime < 0) {
						SharedPrefrenceUtil.getInstance().setLong(
								"user_last_bk_time",
								new Date().getTime());
					}
				}
				// A missing count or size is recorded as -1.
				SharedPrefrenceUtil.getInstance().setInt(
						"user_last_bk_contact_num",
						backup.has("count") ? backup.getInt("count") : -1);
				SharedPrefrenceUtil.getInstance().setInt(
						"user_last_bk_data_size",
						backup.has("size") ? backup.getInt("size") : -1);
			}

			// Handles device backups in the same way as "backup", and writes the same two time
			// keys. When both objects carry "time", the value from "backphoneup" is the one that
			// remains.
			if (jsonResult.has("backphoneup")) {

				JSONObject backphoneup = jsonResult.getJSONObject("backphoneup");

				// 获取关闭警告弹窗的时间
				long alertTime = SharedPrefrenceUtil.getInstance().getLong(
						"user_bk_alert_time");

				if (backphoneup.has("time")) {
					SharedPrefrenceUtil.getInstance().setLong(
							"user_last_bk_time", backphoneup.getLong("time"));
					// 设置警告弹窗的时间
					SharedPrefrenceUtil.getInstance().setLong(
							"user_bk_alert_time", backphoneup.getLong("time"));
				} else {
					// 如果当前的弹窗警告时间小于0 则把当前时间设为备份时间
					if (alertTime < 0) {
						SharedPrefrenceUtil.getInstance().setLong(
								"user_last_bk_time",
								new Date().getTime());
					}
				}
				SharedPrefrenceUtil.getInstance().setInt(
						"user_last_device_bk_contact_num",
						backphoneup.has("count") ? backphoneup.getInt("count")
								: -1);
				SharedPrefrenceUtil.getInstance().setInt(
						"user_last_device_bk_data_size",
						backphoneup.has("size") ? backphoneup.getInt("size")
								: -1);
			}

			if (jsonResult.has("config")) {
				ConfigFile.getInstance().setConfigValue(
						jsonResult.getString("config"));
			}

			// 重置备份警告标志
			AppAlertUtil.getInstance().initDefaultBackFlags();
			// infoscore 综合分数，控制显示信息完整度
			if (jsonResult.has("infoscore")) {
				SharedPrefrenceUtil.getInstance()
						.setString(
								"user_info_completion_degree",
								TextUtils
										.isEmpty(jsonResult.getString("infoscore")) ? ""
										: jsonResult.getString("infoscore"));
			}
			//统计
			TalkingDataAppCpa.onLogin(userBean.getId());
			// 此处调用请求会话消息，在会话界面缓存并显示
			IMManager.getInstance().getConversation();
		} catch (JSONException e) {
			// Any JSONException returns null, but the preference writes and database deletes done
			// before it are not undone.
			userBean = null;
		}
		return userBean;
	}

	private void clearSharePrefrenceFile() {
		// Clears every stored preference except the keys listed in
		// Constants.defaultReservationKeys.
		SharedPrefrenceUtil.getInstance().clearValuesWithOut(
				Constants.defaultReservationKeys);
	}

	@Override
	public void onAsyncEnd(UserBean result) {

		mUserBean = result;
		// A null bean means parsing failed: stored values are wiped, the IM callback is removed,
		// and progress value 1 reports the failure.
		if (result == null) {
			clearSharePrefrenceFile();
			IMManager.getInstance().removeLoginCallback();
			SharedPrefrenceUtil.getInstance()
					.setBoolean("im_login_failed", true);
			sendUpdate(1);
		} else {
			// The IM login uses the user id and the cookie id taken from "login_key". Both
			// callbacks remove the login callback first and record the outcome in
			// "im_login_failed".
			IMManager.getInstance().loginIMService(
					result.getId(),
					AddressBookApplication.getApplication()
							.getCookieID(), new LoginCallBack() {

						@Override
						public void onSuccess() {
							IMManager.getInstance().removeLoginCallback();
							SharedPrefrenceUtil.getInstance().setBoolean(
									"im_login_failed", false);
							onLoginSuccess();
						}

						@Override
						public void onFailure(int error, String msg) {
							IMManager.getInstance().removeLoginCallback();
							SharedPrefrenceUtil.getInstance().setBoolean(
									"im_login_failed", true);
							sendUpdate(1);
						}
					});

			// 记录当前的登录类型
			LogUtil.showE("login type -->>" + (String) getParam(2));
			// Parameter index 2 holds the login type and is cast to String.
			SharedPrefrenceUtil.getInstance().setString("user_login_type",
					(String) getParam(2));
		}

	}

	private void onLoginSuccess() {
		// 检查是否有更新联系人列表
		if (SharedPrefrenceUtil.getInstance().getBoolean("is_updata")) {
			// The background task only loads and logs the cached contacts. onPostExecute runs on
			// the main thread and then starts the sync request.
			new AsyncTask<Integer, Integer, Object>() {

				@Override
				protected Object doInBackground(Integer... params) {
					// 读取本地缓存的联系人
					List<ContactListBean> cList = mContactDAO
							.getAllContactFromCache(getActivity(), false);
					if (cList == null || cList.isEmpty()) {
						LogUtil.showI(TAG + "app local contact is empty");

					} else {

						LogUtil.showI(TAG + "app local contact size:"
								+ cList.size());
					}
					return cList;
				}

				@Override
				protected void onPostExecute(Object result) {
					syncContacts();
				}

			}.execute();
		} else {
			// 直接切换界面
			toNextPage(mUserBean);
		}
	}

	/**
	 * Opens the main tabs when the user has a name, otherwise the name input screen. The dialog is
	 * closed only after the activity has been started.
	 */
	private void toNextPage(UserBean result) {

		Intent intent = new Intent();

		if (!TextUtils.isEmpty(result.getUsername())) {
			intent.setClass(getActivity(), MainTabActivity.class);
		} else {
			intent.setClass(getActivity(), InputNameActivity.class);
		}
		getActivity().startActivity(intent);
		dismissBaseDialog();
	}

	@Override
	public void onErrorCallBack(Integer error) {

		dismissBaseDialog();
	}

	private String getRegisteredPhoneNumber() {
		return SharedPrefrenceUtil.getInstance().getString("phone_number");
	}

	/**
	 * 同步联系人
	 */
	private void syncContacts() {
		// 同步参数（上次同步的时间戳）
		JSONObject jsonObject = new JSONObject();
		try {
			long timeStamp = SharedPrefrenceUtil.getInstance().getLong(
					SharedPrefrenceUtil.getInstance().getSyncContactTimeKey());
			// A stored -1 is sent as "0", and any other value is sent as its decimal text, for
			// example 12345 becomes "12345".
			jsonObject.put("time", timeStamp == -1 ? "0"
					: String.valueOf(timeStamp));
			LogUtil.showE(TAG+"---:"+timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response goes to mSyncContactParser, whose listener saves the new sync time and
		// calls toNextPage.
		new FinalHttp(getActivity()).postJson(
				Constants.ServiceURL.URL_CONTACTS_SYNC, jsonObject,
				mSyncContactParser);

	}
}
