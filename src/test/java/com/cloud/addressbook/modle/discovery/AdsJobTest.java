package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 发现页的广告栏显示后台发布的广告，点开广告到它的网页 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

	/**
	 * Each link is paired by index with the colour of its advert image.
	 */
	private static final String[] LINKS = { "http://127.0.0.1/spring", "http://127.0.0.1/summer" };
	private static final int[] COLORS = { Color.RED, Color.BLUE };

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void bannerShowsTheAdvertsAndAnAdvertOpensItsPage() throws Exception {
		Host.start();
		for (int i = 0; i < LINKS.length; i++) {
			// Each image is a solid colour, so pixel (0,0) tells which advert a page shows.
			Bitmap b = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
			b.eraseColor(COLORS[i]);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
			Host.advert(LINKS[i], png.toByteArray());
		}
		Activity main = AccountSteps.profile(AccountSteps.register());
		main.findViewById(R.id.radio2).performClick();
		StartApp.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_ad_parent).getVisibility());
		// There is one dot per advert.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ll_dot_holder)).getChildCount());

		// 屏上这一页是后台的那张广告图，点开它
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_amad);
		// Page positions can exceed the advert count, so the index wraps. For example, item 5 with
		// 2 adverts gives advert 1.
		int shown = pager.getCurrentItem() % LINKS.length;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView ad = (ImageView) pager.getChildAt(i);
			// Only the page whose left edge equals the pager's scroll offset is on screen.
			if (ad.getLeft() != pager.getScrollX()) continue;
			assertEquals(COLORS[shown], ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0));
			ad.performClick();
		}
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(LINKS[shown], open.getDataString());
	}
}
