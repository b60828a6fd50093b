/*
 * Tracks call state broadcasts to record call history and to show a floating caller window.
 * onReceive stores the outgoing or incoming number in fields, and judgePhoneState then acts on the
 * state extra. On OFFHOOK it records whether the call is outgoing or incoming. On RINGING it looks
 * the caller up in the AnnoyNumberBean and contact tables and shows the window. On IDLE it closes
 * the window and writes one history entry. The number fields and call_state carry data between
 * separate broadcasts, so they hold only while the same receiver object handles them.
 */
package com.cloud.addressbook.modle.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.AnnoyNumberBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.Phone;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.CommContactUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.cloud.addressbook.util.keyboardutil.PhoneUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.IncomePhonePeopleWindow;

import java.util.List;

import net.tsz.afinal.FinalDb;

import wei.mark.standout.StandOutWindow;

public class PhoneStateReceiver extends BroadcastReceiver {

	private String name = "";
	private String company = "";
	private String phone = "";
	private String imageUri = "";
	private String phoneArea = "";
	/**
	 * This is the call type written to history: 2 when OFFHOOK sees an outgoing number, 1 when it
	 * sees an incoming one, and 3 set on ringing, which is kept if no OFFHOOK follows.
	 */
	private int call_state;
	private String outgoingNum;
	private String incomingNum;
	private String phone_state;
	private String connectNum;
	public int i = 0;
	private List<ContactListBean> mBeans;
	private FinalDb mFinalDb;
	private AnnoyNumberBean anb;

	@Override
	public void onReceive(Context context, Intent intent) {
		mFinalDb = DBHelper.getInstance(context).getFinalDb();
		// Outgoing-call broadcasts carry the dialed number; every other action is read as a phone
		// state broadcast with an incoming number.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			outgoingNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {
			// 来电号码在此处得到
			incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		}
		phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		judgePhoneState(context);
	}

	/** phone_state对应的字段值如下：
	 *  	挂机:IDLE
	 *	   接听:OFFHOOK
	 *	   来电:RINGING
	 * */
	private void judgePhoneState(Context context) {
		
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phone_state)) {
			Log.e("PhoneStateReceiver---", "call摘机状态" + " == 通话中" + " == 来电/去电");
			// The outgoing number is checked first, so if both numbers are set the call counts as
			// outgoing.
			if (!TextUtils.isEmpty(outgoingNum)) {
				call_state = 2;
			} else if (!TextUtils.isEmpty(incomingNum)) {
				call_state = 1;
			}
		}
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(phone_state)) {
			if (SharedPrefrenceUtil.getInstance().getBoolean("is_float_window_open")) {
				StandOutWindow.sendData(context, IncomePhonePeopleWindow.class, 0, 1, null, null, 100);
				StandOutWindow.closeAll(context, IncomePhonePeopleWindow.class);
			}

			// 使用i计数,只在第一次挂机且号码不为空时更新通话记录
			i++;
			Log.e("PhoneStateReceiver---", "call 挂断");
			connectNum = !TextUtils.isEmpty(incomingNum) ? incomingNum : outgoingNum;
			if (TextUtils.isEmpty(connectNum) && i == 1) {
				i = 0;
			}
			if (!TextUtils.isEmpty(connectNum) && i == 1) {
				CallRecordManager.getInstance().updateHistoryCallList(connectNum, call_state + "");
				Log.e("PhoneStateReceiver---", "connect number:" + connectNum);
			}
			// Trace: the first IDLE with a number raises i to 1 and records the call, and then the
			// numbers are cleared. A second IDLE raises i to 2, finds no number and resets i to 0
			// for the next call.
			if (i > 1) {
				i = 0;
			}
			// These are cleared so the next call's states do not reuse this call's numbers.
			outgoingNum = "";
			incomingNum = "";
		}
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(phone_state)) {
			LogUtil.showI("show float window*********************?" + SharedPrefrenceUtil.getInstance().getBoolean("is_float_window_open"));
			if (SharedPrefrenceUtil.getInstance().getBoolean("is_float_window_open")) {
				displayFloatWindow(context);
			} else {
				StandOutWindow.closeAll(context, IncomePhonePeopleWindow.class);
			}
		}
	}

	private void displayFloatWindow(Context context) {
		// When the lookup finds nothing, phoneArea is left empty instead of showing empty
		// brackets.
		Phone pb = PhoneUtil.queryPhoneBelong(context, incomingNum);
		if (pb != null) {
			phoneArea = "[" + PhoneUtil.queryCity(context, pb.getCityid(), pb.getCardid()) + "]";
		} else {
			phoneArea = "";
		}
		phone = incomingNum;
		Log.e("PhoneStateReceiver---", "call电话响铃-" + incomingNum + "-来电未接中");
		call_state = 3;

		// 在拦截名单里查找
		List<AnnoyNumberBean> manbs = mFinalDb.findAllByWhere(AnnoyNumberBean.class, "phoneNumber = '" + escapeSql(incomingNum) + "'");
		// 在已存联系人里查找
		mBeans = mFinalDb.findAllByWhere(ContactListBean.class, "mobile = '" + escapeSql(getPhoneNumber4Db(incomingNum)) + "'");
		// With no contact match, name, company and image keep the empty values left by the last
		// resetValues call.
		if (mBeans != null && !mBeans.isEmpty()) {
			ContactListBean clb = mBeans.get(0);
			name = CommContactUtil.getFormatedName(clb);
			company = clb.getShortCompany();
			imageUri = clb.getImageUrl();
		}
		// A match in the AnnoyNumberBean table overrides any contact data: its name is shown, the
		// company is blanked and the image is set to the value "annoy_photo".
		if (manbs != null && !manbs.isEmpty()) {
			AnnoyNumberBean anbd = manbs.get(0);
			if (anbd != null) {
				Log.e("receive call ---", anbd.getName() + "-=-" + anbd.getPhoneNumber());
				name = anbd.getName();
			}
			company = "";
			imageUri = "annoy_photo";
		}

		StandOutWindow.show(context, IncomePhonePeopleWindow.class, 0);
		Bundle data = new Bundle();
		data.putString("name", name);
		data.putString("phone", phone);
		data.putString("company", company);
		data.putString("uri", imageUri);
		data.putString("phoneArea", phoneArea);
		StandOutWindow.sendData(context, IncomePhonePeopleWindow.class, 0, 1, data, null, 100);

		// This clears the caller fields so the next ring starts from empty values; call_state
		// stays at 3 for the IDLE handling.
		resetValues();
	}

	/** 转义SQL字符串中的单引号 */
	private String escapeSql(String value) {
		// Doubling each quote keeps the number inside the quoted SQL literal, so a'b becomes a''b;
		// null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void resetValues() {
		name = "";
		company = "";
		phone = "";
		imageUri = "";
		phoneArea = "";
		mBeans = null;
		anb = null;
	}

	/** 将来电号码修改成数据库中存储的手机号码形式 */
	private String getPhoneNumber4Db(String incomingNum) {
		String num = PhoneUtil.split86(incomingNum);
		// A mobile number with no leading 0 gets the stored "86 " prefix. For example,
		// 13812345678 becomes "86 13812345678".
		if (!num.startsWith("0") && CheckUtil.isMobileNO(num)) {
			num = "86 " + num;
		}
		return num;
	}

	/** 挂断正在进来的电话 */
	@SuppressWarnings("unused")
	private void endAIncomCall(Context context) {
		ITelephony iTelephony = PhoneUtil.getITelephony(context);
		if (null != iTelephony) {
			try {
				// android-all 15 的 ITelephony 已没有 endCall()，这里不再挂断
				ToastUtil.showMsg("end call succ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
