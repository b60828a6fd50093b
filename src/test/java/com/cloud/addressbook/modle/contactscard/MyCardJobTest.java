package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;
import com.cloud.addressbook.modle.mine.QRCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCardJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 名片页和二维码页里的二维码图：后台为用户号画的 168×168 图，左上角是黑的定位块 */
	private static void assertQr(Activity a) {
		LinearLayout qr = (LinearLayout) a.findViewById(R.id.qr_layout);
		ImageView image = (ImageView) qr.getChildAt(qr.getChildCount() - 1);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(168, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(0xff000000, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2));
	}

	@Test
	public void cardAndQrShowProfileAndShareToCloud() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Activity card = ContactsSteps.tap(main, R.id.image_left_button);
		assertEquals("张三", ((TextView) card.findViewById(R.id.name_tv)).getText().toString());
		assertTrue(((TextView) card.findViewById(R.id.number_text)).getText().toString().contains(AccountSteps.PHONE));
		assertQr(card);
		card.findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_icon).performClick();
		Activity share = StartApp.next(card);
		assertTrue(share instanceof ShareContactActivity);
		assertEquals(AccountSteps.PHONE, ((UserBean) share.getIntent().getSerializableExtra(((ShareContactActivity) share).getIntentValueTag())).getMobile().split(" ")[1]);

		Activity qr = ContactsSteps.tap(MeSteps.meTab(main), R.id.qr_code);
		assertTrue(qr instanceof QRCodeActivity);
		assertEquals("张三", ((TextView) qr.findViewById(R.id.name)).getText().toString());
		assertQr(qr);
	}
}
