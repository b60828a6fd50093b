package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 黑名单列出用户拉黑的人，解除后此人离开名单 */
@RunWith(RobolectricTestRunner.class)
public class BlockListJobTest {

	/**
	 * This rule supplies the running app for the test. It is used in place of the StartApp.stop
	 * teardown that the other tests here use.
	 */
	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void blockedPersonListsAndUnblockingRemovesThem() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		// Wang Wu is blocked on the host before the block list is opened, so the single row must
		// come from what the list loads.
		Host.block(AccountSteps.PHONE, ContactsSteps.WANG);
		Activity stop = ToolsSteps.tool(main, R.id.rl_block_list);
		assertTrue(stop instanceof StopListActivity);
		ListView list = (ListView) stop.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("王五", ToolsSteps.text(row, R.id.name));
		// The contact was stored on the phone as "+8613900000002". The row shows it as "86
		// 13900000002".
		assertEquals("86 13900000002", ToolsSteps.text(row, R.id.mobile));
		assertEquals(View.VISIBLE, stop.findViewById(R.id.subtitle_tv).getVisibility());

		row.findViewById(R.id.accept).performClick();
		StartApp.settle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, stop.findViewById(R.id.nodata_layout).getVisibility());
		// Every record in my cloud copy is checked, not only Wang Wu's. optInt gives 0 when
		// "black" is absent, so a record without the field also passes.
		JSONArray cloud = Host.contacts(AccountSteps.PHONE);
		for (int i = 0; i < cloud.length(); i++) {
			assertEquals(0, cloud.getJSONObject(i).optInt("black"));
		}
	}
}
