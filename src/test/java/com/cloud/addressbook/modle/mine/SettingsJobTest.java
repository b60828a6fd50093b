package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.main.ui.AppProtocolActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	@Test
	public void updateCheckAboutAndFeedbackReachTheBackend() throws Exception {
		Activity settings = SafeSteps.settings(AccountSteps.profile(AccountSteps.register()));
		assertTrue(settings instanceof MoreSettingsActivity);
		ContactsSteps.tap(settings, R.id.check_update_layout);
		// With no release published, the backend reports that no update is needed.
		SafeSteps.assertToast(R.string.no_need_to_update);

		Activity about = ContactsSteps.tap(settings, R.id.about_app_layout);
		assertTrue(about instanceof AboutUsActivity);
		Activity intro = ContactsSteps.tap(about, R.id.ll_introduce_fun);
		assertTrue(intro instanceof AppProtocolActivity);
		assertEquals(SafeSteps.str(R.string.about), ((TextView) intro.findViewById(R.id.title_textView)).getText().toString());
		assertTrue(SafeSteps.page(intro).contains("<h1>云通讯录</h1>"));// 登录配置的 about_us 页
		assertTrue(SafeSteps.page(ContactsSteps.tap(about, R.id.personal_settings)).contains("<h1>用户协议</h1>"));// 服务条款：service_rule 页

		Activity feedback = ContactsSteps.tap(about, R.id.feed_back_layout);
		AccountSteps.type(feedback, R.id.input_edittext, "通讯录同步很好用");
		ContactsSteps.tap(feedback, R.id.send_btn);
		SafeSteps.assertToast(R.string.send_succ);
		assertTrue(feedback.isFinishing());
		// Expects this feedback to be the first one stored.
		JSONObject f = Host.feedback().get(0);
		assertEquals("通讯录同步很好用", f.getString("f_info"));
		// The feedback is tied to the sender's user id.
		assertEquals(Host.user(AccountSteps.PHONE).getString("id"), f.getString("u_id"));

		// 运营发布了新版本（非强制）：检查更新弹出它，“立即更新”在本页下载安装包并显示进度
		Host.release("1.1", "修复已知问题", new byte[20 * 1024], false);
		ContactsSteps.tap(settings, R.id.check_update_layout);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(SafeSteps.str(R.string.check_update_hint_title), ((TextView) d.findViewById(R.id.title_text)).getText().toString());
		// The right button starts the download on this page.
		d.findViewById(R.id.dialog_right_button).performClick();
		StartApp.settle();
		// Progress reaches 100 once all bytes arrive. The text shows 20480 / 1024 = 20 KB of 20
		// KB.
		assertEquals(100, ((ProgressBar) settings.findViewById(R.id.data_pb)).getProgress());
		assertEquals("已下载20KB/20KB", ((TextView) settings.findViewById(R.id.data_detail_text)).getText().toString());
	}
}
