/*
 * Callback interface that fills a SwipeMenu with its items when called.
 */
package com.cloud.addressbook.widget.ui.swipemenulistview;

/**
 * SwipeMenuCreator，用于创建展开的菜单内容
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);

}
