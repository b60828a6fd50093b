package com.cloud.addressbook.modle.bean;

/**
 * 访客记录，vid 为访客用户 id
 */
public class VisitorBean {
	private String id;
	/**
	 * vid identifies the visitor; id is a separate field of the record.
	 */
	private String vid;
	private String username;
	private String image;
	private int color;
	private String position;
	private long time;
	private int seetype;	// 0 未查看

	public String getId() {
		return id;
	}

	public String getVid() {
		return vid;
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

	public String getPosition() {
		return position;
	}

	public long getTime() {
		return time;
	}

	public int getSeetype() {
		return seetype;
	}

	/**
	 * seetype is the only field with a setter.
	 */
	public void setSeetype(int seetype) {
		this.seetype = seetype;
	}
}
