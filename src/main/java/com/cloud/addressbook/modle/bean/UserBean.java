package com.cloud.addressbook.modle.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户的资料
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String mobile;	// 如 86 13800000000
	private String image;
	private String position;
	private String company;
	private String shortCompany;
	private int sex;
	private String email;
	private String qq;
	private String weixin;
	private String area;
	private String address;
	private String comaddress;
	private String comfax;
	private String signature;
	private String usercode;
	private String qrcode;
	private int privacy;
	private int newmsg;
	private int color;	// 头像颜色
	private int colorType;
	private String birthday;
	private int birthflag;
	private int talentrank;
	private int bkcount;
	private int bkphonecount;
	private String smail;	// 绑定的邮箱
	private String sqq;
	private String sqqname;
	private String sweixin;
	private String swxname;
	private String sweibo;
	private String swbname;
	private String groupBackground;	// 可见背景资料的分组
	private String groupDetail;	// 可见详细资料的分组
	/**
	 * mobileinfo has no setter and neither constructor sets it; it is separate from phones.
	 */
	private PhoneBean mobileinfo;
	/**
	 * Nothing here initialises the lists, so phones, groups, labels, educations and jobs may be
	 * null.
	 */
	private List<PhoneBean> phones;
	private List<UserGroupBean> groups;
	private ArrayList<UserTagBean> labels;
	private List<UserEducationBean> educations;
	private List<UserWorkingBean> jobs;

	public UserBean() {
	}

	/**
	 * Fields not listed stay null or 0, including every list, color, colorType, privacy and the
	 * bound accounts.
	 */
	public UserBean(String id, String username, String mobile, String image, String position, int sex, String company) {
		this.id = id;
		this.username = username;
		this.mobile = mobile;
		this.image = image;
		this.position = position;
		this.sex = sex;
		this.company = company;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public String getImage() {
		return image;
	}

	public String getPosition() {
		return position;
	}

	public String getCompany() {
		return company;
	}

	public String getShortCompany() {
		return shortCompany;
	}

	public int getSex() {
		return sex;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getComaddress() {
		return comaddress;
	}

	public String getComfax() {
		return comfax;
	}

	public String getSignature() {
		return signature;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getQrcode() {
		return qrcode;
	}

	public int getPrivacy() {
		return privacy;
	}

	public int getNewmsg() {
		return newmsg;
	}

	public int getColorType() {
		return colorType;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getBirthflag() {
		return birthflag;
	}

	public int getTalentrank() {
		return talentrank;
	}

	/**
	 * talentrank, groupBackground, groupDetail, phones and groups are the only fields with
	 * setters.
	 */
	public void setTalentrank(int talentrank) {
		this.talentrank = talentrank;
	}

	public int getBkcount() {
		return bkcount;
	}

	public int getBkphonecount() {
		return bkphonecount;
	}

	public String getSmail() {
		return smail;
	}

	public String getSqq() {
		return sqq;
	}

	public String getSqqname() {
		return sqqname;
	}

	public String getSweixin() {
		return sweixin;
	}

	public String getSwxname() {
		return swxname;
	}

	public String getSweibo() {
		return sweibo;
	}

	public String getSwbname() {
		return swbname;
	}

	public String getGroupBackground() {
		return groupBackground;
	}

	public void setGroupBackground(String groupBackground) {
		this.groupBackground = groupBackground;
	}

	public String getGroupDetail() {
		return groupDetail;
	}

	public void setGroupDetail(String groupDetail) {
		this.groupDetail = groupDetail;
	}

	public PhoneBean getMobileinfo() {
		return mobileinfo;
	}

	public List<PhoneBean> getPhones() {
		return phones;
	}

	/**
	 * Replaces the list reference; the old list is not cleared.
	 */
	public void setPhones(List<PhoneBean> phones) {
		this.phones = phones;
	}

	public List<UserGroupBean> getGroups() {
		return groups;
	}

	public void setGroups(List<UserGroupBean> groups) {
		this.groups = groups;
	}

	public ArrayList<UserTagBean> getLabels() {
		return labels;
	}

	public List<UserEducationBean> getEducations() {
		return educations;
	}

	public List<UserWorkingBean> getJobs() {
		return jobs;
	}

	/**
	 * @param isType true 取颜色类型，false 取头像颜色
	 */
	public int getColor(boolean isType) {
		// Example: getColor(true) returns colorType, and getColor(false) returns color.
		return isType ? colorType : color;
	}
}
