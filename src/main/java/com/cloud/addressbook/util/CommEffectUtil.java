/*
 * Manages an empty-state overlay around the one view given to the constructor, and adds static
 * helpers for widening touch areas, coloring matched text and checking the top activity. Each
 * instance method looks up child views by id inside mView and changes its visibility.
 * showNoDataPage passes -1 to showNoDataPageWithMsg, and enableCompletePersonProfileBtn adds a
 * button to the same overlay. The highlight methods build a SpannableStringBuilder over str; a
 * color of 0 means R.color.j0 is loaded from the given Context.
 */
package com.cloud.addressbook.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.modle.mine.background.BackGroudInfoMangeActivity;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.List;

public class CommEffectUtil {
	protected static final String TAG = "CommEffectUtil";
	/**
	 * Root of the empty-state layout. When it is null, every instance method only logs an error
	 * and isNoDataPageShowing returns false.
	 */
	private View mView;

	public CommEffectUtil(View view) {
		mView = view;
	}

	/**
	 * 扩展view触摸区域
	 */
	public static void expandViewTouchDelegate(final View view, final int top,
			final int bottom, final int left, final int right) {
		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the parent's message queue, so getHitRect reads the view's
				// laid-out position instead of an empty rect.
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);
				// Each side grows outward by its own amount: a hit rect (10,10,50,50) with top 20,
				// bottom 20, left 5, right 5 becomes (5,-10,55,70).
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
				// Only a View parent can hold a TouchDelegate, and a view has a single delegate,
				// so widening two children of the same parent keeps only the last one.
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	/**
	 * 显示无数据页面
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void showNoDataPage() {
		// -1 fails the resid > 0 test, so the default common_no_content text is shown.
		showNoDataPageWithMsg(-1);
	}

	//显示指定图片的无数据页面
	public void showNoDataPageWithDiffImage(int targetImageResourseId) {
		if (mView != null) {
			ImageView noteImg = (ImageView) mView.findViewById(R.id.iv_no_data_note);
			noteImg.setImageDrawable(mView.getResources().getDrawable(
					targetImageResourseId));
			TextView note = (TextView) mView.findViewById(R.id.tv_note);
			// Clears any message set earlier by showNoDataPageWithMsg, so only the custom image
			// shows.
			note.setText("");
			mView.setVisibility(View.VISIBLE);
			// Consuming every touch keeps taps from reaching the views under the overlay.
			mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					LogUtil.showI("CommEffectUtil---拦截onTouch");
					return true;
				}
			});
		} else {
			LogUtil.showE("页面布局中未找到相关include");
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void showNoDataPageWithMsg(int resid) {
		if (mView != null) {
			TextView note = (TextView) mView.findViewById(R.id.tv_note);
			// A resid of 0 or less falls back to common_no_content; a positive id is looked up as
			// given.
			note.setText(mView.getResources().getString(resid <= 0 ?
					R.string.common_no_content : resid));
			ImageView noteImg = (ImageView) mView.findViewById(R.id.iv_no_data_note);
			// Resets the image to the default, undoing an earlier showNoDataPageWithDiffImage.
			noteImg.setImageDrawable(mView.getResources().getDrawable(
					R.drawable.common_no_content_bg));
			mView.setVisibility(View.VISIBLE);
			mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			LogUtil.showE("页面布局中未找到相关include");
		}
	}
	/**
	 * 完善用户资料
	 * @param ctx
	 */
	public void enableCompletePersonProfileBtn(final Context ctx){
		if (mView != null) {
			// Only this method shows the button, and no method here hides it, so it stays visible
			// through later show calls.
			final Button note = (Button) mView.findViewById(R.id.btn_now_input);
			note.setVisibility(View.VISIBLE);
			mView.setVisibility(View.VISIBLE);
			note.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click starts a new BackGroudInfoMangeActivity from ctx.
					ctx.startActivity(new Intent(ctx,BackGroudInfoMangeActivity.class));
				}
			});
		} else {
			LogUtil.showE("页面布局中未找到相关include");
		}
	}
	
	/**
	 * 隐藏无数据页面
	 */
	public void hideNoDataPage() {
		if (mView != null) {
			// GONE also removes the overlay from layout. The touch-consuming listener stays
			// attached for the next show.
			mView.setVisibility(View.GONE);
		} else {
			LogUtil.showE("页面布局中未找到相关include");
		}
	}

	/**
	 * 是否显示无数据页面
	 */
	public boolean isNoDataPageShowing() {
		// INVISIBLE counts as not showing; only VISIBLE returns true.
		return mView != null && mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 给指定的字符串改变颜色。
	 * 
	 * @param queryWord
	 * @param str
	 * @param color
	 * @return builder
	 */
	public static SpannableStringBuilder highLightString(String queryWord, String str, int color,Context cont) {
		// Empty input returns null, so callers must handle a null builder.
		if(TextUtils.isEmpty(str)||TextUtils.isEmpty(queryWord)){
			LogUtil.showE("CommEffectUtil---代码问题！");
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(str);

		// Marks positions of single matching characters, not of the whole word. For queryWord "ab"
		// and str "banana", indices 0, 1, 3 and 5 are marked; the order and repeats of characters
		// in queryWord don't matter.
		boolean[] indexList = new boolean[str.length()];
		// 给name中需要变色的字段所在的位置设置为true。表示需要变色
		for (int i = 0; i < queryWord.length(); i++) {
			for (int j = 0; j < str.length(); j++) {
				if (queryWord.charAt(i) == str.charAt(j)) {
					indexList[j] = true;
				}
			}
		}
		// Adds one span of length 1 for each marked index, so neighbouring marked characters get
		// separate spans.
		for (int i = 0; i < indexList.length; i++) {
			if (indexList[i]) {
				ForegroundColorSpan span = new ForegroundColorSpan(color != 0 ? color
						: cont.getResources().getColor(R.color.j0));
				builder.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 关键代码，设置spannablestring指定位置的颜色风格。
			}
		}
		return builder;
	}

	/**
	 * 给指定的字符串改变颜色。
	 * 
	 * @param queryWord
	 * @param str
	 * @param color
	 * @return builder
	 */
	public static SpannableStringBuilder highLightString(String queryWord, String str, int color,
			SpannableStringBuilder ssb ,Context cont) {
		if(TextUtils.isEmpty(str)||TextUtils.isEmpty(queryWord)){
			LogUtil.showE("CommEffectUtil---代码问题！");
			// Unlike the other overload, empty input returns the given ssb unchanged, which may be
			// null.
			return ssb;
		}
		// Span indices come from str, so a supplied ssb must be at least as long as str. Its
		// existing spans are kept, which lets calls be chained on one builder.
		if (ssb == null) {
			ssb = new SpannableStringBuilder(str);
		}
		boolean[] indexList = new boolean[str.length()];
		// 给name中需要变色的字段所在的位置设置为true。表示需要变色
		for (int i = 0; i < queryWord.length(); i++) {
			for (int j = 0; j < str.length(); j++) {
				if (queryWord.charAt(i) == str.charAt(j)) {
					indexList[j] = true;
				}
			}
		}
		for (int i = 0; i < indexList.length; i++) {
			if (indexList[i]) {
				ForegroundColorSpan span = new ForegroundColorSpan(color != 0 ? color
						: cont.getResources().getColor(R.color.j0));
				ssb.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 关键代码，设置spannablestring指定位置的颜色风格。
			}
		}
		return ssb;
	}

	/**
	 * 高亮某一个字符，高亮第一个
	 * 
	 * @param queryWord
	 * @param str
	 * @param color
	 */
	public static SpannableStringBuilder highLightFirstString(String queryWord, String str,
			int color, Context context) {
		if(TextUtils.isEmpty(str)||TextUtils.isEmpty(queryWord)){
			LogUtil.showE("CommEffectUtil---代码问题！");
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color == 0 ? context.getResources()
				.getColor(R.color.j0) : color);

		// A missing word gives firstIndex -1, which fails the range test below; the builder is
		// then returned with no color.
		int firstIndex = str.indexOf(queryWord);
		int endIndex = str.indexOf(queryWord) + queryWord.length();
		if (firstIndex >= 0 && firstIndex <= str.length() && endIndex >= 0
				&& endIndex <= str.length())
			ssb.setSpan(span, firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		else
			LogUtil.showE("CommEffectUtil---有越界，检查传入内容");
		return ssb;
	}

	/**
	 * 高亮某一个字符，高亮显示首尾
	 * 
	 * @param queryWord
	 * @param str
	 * @param color
	 *            设置高亮颜色，默认颜色为R.color.j0
	 */
	public static SpannableStringBuilder highLightFirstAndLastString(String queryWord1,
			String queryWord2, String str, int color, Context context) {
		if(TextUtils.isEmpty(queryWord1)||TextUtils.isEmpty(str)||TextUtils.isEmpty(queryWord2)){
			LogUtil.showE("CommEffectUtil---有空值，检查问题！");
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		// Colors the first occurrence of queryWord1 and the last of queryWord2. For str "a-b-a"
		// with both words "a", the spans cover [0,1) and [4,5).
		int firstIndex = str.indexOf(queryWord1);
		int firstEndIndex = str.indexOf(queryWord1) + queryWord1.length();

		int lastIndex = str.lastIndexOf(queryWord2);
		int lastEndIndex = str.lastIndexOf(queryWord2) + queryWord2.length();
		
		if (firstIndex >= 0 && firstIndex <= str.length() && firstEndIndex >= 0
				&& firstEndIndex <= str.length()) {
			ForegroundColorSpan span = new ForegroundColorSpan(color != 0 ? color
					: context.getResources().getColor(R.color.j0));
			ssb.setSpan(span, firstIndex, firstEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The two ranges are checked separately, so one can be colored when the other word is
		// absent.
		if (lastIndex >= 0 && lastIndex <= str.length() && lastEndIndex >= 0
				&& lastEndIndex <= str.length()) {
			ForegroundColorSpan span = new ForegroundColorSpan(color == 0 ? context.getResources()
					.getColor(R.color.j0) : color);
			ssb.setSpan(span, lastIndex, lastEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 高亮某一个字符，高亮最后一个
	 * 
	 * @param queryWord
	 * @param str
	 * @param color
	 */
	public static SpannableStringBuilder highLightLastString(String queryWord, String str,
			int color, Context context) {
		if(TextUtils.isEmpty(queryWord)||TextUtils.isEmpty(str)){
			LogUtil.showE("CommEffectUtil---代码问题！");
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color != 0 ? color : context
				.getResources().getColor(R.color.j0));

		// lastIndexOf picks the final match: "bc" in "abcabc" gives the range [4,6).
		int firstIndex = str.lastIndexOf(queryWord);
		int endIndex = str.lastIndexOf(queryWord) + queryWord.length();
		if (firstIndex >= 0 && firstIndex <= str.length() && endIndex >= 0
				&& endIndex <= str.length()) {
			ForegroundColorSpan span1 = new ForegroundColorSpan(color == 0 ? context.getResources()
					.getColor(R.color.j0) : color);
			ssb.setSpan(span1, firstIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	/**
	 * 判断指定activity是否运行
	 * @param mContext
	 * @param className
	 */
	public static boolean isActivityRunning(Context mContext, String className) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the single most recent task.
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if (info != null && info.size() > 0) {
          ComponentName component = info.get(0).topActivity;
          // Matches by suffix, so a simple name such as "MainActivity" matches any package, and
          // also a class named "OtherMainActivity".
          if (component.getClassName().endsWith(className)) {
              return true;
          }
        }
        return false;
    }
}
