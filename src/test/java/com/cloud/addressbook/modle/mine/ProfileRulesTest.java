package com.cloud.addressbook.modle.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	@After
	public void tearDown() {
		StartApp.stop();
	}

	private static String note(Activity main) {
		return ((TextView) main.findViewById(R.id.tv_info_comlation_note)).getText().toString();
	}

	/** 完善度：后台按填了的资料项算（12 项），“我”页的提示跟着后台的分数走 */
	@Test
	public void completenessFollowsFilledLines() throws Exception {
		Activity main = MeSteps.meTab();
		Activity detail = ContactsSteps.tap(main, R.id.user_detail_layout);
		// The note is checked after a back cycle, which refreshes the Me page.
		MeSteps.back(detail, main);
		// 16% matches 2 of 12 items filled (2/12 is 16.7, shown as 16). Filling QQ makes 3/12 =
		// 25%.
		assertEquals(main.getString(R.string.user_info_completion_note_1) + "16%" + main.getString(R.string.user_info_completion_note_2), note(main));

		Activity card = ContactsSteps.tap(main, R.id.rl_my_namecard);
		Activity qq = ContactsSteps.tap(card, R.id.qq_layout);
		AccountSteps.type(qq, R.id.input_edittext, "12345");
		qq.findViewById(R.id.send_btn).performClick();
		StartApp.settle();
		// The QQ value is saved without a confirm dialog.
		MeSteps.back(qq, card);
		assertEquals("12345", ((TextView) card.findViewById(R.id.oicq_text)).getText().toString());
		MeSteps.back(card, main);
		assertEquals(main.getString(R.string.user_info_completion_note_1) + "25%" + main.getString(R.string.user_info_completion_note_2), note(main));
	}

	/** 姓名是必填行：空的、没变的、混了符号的都不提交 */
	@Test
	public void nameLineRefusesEmptySameAndMixed() throws Exception {
		Activity detail = ContactsSteps.tap(MeSteps.meTab(), R.id.user_detail_layout);
		Activity name = ContactsSteps.tap(detail, R.id.name_layout);
		// Each case holds an input and the name of the expected toast string: empty, the unchanged
		// registered name, and a name mixed with a symbol.
		String[][] cases = { { "", "please_input_content" }, { "张三", "indentical_name_need_not_change" }, { "张三#1", "input_pure_alert" } };
		for (String[] c : cases) {
			AccountSteps.type(name, R.id.input_edittext, c[0]);
			name.findViewById(R.id.send_btn).performClick();
			StartApp.settle();
			// getIdentifier returns 0 for an unknown name, and getString then throws.
			int id = name.getResources().getIdentifier(c[1], "string", name.getPackageName());
			assertEquals(name.getString(id), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(name.isFinishing());
		// The backend still holds the registered name.
		assertEquals("张三", Host.user(AccountSteps.PHONE).getString("username"));
	}

	/** 标签名不能重复：本地已有的不再提交 */
	@Test
	public void tagNameAddedOnce() throws Exception {
		Activity main = MeSteps.meTab();
		// Adds the same tag twice; the second time it must be refused locally.
		for (int i = 0; i < 2; i++) {
			MeSteps.tap(main, main.getString(R.string.add_tag_text));
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText("老乡");
			AccountSteps.confirmDialog();
		}
		assertEquals(main.getString(R.string.do_not_add_repeat_tag), ShadowToast.getTextOfLatestToast());
		// Only one label reached the backend.
		assertEquals(1, Host.user(AccountSteps.PHONE).getJSONArray("labels").length());
	}
}
