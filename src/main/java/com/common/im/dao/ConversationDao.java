/*
 * Reads and writes chat conversations and their messages in two SQLite tables,
 * message_conversation and msg, through the helper that BaseDao supplies. Each public query and
 * update method is synchronized on the DAO, opens the database, does its work inside one
 * transaction and closes the database in finally, so no connection is held between calls. Reads go
 * from getAllConversation or getConversationById into initConversation, which builds each
 * conversation row and then loads its latest messages. Each message is turned into a type-specific
 * bean by initMessage and initCommonMessage. Writes flatten a Conversation into column values, and
 * some of them also insert its last message and copy the new row id back onto that bean.
 */
package com.common.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.common.im.base.BaseDao;
import com.common.im.bean.Conversation;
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
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation rows map to the Conversation bean, and getDbHelper comes from BaseDao.
 */
public class ConversationDao extends BaseDao<Conversation> {

	public ConversationDao(Context context) {
		super(context);
	}

	/**
	 * 获取会话列表
	 */
	public synchronized Hashtable<String, Conversation> getAllConversation() {
		// The query runs inside a transaction. If any row fails to build, the catch prints the
		// trace and the returned table holds only the rows built before the failure.
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Hashtable<String, Conversation> conversations = new Hashtable<String, Conversation>();
		Cursor cursor = null;
		try {
			db.beginTransaction();
			cursor = db
					.rawQuery("select * from message_conversation", new String[] {});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Conversation conversation = initConversation(cursor, db);
				// The table is keyed by conversation id, so a later row with the same id replaces
				// the earlier one. Hashtable rejects a null key, so a row with a null id throws
				// and ends the scan.
				conversations.put(conversation.getId(), conversation);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return conversations;
	}

	/**
	 * Builds one Conversation from the cursor's current row, reading columns by position: 0 id, 1
	 * group flag, 2 name, 3 icon, 4 unread count, 5 time, 6 colour, 7 top flag and 8 allow flag.
	 * Any non-zero flag counts as true. It then runs a second query on the same db for that
	 * conversation's messages, so db must still be open when it is called.
	 */
	private Conversation initConversation(Cursor cursor, SQLiteDatabase db) {
		Conversation conversation = new Conversation();
		conversation.setId(cursor.getString(0));
		int isGroup = cursor.getInt(1);
		if (isGroup == 0) {
			conversation.setGroup(false);
		} else {
			conversation.setGroup(true);
		}
		conversation.setColor(cursor.getInt(6));
		int isTop = cursor.getInt(7);
		if (isTop == 0) {
			conversation.setTop(false);
		} else {
			conversation.setTop(true);
		}
		int isAllow = cursor.getInt(8);
		if (isAllow == 0) {
			conversation.setAllowRecive(false);
		} else {
			conversation.setAllowRecive(true);
		}

		conversation.setName(cursor.getString(2));
		conversation.setIcon(cursor.getString(3));
		conversation.setUnReadCount(cursor.getInt(4));
		conversation.setTime(cursor.getLong(5));
		// Latest 20 messages, read back from oldest to newest
		Cursor lastCursor = db.rawQuery(
				"select * from msg where conversationId=?"
						+ " order by id desc  limit 0,20;",
				new String[] { cursor.getString(0) });
		IMMessageBean imMessageBean = null;
		List<IMMessageBean> imMessageBeans = new ArrayList<IMMessageBean>();
		// The query sorts by id descending and keeps the first 20 rows, so walking from the last
		// row back to the first adds them in ascending id order. For example, with ids 1..50 it
		// selects 50..31 and adds 31 first and 50 last. With no messages the cursor is already
		// before the first row, so the list stays empty and the last message is null.
		lastCursor.moveToLast();
		while (!lastCursor.isBeforeFirst()) {
			try {
				imMessageBean = initMessage(lastCursor);
				imMessageBeans.add(imMessageBean);
			} catch (Exception e) {
				e.printStackTrace();
			}

			lastCursor.moveToPrevious();
		}
		lastCursor.close();
		conversation.setImMessageBeans(imMessageBeans);
		// The last message is the bean from the final loop step, which is the highest id among the
		// rows read.
		conversation.setLastMessageBean(imMessageBean);
		conversation.setImMessageBeans(imMessageBeans);
		conversation.setLastMessageBean(imMessageBean);
		return conversation;
	}

	/**
	 * 根据会话ID查询会话
	 */
	public synchronized Conversation getConversationById(String conversationId) {
		// Returns null when no row has this id. If several rows matched, the last one read wins.
		// An exception is printed, and the method still returns whatever was built before it.
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor cursor = null;
		Conversation conversation = null;
		try {
			db.beginTransaction();
			cursor = db.rawQuery("select * from message_conversation where id=?",
					new String[] { conversationId });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conversation = initConversation(cursor, db);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return conversation;
	}

	/**
	 * Turns the cursor's current msg row into a bean. Column 9 is the message type, 12 marks a
	 * group message (only 1 counts), 5 is the extra JSON text and 3 is the content. A group
	 * message whose extra has a type key becomes an IMGroupTypeMessage notice, and every other row
	 * becomes a common message bean. A malformed extra throws a JSONException out to the caller,
	 * which skips that row.
	 */
	private synchronized IMMessageBean initMessage(Cursor cursor)
			throws Exception {
		IMMessageBean imMessageBean = null;
		int type = cursor.getInt(9);
		int isGroupType = cursor.getInt(12);
		boolean isGroupMessage = isGroupType == 1 ? true : false;
		String extra = cursor.getString(5);
		if (isGroupMessage) {
			// A null or blank extra is treated as an ordinary group chat message with group type
			// 0.
			if (extra == null || TextUtils.isEmpty(extra.trim())) {
				imMessageBean = initCommonMessage(type, cursor.getString(3));
				imMessageBean.setGroupType(0);
			} else {
				JSONObject extraJson = new JSONObject(extra);
				// An extra without a type key leaves the bean null, and the fallback below then
				// builds a common message.
				if (extraJson.has("type")) {
					int groupType = extraJson.getInt("type");
					IMGroupTypeMessage imGroupTypeMessage;
					switch (groupType) {
					case 0:
						imMessageBean = initCommonMessage(type,
								cursor.getString(3));
						imMessageBean.setGroupType(groupType);
						break;
					// Joins the names of the users in the array with commas and appends a fixed
					// suffix. For users A and B this gives "A,B" followed by the suffix. Without a
					// user array the notice gets no content and its group type stays unset.
					case 1:
						imMessageBean = new IMGroupTypeMessage();
						if (extraJson.has("user")) {
							JSONArray jsonArray = extraJson
									.getJSONArray("user");
							String content = "";
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject user = jsonArray.getJSONObject(i);
								if (user.has("name")) {
									if (i == 0) {
										content += user.getString("name");
									} else {
										content += "," + user.getString("name");
									}
								}
							}
							content += "加入了群聊";
							imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
							imGroupTypeMessage.setGroupTypeContent(content);
							imGroupTypeMessage.setGroupType(groupType);
						}

						break;
					// Unlike case 1, the names are joined with no separator, so users A and B give
					// "AB" followed by the suffix.
					case 2:
						imMessageBean = new IMGroupTypeMessage();
						if (extraJson.has("user")) {
							JSONArray jsonArray = extraJson
									.getJSONArray("user");
							String content = "";
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject user = jsonArray.getJSONObject(i);
								if (user.has("name")) {
									content += user.getString("name");
								}
							}
							content += "被踢出群聊";
							imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
							imGroupTypeMessage.setGroupTypeContent(content);
							imGroupTypeMessage.setGroupType(groupType);
						}
						break;
					case 3:
						imMessageBean = new IMGroupTypeMessage();
						imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
						imGroupTypeMessage.setGroupType(groupType);
						break;
					// Column 10 is the same name that setName stores below, and it is used here as
					// the prefix of the fixed text.
					case 4:
						imMessageBean = new IMGroupTypeMessage();
						imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
						imGroupTypeMessage.setGroupTypeContent(cursor
								.getString(10) + " 更改了群名称");
						imGroupTypeMessage.setGroupType(groupType);
						break;
					case 5:
						imMessageBean = new IMGroupTypeMessage();
						imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
						imGroupTypeMessage.setGroupType(groupType);
						imGroupTypeMessage.setGroupTypeContent(cursor
								.getString(10) + " 更改了群头像");
						break;
					// An unknown group type leaves the bean null, so the fallback below builds a
					// common message.
					default:
						break;
					}
				}
			}
		} else {
			imMessageBean = initCommonMessage(type, cursor.getString(3));
		}
		// This fallback covers a group extra without a type key and an unknown group type, using
		// the plain message type and content.
		if (imMessageBean == null) {
			imMessageBean = initCommonMessage(type, cursor.getString(3));
		}

		// These fields are set on every bean, whatever its subclass: 0 id, 1 from, 2 to, 4 status,
		// 6 conversation id, 7 read flag, 8 time, 10 name, 11 icon, 13 receive flag and 14 colour.
		// Non-zero flags mean true.
		imMessageBean.setGroupMessage(isGroupMessage);
		imMessageBean.setId(cursor.getInt(0));
		imMessageBean.setFrom(cursor.getString(1));
		imMessageBean.setTo(cursor.getString(2));
		imMessageBean.setStatus(cursor.getInt(4));
		imMessageBean.setExtra(extra);
		imMessageBean.setConversationId(cursor.getString(6));
		int i = cursor.getInt(7);
		if (i == 0) {
			imMessageBean.setRead(false);
		} else {
			imMessageBean.setRead(true);
		}
		long mTime = cursor.getLong(8);
		imMessageBean.setType(type);
		imMessageBean.setName(cursor.getString(10));
		imMessageBean.setIcon(cursor.getString(11));
		if (cursor.getInt(13) == 0) {
			imMessageBean.setRecive(false);
		} else {
			imMessageBean.setRecive(true);
		}
		imMessageBean.setColor(cursor.getInt(14));
		imMessageBean.setMTime(mTime);
		return imMessageBean;
	}

	/**
	 * Maps message types 0 to 6 to their bean subclasses and stores the content on each. Any other
	 * type gets a plain IMMessageBean whose content is not set.
	 */
	private IMMessageBean initCommonMessage(int type, String content) {
		IMMessageBean imMessageBean;
		switch (type) {
		case 0:
			IMTextMessageBean imTextMessageBean = new IMTextMessageBean();
			imTextMessageBean.setContent(content);
			imMessageBean = imTextMessageBean;
			break;
		case 1:
			IMServiceMessageBean imServiceMessageBean = new IMServiceMessageBean();
			imServiceMessageBean.setContent(content);
			imMessageBean = imServiceMessageBean;
			break;
		case 2:
			IMImageMessageBean imImageMessageBean = new IMImageMessageBean();
			imImageMessageBean.setContent(content);
			imMessageBean = imImageMessageBean;
			break;
		case 3:
			IMVoiceMessageBean imVoiceMessageBean = new IMVoiceMessageBean();
			imVoiceMessageBean.setContent(content);
			imMessageBean = imVoiceMessageBean;
			break;
		case 4:
			IMCardMessageBean imCardMessageBean = new IMCardMessageBean();
			imCardMessageBean.setContent(content);
			imMessageBean = imCardMessageBean;
			break;
		case 5:
			IMLocatinBean imLocatinBean = new IMLocatinBean();
			imLocatinBean.setContent(content);
			imMessageBean = imLocatinBean;
			break;
		case 6:
			IMSuperMessageBean imSuperMessage = new IMSuperMessageBean();
			imSuperMessage.setContent(content);
			imMessageBean = imSuperMessage;
			break;
		default:
			imMessageBean = new IMMessageBean();
			break;
		}
		return imMessageBean;
	}

	/**
	 * Inserts a new conversation row and, when there is one, its last message, both in one
	 * transaction. Any exception makes endTransaction roll back both inserts and the method return
	 * false.
	 */
	public synchronized boolean saveConversation(Conversation conversation) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", conversation.getId());
			contentValues.put("name", conversation.getName());
			contentValues.put("icon", conversation.getIcon());
			contentValues.put("unReadCount", conversation.getUnReadCount());
			if (conversation.isTop()) {
				contentValues.put("isTop", 1);
			} else {
				contentValues.put("isTop", 0);
			}
			if (conversation.isGroup()) {
				contentValues.put("isGroup", 1);
			} else {
				contentValues.put("isGroup", 0);
			}
			if (conversation.isAllowRecive()) {
				contentValues.put("isAllow", 1);
			} else {
				contentValues.put("isAllow", 0);
			}
			contentValues.put("mtime", conversation.getTime());
			// insert returns -1 instead of throwing when a row is rejected, so a rejected row does
			// not make this method return false.
			db.insert("message_conversation", "", contentValues);
			IMMessageBean imMessageBean = conversation.getLastMessageBean();
			if (imMessageBean != null) {
				contentValues = initMessageContentValues(imMessageBean);
				long id = db.insert("msg", "", contentValues);
				// The generated msg row id is written back onto the bean. If that insert was
				// rejected, the id becomes -1.
				imMessageBean.setId(id);
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return isSuccess;
	}

	/**
	 * Flattens a message bean into msg column values for an insert. No id is put, so insert leaves
	 * the id to the database and returns the new row id. Booleans go in as Boolean values, which
	 * SQLite stores as 1 or 0, and initMessage reads them back with getInt.
	 */
	private ContentValues initMessageContentValues(IMMessageBean imMessageBean)
			throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("conversationId", imMessageBean.getConversationId());
		contentValues.put("extra", imMessageBean.getExtra());
		contentValues.put("type", imMessageBean.getType());
		contentValues.put("status", imMessageBean.getStatus());
		contentValues.put("isRead", imMessageBean.isRead());
		contentValues.put("mtime", imMessageBean.getMTime());
		contentValues.put("type", imMessageBean.getType());
		contentValues.put("uto", imMessageBean.getTo());
		contentValues.put("ufrom", imMessageBean.getFrom());
		contentValues.put("name", imMessageBean.getName());
		contentValues.put("icon", imMessageBean.getIcon());
		contentValues.put("content", imMessageBean.getContent());
		contentValues.put("isGroupMessage", imMessageBean.isGroupMessage());
		contentValues.put("color", imMessageBean.getColor());
		contentValues.put("isRecive", imMessageBean.isRecive());
		return contentValues;
	}

	/**
	 * Inserts every conversation in one transaction without touching msg. One exception rolls back
	 * all inserts made so far and returns false. An empty list commits nothing and returns true.
	 */
	public synchronized boolean saveConversations(List<Conversation> conversations) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		boolean isSuccess = false;
		try {
			db.beginTransaction();
			for (Conversation conversation : conversations) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", conversation.getId());
				contentValues.put("name", conversation.getName());
				contentValues.put("icon", conversation.getIcon());
				contentValues.put("unReadCount", conversation.getUnReadCount());
				if (conversation.isGroup()) {
					contentValues.put("isGroup", 1);
				} else {
					contentValues.put("isGroup", 0);
				}
				if (conversation.isTop()) {
					contentValues.put("isTop", 1);
				} else {
					contentValues.put("isTop", 0);
				}
				if (conversation.isAllowRecive()) {
					contentValues.put("isAllow", 1);
				} else {
					contentValues.put("isAllow", 0);
				}
				contentValues.put("mtime", conversation.getTime());
				db.insert("message_conversation", "", contentValues);
			}
			db.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
		return isSuccess;
	}

	/**
	 * Overwrites each row whose id matches with the bean's fields. update never inserts, so a
	 * conversation with no row stays absent. An exception rolls back the whole batch, and the
	 * caller is not told.
	 */
	public synchronized void updataConversations(List<Conversation> conversations) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			for (Conversation conversation : conversations) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", conversation.getId());
				contentValues.put("name", conversation.getName());
				contentValues.put("icon", conversation.getIcon());
				contentValues.put("unReadCount", conversation.getUnReadCount());
				if (conversation.isGroup()) {
					contentValues.put("isGroup", 1);
				} else {
					contentValues.put("isGroup", 0);
				}
				if (conversation.isTop()) {
					contentValues.put("isTop", 1);
				} else {
					contentValues.put("isTop", 0);
				}
				if (conversation.isAllowRecive()) {
					contentValues.put("isAllow", 1);
				} else {
					contentValues.put("isAllow", 0);
				}
				contentValues.put("mtime", conversation.getTime());
				db.update("message_conversation", contentValues, "id=?",
						new String[] { conversation.getId() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Updates the conversation row and then inserts its last message as a new msg row, both in one
	 * transaction. The last message must be non-null. Otherwise initMessageContentValues throws,
	 * the catch swallows it and the row update is rolled back as well.
	 */
	public synchronized void updataConversation(Conversation conversation) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", conversation.getId());
			contentValues.put("name", conversation.getName());
			contentValues.put("icon", conversation.getIcon());
			contentValues.put("unReadCount", conversation.getUnReadCount());
			if (conversation.isGroup()) {
				contentValues.put("isGroup", 1);
			} else {
				contentValues.put("isGroup", 0);
			}
			if (conversation.isTop()) {
				contentValues.put("isTop", 1);
			} else {
				contentValues.put("isTop", 0);
			}
			if (conversation.isAllowRecive()) {
				contentValues.put("isAllow", 1);
			} else {
				contentValues.put("isAllow", 0);
			}
			contentValues.put("mtime", conversation.getTime());
			db.update("message_conversation", contentValues, "id=?",
					new String[] { conversation.getId() });
			IMMessageBean imMessageBean = conversation.getLastMessageBean();
			contentValues = initMessageContentValues(imMessageBean);
			long id = db.insert("msg", "", contentValues);
			System.out.println("CreateId:" + id);
			imMessageBean.setId(id);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
	}

	/**
	 * Does the same row update as updataConversation but inserts no msg row, so it also works when
	 * the conversation has no last message.
	 */
	public synchronized void updataConversationWithoutMessage(
			Conversation conversation) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", conversation.getId());
			contentValues.put("name", conversation.getName());
			contentValues.put("icon", conversation.getIcon());
			contentValues.put("unReadCount", conversation.getUnReadCount());
			if (conversation.isGroup()) {
				contentValues.put("isGroup", 1);
			} else {
				contentValues.put("isGroup", 0);
			}
			if (conversation.isTop()) {
				contentValues.put("isTop", 1);
			} else {
				contentValues.put("isTop", 0);
			}
			if (conversation.isAllowRecive()) {
				contentValues.put("isAllow", 1);
			} else {
				contentValues.put("isAllow", 0);
			}
			contentValues.put("mtime", conversation.getTime());
			db.update("message_conversation", contentValues, "id=?",
					new String[] { conversation.getId() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
	}

	/**
	 * Removes each conversation's row together with all of its msg rows inside one transaction, so
	 * a failure rolls back every delete in the batch.
	 */
	public synchronized void deleteConversations(
			List<Conversation> listConversation) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			for (Conversation conversation : listConversation) {
				db.delete("message_conversation", "id=?",
						new String[] { conversation.getId() });
				db.delete("msg", "conversationId=?",
						new String[] { conversation.getId() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public synchronized void deleteConversation(String id) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("message_conversation", "id=?", new String[] { id });
			db.delete("msg", "conversationId=?", new String[] { id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
	}

	/**
	 * Clears both tables, msg and message_conversation, in one transaction. An exception rolls
	 * back both deletes.
	 */
	public synchronized void deleteAllConversation() {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("msg", null, null);
			db.delete("message_conversation", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
			db.close();
			getDbHelper().close();
		}
	}
}
