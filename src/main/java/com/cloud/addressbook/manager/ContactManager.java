/*
 * Keeps an in-memory cache of address-book contacts in step with a FinalDb-backed SQLite store,
 * behind a lazily created singleton. Each write method persists to the database first, then
 * updates the ordered list mAllContactList, the id map mContactListMap, the starred-copy map
 * mFavStarMap and the CId-keyed registered table, then posts a message to a main-looper Handler.
 * The handler first hands the current list (all or registered, depending on listType and
 * enAbleListType) to every DataChangeListener, then passes the change code and bean to every
 * OnStatusContactChanged. checkDb must run before mFinalDb is used; getCity and getCityAndTelecom
 * rely on an earlier call having set it.
 */
package com.cloud.addressbook.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.HeaderCharUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.tsz.afinal.FinalDb;

/**
 * 
 * 通讯录Manager
 */
public class ContactManager {
	protected static final String TAG = ContactManager.class.getSimpleName();

	/** 所有联系人 */
	public static final int CONTACT_ALL = 0;
	/** 全部注册联系人 */
	public static final int CONCACT_REGISTERED = 1;
	/** 新增联系人 */
	public static final int CONTACT_ADD = 2;
	/** 刷新联系人列表 */
	public static final int CONTACT_RELOADLIST = 3;
	/** 按 id 索引的联系人 map **/
	private HashMap<String, ContactListBean> mContactListMap = new HashMap<String, ContactListBean>();
	/** 单例管理类 */
	private static ContactManager instance = null;
	/**
	 * Defaults to false; only when it is true and listType is CONCACT_REGISTERED does
	 * contactChangeModify push the registered list instead of the full one.
	 */
	private boolean enAbleListType;

	/**
	 * 数据变化事件监听器
	 */
	private Vector<DataChangeListener> onDataChangedListener = new Vector<DataChangeListener>();

	/**
	 * 用来通知更新的Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread for every queued message, whatever its what value, including the
		// -1 sent by setListType.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// DataChangeListeners are refreshed before the status listeners run, so status
			// callbacks see lists that already reflect the change.
			contactChangeModify();
			for (int i = 0; i < mDataStatusChangeListeners.size(); i++) {
				// obj is null for reloads and list-type changes, so listeners must accept a null
				// bean.
				if (msg.obj != null) {
					mDataStatusChangeListeners.get(i).onContactStatusChanged(
							msg.what, (ContactListBean) msg.obj);
				} else {
					mDataStatusChangeListeners.get(i).onContactStatusChanged(
							msg.what, null);
				}
			}
		}
	};

	/**
	 * OnStatusContactChanged 管理
	 */
	private List<OnStatusContactChanged> mDataStatusChangeListeners = new ArrayList<OnStatusContactChanged>();

	/**
	 * OnStatusContactChanged 添加
	 * 
	 * @param onStatusContactChanged
	 */
	public void addDataStatusChanged(OnStatusContactChanged onStatusContactChanged) {
		// No duplicate check; a listener added twice is called twice per message.
		mDataStatusChangeListeners.add(onStatusContactChanged);
	}

	/**
	 * OnStatusContactChanged 移除
	 * 
	 * @param onStatusContactChanged
	 */
	public void removeDataStatusChanged(OnStatusContactChanged onStatusContactChanged) {
		mDataStatusChangeListeners.remove(onStatusContactChanged);
	}

	/**
	 * Codes seen in this class are CONTACT_ADD from addContact, CONTACT_RELOADLIST from batch
	 * methods, CONTACT_ALL from modify methods, the literal 1 from removeContact and
	 * deleteContact, and -1 from setListType.
	 */
	public static interface OnStatusContactChanged {
		/**
		 * 通讯录数据修改时通知的相关方法
		 * 
		 * @param onStatusChangeType
		 *            不同数据变化类型
		 * @param contact
		 *            变化时对象
		 */
		public void onContactStatusChanged(int onStatusChangeType,
				ContactListBean contact);
	}

	public static interface InitContactListListener {
	}

	/**
	 * DataChangeListener 获取
	 * 数据变化事件
	 * 
	 * @return
	 */
	public List<DataChangeListener> getOnDataChangedListener() {
		// Returns the live Vector, so changes made by the caller change who gets notified.
		return onDataChangedListener;
	}

	/**
	 * 获得hx联系人的人数要除去星标联系人
	 * 
	 * @return
	 */
	public int getContactSize(boolean isRegisterd) {
		if (isRegisterd) {
			return mHXRegistContactTable != null ? mHXRegistContactTable.size()
					: 0;
		} else {
			// Starred contacts appear twice in the list, once as themselves and once as their
			// non-star copy, so the copies are subtracted: 10 entries with 3 starred contacts
			// gives 10 - 3 = 7.
			return (mAllContactList != null && mFavStarMap != null) ? mAllContactList
					.size() - mFavStarMap.size()
					: mAllContactList != null ? mAllContactList.size() : 0;
		}

	}

	/**
	 * 注册数据变化事件监听器
	 * 
	 * @param onDataChangedListener
	 */
	public void registerDataChangedListener(
			DataChangeListener onDataChangedListener) {
		if (this.onDataChangedListener == null) {
			this.onDataChangedListener = new Vector<ContactManager.DataChangeListener>();
		}
		// No duplicate check, as with addDataStatusChanged.
		this.onDataChangedListener.add(onDataChangedListener);
	}

	/**
	 * 是否可以改变list类型
	 * 
	 * @return
	 */
	public boolean isEnAbleListType() {
		return enAbleListType;
	}

	/**
	 * 设置是否可以改变list类型
	 * 
	 * @param enAbleListType
	 */
	public void setEnableListType(boolean enAbleListType) {
		this.enAbleListType = enAbleListType;
	}

	/**
	 * 通讯录的类型,全部或者注册
	 */
	private int listType;

	/**
	 * 通讯录的类型
	 * 
	 * @return 0表示全部，1表示注册，具体看 int listType 常量
	 */
	public int getListType() {
		return listType;
	}

	/**
	 * 设置通讯录的类型并通知监听器
	 * 
	 * @param listType
	 * @param c
	 */
	public void setListType(int listType, Context c) {
		this.listType = listType;
		// Posts with code -1 and a null bean so listeners redraw with the new type.
		notifyListener(c, -1, null);
	}

	/**
	 * 清除LIST列表
	 */
	public void clearList() {
		// Only mAllContactList is null-checked; the other maps are set at declaration. Unlike
		// clearListWithOutListener, this also drops every registered listener of both kinds.
		if (mAllContactList != null) {
			mAllContactList.clear();
			mContactListMap.clear();
			mFavStarMap.clear();
			mHXRegistContactTable.clear();
			onDataChangedListener.clear();
			mDataStatusChangeListeners.clear();
		}
	}

	public void clearListWithOutListener() {
		if (mAllContactList != null) {
			mAllContactList.clear();
			mContactListMap.clear();
			mFavStarMap.clear();
			mHXRegistContactTable.clear();
		}
	}

	/**
	 * 如果存在外部修改数据库的情况,调用该方法来通知更新;
	 * 
	 * @param c
	 * @param onStatusChange_add
	 * @param contactListBean 
	 */
	public synchronized void notifyListener(Context c, int onStatusChange_add, ContactListBean contactListBean) {
		// obtainMessage takes a pooled Message; sendMessage only queues it, so listeners run later
		// on the main thread even when this is called from there. The context argument plays no
		// part in the message.
		Message message = handler.obtainMessage();
		message.what = onStatusChange_add;
		message.obj=contactListBean;
		handler.sendMessage(message);
	}

	/**
	 * 注销监听器
	 * 
	 * @param onDataChangedListener
	 */
	public void unRegisterDataChangedListener(
			DataChangeListener onDataChangedListener) {
		if (onDataChangedListener != null) {
			// Vector.remove drops only the first matching entry.
			this.onDataChangedListener.remove(onDataChangedListener);
		}
	}

	/**
	 * 数据变化回调监听器
	 * 
	 */
	public static interface DataChangeListener {
		void onContactChanged(List<ContactListBean> contactList);
	}

	/**
	 * 获取联系人;
	 * 
	 * @return
	 */
	public ArrayList<ContactListBean> getContactList() {
		// Returns the live cache list, not the copy that getAllContactFromCache hands out.
		return mAllContactList;
	}

	/**
	 * @return 实例
	 */
	public synchronized static ContactManager getInstance() {
		// The static synchronized lock on the class keeps two threads from each creating an
		// instance.
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	private void checkDb(Context c) {
		// Fetches the FinalDb from the DBHelper singleton on every call; every database method
		// here calls this first.
		mFinalDb = DBHelper.getInstance(c).getFinalDb();
	}

	private ContactManager() {
	}

	public void contactChangeModify() {
		// Each listener gets either a newly built registered list or the live mAllContactList
		// itself.
		for (int i = 0; i < this.onDataChangedListener.size(); i++) {
			this.onDataChangedListener
					.get(i)
					.onContactChanged(
							listType == CONCACT_REGISTERED && enAbleListType ? getRegisterdContact()
									: mAllContactList);
		}

	}

	/**
	 * 获取注册联系人列表,星标联系人前额外加入其非星标副本
	 * 
	 * @return
	 */
	private synchronized ArrayList<ContactListBean> getRegisterdContact() {
		// Hashtable values come out in no defined order, so the result is unordered.
		ArrayList<ContactListBean> rList = new ArrayList<ContactListBean>(
				mHXRegistContactTable.values());
		ArrayList<ContactListBean> registContact = new ArrayList<ContactListBean>();
		for (int i = 0; i < rList.size(); i++) {
			ContactListBean contactListBean = rList.get(i);
			// A starred contact is preceded by the bean its getNoXingBean returns, so 2 registered
			// contacts with 1 starred yield 3 entries.
			if (contactListBean.isActionTag()) {
				ContactListBean nxing = contactListBean.getNoXingBean();
				registContact.add(nxing);
			}
			registContact.add(contactListBean);
		}
		return registContact;
	}

	/**
	 * 加入内存列表,星标联系人同时维护其非星标副本
	 * 
	 * @param c
	 */
	private void addContactInList(ContactListBean c) {
		// Header and end name are computed before the bean is indexed.
		checkContactHeader(c);
		// Removing the previous bean for this id makes re-adding act as a replace rather than a
		// duplicate.
		if (mContactListMap.containsKey(c.getId())) {// 有这个就去掉这个
			mAllContactList.remove(mContactListMap.get(c.getId()));
		}
		// For a starred contact any older non-star copy is removed and a new one appended and
		// stored in mFavStarMap, keeping one copy per starred id.
		if (c.isActionTag()) { // 如果是星标用户
			ContactListBean oldNXingC = mFavStarMap.get(c.getId());// 可能原来不是星标用户
			mAllContactList.remove(oldNXingC);
			ContactListBean noXingContact = c.getNoXingBean();
			mFavStarMap.put(c.getId(), noXingContact);
			mAllContactList.add(noXingContact);
		} else {
			// A contact no longer starred loses the copy left from when it was;
			// ArrayList.remove(null) just returns false when there is none.
			mAllContactList.remove(mFavStarMap.get(c.getId()));
			mFavStarMap.remove(c.getId());
		}
		addRegistContact(c);
		// Appended at the end, so list order is insertion order, not sorted order.
		mAllContactList.add(c);
		mContactListMap.put(c.getId(), c);
	}

	private void addRegistContact(ContactListBean c) {
		// A null or empty CId means the contact is not registered and stays out of the table.
		if (!TextUtils.isEmpty(c.getCid())) {
			mHXRegistContactTable.put(c.getCid(), c);
		}
	}

	/**
	 * 通过id 来获取对应的联系人
	 * 
	 * @param id
	 * @return
	 */
	public ContactListBean getContactById(String id) {
		return mContactListMap.get(id);
	}

	/**
	 * 从内存列表中删除联系人及其星标副本
	 * 
	 * @param oldContact
	 */
	private void deleteContactInList(ContactListBean oldContact) {
		if (oldContact != null
				&& mContactListMap.containsKey(oldContact.getId())) {
			// The cached bean for the id is removed, not necessarily the passed instance.
			mAllContactList.remove(mContactListMap.get(oldContact.getId()));
			mContactListMap.remove(oldContact.getId());
		}
		// Also removes the starred contact's non-star copy from the list and map.
		if (mFavStarMap.containsKey(oldContact.getId())) {
			mAllContactList.remove(mFavStarMap.get(oldContact.getId()));
			mFavStarMap.remove(oldContact.getId());
		}
		// Uses the passed bean's CId to drop it from the registered table.
		deleteRegistContactsInTable(oldContact);
	}

	/**
	 * 通讯录的cache删除逻辑
	 * 
	 * @param id
	 */
	private ContactListBean deleteContactInList(String id) {
		// The cached bean is read before removal and returned, or null when the id is empty or not
		// cached; deleteContact passes it on to listeners.
		ContactListBean oldContact = null;
		if (!TextUtils.isEmpty(id)) {
			oldContact = mContactListMap.get(id);
			if (mContactListMap.containsKey(id)) {
				mAllContactList.remove(mContactListMap.get(id));
				mContactListMap.remove(id);
			}

			if (mFavStarMap.containsKey(id)) {
				mAllContactList.remove(mFavStarMap.get(id));
				mFavStarMap.remove(id);
			}
			// With a null oldContact nothing is removed from the registered table.
			deleteRegistContactsInTable(oldContact);
		}

		return oldContact;
	}

	/**
	 * 一次添加多个联系人
	 * 
	 * @param conList
	 * @param c
	 * @return
	 */
	public List<ContactListBean> addContactList(List<ContactListBean> conList,
			Context c) {
		// A null or empty list changes nothing and sends no notification.
		if (conList != null && !conList.isEmpty()) {
			checkDb(c);
			try {
				// Only the contact rows are saved in one batch; their phones are not written here,
				// unlike addContact.
				mFinalDb.saveList(conList);
				for (int i = 0; i < conList.size(); i++) {
					ContactListBean oldContactListBean = conList.get(i);
					checkContactHeader(conList.get(i));
					addContactsInTable(oldContactListBean);
					addContactInList(oldContactListBean);
				}
				System.out.println("saveList2   ..");
				// One reload notification covers the whole batch.
				notifyListener(c, CONTACT_RELOADLIST, null);
			} catch (Exception e) {
				// An exception ends the loop; beans already cached stay cached and no notification
				// is sent.
				e.printStackTrace();
			}
		}
		return mAllContactList;
	}

	/**
	 * 同时更新内存列表
	 * 
	 * @param oldContact
	 */
	public List<ContactListBean> addContact(ContactListBean oldContact,
			Context c) {
		// A null contact is a no-op that returns the current list.
		if (oldContact == null) {
			return mAllContactList;
		}
		checkDb(c);
		try {
			checkContactHeader(oldContact);
			// The contact row is saved before its phones; only once both succeed is the cache
			// updated and CONTACT_ADD posted with the bean.
			mFinalDb.save(oldContact);
			mFinalDb.saveList(oldContact.getPhones());
			addContactsInTable(oldContact);
			addContactInList(oldContact);
			notifyListener(c, CONTACT_ADD, oldContact);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAllContactList;

	}

	/**
	 * 使用指定的 FinalDb 保存联系人
	 * 
	 * @param oldContact
	 * @param c
	 * @param mfd
	 * @return
	 */
	public List<ContactListBean> addContact(ContactListBean oldContact,
			Context c, FinalDb mfd) {
		if (oldContact == null) {
			return mAllContactList;
		}
		// Still refreshes mFinalDb, though the writes below go through the caller's mfd.
		checkDb(c);
		try {
			checkContactHeader(oldContact);
			mfd.save(oldContact);
			mfd.saveList(oldContact.getPhones());
			addContactsInTable(oldContact);
			addContactInList(oldContact);
			notifyListener(c, CONTACT_ADD, oldContact);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mAllContactList;

	}

	/**
	 * 删除多个联系人
	 * 
	 * @param olds
	 * @param c
	 * @return
	 */
	public List<ContactListBean> removeContact(List<ContactListBean> olds,
			Context c) {
		checkDb(c);
		try {
			for (ContactListBean contactListBean : olds) {
				// For each contact the list row, the detail bean built from it, and that bean's
				// phones are deleted, then the cache entry; a failure midway leaves earlier
				// contacts removed in both places.
				mFinalDb.delete(contactListBean);
				ContactBean contactBean = contactListBean
						.toContactDetailWithPhones();
				mFinalDb.delete(contactBean);
				if (contactBean != null) {
					mFinalDb.deleteList(contactBean.getPhones());
				}
				deleteContactInList(contactListBean);
			}
			System.out.println("remove   ..");
			// A single reload notification after all deletions, carrying no bean.
			notifyListener(c, CONTACT_RELOADLIST, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAllContactList;

	}

	/**
	 * Like addContactList but saves each contact with its phones one at a time; an exception stops
	 * at that contact with earlier ones already stored and cached.
	 */
	public List<ContactListBean> addContacts(List<ContactListBean> contacts,
			Context c) {
		if (contacts == null) {
			return mAllContactList;
		}
		checkDb(c);
		try {
			for (int i = 0; i < contacts.size(); i++) {
				ContactListBean oldContact = contacts.get(i);
				checkContactHeader(oldContact);
				mFinalDb.save(oldContact);
				mFinalDb.saveList(oldContact.getPhones());
				addContactsInTable(oldContact);
				addContactInList(oldContact);
			}
			notifyListener(c, CONTACT_RELOADLIST, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAllContactList;

	}

	/**
	 * 删除一个
	 * 
	 * @param oldContact
	 * @param c
	 * @return
	 */
	public List<ContactListBean> removeContact(ContactListBean oldContact,
			Context c) {
		checkDb(c);
		try {
			// Same delete sequence as the batch version, then posts code 1 with the removed bean.
			mFinalDb.delete(oldContact);
			ContactBean contactBean = oldContact.toContactDetailWithPhones();
			mFinalDb.delete(contactBean);
			if (contactBean != null) {
				mFinalDb.deleteList(contactBean.getPhones());
			}
			deleteContactInList(oldContact);
			notifyListener(c, 1, oldContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAllContactList;

	}

	/**
	 * 删除相应的联系人
	 * 
	 * @param id
	 * @param c
	 * @return
	 */
	public List<ContactListBean> deleteContact(String id, Context c) {
		// An empty id only logs an error; nothing is deleted and no notification is sent.
		if (TextUtils.isEmpty(id)) {
			LogUtil.showE("contact id can not be null");
		} else {
			checkDb(c);
			try {
				// Deletes the rows with this id from both contact tables; phone rows are not
				// deleted here.
				mFinalDb.deleteById(ContactListBean.class, id);
				mFinalDb.deleteById(ContactBean.class, id);
				System.out.println("delete   ..");
				// The cache removal runs while building the call's arguments, so it finishes
				// before the message is queued; the bean sent is null if the id was not cached.
				notifyListener(c, 1, deleteContactInList(id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mAllContactList;
	}

	/**
	 * 获取联系人
	 * 
	 * @param c
	 * @return
	 */
	public synchronized List<ContactListBean> getAllContactFromDB(Context c) {
		checkDb(c);
		try {
			// Contacts are read in the order findAllByHeader returns them and merged into the
			// existing cache by id, without clearing it first.
			ArrayList<ContactListBean> mContactList = (ArrayList<ContactListBean>) mFinalDb
					.findAllByHeader(ContactListBean.class);
			List<PhoneBean> phones = mFinalDb.findAll(PhoneBean.class);
			for (ContactListBean contact : mContactList) {
				ArrayList<PhoneBean> phoneBeans = new ArrayList<PhoneBean>();
				// Matched phones are taken out of the shared list so later contacts scan fewer
				// rows.
				for (int i = 0; i < phones.size(); i++) {
					PhoneBean phoneBean = phones.get(i);
					if (phoneBean.getContactId().equals(contact.getId())) {
						phoneBeans.add(phoneBean);
						// Stepping i back keeps the loop on the element that shifted into the
						// freed slot: with phones [a, b, c] and a matching at i = 0, i drops to -1
						// and the increment rechecks index 0, now b.
						phones.remove(i--);
					}
				}
				contact.setPhones(phoneBeans);
				checkContactHeader(contact);
				contact.setMobileinfo(getMobileInfo(contact));
				addContactsInTable(contact);
				addContactInList(contact);
				mContactListMap.put(contact.getId(), contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the field itself, so getAllContactFromCache assigning the result back keeps the
		// same list object.
		return mAllContactList;
	}

	/** 得到最常见的手机号 **/
	protected PhoneBean getMobileInfo(ContactListBean contact) {
		// Null when the contact has no phones; otherwise CheckUtil picks the number from the phone
		// list.
		return (contact.getPhones() != null && !contact.getPhones().isEmpty()) ? CheckUtil
				.getConstantNumber(contact.getPhones()) : null;
	}

	public synchronized void reFreshCacheWithDB(Context c) {
		// The logged count is of list entries, which counts starred contacts twice.
		int unRegisteredCount = getAllContactFromDB(c).size();
		LogUtil.showI("reFreshCacheWithDB:" + unRegisteredCount);

	}

	/**
	 * 清除搜索色彩
	 */
	public void clearSearchColor() {
		if (mAllContactList == null || mAllContactList.isEmpty()) {
			return;
		}
		// Resets every entry, starred copies included, to -1 ranges, clearing search highlighting.
		for (Iterator<ContactListBean> iterator = mAllContactList.iterator(); iterator
				.hasNext();) {
			ContactListBean contactListBean = iterator.next();
			contactListBean.setCompanyIndexStartAndEnd(-1, -1);
			contactListBean.setNameIndexStartAndEnd(-1, -1);
			contactListBean.setPositionIndexStartAndEnd(-1, -1);
			contactListBean.setNumberIndexStartAndEnd(-1, -1);
		}
	}

	/**
	 * Null until the first checkDb call.
	 */
	private FinalDb mFinalDb;

	public int getDistinctContactCache(Context c) {
		checkDb(c);
		// Counts database rows, so unlike the cache size it does not include starred copies.
		int unRegisteredCount = mFinalDb
				.getRowCountInTable(ContactListBean.class);
		return unRegisteredCount;
	}

	/**
	 * 通讯录中是否存在该ID
	 * 
	 * @param ContactListBean
	 * @return
	 */
	public boolean contactIsExist(ContactListBean ContactListBean) {
		if (ContactListBean == null
				|| TextUtils.isEmpty(ContactListBean.getId())
				|| mContactListMap == null) {
			return false;
		}
		// Existence is judged by id in the cache only, not in the database.
		return mContactListMap.containsKey(ContactListBean.getId());
	}

	/**
	 * 通讯录中是否存在该ID
	 * 
	 * @param contactId
	 * @return
	 */
	public boolean contactIsExist(String contactId) {
		if (mContactListMap == null || TextUtils.isEmpty(contactId)) {
			return false;
		}
		return mContactListMap.containsKey(contactId);
	}

	public List<ContactListBean> modifyContact(ContactListBean contact, Context c) {
		// Contacts not already cached by id are left unchanged in both database and cache.
		if (TextUtils.isEmpty(contact.getId())
				|| !mContactListMap.containsKey(contact.getId())) {
			return mAllContactList;
		}
		try {
			checkDb(c);
			// Only the contact row is updated; phone rows are not written.
			mFinalDb.update(contact);
			addContactInList(contact);
			addContactsInTable(contact);
			System.out.println("modify   ..");
			notifyListener(c, CONTACT_ALL, contact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAllContactList;
	}

	public boolean isContactsEmpty(Context c) {
		// Side effects: may load the whole database into the cache and sets listType to
		// CONTACT_ALL.
		List<ContactListBean> l = getAllContactFromCache(c, false);
		return l == null || l.isEmpty();
	}

	/**
	 * 初始化对应名字的头部Char,主要是支持多音字
	 * 
	 * @param contact
	 */
	private void checkContactHeader(ContactListBean contact) {
		// The show name's last character is converted to a String by concatenation and stored as
		// the end name.
		HeaderCharUtil.setHeaderChar(contact);
		contact.setEndName(CheckUtil.getLastChar(contact.getShowName()) + "");
	}

	/**
	 * 所有联系人的内存列表
	 */
	private ArrayList<ContactListBean> mAllContactList = new ArrayList<ContactListBean>();

	/**
	 * @param c
	 * @param isRegisterd
	 *            是否已经注册
	 * @return
	 */
	public synchronized List<ContactListBean> getAllContactFromCache(
			Context c, boolean isRegisterd) {
		// Loads from the database only when the cache is empty, so an empty database is queried
		// again on every call.
		if (mAllContactList == null || mAllContactList.isEmpty()) {
			mAllContactList = (ArrayList<ContactListBean>) getAllContactFromDB(c);
		}
		// Sets listType as a side effect, so later pushes from contactChangeModify follow the last
		// request.
		listType = isRegisterd ? ContactManager.CONCACT_REGISTERED
				: ContactManager.CONTACT_ALL;
		// Callers get a copy, so changing it does not touch the cache; the registered branch
		// builds a separate new list.
		ArrayList<ContactListBean> arrayList = new ArrayList<ContactListBean>(
				mAllContactList);
		if (isRegisterd) {
			arrayList = getRegisterdContact();
		}

		return arrayList;
	}

	/**
	 * Maps the id of each cached starred contact to its non-star copy; an entry exists only while
	 * that contact is starred.
	 */
	private HashMap<String, ContactListBean> mFavStarMap = new HashMap<String, ContactListBean>();

	/**
	 * 注册联系人,以 CId 为键
	 */
	private Hashtable<String, ContactListBean> mHXRegistContactTable = new Hashtable<String, ContactListBean>();

	/**
	 * @param contactCId
	 * @return 注册联系人 ID 是CId 而非 ID;表为空（尚未加载）时先调用 getAllContactFromCache(c, true) 加载。
	 */
	public synchronized ContactListBean getRegisterContact(Context c,
			String contactCId) {
		// An empty table triggers a cache load, but that reads the database only if the main list
		// is also empty.
		if (this.mHXRegistContactTable.isEmpty()) {
			this.getAllContactFromCache(c, true);
		}
		return contactCId != null ? this.mHXRegistContactTable.get(contactCId)
				: null;
	}

	/**
	 * Unlike the overload above, this never loads data; an empty table just yields null.
	 */
	public synchronized ContactListBean getRegisterContact(String contactCId) {
		if (mHXRegistContactTable == null) {
			mHXRegistContactTable = new Hashtable<String, ContactListBean>();
		}
		return contactCId != null ? mHXRegistContactTable.get(contactCId)
				: null;
	}

	/**
	 * 添加联系人
	 * 
	 * @param contactListBean
	 */
	private void addContactsInTable(ContactListBean contactListBean) {
		// Null-tolerant; a bean without a CId is skipped.
		if (contactListBean != null
				&& !TextUtils.isEmpty(contactListBean.getCid())) {
			this.mHXRegistContactTable.put(contactListBean.getCid(),
					contactListBean);
		}
	}

	/**
	 * Copies the table's values in Hashtable iteration order; no sorting happens here.
	 */
	public ArrayList<ContactListBean> getSortRegistContactList() {
		ArrayList<ContactListBean> arrayContactListBeans = new ArrayList<ContactListBean>();
		if (mHXRegistContactTable != null) {
			Collection<ContactListBean> contactListBeans = mHXRegistContactTable
					.values();

			// 通过Iterator遍历
			for (ContactListBean contactListBean : contactListBeans) {
				arrayContactListBeans.add(contactListBean);
			}
			return arrayContactListBeans;
		} else {
			return arrayContactListBeans;
		}

	}

	public boolean hasContact(String cId) {
		// cId must not be null, since Hashtable rejects null keys.
		boolean fHas = this.mHXRegistContactTable.containsKey(cId);
		return fHas;
	}

	/**
	 * Returns the live table, so edits by the caller change the cache.
	 */
	public Hashtable<String, ContactListBean> getRegistContactsMap() {
		if (mHXRegistContactTable == null) {
			mHXRegistContactTable = new Hashtable<String, ContactListBean>();

		}
		return mHXRegistContactTable;
	}

	/**
	 * 删除联系人
	 * 
	 * @param contactListBean
	 */
	private void deleteRegistContactsInTable(ContactListBean contactListBean) {
		if (contactListBean != null
				&& !TextUtils.isEmpty(contactListBean.getCid())) {
			this.mHXRegistContactTable.remove(contactListBean.getCid());
		}
	}

	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote for use inside a quoted SQL literal, so it's becomes it''s;
		// null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 通过联系方式 查找城市,方法首先适用于联系人全部入库
	 * 
	 * @param mobile
	 *            --号码
	 * 
	 * @return 城市
	 */
	public String getCity(String mobile) {
		// 查询电话[查询城市和电信]
		List<PhoneBean> to_findAllByWhere = mFinalDb.findAllByWhere(
				PhoneBean.class, "pc='" + escapeSql(mobile) + "'");
		// Uses whatever mFinalDb the last checkDb left; the first match's city is wrapped in
		// brackets, as city X gives "[X]", and no match gives an empty string.
		return to_findAllByWhere.size() > 0 ? "[" + to_findAllByWhere.get(0).getCity() + "]" : "";
	}
	
	/**
	 * 通过联系方式 查找城市和电信
	 * 方法首先适用于联系人全部入库
	 * @param mobile--号码
	 * 
	 * @return 城市和电信
	 */
	public String getCityAndTelecom(String mobile) {
		//查询电话[查询城市和电信]
		List<PhoneBean> to_findAllByWhere = mFinalDb.findAllByWhere(
				PhoneBean.class, "pc='" + escapeSql(mobile) + "'");
		// Strips edge and inner spaces from the city before appending the telecom value inside the
		// brackets.
		return to_findAllByWhere.size() > 0 ? "["
				+ to_findAllByWhere.get(0).getCity().trim().replace(" ", "")
				+ to_findAllByWhere.get(0).getTelecom() + "]" : "";
	}

	/**
	 * 功能描述：修改名字,方法首先适用于联系人全部入库
	 * 
	 * @param oldContact
	 * @param nameValue
	 *            修改名字值
	 * @param conditionValue
	 *            修改条件
	 * 
	 * @return
	 */
	public List<ContactListBean> modifyContactName(ContactListBean oldContact,
			String nameValue, String conditionValue, Context c) {
		checkDb(c);
		try {
			StringBuilder sb = new StringBuilder();
			// Both the new name and the id are escaped before being placed in the quoted literals.
			sb.append("UPDATE ").append(
					mFinalDb.getTableName(ContactListBean.class)).append(
					" SET ").append("name").append(" = '").append(escapeSql(nameValue))
					.append("' WHERE ").append("id").append(" ='").append(
							escapeSql(conditionValue)).append("'");
			mFinalDb.execSQL(sb.toString());

			// 重新查询 数据库的 bean
			ContactListBean bean = mFinalDb.findById(conditionValue,
					ContactListBean.class);
			List<PhoneBean> pList = mFinalDb.findAllByWhere(PhoneBean.class,
					"contactId='" + escapeSql(conditionValue) + "'");
			bean.setPhones(pList);
			this.addContactsInTable(bean);
			addContactInList(bean);
			System.out.println("modifySingle   ..");
			// Posts CONTACT_ALL with the re-read bean, the same code modifyContact uses.
			notifyListener(c, CONTACT_ALL, bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAllContactList;
	}
}
