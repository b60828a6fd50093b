/*
 * Reads the device address book through ContactsContract into ContactBean lists and upload JSON,
 * and writes app contacts back as inserts, merges, groups and deletions. Loading joins a contacts
 * cursor and a data cursor, both sorted by contact id, and caches the result in the static
 * mContactList, which the delete and import paths reuse unless asked to refresh. Import calls
 * findSubSet to fill the instance field subSetList with device contacts that share a number,
 * sorted by match count, and mergeContactInfo then reads that list, so the two must run in that
 * order on one instance. Writes are ContentProviderOperation lists sent with applyBatch, and some
 * run in AsyncTask reporting through OnProcessListener.
 */
package com.cloud.addressbook.util;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.cloud.addressbook.R;
import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ConflictContactListBean;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactGroupBean;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceContactUtil {

	/**
	 * Created lazily by getInstance. The constructor is private, so every caller shares this one
	 * object and its subSetList.
	 */
	private static DeviceContactUtil instance = null;
	
	/** 公司接待号码 */
	public static final String COMPANY_RECEPTION_NO = "12345678";
	
	/** 系统联系人处理库标识 */
	protected static final String TAG = "DeviceContactUtil";
	/**
	 * Largest delete batch. The delete methods flush when ops.size() reaches exactly this value,
	 * so 1000 deletions go out as 450, 450 and 100.
	 */
	protected static final int OPERATION_MAX_SIZE = 450;
	/**
	 * Insert threshold. The bulk insert methods flush only before starting a new contact once ops
	 * holds at least this many, so a batch may run past 150 by one contact's operations but never
	 * splits a contact across batches.
	 */
	protected static final int OPERATION_SINGLE_BATCH_AMOUNT = 150;
	
	/**
	 * Every data-row insert and update in the writers targets this generic Data table, and the
	 * MIMETYPE column decides what kind of row it is.
	 */
	protected static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;
	
	/**
	 * Column name of Data.MIMETYPE. It is used both as a ContentValues key and in the
	 * raw_contact_id plus mimetype selections of mergeAppContactToDevice.
	 */
	protected static final String MIMETYPE = "mimetype";
	
	/**
	 * Phone type codes. The loader maps them to label strings, and the writers use CUSTOM together
	 * with a label, OTHER, or MOBILE. The loader's switch has no case for WORK, so a work number
	 * falls through to the custom label.
	 */
	protected static final int PHONE_TYPE_CUSTOM = 0;	//自定义 
	protected static final int PHONE_TYPE_HOME = 1;		//住宅  
	protected static final int PHONE_TYPE_MOBILE = 2;	//手机  
	protected static final int PHONE_TYPE_WORK = 3;		//工作 
	protected static final int PHONE_TYPE_OTHER = 7;	//其他 
	
	/**
	 * Must equal Phone.CONTENT_ITEM_TYPE, because the loader selects rows with the library
	 * constant but classifies them by comparing against this string. Phone rows keep the number in
	 * data1, the type code in data2 and the custom label in data3.
	 */
	protected static final String MIMETYPE_PHONE = "vnd.android.cursor.item/phone_v2";
	protected static final String PHONE_NUMBER = "data1";
	protected static final String PHONE_TYPE = "data2";
	protected static final String PHONE_LABEL = "data3";
	
	/**
	 * Must equal Email.CONTENT_ITEM_TYPE for the same reason. The writers store the address in
	 * data1 and the work type code in data2.
	 */
	protected static final String MIMETYPE_EMAIL = "vnd.android.cursor.item/email_v2";
	protected static final String EMIAL_ADDRESS = "data1";
	protected static final String TYPE_EMIAL = "data2";
	protected static final int EMAIL_TYPE_WORK = 2;
	
	/**
	 * For structured-name rows the writers put the whole name into data1 and never split it into
	 * given or family parts.
	 */
	protected static final String MIMETYPE_NAME = "vnd.android.cursor.item/name";
	protected static final String DISPLAY_NAME = "data1";
	
	/**
	 * Organization rows keep the company in data1, the type code in data2 and the job title in
	 * data4. mergeAppContactToDevice updates company and title as two separate updates on this
	 * same row.
	 */
	protected static final String MIMETYPE_ORG = "vnd.android.cursor.item/organization";
	protected static final String ORG_NAME = "data1";
	protected static final String TYPE_ORG = "data2";
	protected static final int ORG_TYPE_WORK = 1;
	protected static final String TITLE_NAME = "data4";
	
	// 组操作
	protected static final String MIMETYPE_GROUP = "vnd.android.cursor.item/group_membership";
	/**
	 * Group-membership rows hold the group's _id in data1. The loader reads it back as a digit
	 * string and looks up its title in a SparseArray built from the Groups table.
	 */
	protected static final String GROUP_ID = "data1";
	protected static final String GROUP_NAME = "title";

	/**
	 * Data column that links a data row to its raw contact. The batch writers fill it with a back
	 * reference to the raw-contact insert, while mergeAppContactToDevice puts in an id it already
	 * knows.
	 */
	protected static final String RAW_ID = "raw_contact_id";
	
	/**
	 * Names loaded once from R.array.block_contact by needBlock and reused until clearCacheData
	 * sets this back to null.
	 */
	private static String[] blockArr = null;
	/**
	 * Copy of the last successful result of loadContactsWithPhoneAndEmail. The delete and import
	 * paths read it instead of querying again. It is replaced only when the device query returns
	 * at least one contact.
	 */
	private static ArrayList<ContactBean> mContactList;
	/**
	 * Filled by findSubSet and read by importDataToDevice, mergeDataToDevice and mergeContactInfo.
	 * Its contents describe only the last findSubSet call on this instance.
	 */
	private ArrayList<ContactBean> subSetList = new ArrayList<ContactBean>();
	
	/**
	 * Sorts ascending by weight, so after sorting subSetList.get(0) holds the device contact with
	 * the fewest matching numbers. The weights are set by isSubSet.
	 */
	Comparator<ContactBean> mWeightComparator = new Comparator<ContactBean>() {

		@Override
		public int compare(ContactBean lhs, ContactBean rhs) {
			return lhs.getWeight() == rhs.getWeight() ? 0 :
				lhs.getWeight() > rhs.getWeight() ? 1 : -1;
		}
	};
	
	private DeviceContactUtil(){}
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DeviceContactUtil getInstance(){
		if(instance == null){
			instance = new DeviceContactUtil();
		}
		
		return instance;
	}
	
	/**
	 * Empties the cached device list but keeps the list object. It also drops the block list, so
	 * the next needBlock call reads the resource again.
	 */
	public void clearCacheData(){
		if(mContactList != null)
			mContactList.clear();
		if(blockArr != null)
			blockArr = null;
		
	}
	
	/**
	 * Writes each account's string form, name, type and describeContents value to the info log.
	 * getAccounts() is called again for every access.
	 */
	public static void showAccounInfoLog(Context c){
		
		AccountManager am = AccountManager.get(c);  
		
		for(int i = 0; i < am.getAccounts().length; i++){
	        LogUtil.showI(TAG + "---acc:" + am.getAccounts()[i].toString());   
	        LogUtil.showI(TAG + "---Name:" + am.getAccounts()[i].name);   
	        LogUtil.showI(TAG + "---Type:" + am.getAccounts()[i].type);    
	        LogUtil.showI(TAG + "---desc:" + am.getAccounts()[i].describeContents());    
		}
	}
		
	/**
	 * Returns the name of the second account in AccountManager's list, or an empty string when
	 * there are fewer than two. With accounts [A, B] it returns B's name. The writers use this
	 * value as the raw contact's account name.
	 */
	public static String getAccountName(Context c){
		
		AccountManager am = AccountManager.get(c); 
		
		return am.getAccounts() != null && am.getAccounts().length > 1 ? am.getAccounts()[1].name : "";
	}
	
	/**
	 * Uses the same index rule as getAccountName and returns the second account's type or an empty
	 * string. Both methods must pick the same account so that name and type stay paired on every
	 * inserted raw contact and group.
	 */
	public static String getAccountType(Context c){
		
		AccountManager am = AccountManager.get(c); 
		
		return am.getAccounts() != null && am.getAccounts().length > 1 ? am.getAccounts()[1].type : "";
	}
	
	/**
	 * Builds {"contacts": [...], "time": n} from a fresh device load. Each entry carries mobile,
	 * username, email and phones, plus groups when withGroup is set. A JSON exception is printed,
	 * and the object filled up to that point is still returned.
	 */
	public static JSONObject prepareUploadJSON(Context context, OnProcessListener listener, boolean enableSyncTime, boolean withGroup){
		
		JSONArray cArray = new JSONArray();
		
		JSONObject uploadObj = new JSONObject();
		
		SharedPrefrenceUtil pref = SharedPrefrenceUtil.getInstance();
		
		// Runs the full device load on the calling thread and refreshes the static cache as a side
		// effect. Listener progress comes from inside that load.
		ArrayList<ContactBean> cList = loadContactsWithPhoneAndEmail(context, listener, withGroup);
		
		try {
			
			if(cList != null && !cList.isEmpty()){
				
				ContactBean contact = null;
				for(int i = 0; i < cList.size(); i++){
					
					contact = cList.get(i);
					
					JSONObject cObj = new JSONObject();
	
					// formatIntialNumber needs a non-null number. Every contact returned by the
					// loader passed qualifiedContact, so its main number is set.
					cObj.put("mobile", formatIntialNumber(contact.getMobile()));
	
					cObj.put("username", contact.getUsername());
					
					cObj.put("email", contact.getEmail());
					
					JSONArray pArray = new JSONArray();
					
					List<PhoneBean> pList = contact.getPhones();
					List<ContactGroupBean> groups = contact.getGroups();
					
					// Uses the collected phone list. When that list is empty, the else branch
					// falls back to the single main number, so a qualified contact never has an
					// empty phones array.
					if(pList != null && !pList.isEmpty()){
							
						for(int j = 0; j < pList.size(); j++){
							
							JSONObject pObj = new JSONObject();
							
							pObj.put("type", pList.get(j).getType());
						
							pObj.put("phone", pList.get(j).getPhone());
							
							pArray.put(pObj);
						}
							
					}
					else{
							
						JSONObject pObj = new JSONObject();
							
						pObj.put("type", contact.getMobileinfo().getType());
					
						pObj.put("phone", contact.getMobileinfo().getPhone());
							
						pArray.put(pObj);
					}
					
					// Groups are written only when requested here. The loader also fills them only
					// when it was given withGroup.
					if(withGroup && groups != null && !groups.isEmpty()){
						
						JSONArray gArray = new JSONArray();
						
						for(int j = 0; j < groups.size(); j++){
							
							JSONObject gObj = new JSONObject();
							gObj.put("id", groups.get(j).getId());
							gObj.put("name", groups.get(j).getName());
							
							gArray.put(gObj);
						}
						
						cObj.put("groups", gArray);
					}
	
					cObj.put("phones", pArray);
				
					cArray.put(cObj);
				}
			}
			
			uploadObj.put("contacts", cArray);
			
			if(enableSyncTime)
				uploadObj.put("time", cArray == null || cArray.length() == 0 ? 0L : pref.getLong(pref.getSyncContactTimeKey()));
					
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			
		return uploadObj;
	}
	

	/**
	 * Works like prepareUploadJSON but on a given list. It adds the contact id when present,
	 * leaves out groups and the time field, and returns the bare array. Null or empty input yields
	 * an empty array.
	 */
	public static JSONArray prepareUploadJSONViaList(Context context, List<ContactBean> cList){
		
		JSONArray cArray = new JSONArray();

		
		try {
			
			if(cList != null && !cList.isEmpty()){
				
				ContactBean contact = null;
				for(int i = 0; i < cList.size(); i++){
					
					contact = cList.get(i);
					
					JSONObject cObj = new JSONObject();
	
					if(!TextUtils.isEmpty(contact.getId())){
						cObj.put("id", contact.getId());
					}
					// A null mobile throws here. The catch then ends the loop, and the array keeps
					// only the entries built before that contact.
					cObj.put("mobile", formatIntialNumber(contact.getMobile()));
	
					cObj.put("username", contact.getUsername());
					
					cObj.put("email", contact.getEmail());
					
					JSONArray pArray = new JSONArray();
					
					List<PhoneBean> pList = contact.getPhones();
					
					if(pList != null && !pList.isEmpty()){
							
						for(int j = 0; j < pList.size(); j++){
							
							JSONObject pObj = new JSONObject();
							
							pObj.put("type", pList.get(j).getType());
						
							pObj.put("phone", pList.get(j).getPhone());
							
							pArray.put(pObj);
						}
							
					}
					else{
							
						JSONObject pObj = new JSONObject();
							
						// This fallback needs getMobileinfo() to be non-null whenever the phone
						// list is empty.
						pObj.put("type", contact.getMobileinfo().getType());
					
						pObj.put("phone", contact.getMobileinfo().getPhone());
							
						pArray.put(pObj);
					}
					
					cObj.put("phones", pArray);
				
					cArray.put(cObj);
				}
			}
					
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			
		return cArray;
	}

	/**
	 * 转换初始号码
	 * 格式:86 12345678901
	 * @param number
	 * @return
	 */
	private static String formatIntialNumber(String number){
		
		//去掉空格，+86统一转为86前缀
		String s = number.replace(" ", "");
		
		// Example: "+86 138 0013 8000" loses its spaces to become "+8613800138000", starts with
		// +86, and turns into "86 13800138000". "13800138000" also becomes "86 13800138000".
		// replace removes every "+86" in the string, not only the prefix.
		return s.startsWith("+86") ? "86 " + s.replace("+86", "") : "86 " + s;
	}
	
	/**
	 * Progress callbacks. Loaders pass a total to onPreProcess, the running count to onProccessing
	 * and the final count to onProcessComplete. The thread differs by caller: in the AsyncTask
	 * methods some of these calls arrive on the background thread.
	 */
	public static interface OnProcessListener{
		public void onPreProcess(int totalCount);
		public void onProccessing(int currentIndex);
		public void onProcessComplete(int totalAmount);
	}
	
	/**
	 * 检查本地库否存在骚扰号码
	 * @param context
	 * @return
	 */
	public static boolean checkLocalPhoneBlock(final Context context){
		
		LogUtil.showE("show float window -----------?" + SharedPrefrenceUtil.getInstance().getBoolean("has_evil_phone_list"));


        // Only reads the stored has_evil_phone_list flag. The context argument plays no part in
        // the result.
        return (SharedPrefrenceUtil.getInstance().getBoolean("has_evil_phone_list"));
	}
	
	/**
	 * Joins two cursors sorted by contact id: contacts that have a phone, and their email, phone
	 * and group-membership data rows. For each contact, the data cursor advances while its contact
	 * id is not larger, so rows of contacts missing from the first cursor are skipped. Only
	 * contacts that are not blocked by name and have both a name and a main number are kept, and
	 * the result is also copied into mContactList.
	 */
	public static ArrayList<ContactBean> loadContactsWithPhoneAndEmail(Context context, OnProcessListener listener, boolean withGroup){
		
		LogUtil.showI(TAG +"--Start to load device contacts");
		
		ArrayList<ContactBean> cList = new ArrayList<ContactBean>();
		
		SparseArray<String> gNameArr = new SparseArray<String>();
		
		// The ASC order here and on the data query below is required. The join in the loop only
		// moves forward, so any other order would drop data rows.
		Cursor contactCur = context.getContentResolver().
				query(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number != 0", null, ContactsContract.Contacts._ID + " ASC");
		
		Cursor dataCur= context.getContentResolver().
				query(ContactsContract.Data.CONTENT_URI,
						null, "mimetype=? OR mimetype=? OR mimetype=? ", new String[]{
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, 
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
							ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, ContactsContract.Data.CONTACT_ID + " ASC");
		
		// Group titles are loaded only to resolve membership rows. With withGroup false, this
		// cursor is still opened and closed.
		Cursor groupCur = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, null, null, null);
		
		// A zero count takes the else branch, which reports completion with 0 and leaves
		// mContactList unchanged.
		if(contactCur.getCount() != 0){
			
			int idIndex = contactCur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			int nameIndex = contactCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			
			int cidIndex = dataCur.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
			int data1Index = dataCur.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
			int mimeIndex = dataCur.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE);
			int typeIndex = dataCur.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
			int rawIdIndex = dataCur.getColumnIndexOrThrow(RAW_ID);
			int lookUpIndex = dataCur.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY);
			
			// hasData tracks whether the data cursor sits on a valid row. It carries over from one
			// contact to the next, so each data row is read once in total.
			boolean hasData = dataCur.moveToNext();
			
			if(listener != null){
				
				// The count is non-zero inside this branch, so the total passed is the number of
				// contacts with phones, before any filtering.
				listener.onPreProcess(contactCur == null || contactCur.getCount() == 0 ? -1 : contactCur.getCount());
			}
			
			//此处做群组初始化
			if(withGroup && groupCur!= null && groupCur.moveToFirst()){
				
				int gIdIndex = groupCur.getColumnIndexOrThrow(ContactsContract.Groups._ID);
				int gNameIndex = groupCur.getColumnIndexOrThrow(ContactsContract.Groups.TITLE);
				do{
					gNameArr.put(groupCur.getInt(gIdIndex), groupCur.getString(gNameIndex));
				}
				while(groupCur.moveToNext());
			}
		
			while(contactCur.moveToNext()){
				
				ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>(); 
				ArrayList<ContactGroupBean> groups = new ArrayList<ContactGroupBean>();
				ContactBean bean = new ContactBean();
				
				long id = contactCur.getLong(idIndex);
				String cName = contactCur.getString(nameIndex);
				// The lookup key, raw id and main number all come from data rows. A contact with
				// no matching rows keeps the empty lookup key and has no main number, so
				// qualifiedContact rejects it.
				String lookup = "";
				
				bean.setId(String.valueOf(id));
				
				// 名字过滤
				bean.setUsername(getFormatedUploadName(cName));
				
				LogUtil.showI(TAG + "---Contact(" + id + "): " + cName);
				
				if(hasData){
					
					// Reads the contact id of the current data row. The inner loop compares it
					// with this contact's id to decide whether to skip, read or stop.
					long cid = dataCur.getLong(cidIndex);
					
					// dataStr survives the row loop. Afterwards it holds data1 of this contact's
					// last matched row, which may be an email or a group id. A contact whose last
					// value equals the stored bound phone is skipped entirely and never added.
					String mimeStr, dataStr = null;
					
					int typeFlag, rawId;
				
					// Trace: for contact 5, with the data cursor at contact 3, the loop skips the
					// rows of 3, reads every row of 5, and stops on the first row of 7. That row
					// stays current for the next contact.
					while(cid <= id && hasData){
						
						if(cid == id){
						
							dataStr = dataCur.getString(data1Index);
							lookup = dataCur.getString(lookUpIndex);
							mimeStr = dataCur.getString(mimeIndex);
							
							typeFlag = dataCur.getInt(typeIndex);
							
							rawId = dataCur.getInt(rawIdIndex);
							
							// Each matching row overwrites the raw id and the lookup key. A
							// contact aggregated from several raw contacts therefore ends up with
							// the values of its last data row.
							bean.setRawId(String.valueOf(rawId));
							
							LogUtil.showI(TAG + "---mimeStr:" + mimeStr);
							
							if(MIMETYPE_EMAIL.equals(mimeStr)){
								
								bean.setEmail(dataStr);
							
							}
							else if(withGroup && MIMETYPE_GROUP.equals(mimeStr) && gNameArr != null && gNameArr.size() > 0){
								
								// Membership data must be all digits to be parsed as a group id.
								// The title comes from the SparseArray and is null for an id that
								// is not in it.
								if(TextUtils.isDigitsOnly(dataStr))
									groups.add(new ContactGroupBean(dataStr, gNameArr.get(Integer.valueOf(dataStr))));
							}
							else if(MIMETYPE_PHONE.equals(mimeStr)){
								
								String typename = "", typenumber = dataStr;
								
								// Types 1, 2, 7 and 0 get their own label strings, and type 10
								// gets the company-main label. Any other type, including work (3),
								// gets the custom label.
								switch(typeFlag) {
									case PHONE_TYPE_HOME:
										
										typename = context.getString(R.string.phone_type_home);
										break;
									case PHONE_TYPE_MOBILE:
										
										typename = context.getString(R.string.phone_type_mobile);
										break;
									case PHONE_TYPE_OTHER:
										
										typename = context.getString(R.string.phone_type_other);
										break;
									case PHONE_TYPE_CUSTOM:
										
										typename = context.getString(R.string.phone_type_custom);
										break;
									case 10:
										
										typename = context.getString(R.string.phone_type_company_main);
										break;
									default:
										
										typename = context.getString(R.string.phone_type_custom);//应对自定义类型
										break;
								}
								
								if(!TextUtils.isEmpty(typenumber)){
									
									//去掉号码中的空格
									PhoneBean phone = new PhoneBean(typename, typenumber.trim().replace(" ", ""));
									
									// The first non-empty phone row becomes the main number, even
									// if a later row holds the same number.
									if(phones.isEmpty()){//首个号码作为主号码
									
										bean.setMobileinfo(phone);
										bean.setMobile(phone.getPhone());
									}
									
									// Duplicate detection here depends on PhoneBean.equals.
									if(!phones.contains(phone)){
										
										phones.add(phone);
									}
									
								}
							}
						}
					
						hasData = dataCur.moveToNext();
						
						if(hasData){
							
							cid = dataCur.getLong(cidIndex);
						}
					}
					
					//若手机号与绑定手机相同的剔除
					if(isUserNumber(dataStr))
						continue;
					
				}//if(hasData) end
				
				// A contact whose formatted name is empty takes its main number as its name. For
				// example, "(x)" splits to "".
				if(TextUtils.isEmpty(bean.getUsername()))
					bean.setUsername(bean.getMobile());
						
				bean.setGroups(groups);
				bean.setPhones(phones);
				bean.setLookupKey(lookup);
				
				// Blocked names are checked after the number fallback, so the block list is
				// matched against the final username. The progress index passed is the count of
				// contacts accepted so far.
				if(!needBlock(bean.getUsername(), context) && qualifiedContact(bean)){
					
					cList.add(bean);
					
					if(listener != null)
						listener.onProccessing(cList.size());
				}
			}
			
			if(listener != null)
				listener.onProcessComplete(cList.size());
			
			closeCursor(contactCur);
			closeCursor(dataCur);
			closeCursor(groupCur);
			
			LogUtil.showI(TAG + "--Load device contacts completed");
			// The cache gets its own copy, so later changes to the returned list do not touch
			// mContactList.
			mContactList = new ArrayList<ContactBean> (cList);
		}
		else{
			
			LogUtil.showE(TAG + "--fail to load contacts, check permission!");
			
			if(listener != null)
				listener.onProcessComplete(0);
		}
		
		return cList;
	}
	
	/**
	 * 去掉名字中括号及其后的内容
	 * @param cName
	 * @return
	 */
	private static String getFormatedUploadName(String cName){
		
		// Cuts at the first half-width "(" when the name has both "(" and ")". Otherwise it cuts
		// at the first full-width "（" when the name has both full-width brackets. Example: "Li
		// Lei(work)" becomes "Li Lei". A name with only "(" is returned unchanged, and null or
		// empty input comes back as given.
		if(!TextUtils.isEmpty(cName)){
			
			if(cName.contains("(") && cName.contains(")")){
				
				return cName.split("\\(")[0];
			}
			else if(cName.contains("（") && cName.contains("）")){
				
				return cName.split("\\（")[0];
			}
		}
		
		return cName;
	}
	
	/**
	 * 过滤非完整信息联系人,需有电话与姓名
	 * @param bean
	 * @return
	 */
	private static boolean qualifiedContact(ContactBean bean){
		
		// Requires a non-empty username and a main PhoneBean with a non-empty number. The loader
		// sets the main number from the first non-empty phone row.
		return !TextUtils.isEmpty(bean.getUsername()) && bean.getMobileinfo() != null && !TextUtils.isEmpty(bean.getMobileinfo().getPhone());
	}
	
	/**
	 * 排除绑定手机号码
	 * @param phone
	 * @return
	 */
	private static boolean isUserNumber(String phone){
	
		// An empty number never matches. Otherwise the comparison is exact, so the stored bound
		// phone and the raw data1 must agree character for character.
		if(TextUtils.isEmpty(phone))
			return false;
		
		return SharedPrefrenceUtil.getInstance().getString("binded_phone").equals(phone);
	}
	
	/**
	 * Returns true only for a non-empty name that exactly equals an entry of the block list. The
	 * list is read from resources on first use and then cached in the static blockArr.
	 */
	private static boolean needBlock(String name, final Context context){
		
		if(!TextUtils.isEmpty(name)){
			
			if(blockArr == null)
				blockArr = context.getResources().getStringArray(R.array.block_contact);
			
			for(int i = 0; i < blockArr.length; i++){
				
				if(name.equals(blockArr[i]))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Null-tolerant close, used by the queries throughout this class.
	 */
	private static void closeCursor(Cursor cur){
		
		if(cur != null)
			cur.close();
	}
	
	/**
	 * 读取设备所有联系人(已过时，重复数据多，效率低)
	 * @param context
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	@Deprecated
	public static ArrayList<ContactBean> loadContacts(Context context){
		
		LogUtil.showI(TAG +"--Start to load device contacts");
		
		ArrayList<ContactBean> cList = null;
		String homeTeleStr = context.getResources().getString(R.string.home_telephone);
		String phoneStr = context.getResources().getString(R.string.phone);
		
		// Keyed by contact id. A contact's first phone row creates its bean with that number as
		// the main number, and later rows are appended to its phone list. HashMap.values() gives
		// no particular order, so the returned list is unordered.
		Map<Integer, ContactBean> contactMap = new HashMap<Integer, ContactBean>();
		Map<Integer, String> phoneMap = new HashMap<Integer, String>();
		String[] phoneNumberProjection = new String[]{
				
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,	//联系人ID
				ContactsContract.CommonDataKinds.Phone.NUMBER,	//联系人号码
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,	//联系人姓名
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.TYPE
		};
		
		// Projection indexes read below: 0 is the contact id, 1 the number, 2 the display name and
		// 4 the type.
		Cursor phoneCur = context.getContentResolver().
				query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberProjection, null, null, null);
		
		int contactId;
		String phoneNumber;
		String name;
		int phoneType;
		
		if(phoneCur != null){
			
			try{
				while(phoneCur.moveToNext()){
					
					contactId = phoneCur.getInt(0);
					phoneNumber = phoneCur.getString(1);
					name = phoneCur.getString(2);
					phoneType = phoneCur.getInt(4);
					
					if(phoneMap.containsKey(contactId)){
						
						// Only type 2 gets the phone label. Every other type gets the
						// home-telephone label.
						PhoneBean phone = new PhoneBean((phoneType == PHONE_TYPE_MOBILE) ? phoneStr : homeTeleStr, phoneNumber);
						
						if(contactMap.get(contactId).getPhones() != null){
							
							contactMap.get(contactId).getPhones().add(phone);
							
						}
						else{
							ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
							
							phones.add(phone);
							
							contactMap.get(contactId).setPhones(phones);
						}
						
						continue;
					}
					
					phoneMap.put(contactId, phoneNumber);
					
					ContactBean contact = new ContactBean();
					contact.setId(String.valueOf(contactId));
					contact.setUsername(name);
					
					PhoneBean phone = new PhoneBean((phoneType == PHONE_TYPE_MOBILE) ? phoneStr : homeTeleStr, phoneNumber);
					
					contact.setMobileinfo(phone);
					
					ArrayList<PhoneBean> phones = new ArrayList<PhoneBean>();
					phones.add(phone);
					
					contact.setPhones(phones);
					
					contactMap.put(contactId, contact);
				}
			}
			catch(Exception e){
				// An exception stops the scan. The contacts gathered up to that row are still
				// returned.
				LogUtil.showE(e.toString());
			}
			finally{
				closeCursor(phoneCur);
			}
		}
		
		cList = new ArrayList<ContactBean>(contactMap.values());
		
		LogUtil.showI(TAG + "--Load device contacts completed");

		return cList;
	}
	
	
	/**
	 * 处理重复数据
	 * @param context
	 * @param listener
	 */
	public void duplicateProccess(Context context, ProcessDuplicateDataListener listener){
	
		//检查缓存
		ReadCompareContactUtil readContactUtil = new ReadCompareContactUtil(ContactManager.getInstance().getAllContactFromCache(context, false));
		// Conflict detection runs on the contacts held by ContactManager's cache, not on a fresh
		// device read. The name and phone conflict maps become the first two callback lists, and
		// the third list is null.
		readContactUtil.startConflictContact();
		
		if(listener != null){
			listener.onProcessFinished(new ArrayList<ConflictContactListBean>(readContactUtil.getmNameConflictContactBean().values()),	
               new ArrayList<ConflictContactListBean>(readContactUtil.getmPhoneConflictContactBean().values()), 
               null);	
		}
		else{
			LogUtil.showE("必须要设置监听!");
		}
		
		LogUtil.showI(new StringBuilder(getClass().getSimpleName()).append("--duplicateProccess finished").toString());
	}
	
	/**
	 * 高级处理重复数据
	 * @param dList	
	 * @param context
	 * @param listener
	 */
	public void duplicateProccess(List<ConflictContactListBean> dList, Context context, ProcessDuplicateDataListener listener){
		
		// With a null or empty dList, the listener is called with three nulls, which needs a
		// non-null listener at this point. Otherwise the method runs the same cache-based conflict
		// search as the overload above.
		if(dList == null || dList.isEmpty()){
			
			LogUtil.showE("数据不能为空");
			listener.onProcessFinished(null, null, null);
			return;
		}
		
		//检查缓存
		ReadCompareContactUtil readContactUtil = new ReadCompareContactUtil(ContactManager.getInstance().getAllContactFromCache(context, false));
		readContactUtil.startConflictContact();
		
		if(listener != null){
			listener.onProcessFinished(new ArrayList<ConflictContactListBean>(readContactUtil.getmNameConflictContactBean().values()),	
               new ArrayList<ConflictContactListBean>(readContactUtil.getmPhoneConflictContactBean().values()), 
               null);	
		}
		else{
			LogUtil.showE("必须要设置监听!");
		}
		
		LogUtil.showI(new StringBuilder(getClass().getSimpleName()).append("--duplicateProccess finished").toString());
	}
	
	
	/**
	 * 根据两个整数计算唯一值
	 * @param n1
	 * @param n2
	 * @return
	 */
	protected String calculateUniqueValue(int n1, int n2){
		
		// The pairing term is computed in int arithmetic with integer division before widening to
		// double, so large sums overflow. Example: n1 = 2 and n2 = 3 give 5*6/2 + 3 = 18. That
		// value is then divided by 3.14 times the result of maxCommonDivisor(2, 3).
		double value = (n1 + n2) * (n1 + n2 + 1) / 2 + n2;
		double base = 3.14 * MaxCommonDivisorAndMinCommonMultiple.maxCommonDivisor(n1, n2);
		
		return String.valueOf(value / base);
	}
	
	/**
	 * 判断姓名号码是否重复
	 * @param contactA
	 * @param contactB
	 * @return
	 */
	@Deprecated
	private boolean isNameAndPhoneDuplicate(ContactBean contactA, ContactBean contactB){
		
		// True only when the two contacts share at least one number and their names match ignoring
		// case.
		return isPhoneDuplicate(contactA, contactB) && isNameDuplicate(contactA, contactB);
	}
	
	/**
	 * 号码是否重复
	 * @param contactA
	 * @param contactB
	 * @return
	 */
	private boolean isPhoneDuplicate(ContactBean contactA, ContactBean contactB){
		
		// Compares every pair of numbers with equals. Both phone lists, and every number in them,
		// must be non-null.
		for(int i = 0; i < contactA.getPhones().size(); i++){
			
			for(int j = 0; j < contactB.getPhones().size(); j++){
				
				if(contactA.getPhones().get(i).getPhone().equals(contactB.getPhones().get(j).getPhone()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 姓名是否重复
	 * @param contactA
	 * @param contactB
	 * @return
	 */
	private boolean isNameDuplicate(ContactBean contactA, ContactBean contactB){
		
		// Comparison ignores case. A null username on contactA throws.
		return contactA.getUsername().equalsIgnoreCase(contactB.getUsername());
		
	}
	
	/**
	 * 添加联系人到设备
	 * 
	 * @param giveName
	 * @param mobileNums
	 * @param email
	 * @param imQQ
	 * @param image
	 * @param context
	 * @return
	 */
	public static boolean insert(String giveName, List<PhoneBean> mobileNums,
			String email, String imQQ, String image,Context context) {
		// Writes with separate inserts rather than one batch. It inserts a raw contact with no
		// account values, then name, phone, email and IM rows that each point at the new raw id.
		// An exception stops the sequence and returns false, and rows already inserted stay in
		// place.
		try {
			ContentValues values = new ContentValues();

			Uri rawContactUri = context.getContentResolver().insert(
					ContactsContract.RawContacts.CONTENT_URI, values);

			// parseId reads the trailing id of the returned raw-contact URI. A null URI throws,
			// and the catch below turns that into false.
			long rawContactId = ContentUris.parseId(rawContactUri);

			if (!TextUtils.isEmpty(giveName)) {
				// 2.插入姓名
				values.clear();
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						rawContactId);
				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				// 联系人名字
				values.put(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						giveName);
				// 向联系人URI添加姓名
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (mobileNums != null && mobileNums.size() > 0) {
				// 3.插入手机号
				// 先清空
				values.clear();
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						rawContactId);
				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				// Every number is stored as mobile type. The same ContentValues is reused, and
				// only the number is replaced before each insert.
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				// 联系人的电话号码
				for (int i = 0; i < mobileNums.size(); i++) {
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
							mobileNums.get(i).getPhone());
					context.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
			}

			if (!TextUtils.isEmpty(email)) {
				// 4.插入email邮箱
				// 先清空
				values.clear();
				// RAW_CONTACT_ID names the same column on every CommonDataKinds class, so the
				// StructuredName constant also works for email and IM rows.
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);

				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA1, email);
				values.put(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(imQQ)) {
				// 5.插入QQ
				// 先清空
				values.clear();

				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Im.DATA1, imQQ);
				// Stores the IM handle under the protocol constant given here. No custom protocol
				// label is written.
				values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL,
						ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			
			// The photo is written asynchronously after this method has already returned true, so
			// a photo failure does not change the result.
			insertIconToDevice(values,rawContactId, image, context);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 插入选择联系人三方数据到设备
	 * @param giveName
	 * @param mobileNums
	 * @param email
	 * @param imQQ
	 * @param context
	 * @return
	 */
	@Deprecated
	public static boolean insert(String giveName, String[] mobileNums,
			String email, String imQQ,
			Context context) {
		// Array variant of the method above. It passes a null image, and insertIconToDevice
		// returns at once for an empty URI, so no photo row is written.
		try {
			ContentValues values = new ContentValues();

			Uri rawContactUri = context.getContentResolver().insert(
					ContactsContract.RawContacts.CONTENT_URI, values);

			long rawContactId = ContentUris.parseId(rawContactUri);

			if (!TextUtils.isEmpty(giveName)) {
				// 2.插入姓名
				values.clear();
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						rawContactId);
				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				// 联系人名字
				values.put(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						giveName);
				// 向联系人URI添加姓名
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (mobileNums != null && mobileNums.length > 0) {
				// 3.插入手机号
				// 先清空
				values.clear();
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						rawContactId);
				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				// 联系人的电话号码
				for (int i = 0; i < mobileNums.length; i++) {
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
							mobileNums[i]);
					context.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
			}

			if (!TextUtils.isEmpty(email)) {
				// 4.插入email邮箱
				// 先清空
				values.clear();
				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);

				// 内容类型
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA1, email);
				values.put(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			if (!TextUtils.isEmpty(imQQ)) {
				// 5.插入QQ
				// 先清空
				values.clear();

				values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Im.DATA1, imQQ);
				values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL,
						ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			
			insertIconToDevice(values,rawContactId,null ,context);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 异步插入图片到本地
	 * @param values
	 * @param rawContactId
	 * @param uri
	 * @param context
	 */
	public static void insertIconToDevice(final ContentValues values,final long rawContactId,final String uri ,final Context context) {

		// Only a non-empty image URI starts the task. The bitmap is read off the main thread, and
		// the photo row is inserted in onPostExecute on the main thread.
		if (!TextUtils.isEmpty(uri))

		{
			new AsyncTask<ContentValues, Integer, Bitmap>() {

				ContentValues values;

				@Override
				protected void onPreExecute() {
					LogUtil.showI(TAG + "---:联系人:" + rawContactId + "---图片：" + uri
							+ "插入本地完开始");
				};

				@Override
				protected Bitmap doInBackground(ContentValues... params) {

					// execute() is called without arguments, so params is empty. The task
					// therefore fills its own values field with a new ContentValues.
					if (params != null && params.length > 0) {
						values = params[0];
					}

					if (values == null) {
						values = new ContentValues();
					}
					FinalBitmap util = FinalBitmap.create(context);

					// Looks the URI up in FinalBitmap's cache only. A miss returns null, which
					// leads to the launcher icon below.
					Bitmap iconBitmap = util.getBitmapFromCache(uri, null);
					return iconBitmap;
				}

				protected void onPostExecute(Bitmap iconBitmap) {

					if (iconBitmap == null) {
						iconBitmap = BitmapFactory.decodeResource(context
								.getResources(), R.drawable.ic_launcher);

					}
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 does not change the bytes stored
					// in the photo row.
					iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					byte[] avatar = os.toByteArray();

					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatar);
					context.getContentResolver().insert(Data.CONTENT_URI,
							values);

					LogUtil.showI(TAG + "---:联系人:" + rawContactId + "---图片：" + uri
							+ "插入本地完毕");
				};
			}.execute();
		}

	}

	/**
	 * Acts only when imgUri is non-empty. It looks up contacts by phone number and deletes the
	 * first one whose display name equals name ignoring case, returning true once that delete has
	 * been issued.
	 */
	public boolean insertIconToDevice(Context ctx, String phone, String name, String imgUri){
		
		boolean result = false;
		
		if (!TextUtils.isEmpty(imgUri)){
			
			String lookupKey;
			
			Uri uri = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
			
			Cursor cur = ctx.getContentResolver().query(
					uri,
					null, null, null, null);

			try {
				// A null cursor throws here, and the catch leaves result false. The finally block
				// closes the cursor on every path.
				if (cur.moveToFirst()) {
					do {
						String callerName = cur
								.getString(cur
										.getColumnIndex(PhoneLookup.DISPLAY_NAME));

						if (callerName.equalsIgnoreCase(name)) {// 如果名字相同

							lookupKey = cur
									.getString(cur
											.getColumnIndex(PhoneLookup.LOOKUP_KEY));

							Uri lookupUri = Uri
									.withAppendedPath(
											Contacts.CONTENT_LOOKUP_URI,
											lookupKey);

							ctx.getContentResolver().delete(lookupUri,
									null, null);
							result = true;
							break;
						}
					} while (cur.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {// 防止Cursor内存泄露
				closeCursor(cur);
			}
		}
		
		return result;
	}
	/**
	 * 获取联系人Icon
	 * 
	 * @param people_id
	 * @return
	 */
	public byte[] getPhoto(String people_id, Context context) {
		String photo_id = null;
		byte[] contactIcon = null;
		String selection = "_id = ";
		// The id is concatenated into the selection, so it must be a plain number. An empty result
		// leaves photo_id null, and the method returns null.
		String selection1 = selection + people_id;
		Cursor cur1 = context.getContentResolver().query(Contacts.CONTENT_URI,
				null, selection1, null, null);
		if (cur1.getCount() > 0) {
			cur1.moveToFirst();
			photo_id = cur1.getString(cur1.getColumnIndex(Contacts.PHOTO_ID));
			LogUtil.showI("photo_id:" + photo_id);
		}

		if (photo_id == null) {
			return null;
		}

		String[] projection = { Photo.PHOTO };
		// Reuses the "_id = " prefix on the Data table, so the photo row is found by the photo id
		// stored on the contact. Column 0 is the PHOTO blob.
		selection = selection + photo_id;
		Cursor cur = context.getContentResolver().query(Data.CONTENT_URI,
				projection, selection, null, null);
		cur.moveToFirst();
		contactIcon = cur.getBlob(0);
		closeCursor(cur1);
		closeCursor(cur);
		if (contactIcon == null) {
			return null;
		} else
			LogUtil.showI("conTactIcon:" + contactIcon);

		return contactIcon;
	}

	public void setPhoto(ImageView icon, Context context) {
		// Loads the photo of the contact whose _id is "1", and does nothing when that contact has
		// no photo.
		String contactId = "1";
		byte[] photo = getPhoto(contactId, context);
		if(photo == null)
			return;
		Bitmap map = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		icon.setImageBitmap(map);
	}
	
	/**
	 * 获取设备联系人数量
	 * @param context
	 * @return
	 */
	public int getDeviceContactsCount(Context context){
		
		int result;
		
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		// A null cursor counts as zero. The count covers all aggregated contacts, with or without
		// phone numbers.
		result = cursor == null ? 0 : cursor.getCount();
		
		LogUtil.showI(TAG + "---查询设备联系人数量:" + String.valueOf(result));
		
		closeCursor(cursor);
		
		return result;
	}

	/**
	 * 快速安全删除全部
	 * 
	 */
	public void deleteAll(final Context context, final OnProcessListener listener){
		
		// The contacts cursor is opened in onPreExecute on the calling thread, so the total can be
		// reported before the background loop starts.
		new AsyncTask<Integer, Integer, Integer>(){
			
			int counter = 0;
			Cursor cursor = null;
			ContentResolver contentResolver = null;
			
			protected void onPreExecute(){
				
				contentResolver = context.getContentResolver();
				cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				
				if (listener != null) {
					listener.onPreProcess(cursor == null ? 0 : cursor.getCount());
				}
			};
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				
				if (listener != null && values != null && values.length > 0) {
					listener.onProccessing(values[0]);
				}
			};

			@Override
			protected Integer doInBackground(Integer... params) {
				
				// cursor must be non-null here. Each row is deleted by its lookup URI, and
				// deleting an aggregated contact removes all of its raw contacts.
				while(cursor.moveToNext()){

					try {
						String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
						int result = contentResolver.delete(uri, null, null);

						Log.d(TAG, "--delete:" + result);
						
						// Posts the value before incrementing it. Three deletions therefore report
						// 0, 1 and 2 to onProccessing and 3 to onProcessComplete. A row whose
						// delete throws is skipped without being counted.
						publishProgress(counter++);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				closeCursor(cursor);
				
				Log.d(TAG, "--TotalDeletion:" + counter);
				
				return counter;
			};
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				
				if (listener != null) {
					listener.onProcessComplete(result);
				}
			};
			
		}.execute();
											
	}
	
	
	/**
	 * 批量删除全部联系人
	 *
	 */
	public int deleteAllContactsInOps(Context context){
		
		int resultCount = 0;
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		
		// Deletes every aggregated contact in batches of OPERATION_MAX_SIZE, then sends whatever
		// is left over. The return value is the summed length of the batch results.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		while(cursor.moveToNext()){
			
			try {
				
				String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				ops.add(ContentProviderOperation.newDelete(uri).build());
				// Flushes only when the size equals the limit exactly. When applyBatch throws, ops
				// is not cleared, so it grows past 450 and never equals the limit again; every
				// later delete then goes into the final batch.
				if(ops.size() == OPERATION_MAX_SIZE){
					try {
						// This authority string is the value of ContactsContract.AUTHORITY, which
						// the other batch calls use.
						ContentProviderResult[] results = context.getContentResolver().applyBatch("com.android.contacts", ops);
						if(results != null && results.length > 0){
							for(int i = 0; i < results.length; i++){
								LogUtil.showI(TAG+ "--result:" + results[i].toString());
							}
						}
						resultCount += results.length;
						ops.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		closeCursor(cursor);
		
		if(ops != null && !ops.isEmpty())
		{
			try {
				ContentProviderResult[] results = context.getContentResolver().applyBatch("com.android.contacts", ops);
				if(results != null && results.length > 0){
					for(int i = 0; i < results.length; i++){
						LogUtil.showI(TAG+ "--result:" + results[i].toString());
					}
				}
				resultCount += results.length;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return resultCount;
	}

	/**
	 * 批量删除非屏蔽的设备联系人
	 * @param context
	 * @return
	 */
	public int deleteAllContactsInOpsWithLimits(Context context) {

		int resultCount = 0;
		
		// Refreshes mContactList, which holds only non-blocked contacts that have a name and a
		// main number. Contacts without phones are therefore left in place, unlike in
		// deleteAllContactsInOps.
		loadContactsWithPhoneAndEmail(context, null, false);
		
		// When the device has no contacts, the load leaves the cache as it was, so this check
		// reads whatever the previous load stored.
		if(mContactList == null || mContactList.isEmpty())
			return 0;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		LogUtil.showI(TAG + "---toDelete:" + mContactList.size());
		
		for(int index = 0; index < mContactList.size(); index++){
			
			ContactBean c = mContactList.get(index);
			
			if(!needBlock(c.getUsername(), context)){
			
				// The lookup key comes from the last data row read for that contact during the
				// load.
				Uri uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getLookupKey());
				
				LogUtil.showI(TAG + "---deleteUri:" + uri);
			
				ops.add(ContentProviderOperation.newDelete(uri).build());
				
				if (ops.size() == OPERATION_MAX_SIZE) {
					try {
						ContentProviderResult[] results = context
								.getContentResolver().applyBatch(
										ContactsContract.AUTHORITY, ops);
						if(results != null && results.length > 0){
							for(int i = 0; i < results.length; i++){
								LogUtil.showI(TAG+ "--result:" + results[i].toString());
							}
						}
						resultCount += results.length;
						ops.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (ops != null && !ops.isEmpty()) {
			try {
				ContentProviderResult[] results = context
				.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				if(results != null && results.length > 0){
					for(int i = 0; i < results.length; i++){
						LogUtil.showI(TAG+ "--result:" + results[i].toString());
					}
				}
				resultCount += results.length;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		LogUtil.showE(TAG + "---deleteAllContactsInOpsWithLimits:-END");
		
		return resultCount;
	}
	
	/**
	 * Deletes cached device contacts one by one in the background. The device is read only when
	 * the cache is null or empty; otherwise the earlier load is reused.
	 */
	public void deleteAllWithOutLimit(final Context context, final OnProcessListener listener){
		
		new AsyncTask<Integer, Integer, Integer>(){
			
			ContactBean c;
			int counter = 0;
			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				
				if (listener != null && values != null && values.length > 0) {
					listener.onProccessing(values[0]);
				}
			}
			
			@Override
			protected Integer doInBackground(Integer... params) {
				
				if(mContactList == null || mContactList.isEmpty()){
				
					loadContactsWithPhoneAndEmail(context, null, false);
				}
				
				if(mContactList == null || mContactList.isEmpty())
					return 0;
				
				if (listener != null) {
					// onPreProcess is called here on the background thread. onProccessing and
					// onProcessComplete arrive on the main thread, through publishProgress and
					// onPostExecute.
					listener.onPreProcess(mContactList.size());
					LogUtil.showI(TAG + "--TotalCount:" + mContactList.size());
				}
				
				for(int i = 0; i < mContactList.size(); i++){
					
					c = mContactList.get(i);
					
					// A contact is counted only when deleteContact reports success, which it also
					// reports when no row with that id is found.
					if (!needBlock(c.getUsername(), context) && deleteContact(c, context)) {
						
							LogUtil.showI(TAG + "--deleteIndex:" + counter);
							
							publishProgress(counter++);
					}
				}
				
				LogUtil.showI(TAG + "--TotalDeletion:" + counter);
				
				return counter;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				
				if (listener != null) {
					listener.onProcessComplete(result);
				}
			};
			
		}.execute();
	}
	
	/**
	 * 逐个删除非屏蔽的设备联系人
	 * @param context
	 * @return
	 */
	public int deleteAllWithOutLimit(Context context) {

		// Synchronous version. It always reloads first, then deletes each non-blocked cached
		// contact by id and returns how many deleteContact calls succeeded.
		int counter = 0;
		
		loadContactsWithPhoneAndEmail(context, null, false);
		
		if(mContactList == null || mContactList.isEmpty())
			return 0;
		
		ContactBean c;
		for(int index = 0; index < mContactList.size(); index++){
			
			c = mContactList.get(index);
			
			if (!needBlock(c.getUsername(), context)) {
				
				if (deleteContact(c, context)) {
					
					LogUtil.showI(TAG + "--deleteIndex:" + counter);
					
					counter++;
				}
			}
		}
		
		LogUtil.showI(TAG + "--TotalDeletion:" + counter);
		
		return counter;
	}
	
	/**
	 * 根据联系人ID删除联系人
	 * @param c
	 * @param context
	 * @return
	 */
	public static boolean deleteContact(ContactBean c, Context context){
		
		// Stays true unless a delete throws, so an id with no matching row still counts as
		// deleted. Each row the query returns is deleted by its own lookup URI.
		boolean success = true;
		String where = ContactsContract.Contacts._ID + " =?";
		
		ContentResolver contentResolver = context.getContentResolver();

		// The id is passed as a selection argument. A null cursor would throw at moveToNext.
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, where, new String[]{c.getId()}, null);

		while(cursor.moveToNext()){

			try {
				
				String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				
				contentResolver.delete(uri, null, null);
				
				LogUtil.showI(TAG + "--delete:" + c.getUsername() + "---id:" + c.getId());
				
			} catch (Exception e) {
				e.printStackTrace();
				
				success = false;
			}
		}

		closeCursor(cursor);
		
		return success;
	}
	

	/**
	 * 根据组名删除分组
	 * @param groupName
	 * @return void
	 */
	public void deleteGroupByName(final Context c, String groupName){
		
		// Stays 0 when no group has the title, and the delete below then targets group id 0. Only
		// the first group with the title is used.
		long groupId = 0;
		 Cursor cursor = c.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				 new String[]{ContactsContract.Groups._ID},
		         ContactsContract.Groups.TITLE +"=?",
		         new String[]{groupName}, null);
		 if (cursor != null) try {
			 
		     if (cursor.moveToFirst()) {
		    	 
		         groupId = cursor.getLong(0);
		     }
		     
		 } 
		 finally {
			 
		     closeCursor(cursor);
		 }
		 
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// The sync-adapter flag is needed because without it the provider only marks a group as
		// deleted instead of removing its row.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId).buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
						"1").build();
		
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		
		ops.add(builder.build());
		
		try {
			
			c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除所有分组，防止重新导入设备联系人产生多份联系人
	 * @param c
	 */
	public void deleteAllGroup(final Context c){
		
		// get list of all items
		Cursor cursor = c.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
		
		// Collects id and title for every group. The titles are only logged; the ids drive the
		// deletes.
		SparseArray<String> saArr = new SparseArray<String>();
		
		int id;
		String name;
		if (cursor != null && cursor.moveToFirst()) {
			try{
				do {
					
					id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID));
					name = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));

					LogUtil.showI(TAG + "---gId:" + id + "---gName:" + name);
					
					saArr.append(id, name);
					
				} while (cursor.moveToNext());
			}
			finally{
				
				closeCursor(cursor);
			}
		}
		
		if(saArr == null || saArr.size() == 0)
			return;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		Uri uri;
		ContentProviderOperation.Builder builder;
		
		// Adds one delete per group, and all of them are sent in a single applyBatch. An exception
		// is printed and nothing is reported to the caller.
		for(int i = 0; i < saArr.size(); i++){
			
			uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, saArr.keyAt(i)).buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
							"1").build();
			
			builder = ContentProviderOperation.newDelete(uri);
			
			ops.add(builder.build());
		}
		
		try {
			
			ContentProviderResult[] results = c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

			if (results != null && results.length > 0) {
				
				for (int j = 0; j < results.length; j++) {

					LogUtil.showI(TAG + "---delete:" + results[j].toString());
					LogUtil.showI(TAG + "---deleteUri:" + results[j].uri);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.showE(TAG + "---deleteAllGroup:END");
	}
	
	
	/**
	 * 删除联系人
	 * @param ctx
	 * @param phone
	 * @param name
	 * @return
	 */
	public boolean deleteContact(Context ctx, String phone, String name) {

		// PhoneLookup matches the given number against stored numbers. The first row whose display
		// name equals name ignoring case is deleted and true is returned; the finally block still
		// closes the cursor.
		Uri contactUri = Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		
		// 按号码查询联系人
		Cursor cur = ctx
				.getContentResolver()
				.query(contactUri,
						null, null, null, null);
		
		if (cur != null)
			try {

				if (cur.moveToFirst()) {
					String lookupKey;
					do {
						String callerName = cur
								.getString(cur
										.getColumnIndex(PhoneLookup.DISPLAY_NAME));
						if (callerName
								.equalsIgnoreCase(name)) {// 如果名字相同 则删除联系人
							lookupKey = cur
									.getString(cur
											.getColumnIndex(PhoneLookup.LOOKUP_KEY));

							Uri lookupUri = Uri
									.withAppendedPath(
											Contacts.CONTENT_LOOKUP_URI,
											lookupKey);

							ctx
									.getContentResolver()
									.delete(lookupUri,
											null, null);

							return true;
						}
					} while (cur.moveToNext());
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {// 防止Cursor内存泄露
				closeCursor(cur);
			}

		return false;
	}
	
	/**
	 *导入应用内数据到设备
	 * @param appContact 应用内联系人
	 * @param context
	 * @return
	 */
	public boolean importDataToDevice(ContactBean appContact, Context context, boolean needConfirm, boolean refreshCache){
		
		// Decides between creating a new device contact and merging into an existing one. It
		// requires a non-null app contact with at least one phone. With needConfirm, the work goes
		// through the system contact screens, and false is returned even when a screen was opened.
		// With refreshCache false, mContactList is reused.
		boolean result = false;
		
		if(appContact == null){
			LogUtil.showE(TAG + "联系人详情不能为空");
			return false;
		}
		
		if(appContact.getPhones() == null || appContact.getPhones().isEmpty()){
			LogUtil.showE(TAG + "联系人电话不能为空");
			return false;
		}
	
		//是否已注册
		boolean isRegister = !TextUtils.isEmpty(appContact.getCid());
		
		// A non-empty cid marks a registered user. That changes how mergeContactInfo picks the
		// device contact and how phone rows are ordered in the system screens.
		List<ContactBean> deviceContacts = refreshCache ? loadContactsWithPhoneAndEmail(context, null, false) : mContactList;
		
		if (deviceContacts == null || deviceContacts.isEmpty()) {//设备联系人列表为空
			
			//直接插入
			result = insertAppContactToDevice(context, appContact, isRegister);
			
		} else {//设备列表不为空
			
			//先检查子集
			findSubSet(deviceContacts, appContact);
			
			// If no device contact shares a number, a new contact is created. Otherwise the
			// name-matched element of the subset, which may be null, is handed to
			// mergeContactInfo, and that method falls back to the first element.
			if ((subSetList == null || subSetList.isEmpty())) {//没有子集
				
				if(needConfirm)
					createNewDeviceContactViaSysApp(context, appContact, isRegister);
				else
					result = insertAppContactToDevice(context, appContact, isRegister);
				
			} else { 

				result = mergeContactInfo(context, appContact, getCommonNameMatched(subSetList, appContact), isRegister, needConfirm);
			}

		}

		return result;
	}
	
	
	/**
	 *合并到设备
	 * @param appContact 应用内联系人
	 * @param context
	 * @return
	 */
	public boolean mergeDataToDevice(ContactBean appContact, Context context, boolean refreshCache){
		
		// Runs the same checks and subset search as importDataToDevice but never opens
		// confirmation screens. A contact that shares no number with the device is left alone and
		// yields false.
		boolean result = false;
		
		if(appContact == null){
			LogUtil.showE(TAG + "联系人详情不能为空");
			return false;
		}
		
		if(appContact.getPhones() == null || appContact.getPhones().isEmpty()){
			LogUtil.showE(TAG + "联系人电话不能为空");
			return false;
		}
	
		//是否已注册
		boolean isRegisterer = !TextUtils.isEmpty(appContact.getCid());
		
		List<ContactBean> deviceContacts = refreshCache ? loadContactsWithPhoneAndEmail(context, null, false) : mContactList;
		
		if (deviceContacts == null || deviceContacts.isEmpty()) {//设备联系人列表为空
			
			//直接插入
			result = insertAppContactToDevice(context, appContact, isRegisterer);
			
		} else {//设备列表不为空
			
			//先检查子集
			findSubSet(deviceContacts, appContact);
			
			if ((subSetList == null || subSetList.isEmpty())) {//没有子集，不处理
				
			} else { //直接合并

				result = mergeContactInfo(context, appContact, getCommonNameMatched(subSetList, appContact), isRegisterer, false);
			}
		}

		return result;
	}

	
	/**
	 * 获取注册用户插入号码
	 * @param phone
	 * @param mobileStr
	 * @return
	 */
	private String getInsertPhone(PhoneBean phone, String mobileStr){
		
		// Returns the first non-empty value among the PhoneBean's phone, its fphone, and the
		// contact's mobile string, in that order.
		String no = TextUtils.isEmpty(phone.getPhone()) ? phone.getFphone() : phone.getPhone();
	
		return !TextUtils.isEmpty(no) ? no : mobileStr;
	}
	
	/**
	 * 应用内联系人直接插入设备
	 * @param context
	 * @param appC
	 * @return
	 */
	public boolean insertAppContactToDevice(Context context, ContactBean appC, boolean isRegister){
		
		// Builds one batch for a single new contact. Operation 0 inserts the raw contact under the
		// account from getAccountType and getAccountName, and every later row back-references
		// index 0 for its raw_contact_id. Returns false when applyBatch or the result logging
		// throws.
		if(appC == null){
		
			LogUtil.showE("待同步设备联系人不能为空!");
			return false;
		}
		
		String displayName = appC.getUsername();
		String mobileNum = appC.getMobile();
		String emailAddr = appC.getEmail();
		String company = appC.getCompany();
		String position = BackgroudUtil.formatPosition(appC.getPosition());
				
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, getAccountType(context))
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, getAccountName(context))
				.build());

		//插入联系人姓名
		if(!TextUtils.isEmpty(displayName)){//联系人姓名不为空才插入
			
			ops.add(ContentProviderOperation.newInsert(DATA_URI)
					.withValueBackReference(RAW_ID, 0)
					.withValue(MIMETYPE, MIMETYPE_NAME)
					.withValue(DISPLAY_NAME, displayName)
					.build());
		}

		//先插入主号码(可能有null)
		//再插入其他号码
		if(appC.getMobileinfo() != null){
			
			// A main number with a city is stored as custom type with the region text as its
			// label. Without a city it is stored as other type (7). The plain mobile string is
			// stored, as mobile type (2), only when there is no main PhoneBean.
			if(TextUtils.isEmpty(appC.getMobileinfo().getCity())){
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, 0)
						.withValue(MIMETYPE, MIMETYPE_PHONE)
						.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
						.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
						.build());
			}
			else{
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, 0)
						.withValue(MIMETYPE, MIMETYPE_PHONE)
						.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
						.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
						.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(appC.getMobileinfo(), false, false))
						.build());
			}
		}
		else if(!TextUtils.isEmpty(mobileNum)){
			
			//若主号码信息为空，再判断主号码是否为空
			
			LogUtil.showE(TAG + "---displayName:" + displayName);
			LogUtil.showE(TAG + "---mobileNum:" + mobileNum);
			
			ops.add(ContentProviderOperation.newInsert(DATA_URI)
					.withValueBackReference(RAW_ID, 0)
					.withValue(MIMETYPE, MIMETYPE_PHONE)
					.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(mobileNum))
					.withValue(PHONE_TYPE, PHONE_TYPE_MOBILE)
					.build());
		}

		//其他号码
		if(appC.getPhones() != null && !appC.getPhones().isEmpty()){
			
			// Numbers exactly equal to the mobile string are skipped so the main number is not
			// written twice. The comparison is on raw strings, and a PhoneBean with a null number
			// throws to the caller.
			for (PhoneBean p : appC.getPhones()) {
				
				//去掉主号码
				if(p.getPhone().equals(mobileNum))
					continue;
				
				if(TextUtils.isEmpty(p.getCity())){
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, 0)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
							.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
							.build());
				}
				else{
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, 0)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
							.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
							.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
							.build());
				}
			}
		}
		
		//同步更多电话
		LogUtil.showE(TAG + "---Postphones:" + appC.getPostphones());
		// Postphones get the same city-based typing and the same main-number skip as the phone
		// list. There is no check across the two lists, so a number present in both is written
		// twice.
		if(appC.getPostphones() != null && !appC.getPostphones().isEmpty()){
			
			for (PhoneBean p : appC.getPostphones()) {
				
				if(p.getPhone().equals(mobileNum))
					continue;
				
				if(TextUtils.isEmpty(p.getCity())){
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, 0)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
							.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
							.build());
				}
				else{
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, 0)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
							.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
							.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
							.build());
				}
			}
		}

		//插入电子邮箱
		if(!TextUtils.isEmpty(emailAddr)){
			
			ops.add(ContentProviderOperation.newInsert(DATA_URI)
					.withValueBackReference(RAW_ID, 0)
					.withValue(MIMETYPE, MIMETYPE_EMAIL)
					.withValue(EMIAL_ADDRESS, emailAddr)
					.withValue(TYPE_EMIAL, EMAIL_TYPE_WORK)
					.build());
		}

		//插入公司及职位
		if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)){
		
			// The organization row is added only when both company and position are present. The
			// position has already passed through BackgroudUtil.formatPosition.
			ops.add(ContentProviderOperation.newInsert(DATA_URI)
					.withValueBackReference(RAW_ID, 0)
					.withValue(MIMETYPE, MIMETYPE_ORG)
					.withValue(ORG_NAME, company)
					.withValue(TYPE_ORG, ORG_TYPE_WORK)
					.withValue(TITLE_NAME, position)
					.withValue(TYPE_ORG, ORG_TYPE_WORK)
					.build());
		}
		
		//群组处理
		if(appC.getGroups() != null && !appC.getGroups().isEmpty()){
		
			ContactGroupBean group;
			for(int i = 0; i < appC.getGroups().size(); i++){
				
				group = appC.getGroups().get(i);
				
				// Only all-digit group ids get a membership row. A missing group is created at
				// once by insertContactGroup, outside this batch, so the group exists even if the
				// batch later fails.
				if(TextUtils.isDigitsOnly(group.getId())){
					
					if(!isGroupExist(context, group)){
				
						//先插入组
						insertContactGroup(context, group);
					}
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, 0)
							.withValue(MIMETYPE, MIMETYPE_GROUP)
							.withValue(GROUP_ID, group.getId())
							.build());
				}
			}
		}
		
		try {
			//批量提交应用
			ContentProviderResult[] results =  context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			for(ContentProviderResult contentResult : results){
			
				LogUtil.showI(TAG+ "--result:" + contentResult.uri.toString());
			}
			
		} catch (Exception e) {
		
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 导入决策类
	 * 插入应用外联系人
	 * @return
	 */
	public int insertContactsToDevice(Context context, ArrayList<ContactBean> cList){
		
		// Inserts many contacts, one raw contact each, in batches. The return value is the total
		// number of operation results, not the number of contacts. Example: two contacts with a
		// name and one number each build three operations apiece, so the method returns 6.
		int resultCount = 0;
		
		if(cList == null || cList.isEmpty()){
			
			LogUtil.showE("待同步设备联系人不能为空!");
			
			return resultCount;
		}
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		ContactBean appC;
		
		String displayName;
		String mobileNum;
		String emailAddr;
		String company;
		String position;
		
		for(int i = 0; i < cList.size(); i++){
			
			// Flushing only before a contact starts keeps each contact's operations in one batch,
			// which the back references need. If applyBatch throws, ops is not cleared, and those
			// same operations are sent again with the next batch.
			if(ops.size() >= OPERATION_SINGLE_BATCH_AMOUNT){
				
				try {
					
					ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					
					if(results != null && results.length > 0){
						for(int j = 0; j < results.length; j++){
							LogUtil.showI(TAG + "--result:" + results[j].uri.toString());
						}
					}
					resultCount += results.length;
					ops.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			appC = cList.get(i);
			
			 displayName = appC.getUsername();
			 mobileNum = appC.getMobile();
			 emailAddr = appC.getEmail();
			 company = appC.getCompany();
			 position = BackgroudUtil.formatPosition(appC.getPosition());
			
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, getAccountType(context))
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, getAccountName(context))
					.build());
			
			// Index of this contact's raw-contact insert within the current ops list. Back
			// references are resolved per batch, so the index is relative to ops; for example, it
			// is 0 for the first contact after a flush.
			int insertMark= ops.size() - 1;

			//插入联系人姓名
			if(!TextUtils.isEmpty(displayName)){
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_NAME)
						.withValue(DISPLAY_NAME, displayName)
						.build());
			}

			//注册用户
			if(appC.getMobileinfo() != null){
				
				if(TextUtils.isEmpty(appC.getMobileinfo().getCity())){
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, insertMark)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
							.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
							.build());
				}
				else{
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, insertMark)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
							.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
							.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(appC.getMobileinfo(), false, false))
							.build());
				}
			}
			else if(!TextUtils.isEmpty(mobileNum)){
				
				LogUtil.showE(TAG + "---displayName:" + displayName);
				LogUtil.showE(TAG + "---mobileNum:" + mobileNum);
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_PHONE)
						.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(mobileNum))
						.withValue(PHONE_TYPE, PHONE_TYPE_MOBILE)
						.build());
			}
	
			//其他号码
			if(appC.getPhones() != null && !appC.getPhones().isEmpty()){
				
				// Uses the same exact-string main-number skip as the single-contact writer.
				for (PhoneBean p : appC.getPhones()) {
					
					//去掉主号码
					if(p.getPhone().equals(mobileNum))
						continue;
					
					if(TextUtils.isEmpty(p.getCity())){
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
								.build());
					}
					else{
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
								.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
								.build());
					}
				}
			}
			
			LogUtil.showE(TAG + "---Postphones:" + appC.getPostphones());
			
			if(appC.getPostphones() != null && !appC.getPostphones().isEmpty()){
				
				for (PhoneBean p : appC.getPostphones()) {
					
					if(p.getPhone().equals(mobileNum))
						continue;
					
					if(TextUtils.isEmpty(p.getCity())){
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
								.build());
					}
					else{
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
								.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
								.build());
					}
				}
			}
	
			if(!TextUtils.isEmpty(emailAddr)){
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_EMAIL)
						.withValue(EMIAL_ADDRESS, emailAddr)
						.withValue(TYPE_EMIAL, EMAIL_TYPE_WORK)
						.build());
			}
	
			//插入公司及职位
			if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)){
			
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_ORG)
						.withValue(ORG_NAME, company)
						.withValue(TYPE_ORG, ORG_TYPE_WORK)
						.withValue(TITLE_NAME, position)
						.withValue(TYPE_ORG, ORG_TYPE_WORK)
						.build());
			}
			
			//群组处理
			if(appC.getGroups() != null && !appC.getGroups().isEmpty()){
			
				ContactGroupBean group;
				for(int j = 0; j < appC.getGroups().size(); j++){
					
					group = appC.getGroups().get(j);
					
					if(TextUtils.isDigitsOnly(group.getId())){
						
						if(!isGroupExist(context, group)){
					
							//先插入组
							insertContactGroup(context, group);
						}
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_GROUP)
								.withValue(GROUP_ID, group.getId())
								.build());
					}
				}
			}
		}
		
		try {
			
			// Sends the remaining operations. If this call fails, the contacts of this last batch
			// are not counted.
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			if(results != null && results.length > 0){
				for(int i = 0; i < results.length; i++){
					
					LogUtil.showI(TAG + "--result:" + results[i].uri.toString());
				}
			}
			
			resultCount += results.length;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultCount;
	}

	/**
	 * 导入助手
	 * @param context
	 * @param cList
	 * @return
	 */
	public int insertContactListToDevice(Context context, ArrayList<ContactListBean> cList){
		
		// Uses the same batching and counting as insertContactsToDevice, for ContactListBean items
		// converted with toContactDetailWithPhones. The main-number skip compares both sides after
		// CheckUtil.getPureNumber instead of comparing raw strings.
		int resultCount = 0;
		
		if(cList == null || cList.isEmpty()){
			
			LogUtil.showE("待同步设备联系人不能为空!");
			
			return resultCount;
		}
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		ContactBean appC;
		
		String displayName, mobileNum, emailAddr, company, position;
		
		for(int i = 0; i < cList.size(); i++){
			
			if(ops.size() >= OPERATION_SINGLE_BATCH_AMOUNT){
				
				try {
					
					ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					
					if(results != null && results.length > 0){
						for(int j = 0; j < results.length; j++){
							LogUtil.showI(TAG + "--result:" + results[j].uri.toString());
						}
					}
					
					resultCount += results.length;
					ops.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Each item is converted here, and the converted bean's fields drive every row added
			// below for that contact.
			appC = cList.get(i).toContactDetailWithPhones();
			
			 displayName = appC.getUsername();
			 mobileNum = appC.getMobile();
			 emailAddr = appC.getEmail();
			 company = appC.getCompany();
			 position = BackgroudUtil.formatPosition(appC.getPosition());
			
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, getAccountType(context))
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, getAccountName(context))
					.build());
			
			int insertMark= ops.size() - 1;

			//插入联系人姓名
			if(!TextUtils.isEmpty(displayName)){
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_NAME)
						.withValue(DISPLAY_NAME, displayName)
						.build());
			}

			//注册用户
			if(appC.getMobileinfo() != null){
				
				if(TextUtils.isEmpty(appC.getMobileinfo().getCity())){
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, insertMark)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
							.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
							.build());
				}
				else{
					
					ops.add(ContentProviderOperation.newInsert(DATA_URI)
							.withValueBackReference(RAW_ID, insertMark)
							.withValue(MIMETYPE, MIMETYPE_PHONE)
							.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(getInsertPhone(appC.getMobileinfo(), mobileNum)))
							.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
							.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(appC.getMobileinfo(), false, false))
							.build());
				}
			}
			else if(!TextUtils.isEmpty(mobileNum)){
				
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_PHONE)
						.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(mobileNum))
						.withValue(PHONE_TYPE, PHONE_TYPE_MOBILE)
						.build());
			}
	
			LogUtil.showE(TAG + "---displayName:" + displayName);
			LogUtil.showE(TAG + "---mobileNum:" + mobileNum);
			
			//其他号码
			if(appC.getPhones() != null && !appC.getPhones().isEmpty()){
				
				for (PhoneBean p : appC.getPhones()) {
					
					//去掉主号码
					if(CheckUtil.getPureNumber(p.getPhone()).equals(CheckUtil.getPureNumber(mobileNum)))
						continue;
					
					if(TextUtils.isEmpty(p.getCity())){
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
								.build());
					}
					else{
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
								.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
								.build());
					}
				}
			}
			
			LogUtil.showE(TAG + "---Postphones:" + appC.getPostphones());
			
			if(appC.getPostphones() != null && !appC.getPostphones().isEmpty()){
				
				for (PhoneBean p : appC.getPostphones()) {
					
					if(CheckUtil.getPureNumber(p.getPhone()).equals(CheckUtil.getPureNumber(mobileNum)))
						continue;
					
					if(TextUtils.isEmpty(p.getCity())){
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER, CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_OTHER)
								.build());
					}
					else{
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_PHONE)
								.withValue(PHONE_NUMBER,CheckUtil.getPureNumber(p.getPhone()))
								.withValue(PHONE_TYPE, PHONE_TYPE_CUSTOM)
								.withValue(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false))
								.build());
					}
				}
			}
	
			if(!TextUtils.isEmpty(emailAddr)){
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_EMAIL)
						.withValue(EMIAL_ADDRESS, emailAddr)
						.withValue(TYPE_EMIAL, EMAIL_TYPE_WORK)
						.build());
			}
	
			//插入公司及职位
			if(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)){
			
				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValueBackReference(RAW_ID, insertMark)
						.withValue(MIMETYPE, MIMETYPE_ORG)
						.withValue(ORG_NAME, company)
						.withValue(TYPE_ORG, ORG_TYPE_WORK)
						.withValue(TITLE_NAME, position)
						.withValue(TYPE_ORG, ORG_TYPE_WORK)
						.build());
			}
			
			//群组处理
			if(appC.getGroups() != null && !appC.getGroups().isEmpty()){
			
				ContactGroupBean group;
				for(int j = 0; j < appC.getGroups().size(); j++){
					
					group = appC.getGroups().get(j);
					
					if(TextUtils.isDigitsOnly(group.getId())){
						
						if(!isGroupExist(context, group)){
					
							//先插入组
							insertContactGroup(context, group);
						}
						
						ops.add(ContentProviderOperation.newInsert(DATA_URI)
								.withValueBackReference(RAW_ID, insertMark)
								.withValue(MIMETYPE, MIMETYPE_GROUP)
								.withValue(GROUP_ID, group.getId())
								.build());
					}
				}
			}
		}
		
		try {
			
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			if(results != null && results.length > 0){
				for(int i = 0; i < results.length; i++){
					
					LogUtil.showI(TAG + "--result:" + results[i].uri.toString());
				}
			}
			
			resultCount += results.length;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.showE(TAG + "---insertContactListToDevice:END");
		
		return resultCount;
	}
	
	/**
	 * 插入虚假分组
	 * @param context
	 */
	public void insertMockGroup(Context context){
		
		// Creates ten groups with ids "1" to "10" and titles ending in 0 to 9. For example, the
		// first group has id "1" and title 测试小组0. insertContactGroup writes each given id into
		// _ID.
		int size = 10;
		
		int counter = 1;
		ContactGroupBean c;
		for(int i = 0; i < size; i++){
			
			c = new ContactGroupBean();
			
			c.setId(String.valueOf(counter++));
			c.setName("测试小组" + i);
			
			insertContactGroup(context, c);
		}
	}
	
	/**
	 * 触发系统联系人登录授权
	 * true 说明权限正常
	 * false 需提醒用户操作
	 * @param context
	 * @return
	 */
	public boolean triggerSysContactAuthority(Context context){
		
		// Order matters. The insert comes first, so the count is non-zero even on an empty address
		// book when writing works; then the same contact is removed by number and name. Returns
		// true only when all three steps succeeded.
		boolean addSuccess = getInstance().insertDefaultContact(context);
		int totalC = getInstance().getDeviceContactsCount(context);
		boolean delSuccess = getInstance().deleteDefaultContact(context);

		LogUtil.showI(TAG + "---TotalContact:" + totalC);
		LogUtil.showI(TAG + "---addMock:" + addSuccess);
		LogUtil.showI(TAG + "---deleteMock:" + delSuccess);
		
		return totalC > 0 && addSuccess && delSuccess;
	}
	
	public boolean insertDefaultContact(Context ctx){
		
		// Writes a contact named after the app, with COMPANY_RECEPTION_NO as its main number, and
		// treats it as unregistered. deleteDefaultContact finds it by the same number and name, so
		// the two must change together.
		return insertAppContactToDevice(ctx, new ContactBean(ctx.getString(R.string.app_name), 
				new PhoneBean(ctx.getString(R.string.mobile_phone), COMPANY_RECEPTION_NO)), false);
	}
	
	public boolean deleteDefaultContact(Context ctx){
		
		return deleteContact(ctx, COMPANY_RECEPTION_NO, ctx.getString(R.string.app_name));
	}
	
	/**
	 * 添加分组
	 * @param context
	 * @param group
	 */
	public void insertContactGroup(Context context, ContactGroupBean group){
		
		try {
			
			ContentResolver cr = context.getContentResolver();
			ContentValues groupValues = new ContentValues();
			// Writes the group's own id into _ID, so the device row keeps the app's id and later
			// membership rows can refer to it. Title, the account from the second-account helpers,
			// and the visible and sync flags complete the row. Failures are only printed.
			groupValues.put(ContactsContract.Groups._ID, group.getId());
			groupValues.put(ContactsContract.Groups.TITLE, group.getName());
			
			groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, getAccountName(context));
			groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, getAccountType(context));
			
			groupValues.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
			groupValues.put(ContactsContract.Groups.SHOULD_SYNC, "1");
			
			Uri uri = cr.insert(ContactsContract.Groups.CONTENT_URI, groupValues);
			
			LogUtil.showI(TAG + "---insertGroup:" + (uri == null ? "" : uri.toString()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 按应用联系人合并(系统联系人详情内容必须包含于应用联系人内容)
	 * @param appC
	 * @param deviceC
	 * @return
	 */
	public boolean mergeAppContactToDevice(Context context, ContactBean appC, ContactBean deviceC, boolean isRegisterer){
		
		// Updates the device contact's raw contact in place. Name, email and organization rows are
		// updated by raw_contact_id and mimetype, and numbers missing from the device are inserted
		// as new rows. deviceC must be non-null, because its raw id is read without a check.
		if(appC == null){
		
			LogUtil.showE("待同步设备联系人或应用联系人不能为空!");
			return false;
		}
		
		String rawContactID = String.valueOf(deviceC.getRawId());
		
		String displayName = appC.getUsername();
		String emailAddr = appC.getEmail();
		String company = appC.getCompany();
		String position = BackgroudUtil.formatPosition(appC.getPosition());
				
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		ContentValues values;
		
		String nameSelection;
		String[] nameArgs;
		
		String emailSelection;
		String[] emailArgs;
		
		String orgSelection;
		String[] orgArgs;
		
		//更新联系人姓名
		if(!TextUtils.isEmpty(displayName)){//联系人姓名不为空才更新
			
			nameSelection = RAW_ID + "=? AND " + MIMETYPE + "=?";

			nameArgs = new String[] {
					rawContactID,
					MIMETYPE_NAME
			};

			values = new ContentValues();
			values.put(MIMETYPE, MIMETYPE_NAME);
			values.put(DISPLAY_NAME, displayName);
			
			// An update only changes existing rows. If the raw contact has no name row, this
			// operation affects zero rows and no name is added.
			ops.add(ContentProviderOperation.newUpdate(DATA_URI)
					.withSelection(nameSelection, nameArgs)
					.withValues(values).build());
		}
		
		// The new numbers come from getInsertPhones and are written exactly as getPhone returns
		// them, without getPureNumber.
		ArrayList<PhoneBean> insertPhones = getInsertPhones(appC, deviceC);
		
		if(insertPhones != null && !insertPhones.isEmpty()){
			for(PhoneBean p : insertPhones){
				
				values = new ContentValues();
				
				// No back reference is needed here: the raw id is already known, so it is put in
				// directly.
				values.put(RAW_ID, rawContactID);
				values.put(MIMETYPE, MIMETYPE_PHONE);
				values.put(PHONE_NUMBER, p.getPhone());
				
				if(TextUtils.isEmpty(p.getCity())){
					
					values.put(PHONE_TYPE, PHONE_TYPE_OTHER);
				}
				else{
					
					values.put(PHONE_TYPE, PHONE_TYPE_CUSTOM);
					values.put(PHONE_LABEL, CheckUtil.getPhoneRegionText(p, false, false));
				}

				ops.add(ContentProviderOperation.newInsert(DATA_URI)
						.withValues(values)
						.build());
			}
		}
		
		//邮箱非空才更新
		if(!TextUtils.isEmpty(emailAddr)){
			
			values = new ContentValues();
			
			emailSelection = RAW_ID + "=? AND " + MIMETYPE + "=?";

			emailArgs = new String[] {
					rawContactID,
					MIMETYPE_EMAIL};
			
			values.put(MIMETYPE, MIMETYPE_EMAIL);
			values.put(EMIAL_ADDRESS, emailAddr);
			values.put(TYPE_EMIAL, EMAIL_TYPE_WORK);
			
			// As with the name, this only changes an existing email row, so a device contact
			// without an email does not get one.
			ops.add(ContentProviderOperation.newUpdate(DATA_URI)
					.withSelection(emailSelection, emailArgs)
					.withValues(values).build());
		}
		
		// Company and position are separate updates on the same organization row, so either can be
		// set alone. If there is no organization row, neither value is stored.
		if(!TextUtils.isEmpty(company)){
			
			values = new ContentValues();
			
			orgSelection = RAW_ID + "=? AND " + MIMETYPE + "=?";

			orgArgs = new String[] {
					rawContactID,
					MIMETYPE_ORG};
			
			values.put(MIMETYPE, MIMETYPE_ORG);
			values.put(ORG_NAME, company);//公司
			values.put(TYPE_ORG, ORG_TYPE_WORK);
			
			ops.add(ContentProviderOperation.newUpdate(DATA_URI)
					.withSelection(orgSelection, orgArgs)
					.withValues(values).build());
		}
		
		if(!TextUtils.isEmpty(position)){
			
			values = new ContentValues();
			
			orgSelection = RAW_ID + "=? AND " + MIMETYPE + "=?";

			orgArgs = new String[] {
					rawContactID,
					MIMETYPE_ORG};
			
			values.put(MIMETYPE, MIMETYPE_ORG);
			values.put(TYPE_ORG, ORG_TYPE_WORK);
			values.put(TITLE_NAME, position);//职位
			
			ops.add(ContentProviderOperation.newUpdate(DATA_URI)
					.withSelection(orgSelection, orgArgs)
					.withValues(values).build());
		}
		
		ContentProviderResult[] results = null;
		
		try {
			
			results  = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// Inserts return a uri and updates return a count. The log prints whichever one is
		// present.
		if(results != null){
			try{
				for(ContentProviderResult contentResult : results){
				
					// 插入结果带uri，更新结果带count
					LogUtil.showI(TAG+ "--result:" + 
							(contentResult != null && contentResult.uri != null ? contentResult.uri.toString() : "--result:" + (contentResult == null ? "null" : contentResult.count)));
				}
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Collects numbers by string key in this order: app main, device main, app phones. It then
	 * removes every key found in the device phone list. Example: app main A with phones [A, B],
	 * and device main A with phones [A, C], leaves only B. Later puts replace earlier PhoneBeans
	 * for the same number, so entries from the app phone list win.
	 */
	public ArrayList<PhoneBean> getInsertPhones(ContactBean appC, ContactBean deviceC){	
	
		Map<String, PhoneBean> map = new HashMap<String, PhoneBean>();
		
		if(appC.getMobileinfo() != null)
			map.put(appC.getMobileinfo().getPhone(), appC.getMobileinfo());
		
		if(deviceC.getMobileinfo() != null)
			map.put(deviceC.getMobileinfo().getPhone(), deviceC.getMobileinfo());
		
		if(appC.getPhones() != null)
			for(PhoneBean phone : appC.getPhones()){
				
				map.put(phone.getPhone(), phone);
			}
		
		// 去掉设备联系人已有的号码
		if(deviceC.getPhones() != null)
			for(PhoneBean phone : deviceC.getPhones()){
			
			if(map.containsKey(phone.getPhone()))
				map.remove(phone.getPhone());
		}
		
		return new ArrayList<PhoneBean>(map.values());
	}
	
	
	/**
	 * 合并联系人电话
	 * @param appC
	 * @param deviceC
	 * @return
	 */
	public boolean mergeContactInfo(Context context, ContactBean appC, ContactBean deviceC, boolean isRegister, boolean needConfirm){
		
		// Chooses which device contact to write into; subSetList must be non-empty, from
		// findSubSet. The name-matched deviceC is kept only when the app contact has more than one
		// phone, is registered, and deviceC's weight exceeds the app's phone count. Otherwise
		// subSetList.get(0), the lowest weight, is used. Example: registered with 3 phones, a
		// match of weight 4 is kept, while weight 2 switches to get(0).
		boolean result = false;
		
		if(deviceC == null)
			deviceC = subSetList.get(0);
		else
			if(appC.getPhones().size() <= 1 || deviceC.getWeight() <= appC.getPhones().size() || !isRegister)
				deviceC = subSetList.get(0);
		
		// needConfirm opens the system edit screen for the chosen contact id and leaves the result
		// false.
		if(needConfirm){
			modifyDeviceContact(context, appC, isRegister, deviceC.getId());
		}
		else{
			
			result = mergeAppContactToDevice(context, appC, deviceC, isRegister);
		}
		
		return result;
	}
	
	/**
	 * 按注册用户姓名匹配（修改/合并）
	 * @param elementList
	 * @param contact
	 * @return
	 */
	private ContactBean getRegisteredNameMatched(ArrayList<ContactBean> elementList, ContactBean contact){
		
		// When username1 is non-empty, returns the first element whose username equals it. When
		// username1 is empty, the first iteration hands the search to getCommonNameMatched. An
		// empty list returns null.
		for(int i = 0; i < elementList.size(); i++){
			
			if(!TextUtils.isEmpty(contact.getUsername1())){
			
				if(elementList.get(i).getUsername().equals(contact.getUsername1()))
					return elementList.get(i);
			}
			else
				return getCommonNameMatched(elementList, contact);
			
		}
		
		return null;
	}
	
	/**
	 * 按通用规则匹配
	 * @param elementList
	 * @param contact
	 * @return
	 */
	private ContactBean getCommonNameMatched(ArrayList<ContactBean> elementList, ContactBean contact){
		
		// Returns the first element whose username equals CommContactUtil.getFormatedName of the
		// contact, or null if none does. Element usernames must be non-null.
		for(int i = 0; i < elementList.size(); i++){
		
			//姓名相等则匹配
			if(elementList.get(i).getUsername().equals(CommContactUtil.getFormatedName(contact)))
				return elementList.get(i);
		}
		
		return null;
	}
	

	/**
	 * 依据号码寻找子集
	 * @param contacts
	 * @param targetContact
	 */
	private void findSubSet(List<ContactBean> contacts, ContactBean targetContact){
		
		// subSetList is rebuilt on every call, so its contents describe only the latest target
		// contact. isSubSet also writes a weight onto every device contact it scans, including
		// those held in mContactList.
		if(subSetList != null && !subSetList.isEmpty())
			subSetList.clear();
		
		for(int i = 0; i < contacts.size(); i++){
			
			if(isSubSet(contacts.get(i), targetContact))
				subSetList.add(contacts.get(i));
		}
		
		sortContactByWeight(subSetList);
	}
	
	/**
	 * 排序(利用比较器)
	 * 按权重由小到大
	 * @param contactList
	 * @return
	 */
	protected ArrayList<ContactBean> sortContactByWeight(ArrayList<ContactBean> contactList){
		
		// Sorts in place. Collections.sort is stable, so contacts with equal weights keep their
		// device-load order.
		Collections.sort(contactList, mWeightComparator);
		
		return contactList;
	}
	
	/**
	 * 判断号码是否重复
	 * true 联系人可合并
	 * @param elementContact
	 * @param targetContact
	 * @return
	 */
	private boolean isSubSet(ContactBean elementContact, ContactBean targetContact){
		
		// Weight counts matching pairs, not distinct numbers: target [A, B] against element [A, A]
		// gives weight 2. Any match makes the element a candidate, and an element with no match
		// gets weight 0.
		boolean isSubSet = false;
		int weight = 0;//每个相同号码加1权重
		
		for(int i = 0; i < targetContact.getPhones().size(); i++){
			
			for(int j = 0; j < elementContact.getPhones().size(); j++){
				
				//号码相等即计入
				if(targetContact.getPhones().get(i).getPhone().equals(elementContact.getPhones().get(j).getPhone())){
					
					isSubSet = true;
					
					weight++;
				}
			}
		}
		
		elementContact.setWeight(weight);
		return isSubSet;
	}
	
	
	/**
	 * 跳转至系统添加联系人界面
	 * @param context
	 * @param contact
	 * @param isRegistered
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void createNewDeviceContactViaSysApp(Context context, ContactBean contact, boolean isRegistered){
		
		// Opens the system insert screen prefilled through Insert extras. Insert.DATA rows need
		// API 11, which the Honeycomb target covers. FLAG_ACTIVITY_NEW_TASK lets a non-activity
		// context start the screen.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(Insert.NAME, contact.getUsername());
		
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        ContentValues row;
		
		 if(!TextUtils.isEmpty(contact.getCompany()))
		    	intent.putExtra(Insert.COMPANY, contact.getCompany());
		    
		 if(!TextUtils.isEmpty(contact.getPosition()))
		    	intent.putExtra(Insert.JOB_TITLE, BackgroudUtil.formatPosition(contact.getPosition()));
		
		 // With more than one phone, every number becomes a work-mobile row. For registered users,
		 // rows with flag 3 or 2 are put at the front. Example: A, B, C with flags 1, 3, 2 give
		 // the order C, B, A, because each front insert goes before the previous one.
		 if(contact.getPhones() != null && contact.getPhones().size() > 1){
		        
			for (PhoneBean phoneBean : contact.getPhones()) {
		            
		            row = new ContentValues();
		            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		            row.put(Phone.NUMBER, phoneBean.getPhone());
		            row.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);

					if (isRegistered) {
						// 注册用户flag为3、2的号码排在前面
						switch (phoneBean.getFlag()) {
						
						case 3:
						case 2:
							
							data.add(0, row);
							break;
						default:
							
							data.add(row);
							break;
						}
					} else {

						data.add(row);
					}
		        }
		    }
		    else{ 
		    	
		    	 // With one phone or none, a single row is added, and it carries a number only
		    	 // when a phone exists.
		    	 row = new ContentValues();
		         row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

		         if(contact.getPhones() != null && contact.getPhones().size() > 0)
		        	 row.put(Phone.NUMBER, contact.getPhones().get(0).getPhone());
		         
		         row.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
		         
		         data.add(row);
		    }
		 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(Insert.DATA, data);
        
        LogUtil.showI("转跳至系统添加联系人");
        
        context.startActivity(intent);
	}
	
	/**
	 * 触发联系人修改
	 * @param context
	 * @param contact
	 * @param contactId
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void modifyDeviceContact(Context context, ContactBean contact, boolean isRegistered, String contactId){
		
		// Edits the device contact with this id in the system editor, using the same phone rows as
		// the insert screen; the name prefers username1. The contact must have at least one phone,
		// since size() and get(0) are called without checks.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactId));
		intent.putExtra(Insert.NAME, TextUtils.isEmpty(contact.getUsername1()) ? contact.getUsername() : contact.getUsername1());
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        ContentValues row;
		
		 if(!TextUtils.isEmpty(contact.getCompany()))
		    	intent.putExtra(Insert.COMPANY, contact.getCompany());
		    
		 if(!TextUtils.isEmpty(contact.getPosition()))
		    	intent.putExtra(Insert.JOB_TITLE, BackgroudUtil.formatPosition(contact.getPosition()));
		    
		
		 if(contact.getPhones().size() > 1){
		        
			for (PhoneBean phoneBean : contact.getPhones()) {
		            
		            row = new ContentValues();
		            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		            row.put(Phone.NUMBER, phoneBean.getPhone());
		            row.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
		            
		            if(isRegistered){
		            	
		            	// 注册用户flag为3、2的号码排在前面
		            	switch (phoneBean.getFlag()) {
						case 3:
						case 2:
							
							data.add(0, row);
							break;
						default:
							
							data.add(row);
							break;
						}
		            }
		            else{
		            	
		            	data.add(row);
		            }
		        }
		    }
		    else{ 
		    	 row = new ContentValues();
		         row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		         row.put(Phone.NUMBER, contact.getPhones().get(0).getPhone());
		         row.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
		         
		         data.add(row);
		    }
		 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(Insert.DATA, data);
        
        LogUtil.showI("modifyDeviceContact");
        
        context.startActivity(intent);
	}
	
	
	/**
	 * 查看分享的分组是否已经存在
	 * 按名字查询分组，再比较id
	 * @param c
	 * @param g
	 * @return
	 */
	public static boolean isGroupExist(Context c, ContactGroupBean g){
		
		// Finds groups whose title equals g's name and keeps the id of the last row. The group
		// counts as existing only when that id, as a string, equals g's id. Example: titles "Team"
		// with ids 5 and 9 give 9, so only id "9" matches. With no matching row, the id stays 0
		// and is compared as "0".
		long groupId = 0;
		
		// get list of all items
		Cursor cursor = c.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				null, 
				ContactsContract.Groups.TITLE + "=? ", 
				new String[]{
				
					g.getName()
				}, 
				null);
		
		if (cursor != null && cursor.moveToFirst()) {
			
			try{
				do {
					groupId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
					
				} while (cursor.moveToNext());
			}
			finally{
				
				closeCursor(cursor);
			}
		}
		
		LogUtil.showI(TAG + "---isGroupExist:" + (String.valueOf(groupId).equals(g.getId())) + "---gId:" + groupId);
		
		return String.valueOf(groupId).equals(g.getId());
	}

	/**
	 * 插入联系人到系统
	 * 号码姓名头像添加到系统中
	 * @param name    联系人的名字
	 * @param numberList   联系人的号码，号码以List形式存储
	 * @param avatars     联系人的头像byte数组
	 */
	public void insertAnnoyNumbers(Context context, String name,List<String> numberList,byte[] avatars) {

		LogUtil.showE("name to add --- "+name);

		// Builds one batch: a raw contact with null account type and name, then name, photo and
		// one mobile-type row per number, each back-referencing operation 0. Failures are printed
		// and not reported to the caller.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(
				ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());

		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, avatars)
				.build());

		for (int i = 0; i < numberList.size(); ++i) {

			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, CheckUtil.getPureNumber(numberList.get(i)))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());

		}
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *
	 * 去重操作完毕后回调函数，返回3种重复类型数据
	 */
	public static interface ProcessDuplicateDataListener{
		/**
		 * Receives the name conflicts, the phone conflicts and a third list. Both
		 * duplicateProccess methods in this class pass null as the third list.
		 */
		void onProcessFinished(List<ConflictContactListBean> mNameDuplicateData,
                               List<ConflictContactListBean> mPhoneDuplicateData, List<ConflictContactListBean> others);
	}
	
}
