// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter: builds each row once with generateView, fills it with fillValues, tracks open rows.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** 每个行内 SwipeLayout 当前显示的位置 */
	private final Map<SwipeLayout, Integer> mPositions = new WeakHashMap<SwipeLayout, Integer>();
	private final Set<Integer> mOpenPositions = new HashSet<Integer>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? generateView(position, parent) : convertView;
		View found = view.findViewById(getSwipeLayoutResourceId(position));
		if (found instanceof SwipeLayout) {
			final SwipeLayout layout = (SwipeLayout) found;
			if (!mPositions.containsKey(layout)) {
				// Every other row is always closed when one starts to open. The library does this
				// only in its default Single mode, and setMode can switch it to Multiple.
				layout.addSwipeListener(new SwipeLayout.SwipeListener() {
					@Override
					public void onStartOpen(SwipeLayout l) {
						// 同一时间只开一行
						for (SwipeLayout other : new ArrayList<SwipeLayout>(mPositions.keySet())) {
							if (other != l) {
								other.close();
							}
						}
					}

					@Override
					public void onOpen(SwipeLayout l) {
						mOpenPositions.add(mPositions.get(l));
					}

					@Override
					public void onStartClose(SwipeLayout l) {
					}

					@Override
					public void onClose(SwipeLayout l) {
						mOpenPositions.remove(mPositions.get(l));
					}

					@Override
					public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
					}

					@Override
					public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
					}
				});
			}
			mPositions.put(layout, position);
			// 复用的行按新位置的开合状态显示
			if (mOpenPositions.contains(position)) {
				layout.open(false);
			} else {
				layout.close(false);
			}
		}
		fillValues(position, view);
		return view;
	}

	/** 返回副本，调用方可边遍历边关闭 */
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	public void closeItem(int position) {
		mOpenPositions.remove(position);
		for (Map.Entry<SwipeLayout, Integer> e : new ArrayList<Map.Entry<SwipeLayout, Integer>>(mPositions.entrySet())) {
			if (e.getValue() == position) {
				e.getKey().close();
			}
		}
	}

	public void closeAllItems() {
		closeAllItems(true);
	}

	public void closeAllItems(boolean smooth) {
		mOpenPositions.clear();
		for (SwipeLayout layout : new ArrayList<SwipeLayout>(mPositions.keySet())) {
			layout.close(smooth);
		}
	}
}
