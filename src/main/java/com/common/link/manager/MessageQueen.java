/*
 * Singleton queue that hands pending messages to one callback on a single background worker
 * thread. pushMessage stores a message under its time and wakes the worker. The worker, holding
 * its own monitor, delivers one entry per wake-up and then waits again. Entries stay in the table
 * until remove is called with their key. setCallBack must come before the first push, because the
 * worker calls mQueenCallBack without a null check.
 */
package com.common.link.manager;

import android.text.TextUtils;

import com.common.im.bean.IMMessageBean;

import java.util.Hashtable;

public class MessageQueen {
	private Hashtable<String, IMMessageBean>mMessagetable;
	private static MessageQueen mMessageQueen;
	private MessageThread mMessageThread;
	private MessageQueenCallBack mQueenCallBack;
	public static MessageQueen getInstance(){
		if (mMessageQueen==null) {
			mMessageQueen=new MessageQueen();
		}
		return mMessageQueen;
	}
	
	public void setCallBack(MessageQueenCallBack queenCallBack) {
		mQueenCallBack = queenCallBack;
	}

	private MessageQueen() {
		init();
	}
	
	public void pushMessage(IMMessageBean message){
		if (TextUtils.isEmpty((message.getMTime()+""))) {
			message.setMTime(System.currentTimeMillis());
		}
		// The key is the time as a decimal string, so two messages with the same time share one
		// slot and the later replaces the earlier.
		mMessagetable.put(message.getMTime()+"", message);
		startSendMessage();
	}
	
	private synchronized void init(){
		mMessagetable=new Hashtable<String, IMMessageBean>();
		mMessageThread=new MessageThread();
		// The worker starts in the constructor; it finds the table empty and waits for the first
		// push.
		mMessageThread.start();
	}
	
	public void remove(String id){
		mMessagetable.remove(id);
	}
	
	public IMMessageBean getMessage(String id){
		return mMessagetable==null?null:mMessagetable.get(id);
	}
	
	
	public synchronized void startSendMessage(){
		// startnotify takes the worker's monitor, which is free only while the worker is parked,
		// so an entry added while it delivers still wakes it once it parks.
		mMessageThread.startnotify();
	}
	
	public void stop(){
		mMessageThread.stopThread();
	}
	
	
	public interface MessageQueenCallBack{
		public void messageCallBack(IMMessageBean imMessageBean);
	}
	private class MessageThread extends Thread{
		private boolean run=true;
		public MessageThread() {
		}
		
		@Override
		public void run() {
			super.run();
			synchronized (this) {
			while(run) {
				try {
					if (!mMessagetable.isEmpty()) {
						// Takes whatever value the Hashtable yields first, which is not insertion
						// order, and leaves it in the table.
						IMMessageBean imMessageBean=(IMMessageBean) mMessagetable.values().toArray()[0];
						mQueenCallBack.messageCallBack(imMessageBean);

					}

							
							wait();
					
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}
		}
		
		
		public void startnotify(){
			synchronized (this) {
				notify();
			}
		}
		
		public void stopThread(){
			// Only clears the flag; the worker leaves its loop after its next wake-up.
			run=false;
		}
	}
	
}
