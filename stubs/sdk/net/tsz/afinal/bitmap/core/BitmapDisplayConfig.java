// Stand-in for the modified afinal fork: 图片显示配置（加载中/失败图片、圆形头像与边框、文字默认头像、聊天图片）
package net.tsz.afinal.bitmap.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class BitmapDisplayConfig implements Cloneable {
	private final float mDensity;
	private Bitmap mLoadingBitmap;
	private Bitmap mLoadfailBitmap;
	private boolean mRoundIcon = true;
	private boolean mRoundBorder;
	private boolean mRectBorder;
	private boolean mOriginImage;
	private boolean mUseDirectURL;
	private boolean mUserIcon = true;
	private boolean mChatSendImg;
	private boolean mChatReceiverImg;
	private int mBorderWidth;
	private int mBorderColor = Color.WHITE;
	private int mDefaultContentColor;

	public BitmapDisplayConfig(Context context) {
		mDensity = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
		mBorderWidth = Math.round(2 * mDensity);
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadfailBitmap(Bitmap bitmap) {
		mLoadfailBitmap = bitmap;
	}

	public void setRoundIcon(boolean round) {
		mRoundIcon = round;
	}

	public void setRoundBorder(boolean border) {
		mRoundBorder = border;
	}

	public void setBorderWidth(int px) {
		mBorderWidth = px;
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	/** 文字默认头像的底色 */
	public void setDefaultContentColor(int color) {
		mDefaultContentColor = color;
	}

	/** 方形图片加边框（优先于圆形） */
	public void enableRectBorder(boolean enable) {
		mRectBorder = enable;
	}

	/** 显示原图，不压缩 */
	public void enableOriginImage(boolean enable) {
		mOriginImage = enable;
	}

	/** uri 为完整地址，不拼接资源服务器 */
	public void setUseDirectURL(boolean direct) {
		mUseDirectURL = direct;
	}

	/** false：不是头像，原样显示 */
	public void setUserIcon(boolean userIcon) {
		mUserIcon = userIcon;
	}

	public void setChatSendImg(boolean chat) {
		mChatSendImg = chat;
	}

	public void setChatReceiverImg(boolean chat) {
		mChatReceiverImg = chat;
	}

	public Bitmap getLoadingBitmap() {
		return mLoadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return mLoadfailBitmap;
	}

	public boolean isUseDirectURL() {
		return mUseDirectURL;
	}

	public boolean isOriginImage() {
		return mOriginImage;
	}

	/** 调用时的配置快照：调用方之后再改配置不影响已发出的加载 */
	public BitmapDisplayConfig copy() {
		try {
			return (BitmapDisplayConfig) clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	private boolean isRound() {
		return mRoundIcon && !mRectBorder;
	}

	private int border() {
		return (isRound() ? mRoundBorder : mRectBorder) ? mBorderWidth : 0;
	}

	/** 按配置处理图片：聊天图片为圆角，头像为圆形（可带圆环）或带边框的方形 */
	public Bitmap style(Bitmap src) {
		if (src == null)
			return null;
		if (mChatSendImg || mChatReceiverImg)
			return clip(src, false, 8 * mDensity, 0);
		if (!mUserIcon || (!isRound() && !mRectBorder))
			return src;
		return clip(src, isRound(), 0, border());
	}

	private Bitmap clip(Bitmap src, boolean round, float radius, int border) {
		int w = src.getWidth(), h = src.getHeight();
		if (round)
			w = h = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(src.getWidth() - w) / 2f, -(src.getHeight() - h) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		drawShape(new Canvas(out), new RectF(0, 0, w, h), round, radius, paint, border);
		return out;
	}

	private void drawShape(Canvas canvas, RectF r, boolean round, float radius, Paint fill, int border) {
		if (round)
			canvas.drawOval(r, fill);
		else
			canvas.drawRoundRect(r, radius, radius, fill);
		if (border > 0) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(border);
			p.setColor(mBorderColor);
			RectF in = new RectF(r);
			in.inset(border / 2f, border / 2f);
			if (round)
				canvas.drawOval(in, p);
			else
				canvas.drawRect(in, p);
		}
	}

	/** 文字默认头像：底色的圆形或方形，居中画 text（null 时只画底色） */
	public Drawable defaultDrawable(final String text) {
		final BitmapDisplayConfig c = copy();
		return new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				RectF r = new RectF(getBounds());
				if (c.isRound()) {
					float s = Math.min(r.width(), r.height());
					r.inset((r.width() - s) / 2, (r.height() - s) / 2);
				}
				Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
				fill.setColor(c.mDefaultContentColor);
				c.drawShape(canvas, r, c.isRound(), 0, fill, c.border());
				if (!TextUtils.isEmpty(text)) {
					Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
					tp.setColor(Color.WHITE);
					tp.setTextSize(r.height() * 0.45f);
					tp.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetrics fm = tp.getFontMetrics();
					canvas.drawText(text, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, tp);
				}
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter filter) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		};
	}
}
