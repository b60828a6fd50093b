package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 相册交回一张选中的图，裁剪界面把结果写到它要的文件 */
	static byte[] pickAvatar(Activity detail) throws Exception {
		detail.findViewById(R.id.icon_layout).performClick();
		MeSteps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.select_in_piture));
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(detail.getCacheDir(), "picked.png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (OutputStream o = new FileOutputStream(picked)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picked.toPath(), out.toPath());
		byte[] sent = Files.readAllBytes(out.toPath());
		shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, null);
		StartApp.settle();
		return sent;
	}

	@Test
	public void nameAreaAvatarAndPhoneReachBackendAndMeTab() throws Exception {
		Activity main = MeSteps.meTab();
		Activity detail = ContactsSteps.tap(main, R.id.user_detail_layout);

		Activity name = ContactsSteps.tap(detail, R.id.name_layout);
		AccountSteps.type(name, R.id.input_edittext, "李四");
		name.findViewById(R.id.send_btn).performClick();
		AccountSteps.confirmDialog();
		MeSteps.back(name, detail);
		assertEquals("李四", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());

		Activity area = ContactsSteps.tap(detail, R.id.area_layout);
		MeSteps.tap(area, "中国");
		Activity province = StartApp.next(area);
		MeSteps.tap(province, "北京");
		Activity city = StartApp.next(province);
		// 连点两次“海淀区”：第一次已存到后台、回答还没到时又点一次，存的仍是“北京 海淀区”
		View haidian = (View) MeSteps.text(city, "海淀区").getParent();
		haidian.performClick();
		for (int i = 0; i < 100 && !"北京 海淀区".equals(Host.user(AccountSteps.PHONE).optString("area")); i++) Thread.sleep(50);
		haidian.performClick();
		StartApp.settle();
		detail = StartApp.next(city);
		assertEquals("北京 海淀区", ((TextView) detail.findViewById(R.id.area_text)).getText().toString());

		byte[] avatar = pickAvatar(detail);

		Activity phones = ContactsSteps.tap(detail, R.id.mobile_phone_layout);
		MeSteps.tap(phones, phones.getString(R.string.add_phone_title));
		Activity add = StartApp.next(phones);
		AccountSteps.type(add, R.id.phone_num_text, "13900000009");
		add.findViewById(R.id.save_change_btn).performClick();
		StartApp.settle();
		MeSteps.back(add, phones);
		assertTrue(MeSteps.text(phones, "13900000009") != null);

		JSONObject user = Host.user(AccountSteps.PHONE);
		assertEquals("李四", user.getString("username"));
		assertEquals("北京 海淀区", user.getString("area"));
		assertArrayEquals(avatar, Host.res(user.getString("image")));
		assertTrue(user.getJSONArray("phones").toString().contains("13900000009"));

		MeSteps.back(phones, detail);
		MeSteps.back(detail, main);
		assertEquals("李四", ((TextView) main.findViewById(R.id.user_name_text)).getText().toString());
	}
}
