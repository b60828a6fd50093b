package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TagsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 标签区里标签 name 的赞数 */
	static String count(Activity a, String name) {
		// The like count is found through the parent of the tag's name text, so the name and its
		// text_up count must stay in the same parent view.
		View tag = (View) MeSteps.text(a.findViewById(R.id.tag_layout), name).getParent();
		return ((TextView) tag.findViewById(R.id.text_up)).getText().toString();
	}

	@Test
	public void addTagsSeeAnotherAccountsLikeDeleteOne() throws Exception {
		Activity main = MeSteps.meTab();
		for (String name : new String[] { "同事", "靠谱" }) {
			MeSteps.tap(main, main.getString(R.string.add_tag_text));
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText(name);
			AccountSteps.confirmDialog();
		}
		// A tag the owner has just added already shows one like.
		assertEquals("1", count(main, "同事"));
		// 还没有别人点过赞：标签管理页照样列出自己的标签
		Activity tags = ContactsSteps.tap(main, R.id.tag_textview);
		assertEquals(View.VISIBLE, tags.findViewById(R.id.xListView).getVisibility());
		assertNotNull(MeSteps.text(tags, "靠谱"));
		MeSteps.back(tags, main);
		String other = Host.addUser("13800000002", "王五", "x");
		// One like from another account raises the count to 2, both on the profile card and on the
		// Me tab.
		Host.clickTag(other, AccountSteps.PHONE, "同事");
		Activity card = ContactsSteps.tap(main, R.id.image_left_button);
		assertEquals("2", count(card, "同事"));
		MeSteps.back(card, main);
		assertEquals("2", count(main, "同事"));

		tags = ContactsSteps.tap(main, R.id.tag_textview);
		assertNotNull(MeSteps.text(tags, "王五"));
		MeSteps.tap(tags, "靠谱");
		// right_layout deletes the tag selected just before, once the dialog is confirmed.
		tags.findViewById(R.id.right_layout).performClick();
		AccountSteps.confirmDialog();
		MeSteps.back(tags, main);
		assertNull(MeSteps.text(main.findViewById(R.id.tag_layout), "靠谱"));
		// The deletion must reach the host as well: only "同事" is left in the stored labels.
		JSONArray labels = Host.user(AccountSteps.PHONE).getJSONArray("labels");
		assertEquals(1, labels.length());
		assertEquals("同事", labels.getJSONObject(0).getString("name"));
	}
}
