/*
 * Shows short toasts through the application context. showMessage also converts a server error
 * code into a localized message. It looks up the string resource named "code_" plus the code by
 * reflection on R.string, shows it only when asked and the code is nonzero, and returns whether
 * the code was 0.
 */
package com.cloud.addressbook.util;

import android.content.Context;
import android.widget.Toast;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;

import java.lang.reflect.Field;

public class ToastUtil {
	public static synchronized boolean showMessage(Context context, int error, boolean isShow) {
		boolean result = true;
		if (0 == error) {
			result = true;
		} else {
			result = false;
		}

		Class<R.string> c = R.string.class;
		try {
			// For example, error 12 reads R.string.code_12. If that field is missing, the
			// exception is only logged, no toast appears, and the return value still reflects the
			// code.
			Field _field = c.getDeclaredField("code_" + error);
			int nameValue = _field.getInt(null);
			if (isShow && error != 0) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, context.getResources().getText(nameValue), 0).show();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void showMsg(int msg){
		Toast.makeText(AddressBookApplication.getApplication(), AddressBookApplication.getApplication().getResources().getString(msg), Toast.LENGTH_SHORT).show();
	}

	public static void showMsg(String msg) {
		Toast.makeText(AddressBookApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showMsg(CharSequence msg) {
		Toast.makeText(AddressBookApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
}
