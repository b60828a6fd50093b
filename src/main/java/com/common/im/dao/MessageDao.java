/*
 * Maps rows of the msg SQLite table to message beans and back, either for a whole conversation or
 * for single messages. Each public method takes a database from the helper supplied by BaseDao and
 * wraps its work in a transaction. In finally it closes the cursor and then the database, even
 * when the body throws. Reads go through initMessage, which picks a bean subclass from the type
 * column and, for group rows, from the JSON in extra, then fills the shared fields by column
 * position. Writes build their column values through initMessageContentValues, and every public
 * method except getLastMessage is synchronized on the DAO instance.
 */
package com.common.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.common.im.base.BaseDao;
import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMGroupTypeMessage;
import com.common.im.bean.IMImageMessageBean;
import com.common.im.bean.IMLocatinBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMServiceMessageBean;
import com.common.im.bean.IMSuperMessageBean;
import com.common.im.bean.IMTextMessageBean;
import com.common.im.bean.IMVoiceMessageBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed to IMMessageBean through BaseDao, whose getDbHelper supplies every database handle opened
 * below.
 */
public class MessageDao extends BaseDao<IMMessageBean> {
    public MessageDao(Context context) {
        super(context);
    }

    /**
     * 查询最后条一条
     */
    public IMMessageBean getLastMessage(String conversationId) {
        IMMessageBean imMessageBean = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Sorting by mtime descending with a limit of one keeps only the newest row of the
            // conversation; the limit is bound as the string "1".
            cursor = db.rawQuery("select * from msg where conversationId=? order by mtime desc limit 0,?;", new String[]{conversationId, "1"});
            cursor.moveToFirst();
            // With one row, isLast is true once, the row is read, and moveToNext ends the loop;
            // with no rows isLast is false, so the method returns null.
            while (cursor.isLast()) {
                imMessageBean = initMessage(cursor);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction commits only if setTransactionSuccessful was reached; the cursor is
            // closed before the database that owns it.
            db.endTransaction();
            db.close();
        }
        return imMessageBean;
    }


    /**
     * Reads the current row by column position, so it depends on the column order of msg: 0 id, 1
     * from, 2 to, 3 content, 4 status, 5 extra, 6 conversationId, 7 read flag, 8 mtime, 9 type, 10
     * name, 11 icon, 12 group flag, 13 receive flag, 14 color. It never moves the cursor; callers
     * advance it.
     */
    private synchronized IMMessageBean initMessage(Cursor cursor) throws Exception {
        IMMessageBean imMessageBean = null;
        int type = cursor.getInt(9);
        boolean isGroupMessage = cursor.getInt(12) == 1 ? true : false;
        String extra = cursor.getString(5);
        // Group rows whose extra is null or blank are built as ordinary messages of group type 0.
        if (isGroupMessage) {
            if (extra == null || TextUtils.isEmpty(extra.trim())) {
                imMessageBean = initCommonMessage(type, cursor.getString(3));
                imMessageBean.setGroupType(0);
            } else {
                // A non-blank extra must parse as JSON; otherwise JSONObject throws out of this
                // method and the caller's catch ends its read.
                JSONObject jsonObject = new JSONObject(extra);
                if (jsonObject.has("type")) {
                    int groupType = jsonObject.getInt("type");
                    switch (groupType) {
                        case 0://普通消息
                            imMessageBean = initCommonMessage(type, cursor.getString(3));
                            imMessageBean.setGroupType(groupType);
                            break;
                        case 1://有用户介入
                            imMessageBean = new IMGroupTypeMessage();
                            imMessageBean.setType(1);
                            if (jsonObject.has("user")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("user");
                                String groupTypeContent = "";
                                // Names are joined with commas and users without a name key are
                                // skipped, e.g. [{name:A},{x:1},{name:B}] gives "A,B" followed by
                                // the joined-the-group text.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject user = jsonArray.getJSONObject(i);
                                    if (user.has("name")) {
                                        if (i == 0) {
                                            groupTypeContent += user.getString("name");
                                        } else {
                                            groupTypeContent += "," + user.getString("name");
                                        }
                                    }
                                }
                                groupTypeContent += "加入了群聊";
                                ((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(groupTypeContent);
                                ((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
                            }
                            break;
                        case 2://有用户被踢出
                            imMessageBean = new IMGroupTypeMessage();
                            if (jsonObject.has("user")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("user");
                                String groupTypeContent = "";
                                // Here the names are appended one after another with no separator
                                // before the kicked-out text.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject user = jsonArray.getJSONObject(i);
                                    if (user.has("name")) {
                                        groupTypeContent += user.getString("name");
                                    }
                                }
                                groupTypeContent += "被踢出群聊";
                                ((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(groupTypeContent);
                                ((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
                            }
                            break;
                        case 3://群解散
                            imMessageBean = new IMGroupTypeMessage();
                            ((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
                            break;
                        // Cases 4 and 5 put the sender name from column 10 in front of the
                        // changed-name or changed-avatar text.
                        case 4://群名称改变
                            imMessageBean = new IMGroupTypeMessage();
                            ((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
                            ((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(cursor.getString(10) + " 更改了群名称");
                            break;
                        case 5://群头像改变
                            imMessageBean = new IMGroupTypeMessage();
                            ((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
                            ((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(cursor.getString(10) + " 更改了群头像");
                            break;
                    }
                }

            }
        } else {
            imMessageBean = initCommonMessage(type, cursor.getString(3));
        }
        // A group type outside 0 to 5, or an extra without a type key, leaves the bean null, so it
        // falls back to the type-based bean here.
        if (imMessageBean == null) {
            imMessageBean = initCommonMessage(type, cursor.getString(3));
        }
        // Shared fields are set after the subclass is chosen, so they apply to every branch, group
        // notices included.
        imMessageBean.setGroupMessage(isGroupMessage);
        imMessageBean.setId(cursor.getInt(0));
        imMessageBean.setFrom(cursor.getString(1));
        imMessageBean.setTo(cursor.getString(2));
        imMessageBean.setStatus(cursor.getInt(4));
        imMessageBean.setExtra(extra);
        imMessageBean.setConversationId(cursor.getString(6));
        // Any non-zero value in the read column counts as read; the receive column at 156 follows
        // the same rule.
        int read = cursor.getInt(7);
        if (read == 0) {
            imMessageBean.setRead(false);
        } else {
            imMessageBean.setRead(true);
        }
        long time = cursor.getLong(8);
        imMessageBean.setType(type);
        imMessageBean.setName(cursor.getString(10));
        imMessageBean.setIcon(cursor.getString(11));
        if (cursor.getInt(13) == 0) {
            imMessageBean.setRecive(false);
        } else {
            imMessageBean.setRecive(true);
        }
        imMessageBean.setColor(cursor.getInt(14));
        imMessageBean.setMTime(time);
        return imMessageBean;
    }

    /**
     * Maps type codes 0 to 6 to their bean subclasses and stores the content; any other code
     * yields a plain IMMessageBean whose content is left unset.
     */
    private IMMessageBean initCommonMessage(int type, String content) {
        IMMessageBean imMessageBean = null;
        switch (type) {
            case 0:
                imMessageBean = new IMTextMessageBean();
                imMessageBean.setContent(content);
                break;
            case 1:
                imMessageBean = new IMServiceMessageBean();
                imMessageBean.setContent(content);
                break;
            case 2:
                imMessageBean = new IMImageMessageBean();
                imMessageBean.setContent(content);
                break;
            case 3:
                imMessageBean = new IMVoiceMessageBean();
                imMessageBean.setContent(content);
                break;
            case 4:
                imMessageBean = new IMCardMessageBean();
                imMessageBean.setContent(content);
                break;
            case 5:
                imMessageBean = new IMLocatinBean();
                imMessageBean.setContent(content);
                break;
            case 6:
                imMessageBean = new IMSuperMessageBean();
                imMessageBean.setContent(content);
                break;
            default:
                imMessageBean = new IMMessageBean();
        }
        return imMessageBean;
    }

    /**
     * 查询分页聊天消息
     */
    public synchronized List<IMMessageBean> getMessageListByConversationId(String conversationId, String startTime, int count) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<IMMessageBean> imMessageBeans = new ArrayList<IMMessageBean>();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Selects only rows older than startTime, newest first, at most count of them: with
            // mtimes 10, 20, 30, 40, startTime 35 and count 2 the query yields 30, 20 and the
            // returned list is 20, 30.
            cursor = db.rawQuery("select * from msg where conversationId=? and mtime<? order by mtime desc limit 0,? ;", new String[]{conversationId, startTime, "" + count});
            cursor.moveToFirst();
            // On an empty result moveToLast leaves the cursor before the first row, so the loop
            // never runs and the list stays empty.
            cursor.moveToLast();
            // 倒序查询后反向遍历，结果按时间升序
            for (; !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
                IMMessageBean message = initMessage(cursor);
                imMessageBeans.add(message);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
        return imMessageBeans;
    }

    /**
     * 查询会话的所有消息
     */
    public synchronized List<IMMessageBean> getAllMessageListByConversationId(String conversationId) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        List<IMMessageBean> imMessageBeans = new ArrayList<IMMessageBean>();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Ascending mtime order means the list comes back oldest first with no paging.
            cursor = db.rawQuery("select * from msg where conversationId=? order by mtime asc;", new String[]{conversationId});
            cursor.moveToFirst();
            // The do-while reads the first row before any check; on an empty result that read
            // throws, and the catch returns the still-empty list.
            do {
                IMMessageBean message = initMessage(cursor);
                imMessageBeans.add(message);
            } while (cursor.moveToNext());
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
        return imMessageBeans;
    }

    /**
     * 根据Id查询聊天记录
     */
    public synchronized IMMessageBean getMessage(String id, String conversationId) {
        IMMessageBean message = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Matches on id alone; the loop keeps the last matching row, or null when none
            // matches.
            cursor = db.rawQuery("select * from msg where id=?;", new String[]{id});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                message = initMessage(cursor);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }
        return message;
    }

    public synchronized void saveMessage(IMMessageBean imMessageBean) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = initMessageContentValues(imMessageBean);
            // insert reports a failed row by returning -1 instead of throwing, so a clash on id
            // does not reach the catch here.
            db.insert("msg", "", contentValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Keys are column names, so their order here does not matter, unlike the positional reads in
     * initMessage.
     */
    private synchronized ContentValues initMessageContentValues(IMMessageBean imMessageBean) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put("conversationId", imMessageBean.getConversationId());
        contentValues.put("extra", imMessageBean.getExtra());
        contentValues.put("type", imMessageBean.getType());
        contentValues.put("status", imMessageBean.getStatus());
        contentValues.put("isRead", imMessageBean.isRead());
        contentValues.put("content", imMessageBean.getContent());
        contentValues.put("id", imMessageBean.getId());
        contentValues.put("type", imMessageBean.getType());
        contentValues.put("uto", imMessageBean.getTo());
        contentValues.put("ufrom", imMessageBean.getFrom());
        contentValues.put("name", imMessageBean.getName());
        contentValues.put("icon", imMessageBean.getIcon());
        contentValues.put("color", imMessageBean.getColor());
        contentValues.put("isGroupMessage", imMessageBean.isGroupMessage());
        contentValues.put("isRecive", imMessageBean.isRecive());
        return contentValues;
    }

    public synchronized void saveMessages(List<IMMessageBean> imMessageBeans) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // The whole batch shares one transaction: an exception outside the inner catch skips
        // setTransactionSuccessful, and endTransaction then rolls back every row written so far.
        db.beginTransaction();
        try {
            for (IMMessageBean imMessageBean : imMessageBeans) {
                ContentValues contentValues = initMessageContentValues(imMessageBean);
                try {
                    // insertOrThrow throws on a constraint clash, and the catch turns the insert
                    // into an update of the row with the same id, e.g. saving a message whose id
                    // is already stored replaces its fields. On success the bean's id is set to
                    // the returned row id.
                    imMessageBean.setId(db.insertOrThrow("msg", "", contentValues));
                } catch (Exception e) {
                    db.update("msg", contentValues, "id=?", new String[]{imMessageBean.getId() + ""});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void updataMessages(IMMessageBean imMessageBean) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = initMessageContentValues(imMessageBean);
            // The row must match both the id and the conversation id; the long id is turned into
            // text by concatenation for binding.
            db.update("msg", contentValues, "id=? and conversationId=?", new String[]{imMessageBean.getId() + "", String.valueOf(imMessageBean.getConversationId())});

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void deleteMessages(List<IMMessageBean> imMessageBeans) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Each delete matches by id alone, and all deletes commit together; an empty list
            // commits nothing.
            for (IMMessageBean imMessageBean : imMessageBeans) {
                db.delete("msg", "id=?", new String[]{imMessageBean.getId() + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void deleteMessages(IMMessageBean imMessageBean) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes the single row whose id matches the bean's id; when no row matches, nothing
            // changes.
            db.delete("msg", "id=?", new String[]{imMessageBean.getId() + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void deleteMessagesByConversation(String conversationId) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every message of the conversation in a single delete statement.
            db.delete("msg", "conversationId=?", new String[]{conversationId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

}
