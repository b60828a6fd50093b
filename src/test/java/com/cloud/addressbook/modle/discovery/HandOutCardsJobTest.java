package com.cloud.addressbook.modle.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactInfoActivity;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 附近的人同时递名片，互相收到对方的名片；名片打开，收到的名片记录可删除 */
@RunWith(RobolectricTestRunner.class)
public class HandOutCardsJobTest {

	@Rule
	public final TestRule app = ToolsSteps.app();

	@Test
	public void twoAccountsHandingOutAtOnceReceiveEachOther() throws Exception {
		Host.start();
		String zhao = Host.addUser("13900000009", "赵敏", "zm1234");
		Host.profile(zhao, "company", "云端科技");
		Host.profile(zhao, "position", "经理");
		Activity main = ToolsSteps.main(AccountSteps.register());
		Activity handout = ToolsSteps.tool(main, R.id.rl_handout_card);
		assertTrue(handout instanceof HandoutCardActivity);

		// 赵敏在旁边递出名片；用户把名片拖上去递出，定位给出同一处
		Host.handOut(zhao, 116.3101, 39.9921);
		View card = handout.findViewById(R.id.card_icon_iv);
		// 先拖过箭头再拖回来松手：名片停在箭头处，大小不变
		int top = handout.findViewById(R.id.swipe_up_iv).getTop(), height = card.getHeight();
		long t = SystemClock.uptimeMillis();
		float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - card.getBottom(), 0));
		assertEquals(top + " " + height, card.getTop() + " " + card.getHeight());
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
		StartApp.settle();
		ToolsSteps.drag(card, handout.findViewById(R.id.swipe_up_iv).getTop() - card.getTop());
		LocationManagerProxy.deliver(new AMapLocation(39.9922, 116.3102, "北京", "海淀区", 0));
		StartApp.settle();
		ListView list = (ListView) handout.findViewById(R.id.card_list_lv);
		assertEquals(1, list.getChildCount());
		assertEquals("赵敏", text(list.getChildAt(0), R.id.contact_name_tv));
		assertEquals("云端科技 经理", text(list.getChildAt(0), R.id.content_tv));
		assertEquals("已收到1张名片", text(handout.getWindow().getDecorView(), R.id.result_tv));

		list.performItemClick(list.getChildAt(0), 0, 0);
		StartApp.settle();
		Activity info = StartApp.next(handout);
		assertTrue(info instanceof ContactInfoActivity);
		assertEquals(zhao, info.getIntent().getStringExtra("userId"));

		// 收到的名片：记着赵敏；删掉后再打开就没有了
		Activity history = tapRight(handout);
		assertTrue(history instanceof CardHistoryActivity);
		ListView rows = (ListView) history.findViewById(R.id.card_list_lv);
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("赵敏", text(row, R.id.username_tv));
		assertEquals("云端科技,经理", text(row, R.id.dicription_tv));
		row.findViewById(R.id.delete_tv).performClick();
		StartApp.settle();
		history.finish();
		history = tapRight(handout);
		assertEquals(View.VISIBLE, history.findViewById(R.id.nodata_layout).getVisibility());
	}

	/** 名片拖上去递出，提示音没放完就离开（界面结束）：提示音放完时不再切到找人的列表 */
	@Test
	public void leavingBeforeTheSoundEnds() throws Exception {
		Host.start();
		Activity main = ToolsSteps.main(AccountSteps.register());
		Activity handout = ToolsSteps.tool(main, R.id.rl_handout_card);
		View card = handout.findViewById(R.id.card_icon_iv);
		long t = SystemClock.uptimeMillis();
		float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
		float up = y + handout.findViewById(R.id.swipe_up_iv).getTop() - card.getTop();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, up, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, up, 0));
		ContactsSteps.destroy(handout);
		StartApp.settle();
		assertEquals(null, handout.findViewById(R.id.card_list_lv));
	}

	private static Activity tapRight(Activity a) throws Exception {
		a.findViewById(R.id.right_button).performClick();
		StartApp.settle();
		return StartApp.next(a);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
