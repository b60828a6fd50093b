package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartToGuideTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void freshInstallShowsGuideWhoseLastPageLeadsToEntrance() throws Exception {
		Activity splash = StartApp.launch();
		assertTrue(splash instanceof WellComeActivity);
		Activity guide = StartApp.next(splash);
		assertTrue(guide instanceof GuidanceActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidance_pg);
		View start = guide.findViewById(R.id.start_btn);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(5);
		StartApp.settle();
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(StartApp.next(guide) instanceof FirstUseEntranceActivity);
	}
}
