/*
 * Singleton front end for chat. It reads and writes conversations and messages by building a new
 * DAO on the stored Application for each call, and it drives BackService with intents to log in,
 * reconnect, pull and stop. Outgoing messages go straight to the running BackService instance.
 * Send-status and received-message events arrive through the MessageCallback methods and are
 * passed to the one registered IMMessageCallBack. init(Application) must run before any DAO or
 * intent method, because each of them uses mApplication.
 */
package com.common.link.manager;

import android.app.Application;
import android.content.Intent;

import com.common.im.bean.Conversation;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMUser;
import com.common.im.dao.ConversationDao;
import com.common.im.dao.MessageDao;
import com.common.im.inter.ActionInter;
import com.common.im.inter.IMMessageCallBack;
import com.common.im.inter.IPPortInter;
import com.common.im.inter.LoginCallBack;
import com.common.im.inter.MessageCallback;
import com.common.im.service.BackService;
import com.common.im.util.AccountDataUtil;
import com.common.link.constants.IMConstants;

import java.util.Hashtable;
import java.util.List;

public class IMChat implements IPPortInter, ActionInter,MessageCallback{
	private Application mApplication;
	private static IMChat mIMChat;
	public static int unReaedCount;
	/**
	 * login() sends these values; setIP/setPort or the no-argument reConnect() must fill them
	 * first, or the intent carries null and 0.
	 */
	private String ip;
	private int port;
	private IMMessageCallBack imMessageCallBack;
	/**
	 * Public static and holds one listener at a time: login() stores it, a later login replaces
	 * it, and removeLoginCallBack clears it.
	 */
	public static LoginCallBack mLoginCallBack;

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized IMChat getInstance() {
		if (mIMChat == null) {
			mIMChat = new IMChat();
		}
		return mIMChat;
	}

	public Hashtable<String,Conversation>getAllConversation(){
		return daoConversationList();
	}
	
	
	/**
	 * Passes the time and count through to MessageDao unchanged; how they bound the query is
	 * decided there.
	 */
	public synchronized List<IMMessageBean> getMessages(String conversationId,String time,int count){
		MessageDao messageDao=new MessageDao(mApplication);
		return messageDao.getMessageListByConversationId(conversationId,time,count);
	}
	

	public void setIMMessageCallBack(IMMessageCallBack imMessageCallBack) {
		this.imMessageCallBack = imMessageCallBack;
	}

	private IMChat() {
		
	}

	/**
	 * A new ConversationDao is built on each call, so no DAO state is kept between calls.
	 */
	private synchronized Hashtable<String, Conversation> daoConversationList() {
		ConversationDao conversationDao=new ConversationDao(mApplication);
		Hashtable<String, Conversation> conversations=conversationDao.getAllConversation();
			return conversations;
	}

	
	public void updataConversation(Conversation conversation) {
				ConversationDao conversationDao=new ConversationDao(mApplication);
				conversationDao.updataConversation(conversation);
	}

	public void saveConversation(Conversation conversation){
		ConversationDao conversationDao=new ConversationDao(mApplication);
		conversationDao.saveConversation(conversation);
	}
	
	
	public synchronized List<IMMessageBean> getMessageListByConversationId(String conversationId) {
			MessageDao messageDao=new MessageDao(mApplication);
			List<IMMessageBean> imMessageBeans= messageDao.getAllMessageListByConversationId(conversationId);
				return imMessageBeans;
	}

	

	/**
	 * Stores the Application that every DAO and intent in this class is built from;
	 * IMLinkManager.init calls this.
	 */
	public synchronized void init(Application application) {
		mApplication = application;
		
	}


	@Override
	public void setIP(String ip) {
		this.ip = ip;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * Reads the stored IMUser and also copies its ip and port into the fields, so a later login()
	 * targets the same server.
	 */
	public void reConnect(){
		IMUser imUser=AccountDataUtil.getInstance().getIMUser();
		Intent intent=new Intent(mApplication,BackService.class);
		ip=imUser.getIp();
		port=imUser.getPort();
		intent.putExtra(IMConstants.LOGIN_ACTION.IP, imUser.getIp());
		intent.putExtra(IMConstants.LOGIN_ACTION.PORT, imUser.getPort());
		intent.putExtra(IMConstants.LOGIN_ACTION.USER_NAME, imUser.getId());
		intent.putExtra(IMConstants.LOGIN_ACTION.TOKEN, imUser.getToken());
		intent.putExtra(IMConstants.TYPE, IMConstants.ACTION_TYEP.LOGIN_CONNECT_ACTION);
		mApplication.startService(intent);
	}
	/**
	 * Unlike the no-argument version, this leaves the ip and port fields unchanged.
	 */
	public void reConnect(String ip, int port,String id,String token){
		Intent intent=new Intent(mApplication,BackService.class);
		intent.putExtra(IMConstants.LOGIN_ACTION.IP, ip);
		intent.putExtra(IMConstants.LOGIN_ACTION.PORT, port);
		intent.putExtra(IMConstants.LOGIN_ACTION.USER_NAME, id);
		intent.putExtra(IMConstants.LOGIN_ACTION.TOKEN, token);
		intent.putExtra(IMConstants.TYPE, IMConstants.ACTION_TYEP.LOGIN_CONNECT_ACTION);
		mApplication.startService(intent);
	}
	@Override
	public void login(String name, String token,LoginCallBack loginCallBack) {
		Intent intent=new Intent(mApplication,BackService.class);
		mLoginCallBack=loginCallBack;
		intent.putExtra(IMConstants.LOGIN_ACTION.IP, ip);
		intent.putExtra(IMConstants.LOGIN_ACTION.PORT, port);
		intent.putExtra(IMConstants.LOGIN_ACTION.USER_NAME, name);
		intent.putExtra(IMConstants.LOGIN_ACTION.TOKEN, token);
		intent.putExtra(IMConstants.TYPE, IMConstants.ACTION_TYEP.LOGIN_CONNECT_ACTION);
		mApplication.startService(intent);
	}
	public void removeLoginCallBack(){
		mLoginCallBack=null;
	}
	@Override
	public void sendMessage(IMMessageBean imMessageBean) {
		// If the service is not running, the message is dropped and no status callback follows.
		if (BackService.getBackService()!=null) {
			BackService.getBackService().pushMessage(imMessageBean);
		}
	}
	@Override
	public void pullMessage(boolean pull) {
		Intent intent=new Intent(mApplication,BackService.class);
		intent.putExtra(IMConstants.TYPE, IMConstants.ACTION_TYEP.PULL_MESSAGE_ACTION);
		intent.putExtra(IMConstants.PULL_ACTION.AUTO_PULL, pull);
		mApplication.startService(intent);
	}
	
	@Override
	public void sendMessageCallBack(IMMessageBean imMessageBean) {
		if (imMessageCallBack!=null) {
			imMessageCallBack.mesageSendStatusCallBack(imMessageBean);
		}
	}
	

	@Override
	public void reciveMessage(List<IMMessageBean> imMessageBeans) {
		if (imMessageCallBack!=null) {
			imMessageCallBack.messageReciveCallBack(imMessageBeans);
		}
		}
	@Override
	public void logout() {
		AccountDataUtil.getInstance().clearIMUser();
		Intent intent=new Intent(mApplication, BackService.class);
		mApplication.stopService(intent);
	}

	@Override
	public void notificationCallBack() {
	}

	public void serviceStop() {
		Intent intent=new Intent(mApplication, BackService.class);
		mApplication.stopService(intent);
	}
	

}
