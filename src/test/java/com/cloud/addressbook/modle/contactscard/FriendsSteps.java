package com.cloud.addressbook.modle.contactscard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 名片、找人类用例共用的步骤 */
public class FriendsSteps {

	/** 其他人的号码（王五的见 ContactsSteps.WANG_ACCOUNT） */
	public static final String LI = "13700000003", ZHAO = "13600000004";

	/** 通讯录页头部的“新名片” */
	public static Activity newCards(Activity main) throws Exception {
		main.findViewById(R.id.new_card_ibtn).performClick();
		return StartApp.next(main);
	}

	/** 通讯录页头部的“找人”，再点搜索框 */
	public static Activity findPeople(Activity main) throws Exception {
		main.findViewById(R.id.search_people_ibtn).performClick();
		Activity keywords = StartApp.next(main);
		// The keywords page comes first, so the search page is the second activity started.
		keywords.findViewById(R.id.search_layout).performClick();
		return StartApp.next(keywords);
	}

	/** 在搜索框里输入 q，按键盘上的搜索 */
	public static void search(Activity s, String q) throws Exception {
		EditText box = (EditText) s.findViewById(R.id.input_box_et);
		box.setText(q);
		// The search is started with the keyboard's search action, the way a user would start it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StartApp.settle();
	}

	/** 搜索结果：各块的标题，其下各行“名字 第二行” */
	public static List<String> results(Activity s) {
		List<String> out = new ArrayList<String>();
		ViewGroup blocks = (ViewGroup) s.findViewById(R.id.ll_contacts);
		for (int i = 0; i < blocks.getChildCount(); i++) {
			// Every block must have a tv_header and an lv_listview; if either is missing, this
			// throws NullPointerException.
			out.add(((TextView) blocks.getChildAt(i).findViewById(R.id.tv_header)).getText().toString());
			ViewGroup rows = (ViewGroup) blocks.getChildAt(i).findViewById(R.id.lv_listview);
			for (int j = 0; j < rows.getChildCount(); j++) {
				// Only laid-out child views are read, so rows that are not laid out are missed;
				// the tests that use this set a tall screen (h1000dp).
				out.add(((TextView) rows.getChildAt(j).findViewById(R.id.name_text)).getText() + " "
						+ ((TextView) rows.getChildAt(j).findViewById(R.id.company_title_text)).getText());
			}
		}
		return out;
	}

	/** 点搜索结果第一块里的第 i 行，打开其名片 */
	public static Activity openResult(Activity s, int i) throws Exception {
		// Always uses the first block, whatever its header says.
		ViewGroup rows = (ViewGroup) ((ViewGroup) s.findViewById(R.id.ll_contacts)).getChildAt(0).findViewById(R.id.lv_listview);
		rows.getChildAt(i).performClick();
		return StartApp.next(s);
	}

	/** 号码 mobile 的账号云端通讯录里名为 name 的记录 */
	public static JSONObject contact(String mobile, String name) throws Exception {
		JSONArray a = Host.contacts(mobile);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("username").equals(name)) return a.getJSONObject(i);
		}
		// The failure message includes the whole array, to show what the account does hold.
		throw new AssertionError(mobile + " 的通讯录里没有 " + name + "：" + a);
	}

	/** 列表屏上各行里 id 为 textId 的文字（显示着的；不是文字的视图记为空串） */
	public static List<String> texts(Activity a, int listId, int textId) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(textId);
			// Hidden views are skipped, while shown views that are not text count as "" so they
			// keep their place.
			if (t != null && t.isShown()) out.add(t instanceof TextView ? ((TextView) t).getText().toString() : "");
		}
		return out;
	}

	/** 列表屏上含文字 text（在 id 为 textId 的视图里）的那一行 */
	public static View row(Activity a, int listId, int textId, String text) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(textId);
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) return list.getChildAt(i);
		}
		throw new AssertionError("没有这一行：" + text);
	}

	/** 点列表里的一行 */
	public static void tapRow(Activity a, int listId, View row) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		int p = list.getPositionForView(row);
		// getPositionForView gives the adapter position, which can differ from the child index.
		list.performItemClick(row, p, list.getItemIdAtPosition(p));
		StartApp.settle();
	}

	/** 把列表的一行向左滑开，点滑出的菜单项 item（文字的资源 id） */
	public static void swipe(Activity a, int listId, View row, int item) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Starts 10px inside the right edge at mid-row, then moves 200px and 400px left over
		// 100ms.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 400, y, 0));
		StartApp.settle();
		View menu = find((ViewGroup) row, a.getString(item));
		// If the text is absent, find returns null and this throws NullPointerException; a menu
		// that exists but never slid into view fails with the message.
		if (!menu.getGlobalVisibleRect(new Rect())) throw new AssertionError("菜单没有滑出来");
		menu.performClick();
		StartApp.settle();
	}

	/**
	 * Searches depth first for the first TextView whose text equals text exactly, and returns null
	 * if there is none.
	 */
	private static View find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
			View f = v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
			if (f != null) return f;
		}
		return null;
	}
}
