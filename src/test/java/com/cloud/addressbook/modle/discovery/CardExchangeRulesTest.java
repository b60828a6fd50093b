package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.main.ui.AccountSteps;
import com.cloud.addressbook.modle.mine.SafeSteps;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 当面换名片的规则：只收到附近同时递出的名片，没有时可再递一次；保留信息退出的群再进来时接着轮询，退出的人从列表消失 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CardExchangeRulesTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void onlyNearbyHandOutsAreReceived() throws Exception {
		Host.start();
		String zhao = Host.addUser("13900000009", "赵敏", "zm1234");
		// The hand-out screen is opened from the discovery page.
		Activity handout = ToolsSteps.tool(ToolsSteps.main(AccountSteps.register()), R.id.rl_handout_card);
		// Host.handOut takes longitude first and latitude second. AMapLocation, in handOut(),
		// takes latitude first.
		Host.handOut(zhao, 116.4074, 39.9042);// 十公里外
		handOut(handout);
		// This advances the main looper 12 s so the search runs out with nothing found. Before
		// that, the result line and the retry link are not shown yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));// 雷达搜完
		StartApp.settle();
		assertEquals("已收到0张名片", ((TextView) handout.findViewById(R.id.result_tv)).getText().toString());
		View notFound = handout.findViewById(R.id.handout_notfound_tv);
		assertEquals(View.VISIBLE, notFound.getVisibility());

		notFound.performClick();// 再递一次，这回赵敏就在旁边
		StartApp.settle();
		Host.handOut(zhao, 116.3101, 39.9921);
		handOut(handout);
		ListView list = (ListView) handout.findViewById(R.id.card_list_lv);
		assertEquals("赵敏", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name_tv)).getText().toString());
	}

	/** 把名片拖上去递出，定位给出中关村一处 */
	private static void handOut(Activity handout) throws Exception {
		View card = handout.findViewById(R.id.card_icon_iv);
		// The drag distance is the swipe target's top minus the card's top, so the card's top ends
		// where the target's top is.
		ToolsSteps.drag(card, handout.findViewById(R.id.swipe_up_iv).getTop() - card.getTop());
		LocationManagerProxy.deliver(new AMapLocation(39.9922, 116.3102, "北京", "海淀区", 0));
		StartApp.settle();
	}

	@Test
	public void aKeptGroupResumesAndDropsWhoLeft() throws Exception {
		Host.start();
		String zhao = Host.addUser("13900000009", "赵敏", "zm1234");
		Host.group(zhao, "135790", 116.4166, 40.034669);
		Activity main = ToolsSteps.main(AccountSteps.register());
		Activity group = ToolsSteps.tool(main, R.id.group_change_card_layout);
		GridView keys = (GridView) group.findViewById(R.id.digits_gv);
		// Keypad grid positions: '1'..'9' are 0..8 and '0' is 10. For example, '3' is position 2.
		for (char d : "135790".toCharArray()) keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		LocationManagerProxy.deliver(new AMapLocation(40.034669, 116.4166, "北京", "海淀区", 0));
		StartApp.settle();
		group.findViewById(R.id.left_button).performClick();
		// Keeping info on exit is what makes the group resume with its digits and members when the
		// screen is opened again.
		SafeSteps.tapInDialog(group.getString(R.string.keep_info_and_exit));

		group = ToolsSteps.tool(main, R.id.group_change_card_layout);
		ViewGroup digits = (ViewGroup) group.findViewById(R.id.digits_holder_ll);
		StringBuilder code = new StringBuilder();
		// The code is shown one digit per child view and is rebuilt here from them.
		for (int i = 0; i < digits.getChildCount(); i++) code.append(((TextView) digits.getChildAt(i)).getText());
		assertEquals("135790", code.toString());
		assertEquals(Arrays.asList("张三", "赵敏"), GroupExchangeJobTest.names(group));

		// A null code with zero coordinates takes that user out of the group. The next 5 s poll
		// then drops them from the list.
		Host.group(zhao, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StartApp.settle();
		assertEquals(Collections.singletonList("张三"), GroupExchangeJobTest.names(group));
	}
}
