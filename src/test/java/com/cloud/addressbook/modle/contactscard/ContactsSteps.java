package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 通讯录类用例共用的步骤：像别的应用那样经 ContentResolver 往手机里放联系人、通话记录；带着它们注册 */
public class ContactsSteps {

	/** 手机里存的号码；王五的号码属于另一个账号 */
	public static final String CHEN = "13700000001", LI = "137 0000 0003", WANG = "+8613900000002", WANG_ACCOUNT = "13900000002";

	/** 另一个人注册了王五的号码；新用户注册，手机里有陈晨、李四、王五三个联系人，停在填资料界面 */
	public static Activity registerWithContacts() throws Exception {
		// The host starts before any user is added.
		Host.start();
		Host.addUser(WANG_ACCOUNT, "王五", "wang123");
		Activity a = AccountSteps.register();
		// The contacts are added after registration returns, while the profile screen is still
		// open.
		putContact("陈晨", CHEN);
		putContact("李四", LI);
		putContact("王五", WANG);
		return a;
	}

	/** 主界面的通讯录页 */
	public static Activity openContacts(Activity main) throws Exception {
		// Settles so the contacts tab has loaded before callers read it.
		main.findViewById(R.id.radio1).performClick();
		StartApp.settle();
		return main;
	}

	/** 通讯录列表屏上各行：字母行为其字母，联系人行为其姓名 */
	public static List<String> rows(Activity main) {
		List<String> rows = new ArrayList<String>();
		// Only rows laid out on screen are children of the list, which is why the tests use a tall
		// screen.
		ViewGroup list = (ViewGroup) main.findViewById(R.id.contacts_listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i).findViewById(R.id.char_text), n = list.getChildAt(i).findViewById(R.id.contacts_layout);
			if (c != null && c.getVisibility() == View.VISIBLE) rows.add(((TextView) c).getText().toString());
			if (n != null && n.getVisibility() == View.VISIBLE) rows.add(((TextView) n.findViewById(R.id.name_textView)).getText().toString());
		}
		return rows;
	}

	/** 点界面上的一个视图，返回它打开的界面 */
	public static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		StartApp.settle();
		return StartApp.next(a);
	}

	/** 像系统那样回到打开 child 的 parent：交回 child 结束时设的结果，parent 重新显示（onRestart） */
	public static void back(Activity parent, Activity child) throws Exception {
		// The result is delivered first, then onRestart. A parent that reloads in onRestart then
		// sees what the child saved.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		((Instrumentation) ReflectionHelpers.getField(parent, "mInstrumentation")).callActivityOnRestart(parent);
		StartApp.settle();
	}

	/**
	 * 像系统那样回到任务里已有的 existing（singleTask 或 CLEAR_TOP）：from 最后启动的 Intent 交给 existing（onNewIntent），
	 * 它上面的 cleared 各界面结束（暂停、停止、销毁）
	 */
	public static void backTo(Activity existing, Activity from, Activity... cleared) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails unless the last screen started by from is existing itself.
		assertEquals(existing.getComponentName(), i.getComponent());
		// The cleared screens are destroyed before existing gets the new intent.
		destroy(cleared);
		Instrumentation in = (Instrumentation) ReflectionHelpers.getField(existing, "mInstrumentation");
		in.callActivityOnNewIntent(existing, i);
		in.callActivityOnRestart(existing);
		StartApp.settle();
	}

	/** 像系统那样结束这些界面：暂停、停止、销毁（带搜索线程的界面在销毁时停掉线程） */
	public static void destroy(Activity... gone) {
		for (Activity a : gone) {
			Instrumentation in = (Instrumentation) ReflectionHelpers.getField(a, "mInstrumentation");
			// finish comes first so isFinishing is true during onPause, onStop and onDestroy.
			a.finish();
			in.callActivityOnPause(a);
			in.callActivityOnStop(a);
			in.callActivityOnDestroy(a);
		}
	}

	/** 点界面上显示 text 的视图 */
	public static void click(Activity a, String text) throws Exception {
		// Takes the first match in depth-first order, hidden views included.
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("界面上没有 " + text + "：" + texts(a));
		v.performClick();
		StartApp.settle();
	}

	/** v 里第一个文字正是 text 的视图，没有则 null */
	public static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** 界面上看得见的各段文字 */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, whether INVISIBLE or GONE. Empty texts are
		// skipped.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** 点通讯录列表上的联系人，打开其名片 */
	public static Activity card(Activity main, String name) throws Exception {
		ViewGroup list = (ViewGroup) main.findViewById(R.id.contacts_listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View n = list.getChildAt(i).findViewById(R.id.contacts_layout);
			// The name must match exactly, and only rows laid out on screen are searched.
			if (n != null && n.getVisibility() == View.VISIBLE && name.equals(((TextView) n.findViewById(R.id.name_textView)).getText().toString())) {
				list.getChildAt(i).performClick();
				StartApp.settle();
				return StartApp.next(main);
			}
		}
		throw new AssertionError("列表里没有 " + name);
	}

	/** 手机通讯录里加一个联系人：姓名和若干手机号 */
	public static void putContact(String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account name and type make a local raw contact.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.ACCOUNT_TYPE, null).build());
		// Back reference 0 takes the id of the raw contact inserted by the first operation.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		// Every number is stored as a mobile. With no numbers, the contact has a name only.
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		// All rows go in one batch through the resolver, as another app would insert them.
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** 通话记录里记一次通话 */
	public static void logCall(String number, int type, long date, int seconds) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, seconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}
}
