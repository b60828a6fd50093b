/*
 * Base for data-access classes: it keeps the given Context and builds one SQLiteHelper from it,
 * and subclasses reach both through the getters.
 */
package com.common.im.base;

import android.content.Context;

import com.common.im.db.SQLiteHelper;

public class BaseDao<T> {

    private SQLiteHelper dbHelper;
    private Context mContext;


    public BaseDao (Context context){
        mContext = context;
        dbHelper = new SQLiteHelper(context);

    }

    public Context getContext() {
        return mContext;
    }

    public SQLiteHelper getDbHelper() {
        return dbHelper;
    }



}
