/*
 * Maps one phone number to its city, card and zone ids, stored as a row of the phone_belong table
 * through the afinal annotations.
 */
package com.cloud.addressbook.modle.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 号码归属信息表
 *
 */
@Table(name = "phone_belong")
public class Phone implements Serializable{
	
	private static final long serialVersionUID = -4387081126302351549L;
	/**
	 * The number itself is the primary key, so there is one row per number.
	 */
	@Id
	private String number;
	private String cityid;
	private String cardid;
	private String zoneid;

	/**
	 * No-argument constructor for creating instances by reflection, such as when rows are read
	 * back.
	 */
	public Phone() {
		super();
	}

	public Phone(String number, String cityid, String cardid, String zoneid) {
		super();
		this.number = number;
		this.cityid = cityid;
		this.cardid = cardid;
		this.zoneid = zoneid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}
}
