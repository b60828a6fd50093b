/*
 * A contact record that afinal maps to the table contact_list_tb, where fields marked @Transient
 * are not stored. It holds names, company, phones, call-log data and birthday-reminder settings.
 * getShowName prefers bakname over name and feeds getEndName, getNoXingBean and
 * getBirthRemindBean. Two beans are equal when their non-empty id or cid values match; compareTo
 * orders beans by LastCallTime, newest first. The bean converts into ContactBean and
 * BirthRemindBean, and setBirthRemindBean copies birthday data back into it.
 */
package com.cloud.addressbook.modle.bean;

import android.text.TextUtils;

import com.cloud.addressbook.base.interf.EndNameInter;
import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.HeaderCharUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "contact_list_tb")
public class ContactListBean implements HeaderNameInter, EndNameInter,
		Comparable<ContactListBean>, Serializable {

	/**
	 * Fixed so that serialized beans stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 9030286421682191648L;
	@Transient
	public static int TYPE_TITLE = 1;
	@Transient
	public static int TYPE_CONTENT = 0;
	private String name;
	private String imageUrl;
	private String mobile;
	/**
	 * 备注名
	 */
	private String bakname;

	/**
	 * Written by setHeader; getNoXingBean copies it and then calls HeaderCharUtil.setHeaderChar on
	 * the copy, which may replace it.
	 */
	private char headchar;
	private int relation;
	/**
	 * Backs both getTop/setTop and isActionTag/setActionTag, where 1 means the action tag is set;
	 * isTop does not read this field.
	 */
	private int top;
	private String cid;
	@Id
	private String id;
	/**
	 * Cache for getEndName: while it is null the getter fills it from the show name, and later
	 * name changes do not refresh it.
	 */
	private String end;
	private String position;
	private String company;
	private String shortCompany;
	private int sex;
	/**
	 * nameIndex, companyIndex, positionIndex and numberIndex are two-slot start/end pairs. Only
	 * the no-argument constructor allocates them, as {-1, -1}; under any other constructor they
	 * stay null.
	 */
	private int[] nameIndex;
	private int[] companyIndex;
	private int[] positionIndex;
	private int[] numberIndex;
	@Transient
	private char[] nameChar;
	@Transient
	private char[][] pinyin;
	private int star;
	/**
	 * Passed on to ContactBean with a cast to ArrayList, so it must be an ArrayList or null when
	 * toContactDetailWithPhones runs.
	 */
	private List<ContactGroupBean> contactGroupBeans;
	private String qrcode;
	private String email;
	@Transient
	private int delete;
	private String area;
	@Transient
	private double distance;
	@Transient
	private int time;
	@Transient
	private String signature;
	/**
	 * These two-dimensional index arrays are only stored and returned through the ListIndex
	 * accessors and getBakenameListIndex; nothing in this class builds them.
	 */
	private int[][] nameListIndex;
	private int[][] bakenameListIndex;
	private int[][] companyListIndex;
	private int[][] positionListIndex;
	private int[][] numberListIndex;
	@Transient
	private String searchLastMessage;
	@Transient
	private int messsageCount;
	@Transient
	private List<PhoneBean> phones;
	/**
	 * Like phones, cast to ArrayList in toContactDetailWithPhones.
	 */
	@Transient
	private List<PhoneBean> postphones;
	@Transient
	private PhoneBean mobileinfo;
	/**
	 * 记录所有通话记录；收藏；普通好友状态
	 * 1-5bit认证状态 其中0-2bit表示身份信息认证状态（0:未设置，1:列入，2:排除）, 3-5bit表示失信状态（值同上）<表示居住地认证状态（值同上）
	 * 
	 * 6-10bit发生通话次数状态（值：0:未发生通话，1:发生通话）,11-15bit收藏相关状态（值：1:收藏，2:取消）
	 * 16-20bit普通好友状态（值：1:普通好友，2:不是普通好友）
	 * 21-23bit标签拓展（值：1:标签，3：取消标签)
	 * 24-25bit: 转移状态（值：1：转入，2：转出）
	 * 26-27bit: 经理人动作状态（1：check，2：unCheck）
	 */
	private int message;
	@Transient
	private int[] searchIndex;
	private String cloudId;
	private int sfriend;
	private String birthday;		//生日
	//生日提醒类型1表示阳历,0表示阴历
	private int birthflag;
	
	//提前提醒时间格式：5;10;2 表示提前5分钟,10分钟, 2小时
	private String bdalarm;
	//提醒id 默认为0
	private int alarmIdFlag;
	
	@Transient
	private int updata;
	@Transient
	private boolean isMessageGroup;
	
	/**
	 * Stored as an int; isAppCalled() treats only the value 1 as true.
	 */
	private int isAppCalled;					//是否是实名牛号码
	
	//最后一次拨打或者来电时间
	private long LastCallTime;
	
	//最后一次通话记录状态
	private int lastCallState;
	
	@Transient
	private boolean isSelect;
	
	//最后一次发起生日提醒时间
	@Transient
	private int lastBirthday;
	
	@Transient
	private int age;
	
	private boolean isStranger;				// 是否是陌生人,默认为false
	
	private int color;						// 默认头像颜色
	
	@Transient
	private int type;
	
	@Transient
	private int itemType;
	
	@Transient
	private String lastCallNum;				// 最后通话记录的号码
	
	@Transient
	private String judegNum;							// 短号，长号判断用
	
	@Transient
	private String fftips;
	
	private boolean unRead;
	
	//消息类型：1 好友相关，2回话相关， 3系统消息
	private int notificationType;
	
	private long updateTime;
	
	private long ctime;
	
	@Transient
	private int btbState;
	
	@Transient
	private CModifications modifications;

	/**
	 * Fields from here through callTimes are not persisted, so a bean loaded from the table has
	 * them at default values.
	 */
	@Transient //以下是强引申字段和本地contact融合需要的字段
	private String username;
	@Transient
	private String accountName;
	@Transient
	private String accountType;
	@Transient
	private String lookupKey;
	@Transient
	private boolean invited;
	/**
	 * Per the note, not filled when the bean comes from the database, so it reads 0 there.
	 */
	@Transient
	private int callTimes; //通话记录明细list中记录的 打电话次数（==1）短信次数 (>=0) ；从数据库 取得时没有值

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public CModifications getModifications() {
		return modifications;
	}

	public void setModifications(CModifications modifications) {
		this.modifications = modifications;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public List<PhoneBean> getPostphones() {
		return postphones;
	}

	public void setPostphones(List<PhoneBean> postphones) {
		this.postphones = postphones;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Also overwrites name, so getName and getShowName (when bakname is empty) return the username
	 * afterwards.
	 */
	public void setUsername(String username) {
		this.username = username;
		name = username;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getShortCompany() {
		return shortCompany;
	}

	public void setShortCompany(String shortCompany) {
		this.shortCompany = shortCompany;
	}

	public boolean isMessageGroup() {
		return isMessageGroup;
	}

	public void setMessageGroup(boolean isMessageGroup) {
		this.isMessageGroup = isMessageGroup;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public boolean isStranger() {
		return isStranger;
	}

	public void setStranger(boolean isStranger) {
		this.isStranger = isStranger;
	}

	/**
	 * Reads the first flag that CheckUtil.checkMask derives from the message bit field, not the
	 * top field, so setTop does not change this result.
	 */
	public boolean isTop() {
		return CheckUtil.checkMask(message)[0];
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getLastBirthday() {
		return lastBirthday;
	}

	public void setLastBirthday(int lastBirthday) {
		this.lastBirthday = lastBirthday;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * True only when updata is exactly 1; any other stored value, including 2, reads as false.
	 */
	public boolean getUpdata() {
		return updata == 1;
	}

	public void setUpdata(int updata) {
		this.updata = updata;
	}

	public int getAlarmIdFlag() {
		return alarmIdFlag;
	}

	public void setAlarmIdFlag(int alarmFlag) {
		this.alarmIdFlag = alarmFlag;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getBirthflag() {
		return birthflag;
	}

	public void setBirthflag(int birthflag) {
		this.birthflag = birthflag;
	}

	/**
	 * An empty or null bdalarm is reported as "0;". A value whose first field is empty gets a "0"
	 * put in front, and this rewrites the field in place, so the getter also changes stored state.
	 * For example, ";10;2" becomes "0;10;2". The split keeps trailing empty fields, so a value
	 * like ";" is handled and becomes "0;".
	 */
	public String getBdalarm() {
		if (TextUtils.isEmpty(bdalarm)) {
			return "0;";
		} else {
			if(TextUtils.isEmpty(bdalarm.split(";", -1)[0])) {
				bdalarm = "0" + bdalarm;
			}
			return bdalarm;
		}
	}

	public void setBdalarm(String bdalarm) {
		this.bdalarm = bdalarm;
	}

	public int getIsAppCalled() {
		return isAppCalled;
	}

	public void setIsAppCalled(int isAppCalled) {
		this.isAppCalled = isAppCalled;
	}
	
	/**
	 * getIsAppCalled returns the raw int; this form gives true only for 1.
	 */
	public boolean isAppCalled() {
		return isAppCalled == 1;
	}

	/**
	 * Shares the top field with setTop, so setActionTag(0) and setTop(0) have the same effect.
	 */
	public boolean isActionTag() {
		return top == 1;
	}

	public void setActionTag(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getSfriend() {
		return sfriend;
	}

	public void setSfriend(int sfriend) {
		this.sfriend = sfriend;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public int[] getSearchIndex() {
		return searchIndex;
	}

	public void setSearchIndex(int[] searchIndex) {
		this.searchIndex = searchIndex;
	}

	public String getSearchLastMessage() {
		return searchLastMessage;
	}

	public void setSearchLastMessage(String searchLastMessage) {
		this.searchLastMessage = searchLastMessage;
	}

	public PhoneBean getMobileinfo() {
		return mobileinfo;
	}

	public int getMesssageCount() {
		return messsageCount;
	}

	public void setMesssageCount(int messsageCount) {
		this.messsageCount = messsageCount;
	}

	public void setMobileinfo(PhoneBean mobileinfo) {
		this.mobileinfo = mobileinfo;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public char[] getNameChar() {
		return nameChar;
	}

	public void setNameChar(char[] nameChar) {
		this.nameChar = nameChar;
	}

	public List<PhoneBean> getPhones() {
		return phones;
	}

	public void setPhones(List<PhoneBean> phones) {
		this.phones = phones;
	}

	public void setListIndexName(int[][] nameListIndex) {
		this.nameListIndex = nameListIndex;
	}

	public void setListIndexCompany(int[][] companyListIndex) {
		this.companyListIndex = companyListIndex;
	}

	public void setListIndexPosition(int[][] positionListIndex) {
		this.positionListIndex = positionListIndex;
	}

	public void setListIndexNumber(int[][] numberListIndex) {
		this.numberListIndex = numberListIndex;
	}

	public int[][] getListIndexNumber() {
		return numberListIndex;
	}

	public int[][] getListIndexName() {
		return nameListIndex;
	}

	public int[][] getListIndexCompany() {
		return companyListIndex;
	}

	public int[][] getListIndexPosition() {
		return positionListIndex;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	/**
	 * True only for delete == 1; getDelete returns the raw value.
	 */
	public boolean isDelete() {
		return delete == 1;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The int distance is widened to double. The start/end index arrays stay null, so the
	 * setXIndexStartAndEnd methods throw NullPointerException on a bean built here.
	 */
	public ContactListBean(String id, String name, String imageUrl,
			String company, String position, int sex, int distance, int time,
			String signature) {
		super();
		this.name = name;
		this.imageUrl = imageUrl;
		this.id = id;
		this.position = position;
		this.company = company;
		this.sex = sex;
		this.distance = distance;
		this.time = time;
		this.signature = signature;
	}
	/**
	 * Sets only id, name and judegNum; all other fields keep their defaults.
	 */
	public ContactListBean(String id, String name,String judegNum) {
		super();
		this.name = name;
		this.id = id;
		this.judegNum = judegNum;
	}
	
	/**
	 * Builds a bean with no id or cid, so the id and cid branches of equals cannot match it until
	 * one is set.
	 */
	public ContactListBean(String name, String mobile, String company, String position, int sex, String email, String area) {
		super();
		this.name = name;
		this.mobile = mobile;
		this.company = company;
		this.position = position;
		this.sex = sex;
		this.email = email;
		this.area = area;
	}

	/**
	 * Arrays.toString on the two-dimensional pinyin and ListIndex arrays prints the identity
	 * strings of the inner arrays, not their contents.
	 */
	@Override
	public String toString() {
		return "ContactListBean [name=" + name + ", imageUrl=" + imageUrl
				+ ", mobile=" + mobile + ", bakname=" + bakname + ", headchar="
				+ headchar + ", relation=" + relation + ", top=" + top
				+ ", cid=" + cid + ", id=" + id + ", end=" + end + ", position="
				+ position + ", company=" + company + ", sex=" + sex
				+ ", nameIndex=" + Arrays.toString(nameIndex)
				+ ", companyIndex=" + Arrays.toString(companyIndex)
				+ ", positionIndex=" + Arrays.toString(positionIndex)
				+ ", numberIndex=" + Arrays.toString(numberIndex)
				+ ", nameChar=" + Arrays.toString(nameChar) + ", pinyin="
				+ Arrays.toString(pinyin) + ", contactGroupBeans="
				+ contactGroupBeans + ", qrcode=" + qrcode + ", email=" + email
				+ ", delete=" + delete + ", distance=" + distance + ", time="
				+ time + ", signature=" + signature + ", nameListIndex="
				+ Arrays.toString(nameListIndex) + ", bakenameListIndex="
				+ Arrays.toString(bakenameListIndex) + ", companyListIndex="
				+ Arrays.toString(companyListIndex) + ", positionListIndex="
				+ Arrays.toString(positionListIndex) + ", numberListIndex="
				+ Arrays.toString(numberListIndex) + ", searchLastMessage="
				+ searchLastMessage + ", messsageCount=" + messsageCount
				+ ", phones=" + phones + ", postphones=" + postphones
				+ ", message=" + message + ", mobileinfo=" + mobileinfo
				+ ", searchIndex=" + Arrays.toString(searchIndex)
				+ ", cloudId=" + cloudId + ", sfriend=" + sfriend
				+ ", birthday=" + birthday + ", birthflag=" + birthflag
				+ ", bdalarm=" + bdalarm + ", alarmIdFlag=" + alarmIdFlag
				+ ", updata=" + updata + ", isMessageGroup=" + isMessageGroup
				+ ", isAppCalled=" + isAppCalled + ", LastCallTime="
				+ LastCallTime + ", lastCallState=" + lastCallState
				+ ", isSelect=" + isSelect + ", lastBirthday=" + lastBirthday
				+ ", age=" + age + ", area=" + area + ", isStranger="
				+ isStranger + ", color=" + color + ", star=" + star
				+ ", type=" + type + ", itemType=" + itemType
				+ ", lastCallNum=" + lastCallNum + ", judegNum=" + judegNum
				+ ", fftips=" + fftips + ", shortCompany=" + shortCompany
				+ ", unRead=" + unRead + ", notificationType="
				+ notificationType + ", updateTime=" + updateTime + ", ctime="
				+ ctime + ", btbState=" + btbState + ", modifications="
				+ modifications + ", username=" + username + ", accountName="
				+ accountName + ", accountType=" + accountType
				+ ", lookupKey=" + lookupKey + ", invited=" + invited
				+ ", callTimes=" + callTimes + "]";
	}

	/**
	 * The parameters map onto differently named fields: number goes to mobile, uid to id and job
	 * to position.
	 */
	public ContactListBean(String name, String imageUrl, String number,
			String uid, String job, String company, int sex) {
		super();
		this.name = name;
		this.imageUrl = imageUrl;
		this.mobile = number;
		this.id = uid;
		this.position = job;
		this.company = company;
		this.sex = sex;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public List<ContactGroupBean> getContactGroupBeans() {
		return contactGroupBeans;
	}

	public void setContactGroupBeans(List<ContactGroupBean> contactGroupBeans) {
		this.contactGroupBeans = contactGroupBeans;
	}

	/**
	 * 不要使用.需要bean引擎
	 */
	public ContactListBean() {
		// The only constructor that allocates these pairs; the StartAndEnd setters write into them
		// in place and need them to exist.
		nameIndex = new int[] { -1, -1 };
		companyIndex = new int[] { -1, -1 };
		positionIndex = new int[] { -1, -1 };
		numberIndex = new int[] { -1, -1 };
	}

	/**
	 * A bean built here has null index arrays and no id or cid.
	 */
	public ContactListBean(String name, int itemType) {
		super();
		this.name = name;
		this.itemType = itemType;//0表示显示头像、1表示显示目录
	}

	/**
	 * The uid argument is stored in cid and sid in id.
	 */
	public ContactListBean(String uid, String sid) {
		super();
		this.cid = uid;
		this.id = sid;
	}

	/**
	 * Writes into the existing array, so a bean from any constructor but the no-argument one
	 * throws NullPointerException here. The same holds for the three setters below.
	 */
	public void setNameIndexStartAndEnd(int start, int end) {
		nameIndex[0] = start;
		nameIndex[1] = end;
	}

	public void setCompanyIndexStartAndEnd(int start, int end) {
		companyIndex[0] = start;
		companyIndex[1] = end;
	}

	public void setPositionIndexStartAndEnd(int start, int end) {
		positionIndex[0] = start;
		positionIndex[1] = end;
	}

	public void setNumberIndexStartAndEnd(int start, int end) {
		numberIndex[0] = start;
		numberIndex[1] = end;
	}

	/**
	 * These getters return the live arrays, so a caller that writes into one changes this bean's
	 * ranges.
	 */
	public int[] getPositionIndexStartAndEnd() {
		return positionIndex;
	}

	public int[] getCompanyIndexStartAndEnd() {
		return companyIndex;
	}

	public int[] getNameIndexStartAndEnd() {
		return nameIndex;
	}

	public int[] getNumberIndexStartAndEnd() {
		return numberIndex;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getId() {
		return id;
	}

	public void setId(String sid) {
		this.id = sid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * getNumber/setNumber and getMobile/setMobile read and write the same mobile field.
	 */
	public String getNumber() {
		return mobile;
	}

	public void setNumber(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public void setHeader(char headchar) {
		this.headchar = headchar;
	}

	@Override
	public char getHeader() {
		return headchar;
	}

	@Override
	public void setEndName(String end) {
		this.end = end;
	}

	@Override
	public String getEndName() {
		// First call derives the value from the character CheckUtil.getLastChar gives for
		// getShowName() and caches it; setEndName(null) makes the next call derive it again.
		if (end == null) {
			end = new StringBuilder(String.valueOf(CheckUtil.getLastChar(getShowName()))).toString();
		}
		return end;
	}

	public String getBakname() {
		return bakname;
	}

	public void setBakname(String bakname) {
		this.bakname = bakname;
	}

	@Override
	public int hashCode() {
		// Hashes cid, then id, with the usual multiplier 31; a null field adds 0. For example,
		// with both null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Overload chosen only when the argument's static type is ContactListBean; collections call
	 * equals(Object). A match needs both ids non-empty and equal, or both cids non-empty and
	 * equal. A null argument throws NullPointerException.
	 */
	public boolean equals(ContactListBean obj) {
		boolean faq = false;
		if ((!TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(obj.getId()) && id.equals(obj.id))
				|| (!TextUtils.isEmpty(this.cid) && !TextUtils.isEmpty(obj.getCid()) && cid.equals(obj.getCid()))) {
			faq = true;
		}
		return faq;
	}

	@Override
	public boolean equals(Object object) {
		boolean faq = false;
		if (object instanceof ContactListBean) {
			ContactListBean obj = (ContactListBean) object;
			// Same id and cid tests as the overload, plus a third case: when this bean has neither
			// cid nor id, it equals any bean whose non-empty lastCallNum matches its own. For
			// example, two call-log beans without ids and with lastCallNum "10086" are equal.
			if ((!TextUtils.isEmpty(id) && !TextUtils.isEmpty(obj.getId()) && id.equals(obj.id))
					|| (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(obj.getCid()) && cid.equals(obj.getCid()))
					|| (TextUtils.isEmpty(cid) && TextUtils.isEmpty(id) && !TextUtils.isEmpty(obj.getLastCallNum()) && obj
							.getLastCallNum().equals(getLastCallNum()))) {
				faq = true;
			}
		}
		return faq;
	}
	
	/**
	 * 转换为ContactBean
	 * @return
	 */
	public ContactBean toContactDetial(){
		// Passes a fixed empty string and 0 in two argument slots and takes the colour through
		// getColor.
		ContactBean contactDetial = new ContactBean(name,bakname,company,
				position,imageUrl,id,cid,sex,getColor(),"",0,shortCompany);
		return contactDetial;
	}
	
	/**
	 * 转换为ContactBean
	 * @return
	 */
	public ContactBean toContactDetailWithPhones(){
		// The phone, post-phone and group lists are cast to ArrayList, so any other List type
		// throws ClassCastException here; null lists pass through.
		ContactBean contactDetial = new ContactBean(name,bakname,id,
				email, company, position, imageUrl, cid, sex, mobile,
				(ArrayList<PhoneBean>) phones, (ArrayList<PhoneBean>) postphones,
				mobileinfo, getColor(), "", 0, shortCompany,
				(ArrayList<ContactGroupBean>) contactGroupBeans,lookupKey);
		return contactDetial;
	}

	@Override
	public void setPinyin(char[][] pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public char[][] getPinyin() {
		return pinyin;
	}

	public String getShowName(){
		// The backup name wins whenever it is non-empty; otherwise name is returned, which may be
		// null.
		return TextUtils.isEmpty(bakname)?name:bakname;
	}
	

	public long getLastCallTime() {
		return LastCallTime;
	}

	public void setLastCallTime(long lastCallTime) {
		LastCallTime = lastCallTime;
	}

	@Override
	public int compareTo(ContactListBean another) {
		// Orders by LastCallTime descending. With this at 200 and another at 100 it returns -1, so
		// this bean sorts first; equal times give 0.
		if(another.getLastCallTime()>getLastCallTime()){
			return 1;					//小于
		} else if(another.getLastCallTime()<getLastCallTime()){
			return -1;					//大于
		} else {
			return 0;				//等于
		}
	}

	public int getLastCallState() {
		return lastCallState;
	}

	public void setLastCallState(int lastCallState) {
		this.lastCallState = lastCallState;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLastCallNum() {
		return lastCallNum;
	}

	public void setLastCallNum(String lastCallNum) {
		this.lastCallNum = lastCallNum;
	}

	public String getJudegNum() {
		return judegNum;
	}

	public void setJudegNum(String judegNum) {
		this.judegNum = judegNum;
	}
	
	public ContactListBean getNoXingBean(){
		// Built with the no-argument constructor, so the copy has fresh {-1, -1} index arrays
		// rather than this bean's ranges.
		ContactListBean contactListBean = new ContactListBean();
		contactListBean.setHeader(headchar);
		contactListBean.setAge(age);
		// The copy always starts with top cleared, whatever this bean holds.
		contactListBean.setActionTag(0);
		contactListBean.setCid(cid);
		contactListBean.setId(id);
		contactListBean.setCloudId(cloudId);
		contactListBean.setSex(sex);
		contactListBean.setArea(area);
		contactListBean.setBakname(bakname);
		contactListBean.setName(name);
		contactListBean.setMobile(mobile);
		contactListBean.setImageUrl(imageUrl);
		// The phones list and mobileinfo are shared by reference, so a change through either bean
		// is seen by both.
		contactListBean.setPhones(phones);
		contactListBean.setMobileinfo(mobileinfo);
		contactListBean.setColor(color);
		contactListBean.setCompany(getCompany());
		contactListBean.setPosition(getPosition());
		contactListBean.setShortCompany(getShortCompany());
		// Runs after the name, backup name and other fields are copied, and may replace the header
		// copied above.
		HeaderCharUtil.setHeaderChar(contactListBean);
		// Fills the end-name cache eagerly from the copy's show name instead of waiting for
		// getEndName.
		contactListBean.setEndName(new StringBuilder(String.valueOf(CheckUtil.getLastChar(contactListBean.getShowName()))).toString());
		return contactListBean;
	}
	
	public boolean isRegist(){
		// A bean counts as registered when cid is non-empty; id is not consulted.
		return !TextUtils.isEmpty(cid);
	}

	public String getFftips() {
		return fftips;
	}

	/**
	 * The argument is stored as fftips unchanged.
	 */
	public void setFftips(String ownername) {
		fftips = ownername;
	}

	

	public int[][] getBakenameListIndex() {
		return bakenameListIndex;
	}

	public void setBakenameListIndex(int[][] bakenameListIndex) {
		this.bakenameListIndex = bakenameListIndex;
	}

	public int getBtbState() {
		return btbState;
	}

	public void setBtbState(int btbState) {
		this.btbState = btbState;
	}
	public int getCallTimes() {
		return callTimes;
	}
	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}
	
	/**
	 * 取得生日提醒Bean
	 * @return
	 */
	public BirthRemindBean getBirthRemindBean() {
		BirthRemindBean rirchRemindBean = new BirthRemindBean();
		// Reads the raw bdalarm field, not getBdalarm, so null stays null and no leading "0" is
		// added.
		rirchRemindBean.setBdalarm(bdalarm);
		// The reminder's uid is this bean's cid, and setBirthRemindBean writes it back to cid.
		rirchRemindBean.setUid(cid);
		rirchRemindBean.setBirthday(birthday);
		rirchRemindBean.setSex(sex);
		rirchRemindBean.setBirthflag(birthflag);
		rirchRemindBean.setAlarmIdFlag(alarmIdFlag);
		rirchRemindBean.setUrl(imageUrl);
		// Sends the show name, so a non-empty backup name is sent in place of name.
		rirchRemindBean.setUsername(getShowName());
		return rirchRemindBean;
	}
	
	/**
	 * 从生日提醒Bean设置字段
	 */
	public void setBirthRemindBean(BirthRemindBean rirchRemindBean) {
		// Overwrites cid, which changes equals, hashCode and isRegist for this bean.
		this.bdalarm = rirchRemindBean.getBdalarm();
		this.cid = rirchRemindBean.getUid();
		this.birthday = rirchRemindBean.getBirthday();
		this.sex = rirchRemindBean.getSex();
		this.imageUrl = rirchRemindBean.getUrl();
		this.alarmIdFlag=rirchRemindBean.getAlarmIdFlag();
		// Sets name, not bakname, so a non-empty backup name still wins in getShowName. A cached
		// end name is not cleared here.
		this.name=rirchRemindBean.getUsername();
		this.birthflag = rirchRemindBean.getBirthflag();
	}
}
