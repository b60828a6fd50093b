package com.cloud.addressbook.im.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.im.bean.FileIdBean;
import com.cloud.addressbook.im.bean.SentsConfigBean;
import com.cloud.addressbook.im.bean.User;
import com.cloud.addressbook.util.CheckUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.common.im.bean.Conversation;
import com.common.im.bean.CustomerBean;
import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMGroupTypeMessage;
import com.common.im.bean.IMImageMessageBean;
import com.common.im.bean.IMLocatinBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMSuperMessageBean;
import com.common.im.bean.IMSystemMessageBean;
import com.common.im.bean.IMTextMessageBean;
import com.common.im.bean.IMVoiceMessageBean;
import com.common.im.dao.ConversationDao;
import com.common.im.dao.CustomerDao;
import com.common.im.dao.MessageDao;
import com.common.im.inter.IMMessageCallBack;
import com.common.im.inter.LoginCallBack;
import com.common.link.manager.IMChat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManager {
	/**
	 * Handler message codes: a received batch, or a status change that should refresh the
	 * listeners.
	 */
	private final static int MESSAGE_RECIVE_TAG = 1;
	private final static int MESSAGE_STATS_CHANGE_TAG = 2;
	private static Hashtable<String, Conversation> hashtableConversation;
	private static Application mApplication;
	private static IMManager imCacheManager;
	private LinkedList<MessageReciveChangeCallBack> mRecivieList;
	private LinkedList<MessageStatusChangeCallBack> mStatuslist;
	private Hashtable<String, CustomerBean> customerTable;
	private FinalHttp mFinalHttp;
	private SentsConfigBean mSentsConfigBean;
	private MessageHandler mMessageHandler;
	private ArrayList<Conversation> mConversations;
	private ArrayList<IMMessageBean> mImMessageBeans;
	private String mMyId;
	private String mCurrentConversationId;
	private int unReadMessage;
	/**
	 * The lazy singleton has no locking, so the first call is expected to come from one thread.
	 * The constructor registers this instance as IMChat's message callback.
	 */
	public static IMManager getInstance() {
		if (imCacheManager == null) {
			imCacheManager = new IMManager();
		}
		return imCacheManager;
	}

	public int getUnReadMessage() {
		return unReadMessage;
	}

	/**
	 * Saves the server settings for later runs and points IMChat at the message server. The
	 * picture server settings are used only for uploads.
	 */
	public void setSentsConfigBean(SentsConfigBean sentsConfigBean) {
		mSentsConfigBean = sentsConfigBean;
		SharedPrefrenceUtil.getInstance().setString("newsip",
				sentsConfigBean.getNewsip());
		SharedPrefrenceUtil.getInstance().setString("pictureIp",
				sentsConfigBean.getPictureIp());
		SharedPrefrenceUtil.getInstance().setInt("newsport",
				sentsConfigBean.getNewsport());
		SharedPrefrenceUtil.getInstance().setInt("picturePort",
				sentsConfigBean.getPicturePort());

		IMChat.getInstance().setIP(sentsConfigBean.getNewsip());
		IMChat.getInstance().setPort(sentsConfigBean.getNewsport());

	}

	public void setMyId(String id) {
		mMyId = id;
	}

	/**
	 * Listeners are called in the order they were registered. These calls come from the handler
	 * thread, but the add and remove methods are not synchronized.
	 */
	private synchronized void callMessageBack(IMMessageBean imMessageBean) {
		for (int i = 0; i < mRecivieList.size(); i++) {
			mRecivieList.get(i).messageRecive(imMessageBean);
		}
	}

	public synchronized void removeConversationById(String id) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		conversationDao.deleteConversation(id);
		if (hashtableConversation != null) {
			Conversation conversation = hashtableConversation.get(id);
			if (conversation != null) {
				// Subtract this conversation's unread count from the total before removing it, so
				// the total keeps matching the remaining conversations.
				unReadMessage = unReadMessage - conversation.getUnReadCount();
				hashtableConversation.remove(id);
				conversation.getImMessageBeans().clear();
				mConversations.remove(conversation);
			}
		}

		messageStatusChange();
	}

    private void removeConversation(String id){
        ConversationDao conversationDao = new ConversationDao(mApplication);
        conversationDao.deleteConversation(id);
    }
	private void removeConversationCache(String id) {

		if (hashtableConversation != null) {
			Conversation conversation = hashtableConversation.get(id);
			hashtableConversation.remove(id);
			if (mConversations != null) {
				mConversations.remove(conversation);
			}
		}
	}

	/**
	 * The returned list is built from the table once and then kept in step by putConversation and
	 * the delete methods. The unread total is recounted from the table on every call, which
	 * corrects any drift in the running total.
	 */
	public synchronized List<Conversation> getConversation() {
		Collection<Conversation> collection = getConversationTable().values();
		if (mConversations == null) {
			mConversations = new ArrayList<Conversation>(collection);
		}
		// Reset before summing; for example, conversations with 2 and 3 unread give a total of 5.
		unReadMessage = 0;
		for (Conversation conversation : collection) {
			unReadMessage = unReadMessage + conversation.getUnReadCount();
		}
		return mConversations;
	}

	private synchronized void messageStatusChange() {
		for (int i = 0; i < mStatuslist.size(); i++) {
			mStatuslist.get(i).messageStatusChange();
		}
	}

	public Hashtable<String, CustomerBean> getCustomerBeans() {
		if (customerTable == null) {
			CustomerDao customerDao = new CustomerDao(mApplication);
			customerTable = customerDao.getAllCustomer();
		}
		return customerTable;
	}

	/**
	 * 使用静态变量存在内存泄露问题，在app销毁时一定要回收IM单例对象
	 */
	private IMManager() {
		mApplication = AddressBookApplication.getApplication();
		mRecivieList = new LinkedList<MessageReciveChangeCallBack>();
		mStatuslist = new LinkedList<MessageStatusChangeCallBack>();
		mFinalHttp = new FinalHttp(mApplication);
		mMessageHandler = new MessageHandler();
		IMChat.getInstance().setIMMessageCallBack(new IMMessageCallBack() {
			@Override
			public void messageReciveCallBack(List<IMMessageBean> imMessageBeans) {
				// This runs on the thread that delivers the IMChat callback. Only the database
				// side of group removals is done here; the in-memory cache is changed later on the
				// handler thread, so the two briefly disagree.
				Message message = mMessageHandler.obtainMessage();
                for (IMMessageBean imMessageBean : imMessageBeans){
                    if (imMessageBean.isGroupMessage()){
                        if (imMessageBean.getGroupType() != 0){
                            // The cast assumes every group message with a non-zero group type is
                            // an IMGroupTypeMessage; any other subclass with that flag throws
                            // ClassCastException on the connection callback thread.
                            IMGroupTypeMessage imGroupTypeMessage = (IMGroupTypeMessage) imMessageBean;
                            // Group type 3 removes the conversation row here; the matching cache
                            // removal happens in MessageHandler when the same list is dispatched.
                            if (imGroupTypeMessage.getGroupType() == 3){
                                //删除会话
                                removeConversation(imGroupTypeMessage.getConversationId());
                            }else if (imGroupTypeMessage.getGroupType() == 2){
                                //是否开了T人

                                String extra = imMessageBean.getExtra();
                                try {
                                    JSONObject jsonObject = new JSONObject(extra);
                                    if (jsonObject.has("user")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("user");
                                        for (int i=0;i<jsonArray.length();i++){
                                            JSONObject resolve = jsonArray.getJSONObject(i);
                                            String id = resolve.getString("id");
                                            // The user array lists members affected by a type-2
                                            // notice; if it contains mMyId, this user's
                                            // conversation row is deleted. Malformed extra JSON is
                                            // ignored and the message still goes to the handler.
                                            if (id.equals(mMyId)){
                                                ConversationDao conversationDao = new ConversationDao(mApplication);
                                                conversationDao.deleteConversation(imGroupTypeMessage.getConversationId());
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }

                        }

                    }
                }
				// The whole received batch goes to the handler as one message, so cache updates
				// and listener calls happen in order on the handler's thread.
				message.what = MESSAGE_RECIVE_TAG;
				message.obj = imMessageBeans;
				mMessageHandler.sendMessage(message);
			}

			@Override
			public void mesageSendStatusCallBack(IMMessageBean imMessageBean) {
				Message message = mMessageHandler.obtainMessage();
				message.what = MESSAGE_STATS_CHANGE_TAG;
				message.obj = imMessageBean;
				// The status change is written to the database before the handler notifies
				// listeners, so listeners reading from the database see the new status.
				MessageDao messageDao = new MessageDao(mApplication);
				messageDao.updataMessages(imMessageBean);
				mMessageHandler.sendMessage(message);
			}
		});
	}

	/**
	 * The table is loaded lazily from IMChat once; after that this cache is the source of truth
	 * until clearAllCallBack sets it to null.
	 */
	private synchronized Hashtable<String, Conversation> getConversationTable() {
		if (hashtableConversation == null) {
			hashtableConversation = IMChat.getInstance().getAllConversation();
		}
		return hashtableConversation;
	}

	public synchronized Conversation getConversationById(String id) {
		Conversation conversation = null;
		getConversationTable();
		if (hashtableConversation != null) {
			conversation = hashtableConversation.get(id);
		}
		return conversation;
	}

	public synchronized void updataConversation(Conversation conversation) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		conversationDao.updataConversation(conversation);
	}

	/**
	 * Replaces the list for the open screen with a copy of the cached messages and records which
	 * conversation is open, so addNewMessageInCache can append live messages to it.
	 */
	public synchronized List<IMMessageBean> getIMMessageByConversationId(String conversationId) {
		mImMessageBeans = new ArrayList<IMMessageBean>();
		mCurrentConversationId = conversationId;
		List<IMMessageBean> list = getIMMessageList(conversationId);
		mImMessageBeans.addAll(list);
		return mImMessageBeans;
	}

	public synchronized void updataConversationWithOutMessage(Conversation conversation) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		conversationDao.updataConversationWithoutMessage(conversation);
		messageStatusChange();
	}

	/**
	 * Reads hashtableConversation directly, so the table must already be loaded, which
	 * getConversation or getConversationById does. An unknown id gets a new empty list that is not
	 * stored.
	 */
	private synchronized List<IMMessageBean> getIMMessageList(String conversationId) {
		List<IMMessageBean> list = null;
		Conversation conversation = hashtableConversation.get(conversationId);
		if (conversation != null) {
			list = conversation.getImMessageBeans();
			if (list == null) {
				list = new ArrayList<IMMessageBean>();
				conversation.setImMessageBeans(list);
			}
		} else {
			list = new ArrayList<IMMessageBean>();
		}
		return list;
	}

	/**
	 * Stamps the send time and recipient on the bean and starts the JSON payload with color and
	 * type; each sender adds its own fields.
	 */
	private JsonObject initBaseMessage(IMMessageBean imMessageBean, String to) {
		long time = System.currentTimeMillis();
		imMessageBean.setMTime(time);
		imMessageBean.setTo(to);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("color", imMessageBean.getColor());
		jsonObject.addProperty("type", imMessageBean.getType());

		return jsonObject;
	}

	private void initSendMessage() {

		// Fills the upload server settings from preferences when setSentsConfigBean has not been
		// called in this process; they were saved there by an earlier call.
		if (mSentsConfigBean == null) {
			mSentsConfigBean = new SentsConfigBean();
			mSentsConfigBean.setNewsip(SharedPrefrenceUtil.getInstance()
					.getString("newsip"));
			mSentsConfigBean.setPictureIp(SharedPrefrenceUtil.getInstance()
					.getString("pictureIp"));

			mSentsConfigBean.setNewsport(SharedPrefrenceUtil.getInstance()
					.getInt("newsport"));

			mSentsConfigBean.setPicturePort(SharedPrefrenceUtil.getInstance()
					.getInt("picturePort"));
		}
	}

	/**
	 * Types 0 and 1 are both sent as text. An unknown type is ignored. Each case casts to its bean
	 * class, so the type must match the bean's class.
	 */
	public void sendMessage(IMMessageBean imMessageBean) {
		switch (imMessageBean.getType()) {
		case 0:
			sendText((IMTextMessageBean) imMessageBean);
			break;
		case 1:
			sendText((IMTextMessageBean) imMessageBean);
			break;
		case 2:
			sendImageMessage((IMImageMessageBean) imMessageBean);
			break;
		case 3:
			sendVoiceMessage((IMVoiceMessageBean) imMessageBean);
			break;
		case 4:
			sendCardMessage((IMCardMessageBean) imMessageBean);
			break;

		case 5:
			sendLocationMessage((IMLocatinBean) imMessageBean);
			break;
		case 6:
			sendSuperMan((IMSuperMessageBean) imMessageBean);

		}
	}

	/**
	 * Here the message is cached and listeners are notified before content is set, so the cached
	 * bean has no content until just before it is sent.
	 */
	private void sendSuperMan(IMSuperMessageBean imMessageBean) {
		JsonObject jsonObject = initBaseMessage(imMessageBean, imMessageBean.getTo());
		addMessageForCache(imMessageBean);
		sendMessageStats(imMessageBean);

		jsonObject.addProperty("content", imMessageBean.getText());
		jsonObject.addProperty("uid", imMessageBean.getUid());
		imMessageBean.setContent(jsonObject.toString());
		IMChat.getInstance().sendMessage(imMessageBean);

	}

	private void sendText(IMTextMessageBean imMessageBean) {
		JsonObject jsonObject = initBaseMessage(imMessageBean, imMessageBean.getTo());
		jsonObject.addProperty("text", imMessageBean.getText());
		imMessageBean.setContent(jsonObject.toString());
		addMessageForCache(imMessageBean);

		sendMessageStats(imMessageBean);

		IMChat.getInstance().sendMessage(imMessageBean);
	}

	/**
	 * Removes both the conversation row and its messages, unlike removeConversationById, which
	 * leaves the message rows.
	 */
	public synchronized void deleteConversation(String conversationId) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		conversationDao.deleteConversation(conversationId);
		MessageDao messageDao = new MessageDao(mApplication);
		messageDao.deleteMessagesByConversation(conversationId);
		if (hashtableConversation != null) {
			Conversation conversation = hashtableConversation.get(conversationId);
			if (conversation != null) {
				mConversations.remove(conversation);
				hashtableConversation.remove(conversationId);
				conversation.getImMessageBeans().clear();
			}

		}
	}

	/**
	 * Clears the open screen's list whichever conversation is open, then saves the conversation
	 * with no last message.
	 */
	public synchronized void clearConversationMessageData(String conversationId) {
		MessageDao messageDao = new MessageDao(mApplication);
		messageDao.deleteMessagesByConversation(conversationId);
		if (hashtableConversation != null) {
			if (mImMessageBeans != null) {
				mImMessageBeans.clear();
			}
			ConversationDao conversationDao = new ConversationDao(mApplication);
			Conversation conversation = hashtableConversation.get(conversationId);
			if (conversation != null) {

				conversation.setLastMessageBean(null);
				conversationDao.updataConversation(conversation);
				List<IMMessageBean> imMessageBeans = conversation.getImMessageBeans();
				imMessageBeans.clear();
			}
		}
	}

	/**
	 * Assumes the table and the shared list are already loaded; on a fresh instance mConversations
	 * is null here.
	 */
	public synchronized void deleteConversation(Conversation conversation) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		mConversations.remove(conversation);
		conversationDao.deleteConversation(conversation.getId());
		hashtableConversation.remove(conversation.getId());
		conversation.getImMessageBeans().clear();
	}

	/**
	 * Only the image bounds are decoded, giving width and height without loading the pixels. The
	 * message is cached and shown before the upload; the network send happens after a two-step
	 * upload: first get a file id from /dir/assign, then post the file to publicUrl/fid.
	 */
	private void sendImageMessage(final IMImageMessageBean messageBean) {

		initSendMessage();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(messageBean.getUrl(),
				options);
		messageBean.setType(2);

		messageBean.setRecive(false);

		final JsonObject jsonObject = initBaseMessage(messageBean, messageBean.getTo());

		addMessageForCache(messageBean);

		sendMessageStats(messageBean);

		mFinalHttp.post("http://" + mSentsConfigBean.getPictureIp() + ":"
				+ mSentsConfigBean.getPicturePort() + "/dir/assign",
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = new Gson();
						AjaxParams ajaxParams = new AjaxParams();
						final FileIdBean fileIdBean = gson.fromJson(t,
								FileIdBean.class);
						File file = new File(messageBean.getUrl());
						try {
							// A missing file is ignored here, and the upload still goes ahead
							// without the file part.
							ajaxParams.put("uploadfile", file);
						} catch (FileNotFoundException e) {
						}
						mFinalHttp.post("http://" + fileIdBean.getPublicUrl()
								+ "/" + fileIdBean.getFid(), ajaxParams,
								new AjaxCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										JSONObject jsonObject2 = null;
										try {
											jsonObject2 = new JSONObject(t);
										} catch (JSONException e) {
											return;
										}
										try {
											// Without fileUrl in the reply, status 1 is set and
											// listeners are refreshed. A reply that is not valid
											// JSON returns with no status change.
											if (jsonObject2.has("fileUrl")) {
												String fileUrl = jsonObject2
														.getString("fileUrl");
												// fid carries the local file path for images, while
												// voice messages send the server fid.
												jsonObject.addProperty("fid",
														messageBean.getUrl());
												jsonObject.addProperty("type",
														2);
												jsonObject.addProperty("w", ""
														+ options.outWidth);
												jsonObject.addProperty("h", ""
														+ options.outHeight);

												jsonObject.addProperty("color",
														messageBean.getColor());
												jsonObject.addProperty("url",
														fileUrl);
												messageBean.setContent(jsonObject
														.toString());
												IMChat.getInstance()
														.sendMessage(
																messageBean);
											} else {
												messageBean
														.setStatus(1);
												messageStatusChange();
											}
										} catch (JSONException e) {
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}

								});

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * initSendMessage and initBaseMessage are called only for their effects; the new time and
	 * recipient are stamped, and the content set by the first send is sent again as it is.
	 */
	public void resendMessage(IMMessageBean messageBean, String conversationId) {
		initSendMessage();
		initBaseMessage(messageBean, conversationId);
		addMessageForCache(messageBean);
		sendMessageStats(messageBean);
		IMChat.getInstance().sendMessage(messageBean);
	}

	/**
	 * Follows the same two-step upload as images. When fileUrl is missing, the message is not sent
	 * and no status is set.
	 */
	private void sendVoiceMessage(final IMVoiceMessageBean imVoiceMessageBean) {

		initSendMessage();
		final JsonObject jsonObject = initBaseMessage(imVoiceMessageBean, imVoiceMessageBean.getTo());
		imVoiceMessageBean.setRecive(false);

		addMessageForCache(imVoiceMessageBean);

		sendMessageStats(imVoiceMessageBean);

		mFinalHttp.post("http://" + mSentsConfigBean.getPictureIp() + ":"
				+ mSentsConfigBean.getPicturePort() + "/dir/assign",
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						Gson gson = new Gson();
						AjaxParams ajaxParams = new AjaxParams();
						final FileIdBean fileIdBean = gson.fromJson(t,
								FileIdBean.class);
						File file = new File(imVoiceMessageBean.getUrl());
						try {
							ajaxParams.put("uploadfile", file);
						} catch (FileNotFoundException e) {
						}
						mFinalHttp.post("http://" + fileIdBean.getPublicUrl()
								+ "/" + fileIdBean.getFid(), ajaxParams,
								new AjaxCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										JSONObject jsonObject2 = null;
										try {
											jsonObject2 = new JSONObject(t);
										} catch (JSONException e) {
											return;
										}
										try {
											// time is the bean's own getTime value, kept separate
											// from the send timestamp set in initBaseMessage.
											if (jsonObject2.has("fileUrl")) {
												String fileUrl = jsonObject2
														.getString("fileUrl");
												jsonObject.addProperty("fid",
														fileIdBean.getFid());
												jsonObject.addProperty("type",
														3);

												jsonObject.addProperty("url",
														fileUrl);
												jsonObject
														.addProperty(
																"time",
																imVoiceMessageBean
																		.getTime());
												jsonObject
														.addProperty(
																"color",
																imVoiceMessageBean
																		.getColor());
												imVoiceMessageBean
														.setContent(jsonObject
																.toString());
												IMChat.getInstance()
														.sendMessage(
																imVoiceMessageBean);

											}
										} catch (JSONException e) {
										}
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}

								});
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	private void sendLocationMessage(IMLocatinBean messageBean) {
		// Type is forced to 5 to match the sendMessage dispatch. The payload type is also set to 5
		// explicitly.
		messageBean.setType(5);
		JsonObject jsonObject = initBaseMessage(messageBean, messageBean.getTo());
		messageBean.setRecive(false);
		jsonObject.addProperty("longitude", messageBean.getLongitude());
		jsonObject.addProperty("latitude", messageBean.getLatitude());
		jsonObject.addProperty("type", 5);
		jsonObject.addProperty("address", messageBean.getAddress());
		jsonObject.addProperty("color", messageBean.getColor());

		messageBean.setContent(jsonObject.toString());
		addMessageForCache(messageBean);
		sendMessageStats(messageBean);

		IMChat.getInstance().sendMessage(messageBean);

	}

	private void sendCardMessage(IMCardMessageBean messageBean) {
		messageBean.setType(4);

		JsonObject jsonObject = initBaseMessage(messageBean, messageBean.getTo());
		// For card messages the conversation id is set before caching; addMessageForCache sets it
		// to getTo again anyway.
		messageBean.setConversationId(messageBean.getTo());
		messageBean.setRecive(false);
		jsonObject.addProperty("mobileTel", messageBean.getMobileTel());
		jsonObject.addProperty("cardHeadImage", messageBean.getCardHeadImage());
		jsonObject.addProperty("contactId", messageBean.getContactId());
		jsonObject.addProperty("userName", messageBean.getUserName());
		jsonObject.addProperty("userId", messageBean.getUserId());
		jsonObject.addProperty("color", messageBean.getColor());
		jsonObject.addProperty("cardIconColor", messageBean.getCardIconColor());
		jsonObject.addProperty("cid", messageBean.getCid());
		messageBean.setContent(jsonObject.toString());
		addMessageForCache(messageBean);
		sendMessageStats(messageBean);
		IMChat.getInstance().sendMessage(messageBean);

	}

	/**
	 * Does nothing until the conversation table has been loaded, and does nothing for an id
	 * already present. New conversations start with no unread messages.
	 */
	public synchronized void createConversation(Conversation conversation) {

		if (hashtableConversation != null) {
			if (!hashtableConversation.containsKey(conversation.getId())) {

				ConversationDao conversationDao = new ConversationDao(mApplication);
				conversation.setUnReadCount(0);
				conversation.setTime(System.currentTimeMillis());
				conversationDao.saveConversation(conversation);
				putConversation(conversation);
			}
		}
	}

	public void startPullMessage() {
		IMChat.getInstance().pullMessage(true);
	}

	/**
	 * 处理接收到的消息，同时保存在缓存
	 * 
	 * @param imMessageBean
	 */
	private void addMessageForCache(IMMessageBean imMessageBean) {

		String id = null;
		String conversationName = null;
		String conversationIcon = null;
		Conversation conversation = null;
		// Sets the conversation id by direction. For received group messages the id, name and icon
		// come from extra.group, and a missing or malformed group object leaves the id null. For
		// other received messages the sender is the conversation. For outgoing messages the
		// recipient is the conversation.
		if (imMessageBean.isRecive()) {

			if (imMessageBean.isGroupMessage()) {
				String groupExtra = imMessageBean.getExtra();
				try {
					JSONObject jsonObject = new JSONObject(groupExtra);
					if (jsonObject.has("group")) {
						JSONObject groupObj = jsonObject.getJSONObject("group");
						if (groupObj.has("id")) {
							id = groupObj.getString("id");
						}
						if (groupObj.has("name")) {
							conversationName = groupObj.getString("name");
						}
						if (groupObj.has("icon")) {
							conversationIcon = groupObj.getString("icon");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				id = imMessageBean.getFrom();
				conversationName = imMessageBean.getName();
				conversationIcon = imMessageBean.getIcon();
			}
		} else {
			conversationName = imMessageBean.getName();
			conversationIcon = imMessageBean.getConversationIcon();
			id = imMessageBean.getTo();
		}
		// getConversationById also loads the conversation table from IMChat on first use, so the
		// lookup works before getConversation has been called.
		conversation = getConversationById(id);
		imMessageBean.setConversationId(id);
		ConversationDao conversationDao = new ConversationDao(mApplication);

		if (conversation == null) {
			conversation = new Conversation();
			conversation.setId(id);
			conversation.setName(conversationName);
			conversation.setIcon(conversationIcon);
			initNewConversationData(conversation, imMessageBean);
			conversationDao.saveConversation(conversation);
		} else {
			// Only received messages with an icon replace a known conversation's icon. The name is
			// always overwritten, even with null.
			if (conversationIcon != null && imMessageBean.isRecive()) {
				conversation.setIcon(conversationIcon);
			}

			conversation.setName(conversationName);
			initNewConversationData(conversation, imMessageBean);
			conversationDao.updataConversation(conversation);
		}
		// putConversation keeps an existing entry, so a conversation is never added to the
		// hashtable or the shared list twice.
		putConversation(conversation);
		addNewMessageInCache(conversation);
	}

	public void sendMessageStats(IMMessageBean imMessageBean) {
		Message message = mMessageHandler.obtainMessage();
		message.what = MESSAGE_STATS_CHANGE_TAG;
		message.obj = imMessageBean;
		mMessageHandler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		MessageHandler() {
			super(Looper.getMainLooper());// 退出登录后单例在登录解析的后台线程中重建
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The base Handler runs first and then the switch reacts to the message, so both
			// happen for every message.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MESSAGE_RECIVE_TAG:
				List<IMMessageBean> imMessageBeans = (List<IMMessageBean>) msg.obj;
				// Each message that is counted also goes through addMessageForCache, which raises
				// its conversation's own unread count by one when isRecive is true, so the total
				// and the per-conversation counts grow together.
				for (IMMessageBean imMessageBean : imMessageBeans) {
                    // Group notices with a non-zero group type, other than type-1 messages, are
                    // handled here; type-1 messages always go to the system-message branch below,
                    // even when flagged as group messages.
                    if (imMessageBean.isGroupMessage() && imMessageBean.getGroupType() != 0 && imMessageBean.getType() != 1) {
                        IMGroupTypeMessage messageBean = (IMGroupTypeMessage) imMessageBean;
                        if (messageBean.getGroupType() == 3) {
                            //删除会话
                            removeConversationCache(messageBean.getConversationId());
                        } else if (messageBean.getGroupType() == 2) {
                            //是否开了T人

                            String extra = imMessageBean.getExtra();
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                if (jsonObject.has("user")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("user");
                                    boolean t = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject resolve = jsonArray.getJSONObject(i);
                                        String id = resolve.getString("id");
                                        if (id.equals(mMyId)) {
                                            t = true;
                                            break;
                                        }
                                    }
                                    // When this user is among the affected members, the cached
                                    // conversation is dropped, listeners are told, and the break
                                    // leaves the whole for loop, so any messages after this one in
                                    // the same batch are neither cached nor reported.
                                    if (t) {
                                        removeConversationCache(messageBean.getConversationId());
                                        callMessageBack(imMessageBean);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                            }
                            // Type-2 notices that do not name this user still raise the unread
                            // total but are never added to the cache.
                            unReadMessage++;

                        } else {
                            addMessageForCache(imMessageBean);
                            unReadMessage++;
                        }
                    }else {
                        if (imMessageBean.getType() == 1) {
                            IMSystemMessageBean imSystemMessageBean = (IMSystemMessageBean) imMessageBean;
                            // System type 2 is neither counted nor cached, but it is still passed
                            // to receive listeners below; only system type 1 is counted and
                            // cached.
                            if (imSystemMessageBean.getSystemType() == 2) {


                            } else if (imSystemMessageBean.getSystemType() == 1) {
                                unReadMessage++;
                                addMessageForCache(imMessageBean);
                            }
                        } else {
                            unReadMessage++;
                            addMessageForCache(imMessageBean);
                        }
                    }
					// Every message that reaches this point is reported to receive listeners,
					// including group type 3 notices that were only removed from the cache.
					callMessageBack(imMessageBean);
				}
				break;
			case MESSAGE_STATS_CHANGE_TAG:
				messageStatusChange();
				break;
			}

		}
	}

	public List<IMMessageBean> searchMoreMessage(long offset, int limit,
			String conversationId) {
		MessageDao messageDao = new MessageDao(mApplication);
		List<IMMessageBean> imMessageBeans = messageDao.getMessageListByConversationId(conversationId, offset+"", limit);
		return imMessageBeans;
	}

	public void reconnect() {
		IMChat.getInstance().reConnect();
	}

	public void reconnect(String uid, String token) {
		IMChat.getInstance().reConnect(mSentsConfigBean.getNewsip(),
				mSentsConfigBean.getNewsport(), uid, token);
	}

	private synchronized void putConversation(Conversation conversation) {
		if (hashtableConversation == null) {
			hashtableConversation = new Hashtable<String, Conversation>();
		}
		if (!hashtableConversation.containsKey(conversation.getId())) {
			hashtableConversation.put(conversation.getId(), conversation);
			if (mConversations != null) {
				mConversations.add(conversation);
			}
		}

	}

	private void initNewConversationData(Conversation conversation,
			IMMessageBean imMessageBean) {

		conversation.setLastMessageBean(imMessageBean);
		conversation.setGroup(imMessageBean.isGroupMessage());
		conversation.setTime(imMessageBean.getMTime());
		if (imMessageBean.isRecive()) {
			conversation.setUnReadCount(conversation.getUnReadCount() + 1);
		}
	}

	/**
	 * With a null conversation, only the update call after the if block runs, and it is passed
	 * null.
	 */
	public void resetConversationUnReadCount(Conversation conversation) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		if (conversation != null) {
			unReadMessage = unReadMessage - conversation.getUnReadCount();
			conversation.setUnReadCount(0);
			conversationDao.updataConversationWithoutMessage(conversation);
		}
		conversationDao.updataConversationWithoutMessage(conversation);
		messageStatusChange();
	}

	/**
	 * Subtract the old count before zeroing it so the running total stays correct. Listeners are
	 * notified even when the id is unknown.
	 */
	public void resetConversationUnReadCount(String id) {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		if (hashtableConversation != null) {
			Conversation conversation = hashtableConversation.get(id);
			if (conversation != null) {
				unReadMessage = unReadMessage - conversation.getUnReadCount();
				conversation.setUnReadCount(0);
				conversationDao.updataConversationWithoutMessage(conversation);
			}
		}
		messageStatusChange();
	}

	/**
	 * Keeps at most 20 messages per conversation in memory. At 20 or more the oldest is dropped
	 * before the newest is appended. For example, a full list of 20 stays at 20 after a new
	 * message.
	 */
	public synchronized void addNewMessageInCache(Conversation conversation) {
		List<IMMessageBean> list = conversation.getImMessageBeans();
		if (list != null) {
			if (list.size() >= 20) {
				list.remove(0);
			}
			list.add(list.size(), conversation.getLastMessageBean());
		} else {
			list = new ArrayList<IMMessageBean>();
			conversation.setImMessageBeans(list);
			list.add(conversation.getLastMessageBean());
		}
		// mImMessageBeans is the list handed to the open conversation screen; it grows only for
		// that conversation and is not trimmed.
		if (mImMessageBeans != null
				&& conversation.getId().equals(mCurrentConversationId)) {
			mImMessageBeans.add(mImMessageBeans.size(),
					conversation.getLastMessageBean());
		}

	}

	public void addMessageStatusCallBack(MessageStatusChangeCallBack messageStatusChangeCallBack) {
		mStatuslist.add(messageStatusChangeCallBack);
	}

	public void addMessageMessageReciveCallBack(MessageReciveChangeCallBack messageReciveChangeCallBack) {
		mRecivieList.add(messageReciveChangeCallBack);
	}

	public void removeStatusMessageCallBack(MessageStatusChangeCallBack messageStatusChangeCallBack) {
		mStatuslist.remove(messageStatusChangeCallBack);
	}

	public void removeReciveMessageCallBack(MessageReciveChangeCallBack messageReciveChangeCallBack) {
		mRecivieList.remove(messageReciveChangeCallBack);
	}

	public void deleteAllConversationMsg() {
		ConversationDao conversationDao = new ConversationDao(mApplication);
		conversationDao.deleteAllConversation();
	}

	/**
	 * Clears listeners and caches and drops the singleton, so the next getInstance builds a new
	 * manager. Building it registers a new IMChat callback.
	 */
	public void clearAllCallBack() {
		if (mStatuslist != null) {
			mStatuslist.clear();
		}

		if (mRecivieList != null) {
			mRecivieList.clear();
		}

        unReadMessage = 0;
        if (hashtableConversation !=null){
            hashtableConversation.clear();
        }
        mConversations = null;
        if (mImMessageBeans != null){
            mImMessageBeans.clear();
        }
        // Nulling the table makes the next access reload it from IMChat.
        hashtableConversation = null;
        imCacheManager = null;

	}

	public void logoutIMConnection() {
		IMChat.getInstance().logout();
		clearAllCallBack();

	}

	public void stopIMConnection() {
		IMChat.getInstance().serviceStop();
		clearAllCallBack();

	}

    /**
     * An empty conversation id does nothing. Null users in the array are skipped. The message is
     * cached locally and listeners are notified, but nothing is sent to the server.
     */
    public void insertGroupSystemMessage(String content,int groupType,String conversationId,String conversationName,String conversationIcon,boolean isGroup,User...user){
        if (!TextUtils.isEmpty(conversationId)){
            IMGroupTypeMessage imGroupTypeMessage = new IMGroupTypeMessage();
            imGroupTypeMessage.setConversationId(conversationId);
            imGroupTypeMessage.setTo(conversationId);
            imGroupTypeMessage.setGroupMessage(isGroup);
            imGroupTypeMessage.setMTime(System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type",groupType);
                if (user != null && user.length != 0){
                    JSONArray t = new JSONArray();
                    for(int i=0;i<user.length;i++){
                        JSONObject jsonObject1 = new JSONObject();
                        User user1 = user[i];
                        if (user1 != null){
                            jsonObject1.put("id",user1.getId());
                            jsonObject1.put("name",user1.getUsername());
                            t.put(jsonObject1);
                        }
                    }
                    jsonObject.put("user",t);
                }
                imGroupTypeMessage.setExtra(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String userName = SharedPrefrenceUtil.getInstance().getString("user_name");
            userName = CheckUtil.checkNull(userName);
            imGroupTypeMessage.setName(userName);
            imGroupTypeMessage.setConversationId(conversationId);
            ConversationDao conversationDao = new ConversationDao(mApplication);
            Conversation conversation = getConversationById(imGroupTypeMessage.getTo());
            imGroupTypeMessage.setGroupTypeContent(content);
            imGroupTypeMessage.setGroupType(groupType);
            if (conversation == null) {
                conversation = new Conversation();
                // Here the conversation data is filled before the id is set, unlike
                // addMessageForCache; the result is the same because initNewConversationData does
                // not use the id.
                initNewConversationData(conversation, imGroupTypeMessage);
                conversation.setId(imGroupTypeMessage.getTo());
                conversation.setName(conversationName);
                conversation.setIcon(conversationIcon);
                conversationDao.saveConversation(conversation);
                putConversation(conversation);
            } else {
                initNewConversationData(conversation, imGroupTypeMessage);
                conversation.setName(conversationName);
                conversation.setIcon(conversationIcon);
                conversationDao.updataConversation(conversation);
            }
            addNewMessageInCache(conversation);
            messageStatusChange();
        }
    }

	public void loginIMService(String userId,String cookie,LoginCallBack loginCallBack){
		IMChat.getInstance().login(userId,cookie,loginCallBack);
	}

	public void removeLoginCallback(){
		IMChat.getInstance().removeLoginCallBack();
	}
	
	private class ChatNameChangeBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}
}
