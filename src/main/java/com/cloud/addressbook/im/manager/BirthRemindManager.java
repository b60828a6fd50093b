/*
 * Keeps employee birthday-reminder settings in a local database table and mirrors them in a map
 * keyed by uid, behind a lazily created singleton. getBirthRemindList loads the table into the map
 * when needed. Each add, update and delete calls the database first and then applies the same
 * change to the map. isExist reads only the map, so stored rows count only after a load or an add
 * in this process.
 */
package com.cloud.addressbook.im.manager;

import android.content.Context;

import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.BirthRemindBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 员工生日提醒的设置管理
 */
public class BirthRemindManager {

    private static BirthRemindManager mBirthRemindManager;
    /**
     * Keyed by uid, so two beans with the same uid leave only the last one put.
     */
    private HashMap<String, BirthRemindBean> hashMap = new HashMap<>();
    /**
     * Set once the table has been read; together with the empty-map check it decides when
     * getBirthRemindList reads the database again.
     */
    private boolean mLoaded = false;

    private BirthRemindManager() {
    }

    public static BirthRemindManager getInstance() {

        // Created on the first call and reused afterwards.
        if (mBirthRemindManager == null) {
            mBirthRemindManager = new BirthRemindManager();
        }
        return mBirthRemindManager;
    }

    /**
     * 读取本地数据库中的数据
     *
     * @return
     */
    public List<BirthRemindBean> getBirthRemindList(Context context) {
        // The database is read on the first call and again whenever the cache is empty; rows added
        // to the database elsewhere while the cache holds entries are not picked up.
        if (!mLoaded || hashMap.isEmpty()) {
            FinalDb finalDb = DBHelper.getInstance(context).getFinalDb();
            List<BirthRemindBean> birchRemindBeans = finalDb.findAll(BirthRemindBean.class);
            if (birchRemindBeans != null) {
                // Rows are put over cached entries with the same uid, so reloading never
                // duplicates an entry.
                for (BirthRemindBean birthRemindBean : birchRemindBeans) {
                    hashMap.put(birthRemindBean.getUid(), birthRemindBean);
                }
            }
            mLoaded = true;
        }
        // Returns a new list, so callers can change it without touching the cache; order follows
        // the HashMap, not the table.
        ArrayList<BirthRemindBean> arrayList = new ArrayList<>(hashMap.values());
        return arrayList;
    }

    /**
     * 增加数据
     * @param context
     * @param birthRemindBean
     */
    public void addRemindBean(Context context, BirthRemindBean birthRemindBean) {
        FinalDb finalDb = DBHelper.getInstance(context).getFinalDb();
        // The map is updated only after the database call returns.
        finalDb.save(birthRemindBean);
        hashMap.put(birthRemindBean.getUid(), birthRemindBean);
    }

    /**
     * 修改数据
     * @param context
     * @param birthRemindBean
     */
    public void updataRemindBean(Context context, BirthRemindBean birthRemindBean) {
        FinalDb finalDb = DBHelper.getInstance(context).getFinalDb();
        finalDb.update(birthRemindBean);
        hashMap.put(birthRemindBean.getUid(), birthRemindBean);
    }

    /**
     * 删除数据
     * @param context
     * @param birthRemindBean
     */
    public void removeRemindBean(Context context, BirthRemindBean birthRemindBean) {
        FinalDb finalDb = DBHelper.getInstance(context).getFinalDb();
        finalDb.delete(birthRemindBean);
        hashMap.remove(birthRemindBean.getUid());
    }

    /**
     * 根据员工id删除数据
     * @param context
     * @param id
     */
    public void removeRemindBean(Context context, String id) {
        FinalDb finalDb = DBHelper.getInstance(context).getFinalDb();
        // 转义单引号，防止SQL注入
        String safeId = id == null ? null : id.replace("'", "''");
        // For example an id a'b becomes uid='a''b'; a null id is concatenated as the text null,
        // giving uid='null'.
        finalDb.deleteByWhere(BirthRemindBean.class, "uid='" + safeId + "'");
        // The map key is the raw id, not the escaped one.
        hashMap.remove(id);
    }

    /**
     * Checks only the in-memory map, never the database.
     */
    public boolean isExist(BirthRemindBean birthRemindBean) {
        return hashMap.containsKey(birthRemindBean.getUid());
    }

    /**
     * 根据员工id判断User是否已经添加生日提醒的设置
     * @param id 员工id
     * @return
     */
    public boolean isExist(String id) {
        return hashMap.containsKey(id);
    }

}
