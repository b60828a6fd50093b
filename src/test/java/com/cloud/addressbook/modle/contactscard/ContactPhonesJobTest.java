package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 名片→号码列表：添加号码，点号码设为默认，左滑删除 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactPhonesJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 号码列表上的各号码，默认号码后加 * */
	private static List<String> numbers(Activity manage) {
		// Hidden rows are skipped. A trailing * marks the row whose selected_iv is visible.
		List<String> out = new ArrayList<String>();
		ViewGroup holder = (ViewGroup) manage.findViewById(R.id.to_contact_addtional_ll);
		for (int i = 0; i < holder.getChildCount(); i++) {
			View row = holder.getChildAt(i);
			if (row.getVisibility() != View.VISIBLE) continue;
			boolean fav = row.findViewById(R.id.selected_iv).getVisibility() == View.VISIBLE;
			out.add(((TextView) row.findViewById(R.id.phone_number_tv)).getText() + (fav ? "*" : ""));
		}
		return out;
	}

	/**
	 * Each row is a SwipeLayout. Its surface is the tappable face, and delete_tv sits beneath it.
	 */
	private static SwipeLayout row(Activity manage, int i) {
		return (SwipeLayout) ((ViewGroup) manage.findViewById(R.id.to_contact_addtional_ll)).getChildAt(i);
	}

	@Test
	public void addsSetsDefaultAndDeletesNumbers() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Activity card = ContactsSteps.card(main, "陈晨"), manage = ContactsSteps.tap(card, R.id.phone_title_tv);
		assertEquals(Arrays.asList("13700000001"), numbers(manage));

		Activity add = ContactsSteps.tap(manage, R.id.add_more_ll);
		AccountSteps.type(add, R.id.phone_num_text, "13700000009");
		add.findViewById(R.id.save_change_btn).performClick();
		StartApp.settle();
		ContactsSteps.back(manage, add);
		assertEquals(Arrays.asList("13700000001", "13700000009"), numbers(manage));
		// The host stores the added number with a "+86 " prefix. Flag 0 means neither number is
		// the default yet.
		assertEquals("[13700000001/0, +86 13700000009/0]", phones());

		// 点号码设为默认
		row(manage, 1).getSurfaceView().performClick();
		StartApp.settle();
		assertEquals(Arrays.asList("13700000001", "13700000009*"), numbers(manage));
		assertEquals("[13700000001/0, +86 13700000009/1]", phones());

		// 左滑删除第一个
		row(manage, 0).open(false);
		row(manage, 0).findViewById(R.id.delete_tv).performClick();
		StartApp.settle();
		assertEquals(Arrays.asList("13700000009*"), numbers(manage));
		assertEquals("[+86 13700000009/1]", phones());

		// 再加一个带区号的座机，设为默认；按返回键回到名片，再回到列表：列表和搜索用新号码
		add = ContactsSteps.tap(manage, R.id.add_more_ll);
		AccountSteps.type(add, R.id.phone_num_text, "02155556666");
		add.findViewById(R.id.save_change_btn).performClick();
		StartApp.settle();
		ContactsSteps.back(manage, add);
		// The landline becomes the default and the mobile's flag drops to 0, so only one number
		// holds flag 1.
		row(manage, 1).getSurfaceView().performClick();
		StartApp.settle();
		assertEquals("[+86 13700000009/0, +86 02155556666/1]", phones());
		// fphone is the second entry's formatted number, with the area code kept.
		assertEquals("+86 02155556666", ContactCardJobTest.record(AccountSteps.PHONE, "陈晨").getJSONArray("phones").getJSONObject(1).getString("fphone"));
		// A down and an up event together make one back key press.
		manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ContactsSteps.back(card, manage);
		ContactsSteps.back(main, card);
		// The list shows 13700000009 and no longer shows the deleted 13700000001.
		assertTrue(ContactsSteps.texts(main).containsAll(Arrays.asList("陈晨", "13700000009")));
		assertFalse(ContactsSteps.texts(main).contains("13700000001"));
		Activity search = ContactsSteps.tap(main, R.id.search_layout);
		// "55666" matches the middle of 02155556666.
		AccountSteps.type(search, R.id.input_box_et, "55666");
		StartApp.settle();
		assertTrue(ContactsSteps.texts(search).containsAll(Arrays.asList("陈晨", "02155556666")));
		// The deleted number no longer finds anyone.
		AccountSteps.type(search, R.id.input_box_et, "13700000001");
		StartApp.settle();
		assertTrue(ContactsSteps.texts(search).contains(search.getString(R.string.a2_search_no_result)));
	}

	/** 后台记录里陈晨的号码/flag */
	private static String phones() throws Exception {
		JSONArray p = ContactCardJobTest.record(AccountSteps.PHONE, "陈晨").getJSONArray("phones");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < p.length(); i++) out.add(p.getJSONObject(i).getString("phone") + "/" + p.getJSONObject(i).getInt("flag"));
		return out.toString();
	}
}
