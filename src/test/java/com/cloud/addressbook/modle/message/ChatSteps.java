package com.cloud.addressbook.modle.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.host.Host;
import com.cloud.addressbook.host.StartApp;
import com.cloud.addressbook.modle.contactscard.ContactsSteps;
import com.cloud.addressbook.modle.main.ui.AccountSteps;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 聊天类用例共用的步骤：从启动器进主界面、消息页、会话、聊天界面 */
public class ChatSteps {

	/**
	 * Shadows of every media player created since the last main(). The list is cleared there, so
	 * beeping() never sees a player left over from an earlier test.
	 */
	private static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<ShadowMediaPlayer>();

	/** 注册、填资料、点完首次使用的五张引导图，停在主界面；设备的媒体播放器能放任何声音（提示音、语音消息） */
	public static Activity main() throws Exception {
		return main(AccountSteps.register());
	}

	/** 手机里有陈晨、李四、王五，李四和王五的号码都是别人的账号；注册后停在主界面（通讯录已上传，两人是已注册的联系人） */
	public static Activity mainWithContacts() throws Exception {
		Host.start();
		Host.addUser("13700000003", "李四", "li1234");
		return main(ContactsSteps.registerWithContacts());
	}

	private static Activity main(Activity inputName) throws Exception {
		PLAYERS.clear();
		// Every source reports a 60000 ms duration and no preparation delay. This lets any sound,
		// beep or voice message, be prepared and started at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
		Activity main = AccountSteps.profile(inputName);
		FrameLayout tabs = (FrameLayout) main.findViewById(R.id.main_atb_layout);
		// The first-use guide is the topmost, last child of the tab layout. Five clicks step past
		// its five pages.
		View guide = tabs.getChildAt(tabs.getChildCount() - 1);
		for (int i = 0; i < 5; i++) {
			guide.performClick();
		}
		StartApp.settle();
		return main;
	}

	/** 在 root 里点写着 text 的那一项（点它所在的、能点的那一层） */
	public static void tap(View root, String text) throws Exception {
		View v = ContactsSteps.find(root, text);
		// Climbs from the matched text to the nearest ancestor with a click listener, so the text
		// must sit inside a clickable view.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		StartApp.settle();
	}

	/** root 里写着 text 的那一项中 id 为 id 的视图（从该文字往外找最近的一层） */
	public static View near(View root, String text, int id) {
		View v = ContactsSteps.find(root, text);
		// Climbs outward until a layer contains the id. The first match found is the one nearest
		// the text, not one from another row.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** 群聊设置顶部成员格子后面的“加人”“删人”两格：返回最后第 fromEnd 格（1 为删人，2 为加人） */
	public static View tile(Activity settings, int fromEnd) {
		List<View> tiles = new ArrayList<View>();
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.person_icon_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				tiles.add(row.getChildAt(j));
			}
		}
		// Tiles are flattened row by row, so fromEnd counts back across rows. With 3 members plus
		// the two buttons, fromEnd 2 is tiles.get(3).
		return tiles.get(tiles.size() - fromEnd);
	}

	/** 新消息提示音在响 */
	public static boolean beeping() {
		for (ShadowMediaPlayer p : PLAYERS) {
			if (p.getSourceResId() == R.raw.beep_connected && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
		}
		return false;
	}

	/** 自己的用户 id */
	public static String me() throws Exception {
		return Host.user(AccountSteps.PHONE).getString("id");
	}

	/** 文字消息内容 */
	public static String text(String text) {
		// The text is spliced in without escaping, so it must not contain quotes or backslashes.
		return "{\"color\":0,\"type\":0,\"text\":\"" + text + "\"}";
	}

	/** 点消息标签，返回会话列表 */
	public static ListView messages(Activity main) throws Exception {
		main.findViewById(R.id.radio0).performClick();
		StartApp.settle();
		return (ListView) main.findViewById(R.id.list_view);
	}

	/** 会话列表第 i 个会话那一行（列表前有下拉头和搜索栏两行） */
	public static View row(ListView list, int i) {
		// The pull header and search bar take adapter positions 0 and 1. Subtracting the first
		// visible position maps to a child index, e.g. i 0 unscrolled is child 2. A row scrolled
		// off screen gives null.
		return list.getChildAt(i + 2 - list.getFirstVisiblePosition());
	}

	public static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** 点第 i 个会话，返回打开的聊天界面 */
	public static Activity open(Activity main, ListView list, int i) throws Exception {
		// The adapter position carries the same +2 header offset as row().
		list.performItemClick(row(list, i), i + 2, 0);
		return StartApp.next(main);
	}

	/** 在聊天界面输入文字并点发送 */
	public static void say(Activity chat, String text) throws Exception {
		AccountSteps.type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		StartApp.settle();
	}

	/** 聊天记录列表 */
	public static ListView history(Activity chat) {
		return (ListView) chat.findViewById(R.id.chat_listView);
	}

	/** 聊天记录第 i 条那一行（列表前有下拉头） */
	public static View message(Activity chat, int i) {
		ListView list = history(chat);
		// One pull header, so item i is child i+1 when nothing is scrolled.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** 推进主线程（时钟随之走）直到条件成立，至多 15 秒；不等其他线程空闲 */
	public static void await(Callable<Boolean> done) throws Exception {
		// The deadline is in wall time. The 20 ms sleep lets worker threads run, and each round
		// moves the main looper's clock 100 ms.
		for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("等不到");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** 我 → 设置 → 新消息通知，打开总开关，返回停在该界面的设置 */
	public static Activity notificationsOn(Activity main) throws Exception {
		main.findViewById(R.id.radio3).performClick();
		StartApp.settle();
		main.findViewById(R.id.settings_layout).performClick();
		Activity more = StartApp.next(main);
		more.findViewById(R.id.new_message_setting).performClick();
		Activity setting = StartApp.next(more);
		setting.findViewById(R.id.main_turn).findViewById(R.id.check_button).performClick();
		StartApp.settle();
		return setting;
	}

	/** top 为结果打开、已结束：像系统那样把它的结果交给打开它的 under */
	public static void result(Activity top, Activity under) throws Exception {
		// top's own intent is the request intent, so under must have started it for a result.
		shadowOf(under).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		StartApp.settle();
	}

	/** 消息页右上角的“+”菜单里点文字为 item 的一项 */
	public static void menu(Activity main, int item) throws Exception {
		main.findViewById(R.id.image_right_button).performClick();
		tap(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), main.getString(item));
	}

	/** 像系统结束应用那样依次结束这些界面（主界面结束时断开聊天、清掉内存里的会话），再从启动器进入，返回主界面 */
	public static Activity restart(Activity... open) throws Exception {
		for (Activity a : open) {
			// The instrumentation is read by reflection so each screen runs pause, stop and
			// destroy in that order. Pass the topmost screen first.
			Instrumentation ins = ReflectionHelpers.getField(a, "mInstrumentation");
			ins.callActivityOnPause(a);
			ins.callActivityOnStop(a);
			ins.callActivityOnDestroy(a);
		}
		StartApp.settle();
		// The launcher screen forwards to the main screen, which next() returns.
		return StartApp.next(StartApp.launch());
	}
}
