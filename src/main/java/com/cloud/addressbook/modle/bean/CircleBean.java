package com.cloud.addressbook.modle.bean;

/**
 * 人脉圈（公司或学校）
 */
public class CircleBean implements Comparable<CircleBean> {
	private String name;
	private int count;
	private int type;
	private int degree;
	private String logo;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getType() {
		return type;
	}

	public int getDegree() {
		return degree;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * 人数多的圈子排在前面
	 */
	@Override
	public int compareTo(CircleBean another) {
		// Compares instead of subtracting, so it cannot overflow; counts 12 and 5 put 12 first,
		// and equal counts return 0.
		return another.count < count ? -1 : (another.count == count ? 0 : 1);
	}
}
