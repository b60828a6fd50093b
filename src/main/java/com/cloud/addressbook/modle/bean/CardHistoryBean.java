package com.cloud.addressbook.modle.bean;

/**
 * 摇一摇交换名片的历史记录，aid 为对方用户 id
 */
public class CardHistoryBean {
	private String id;
	private String aid;
	private String username;
	private long time;
	private String image;
	private String company;
	private String position;
	private int color;

	public CardHistoryBean() {
	}

	/**
	 * color is not taken by this constructor and stays 0 for beans built with it.
	 */
	public CardHistoryBean(String id, String aid, String username, long time, String image, String company,
			String position) {
		this.id = id;
		this.aid = aid;
		this.username = username;
		this.time = time;
		this.image = image;
		this.company = company;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public String getAid() {
		return aid;
	}

	public String getUsername() {
		return username;
	}

	public String getImage() {
		return image;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public int getColor() {
		return color;
	}
}
