package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 找人页给出热门关键字；按公司、名字、号码在后台搜索，结果分“联系人”“已注册用户”两块，多于三人的看更多；空关键字不搜 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FindPeopleJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void findsByCompanyNameAndNumber() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// Four users share one company, one more than a block shows, so the footer has to lead to
		// the full list.
		String[][] people = { { FriendsSteps.ZHAO, "赵六" }, { "13600000005", "孙七" }, { "13600000006", "周八" }, { "13600000007", "吴九" } };
		for (String[] p : people) Host.profile(Host.addUser(p[0], p[1], "pw1234"), "company", "云科技");

		main.findViewById(R.id.search_people_ibtn).performClick();
		Activity keywords = StartApp.next(main);
		// The first chip of the first group must be 云科技, the company the four new users share.
		TextView chip = (TextView) ((ViewGroup) ((ViewGroup) keywords.findViewById(R.id.func_holder)).getChildAt(0)).getChildAt(0);
		assertEquals("云科技", chip.getText().toString());
		chip.performClick();
		Activity s = StartApp.next(keywords);
		// A block shows at most three rows, so 吴九 appears only on the "more" page.
		assertEquals(Arrays.asList("已注册用户", "赵六 云科技", "孙七 云科技", "周八 云科技"), FriendsSteps.results(s));
		s.findViewById(R.id.tv_footer).performClick();
		Activity more = StartApp.next(s);
		assertEquals(Arrays.asList("赵六", "孙七", "周八", "吴九"), FriendsSteps.texts(more, R.id.result_lv, R.id.name_text));

		FriendsSteps.search(s, "王");
		assertEquals(Arrays.asList("联系人", "王五 13900000002"), FriendsSteps.results(s));
		FriendsSteps.search(s, FriendsSteps.ZHAO);
		assertEquals(Arrays.asList("已注册用户", "赵六 " + FriendsSteps.ZHAO), FriendsSteps.results(s));
		FriendsSteps.search(s, "钱");
		// No match gives no blocks at all, and the nodata layout is shown instead.
		assertEquals(Arrays.asList(), FriendsSteps.results(s));
		assertTrue(s.findViewById(R.id.nodata_layout).isShown());

		// 从“已注册用户”块打开第二人申请名片，回来只移除该块的这一行
		Host.addUser("13600000008", "王二", "pw1234");
		Host.addUser("13600000009", "王三", "pw1234");
		FriendsSteps.search(s, "王");
		assertEquals(Arrays.asList("联系人", "王五 13900000002", "已注册用户", "王二 暂无公司和职位信息", "王三 暂无公司和职位信息"), FriendsSteps.results(s));
		((ViewGroup) ((ViewGroup) s.findViewById(R.id.ll_contacts)).getChildAt(1).findViewById(R.id.lv_listview)).getChildAt(1).performClick();
		Activity card = StartApp.next(s);
		card.findViewById(R.id.panel_left_btn).performClick();
		Activity add = StartApp.next(card);
		AccountSteps.type(add, R.id.input_edittext, "我是张三");
		add.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		ContactsSteps.back(card, add);
		card.onBackPressed();
		ContactsSteps.back(s, card);
		// After the request is sent, only 王三 leaves the registered block; the contact block is
		// unchanged.
		assertEquals(Arrays.asList("联系人", "王五 13900000002", "已注册用户", "王二 暂无公司和职位信息"), FriendsSteps.results(s));

		keywords.findViewById(R.id.search_layout).performClick();
		Activity empty = StartApp.next(keywords);
		// An empty keyword runs no search, so the note layout shows and there are no blocks.
		FriendsSteps.search(empty, "");
		assertTrue(empty.findViewById(R.id.note_layout).isShown());
		assertEquals(Arrays.asList(), FriendsSteps.results(empty));
	}
}
