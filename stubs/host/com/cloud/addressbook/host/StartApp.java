// Host's part of starting the app under Robolectric: starts the backend stand-in, launches the manifest's
// MAIN/LAUNCHER activity, runs its looper and background work, follows the screens it opens and saves a
// PNG of each under target/. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.cloud.addressbook.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.im.util.IMCache;
import com.cloud.addressbook.manager.CallRecordManager;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.util.SearchThread;
import com.cloud.addressbook.util.sms.SMSHelper;
import com.common.link.manager.IMLinkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final List<Activity> OPENED = new ArrayList<Activity>();
	private static final Map<String, ServiceController<?>> SERVICES = new HashMap<String, ServiceController<?>>();

	@Test
	public void start() throws Exception {
		try {
			Activity a = launch();
			for (int i = 1; a != null && i < 10; i++) {
				shot(a, String.format("start/%02d-%s", i, a.getClass().getSimpleName()));
				a = next(a);
			}
		} finally {
			stop();
		}
	}

	/**
	 * 停掉应用启动的服务和后台替身；像应用进程结束那样丢掉进程里的单例（DBHelper 开着的库、ContactManager 和 CallRecordManager
	 * 的缓存、IMLinkManager 记着的应用、IMCache 的群设置、IMManager 上界面的回调、SMSHelper 的选人状态），停掉还在轮询的搜索线程：
	 * 同一 JVM 里下一个用例的应用重新建起它们
	 */
	public static void stop() {
		for (ServiceController<?> c : SERVICES.values()) c.destroy();
		SERVICES.clear();
		Host.stop();
		IMManager.getInstance().clearAllCallBack();
		ReflectionHelpers.setStaticField(DBHelper.class, "mDbHelper", null);
		ReflectionHelpers.setStaticField(ContactManager.class, "instance", null);
		ReflectionHelpers.setStaticField(CallRecordManager.class, "instance", null);
		ReflectionHelpers.setStaticField(IMLinkManager.class, "mIMLinkManager", null);
		ReflectionHelpers.setStaticField(IMCache.class, "mImCache", null);
		ReflectionHelpers.setStaticField(SMSHelper.class, "instance", null);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SearchThread) ((SearchThread) t).stopThread();
		}
	}

	/** 启动后台替身，按清单解析 MAIN/LAUNCHER 界面并打开（Application 即清单所写） */
	public static Activity launch() throws Exception {
		Host.start();
		install();
		OPENED.clear();
		SERVICES.clear();
		ShadowChoreographer.setPaused(true);// 无尽动画时按时间出帧
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(i);
	}

	/** 像手机那样：通讯录和通话记录的提供者已在（同一测试里再次启动时保留其内容），清单的权限在安装时授予（targetSdk 22） */
	private static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (ShadowContentResolver.getProvider(ContactsContract.Contacts.CONTENT_URI) == null) {
			Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
			Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
		}
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** from 最后启动的界面（按启动时的 Intent，含 for-result），没有则 null */
	public static Activity next(Activity from) throws Exception {
		IntentForResult last = shadowOf(from).getNextStartedActivityForResult();// 最近启动的先出，更早的一并取走
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
		}
		return last == null ? null : open(last.intent);
	}

	private static Activity open(Intent i) throws Exception {
		ComponentName cn = i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		if (cn == null) return null;
		Activity a = Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), i).setup().get();
		OPENED.add(a);
		settle();
		return a;
	}

	/** 推进主线程消息与时钟，并像屏幕那样逐帧绘制打开的界面（动画随之走完），直到应用的后台线程和主线程都空闲一小会儿（至多 20 秒） */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		OPENED.removeIf(a -> a.getApplication() != RuntimeEnvironment.getApplication());// 之前测试的界面
		for (int quiet = 0; quiet < 12 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Activity a : OPENED) {
				Object info = ReflectionHelpers.getField(a.getWindow().getDecorView(), "mAttachInfo");
				if (info == null || a.getWindow().getDecorView().isLayoutRequested()) continue;// 等布局过了再画，像屏幕那样
				ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());// 屏幕绘制时由 ViewRootImpl 设置
				a.getWindow().getDecorView().draw(frame);
			}
			Thread.sleep(20);
			quiet = busy() || services() ? 0 : quiet + 1;
		}
	}

	/** 像设备那样运行应用请求启动、停止的服务；有请求时返回 true */
	private static boolean services() {
		boolean any = false;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; any = true) {
			ServiceController<?> c = SERVICES.remove(i.getComponent().getClassName());
			if (c != null) c.destroy();
		}
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; any = true) {
			String name = i.getComponent().getClassName();
			ServiceController<?> c = SERVICES.get(name);
			try {
				if (c == null) SERVICES.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create());
			} catch (ClassNotFoundException e) {
				continue;
			}
			c.withIntent(i).startCommand(0, 1);
		}
		return any;
	}

	/** 应用自己的线程在运行、睡眠或等 HTTP 回答；长连的套接字读取和心跳间隔、没有待办搜索的搜索线程不算 */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] st = e.getValue();
			if (e.getKey() == Thread.currentThread() || st.length == 0) continue;
			if (e.getKey() instanceof SearchThread && (long) ReflectionHelpers.getField(e.getKey(), "currentTime") == 0
					&& !(boolean) ReflectionHelpers.getField(e.getKey(), "searchRightNow")) continue;// 轮询着等输入的搜索线程不算
			if (e.getKey().getClass().getName().endsWith("Connection$HeartSocket")) continue;// 推送长连在两次心跳之间睡眠
			boolean app = false, http = false;
			for (StackTraceElement f : st) {
				String c = f.getClassName();
				app |= c.startsWith("com.cloud.") || c.startsWith("com.common.") || c.startsWith("net.tsz.")
						|| c.startsWith("com.zenranex.") || c.startsWith("android.os.AsyncTask");
				http |= c.contains("HttpURLConnection");
			}
			Thread.State s = e.getKey().getState();
			boolean socket = st[0].getClassName().startsWith("sun.nio.ch.") || st[0].getClassName().startsWith("java.net.");
			if (app && (http || !socket) && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED
					|| s == Thread.State.TIMED_WAITING && st[0].getMethodName().startsWith("sleep"))) return true;
		}
		return false;
	}

	/** 把窗口的 decor view 画成 target/<name>.png */
	public static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/" + name + ".png");
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
