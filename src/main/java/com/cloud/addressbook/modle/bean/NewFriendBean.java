package com.cloud.addressbook.modle.bean;

/**
 * 交换名片申请，id0 为申请人
 */
public class NewFriendBean {
	private String id;
	/**
	 * id0 identifies the applicant; id is a separate field, so keep the two apart when building
	 * requests.
	 */
	private String id0;
	private String username0;
	private String image;
	private String postscript;
	private int state;
	private int seetype;	// 0 未查看
	private int sex;
	private String position;
	private String shortCompany;
	private int color;
	private long time;

	public String getId() {
		return id;
	}

	public String getId0() {
		return id0;
	}

	public String getUsername0() {
		return username0;
	}

	/**
	 * username0, state, seetype and color are the only fields with setters.
	 */
	public void setUsername0(String username0) {
		this.username0 = username0;
	}

	public String getImage() {
		return image;
	}

	public String getPostscript() {
		return postscript;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSeetype() {
		return seetype;
	}

	public void setSeetype(int seetype) {
		this.seetype = seetype;
	}

	public int getSex() {
		return sex;
	}

	public String getPosition() {
		return position;
	}

	public String getShortCompany() {
		return shortCompany;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public long getTime() {
		return time;
	}
}
