/*
 * Singleton entry point that holds the Application. On init it passes the Application to IMChat
 * and AccountDataUtil and creates the login-listener list. init must run before
 * registLoginListener, removeLoginListener or clearLoginListener, because until then the list is
 * null.
 */
package com.common.link.manager;

import android.app.Application;

import com.common.im.inter.LoginInterface;
import com.common.im.util.AccountDataUtil;

import java.util.LinkedList;

public class IMLinkManager {
	public static final int CONNECT_COUNT=3;
	private static IMLinkManager mIMLinkManager;
	private LinkedList<LoginInterface>mLinkedList;
	private static Application mApplication;
	
	/**
	 * Not synchronized. After the first call the application argument is ignored, and every later
	 * call returns the first instance.
	 */
	public static IMLinkManager getInstance(Application application){
		if (mIMLinkManager==null) {
			mIMLinkManager=new IMLinkManager(application);
		}
		return mIMLinkManager;
	}
	private IMLinkManager(Application application){
		mApplication=application;
	}
	
	public void setHearBeatTime(long heartTime){
	}
	
	public synchronized void init(){
		IMChat.getInstance().init(mApplication);
		AccountDataUtil.getInstance().init(mApplication);
		
		mLinkedList=new LinkedList<LoginInterface>();
	}
	
	public void registLoginListener(LoginInterface loginInterface){
		mLinkedList.add(loginInterface);
	}
	public void removeLoginListener(LoginInterface loginInterface){
		mLinkedList.remove(loginInterface);
	}
	
	public void clearLoginListener(){
		mLinkedList.clear();
	}
}
