/*
 * Orders address-book beans: contacts by header letter, then within each letter by per-character
 * pinyin and name, producing a flat list where a CharBean marker precedes each letter group; it
 * also orders tags by time and work entries by end, begin or time value. The contact path relies
 * on HeaderCharUtil.setHeaderChar having filled each contact's header, name characters and pinyin
 * table first.
 */
package com.cloud.addressbook.util;

import com.cloud.addressbook.base.interf.HeaderNameInter;
import com.cloud.addressbook.modle.bean.CharBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.UserTagBean;
import com.cloud.addressbook.modle.bean.UserWorkingBean;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListSort {

	public static final String TAG = "ListSort";
	private static final int COMPARE_BIG = 1;
	private static final int COMPARE_EQUEAL = 0;
	private static final int COMPARE_SMALL = -1;
	public static final char xing = '★';

	/**
	 * Compares headers by char code except that the star comes first, giving '★', then '#' (35),
	 * then 'A' (65) to 'Z'. Elements must implement HeaderNameInter.
	 */
	public static synchronized <T> void sortList(List<T> list) {
		if (list != null) {
			Collections.sort(list, new Comparator<T>() {
				@Override
				public int compare(T lhs, T rhs) {
					HeaderNameInter inter1 = (HeaderNameInter) lhs;
					HeaderNameInter inter2 = (HeaderNameInter) rhs;
					int start = Integer.valueOf(inter1.getHeader());
					int end = inter2.getHeader();
					if (start == end)
						return 0;
					if (start == xing) {
						return -1;
					} else if (end == xing) {
						return 1;
					}
					return Integer.valueOf(inter1.getHeader()).compareTo(
							Integer.valueOf(inter2.getHeader()));
				}
			});
		}
	}

	/**
	 * rhs is compared against lhs, so the newest time comes first.
	 */
	public static synchronized void sortTagList(List<UserTagBean> list) {
		Collections.sort(list, new Comparator<UserTagBean>() {
			@Override
			public int compare(UserTagBean lhs, UserTagBean rhs) {
				return Long.valueOf(rhs.getTime()).compareTo(
						Long.valueOf(lhs.getTime()));
			}
		});

	}

	public static synchronized ArrayList<HeaderNameInter> sortContactList(
			List<ContactListBean> list) {
		// Null or empty input returns null, not an empty list.
		if (list == null || list.isEmpty()) {
			return null;
		}
		LogUtil.showI("ListSort---sortContactList:Begin");
		sortList(list);
		ArrayList<HeaderNameInter> contactListBeans = new ArrayList<HeaderNameInter>();
		HashMap<Integer, ArrayList<HeaderNameInter>> sortMap = new HashMap<Integer, ArrayList<HeaderNameInter>>();
		int startChar = -1;
		ArrayList<Integer> integers = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			ContactListBean contactListBean = list.get(i);
			char ch = contactListBean.getHeader();
			// sortList has placed equal headers next to each other, so each new header opens a
			// group and is recorded in sorted order.
			if (startChar != ch) {
				contactListBeans = new ArrayList<HeaderNameInter>();
				startChar = ch;
				integers.add(startChar);
				sortMap.put(startChar, contactListBeans);
			}
			String name = contactListBean.getShowName();
			// endName holds the value CheckUtil.getLastChar gives for the show name, as a string.
			contactListBean.setEndName(CheckUtil.getLastChar(name) + "");
			contactListBeans.add(contactListBean);
		}
		ArrayList<HeaderNameInter> contactListBeans1 = new ArrayList<HeaderNameInter>();
		for (Integer integer : integers) {
			ArrayList<HeaderNameInter> nameInters = sortMap.get(integer);
			if(list != null){
				Collections.sort(nameInters, new Comparator<HeaderNameInter>() {
					public int compare(HeaderNameInter lhs, HeaderNameInter rhs) {
						return compareMethd(lhs, rhs);
					}

					
				});
				// Second pass: each entry from index 1 is checked against every earlier entry;
				// insertIndex ends on the last earlier one whose name matched it at some shared
				// position, and while nothing has matched a first-position mismatch ends that
				// check. The entry then moves to just after that index. For 张三, 章四, 张五 in pinyin
				// order, 张五 matches 张三 on its first character and the group becomes 张三, 张五, 章四.
				for(int i=1;i<nameInters.size(); i++){
					ContactListBean contactListBean = (ContactListBean) nameInters.get(i);
					char[] name = contactListBean.getNameChar();
					int insertIndex = -1;
					for (int j=0; j<i; j++) {
						ContactListBean compareBean = (ContactListBean) nameInters.get(j);
						char[] compareName = compareBean.getNameChar();
						for (int k=0; k<compareName.length; k++) {
							if (k <= name.length-1) {
								
							}else {
								break;
							}
							if (name[k] == compareName[k]) {
								insertIndex = j;
								if (k + 1> name.length) {
									break;
								}
							}else {
								if (insertIndex != -1) {
									char[] comparePinyin = compareBean.getPinyin()[k];
									char[] pinyin = contactListBean.getPinyin()[k];
									for (int l=0; l<pinyin.length; l++) {
										if (comparePinyin.length > l && pinyin[l] > comparePinyin[l]) {
											break;
										}
									}
								}else {
									break;
								}
								
							}
						}
						
					}
					if (insertIndex != -1) {
						nameInters.remove(contactListBean);
						if (insertIndex >= nameInters.size()) {
							nameInters.add(contactListBean);
						}else {
							nameInters.add(insertIndex+1, contactListBean);
						}
					}
				}
				// The marker takes the group's header, so the output reads marker, members, next
				// marker, and so on.
				CharBean charBean = new CharBean();
				charBean.setHeader(nameInters.get(0).getHeader());
				contactListBeans1.add(charBean);
				contactListBeans1.addAll(nameInters);
			}
			
		}
		LogUtil.showI("ListSort---sortContactList:End");
		return contactListBeans1;
	}

	/**
	 * Walks the per-character pinyin tables over the shorter name, and each pair of readings over
	 * the shorter spelling; the first differing letter decides. If all agree it compares the raw
	 * characters the same way, then the show-name length, so 李 sorts before 李明. Requires non-null
	 * name characters; a null pinyin table skips only the first stage.
	 */
	private static int compareMethd(HeaderNameInter lhs, HeaderNameInter rhs) {
		ContactListBean inter1 = (ContactListBean) lhs;
		ContactListBean inter2 = (ContactListBean) rhs;
		char[][] c1Chars = inter1.getPinyin();
		char[][] c2Chars = inter2.getPinyin();
		if (c1Chars != null && c2Chars != null) {
			if (c1Chars.length > c2Chars.length) {
				for (int i = 0; i < c2Chars.length; i++) {
					char[] cs1 = c1Chars[i];
					char[] cs2 = c2Chars[i];
					if (cs1.length < cs2.length) {
						for (int j = 0; j < cs1.length; j++) {
							if (cs1[j] > cs2[j]) {
								return COMPARE_BIG;
							} else if (cs1[j] < cs2[j]) {
								return COMPARE_SMALL;
							}
						}
					} else {
						for (int j = 0; j < cs2.length; j++) {
							if (cs1[j] > cs2[j]) {
								return COMPARE_BIG;
							} else if (cs1[j] < cs2[j]) {
								return COMPARE_SMALL;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < c1Chars.length; i++) {
					char[] cs1 = c1Chars[i];
					char[] cs2 = c2Chars[i];
					if (cs1.length < cs2.length) {
						for (int j = 0; j < cs1.length; j++) {
							if (cs1[j] > cs2[j]) {
								return COMPARE_BIG;
							} else if (cs1[j] < cs2[j]) {
								return COMPARE_SMALL;
							}
						}
					} else {
						for (int j = 0; j < cs2.length; j++) {
							if (cs1[j] > cs2[j]) {
								return COMPARE_BIG;
							} else if (cs1[j] < cs2[j]) {
								return COMPARE_SMALL;
							}
						}
					}
				}
			}
		}

		char[] name1 = inter1.getNameChar();
		char[] name2 = inter2.getNameChar();
		if (name2.length > name1.length) {
			for (int i = 0; i < name1.length; i++) {
				if (name1[i] > name2[i]) {
					return COMPARE_BIG;
				} else if (name1[i] < name2[i]) {
					return COMPARE_SMALL;
				}
			}
		} else {
			for (int i = 0; i < name2.length; i++) {
				if (name1[i] > name2[i]) {
					return COMPARE_BIG;
				} else if (name1[i] < name2[i]) {
					return COMPARE_SMALL;
				}
			}
		}
		if (inter1.getShowName().length() > inter2.getShowName().length())
			return COMPARE_BIG;
		else if (inter1.getShowName().length() < inter2.getShowName().length())
			return COMPARE_SMALL;
		return COMPARE_EQUEAL;
	}

	/**
	 * Sorts in place and returns the same list, ascending by end time, stopping there if the first
	 * two tie; otherwise by begin time with the same stop; otherwise by time. Collections.sort is
	 * stable, so each later sort keeps the earlier order among equal keys. One entry is returned
	 * as is; null or empty logs an error and returns null.
	 */
	public static List<UserWorkingBean> sortDefaultJobList(
			List<UserWorkingBean> list) {
		if (list == null || list.isEmpty()) {
			LogUtil.showE("待排序的工作集合不能为空");
			return null;
		}
		if (list.size() == 1) {
			return list;
		}
		Collections.sort(list, new Comparator<UserWorkingBean>() {
			@Override
			public int compare(UserWorkingBean lhs, UserWorkingBean rhs) {
				return lhs.getEtime() < rhs.getEtime() ? -1 : lhs.getEtime() == rhs
						.getEtime() ? 0 : 1;
			}
		});
		if (list.get(0).getEtime() == list.get(1).getEtime()) {
			return list;
		}

		Collections.sort(list, new Comparator<UserWorkingBean>() {
			@Override
			public int compare(UserWorkingBean lhs, UserWorkingBean rhs) {
				return lhs.getBtime() < rhs.getBtime() ? -1 : lhs.getBtime() == rhs
						.getBtime() ? 0 : 1;
			}
		});
		if (list.get(0).getBtime() == list.get(1).getBtime()) {
			return list;
		}

		Collections.sort(list, new Comparator<UserWorkingBean>() {
			@Override
			public int compare(UserWorkingBean lhs, UserWorkingBean rhs) {
				return lhs.getTime() < rhs.getTime() ? -1 : lhs.getTime() == rhs
						.getTime() ? 0 : 1;
			}
		});

		return list;
	}

}
