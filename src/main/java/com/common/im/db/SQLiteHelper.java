package com.common.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天数据库：会话表、消息表、客服表。列的顺序即各 Dao 按下标读取的顺序。
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		// Raising this version calls onUpgrade, which leaves existing tables unchanged.
		super(context, "im.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table message_conversation (id text primary key, isGroup integer, name text, icon text,"
				+ " unReadCount integer, mtime integer, color integer, isTop integer, isAllow integer)");
		// AUTOINCREMENT means msg ids are never reused, even after rows are deleted.
		db.execSQL("create table msg (id integer primary key autoincrement, ufrom text, uto text, content text, status integer,"
				+ " extra text, conversationId text, isRead integer, mtime integer, type integer, name text,"
				+ " icon text, isGroupMessage integer, isRecive integer, color integer)");
		db.execSQL("create table customer_table (id text primary key, name text, icon text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
