package com.cloud.addressbook.modle.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 联系人详情；id 为联系人记录 id，cid 为对应的注册用户 id
 */
public class ContactBean implements Serializable {
	/**
	 * A fixed UID: instances are serialized, so keep it when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String cid;
	private String username;
	private String username1;	// 注册用户本人的名字
	private String bakname;	// 备注名
	private String image;
	private String company;
	private String shortCompany;
	private String position;
	private int sex;
	private int color;
	/**
	 * relation has only a setter; it reaches ContactListBean through getContactListBean.
	 */
	private int relation;
	private String institution;
	private int degree;
	private String mobile;
	private String email;
	private String qq;
	private String weixin;
	private String comment;
	private String area;
	private String address;
	private int authority;	// 对方资料的查看权限
	private String birthday1;	// 注册用户本人的生日
	private int birthflag;
	private int shared;	// 3 已注册联系人，2 陌生人
	private long updateTime;
	private String lookupKey;
	private String rawId;
	private int weight;	// 与设备联系人匹配的号码数
	/**
	 * Transient fields are skipped by the database layer; a bean loaded from storage has these
	 * null until they are refilled.
	 */
	@Transient
	private PhoneBean mobileinfo;
	@Transient
	private List<PhoneBean> phones;
	@Transient
	private List<PhoneBean> postphones;
	@Transient
	private List<ContactGroupBean> groups;
	@Transient
	private List<ContactLabels> labels;
	@Transient
	private List<CommentBean> remarks;
	@Transient
	private List<ContactEducationBean> educations;
	@Transient
	private List<ContactJobBean> jobs;

	public ContactBean() {
	}

	/**
	 * Only the name and main phone are set; every other field keeps its default.
	 */
	public ContactBean(String username, PhoneBean mobileinfo) {
		this.username = username;
		this.mobileinfo = mobileinfo;
	}

	/**
	 * No id or cid is set; the phones list is kept as passed.
	 */
	public ContactBean(String username, String email, String company, String position, String mobile,
			ArrayList<PhoneBean> phones, PhoneBean mobileinfo, String image, String institution, int degree,
			String shortCompany) {
		this.username = username;
		this.email = email;
		this.company = company;
		this.position = position;
		this.mobile = mobile;
		this.phones = phones;
		this.mobileinfo = mobileinfo;
		this.image = image;
		this.institution = institution;
		this.degree = degree;
		this.shortCompany = shortCompany;
	}

	/**
	 * Argument order: bakname is second, and image comes before id and cid; swapped String
	 * arguments still compile.
	 */
	public ContactBean(String username, String bakname, String company, String position, String image, String id,
			String cid, int sex, int color, String institution, int degree, String shortCompany) {
		this.username = username;
		this.bakname = bakname;
		this.company = company;
		this.position = position;
		this.image = image;
		this.id = id;
		this.cid = cid;
		this.sex = sex;
		this.color = color;
		this.institution = institution;
		this.degree = degree;
		this.shortCompany = shortCompany;
	}

	public ContactBean(String username, String bakname, String id, String email, String company, String position,
			String image, String cid, int sex, String mobile, ArrayList<PhoneBean> phones,
			ArrayList<PhoneBean> postphones, PhoneBean mobileinfo, int color, String institution, int degree,
			String shortCompany, ArrayList<ContactGroupBean> groups, String lookupKey) {
		// Reuses the 12-argument constructor, then adds contact details and lists, which are kept
		// as passed.
		this(username, bakname, company, position, image, id, cid, sex, color, institution, degree, shortCompany);
		this.email = email;
		this.mobile = mobile;
		this.phones = phones;
		this.postphones = postphones;
		this.mobileinfo = mobileinfo;
		this.groups = groups;
		this.lookupKey = lookupKey;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername1() {
		return username1;
	}

	public String getBakname() {
		return bakname;
	}

	public void setBakname(String bakname) {
		this.bakname = bakname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setShortCompany(String shortCompany) {
		this.shortCompany = shortCompany;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public int getAuthority() {
		return authority;
	}

	public String getBirthday1() {
		return birthday1;
	}

	public int getBirthflag() {
		return birthflag;
	}

	public int getShared() {
		return shared;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getRawId() {
		return rawId;
	}

	public void setRawId(String rawId) {
		this.rawId = rawId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public PhoneBean getMobileinfo() {
		return mobileinfo;
	}

	public void setMobileinfo(PhoneBean mobileinfo) {
		this.mobileinfo = mobileinfo;
	}

	public List<PhoneBean> getPhones() {
		return phones;
	}

	/**
	 * Lists are stored by reference, not copied.
	 */
	public void setPhones(List<PhoneBean> phones) {
		this.phones = phones;
	}

	public List<PhoneBean> getPostphones() {
		return postphones;
	}

	public void setPostphones(List<PhoneBean> postphones) {
		this.postphones = postphones;
	}

	public List<ContactGroupBean> getGroups() {
		return groups;
	}

	public void setGroups(List<ContactGroupBean> groups) {
		this.groups = groups;
	}

	public List<ContactLabels> getLabels() {
		return labels;
	}

	public List<CommentBean> getRemarks() {
		return remarks;
	}

	public List<ContactEducationBean> getEducations() {
		return educations;
	}

	public List<ContactJobBean> getJobs() {
		return jobs;
	}

	/**
	 * 转换为列表用的ContactListBean
	 */
	public ContactListBean getContactListBean() {
		// Copies only the fields below; username1, qq, weixin, comment, address, institution,
		// degree, authority, birthday1, birthflag, shared, rawId, weight and the labels, remarks,
		// educations and jobs lists are not carried over.
		ContactListBean bean = new ContactListBean();
		bean.setId(id);
		bean.setCid(cid);
		bean.setUsername(username);
		bean.setBakname(bakname);
		bean.setImageUrl(image);
		bean.setCompany(company);
		bean.setShortCompany(shortCompany);
		bean.setPosition(position);
		bean.setSex(sex);
		bean.setColor(color);
		bean.setRelation(relation);
		bean.setMobile(mobile);
		bean.setEmail(email);
		bean.setArea(area);
		bean.setMobileinfo(mobileinfo);
		bean.setPhones(phones);
		bean.setPostphones(postphones);
		bean.setContactGroupBeans(groups);
		bean.setLookupKey(lookupKey);
		bean.setUpdateTime(updateTime);
		return bean;
	}

	/**
	 * For logging; shows only ids, names, mobile, company, position and phones.
	 */
	@Override
	public String toString() {
		return "ContactBean [id=" + id + ", cid=" + cid + ", username=" + username + ", bakname=" + bakname
				+ ", mobile=" + mobile + ", company=" + company + ", position=" + position + ", phones=" + phones
				+ "]";
	}
}
