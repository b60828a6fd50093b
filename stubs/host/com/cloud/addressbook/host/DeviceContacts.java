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

	private static final int CONTACTS = 1, LOOKUP = 2, RAW = 3, DATA = 4, PHONES = 5, PHONE_FILTER = 6, PHONE_LOOKUP = 7, GROUPS = 8, GROUP = 9;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		URIS.addURI(a, "contacts", CONTACTS);
		URIS.addURI(a, "contacts/lookup/*", LOOKUP);
		URIS.addURI(a, "raw_contacts", RAW);
		URIS.addURI(a, "data", DATA);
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
		// Gives null here; the real provider returns the MIME type for each contacts URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table;
		switch (URIS.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case DATA:
			table = "view_data";
			break;
		case PHONES:
			table = "view_data";
			selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
			args = DatabaseUtils.appendSelectionArgs(args, new String[] { Phone.CONTENT_ITEM_TYPE });
			break;
		// The real phone filter also matches names and partial numbers; here only whole numbers
		// equal under PhoneNumberUtils.compare match.
		case PHONE_FILTER:
		case PHONE_LOOKUP:
			// 号码按设备的宽松规则比较（PhoneNumberUtils.compare）
			boolean lookup = URIS.match(uri) == PHONE_LOOKUP;
			table = lookup ? "phone_lookup" : "view_data";
			List<String> ids = new ArrayList<String>();
			try (Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE })) {
				while (c.moveToNext()) {
					if (PhoneNumberUtils.compare(c.getString(1), uri.getLastPathSegment())) ids.add(c.getString(0));
				}
			}
			selection = DatabaseUtils.concatenateWhere(selection, (lookup ? "data_id" : "_id") + " IN ("
					+ TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")");
			args = DatabaseUtils.appendSelectionArgs(args, ids.toArray(new String[0]));
			break;
		case GROUPS:
			table = "groups";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (URIS.match(uri)) {
		case RAW:
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, values));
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
		// Only data rows can be updated here; the real provider also updates raw contacts and
		// groups.
		if (URIS.match(uri) != DATA) throw new IllegalArgumentException("Unknown URI " + uri);
		return db.update("data", named(values), selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[] id = { uri.getLastPathSegment() };
		switch (URIS.match(uri)) {
		case LOOKUP:
			// 删除的原始联系人连同其数据离开列表
			if (!id[0].startsWith("0r")) return 0;
			id[0] = id[0].substring(2);
			db.delete("data", "raw_contact_id = ?", id);
			return db.delete("raw_contacts", "_id = ?", id);
		case GROUP:
			db.delete("data", "mimetype = ? AND data1 = ?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, id[0] });
			return db.delete("groups", "_id = ?", id);
		// Deleting through raw_contacts or data URIs throws here; the real provider accepts both.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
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
