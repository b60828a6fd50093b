/*
 * Asks before leaving an activity with unsaved edits. The comparing overloads finish at once when
 * the old and new strings match. Otherwise they show a NotifyDialog whose right button finishes
 * the activity and whose left button adds no action. The overload with a list also returns the
 * groups as a result.
 */
package com.cloud.addressbook.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.addressbook.R;
import com.cloud.addressbook.dialog.NotifyDialog;
import com.cloud.addressbook.modle.bean.ContactGroupBean;

import java.util.ArrayList;

public class DialogUtil {

	final static int RESULT_OK = -1;

	/**
	 * 比较两个字符串是否相同，不同的话弹框显示
	 * 
	 * @param con
	 * @param originalStr
	 * @param newStr
	 */
	public static void whetherShowDialog(final Activity con, String originalStr, String newStr) {
		// null and "" are both turned into "", so a change from null to "" counts as no change and
		// finishes directly.
		if (TextUtils.isEmpty(originalStr)) {
			originalStr = "";
		}
		if (TextUtils.isEmpty(newStr)) {
			newStr = "";
		}
		if (originalStr.equals(newStr)) {
			con.finish();
		} else {
			NotifyDialog dialog = new NotifyDialog(con);
			dialog.setDialogContent(con.getString(R.string.realy_return_back_directly));
			dialog.setContentTextColor(con.getResources().getColor(R.color.black));
			dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					// Confirming with the right button ends the activity and drops the edits.
					con.finish();
				}

				@Override
				public void onLeftDialogButtonClick() {
				}

			});
			dialog.show();
		}
	}

	/**
	 * 直接弹框显示
	 * 
	 * @param con
	 */
	public static void whetherShowDialog(final Activity con) {
		// With no comparison to make, this overload shows the dialog on every call.
		NotifyDialog dialog = new NotifyDialog(con);
		dialog.setDialogContent(con.getString(R.string.realy_return_back_directly));
		dialog.setContentTextColor(con.getResources().getColor(R.color.black));
		dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

			@Override
			public void onRightDialogButtonClick() {
				con.finish();
			}

			@Override
			public void onLeftDialogButtonClick() {
			}

		});
		dialog.show();
	}

	/**
	 * 比较两个字符串是否相同，不同的话弹框显示,点击确定按钮后将分组数据返回给调用界面
	 * 
	 * @param con
	 * @param originalStr
	 * @param newStr
	 * @param citys
	 */
	public static void whetherShowDialog(final Activity con, String originalStr, String newStr,
			final ArrayList<ContactGroupBean> citys) {
		if (TextUtils.isEmpty(originalStr)) {
			originalStr = "";
		}
		if (TextUtils.isEmpty(newStr)) {
			newStr = "";
		}
		if (originalStr.equals(newStr)) {
			con.finish();
		} else {
			NotifyDialog dialog = new NotifyDialog(con);
			dialog.setDialogContent(con.getString(R.string.realy_return_back_directly));
			dialog.setContentTextColor(con.getResources().getColor(R.color.black));
			dialog.setButtonOnClick(new NotifyDialog.OnButtonClickLinstener() {

				@Override
				public void onRightDialogButtonClick() {
					Intent intent = new Intent();
					// The caller receives the list under the key "intentValue" with RESULT_OK.
					// setResult comes before finish so the result is delivered.
					intent.putExtra("intentValue", citys);
					con.setResult(Activity.RESULT_OK, intent);
					con.finish();
				}

				@Override
				public void onLeftDialogButtonClick() {
				}

			});
			dialog.show();
		}
	}
}
