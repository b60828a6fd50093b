package com.cloud.addressbook.modle.bean;

/**
 * 推荐的用户，id 为用户 id
 */
public class RecommendBean {
	/**
	 * id has no getter and is read only by toContactDetial.
	 */
	private String id;
	private String username;
	private String bakname;
	private String image;
	private int color;
	private String company;
	private String position;
	private String content;
	private int seetype;
	private int sex;

	public String getUsername() {
		return username;
	}

	public String getBakname() {
		return bakname;
	}

	public String getImage() {
		return image;
	}

	public int getColor() {
		return color;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getContent() {
		return content;
	}

	public int getSeetype() {
		return seetype;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * 转换为ContactBean，cid 为推荐用户的 id
	 */
	public ContactBean toContactDetial() {
		// The null and 0 arguments fill ContactBean slots for values this bean does not hold.
		return new ContactBean(username, bakname, company, position, image, null, id, sex, color, null, 0, null);
	}
}
