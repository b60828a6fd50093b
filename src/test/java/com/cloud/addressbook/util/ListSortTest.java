package com.cloud.addressbook.util;

import static org.junit.Assert.assertEquals;

import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 通讯录列表的字母分组：各联系人按首字拼音归到字母下，组内按拼音排 */
@RunWith(RobolectricTestRunner.class)
public class ListSortTest {

	private static ContactListBean contact(String name, String bakname, int top) {
		ContactListBean c = new ContactListBean(name, name, "");
		c.setBakname(bakname);
		c.setTop(top);
		// The header character must be set before sorting, because the sections are built from it.
		HeaderCharUtil.setHeaderChar(c);
		return c;
	}

	/** 列表各行：字母行写作 [字母]，联系人行写作显示名 */
	private static List<String> rows(ContactListBean... contacts) {
		List<String> rows = new ArrayList<String>();
		for (HeaderNameInter h : ListSort.sortContactList(new ArrayList<ContactListBean>(Arrays.asList(contacts)))) {
			// A CharBean is a section header row; every other row is a contact.
			rows.add(h instanceof CharBean ? "[" + h.getHeader() + "]" : ((ContactListBean) h).getShowName());
		}
		return rows;
	}

	@Test
	public void sectionsComeFromTheFirstCharacterOfTheShownName() {
		// 星标在最前；非字母开头的归 #，排在字母前；英文不分大小写；备注名优先于姓名
		assertEquals(Arrays.asList("[★]", "赵云", "[#]", "123", "[A]", "alice", "阿姨", "[B]", "Bob", "[L]", "李四"),
				rows(contact("李四", "", 0), contact("Bob", "", 0), contact("Zed", "阿姨", 0), contact("123", "", 0),
						contact("alice", "", 0), contact("赵云", "", 1)));
	}

	@Test
	public void withinALetterPinyinOrdersAndTheSameFirstCharacterStaysTogether() {
		// 按拼音：李四 < 理想 < 李小龙 < 刘备；同一个字开头的（李四、李小龙）再排到一起
		assertEquals(Arrays.asList("[L]", "李四", "李小龙", "理想", "刘备"),
				rows(contact("刘备", "", 0), contact("李小龙", "", 0), contact("理想", "", 0), contact("李四", "", 0)));
	}
}
