package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <p>
 * 列表适配器：BaseListAdapter的数据操作，加上一次建行、按tag填充的getView
 * </p>
 *
 * @param <T> Bean对象
 */
public abstract class BaseViewAdapter<T> extends BaseListAdapter<T> {

	/**
	 * showByTag receives only the tag and the row, so every subclass must store its holder there
	 * in getConvertView.
	 */
	public BaseViewAdapter(Activity context, List<T> list) {
		super(context, list);
	}

	public BaseViewAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is none to recycle; a reused row keeps its old tag, so
		// showByTag must overwrite every field.
		if (convertView == null) {
			convertView = getConvertView(parent);
		}
		showByTag(convertView.getTag(), position, convertView);
		return convertView;
	}

	/**
	 * <p>创建一行的View，并把ViewHolder设为它的tag</p>
	 */
	public abstract View getConvertView(ViewGroup parent);

	/**
	 * <p>根据标签为View填充数据</p>
	 */
	public abstract void showByTag(Object tag, int position, View convertView);
}
