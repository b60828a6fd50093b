// Stand-in for the modified afinal fork: 由实体类生成建表语句
package net.tsz.afinal.db.sqlite;

import java.lang.reflect.Field;

import net.tsz.afinal.db.table.TableInfo;

public class SqlBuilder {

	/** CREATE TABLE IF NOT EXISTS，列名即字段名，主键为 TEXT 或自增 INTEGER */
	public static String getCreatTableSQL(Class<?> c) {
		TableInfo info = TableInfo.get(c);
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(info.getTableName()).append("\" (");
		boolean first = true;
		for (Field f : info.getColumns().values()) {
			sb.append(first ? "\"" : ", \"").append(f.getName()).append("\" ").append(TableInfo.sqlType(f.getType()));
			if (f.getName().equals(info.getIdColumn()))
				sb.append(info.isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			first = false;
		}
		if (first)
			sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		return sb.append(')').toString();
	}
}
