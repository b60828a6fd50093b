// Stand-in for the modified afinal fork: 实体类与表的映射（表名、主键、字段列），按类缓存
package net.tsz.afinal.db.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TableInfo {
	private static final HashMap<Class<?>, TableInfo> sTableMap = new HashMap<Class<?>, TableInfo>();

	private final Class<?> mClass;
	private final String mTableName;
	/** 列名 -> 字段（含主键） */
	private final LinkedHashMap<String, Field> mColumns = new LinkedHashMap<String, Field>();
	private Field mId;

	private TableInfo(Class<?> c) {
		mClass = c;
		Table table = c.getAnnotation(Table.class);
		mTableName = table != null ? table.name() : c.getName().replace('.', '_');
		Field named = null;
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null
						|| mColumns.containsKey(f.getName()))
					continue;
				f.setAccessible(true);
				mColumns.put(f.getName(), f);
				if (f.isAnnotationPresent(Id.class) && mId == null)
					mId = f;
				else if (f.getName().equals("_id") || (f.getName().equals("id") && named == null))
					named = f;
			}
		}
		if (mId == null)
			mId = named;
	}

	public static synchronized TableInfo get(Class<?> c) {
		TableInfo info = sTableMap.get(c);
		if (info == null) {
			info = new TableInfo(c);
			sTableMap.put(c, info);
		}
		return info;
	}

	public static synchronized void clearTableMap() {
		sTableMap.clear();
	}

	public String getTableName() {
		return mTableName;
	}

	public Map<String, Field> getColumns() {
		return mColumns;
	}

	/** 主键列名，没有主键时为 null */
	public String getIdColumn() {
		return mId == null ? null : mId.getName();
	}

	/** int/long 主键为自增 */
	public boolean isAutoId() {
		Class<?> t = mId == null ? null : mId.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	public Object getIdValue(Object entity) {
		if (mId == null)
			throw new IllegalStateException(mClass.getName() + " 没有主键");
		return value(mId, entity);
	}

	/** Java 类型对应的列类型，不能存为一列时为 null */
	public static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class)
			return "TEXT";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class)
			return "INTEGER";
		return null;
	}

	/** 字段值转为可绑定的 SQL 值 */
	private static Object value(Field f, Object entity) {
		try {
			Object v = f.get(entity);
			if (v instanceof Boolean)
				return ((Boolean) v) ? 1L : 0L;
			if (v instanceof Character)
				return v.toString();
			if (v instanceof Date)
				return ((Date) v).getTime();
			return v;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void bind(SQLiteStatement st, int index, Object v) {
		if (v == null)
			st.bindNull(index);
		else if (v instanceof Float || v instanceof Double)
			st.bindDouble(index, ((Number) v).doubleValue());
		else if (v instanceof Number)
			st.bindLong(index, ((Number) v).longValue());
		else
			st.bindString(index, v.toString());
	}

	/** INSERT 一行，自增主键为 0/null 时由数据库生成；返回 rowid */
	public long insert(SQLiteDatabase db, Object entity) {
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		for (Field f : mColumns.values()) {
			Object v = value(f, entity);
			if (f == mId && isAutoId() && (v == null || ((Number) v).longValue() == 0))
				continue;
			cols.append(cols.length() == 0 ? "\"" : ",\"").append(f.getName()).append('"');
			marks.append(marks.length() == 0 ? "?" : ",?");
			args.add(v);
		}
		String sql = cols.length() == 0 ? "INSERT INTO \"" + mTableName + "\" DEFAULT VALUES"
				: "INSERT INTO \"" + mTableName + "\" (" + cols + ") VALUES (" + marks + ")";
		SQLiteStatement st = db.compileStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++)
				bind(st, i + 1, args.get(i));
			return st.executeInsert();
		} finally {
			st.close();
		}
	}

	/** 按主键 UPDATE 其余各列 */
	public void update(SQLiteDatabase db, Object entity) {
		StringBuilder sql = new StringBuilder("UPDATE \"").append(mTableName).append("\" SET ");
		ArrayList<Object> args = new ArrayList<Object>();
		for (Field f : mColumns.values()) {
			if (f == mId)
				continue;
			sql.append(args.isEmpty() ? "\"" : ",\"").append(f.getName()).append("\"=?");
			args.add(value(f, entity));
		}
		if (args.isEmpty())
			return;
		sql.append(" WHERE \"").append(getIdColumn()).append("\"=?");
		args.add(getIdValue(entity));
		SQLiteStatement st = db.compileStatement(sql.toString());
		try {
			for (int i = 0; i < args.size(); i++)
				bind(st, i + 1, args.get(i));
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	/** 写回数据库生成的主键 */
	public void setIdValue(Object entity, long id) {
		try {
			Class<?> t = mId.getType();
			if (t == int.class || t == Integer.class)
				mId.set(entity, (int) id);
			else if (t == long.class || t == Long.class)
				mId.set(entity, id);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** 执行查询，每行转为一个实体 */
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> query(SQLiteDatabase db, String sql, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			Constructor<?> ctor = mClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = ctor.newInstance();
				for (Map.Entry<String, Field> e : mColumns.entrySet()) {
					int i = cursor.getColumnIndex(e.getKey());
					if (i >= 0 && !cursor.isNull(i))
						read(e.getValue(), entity, cursor, i);
				}
				list.add((T) entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static void read(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class)
			f.set(entity, c.getString(i));
		else if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			if (s.length() > 0)
				f.set(entity, s.charAt(0));
		} else if (t == int.class || t == Integer.class)
			f.set(entity, c.getInt(i));
		else if (t == long.class || t == Long.class)
			f.set(entity, c.getLong(i));
		else if (t == short.class || t == Short.class)
			f.set(entity, c.getShort(i));
		else if (t == byte.class || t == Byte.class)
			f.set(entity, (byte) c.getInt(i));
		else if (t == boolean.class || t == Boolean.class)
			f.set(entity, c.getInt(i) != 0 || "true".equalsIgnoreCase(c.getString(i)));
		else if (t == float.class || t == Float.class)
			f.set(entity, c.getFloat(i));
		else if (t == double.class || t == Double.class)
			f.set(entity, c.getDouble(i));
		else if (t == Date.class)
			f.set(entity, new Date(c.getLong(i)));
	}
}
