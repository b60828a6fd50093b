package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.bean.UserBean;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;
import com.cloud.addressbook.modle.mine.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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

	/** 名片页和二维码页里的二维码图：扫出来是用户号 */
	private static void assertQr(Activity a) throws Exception {
		LinearLayout qr = (LinearLayout) a.findViewById(R.id.qr_layout);
		// The QR image is the last child of qr_layout.
		ImageView image = (ImageView) qr.getChildAt(qr.getChildCount() - 1);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels fills ARGB ints row by row with a stride equal to the width, which is the
		// layout RGBLuminanceSource reads.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer plus QRCodeReader decode the bitmap the way a scanner would; decode
		// throws NotFoundException when no code is found.
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
		// The code must hold the user code, not the phone number.
		assertEquals(Host.user(AccountSteps.PHONE).getString("usercode"), new QRCodeReader().decode(scanned).getText());
	}

	@Test
	public void cardAndQrShowProfileAndShareToCloud() throws Exception {
		Activity main = AccountSteps.profile(AccountSteps.register());
		Activity card = ContactsSteps.tap(main, R.id.image_left_button);
		assertEquals("张三", ((TextView) card.findViewById(R.id.name_tv)).getText().toString());
		assertTrue(((TextView) card.findViewById(R.id.number_text)).getText().toString().contains(AccountSteps.PHONE));
		assertQr(card);
		card.findViewById(R.id.right_layout).performClick();
		// Sharing opens a dialog, and its cloud_icon leads to ShareContactActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.cloud_icon).performClick();
		Activity share = StartApp.next(card);
		assertTrue(share instanceof ShareContactActivity);
		// The mobile is stored as "prefix number", for example "86 138…"; the part after the space
		// must be the registered phone.
		assertEquals(AccountSteps.PHONE, ((UserBean) share.getIntent().getSerializableExtra(((ShareContactActivity) share).getIntentValueTag())).getMobile().split(" ")[1]);

		Activity qr = ContactsSteps.tap(MeSteps.meTab(main), R.id.qr_code);
		assertTrue(qr instanceof QRCodeActivity);
		assertEquals("张三", ((TextView) qr.findViewById(R.id.name)).getText().toString());
		assertQr(qr);
	}
}
