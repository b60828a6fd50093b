/*
 * Caches group chats and contacts in memory for the IM layer. Groups are loaded from the local
 * table when an instance is built, and the group put and remove methods write to that table as
 * well as the map. Contacts live only in memory, keyed by id, and the owner is the contact whose
 * id matches the "cloud_id" preference read at construction. Both maps are static and replaced on
 * each initIMCache, so calling it again reloads groups and drops cached contacts.
 */
package com.cloud.addressbook.im.util;

import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.im.bean.GroupChatBean;
import com.cloud.addressbook.manager.db.DBHelper;
import com.cloud.addressbook.modle.bean.ContactListBean;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class IMCache {

    private static IMCache mImCache;
    private String userId;

    /**
     * Reads the user id, resets both static maps, then fills the group map from every stored row;
     * rows sharing an id keep the last one.
     */
    public IMCache() {
        userId = SharedPrefrenceUtil.getInstance().getString("cloud_id");
        mGroupChatMap = new Hashtable<>();
        mHashMap = new Hashtable<>();
        List<GroupChatBean> groupChatBeans = DBHelper.getInstance(AddressBookApplication.getApplication()).getFinalDb().findAll(GroupChatBean.class);
        for(GroupChatBean groupChatBean : groupChatBeans){
            mGroupChatMap.put(groupChatBean.getId(),groupChatBean);
        }
    }

    public static IMCache getInstance() {
        // Built on first use; initIMCache can also be called directly to rebuild with a fresh user
        // id and reloaded groups.
        if (mImCache == null) {
            initIMCache();
        }
        return mImCache;
    }

    public static synchronized void initIMCache() {
        mImCache = new IMCache();
    }

    /**
     * Static, so every new instance overwrites them for all callers.
     */
    private static Hashtable<String,GroupChatBean> mGroupChatMap;
    private static  Hashtable<String, ContactListBean> mHashMap;

    /**
     * Returns a copy of the values, so callers may change it; order is whatever Hashtable yields.
     */
    public synchronized List<GroupChatBean> getGroupChatList(){
        List<GroupChatBean> groupChatBeans  = new ArrayList<>(mGroupChatMap.values());
        return groupChatBeans;
    }

    public GroupChatBean getGroupBean(String groupId){
        return mGroupChatMap.get(groupId);
    }

    public  void putGroupMap(GroupChatBean groupChatBean){
        if(null != groupChatBean){
            mGroupChatMap.put(groupChatBean.getId(),groupChatBean);
            DBHelper.getInstance(AddressBookApplication.getApplication()).getFinalDb().save(groupChatBean);
        }
    }

    public Set<String> getSaveGroup(){
        // Returns the map's live key set, not a copy; removing a key from it drops the group from
        // memory but not from the database.
        return mGroupChatMap.keySet();
    }

    public synchronized  void removeSaveGroup(String id){
        // Null or empty ids are ignored.
        if(null != mGroupChatMap && !TextUtils.isEmpty(id)){
            mGroupChatMap.remove(id);
            DBHelper.getInstance(AddressBookApplication.getApplication()).getFinalDb().deleteById(GroupChatBean.class,id);
        }
    }

    public synchronized void removeSaveGroup(GroupChatBean groupChatBean){
        if(null != groupChatBean && !TextUtils.isEmpty(groupChatBean.getId())){
            removeSaveGroup(groupChatBean.getId());
        }
    }

    public boolean isStopGroup( String id){
        GroupChatBean groupChatBean = mGroupChatMap.get(id);
        // Returns element 2 of the boolean array CheckUtil.checkDetailMask builds from the group's
        // message field; an unknown id gives false.
        return null == groupChatBean ? false : CheckUtil.checkDetailMask(groupChatBean.getMessage())[2];
    }

    public boolean isTopGroup( String id){
        GroupChatBean groupChatBean = mGroupChatMap.get(id);
        // Same lookup as isStopGroup but reads element 1.
        return null == groupChatBean ? false : CheckUtil.checkDetailMask(groupChatBean.getMessage())[1];
    }

    public void putGroupList( List<GroupChatBean> contactListBeen){
        // Beans go into the map one at a time, then the whole list is saved in a single saveList
        // call.
        for(int i=0; i<contactListBeen.size(); i++){
            GroupChatBean groupChatBean = contactListBeen.get(i);
            mGroupChatMap.put(groupChatBean.getId(),groupChatBean);
        }
        DBHelper.getInstance(AddressBookApplication.getApplication()).getFinalDb().saveList(contactListBeen);
    }


    public void putContact(String id, ContactListBean contactListBean){
        // Memory only; nothing is written to the database, and Hashtable rejects a null id or bean
        // with a NullPointerException.
        mHashMap.put(id,contactListBean);

    }

    public ContactListBean getOwner(){
        // Null until the contact under the user id read at construction has been put.
        return mHashMap.get(userId);
    }

    public void deleteCacheGroup() {
        // Clears only the database table; the in-memory group map keeps its entries until
        // initIMCache runs again.
        DBHelper.getInstance(AddressBookApplication.getApplication()).getFinalDb().deleteAll(GroupChatBean.class);
    }

    public ContactListBean getContact(String id){

        return mHashMap.get(id);
    }

    public void clearCache(){
        // Empties only the contact map; cached groups stay.
        mHashMap.clear();

    }
}
