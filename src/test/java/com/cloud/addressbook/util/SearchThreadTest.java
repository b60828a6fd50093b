package com.cloud.addressbook.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 本地搜索的匹配：显示名、公司、职位里的片段，号码（去掉国家码）和其他号码里的片段；命中处记下高亮的起止（止不含） */
@RunWith(RobolectricTestRunner.class)
public class SearchThreadTest {

	/**
	 * One search thread serves every search in a test. It is started on first use and stopped in
	 * tearDown.
	 */
	private final SearchThread thread = new SearchThread();
	private List<HeaderNameInter> result;

	@After
	public void tearDown() {
		thread.stopThread();
	}

	private static ContactListBean contact(String name, String bakname, String company, String number, String... phones) {
		ContactListBean c = new ContactListBean();
		c.setName(name);
		c.setBakname(bakname);
		c.setCompany(company);
		c.setNumber(number);
		List<PhoneBean> p = new ArrayList<PhoneBean>();
		for (String n : phones) p.add(new PhoneBean("手机", n, 0));
		c.setPhones(p);
		return c;
	}

	/** 搜 text，结果写作“显示名 命中字段[起, 止]” */
	private List<String> search(String text, ContactListBean... contacts) throws Exception {
		thread.setNameInterfaceList(new ArrayList<HeaderNameInter>(Arrays.asList(contacts)));
		thread.setSearchType(SearchThread.SEARCH_TYEP.SEARCH_INCLUDE_NUMBER);
		// With this set to false, an empty text gives no results.
		thread.setSearchNull(false);
		thread.setGroupSelect(true);
		thread.setOnSearchListener(list -> result = list);
		if (!thread.isAlive()) thread.start();
		// Cleared before each search, so the wait below only ends on this search's answer.
		result = null;
		thread.setSearchContent(text);
		thread.searchRightNow();
		// Waits up to 100 × 20 ms = 2 s and idles the main looper so a result posted to it is
		// delivered. If none comes, result stays null and the loop below throws.
		for (int i = 0; i < 100 && result == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> out = new ArrayList<String>();
		for (HeaderNameInter h : result) {
			ContactListBean c = (ContactListBean) h;
			// A start below 0 means that field had no match.
			int[] n = c.getNameIndexStartAndEnd(), co = c.getCompanyIndexStartAndEnd(), nu = c.getNumberIndexStartAndEnd();
			out.add(c.getShowName() + (n[0] >= 0 ? " 名" + Arrays.toString(n) : "") + (co[0] >= 0 ? " 司" + Arrays.toString(co) : "")
					+ (nu[0] >= 0 ? " 号" + c.getNumber() + Arrays.toString(nu) : ""));
		}
		return out;
	}

	@Test
	public void matchesNamesCompaniesAndNumbers() throws Exception {
		ContactListBean li = contact("李四", "", "云科技", "86 13700000003", "13700000003", "010 6500 0001");
		ContactListBean wang = contact("王五", "老王", "", "+8613900000002", "+8613900000002");
		// 备注名优先于姓名参与匹配
		assertEquals(Arrays.asList("老王 名[0, 1]"), search("老", li, wang));
		// The real name is not searched once a note name is set.
		assertEquals(Arrays.asList(), search("王五", li, wang));
		assertEquals(Arrays.asList("李四 司[1, 3]"), search("科技", li, wang));
		// 号码去掉国家码再比：区间落在去掉后的号码里
		assertEquals(Arrays.asList("老王 号+8613900000002[0, 3]"), search("139", li, wang));
		// 主号码不中时看其他号码，命中的号码成为显示的号码
		assertEquals(Arrays.asList("李四 号010 6500 0001[4, 8]"), search("6500", li, wang));
		assertEquals(Arrays.asList(), search("", li, wang));
	}
}
