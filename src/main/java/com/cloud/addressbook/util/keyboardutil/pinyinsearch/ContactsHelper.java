package com.cloud.addressbook.util.keyboardutil.pinyinsearch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.Contacts4Search;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 拨号盘的联系人搜索：输入的数字按九宫格对应姓名拼音（全拼、首字母，可从姓名中任意一字起连续匹配）或号码
 */
public class ContactsHelper {
	public interface OnContactsLoad {
		void onContactsLoadSuccess();

		void onContactsLoadFailed();
	}

	/** 可搜索的一条：联系人的一个号码 */
	private static class Item {
		ContactListBean contact;
		String name;
		String number;
		PhoneBean phone;
		/** 姓名每个字的各种读音的九宫格数字 */
		String[][] codes;
	}

	private static final String T9 = "22233344455566677778889999";
	private static ContactsHelper mInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Contacts4Search> mSearchContacts = new ArrayList<Contacts4Search>();
	private volatile List<Item> mItems = new ArrayList<Item>();
	private OnContactsLoad mOnContactsLoad;

	public static synchronized ContactsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ContactsHelper();
		}
		return mInstance;
	}

	/**
	 * 丢弃当前实例，下次 getInstance 时重新建立
	 */
	public void setInstanceNull() {
		synchronized (ContactsHelper.class) {
			mInstance = null;
		}
	}

	public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
		mOnContactsLoad = onContactsLoad;
	}

	/**
	 * 在后台建立搜索数据；contacts 为 null 时取缓存中的全部联系人。结果在主线程回调
	 */
	public void startLoadContacts(final ArrayList<ContactListBean> contacts) {
		new Thread() {
			@Override
			public void run() {
				boolean success;
				try {
					List<ContactListBean> list = new ArrayList<ContactListBean>(contacts != null ? contacts
							: ContactManager.getInstance().getAllContactFromCache(
									AddressBookApplication.getApplication(), false));
					List<Item> items = new ArrayList<Item>();
					for (ContactListBean contact : list) {
						addItems(items, contact);
					}
					mItems = items;
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
				final boolean loaded = success;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnContactsLoad != null) {
							if (loaded) {
								mOnContactsLoad.onContactsLoadSuccess();
							} else {
								mOnContactsLoad.onContactsLoadFailed();
							}
						}
					}
				});
			}
		}.start();
	}

	private static void addItems(List<Item> items, ContactListBean contact) {
		String name = CheckUtil.checkNull(contact.getShowName());
		String[][] codes = new String[name.length()][];
		for (int i = 0; i < name.length(); i++) {
			codes[i] = codes(name.charAt(i));
		}
		Set<String> numbers = new LinkedHashSet<String>();
		if (contact.getPhones() != null) {
			for (PhoneBean phone : contact.getPhones()) {
				String number = CheckUtil.getPureNumber(phone.getPhone());
				if (number.length() > 0 && numbers.add(number)) {
					items.add(item(contact, name, codes, number, phone));
				}
			}
		}
		String mobile = CheckUtil.getPureNumber(contact.getMobile());
		if (mobile.length() > 0 && numbers.add(mobile)) {
			items.add(item(contact, name, codes, mobile, contact.getMobileinfo()));
		}
	}

	private static Item item(ContactListBean contact, String name, String[][] codes, String number, PhoneBean phone) {
		Item item = new Item();
		item.contact = contact;
		item.name = name;
		item.codes = codes;
		item.number = number;
		item.phone = phone;
		return item;
	}

	/**
	 * 一个字的九宫格数字：汉字取各读音的拼音，字母、数字取本身
	 */
	private static String[] codes(char c) {
		Set<String> result = new LinkedHashSet<String>();
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null) {
			for (String pinyin : pinyins) {
				result.add(toT9(pinyin.replace("u:", "v").replaceAll("[^a-zA-Z]", "")));
			}
		} else if (Character.isLetterOrDigit(c) && c < 128) {
			result.add(toT9(String.valueOf(c)));
		}
		result.remove("");
		return result.toArray(new String[result.size()]);
	}

	private static String toT9(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toLowerCase().toCharArray()) {
			sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
		}
		return sb.toString();
	}

	/**
	 * 从第 index 个字起匹配 input[pos..]，返回匹配到的最后一个字的下标，不匹配为 -1
	 */
	private static int match(String[][] codes, int index, String input, int pos) {
		if (index >= codes.length) {
			return -1;
		}
		String rest = input.substring(pos);
		for (String code : codes[index]) {
			if (code.startsWith(rest)) {
				return index;
			}
			if (rest.startsWith(code)) {
				int end = match(codes, index + 1, input, pos + code.length());
				if (end >= 0) {
					return end;
				}
			}
			if (rest.charAt(0) == code.charAt(0)) {
				int end = match(codes, index + 1, input, pos + 1);
				if (end >= 0) {
					return end;
				}
			}
		}
		return -1;
	}

	/**
	 * 按拨号盘输入搜索，结果放入 getSearchContacts()（同一个列表）：先姓名匹配，后号码匹配。input 为空时清空结果
	 */
	public void t9InputSearch(String input) {
		mSearchContacts.clear();
		if (TextUtils.isEmpty(input)) {
			return;
		}
		List<Contacts4Search> byNumber = new ArrayList<Contacts4Search>();
		for (Item item : mItems) {
			String keywords = null;
			for (int start = 0; start < item.codes.length && keywords == null; start++) {
				int end = match(item.codes, start, input, 0);
				if (end >= 0) {
					keywords = item.name.substring(start, end + 1);
				}
			}
			if (keywords != null) {
				mSearchContacts.add(result(item, Contacts4Search.SearchByType.SearchByName, keywords));
			} else if (item.number.contains(input)) {
				byNumber.add(result(item, Contacts4Search.SearchByType.SearchByPhoneNumber, input));
			}
		}
		mSearchContacts.addAll(byNumber);
	}

	private static Contacts4Search result(Item item, Contacts4Search.SearchByType type, String keywords) {
		ContactListBean c = item.contact;
		Contacts4Search result = new Contacts4Search();
		result.setId(c.getId() + item.number);
		result.setCid(c.getCid());
		result.setName(c.getName());
		result.setBakname(c.getBakname());
		result.setImageUrl(c.getImageUrl());
		result.setEndName(c.getEndName());
		result.setSex(c.getSex());
		result.setColor(c.getColor());
		result.setJudegNum(item.number);
		result.setMobileinfo(item.phone);
		result.setSearchByType(type);
		result.getMatchKeywords().append(keywords);
		return result;
	}

	public List<Contacts4Search> getSearchContacts() {
		return mSearchContacts;
	}
}
