/*
 * Keeps one FinalDb handle for a SQLite database named "contacts_" plus the "phone_number"
 * preference, so each phone number gets its own database. getInstance rebuilds the helper whenever
 * that preference changes. The constructor registers an upgrade listener that runs five schema
 * migrations in a fixed order. Each migration checks the old version, opens its own transaction,
 * adds any missing table or column, and prints and swallows any exception. The remaining methods
 * rename or list the database and journal files in the app's databases directory.
 */
package com.cloud.addressbook.manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cloud.addressbook.manager.ContactManager;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.ContactLabels;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.modle.bean.PhoneBean;
import com.cloud.addressbook.util.FileUtils;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.UpdateHelper;
import net.tsz.afinal.db.table.TableInfo;

public class DBHelper {
	protected static final String TAG = DBHelper.class.getSimpleName();
	/**
	 * Shared instance, replaced rather than reused when the phone number changes.
	 */
	private static DBHelper mDbHelper;
	private FinalDb mFinalDb;
	/**
	 * Name of the database the current instance opened; getInstance compares the
	 * preference-derived name against it to decide whether to rebuild.
	 */
	private static String mDBName;

	/**
	 * Builds the expected name on every call, e.g. preference "123" gives "contacts_123". If no
	 * instance exists or the name differs from mDBName, a new helper opens that database and
	 * ContactManager's list is cleared, so contacts cached from the previous database are dropped.
	 */
	public static DBHelper getInstance(Context context) {
		String dbname = "contacts_" + SharedPrefrenceUtil.getInstance().getString("phone_number");
		if (mDbHelper == null || !dbname.equals(mDBName)) {
			mDbHelper = new DBHelper(context);
			ContactManager.getInstance().clearList();
		}
		return mDbHelper;
	}
	
	public String getDBName() {
		return mDBName;
	}
	
	private DBHelper(Context context) {
		FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
		daoConfig.setContext(context);
		// Clears FinalDb's cached table metadata before another database is opened.
		TableInfo.clearTableMap();
		// Set before FinalDb.create so getInstance's comparison and getDBName reflect the database
		// being opened.
		mDBName = "contacts_" + SharedPrefrenceUtil.getInstance().getString("phone_number");
		daoConfig.setDbName(mDBName);
		// Raising this number is what triggers onUpgrade, so a new migration needs both a higher
		// version here and a call in onUpgrade below.
		daoConfig.setDbVersion(9);
		daoConfig.setDebug(true);
		daoConfig.setDbUpdateListener(new FinalDb.DbUpdateListener() {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				updatePhoneBeanTable(db, oldVersion, newVersion);
				updateContactTable(db, oldVersion, newVersion);
				updateContactListTable(db, oldVersion, newVersion);
				updateContactTableWithCompanyLogo(db, oldVersion, newVersion);
				updateContactLableTableWithCount(db, oldVersion, newVersion);
			}
		});

		mFinalDb = FinalDb.create(daoConfig);

	}

	/**
	 * 更新ContactListBean表格，添加unRead，notificationType，updateTime，ctime字段
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void updateContactListTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtil.showI(TAG + "---updateContactListTable\n---db:" + db
				+ "---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
		// Applies only to old versions 7 and below; it is skipped from 8 on.
		if (oldVersion > 7)
			return;
		try {
			db.beginTransaction();
			String table = null;
			table = TableInfo.get(ContactListBean.class).getTableName();
			String column = "unRead";

			//如果表格不存在则创建
			UpdateHelper.checkTableExist(db, ContactListBean.class);
			//添加unRead字段
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				// DEFAULT 0 fills existing rows with 0; updateTime and ctime below have no
				// default, so existing rows get NULL there.
				db.execSQL("ALTER TABLE " + table + " ADD " + column + " NUMERIC DEFAULT 0");// 单词间必须加空格
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			//添加notificationType字段
			column = "notificationType";
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column + " NUMERIC DEFAULT 0");
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			//添加updateTime字段
			column = "updateTime";
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column + " INTEGER");
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			//添加ctime字段
			column = "ctime";
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column + " INTEGER");
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}

			// Reached only when every statement succeeded; without this mark, endTransaction does
			// not commit the changes.
			db.setTransactionSuccessful();
			LogUtil.showI(TAG + "---:升级成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Guarded because endTransaction throws when no transaction is open, e.g. if
			// beginTransaction itself failed.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			LogUtil.showE(TAG + "---:更新结束");
		}
	}

	/**
	 * 更新PhoneBean表格中的数据<br>
	 * 如果PhoneBean表中有数据则先保存，然后删除表格，重新添加新表格，并将保存的数据添加到新表中
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void updatePhoneBeanTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtil.showI(TAG + "---updatePhoneBeanTable\n---db:" + db
				+ "---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
		// Runs only for an upgrade from exactly version 4.
		if (oldVersion != 4) {
			return;
		}
		try {
			db.beginTransaction();

			List<PhoneBean> pList = UpdateHelper.findAll(db,PhoneBean.class);
			// Logs the row count, or -1 when there are no rows.
			LogUtil.showI(TAG+"---:"+(pList == null || pList.isEmpty()?-1:pList.size()));
			// The table is dropped and recreated from the current PhoneBean definition only when
			// there are rows to copy back; an empty table is left unchanged.
			if(pList != null && !pList.isEmpty()){
				UpdateHelper.dropTable(db,PhoneBean.class);
				UpdateHelper.addTable(db, PhoneBean.class);
				UpdateHelper.saveList(db,pList);
			}
			db.setTransactionSuccessful();
			LogUtil.showI(TAG + "---:升级成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			LogUtil.showE(TAG + "---:更新结束");
		}
	}

	/**
	 * 更新ContactBean表格，添加shortCompany字段
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void updateContactTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtil.showI(TAG + "---updateContactTable\n---db:" + db
				+ "---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
		if (oldVersion > 5)
			return;
		try {
			db.beginTransaction();
			String table = null;
			String table1 = null;
			table = TableInfo.get(ContactBean.class).getTableName();
			table1 = TableInfo.get(ContactListBean.class).getTableName();
			String column = "shortCompany";

			//如果表格不存在则创建
			UpdateHelper.checkTableExist(db, ContactBean.class);
			// ContactListBean is checked too because shortCompany is added to both tables.
			UpdateHelper.checkTableExist(db, ContactListBean.class);
			//添加shortCompany字段
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				// No type is given, so SQLite adds the column without a declared type.
				db.execSQL("ALTER TABLE " + table + " ADD " + column);// 单词间必须加空格
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			if (!UpdateHelper.checkColumnExist(db, table1, column)) {
				db.execSQL("ALTER TABLE " + table1 + " ADD " + column);// 单词间必须加空格
			} else {
				LogUtil.showE(TAG + "---table:" + table1 + " already has "
						+ column);
			}
			db.setTransactionSuccessful();
			LogUtil.showI(TAG + "---:升级成功");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			LogUtil.showE(TAG + "---:更新结束");
		}
	}
	/**
	 * 更新ContactBean表格，添加公司logo字段
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void updateContactTableWithCompanyLogo(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtil.showI(TAG + "---updateContactTable\n---db:" + db
				+ "---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
		// Uses the same gate as updateContactListTable: old versions up to 7.
		if (oldVersion > 7)
			return;
		try {
			db.beginTransaction();
			String table = null;
			table = TableInfo.get(ContactBean.class).getTableName();
			String column = "companylogo";

			//如果表格不存在则创建
			UpdateHelper.checkTableExist(db, ContactBean.class);
			//添加companylogo字段
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column);// 单词间必须加空格
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			db.setTransactionSuccessful();
			LogUtil.showI(TAG + "---:升级成功,"+column);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			LogUtil.showE(TAG + "---:更新结束");
		}
	}
	/**
	 * 更新ContactLabels表格，添加count字段
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	private void updateContactLableTableWithCount(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogUtil.showI(TAG + "---updateContactLable\n---db:" + db
				+ "---oldVersion:" + oldVersion + "---newVersion:" + newVersion);
		// Since the database version is 9, this check passes for every old version up to 9, so the
		// count column is added on any upgrade to it.
		if (oldVersion > 9)
			return;
		try {
			db.beginTransaction();
			String table = null;
			table = TableInfo.get(ContactLabels.class).getTableName();
            String column = "count";

			//如果表格不存在则创建
			UpdateHelper.checkTableExist(db, ContactLabels.class);
			//添加count字段
			if (!UpdateHelper.checkColumnExist(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column);// 单词间必须加空格
			} else {
				LogUtil.showE(TAG + "---table:" + table + " already has "
						+ column);
			}
			db.setTransactionSuccessful();
			LogUtil.showI(TAG + "---:升级成功,"+column);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			LogUtil.showE(TAG + "---:更新结束");
		}
	}
	public FinalDb getFinalDb() {
		return mFinalDb;
	}

	/**
	 * Renames the database file and its "-journal" file from the current name to newName. An empty
	 * newName is rejected with a log, and an empty current name is first rebuilt from the
	 * preference. The open FinalDb and mDBName are left as they are.
	 */
	public void updateDBName(String newName) {
		if (TextUtils.isEmpty(newName)) {
			LogUtil.showE("新数据库名称不能为空");
			return;
		}
		if (TextUtils.isEmpty(mDBName)) {
			mDBName = "contacts_"
					+ SharedPrefrenceUtil.getInstance().getString("phone_number");
		}
		// The rename itself is done by FileUtils; its result is not checked here.
		FileUtils.renameFile(getFullDBPath(mDBName), getFullDBPath(newName));
		FileUtils.renameFile(getFullJournalPath(mDBName),
				getFullJournalPath(newName));
		showDBFilesLog();
	}

	/**
	 * Logs, at error level, every file in the databases directory, or a single message when the
	 * directory is missing or empty.
	 */
	public void showDBFilesLog() {
		StringBuilder sb = getAppDatabasePath();
		File f = new File(sb.toString());
		if (!f.exists() || !f.isDirectory()) {
			LogUtil.showE("默认数据库路径下文件为空");
			return;
		} else {
			File[] files = f.listFiles();
			// listFiles returns null when the directory cannot be read, so null is treated like an
			// empty listing.
			if (files == null || files.length <= 0) {
				LogUtil.showE("默认数据库路径下文件为空");
				return;
			}
			for (int i = 0; i < files.length; i++) {
				LogUtil.showE("files:" + files[i].getAbsolutePath());
			}
		}
	}

	/**
	 * Adds the "contacts_" prefix only when the name lacks it, so "123" and "contacts_123" both
	 * map to ".../databases/contacts_123".
	 */
	private String getFullDBPath(String name) {
		StringBuilder sb = getAppDatabasePath();
		if(!name.contains("contacts_")){
			sb.append("contacts_");
		}
		sb.append(name);
		return sb.toString();
	}

	private String getFullJournalPath(String name) {
		StringBuilder sb = getAppDatabasePath();
		if(!name.contains("contacts_")){
			sb.append("contacts_");
		}
		sb.append(name);
		// SQLite keeps its rollback journal beside the database file under this suffix, so it is
		// renamed alongside.
		sb.append("-journal");
		return sb.toString();
	}

	/**
	 * Returns a fresh builder that ends in a separator, so callers can append a file name without
	 * sharing state.
	 */
	private StringBuilder getAppDatabasePath() {
		StringBuilder sb = new StringBuilder();
		sb.append(File.separator);
		sb.append("data");
		sb.append(File.separator);
		sb.append("data");
		sb.append(File.separator);
		sb.append("com.cloud.addressbook");
		sb.append(File.separator);
		sb.append("databases");
		sb.append(File.separator);
		return sb;
	}
}
