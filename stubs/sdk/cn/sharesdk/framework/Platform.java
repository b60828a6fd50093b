// Stand-in for ShareSDK's Platform: no platform app is installed here, so authorize() ends in the listener's onError on the
// main thread, unless a test has handed in an authorized platform account with deliver() (then it ends in onComplete) or
// has the user cancel with cancel() (then onCancel).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private String[] mDelivered;// 测试交来的、用户在平台上授权的账号：{id, 昵称}；空为用户取消

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** 测试用：下一次 authorize() 由用户以该平台账号授权成功 */
	public void deliver(String userId, String userName) {
		mDelivered = new String[] { userId, userName };
	}

	/** 测试用：下一次 authorize() 由用户在平台上取消 */
	public void cancel() {
		mDelivered = new String[0];
	}

	public void authorize() {
		final PlatformActionListener listener = mListener;
		final String[] account = mDelivered;
		mDelivered = null;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException(mName + " 客户端未安装"));
				} else if (account.length == 0) {
					listener.onCancel(Platform.this, ACTION_AUTHORIZING);
				} else {
					mDb.userId = account[0];
					mDb.userName = account[1];
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
				}
			}
		});
	}
}
