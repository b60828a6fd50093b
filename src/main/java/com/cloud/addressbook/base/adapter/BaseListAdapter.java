/*
 * Backs an Android list with a java.util.List held in mList, which callers may replace through
 * setList or initList. Counting, lookup and editing all act directly on that list. None of the
 * edit methods refresh the view, so callers must call notifyDataSetChanged afterwards. Each add,
 * remove and clear method does nothing when mList is null.
 */
package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ClassName: BaseListAdapter.java <br/>
 * </p>
 *
 * @param <T> Bean对象
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	private List<T> mList;
	/**
	 * Shared key names, exposed through the static getters below.
	 */
	private static final String INTENT_TAG = "intentTag";

	private static final String INTENT_VALUE_TAG = "intentValue";

	public static String getIntentTag() {
		return INTENT_TAG;
	}

	public static String getIntentValueTag() {
		return INTENT_VALUE_TAG;
	}

	/**
	 * <p>
	 * BaseListAdapter Constructor!
	 * </p>
	 *
	 * @param context 上下文
	 * @param list    Adapter所需数据
	 */
	public BaseListAdapter(Activity context, List<T> list) {
		this.mList = list;
		this.mContext = context;
	}

	/**
	 * <p>
	 * BaseListAdapter Constructor!
	 * </p>
	 *
	 * @param context 上下文
	 */
	public BaseListAdapter(Activity context) {
		this.mList = new ArrayList<T>();
		this.mContext = context;
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * This constructor leaves mList and mContext null: getCount then returns 0 and getActivity
	 * returns null until setList is called.
	 */
	public BaseListAdapter(Context context) {
	}

	public Activity getActivity() {
		return mContext;
	}
	
	public void removeItem(int position){
		// An index at or past the end is ignored; a negative index is not screened.
		if(mList != null && mList.size() > position){
			mList.remove(position);
		}
	}

	public int getCount() {
		// A null list shows as an empty list.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Throws if mList is null or the position is out of range, unlike the guarded edit methods.
	 */
	public T getItem(int postion) {
		return mList.get(postion);
	}
	public T getListBean(int location) {
    	return mList.get(location);
    }

	public long getItemId(int position) {
		return 0;
	}

	public void setList(List<T> list) {
		this.mList = list;
	}
	
	/**
	 * Empty hook for subclasses to override.
	 */
	public void sortItem(){
		
	}
	public void addListCell(T entity) {
		if (mList != null) {
			mList.add(entity);
		}
	}

	public void addCellAtPosition(int postion, T entity) {
		if (null != mList) {
			mList.add(postion, entity);
		}
	}

	/**
	 * <p>将List对象添加到列表头部</p>
	 *
	 * @param list
	 * @return void
	 */
	public void addListCellsAtHead(List<T> list) {
		if (mList != null) {
			mList.addAll(0, list);
		}
	}

	public void addListCellsAtEnd(List<T> list) {
		if (null != mList) {
			mList.addAll(list);
		}
	}

	public void addListCellAtEnd(T entity) {
		if (null != mList) {
			mList.add(mList.size(), entity);
		}
	}

	/**
	 * <p>获取数据数量，列表为空时新建列表</p>
	 *
	 * @return int
	 */
	public int getItemSize() {
		// Unlike getCount, this creates an empty list when mList is null, so later add calls take
		// effect.
		int beanSize;
		if (mList != null) {
			beanSize = mList.size();
		} else {
			mList = new ArrayList<T>();
			beanSize = 0;
		}
		return beanSize;
	}

	/**
	 * <p>清空Adapter里面的数据</p>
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

}
