/*
 * Stores customer records (id, name, icon) in the SQLite table customer_table. getAllCustomer
 * loads them into a table keyed by id, saveCustomer inserts one and updataCustomer overwrites one
 * by id, and both writers use the same column mapping. Every method is synchronized, runs inside a
 * transaction and closes the database in finally, so no connection outlives a call. Save and
 * update return false only when an exception was thrown.
 */
package com.common.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.im.base.BaseDao;
import com.common.im.bean.CustomerBean;

import java.util.Hashtable;

public class CustomerDao extends BaseDao<CustomerBean> {
	
	public CustomerDao(Context context) {
		super(context);
	}
	
	/**
	 * Reads columns by position: 0 id, 1 name, 2 icon. A later row with a repeated id replaces the
	 * earlier entry. Any exception is swallowed and ends the scan, and the method returns the rows
	 * read so far.
	 */
	public synchronized Hashtable<String, CustomerBean> getAllCustomer() {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Hashtable<String, CustomerBean> hashtable = new Hashtable<String, CustomerBean>();
		Cursor cursor = null;
		try {
			db.beginTransaction();
			cursor = db.rawQuery("select * from customer_table", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CustomerBean customerBean = new CustomerBean();
				customerBean.setIcon(cursor.getString(2));
				customerBean.setId(cursor.getString(0));
				customerBean.setName(cursor.getString(1));
				hashtable.put(cursor.getString(0), customerBean);
				cursor.moveToNext();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if(cursor != null){
				cursor.close();
			}
			db.endTransaction();
			db.close();
		}
		return hashtable;
	}
	
	/**
	 * Overwrites the row with a matching id. A missing row is not created, and the result is still
	 * true.
	 */
	public synchronized boolean updataCustomer(CustomerBean customerBean){
		boolean updataAble = false;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		try {
			db.beginTransaction();
			ContentValues contentValues = initMessageContentValues(customerBean);
			db.update("customer_table", contentValues, "id=?",
					new String[] {customerBean.getId() });
			db.setTransactionSuccessful();
			updataAble = true;
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return updataAble;
	}
	
	public synchronized boolean saveCustomer(CustomerBean customerBean) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		boolean saveAble = false;
		try {
			db.beginTransaction();
			ContentValues contentValues = initMessageContentValues(customerBean);
			db.insert("customer_table", "", contentValues);
			db.setTransactionSuccessful();
			saveAble = true;
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return saveAble;
	}
	
	/**
	 * Maps the bean's id, name and icon to the column names used by both insert and update, so
	 * updataCustomer also writes the id back unchanged.
	 */
	private synchronized ContentValues initMessageContentValues(CustomerBean customerBean)throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", customerBean.getId());
        contentValues.put("name", customerBean.getName());
        contentValues.put("icon", customerBean.getIcon());
        return contentValues;
    }
}
