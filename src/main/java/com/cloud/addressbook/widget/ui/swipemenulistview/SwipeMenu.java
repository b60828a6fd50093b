package com.cloud.addressbook.widget.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行左滑后露出的菜单，由SwipeMenuCreator往里加菜单项
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
