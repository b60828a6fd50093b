package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.contactscard.AddFriendActivity;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 人脉圈列出用户公司和学校的圈子及人数；圈子里是其他成员，点开名片，向其中一人申请名片 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SocialCircleJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void companyAndSchoolCirclesListTheirMembers() throws Exception {
		Host.start();
		String zhao = Host.addUser("13900000009", "赵敏", "zm1234"), qian = Host.addUser("13900000008", "钱七", "qq1234");
		String sun = Host.addUser("13900000007", "孙八", "sb1234");
		Activity main = ToolsSteps.main(AccountSteps.register());
		// The user's own id is looked up so their profile can join both circles.
		String me = Host.user(AccountSteps.PHONE).getString("id");
		for (String u : new String[] { me, zhao, qian }) Host.profile(u, "company", "云端科技");
		for (String u : new String[] { me, qian, sun }) Host.profile(u, "educations", school("北京大学", 4));
		// Moving this account to another company keeps the company circle to the user plus two
		// others.
		Host.profile(sun, "company", "别的公司");

		Activity circles = ToolsSteps.tool(main, R.id.circle_layout);
		assertTrue(circles instanceof SocialCircleActivity);
		// The count of 3 includes the user. The member lists below show only the other two.
		assertEquals("3\n云端科技", ((Button) circles.findViewById(R.id.btn_center_circle_5)).getText().toString());
		assertEquals("3\n北京大学", ((Button) circles.findViewById(R.id.btn_center_circle_3)).getText().toString());

		Activity company = tap(circles, R.id.btn_center_circle_5);
		assertTrue(company instanceof CircleDetailActivity);
		assertEquals(Arrays.asList("赵敏", "钱七"), names(company));
		ListView list = (ListView) company.findViewById(R.id.contacts_listView);
		// The first data row, after any headers, opens the first member's card.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity card = StartApp.next(company);
		assertTrue(card instanceof ContactInfoActivity);
		assertEquals(zhao, card.getIntent().getStringExtra("userId"));

		Activity school = tap(circles, R.id.btn_center_circle_3);
		assertEquals(Arrays.asList("钱七", "孙八"), names(school));
		list = (ListView) school.findViewById(R.id.contacts_listView);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);// 学校圈没有公司抬头，第一行就是第一个人
		assertEquals(qian, StartApp.next(school).getIntent().getStringExtra("userId"));
		// The header count plus 1 is the second member row, which holds the third account.
		list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.btn_add).performClick();
		StartApp.settle();
		Activity add = StartApp.next(school);
		assertTrue(add instanceof AddFriendActivity);
		assertEquals(sun, ((ContactBean) add.getIntent().getSerializableExtra(BaseSwipeViewAdapter.getIntentValueTag())).getCid());
	}

	static JSONArray school(String name, int degree) throws Exception {
		// Builds one education entry with institution and degree, in the form stored as the
		// "educations" profile field.
		return new JSONArray().put(new JSONObject().put("institution", name).put("degree", degree));
	}

	private static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		StartApp.settle();
		return StartApp.next(a);
	}

	/** 圈子成员列表里各人的名字 */
	static List<String> names(Activity circle) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) circle.findViewById(R.id.contacts_listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.tv_name);
			// Rows without a tv_name view are skipped.
			if (name != null) names.add(((TextView) name).getText().toString());
		}
		return names;
	}
}
