package com.cloud.addressbook.util.keyboardutil.pinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.Contacts4Search;
import com.cloud.addressbook.modle.bean.PhoneBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsHelperTest {
	private ContactsHelper mHelper;

	private static ContactListBean contact(String id, String name, String phone) {
		ContactListBean contact = new ContactListBean(id, name, "");
		List<PhoneBean> phones = new ArrayList<PhoneBean>();
		phones.add(new PhoneBean("手机", phone, 0));
		contact.setPhones(phones);
		return contact;
	}

	@Before
	public void loadContacts() throws Exception {
		// The helper is a single shared instance, so every test first reloads the same two
		// contacts.
		mHelper = ContactsHelper.getInstance();
		final boolean[] loaded = new boolean[1];
		mHelper.setOnContactsLoad(new ContactsHelper.OnContactsLoad() {
			@Override
			public void onContactsLoadSuccess() {
				loaded[0] = true;
			}

			@Override
			public void onContactsLoadFailed() {
			}
		});
		ArrayList<ContactListBean> contacts = new ArrayList<ContactListBean>();
		contacts.add(contact("c1", "张三", "+86 13800000000"));
		contacts.add(contact("c2", "李四", "13912345678"));
		mHelper.startLoadContacts(contacts);
		// Waits up to 500 × 10 ms = 5 s for the load callback, idling the main looper so the
		// callback can run.
		for (int i = 0; i < 500 && !loaded[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded[0]);
	}

	/**
	 * Fails unless the input gives exactly one contact.
	 */
	private Contacts4Search only(String input) {
		mHelper.t9InputSearch(input);
		assertEquals(1, mHelper.getSearchContacts().size());
		return mHelper.getSearchContacts().get(0);
	}

	@Test
	public void dialPadDigitsMatchNamesByPinyin() {
		// 全拼前缀 zhan、首字母 zs、从第二个字起 san
		Contacts4Search full = only("9426");
		assertEquals(Contacts4Search.SearchByType.SearchByName, full.getSearchByType());
		assertEquals("张", full.getMatchKeywords().toString());
		// The number to compare is kept without its "+86 " country code.
		assertEquals("13800000000", full.getJudegNum());
		// 97 is z-s, the initials; 726 is s-a-n, the second character's full pinyin; 57 is l-s.
		assertEquals("张三", only("97").getMatchKeywords().toString());
		assertEquals("三", only("726").getMatchKeywords().toString());
		assertEquals("李四", only("57").getMatchKeywords().toString());
	}

	@Test
	public void dialPadDigitsMatchNumbersAndEmptyInputClears() {
		List<Contacts4Search> results = mHelper.getSearchContacts();
		// "1380" matches only 张三's number once the country code is gone; 李四's starts 139.
		Contacts4Search byNumber = only("1380");
		assertEquals(Contacts4Search.SearchByType.SearchByPhoneNumber, byNumber.getSearchByType());
		assertEquals("张三", byNumber.getShowName());
		assertTrue(byNumber.getId().contains(byNumber.getJudegNum()));
		mHelper.t9InputSearch(null);
		// Null input empties the same list instance rather than giving a new one, so references
		// taken earlier see it empty.
		assertSame(results, mHelper.getSearchContacts());
		assertTrue(results.isEmpty());
	}
}
