package com.cloud.addressbook.modle.mine.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkEducationJobTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	/** 公司：输入后从后台的联想里点一项 */
	static void company(Activity add, String typed, String pick) throws Exception {
		Activity company = ContactsSteps.tap(add, R.id.company_holder);
		AccountSteps.type(company, R.id.auto_complete_search_act, typed);
		Thread.sleep(600);// 停顿后才搜
		StartApp.settle();
		MeSteps.tap(company, pick);
		MeSteps.back(company, add);
	}

	/** 时间：弹出年份滚轮，直接确定（去年至今） */
	static void time(Activity add, int layout) throws Exception {
		add.findViewById(layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_date_button).performClick();
	}

	static void save(Activity add, Activity manage) throws Exception {
		add.findViewById(R.id.right_layout).performClick();
		StartApp.settle();
		MeSteps.back(add, manage);
	}

	/** 加工作：公司北京银行，职位客户经理，时间直接确定，保存后回到 manage */
	static void addJob(Activity manage) throws Exception {
		Activity add = ContactsSteps.tap(manage, R.id.left_btn);
		company(add, "北京", "北京银行");
		Activity position = ContactsSteps.tap(add, R.id.position_holder);
		MeSteps.tap(position, "金融");
		MeSteps.tap(position, "银行");
		MeSteps.tap(position, "客户经理");
		MeSteps.back(position, add);
		time(add, R.id.work_time_layout);
		save(add, manage);
	}

	@Test
	public void addEditDeleteJobAndSchool() throws Exception {
		Activity manage = ContactsSteps.tap(MeSteps.meTab(), R.id.btn_my_road);

		addJob(manage);
		assertNotNull(MeSteps.text(manage, "北京银行"));
		assertNotNull(MeSteps.text(manage, "客户经理"));
		JSONObject user = Host.user(AccountSteps.PHONE);
		assertEquals("北京银行", user.getString("company"));

		MeSteps.tap(manage, "北京银行");
		Activity edit = StartApp.next(manage);
		company(edit, "上海", "上海证券");
		save(edit, manage);
		assertNotNull(MeSteps.text(manage, "上海证券"));
		user = Host.user(AccountSteps.PHONE);
		assertEquals(1, user.getJSONArray("jobs").length());
		assertEquals("上海证券", user.getString("company"));

		Activity add = ContactsSteps.tap(manage, R.id.right_btn);
		Activity degree = ContactsSteps.tap(add, R.id.degree_layout);
		MeSteps.tap(degree, "本科");
		Activity school = StartApp.next(degree);
		AccountSteps.type(school, R.id.auto_complete_search_act, "北京大");
		Thread.sleep(600);
		StartApp.settle();
		MeSteps.tap(school, "北京大学");
		time(add, R.id.edu_time_layout);
		save(add, manage);
		assertNotNull(MeSteps.text(manage, "北京大学"));
		assertEquals("北京大学", Host.user(AccountSteps.PHONE).getJSONArray("educations").getJSONObject(0).getString("institution"));

		((android.view.View) MeSteps.text(manage, "北京大学").getParent().getParent()).findViewById(R.id.delete_tv).performClick();
		StartApp.settle();
		assertNull(MeSteps.text(manage, "北京大学"));
		assertEquals(0, Host.user(AccountSteps.PHONE).getJSONArray("educations").length());
	}

	/** 名片页点公司进背景选择：加一条工作，再点加工作又直接返回，按返回键回到名片页，公司一行显示新工作 */
	@Test
	public void jobAddedFromCardShowsOnCard() throws Exception {
		Activity card = ContactsSteps.tap(MeSteps.meTab(), R.id.rl_my_namecard);
		Activity select = ContactsSteps.tap(card, R.id.company_layout);
		addJob(select);
		MeSteps.back(ContactsSteps.tap(select, R.id.left_btn), select);
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MeSteps.back(select, card);
		assertEquals("北京银行", ((TextView) card.findViewById(R.id.company_title_text)).getText().toString());
	}
}
