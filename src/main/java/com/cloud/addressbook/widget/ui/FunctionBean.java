/*
 * Links a function entry's icon and name resource ids to the view group that displays it, plus a
 * click listener, a string tag and an optional notification badge. The two inflating constructors
 * create a fresh func_item_layout without a parent and do not look up the badge. The holder
 * constructor finds the badge inside the given view group. Because showNotification() checks the
 * badge for null, it has no effect on inflated beans until setNotify() supplies one.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloud.addressbook.R;

public class FunctionBean {
	/**
	 * Function icon resource id
	 */
	private int iconRes;

	/**
	 * Function name string resource id
	 */
	private int funcNameRes;

	/**
	 * Icon and function name holder
	 */
	private ViewGroup holder;

	/**
	 * OnClick listener for here
	 */
	private View.OnClickListener onClickListener;

	private String tag;

	private ImageView notify;

	public FunctionBean(int iconRes, int funcNameRes, Context ctx, View.OnClickListener onClickListener) {
		super();
		this.iconRes = iconRes;
		this.funcNameRes = funcNameRes;
		// Inflated with no parent, so the caller must still add the holder to a view hierarchy.
		this.holder = (ViewGroup) View.inflate(ctx, R.layout.func_item_layout, null);
		this.onClickListener = onClickListener;
	}

	public FunctionBean(int iconRes, int funcNameRes, Context ctx, View.OnClickListener onClickListener, String tag) {
		super();
		this.iconRes = iconRes;
		this.funcNameRes = funcNameRes;
		this.holder = (ViewGroup) View.inflate(ctx, R.layout.func_item_layout, null);
		this.onClickListener = onClickListener;
		this.tag = tag;
	}

	public ImageView getNotify() {
		return notify;
	}

	public void setNotify(ImageView notify) {
		this.notify = notify;
	}

	public FunctionBean(int iconRes, int funcNameRes, ViewGroup holder) {
		super();
		this.iconRes = iconRes;
		this.funcNameRes = funcNameRes;
		this.holder = holder;
		// Only this constructor looks up the notification badge; it is null when the holder has no
		// notification_iv.
		this.notify = (ImageView) holder.findViewById(R.id.notification_iv);
	}

	public void showNotification(boolean show) {
		if (notify != null) {
			notify.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ViewGroup getHolder() {
		return holder;
	}

	public void setHolder(ViewGroup holder) {
		this.holder = holder;
	}

	/**
	 * Leaves the ids at 0 and every reference null until the setters are called.
	 */
	public FunctionBean() {

	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getFuncNameRes() {
		return funcNameRes;
	}

	public void setFuncNameRes(int funcNameRes) {
		this.funcNameRes = funcNameRes;
	}

	@Override
	public String toString() {
		return "FunctionBean [iconRes=" + iconRes + ", funcNameRes=" + funcNameRes + ", holder=" + holder + ", onClickListener=" + onClickListener + ", tag=" + tag + ", notify=" + notify + "]";
	}

}
