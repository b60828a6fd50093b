package com.cloud.addressbook.modle.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 运营商名称表（号码归属库）
 */
public class CardName {
	/**
	 * cardid is the primary key; fields are only set, never read here.
	 */
	@Id
	private String cardid;
	private String cardtype;

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
}
