package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.cloud.addressbook.base.interf.HeaderNameInter;

import java.util.List;

/**
 * 回收站中已删除的联系人
 */
public class RecycleContactBean implements HeaderNameInter {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String mobile;
	private List<PhoneBean> phones;
	private long time;	// 删除时间
	/**
	 * header and pinyin start as '\0' and null until a HeaderNameInter user fills them.
	 */
	private char header;
	private char[][] pinyin;

	public RecycleContactBean() {
	}

	public RecycleContactBean(String username, List<PhoneBean> phones) {
		this.username = username;
		this.phones = phones;
	}

	public String getUsername() {
		return username;
	}

	public List<PhoneBean> getPhones() {
		return phones;
	}

	public long getTime() {
		return time;
	}

	/**
	 * 转换为ContactBean用于恢复上传，没有主号码时取第一个号码
	 */
	public ContactBean toContactBean() {
		// The phones list is handed to the ContactBean as the same reference, not copied here.
		ContactBean bean = new ContactBean();
		bean.setId(id);
		bean.setUsername(username);
		bean.setPhones(phones);
		String m = mobile;
		// Falls back to the first phone only when mobile is null or empty and the list has
		// entries.
		if (TextUtils.isEmpty(m) && phones != null && !phones.isEmpty()) {
			m = phones.get(0).getPhone();
		}
		// Never passes null: with no mobile and no phones, mobile becomes "".
		bean.setMobile(m == null ? "" : m);
		return bean;
	}

	@Override
	public void setHeader(char header) {
		this.header = header;
	}

	@Override
	public char getHeader() {
		return header;
	}

	@Override
	public void setName(String name) {
		// setName rewrites username, so getUsername reflects it too.
		username = name;
	}

	@Override
	public String getName() {
		return username;
	}

	@Override
	public void setPinyin(char[][] pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public char[][] getPinyin() {
		return pinyin;
	}
}
