// Stand-in for StandOut's StandOutWindow: a Service that shows, feeds and closes floating windows through the WindowManager.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
	private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";

	private final SparseArray<Window> mWindows = new SparseArray<Window>();

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId, int requestCode,
			Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		context.startService(new Intent(context, toCls).setAction(ACTION_SEND_DATA).putExtra("id", toId)
				.putExtra("requestCode", requestCode).putExtra("data", data).putExtra("fromCls", fromCls)
				.putExtra("fromId", fromId));
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra("id", id);
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	public int getFlags(int id) {
		return 0;
	}

	public String getPersistentNotificationMessage(int id) {
		return "";
	}

	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		int id = intent == null ? 0 : intent.getIntExtra("id", 0);
		if (ACTION_SHOW.equals(action)) {
			if (mWindows.get(id) == null) {
				showWindow(id);
			}
		} else if (ACTION_SEND_DATA.equals(action)) {
			// 只送给已显示的窗口
			if (mWindows.get(id) != null) {
				// Unlike StandOut, which only logs a warning and still calls onReceiveData when no
				// window has this id, this stub drops the data.
				onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
						(Class<? extends StandOutWindow>) intent.getSerializableExtra("fromCls"), intent.getIntExtra("fromId", 0));
			}
		} else if (ACTION_CLOSE.equals(action)) {
			close(id);
		} else if (ACTION_CLOSE_ALL.equals(action)) {
			while (mWindows.size() > 0) {
				close(mWindows.keyAt(0));
			}
		}
		if (mWindows.size() == 0) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		while (mWindows.size() > 0) {
			close(mWindows.keyAt(0));
		}
		super.onDestroy();
	}

	private WindowManager windowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * Unlike StandOut, this stub never calls startForeground or posts the persistent notification,
	 * so the notification methods above are never called here.
	 */
	private void showWindow(int id) {
		final Window window = new Window(this);
		createAndAttachView(id, window);
		final StandOutLayoutParams params = getParams(id, window);
		int flags = getFlags(id);
		if ((flags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
			window.setOnTouchListener(new View.OnTouchListener() {
				private float mLastX, mLastY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
						params.x += (int) (event.getRawX() - mLastX);
						params.y += (int) (event.getRawY() - mLastY);
						windowManager().updateViewLayout(window, params);
					}
					mLastX = event.getRawX();
					mLastY = event.getRawY();
					return true;
				}
			});
		}
		windowManager().addView(window, params);
		mWindows.put(id, window);
	}

	/** 移除该窗口 */
	private void close(int id) {
		Window window = mWindows.get(id);
		if (window != null) {
			mWindows.remove(id);
			windowManager().removeView(window);
		}
	}

	public static class StandOutLayoutParams extends WindowManager.LayoutParams {

		/** x、y 为 Integer.MIN_VALUE 时窗口在该方向居中 */
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			gravity = (xpos == Integer.MIN_VALUE ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT)
					| (ypos == Integer.MIN_VALUE ? Gravity.CENTER_VERTICAL : Gravity.TOP);
			x = xpos == Integer.MIN_VALUE ? 0 : xpos;
			y = ypos == Integer.MIN_VALUE ? 0 : ypos;
		}
	}
}
