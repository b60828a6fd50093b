package com.cloud.addressbook.util.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;

/**
 * 以文字分享到微信好友或朋友圈（交给已安装的微信）
 */
public class ShareUtil {
	private static final String WX_PACKAGE = "com.tencent.mm";
	private static ShareUtil mInstance;

	public static synchronized ShareUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ShareUtil();
		}
		return mInstance;
	}

	/**
	 * 分享名片的确认框；user 为空时用本人保存的资料
	 */
	public Dialog getUserWXDialog(final Activity activity, UserBean user, final boolean toTimeline) {
		SharedPrefrenceUtil pref = SharedPrefrenceUtil.getInstance();
		final String card = line("姓名", user == null ? pref.getString("user_name") : user.getUsername())
				+ line("公司", user == null ? pref.getString("user_company") : user.getCompany())
				+ line("职位", user == null ? pref.getString("user_position") : user.getPosition())
				+ line("手机", CheckUtil.getPureNumber(user == null ? pref.getString("binded_phone") : user.getMobile()))
				+ line("邮箱", user == null ? pref.getString("user_email") : user.getEmail());
		return new AlertDialog.Builder(activity)
				.setTitle(toTimeline ? R.string.share_circle_friend : R.string.share_weixin_friend)
				.setMessage(card.trim()).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareToWX(activity, card.trim(), toTimeline);
					}
				}).create();
	}

	private static String line(String title, String value) {
		return TextUtils.isEmpty(CheckUtil.checkNull(value)) ? "" : title + "：" + value + "\n";
	}

	public void shareCalculationToWX(Activity activity, String content, boolean toTimeline) {
		shareToWX(activity, content, toTimeline);
	}

	private void shareToWX(Activity activity, String text, boolean toTimeline) {
		if (!CheckUtil.isAppInstalled(activity, WX_PACKAGE)) {
			ToastUtil.showMsg(R.string.no_wechat_app);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WX_PACKAGE, toTimeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("Kdescription", text);
		activity.startActivity(intent);
	}
}
