package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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

/** 好友推荐列出好友的好友和共同好友数，新的带标记；申请了的、左滑忽略的不再推荐，看过的下次不再标新 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RecommendJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void friendsOfFriendsAreRecommended() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		String wang = Host.user(ContactsSteps.WANG_ACCOUNT).getString("id");
		// Each new user applies to Wang and Wang accepts, so each becomes a friend of a friend,
		// with Wang as the one shared friend behind "1个共同好友".
		String[][] people = { { FriendsSteps.ZHAO, "赵六" }, { "13600000005", "孙七" }, { "13600000006", "周八" } };
		for (String[] p : people) Host.accept(wang, Host.apply(Host.addUser(p[0], p[1], "pw1234"), ContactsSteps.WANG_ACCOUNT, "你好"));
		Activity rec = open(main);
		// The tall screen qualifier is needed because rows are read from the list's child views,
		// and a list only builds views for rows that fit.
		assertEquals(Arrays.asList("赵六", "孙七", "周八"), FriendsSteps.texts(rec, R.id.recommend_lv, R.id.name_tv));
		assertEquals(Arrays.asList("1个共同好友", "1个共同好友", "1个共同好友"), FriendsSteps.texts(rec, R.id.recommend_lv, R.id.third_line_tv));
		// On the first open every recommendation carries the new mark.
		assertEquals(3, FriendsSteps.texts(rec, R.id.recommend_lv, R.id.iv_note).size());
		FriendsSteps.row(rec, R.id.recommend_lv, R.id.name_tv, "赵六").findViewById(R.id.btn_add).performClick();
		Activity add = StartApp.next(rec);
		add.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		// Robolectric does not deliver a finished activity's result by itself. The list below
		// drops 赵六 only after this result arrives.
		shadowOf(rec).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		StartApp.settle();
		assertEquals(Arrays.asList("孙七", "周八"), FriendsSteps.texts(rec, R.id.recommend_lv, R.id.name_tv));
		// Sending the request left exactly one application with 赵六.
		assertEquals(1, Host.applies(FriendsSteps.ZHAO).length());
		FriendsSteps.swipe(rec, R.id.recommend_lv, FriendsSteps.row(rec, R.id.recommend_lv, R.id.name_tv, "孙七"), R.string.s1_ignore);
		assertEquals(Arrays.asList("周八"), FriendsSteps.texts(rec, R.id.recommend_lv, R.id.name_tv));

		// Reopening checks that requested and ignored people stay out, and that rows seen once
		// lose the new mark.
		rec = open(main);
		assertEquals(Arrays.asList("周八"), FriendsSteps.texts(rec, R.id.recommend_lv, R.id.name_tv));
		assertEquals(0, FriendsSteps.texts(rec, R.id.recommend_lv, R.id.iv_note).size());
	}

	/** 通讯录页头部的“好友推荐” */
	private static Activity open(Activity main) throws Exception {
		main.findViewById(R.id.friend_recommend_ibtn).performClick();
		return StartApp.next(main);
	}
}
