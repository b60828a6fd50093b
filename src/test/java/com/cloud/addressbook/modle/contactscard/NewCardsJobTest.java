package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 别人发来的名片申请亮起“新名片”红点并列出；接收名片后双方互为联系人，滑开删除的申请从后台消失 */
@RunWith(RobolectricTestRunner.class)
public class NewCardsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void requestsShowAndAreAnswered() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		// Both requests exist before contacts are opened, so they are present at the first load.
		String wang = Host.addUser(ContactsSteps.WANG_ACCOUNT, "王五", "wang123"), li = Host.addUser(FriendsSteps.LI, "李四", "li1234");
		Host.apply(wang, AccountSteps.PHONE, "我是王五");
		Host.apply(li, AccountSteps.PHONE, "我是李四");
		ContactsSteps.openContacts(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_card_iv).getVisibility());

		Activity cards = FriendsSteps.newCards(main);
		// The expected order is 李四 then 王五, the reverse of the order the requests were made in.
		assertEquals(Arrays.asList("李四", "王五"), FriendsSteps.texts(cards, R.id.smlw_listview, R.id.name));
		assertEquals(Arrays.asList("我是李四", "我是王五"), FriendsSteps.texts(cards, R.id.smlw_listview, R.id.signature));

		FriendsSteps.row(cards, R.id.smlw_listview, R.id.name, "王五").findViewById(R.id.give_button).performClick();
		StartApp.settle();
		// Only the accepted row shows already_added; texts skips the other row's hidden btn_add.
		assertEquals(Arrays.asList(cards.getString(R.string.already_added)), FriendsSteps.texts(cards, R.id.smlw_listview, R.id.btn_add));
		assertEquals(wang, FriendsSteps.contact(AccountSteps.PHONE, "王五").getString("cid"));
		// Accepting links both ways: each side's contact holds the other's account id as cid.
		assertEquals(Host.user(AccountSteps.PHONE).getString("id"), FriendsSteps.contact(ContactsSteps.WANG_ACCOUNT, "张三").getString("cid"));

		FriendsSteps.swipe(cards, R.id.smlw_listview, FriendsSteps.row(cards, R.id.smlw_listview, R.id.name, "李四"), R.string.delete);
		assertEquals(Arrays.asList("王五"), FriendsSteps.texts(cards, R.id.smlw_listview, R.id.name));
		assertEquals(1, Host.applies(AccountSteps.PHONE).length());
		// The deleted request is gone from the host, not just hidden; the one left is the accepted
		// request, which the host stores with state 4.
		assertEquals(4, Host.applies(AccountSteps.PHONE).getJSONObject(0).getInt("state"));
	}
}
