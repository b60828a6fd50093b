// Stand-in for the modified afinal fork: 基于 SQLite 的简单 ORM，每个实体类一张表，首次使用时建表
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.db.sqlite.SqlBuilder;
import net.tsz.afinal.db.table.TableInfo;

public class FinalDb {
	private static final String TAG = "FinalDb";
	private final SQLiteDatabase mDb;
	private final boolean mDebug;
	/** 本库中已确认存在的表 */
	private final Set<String> mCheckedTables = Collections.synchronizedSet(new HashSet<String>());

	public static class DaoConfig {
		private Context mContext;
		private String mDbName = "afinal.db";
		private int mDbVersion = 1;
		private boolean mDebug;
		private DbUpdateListener mDbUpdateListener;

		public void setContext(Context context) {
			mContext = context;
		}

		public void setDbName(String dbName) {
			mDbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			mDbVersion = dbVersion;
		}

		public void setDebug(boolean debug) {
			mDebug = debug;
		}

		public void setDbUpdateListener(DbUpdateListener listener) {
			mDbUpdateListener = listener;
		}
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private FinalDb(final DaoConfig config) {
		mDebug = config.mDebug;
		Context context = config.mContext.getApplicationContext() != null ? config.mContext.getApplicationContext()
				: config.mContext;
		mDb = new SQLiteOpenHelper(context, config.mDbName, null, config.mDbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 表在各实体类首次使用时创建
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener the tables are left as they are, while afinal's helper drops
				// every table.
				if (config.mDbUpdateListener != null)
					config.mDbUpdateListener.onUpgrade(db, oldVersion, newVersion);
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(DaoConfig config) {
		// Each call opens a new instance, while afinal's create keeps one FinalDb per database
		// name and hands it back again.
		return new FinalDb(config);
	}

	private TableInfo table(Class<?> c) {
		TableInfo info = TableInfo.get(c);
		if (!mCheckedTables.contains(info.getTableName())) {
			execSQL(SqlBuilder.getCreatTableSQL(c));
			mCheckedTables.add(info.getTableName());
		}
		return info;
	}

	private String from(TableInfo info) {
		return "\"" + info.getTableName() + "\"";
	}

	private String where(String where) {
		return TextUtils.isEmpty(where) ? "" : " WHERE " + where;
	}

	private void debug(String sql) {
		if (mDebug)
			Log.d(TAG, sql);
	}

	private long insert(Object entity) {
		try {
			return table(entity.getClass()).insert(mDb, entity);
		} catch (SQLiteConstraintException e) {
			// 主键已存在：改写该行（应用用 save 更新已存的记录，如 ModifyContactActivity 的“更新对应数据库”、分组改名）
			update(entity);
			return -1;
		}
	}

	public void save(Object entity) {
		insert(entity);
	}

	/** 保存并把数据库生成的自增主键写回实体 */
	public boolean saveBindId(Object entity) {
		long id = insert(entity);
		TableInfo info = TableInfo.get(entity.getClass());
		if (id != -1 && info.isAutoId())
			info.setIdValue(entity, id);
		return id != -1;
	}

	public void saveList(List<?> entities) {
		for (Object entity : entities)
			insert(entity);
	}

	public void update(Object entity) {
		table(entity.getClass()).update(mDb, entity);
	}

	public void delete(Object entity) {
		TableInfo info = table(entity.getClass());
		deleteById(entity.getClass(), info.getIdValue(entity));
	}

	public void deleteList(List<?> entities) {
		for (Object entity : entities)
			delete(entity);
	}

	public void deleteById(Class<?> c, Object id) {
		TableInfo info = table(c);
		if (info.getIdColumn() == null)
			throw new IllegalStateException(c.getName() + " 没有主键");
		mDb.execSQL("DELETE FROM " + from(info) + " WHERE \"" + info.getIdColumn() + "\"=?",
				new Object[] { id == null ? null : id.toString() });
	}

	public void deleteByWhere(Class<?> c, String where) {
		execSQL("DELETE FROM " + from(table(c)) + where(where));
	}

	public void deleteAll(Class<?> c) {
		execSQL("DELETE FROM " + from(table(c)));
	}

	public <T> T findById(Object id, Class<T> c) {
		TableInfo info = table(c);
		if (info.getIdColumn() == null)
			throw new IllegalStateException(c.getName() + " 没有主键");
		ArrayList<T> list = query(c, "SELECT * FROM " + from(info) + " WHERE \"" + info.getIdColumn() + "\"=?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> ArrayList<T> query(Class<T> c, String sql, String[] args) {
		debug(sql);
		return table(c).query(mDb, sql, args);
	}

	public <T> ArrayList<T> findAll(Class<T> c) {
		return findAllByWhere(c, null, null);
	}

	public <T> ArrayList<T> findAll(Class<T> c, String orderBy) {
		return findAllByWhere(c, null, orderBy);
	}

	public <T> ArrayList<T> findAllByWhere(Class<T> c, String where) {
		return findAllByWhere(c, where, null);
	}

	public <T> ArrayList<T> findAllByWhere(Class<T> c, String where, String orderBy) {
		return query(c, "SELECT * FROM " + from(table(c)) + where(where)
				+ (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy), null);
	}

	/** 全部记录，按首字母（headchar 列）排序 */
	public <T> ArrayList<T> findAllByHeader(Class<T> c) {
		return findAll(c, table(c).getColumns().containsKey("headchar") ? "headchar" : null);
	}

	public int getRowCountInTable(Class<?> c) {
		return count("SELECT COUNT(*) FROM " + from(table(c)), null);
	}

	public int getRowCountInTableWithValue(Class<?> c, String column, String value) {
		return count("SELECT COUNT(*) FROM " + from(table(c)) + " WHERE \"" + column + "\"=?", new String[] { value });
	}

	private int count(String sql, String[] args) {
		debug(sql);
		Cursor cursor = mDb.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public String getTableName(Class<?> c) {
		return TableInfo.get(c).getTableName();
	}

	public void execSQL(String sql) {
		debug(sql);
		mDb.execSQL(sql);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}
}
