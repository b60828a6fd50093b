package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 大师统计页从登录配置给的地址（后台替身）载入，页里的分享链接弹出分享方式，分享到云信打开会话选择 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void pageLoadsFromTheStandInAndItsShareLinkShares() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Activity stats = ToolsSteps.tool(main, R.id.rl_master_statistics);
		assertTrue(stats instanceof AppMasterCalculationActivity);
		WebView web = (WebView) stats.findViewById(R.id.master_wv);
		String id = Host.user(AccountSteps.PHONE).getString("id"), url = shadowOf(web).getLastLoadedUrl();
		// The page address carries the user's id, and myid is left empty.
		assertEquals("http://127.0.0.1:18080/daren/index.php?type=1&id=" + id + "&myid=", url);

		// 网页视图取到的页面：通讯录的统计和分享链接
		String page = new String(SafeSteps.fetch(url), StandardCharsets.UTF_8);
		String text = "张三的通讯录有3位联系人，其中1位已注册";
		assertTrue(page, page.contains(text));
		// The first href on the page is taken as its share link.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(link.find());

		// 点页里的分享链接：不离开本页，弹出分享方式
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.share_icon).performClick();
		SafeSteps.assertToast(R.string.no_wechat_app);
		// share still refers to the first dialog, so the link must show that same dialog instance
		// again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		assertTrue(share.isShowing());
		share.findViewById(R.id.cloud_icon).performClick();
		StartApp.settle();
		Activity cloud = StartApp.next(stats);
		assertTrue(cloud instanceof ShareSuperContactActivity);
		// The share screen gets the page's statistics sentence, under the key the activity itself
		// reports.
		assertEquals(text, cloud.getIntent().getStringExtra(((ShareSuperContactActivity) cloud).getIntentValueTag()));
	}
}
