package com.cloud.addressbook.modle.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		// There are six pages, and the start button appears only on the last one, index 5.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(View.INVISIBLE, start.getVisibility());
		pager.setCurrentItem(5);
		// Settle so the page-change callback runs before visibility is checked.
		StartApp.settle();
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(StartApp.next(guide) instanceof FirstUseEntranceActivity);
	}

	/** 运营发布了比本机新的强制更新：启动页弹出新版本，只能“立即更新”，点了在启动页上下载安装包并显示进度，不进应用 */
	@Test
	public void forcedUpdateDownloadsWithProgressOnTheSplash() throws Exception {
		// Start the host before launching so the splash's version check sees the release.
		Host.start();
		// A 20 KB package marked forced, so progress ends at 100 and the text reads 20KB/20KB.
		Host.release("1.1", "修复已知问题", new byte[20 * 1024], true);
		Activity splash = StartApp.launch();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(R.id.sub_title_left_tv)).getText().toString().startsWith("版本：1.1"));
		assertEquals("更新内容：\n修复已知问题", ((TextView) d.findViewById(R.id.content_text)).getText().toString());
		// Forced update: the two-button row is hidden, leaving only the update button.
		assertEquals(View.GONE, d.findViewById(R.id.tow_button_layout).getVisibility());
		d.findViewById(R.id.one_button).performClick();
		StartApp.settle();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.download_layout).getVisibility());
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.data_pb)).getProgress());
		assertEquals("已下载20KB/20KB", ((TextView) splash.findViewById(R.id.data_detail_text)).getText().toString());
		// No next screen opens; the app stays on the splash after downloading.
		assertNull(StartApp.next(splash));
	}
}
