package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 通讯录页的搜索按姓名、号码找联系人，点结果打开其名片 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactSearchJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void findsByNameAndNumberAndOpensTheCard() throws Exception {
		Activity inputName = ContactsSteps.registerWithContacts();
		ContactsSteps.putContact("周七", "13600000007", "13500000008");
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(inputName));
		Activity search = ContactsSteps.tap(main, R.id.search_layout);

		assertEquals(Arrays.asList("李", "联系人", "四", "李四", "13700000003"), find(search, "李"));
		// 号码的中间一段也能找到
		assertEquals(Arrays.asList("39000", "联系人", "五", "王五", "13900000002"), find(search, "39000"));
		assertEquals(Arrays.asList("赵", search.getString(R.string.a2_search_no_result)), find(search, "赵"));
		// 只有第二个号码中时结果行显示该号码，再按姓名找，显示的仍是主号码
		assertEquals(Arrays.asList("3500000008", "联系人", "七", "周七", "13500000008"), find(search, "3500000008"));
		assertEquals(Arrays.asList("周", "联系人", "七", "周七", "13600000007"), find(search, "周"));

		find(search, "王");
		((ListView) search.findViewById(R.id.listView)).getChildAt(1).performClick();
		Activity card = StartApp.next(search);
		assertTrue(card instanceof ContactInfoActivity);
		assertEquals(Arrays.asList("王五", "13900000002"), Arrays.asList(((TextView) card.findViewById(R.id.name_tv)).getText().toString(),
				((TextView) card.findViewById(R.id.phone_number_tv)).getText().toString()));
	}

	/** 在搜索框里输入，等防抖后的结果，返回界面上的文字 */
	private static List<String> find(Activity search, String text) throws Exception {
		AccountSteps.type(search, R.id.input_box_et, text);
		StartApp.settle();
		return ContactsSteps.texts(search);
	}
}
