package com.cloud.addressbook.modle.bean;

/**
 * 地区列表中的一项，select 表示当前选中
 */
public class AreaBean {
	private String name;
	private boolean select;

	/**
	 * Selection is fixed at creation; there is no setter to change it.
	 */
	public AreaBean(String name, boolean select) {
		this.name = name;
		this.select = select;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}
}
