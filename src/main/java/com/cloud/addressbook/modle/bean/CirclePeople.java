package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

/**
 * 人脉圈中的一个人；cid 非空表示已是联系人，否则 id 为陌生用户 id
 */
public class CirclePeople {
	private String id;
	private String cid;
	private String username;
	private String image;
	private int color;
	private int sex;
	private String position;
	private String area;
	private int sfriend;	// 共同好友数

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getUsername() {
		return username;
	}

	public String getImage() {
		return image;
	}

	public int getColor() {
		return color;
	}

	public int getSex() {
		return sex;
	}

	public String getPosition() {
		return position;
	}

	public String getArea() {
		return area;
	}

	public int getSfriend() {
		return sfriend;
	}

	public void setSfriend(int sfriend) {
		this.sfriend = sfriend;
	}

	/**
	 * 还不是联系人时可以申请交换名片
	 */
	public boolean canAddFriend() {
		// A null and an empty cid both count as not yet a contact.
		return TextUtils.isEmpty(cid);
	}

	/**
	 * 转换为ContactBean，cid 为对方的用户 id
	 */
	public ContactBean toContactDetial() {
		// The contact's cid if present, else the stranger's user id, fills the cid slot; id,
		// company and bakname stay null.
		return new ContactBean(username, null, null, position, image, null,
				TextUtils.isEmpty(cid) ? id : cid, sex, color, null, 0, null);
	}
}
