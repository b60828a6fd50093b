package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 联系人或用户的一个号码；flag 见 Constants.PhoneType，上传时只带 @Expose 的字段
 */
public class PhoneBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _id;	// 本地自增主键
	@Expose
	private String phone;
	@Expose
	private String type;	// 号码标签，如 手机
	@Expose
	private int flag;
	private String fphone;	// 带国家码的号码，如 +86 13800000000
	private String personId;
	private String contactId;
	private String city;
	private String telecom;
	private String cc;
	private String ac;
	private String pc;
	@Transient
	private Active active;

	public PhoneBean() {
	}

	/**
	 * flag stays 0 with this constructor.
	 */
	public PhoneBean(String type, String phone) {
		this.type = type;
		this.phone = phone;
	}

	public PhoneBean(String type, String phone, int flag) {
		this(type, phone);
		this.flag = flag;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getFphone() {
		return fphone;
	}

	public void setFphone(String fphone) {
		this.fphone = fphone;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTelecom() {
		return telecom;
	}

	public String getCc() {
		return cc;
	}

	public String getAc() {
		return ac;
	}

	public String getPc() {
		return pc;
	}

	public Active getActive() {
		return active;
	}

	/**
	 * 比较用的号码：只留数字，去掉 86 国家码
	 */
	public String getComparePhone() {
		// A null phone becomes "". Example: "+86 138-0000-0000" becomes "8613800000000".
		String p = (phone == null ? "" : phone).replaceAll("[^0-9]", "");
		// The 86 is stripped only when more than 11 digits remain. "8613800000000" gives
		// "13800000000", while a short "8613" is kept as is.
		return p.startsWith("86") && p.length() > 11 ? p.substring(2) : p;
	}

	/**
	 * 比较用号码的前三位，用于分组比较
	 */
	public String getFirstThreePhone() {
		// Example: "13800000000" gives "138". Numbers of 3 digits or fewer come back whole, and a
		// null phone gives "".
		String p = getComparePhone();
		return p.length() > 3 ? p.substring(0, 3) : p;
	}

	/**
	 * 号码相同即为同一个号码
	 */
	@Override
	public boolean equals(Object o) {
		// Compares the raw phone string, not getComparePhone, so "+86 13800000000" and
		// "13800000000" are different. Two null phones are equal.
		return o instanceof PhoneBean && TextUtils.equals(phone, ((PhoneBean) o).phone);
	}

	@Override
	public int hashCode() {
		// Hashes the same raw string that equals compares, so equal beans hash alike.
		return phone == null ? 0 : phone.hashCode();
	}
}
