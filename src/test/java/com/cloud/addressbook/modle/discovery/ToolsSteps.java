package com.cloud.addressbook.modle.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import java.util.ArrayList;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 发现页工具类用例共用的步骤：带着手机联系人注册并上传，打开发现页的一项 */
public class ToolsSteps {

	/** 两个账号各有老赵的一个号码 */
	public static final String ZHAO_A = "13900000011", ZHAO_B = "13900000012";

	/**
	 * 用例的开始和结束像应用进程的开始和结束：同一 JVM 里的用例共用应用的单例，这里让联系人数据库（DBHelper，按本机号码取）和
	 * 联系人缓存（ContactManager）不带上一个用例的联系人；结束时停掉应用和后台替身
	 */
	public static TestRule app() {
		return new ExternalResource() {
			@Override
			protected void before() {
				ReflectionHelpers.setStaticField(DBHelper.class, "mDbHelper", null);
				ContactManager.getInstance().clearList();
			}

			@Override
			protected void after() {
				StartApp.stop();
				before();
			}
		};
	}

	/** 手机通讯录里加一个联系人：姓名和若干手机号 */
	public static void putContact(String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.ACCOUNT_TYPE, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		for (String n : numbers) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, n).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/**
	 * 手机里有两个张伟（号码不同）和老赵（两个号码分属两个账号）：注册、填资料，打开通讯录页上传，返回主界面。
	 * 云端因而有一对同名的重复联系人和一个冲突联系人。
	 */
	public static Activity registerWithDuplicates() throws Exception {
		Host.start();
		Host.addUser(ZHAO_A, "赵一", "zhao123");
		Host.addUser(ZHAO_B, "赵二", "zhao123");
		Activity a = AccountSteps.register();
		putContact("张伟", "13700000021");
		putContact("张伟", "13700000022");
		putContact("老赵", ZHAO_A, ZHAO_B);
		return ContactsSteps.openContacts(AccountSteps.profile(a));
	}

	/** 主界面 → 发现 → id 所指的一项，返回它打开的界面 */
	public static Activity tool(Activity main, int id) throws Exception {
		main.findViewById(R.id.radio2).performClick();
		StartApp.settle();
		return SafeSteps.tap(main, id);
	}

	/** a 最近启动的界面的类名（不打开它） */
	public static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** 视图里 id 所指文字 */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
