package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.cloud.addressbook.R;
import com.cloud.addressbook.base.adapter.BaseSwipeViewAdapter;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.contactscard.AddFriendActivity;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 几个人在同一处输入同一串数字面对面建群，轮询陆续带来群里的人；向其中一人申请名片；清除信息退出 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GroupExchangeJobTest {

	// 定位给出的地点（经度、纬度）
	private static final double X = 116.3102, Y = 39.9922;

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void sameNumberNearbyMakesOneGroup() throws Exception {
		Host.start();
		String zhao = Host.addUser("13900000009", "赵敏", "zm1234"), qian = Host.addUser("13900000008", "钱七", "qq1234");
		// X is longitude and Y is latitude, in Host's order.
		Host.group(zhao, "246810", X, Y);
		Activity main = ToolsSteps.main(AccountSteps.register());
		Activity group = ToolsSteps.tool(main, R.id.group_change_card_layout);
		assertTrue(group instanceof GroupChangeCardActivity);

		GridView keys = (GridView) group.findViewById(R.id.digits_gv);
		// '0' is grid position 10, and any other digit d is at position d - '1'.
		for (char d : "246810".toCharArray()) keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		StartApp.settle();
		// 输完六位先定位，拿到位置才去找群
		assertEquals(Arrays.asList(), names(group));
		// AMapLocation takes latitude first, so Y comes before X.
		LocationManagerProxy.deliver(new AMapLocation(Y, X, "北京", "海淀区", 0));
		StartApp.settle();
		assertEquals(Arrays.asList("张三", "赵敏"), names(group));

		// 钱七随后输入同一串数字，下一次轮询（5 秒）带来他
		Host.group(qian, "246810", X + 0.0001, Y);
		// This advances exactly one 5 s poll. The new member stands 0.0001° of longitude away and
		// still counts as the same place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StartApp.settle();
		assertEquals(Arrays.asList("钱七", "张三", "赵敏"), names(group));

		ViewGroup list = (ViewGroup) group.findViewById(R.id.contact_icon_gv);
		// Grid child indexes are not names() positions, because names() drops children whose
		// contacts_layout is hidden.
		list.getChildAt(1).findViewById(R.id.btn_add).performClick();
		StartApp.settle();
		Activity add = StartApp.next(group);
		assertTrue(add instanceof AddFriendActivity);
		assertEquals(qian, ((ContactBean) add.getIntent().getSerializableExtra(BaseSwipeViewAdapter.getIntentValueTag())).getCid());

		// 清除信息并退出：后台的群里只剩两人
		group.findViewById(R.id.left_button).performClick();
		// Cleaning info and exiting finishes the screen at once.
		SafeSteps.tapInDialog(group.getString(R.string.clean_info_and_exit));
		assertTrue(group.isFinishing());
		// The member array the host returns for this code now has 2 entries, because the user who
		// cleaned out is gone.
		JSONArray left = Host.group(zhao, "246810", X, Y);
		assertEquals(2, left.length());
	}

	/** 群成员列表里各人的名字（按字母排） */
	static List<String> names(Activity group) {
		// Only children with a visible contacts_layout are collected. The order is the grid's own;
		// nothing is sorted here.
		List<String> names = new ArrayList<String>();
		ViewGroup list = (ViewGroup) group.findViewById(R.id.contact_icon_gv);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.contacts_layout);
			if (row.getVisibility() == View.VISIBLE) names.add(((TextView) row.findViewById(R.id.name_textView)).getText().toString());
		}
		return names;
	}
}
