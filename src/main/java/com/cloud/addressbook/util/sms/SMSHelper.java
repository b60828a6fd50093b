/*
 * Process-wide holder for five string-keyed maps of HeaderNameInter entries: an id map plus local,
 * add, delete and change-view maps, which callers read and replace through getters and setters.
 * getInstance lazily creates the single instance. destroy empties and drops every map and resets
 * the instance, so the next getInstance starts with fresh empty maps.
 */
package com.cloud.addressbook.util.sms;

import com.cloud.addressbook.base.interf.HeaderNameInter;

import java.util.HashMap;

/**
 * 短信 帮助类
 */
public class SMSHelper {

    /**
     * Reachable through both getContactIdMap and getIdsHashMap, which return this same map.
     */
    private HashMap<String, HeaderNameInter> idsHashMap = new HashMap<String, HeaderNameInter>();

    private static SMSHelper instance = null;

    private HashMap<String, HeaderNameInter> localMap = new HashMap<String, HeaderNameInter>();

    private HashMap<String, HeaderNameInter> addMap = new HashMap<String, HeaderNameInter>();

    private HashMap<String, HeaderNameInter> deleteMap = new HashMap<String, HeaderNameInter>();

    private HashMap<String, HeaderNameInter> changeViewMap = new HashMap<String, HeaderNameInter>();

    public HashMap<String, HeaderNameInter> getChangeViewMap() {
        return changeViewMap;
    }

    public void setChangeViewMap(HashMap<String, HeaderNameInter> changeViewMap) {
        this.changeViewMap = changeViewMap;
    }

    public HashMap<String, HeaderNameInter> getLocalMap() {
        return localMap;
    }

    public void setLocalMap(HashMap<String, HeaderNameInter> localMap) {
        this.localMap = localMap;
    }

    public HashMap<String, HeaderNameInter> getAddMap() {
        return addMap;
    }

    public void setAddMap(HashMap<String, HeaderNameInter> addMap) {
        this.addMap = addMap;
    }

    public HashMap<String, HeaderNameInter> getDeleteMap() {
        return deleteMap;
    }

    public void setDeleteMap(HashMap<String, HeaderNameInter> deleteMap) {
        this.deleteMap = deleteMap;
    }

    public HashMap<String, HeaderNameInter> getContactIdMap() {
        return idsHashMap;
    }

    private SMSHelper() {

    }

    /**
     * Setters keep the caller's map object itself, so a later destroy clears that caller-held map
     * too.
     */
    public void setIdsHashMap(HashMap<String, HeaderNameInter> contactIdMap) {
        idsHashMap = contactIdMap;
    }

    public HashMap<String, HeaderNameInter> getIdsHashMap() {
        return idsHashMap;
    }

    /**
     * Returns the same object on every call until destroy resets the field; the next call after
     * that builds a new instance.
     */
    public static SMSHelper getInstance() {

        if (instance == null) {
            instance = new SMSHelper();
        }
        return instance;
    }

    /**
     * The null check matters after destroy, when a caller still holding the old instance finds its
     * maps set to null.
     */
    public void removeId(String contactId) {
        if (idsHashMap != null) {
            idsHashMap.remove(contactId);
        }
    }

    /**
     * Clearing before nulling also empties maps that callers still reference; an old instance
     * reference kept afterwards returns null from every getter and throws on a second destroy.
     */
    public void destroy() {
        idsHashMap.clear();
        localMap.clear();
        addMap.clear();
        deleteMap.clear();
        changeViewMap.clear();

        idsHashMap = null;
        localMap = null;
        addMap = null;
        deleteMap = null;
        changeViewMap = null;
        instance = null;
    }
}
