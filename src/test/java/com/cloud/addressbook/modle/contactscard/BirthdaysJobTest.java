package com.cloud.addressbook.modle.contactscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.discovery.ToolsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.MeSteps;
import com.cloud.addressbook.util.lunarsolar.Lunar;
import com.cloud.addressbook.util.lunarsolar.LunarSolarConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 给联系人记下阳历、农历生日，列表按剩余天数分段列出；改、删生日，打开星座页 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BirthdaysJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void solarAndLunarBirthdaysListByDaysLeftAndCanBeEditedAndDeleted() throws Exception {
		Activity main = ContactsSteps.openContacts(AccountSteps.profile(ContactsSteps.registerWithContacts()));
		Activity list = ToolsSteps.tool(main, R.id.rl_remind_birthday);
		assertTrue(list instanceof BirthdayListActivity);

		// 陈晨：1990 年的阳历生日，几天后；李四：不带年份的农历生日，十多天后那天的农历月日
		int soon = days(3, false), later = days(soon + 1, false), far = days(10, true);
		// soon is 3 or 4 days out and later one or two after it, so both fall within seven days;
		// far is at least 10, in the three-month group.
		Calendar solar = day(soon);
		// Calendar months are 0-based, hence the +1.
		list = add(list, "陈晨", false, 1990, solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
		Lunar lunar = LunarSolarConverter.solarToLunar(String.format("%tF", day(far)));
		// Year 0 ticks the hide-year box, giving a lunar birthday with no year.
		list = add(list, "李四", true, 0, lunar.lunarMonth, lunar.lunarDay);
		// Uses the birthday's own year, not today's, so a birthday falling after New Year counts
		// the new year's age.
		int age = solar.get(Calendar.YEAR) - 1990;
		// Only the entry saved with a year shows an age.
		assertEquals(Arrays.asList("七天内生日", "陈晨 " + soon + "后过" + age + "岁生日", "三个月生日", "李四 " + far + "后过生日"), rows(list));
		JSONObject chen = cloud("陈晨");
		// %tm and %td zero-pad, giving 1990-MM-DD.
		assertEquals(String.format("1990-%tm-%td", solar, solar), chen.getString("birthday"));
		// 0 for this solar date with a year; the yearless lunar entry gets 3.
		assertEquals(0, chen.getInt("birthflag"));
		assertEquals(3, cloud("李四").getInt("birthflag"));

		// 陈晨的详情：还有几天；星座页载入该星座的运势；把生日改晚一天
		Activity detail = open(list, 1);
		assertEquals(String.valueOf(soon), ((TextView) detail.findViewById(R.id.last_day)).getText().toString());
		String sign = ((TextView) detail.findViewById(R.id.constellation_text)).getText().toString();
		Activity star = ContactsSteps.tap(detail, R.id.ll_star_line);
		// The star page id is the sign's position in constellation_array plus one, so the first
		// sign maps to id 1.
		int index = Arrays.asList(detail.getResources().getStringArray(R.array.constellation_array)).indexOf(sign) + 1;
		assertTrue(index > 0);
		assertEquals("http://127.0.0.1:18080/star/index.php?id=" + index, shadowOf((WebView) star.findViewById(R.id.content_wv)).getLastLoadedUrl());
		Activity edit = ContactsSteps.tap(detail, R.id.right_button);
		Calendar next = day(later);
		pick(edit, false, 1990, next.get(Calendar.MONTH) + 1, next.get(Calendar.DAY_OF_MONTH));
		edit.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		MeSteps.back(edit, detail);
		assertEquals(String.valueOf(later), ((TextView) detail.findViewById(R.id.last_day)).getText().toString());
		assertEquals(String.format("1990-%tm-%td", next, next), cloud("陈晨").getString("birthday"));

		// 在列表里左滑删掉李四的生日
		MeSteps.back(detail, list);
		assertEquals(Arrays.asList("七天内生日", "陈晨 " + later + "后过" + age + "岁生日", "三个月生日", "李四 " + far + "后过生日"), rows(list));
		ViewGroup birthdays = (ViewGroup) list.findViewById(R.id.birthday_list);
		// Child 3 is 李四: header, 陈晨, header, 李四.
		birthdays.getChildAt(3).findViewById(R.id.delete_tv).performClick();
		AccountSteps.confirmDialog();
		// With 李四 gone, the three-month header disappears too; an empty group shows no header.
		assertEquals(Arrays.asList("七天内生日", "陈晨 " + later + "后过" + age + "岁生日"), rows(list));
		// The record stays; only its birthday field is emptied.
		assertEquals("", cloud("李四").getString("birthday"));
	}

	/** from 天后起第一个不是 2 月 29 日（1990 年没有）的日子，或不在农历闰月（选不出）的日子，相隔的天数 */
	private static int days(int from, boolean lunar) {
		Calendar c = day(from);
		// Steps forward one day at a time; a lunar month lasts at most 30 days, which bounds the
		// recursion.
		boolean skip = lunar ? LunarSolarConverter.solarToLunar(String.format("%tF", c)).isleap
				: c.get(Calendar.MONTH) == Calendar.FEBRUARY && c.get(Calendar.DAY_OF_MONTH) == 29;
		return skip ? days(from + 1, lunar) : from;
	}

	/** 今天之后 days 天 */
	private static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		// add rolls over month and year: Dec 30 plus 3 days is Jan 2.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** 列表 → 新建 → 选联系人 → 选生日 → 保存，回到（重新打开的）生日列表 */
	private static Activity add(Activity list, String name, boolean lunar, int year, int month, int day) throws Exception {
		Activity select = ContactsSteps.tap(list, R.id.right_button);
		ViewGroup contacts = (ViewGroup) select.findViewById(R.id.contacts_listView);
		for (int i = 0; i < contacts.getChildCount(); i++) {
			View row = contacts.getChildAt(i);
			// Skips rows whose contacts_layout is hidden, so only a visible contact row with that
			// name is tapped.
			if (row.findViewById(R.id.contacts_layout).getVisibility() == View.VISIBLE && name.equals(ToolsSteps.text(row, R.id.name_textView))) {
				row.performClick();
			}
		}
		StartApp.settle();
		Activity birthday = StartApp.next(select);
		pick(birthday, lunar, year, month, day);
		return ContactsSteps.tap(birthday, R.id.right_button);
	}

	/** 点生日一行，在弹出的选择里定下历法、年（0 为不带年份）、月、日 */
	private static void pick(Activity birthday, boolean lunar, int year, int month, int day) throws Exception {
		birthday.findViewById(R.id.birthday_layout).performClick();
		StartApp.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(lunar ? R.id.lunar_rb : R.id.solar_rb).performClick();
		// Wheels are 0-based: years start at 1901 (1990 is item 89), months and days at 1.
		if (year == 0) d.findViewById(R.id.hide_year_cb).performClick();
		else ((WheelView) d.findViewById(R.id.year)).setCurrentItem(year - 1901);
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(day - 1);
		d.findViewById(R.id.select_date_button).performClick();
		StartApp.settle();
	}

	/** 生日列表第 position 行打开的详情 */
	private static Activity open(Activity list, int position) throws Exception {
		ViewGroup birthdays = (ViewGroup) list.findViewById(R.id.birthday_list);
		View row = birthdays.getChildAt(position).findViewById(R.id.birthday_item_layout);
		((View) row.getParent()).performClick();
		StartApp.settle();
		return StartApp.next(list);
	}

	/** 生日列表各行：分段标题，或“姓名 天数提示” */
	private static List<String> rows(Activity list) {
		List<String> rows = new ArrayList<String>();
		ViewGroup birthdays = (ViewGroup) list.findViewById(R.id.birthday_list);
		for (int i = 0; i < birthdays.getChildCount(); i++) {
			View row = birthdays.getChildAt(i);
			// A visible belong_day_item marks a section header; other rows join name, day count
			// and suffix, e.g. "陈晨 3后过35岁生日".
			rows.add(row.findViewById(R.id.belong_day_item).getVisibility() == View.VISIBLE ? ToolsSteps.text(row, R.id.belong_day)
					: ToolsSteps.text(row, R.id.name_text) + " " + ToolsSteps.text(row, R.id.day) + ToolsSteps.text(row, R.id.has_birthday));
		}
		return rows;
	}

	/** 云端通讯录里名为 name 的记录 */
	private static JSONObject cloud(String name) throws Exception {
		JSONArray a = Host.contacts(AccountSteps.PHONE);
		for (int i = 0; i < a.length(); i++) {
			if (name.equals(a.getJSONObject(i).getString("username"))) return a.getJSONObject(i);
		}
		// null when absent, so a caller chaining getString fails with NullPointerException.
		return null;
	}
}
