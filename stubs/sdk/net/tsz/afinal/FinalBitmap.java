// Stand-in for the modified afinal fork: 异步加载网络/本地图片到 View（内存 LruCache + 磁盘缓存），单例
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.constant.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private static FinalBitmap sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskDir;
	/** View -> 最近一次绑定的 uri；加载完成时 uri 已变的 View 不再设置 */
	private final Map<View, String> mBinded = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final BitmapDisplayConfig mRoundConfig;
	private final BitmapDisplayConfig mPlainConfig;
	private int mLoadfailRes;
	private LoadAndDisplayListener mListener;

	public interface LoadAndDisplayListener {
		void onStartProccess();

		void onLoadFinished(boolean success);
	}

	private FinalBitmap(Context context) {
		mContext = context;
		mMemoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 << 20)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		mDiskDir = new File(context.getCacheDir(), "afinal_bitmap");
		mRoundConfig = new BitmapDisplayConfig(context);
		mPlainConfig = new BitmapDisplayConfig(context);
		mPlainConfig.setUserIcon(false);
	}

	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null)
			sInstance = new FinalBitmap(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return sInstance;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 配置没有失败图片时使用的图片 */
	public FinalBitmap configLoadfailImage(int resId) {
		mLoadfailRes = resId;
		return this;
	}

	/** 圆形头像配置，本实例共用 */
	public BitmapDisplayConfig getRoundConfig() {
		return mRoundConfig;
	}

	public void setLoadAndDisplayListener(LoadAndDisplayListener listener) {
		mListener = listener;
	}

	public void removeLoadAndDisplayListener() {
		mListener = null;
	}

	/** 完整地址与本地路径原样返回，其余视为资源 id，拼接资源服务器地址 */
	public String getTrueUrl(String uri) {
		if (TextUtils.isEmpty(uri) || uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("/")
				|| uri.startsWith("file://"))
			return uri;
		return Constants.RESOURC_SERVICE + uri;
	}

	private String url(String uri, BitmapDisplayConfig config) {
		return config != null && config.isUseDirectURL() ? uri : getTrueUrl(uri);
	}

	private static String key(String url, boolean origin) {
		return origin ? url : url + "#thumb";
	}

	public String getBindedImageUri(View view) {
		return mBinded.get(view);
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String uri) {
		return TextUtils.isEmpty(uri) ? null : decode(file(getTrueUrl(uri)), true);
	}

	/** 先查内存再查磁盘，都没有时为 null */
	public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
		if (TextUtils.isEmpty(uri))
			return null;
		String url = url(uri, config);
		boolean origin = config != null && config.isOriginImage();
		Bitmap b = mMemoryCache.get(key(url, origin));
		if (b == null && config == null)
			b = mMemoryCache.get(key(url, true));
		if (b == null)
			cache(url, origin, b = decode(file(url), origin));
		return b;
	}

	/** 只下载到缓存，不显示 */
	public void downloadImageToCache(View view, final String uri, final BitmapDisplayConfig config) {
		final String url = url(uri, config);
		final boolean origin = config != null && config.isOriginImage();
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				load(url, origin);
			}
		});
	}

	public void display(View view, String uri) {
		load(view, uri, null, false, mPlainConfig);
	}

	public void display(View view, String uri, BitmapDisplayConfig config) {
		load(view, uri, null, false, config == null ? mPlainConfig : config.copy());
	}

	public void displayDefaultBackground(View view, String uri) {
		load(view, uri, null, true, new BitmapDisplayConfig(mContext));
	}

	/** 无图片或加载完成前显示 defaultText 与配置底色的默认头像 */
	public void displayDefaultBackground(View view, String uri, String defaultText, BitmapDisplayConfig config) {
		load(view, uri, defaultText, true, config == null ? new BitmapDisplayConfig(mContext) : config.copy());
	}

	public void displayDefaultBackgroundWithDrawable(View view, Drawable drawable, BitmapDisplayConfig config) {
		mBinded.remove(view);
		show(view, config.copy().style(drawableToBitmap(drawable)), false);
	}

	/** 清空内存缓存 */
	public void recycleCommonBitMap() {
		mMemoryCache.evictAll();
	}

	private void load(final View view, final String uri, final String text, boolean withDefault,
			final BitmapDisplayConfig config) {
		mBinded.put(view, uri == null ? "" : uri);
		final boolean clearText = withDefault && text != null && view instanceof TextView;
		Drawable placeholder = null;
		if (withDefault) {
			placeholder = config.defaultDrawable(view instanceof TextView ? null : text);
			if (clearText)
				((TextView) view).setText(text);
		} else if (config.getLoadingBitmap() != null) {
			placeholder = new BitmapDrawable(mContext.getResources(), config.style(config.getLoadingBitmap()));
		}
		if (TextUtils.isEmpty(uri)) {
			if (placeholder != null)
				show(view, placeholder);
			return;
		}
		final String url = url(uri, config);
		final boolean origin = config.isOriginImage();
		Bitmap cached = mMemoryCache.get(key(url, origin));
		if (cached != null) {
			show(view, config.style(cached), clearText);
			return;
		}
		if (placeholder != null)
			show(view, placeholder);
		notifyListener(null);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = load(url, origin);
				Bitmap fail = config.getLoadfailBitmap();
				if (b == null && fail == null && mLoadfailRes != 0)
					fail = BitmapFactory.decodeResource(mContext.getResources(), mLoadfailRes);
				final boolean success = b != null;
				final Bitmap shown = config.style(success ? b : fail);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(mBinded.get(view)) && shown != null)
							show(view, shown, clearText);
						notifyListener(success);
					}
				});
			}
		});
	}

	/** success 为 null 时通知开始加载 */
	private void notifyListener(final Boolean success) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LoadAndDisplayListener l = mListener;
				if (l == null)
					return;
				if (success == null)
					l.onStartProccess();
				else
					l.onLoadFinished(success);
			}
		});
	}

	/** ImageView 显示为图片，其余 View 显示为背景 */
	private void show(View view, Drawable drawable) {
		if (view instanceof ImageView)
			((ImageView) view).setImageDrawable(drawable);
		else
			view.setBackground(drawable);
	}

	private void show(View view, Bitmap bitmap, boolean clearText) {
		if (bitmap == null)
			return;
		show(view, new BitmapDrawable(mContext.getResources(), bitmap));
		if (clearText)
			((TextView) view).setText("");
	}

	/** 工作线程：取磁盘缓存或下载后解码，放入内存缓存 */
	private Bitmap load(String url, boolean origin) {
		File f = file(url);
		try {
			if (!f.exists() && url.startsWith("http")) {
				mDiskDir.mkdirs();
				File tmp = new File(mDiskDir, f.getName() + ".tmp");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;)
						out.write(buf, 0, n);
					out.close();
					in.close();
				} finally {
					conn.disconnect();
				}
				tmp.renameTo(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Bitmap b = decode(f, origin);
		cache(url, origin, b);
		return b;
	}

	/** 只缓存网络图片：本地文件可能被同一路径的新图片替换 */
	private void cache(String url, boolean origin, Bitmap b) {
		if (b != null && url.startsWith("http"))
			mMemoryCache.put(key(url, origin), b);
	}

	/** 网络地址对应磁盘缓存文件，本地路径即其文件 */
	private File file(String url) {
		if (url.startsWith("file://"))
			return new File(url.substring(7));
		if (!url.startsWith("http"))
			return new File(url);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mDiskDir, new BigInteger(1, md5).toString(16));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 按边长上限（原图 2048，否则 480）缩小解码 */
	private static Bitmap decode(File f, boolean origin) {
		if (!f.isFile())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(f, opts);
		int max = origin ? 2048 : 480;
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		return decode(f, opts);
	}

	private static Bitmap decode(File f, BitmapFactory.Options opts) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(f));
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
