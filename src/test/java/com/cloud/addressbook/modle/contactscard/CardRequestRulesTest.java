package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 名片申请的规则：从申请人的名片上交换；放着不理的申请留着，再看时不再标新；向已向我申请的人申请即交换；重复申请只留一条 */
@RunWith(RobolectricTestRunner.class)
public class CardRequestRulesTest {

	/**
	 * Runs after each test, even a failing one.
	 */
	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void exchangeFromTheCardAndLeaveTheOther() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		String wang = Host.addUser(ContactsSteps.WANG_ACCOUNT, "王五", "wang123"), li = Host.addUser(FriendsSteps.LI, "李四", "li1234");
		Host.apply(wang, AccountSteps.PHONE, "我是王五");
		Host.apply(li, AccountSteps.PHONE, "我是李四");
		Activity cards = FriendsSteps.newCards(ContactsSteps.openContacts(main));
		// Two rows, one per request, both marked new before either is handled.
		assertEquals(2, FriendsSteps.texts(cards, R.id.smlw_listview, R.id.iv_apply_state).size());

		FriendsSteps.tapRow(cards, R.id.smlw_listview, FriendsSteps.row(cards, R.id.smlw_listview, R.id.name, "王五"));
		Activity card = StartApp.next(cards);
		assertEquals("王五", ((TextView) card.findViewById(R.id.name_tv)).getText().toString());
		assertEquals(card.getString(R.string.s1_exchange_card), ((TextView) card.findViewById(R.id.panel_left_btn)).getText().toString());
		// On a card opened from a request, the left button offers an exchange. After the click the
		// same button offers a message, so the exchange finishes without leaving the card.
		card.findViewById(R.id.panel_left_btn).performClick();
		StartApp.settle();
		assertEquals(card.getString(R.string.s1_send_message), ((TextView) card.findViewById(R.id.panel_left_btn)).getText().toString());
		// Hands the card's result code and intent to the request list, as a return from the card
		// would. The button check below reads the list after this.
		shadowOf(cards).receiveResult(card.getIntent(), shadowOf(card).getResultCode(),
				shadowOf(card).getResultIntent());
		StartApp.settle();
		// Only one add-button text is on the list, and it reads "already added".
		assertEquals(Arrays.asList(cards.getString(R.string.already_added)), FriendsSteps.texts(cards, R.id.smlw_listview, R.id.btn_add));
		// The new contact's cid is Wang Wu's user id as returned by Host.addUser.
		assertEquals(wang, FriendsSteps.contact(AccountSteps.PHONE, "王五").getString("cid"));

		// 李四的申请放着不理：再进来时还在、仍可接收，只是不再标新
		cards = FriendsSteps.newCards(main);
		// The list is reopened from the main screen, so this row is built fresh.
		View row = FriendsSteps.row(cards, R.id.smlw_listview, R.id.name, "李四");
		assertEquals(View.GONE, row.findViewById(R.id.iv_apply_state).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.give_button).getVisibility());
		// Index 1 is Li Si's request, the second one applied. It keeps state 1, the same state a
		// fresh pending request has below.
		assertEquals(1, Host.applies(AccountSteps.PHONE).getJSONObject(1).getInt("state"));
	}

	@Test
	public void askingSomeoneWhoAskedMeExchangesAtOnce() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(AccountSteps.register()));
		Host.apply(Host.addUser(ContactsSteps.WANG_ACCOUNT, "王五", "wang123"), AccountSteps.PHONE, "我是王五");
		Host.addUser(FriendsSteps.ZHAO, "赵六", "pw1234");
		request(main, "王五", "你好");
		assertEquals(main.getString(R.string.add_friend_success), ShadowToast.getTextOfLatestToast());
		// Wang Wu's request is my only one, at index 0. State 4 is what it holds once asking him
		// back has exchanged cards at once.
		assertEquals(4, Host.applies(AccountSteps.PHONE).getJSONObject(0).getInt("state"));
		// No request of mine reaches Wang Wu's account, because the exchange happened in its
		// place.
		assertEquals(0, Host.applies(ContactsSteps.WANG_ACCOUNT).length());
		assertEquals(Host.user(ContactsSteps.WANG_ACCOUNT).getString("id"), FriendsSteps.contact(AccountSteps.PHONE, "王五").getString("cid"));

		// 向赵六申请两次：只留一条待处理的，附言是后一次的
		request(main, "赵六", "第一次");
		// The second request replaces the first rather than adding a row.
		request(main, "赵六", "第二次");
		JSONArray toZhao = Host.applies(FriendsSteps.ZHAO);
		// The three values are joined into one string so a single failure shows all of them.
		assertEquals("1 第二次 1", toZhao.length() + " " + toZhao.getJSONObject(0).getString("postscript") + " " + toZhao.getJSONObject(0).getInt("state"));
	}

	/** 找人 → 名字 → 名片 → 添加名片，附言 postscript 发出 */
	private static void request(Activity main, String name, String postscript) throws Exception {
		// Opens the first search result, so name must bring up the intended person first.
		Activity s = FriendsSteps.findPeople(main);
		FriendsSteps.search(s, name);
		Activity card = FriendsSteps.openResult(s, 0);
		card.findViewById(R.id.panel_left_btn).performClick();
		Activity add = StartApp.next(card);
		AccountSteps.type(add, R.id.input_edittext, postscript);
		add.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
	}
}
