/*
 * Gives the swipe library's BaseSwipeAdapter the same list handling as BaseListAdapter, with mList
 * held directly and edited in place. The library's three row hooks are passed on to subclass
 * methods. getSwipeLayoutResourceId goes to bindSwipeItemId and generateView goes to
 * bindSwipeItemView. fillValues passes the row's tag, position and view to showByTag, so
 * bindSwipeItemView should set the tag that showByTag later reads.
 */
package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeViewAdapter<T> extends BaseSwipeAdapter {

	private Activity mContext;
	private List<T> mList;
	private static final String INTENT_TAG = "intentTag";

	private static final String INTENT_VALUE_TAG = "intentValue";

	public Activity getActivity() {
		return mContext;
	}

	/**
	 * Lets the activity be replaced after construction, for example when the adapter is created
	 * with a list only.
	 */
	public void setActivity(Activity mContext) {
		this.mContext = mContext;
	}

	public static String getIntentTag() {
		return INTENT_TAG;
	}

	public static String getIntentValueTag() {
		return INTENT_VALUE_TAG;
	}

	public BaseSwipeViewAdapter(Activity context, List<T> list) {
		mContext = context;
		mList = list;
	}

	public BaseSwipeViewAdapter(Activity context) {
		mList = new ArrayList<T>();
		mContext = context;
	}

	public void sortItem() {

	}

	public void removeItem(int position) {
		// Same range rule as BaseListAdapter: a position at or past the end is skipped.
		if (mList != null && mList.size() > position) {
			mList.remove(position);
		}
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		this.mList = list;
	}

	public int getCount() {
		// A null list shows as no rows.
		return mList == null ? 0 : mList.size();
	}

	public T getItem(int postion) {
		return mList.get(postion);
	}

	public void addCellAtPosition(int postion, T entity) {
		if (null != mList) {
			mList.add(postion, entity);
		}
	}

	public void addListCellsAtEnd(List<T> list) {
		if (null != mList) {
			mList.addAll(list);
		}
	}

	/**
	 * <p>
	 * 清空Adapter里面的数据
	 * </p>
	 * 
	 * @return void
	 */
	public void cleanAllCell() {
		if (null != mList) {
			mList.clear();
		}
	}

	public void initList(List<T> list) {
		mList = list;
	}

	/**
	 * <p>
	 * 将List对象添加到列表头部
	 * </p>
	 *
	 * @return void
	 */
	public void addListCellsAtHead(List<T> list) {
		if (mList != null) {
			mList.addAll(0, list);
		}
	}

	public void addListCell(T entity) {
		if (null != mList) {
			mList.add(entity);
		}
	}

	public T getListBean(int location) {
		return mList.get(location);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The library uses this id to find the swipe layout inside the row at this position.
		return bindSwipeItemId(position);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return bindSwipeItemView(position, parent);
	}

	@Override
	public void fillValues(int position, View convertView) {
		// The row's tag is whatever bindSwipeItemView attached when the row was created.
		showByTag(convertView.getTag(), position, convertView);
	}
	
	public abstract int bindSwipeItemId(int position);
	/**
	 * <p>
	 * 展现滑动列表项
	 * </p>
	 * 
	 * 
	 * @return
	 */
	public abstract View bindSwipeItemView(int position, ViewGroup parent);

	/**
	 * <p>
	 * 根据标签为View填充数据
	 * </p>
	 * 
	 *            tag标签
	 */
	public abstract void showByTag(Object tag, int position, View convertView);
}
