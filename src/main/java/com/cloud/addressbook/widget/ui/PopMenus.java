/*
 * Builds a popup menu whose content is a vertical LinearLayout of item views. Each item comes from
 * a FunctionBean as a ViewGroup whose first child is a TextView for icon and name and whose second
 * child is a divider. fillUpItem sets each item's text and click handling, styles it with
 * handleEffect and adds it; setPopWindowColor later restyles the same items for a colour flag.
 * TextViews of tagged beans are kept in a map so their text can be changed by tag. The holder and
 * context are static fields, so they refer to those of the most recently constructed menu.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.util.ColorUtil;
import com.cloud.addressbook.util.DensityUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于适配对应悬浮按钮Item项，作用是组成一个item项归属于一个look view ，<br>
 * 对应FunctionBean中的关联view
 */
public class PopMenus extends PopupWindow {
	protected static final String TAG = PopMenus.class.getSimpleName();

	/**
	 * Holds a dimension resource id, not a size; the constructors turn it into pixels with
	 * getDimensionPixelSize.
	 */
	private final static int DEFAULT_POP_WIDTH = R.dimen.contact_detail_popup_w;

	private static Context mContext;
	private static LinearLayout mHolder;
	/**
	 * Passing this as itemLength picks the pop_item_short_width dimension; any other value gives
	 * the default width.
	 */
	public static final int  SHORT_ITEM = 1;
	/**
	 * 存储textview相对应的tag，方便快捷赖根据tag找到对应的text view，主要适用短期内的text
	 * view变动比较多的情况,用来快捷设置change or setVisibility等操作
	 */
	private HashMap<String, TextView> mTextMap = new HashMap<String, TextView>();

	public PopMenus(Context context) {
		super(context);
		mContext = context;
		initDefaultParams(context);
	}

	public PopMenus(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initDefaultParams(context);
	}

	public PopMenus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initDefaultParams(context);
	}

	/**
	 * The content is the fresh holder, the width is the default dimension, the height wraps the
	 * items, and false makes the popup not focusable.
	 */
	public PopMenus(Context context, ArrayList<FunctionBean> funcs) {
		// initDefaultParams must run inside the super call because the content view is needed
		// before this instance exists.
		super(initDefaultParams(context), context.getResources().getDimensionPixelSize(DEFAULT_POP_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mContext = context;
		fillUpItem(funcs);
	}

	public PopMenus(Context context, ArrayList<FunctionBean> funcs, int itemLength) {
		super(initDefaultParams(context), itemLength == SHORT_ITEM ? context.getResources().getDimensionPixelSize(R.dimen.pop_item_short_width)
				: context.getResources().getDimensionPixelSize(DEFAULT_POP_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mContext = context;
		fillUpItem(funcs);
	}

	/**
	 * Replaces the static mHolder with a new styled vertical layout on each call and returns it,
	 * so constructors can pass it to the superclass.
	 */
	private static LinearLayout initDefaultParams(Context context) {
		mHolder = new LinearLayout(context);
		mHolder.setBackgroundResource(R.drawable.window_bg);
		mHolder.setOrientation(LinearLayout.VERTICAL);
		return mHolder;
	}

	/**设置色彩
	 * @param colorFlag
	 */
	public void setPopWindowColor(int colorFlag) {
		mHolder.setBackgroundResource(ColorUtil.getPopwindowBgResId(colorFlag));
		 int childrenSize = mHolder.getChildCount();
		for(int i = 0; i < childrenSize; i++){
			// Each child is cast to ViewGroup because the children are the bean holders added by
			// fillUpItem.
			handleEffect(childrenSize,i , (ViewGroup)mHolder.getChildAt(i), colorFlag);
		}
	}

	/**
	 * 适配一个item 到 popupwindow中，根据Bean中相对应的设置去将一个item view 填充上，packed in a pop window .
	 * @param funcs
	 */
	public void fillUpItem(ArrayList<FunctionBean> funcs) {
		// A null or empty list returns before anything is removed, so the current items stay.
		if (funcs == null || funcs.isEmpty()) {
			return;
		}

		// Removing first lets the same holders be added again, since a view that still has a
		// parent cannot be added to another.
		mHolder.removeAllViews();// clear view
		for (int i = 0; i < funcs.size(); i++) {
			ViewGroup holder = funcs.get(i).getHolder();
			handleItemContent(funcs, i, holder);
			handleEffect(funcs.size(),i , holder, 0);
			mHolder.addView(funcs.get(i).getHolder(), i);
		}
	}

	/**
	 * 处理每一个item 的内容
	 * 
	 * @param funcs
	 * @param i
	 * @param holder
	 */
	private void handleItemContent(ArrayList<FunctionBean> funcs, int i, ViewGroup holder) {
		// A holder whose first child is not a TextView gets no icon, text, click listener or tag
		// entry.
		if (!(holder.getChildAt(0) instanceof TextView))
			return;
		TextView tv = (TextView) holder.getChildAt(0);
		tv.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(funcs.get(i).getIconRes()), null, null, null);
		tv.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 10));
		tv.setText(mContext.getResources().getString(funcs.get(i).getFuncNameRes()));
		holder.setOnClickListener(funcs.get(i).getOnClickListener());
		// Null or empty tags are not stored, and a repeated tag keeps only the latest TextView.
		if (!TextUtils.isEmpty(funcs.get(i).getTag())) {
			mTextMap.put(funcs.get(i).getTag(), tv);
		}
	}

	/**
	 * 处理每一个item 的分割线以及各种背景 的特效
	 * 
	 * @param itemListSize
	 *            list中总共有多少条
	 * @param position
	 *            当前position
	 * @param holder
	 * @param colorFlag
	 */
	@SuppressWarnings("deprecation")
	private void handleEffect(int itemListSize, int position, ViewGroup holder, int colorFlag) {
		// Every holder needs a view at index 1 as its divider. The divider is hidden for the last
		// item, which for a single item is the only one, and gets the flag's divider colour
		// otherwise. With three items, positions 0 and 1 get dividers and position 2 does not.
		holder.setBackgroundResource(ColorUtil.getPopwindowItemBgResId(colorFlag));
		if (itemListSize == 1) {
			holder.getChildAt(1).setVisibility(View.GONE);
		} else if (position == itemListSize - 1) {
			holder.getChildAt(1).setVisibility(View.GONE);
		} else {
			holder.getChildAt(1).setBackgroundResource(ColorUtil.getPopItemDividerColor(colorFlag));
		}
	}
	/**
	 * 根据tag获取对应的textview
	 * @param tag
	 * @return
	 */
	public TextView getTagedTextView(String tag) {
		// Returns null when no item was registered under tag.
		TextView itemText = null;
		if(mTextMap!= null){
			itemText =  mTextMap.get(tag);
		}
		return itemText;
	}

	/**
	 * 动态设置pop item的内容
	 * @param content
	 * @param tag
	 */
	public void setItemContent(String content, String tag) {
		if (mTextMap != null) {
			TextView itemText = mTextMap.get(tag);
			if (itemText != null)
				itemText.setText(content);
			else
				LogUtil.showE("未能找到对应的textview，检查传入tag");
		} else {
			LogUtil.showE("TextView Map为空，检查该Bean的tag");
		}
	}

	/**
	 * 设置pop内某个控件的显隐性
	 * @param itemView
	 * @param visibility  View.VISIBLE or View.GONE
	 */
	public void setItemVisibility(View itemView, int visibility) {
		if(itemView == null)
			LogUtil.showE("未能找到该view，检查id与布局！");
		else
			itemView.setVisibility(visibility);
	}

}
