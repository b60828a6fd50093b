package com.cloud.addressbook.modle.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 城市表（号码归属库）
 */
public class CityName {
	/**
	 * cityid is the primary key; only it has a getter.
	 */
	@Id
	private String cityid;
	private String provinceName;
	private String cityname;

	public CityName() {
	}

	public CityName(String cityid, String provinceName, String cityname) {
		this.cityid = cityid;
		this.provinceName = provinceName;
		this.cityname = cityname;
	}

	public String getCityid() {
		return cityid;
	}
}
