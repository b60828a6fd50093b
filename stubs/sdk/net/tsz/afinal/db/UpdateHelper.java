// Stand-in for the modified afinal fork: 数据库升级（onUpgrade）时直接操作 SQLiteDatabase 的工具
package net.tsz.afinal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.tsz.afinal.db.sqlite.SqlBuilder;
import net.tsz.afinal.db.table.TableInfo;

public class UpdateHelper {

	/** 表不存在则创建 */
	public static void checkTableExist(SQLiteDatabase db, Class<?> c) {
		db.execSQL(SqlBuilder.getCreatTableSQL(c));
	}

	public static boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try {
			int name = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (column.equalsIgnoreCase(cursor.getString(name)))
					return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	public static void addTable(SQLiteDatabase db, Class<?> c) {
		checkTableExist(db, c);
	}

	public static void dropTable(SQLiteDatabase db, Class<?> c) {
		db.execSQL("DROP TABLE IF EXISTS \"" + TableInfo.get(c).getTableName() + "\"");
	}

	public static <T> List<T> findAll(SQLiteDatabase db, Class<T> c) {
		checkTableExist(db, c);
		return TableInfo.get(c).query(db, "SELECT * FROM \"" + TableInfo.get(c).getTableName() + "\"", null);
	}

	public static void saveList(SQLiteDatabase db, List<?> entities) {
		for (Object entity : entities) {
			checkTableExist(db, entity.getClass());
			TableInfo.get(entity.getClass()).insert(db, entity);
		}
	}
}
