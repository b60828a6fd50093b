package com.cloud.addressbook.util;

import static org.junit.Assert.assertEquals;

import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 找重复联系人（通讯录体检、合并重复联系人）：同名或同号、至少一方未注册的两人为一对，每对只算一次 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateContactsTest {

	/**
	 * Each number is set as both phone and fphone in the form written, so the check has to match
	 * differently written forms itself.
	 */
	private static ContactListBean contact(String id, String name, String cid, String... numbers) {
		ContactListBean c = new ContactListBean();
		c.setId(id);
		c.setUsername(name);
		c.setCid(cid);
		List<PhoneBean> phones = new ArrayList<PhoneBean>();
		for (String n : numbers) {
			PhoneBean p = new PhoneBean("手机", n);
			p.setFphone(n);
			phones.add(p);
		}
		c.setPhones(phones);
		return c;
	}

	/** 各对：类型（0 同号，1 同名）和两人的 id */
	private static TreeSet<String> pairs(ContactListBean... contacts) {
		ReadCompareContactUtil util = new ReadCompareContactUtil(Arrays.asList(contacts));
		util.startConflictContact();
		TreeSet<String> out = new TreeSet<String>();
		List<ConflictContactListBean> all = new ArrayList<ConflictContactListBean>(util.getmNameConflictContactBean().values());
		all.addAll(util.getmPhoneConflictContactBean().values());
		for (ConflictContactListBean b : all) {
			TreeSet<String> ids = new TreeSet<String>(Arrays.asList(b.getTop().getId(), b.getBottom().getId()));
			out.add(b.getSameType() + ":" + String.join("+", ids));
		}
		return out;
	}

	@Test
	public void sameNameOrSameNumberMakesAPairUnlessBothAreRegistered() {
		assertEquals("[1:1+2]", pairs(contact("1", "张伟", null, "13700000021"), contact("2", "张伟", null, "13700000022")).toString());
		// 同一号码的不同写法
		assertEquals("[0:1+2]", pairs(contact("1", "张伟", null, "+86 137 0000 0031"), contact("2", "老张", null, "13700000031")).toString());
		// A cid marks a registered contact; when both are registered, the same name makes no pair.
		assertEquals("[]", pairs(contact("1", "张伟", "7", "13700000021"), contact("2", "张伟", "8", "13700000022")).toString());
		// One unregistered side is enough.
		assertEquals("[1:1+2]", pairs(contact("1", "张伟", "7", "13700000021"), contact("2", "张伟", null, "13700000022")).toString());
		// Three namesakes give every pair exactly once: 1+2, 1+3 and 2+3.
		assertEquals("[1:1+2, 1:1+3, 1:2+3]", pairs(contact("1", "张伟", null, "13700000021"), contact("2", "张伟", null, "13700000022"),
				contact("3", "张伟", null, "13700000023")).toString());
	}

	@Test
	public void aPhonePairShowsTheSharedNumberOnBothSides() {
		ReadCompareContactUtil util = new ReadCompareContactUtil(Arrays.asList(contact("1", "张伟", null, "13700000031", "13799999999"),
				contact("2", "老张", null, "+86 13700000031")));
		util.startConflictContact();
		ConflictContactListBean pair = util.getmPhoneConflictContactBean().values().iterator().next();
		// Each side shows its own form of the shared number, and contact 1's other number does not
		// appear. In this case top is contact 2.
		assertEquals(Arrays.asList("+86 13700000031", "13700000031"), Arrays.asList(pair.getmTopSameContent(), pair.getmBottomSameContent()));
	}

	@Test
	public void aPairWithTheSameNameAndNumberCountsOnce() {
		// The same name and the same number give only the number pair, not a second name pair.
		assertEquals("[0:1+2]", pairs(contact("1", "张伟", null, "13700000021"), contact("2", "张伟", null, "13700000021")).toString());
	}
}
