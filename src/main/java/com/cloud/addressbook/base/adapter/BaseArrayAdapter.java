/*
 * Backs an Android list with an array. setArray supplies the items, and getView builds a row
 * through getConvertView only when no recycled row is passed in. Each row's tag, position and the
 * activity then go to showByTag, so a subclass keeps its view holder in the row tag.
 */
package com.cloud.addressbook.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * <p>
 * 支持所有数组型的List Adapter<br/>
 * 继承此适配器，可以直接使用HolderView操作的枷锁模式
 * </p>
 * <p>
 * ClassName: BaseArrayAdapter.java <br/>
 * </p>
 *
 * @param <T> 对象类型
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {

    private Activity mContext;
    private T[] mT;


    public Activity getActiviy() {
        return mContext;
    }

    public BaseArrayAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * Must be called before the list first asks for getCount, which reads mT.length without a null
     * check.
     */
    public void setArray(T[] t) {
        this.mT = t;
    }

    public int getCount() {
        return mT.length;
    }

    public Object getItem(int position) {
        return mT[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Declared final, so subclasses change rows only through getConvertView and showByTag.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getConvertView(parent);
        }
        showByTag(convertView.getTag(), position, mContext);
        return convertView;
    }

    /**
     * <p>获取开发者自定义的convertView</p>
     *
     * @param parent
     * @return
     */
    public abstract View getConvertView(ViewGroup parent);

    /**
     * <p>为View填充数据</p>
     *
     * @param object tag标签
     */
    public abstract void showByTag(Object object, int position, Activity act);
}
