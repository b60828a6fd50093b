package com.cloud.addressbook.modle.mine.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkEducationRulesTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 工作经历的公司是必填行：没填就不提交，提示填公司 */
	@Test
	public void jobWithoutCompanyRefused() throws Exception {
		Activity manage = ContactsSteps.tap(MeSteps.meTab(), R.id.btn_my_road);
		Activity add = ContactsSteps.tap(manage, R.id.left_btn);
		// Only the time is set, and the company is left empty.
		WorkEducationJobTest.time(add, R.id.work_time_layout);
		add.findViewById(R.id.right_layout).performClick();
		StartApp.settle();
		assertEquals(add.getString(R.string.input_company_name), ShadowToast.getTextOfLatestToast());
		// The page stays open so that the rest of the input is kept.
		assertFalse(add.isFinishing());
		JSONArray jobs = Host.user(AccountSteps.PHONE).optJSONArray("jobs");
		// An absent jobs key and an empty one both count as nothing stored.
		assertTrue(jobs == null || jobs.length() == 0);
	}
}
