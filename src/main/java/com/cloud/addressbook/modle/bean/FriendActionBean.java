package com.cloud.addressbook.modle.bean;

import android.content.Context;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;

/**
 * 好友动态，type 为变动类型
 */
public class FriendActionBean {
	private String id;
	private String uid;
	private String cid;
	private String username;
	private String image;
	private int color;
	private String position;
	private String content;
	private int type;
	private long time;
	private boolean read;
	private String endName;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getCid() {
		return cid;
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

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	/**
	 * 变动类型的文字，如“更新了电话”；未知类型为空
	 */
	public String getTranslateType() {
		// Types 1, 4 and 5 share the telephone label. Any type not listed returns an empty string
		// before the Context is touched.
		int res;
		switch (type) {
		case 1:
		case 4:
		case 5:
			res = R.string.telephone;
			break;
		case 2:
			res = R.string.mine_company;
			break;
		case 3:
			res = R.string.mine_position;
			break;
		case 6:
			res = R.string.birthday;
			break;
		case 9:
			res = R.string.education_history;
			break;
		default:
			return "";
		}
		// Needs the application Context to resolve strings. The result is the action_changed text
		// followed by the field label, e.g. for type 2 the company label.
		Context c = AddressBookApplication.getApplication();
		return c.getString(R.string.action_changed) + c.getString(res);
	}
}
