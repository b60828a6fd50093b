// Stand-in for the phone's contacts provider (authority com.android.contacts) over SQLite: the URIs and columns of
// ContactsContract that the app uses (Contacts, lookup URIs, RawContacts, Data and its kinds, Phone, PhoneLookup, the
// phone filter, Groups). One contact per raw contact; its display name comes from the structured name row.
package com.cloud.addressbook.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceContacts extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, RAW = 4, RAW_ONE = 5, DATA = 6, DATA_ONE = 7, PHONES = 8,
			PHONE_FILTER = 9, PHONE_LOOKUP = 10, GROUPS = 11, GROUP = 12;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		URIS.addURI(a, "contacts", CONTACTS);
		URIS.addURI(a, "contacts/#", CONTACT);
		URIS.addURI(a, "contacts/lookup/*", LOOKUP);
		URIS.addURI(a, "contacts/lookup/*/#", LOOKUP);
		URIS.addURI(a, "raw_contacts", RAW);
		URIS.addURI(a, "raw_contacts/#", RAW_ONE);
		URIS.addURI(a, "data", DATA);
		URIS.addURI(a, "data/#", DATA_ONE);
		URIS.addURI(a, "data/phones", PHONES);
		URIS.addURI(a, "data/phones/filter/*", PHONE_FILTER);
		URIS.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
		URIS.addURI(a, "groups", GROUPS);
		URIS.addURI(a, "groups/#", GROUP);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i < 15; i++) cols.append(", data").append(i).append(" TEXT");
				d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT"
						+ cols + ", data15 BLOB)");
				d.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT,"
						+ " group_visible INTEGER, should_sync INTEGER)");
				// 联系人行聚合其原始联系人：显示名取自结构化姓名
				d.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, '0r' || r._id AS lookup,"
						+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
						+ " (SELECT MIN(_id) FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
						+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
						+ " FROM raw_contacts r");
				d.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.lookup, c.display_name, c.photo_id"
						+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
				d.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, lookup, data1 AS number, data2 AS type,"
						+ " data3 AS label, photo_id, data._id AS data_id FROM view_data data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table, where = null, id = null;
		switch (URIS.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case CONTACT:
			table = "contacts";
			where = "_id = ?";
			id = uri.getLastPathSegment();
			break;
		case RAW:
			table = "raw_contacts";
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ONE:
			table = "view_data";
			where = "_id = ?";
			id = uri.getLastPathSegment();
			break;
		case PHONES:
			table = "view_data";
			where = "mimetype = ?";
			id = Phone.CONTENT_ITEM_TYPE;
			break;
		case PHONE_FILTER:
		case PHONE_LOOKUP:
			// 号码按设备的宽松规则比较（PhoneNumberUtils.compare）
			table = URIS.match(uri) == PHONE_LOOKUP ? "phone_lookup" : "view_data";
			List<String> ids = new ArrayList<String>();
			try (Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE })) {
				while (c.moveToNext()) {
					if (PhoneNumberUtils.compare(c.getString(1), uri.getLastPathSegment())) ids.add(c.getString(0));
				}
			}
			selection = DatabaseUtils.concatenateWhere(selection, (table.equals("phone_lookup") ? "data_id" : "_id") + " IN ("
					+ TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")");
			args = DatabaseUtils.appendSelectionArgs(args, ids.toArray(new String[0]));
			break;
		case GROUPS:
			table = "groups";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			selection = DatabaseUtils.concatenateWhere(selection, where);
			args = DatabaseUtils.appendSelectionArgs(args, new String[] { id });
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URIS.match(uri)) {
		case RAW:
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, named(values)));
		case DATA:
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, named(values)));
		case GROUPS:
			return ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, db.insertOrThrow("groups", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		switch (URIS.match(uri)) {
		case DATA:
			return db.update("data", named(values), selection, args);
		case GROUP:
			return db.update("groups", values, "_id = ?", new String[] { uri.getLastPathSegment() });
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		switch (URIS.match(uri)) {
		case LOOKUP:
			String key = uri.getPathSegments().get(2);
			return key.startsWith("0r") ? deleteRaw("_id = ?", new String[] { key.substring(2) }) : 0;
		case CONTACT:
		case RAW_ONE:
			return deleteRaw("_id = ?", new String[] { uri.getLastPathSegment() });
		case RAW:
			return deleteRaw(selection, args);
		case DATA:
			return db.delete("data", selection, args);
		case GROUP:
			db.delete("data", "mimetype = ? AND data1 = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, uri.getLastPathSegment() });
			return db.delete("groups", "_id = ?", new String[] { uri.getLastPathSegment() });
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** 删除的原始联系人连同其数据离开列表 */
	private int deleteRaw(String selection, String[] args) {
		db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection) + ")", args);
		return db.delete("raw_contacts", selection, args);
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException {
		db.beginTransaction();
		try {
			ContentProviderResult[] r = super.applyBatch(ops);
			db.setTransactionSuccessful();
			return r;
		} finally {
			db.endTransaction();
		}
	}

	/** 只给了名、姓的姓名行，像设备那样合成显示名 */
	private static ContentValues named(ContentValues v) {
		if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype")) && TextUtils.isEmpty(v.getAsString(StructuredName.DISPLAY_NAME))) {
			String given = TextUtils.isEmpty(v.getAsString(StructuredName.GIVEN_NAME)) ? "" : v.getAsString(StructuredName.GIVEN_NAME);
			String family = TextUtils.isEmpty(v.getAsString(StructuredName.FAMILY_NAME)) ? "" : v.getAsString(StructuredName.FAMILY_NAME);
			boolean cjk = (family + given).codePoints().anyMatch(Character::isIdeographic);
			v.put(StructuredName.DISPLAY_NAME, cjk ? family + given : (given + " " + family).trim());
		}
		return v;
	}
}
