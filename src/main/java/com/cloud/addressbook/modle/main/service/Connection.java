/*
 * Keeps a long-lived TCP connection to the push server named in ServerConfig and turns each pushed
 * message into stored flags and app broadcasts. startConnect starts the HeartSocket thread, then
 * blocks in getSocketData. That method opens the socket, sends the login packet from
 * getDataPocket, reads framed replies and hands each complete one to BufferBean. After a failure
 * it reconnects ten seconds later. The reader and heartbeat threads share writer and the run flag;
 * closeConnecttion clears run and closes the streams so both loops stop. Parsed states go through
 * sendStats to StatusHandler, while an error of 1 goes to AllowHandler, which logs the user out.
 */
package com.cloud.addressbook.modle.main.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.im.manager.IMManager;
import com.cloud.addressbook.modle.bean.ServerConfig;
import com.cloud.addressbook.modle.main.ui.LogoutActivity;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.logutil.LogUtil;
import com.cloud.addressbook.widget.ui.IncomePhonePeopleWindow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

public class Connection {

	protected static final String TAG = Connection.class.getSimpleName();
	/**
	 * Size of the receive buffer. A message whose 12-byte header plus content is larger is still
	 * read off the stream, but it is not parsed.
	 */
	private static final int MAX_BYTES = 1024;
	/** 新的好友状态码*/ 
	private static final int START_NEW_FRIEND = 1;
	/** 退出同步状态码*/ 
	private static final int LOGOT_CODE = 1;
	/** 通讯录比对状态码*/ 
	private static final int COMPARE_CONTACTS = 2;						
	/** 好友活跃度更新，状态码*/ 
	private static final int FRIEND_ACTIVE  = 3;
	/**我的访客，我的来电*/
	private static final int MY_VISITOR  = 4;
	/**发送名片*/
	private static final int SEND_CARD  = 5;
	/**新的群成员的群名片通知推送*/
	private static final int CHANGE_GROUP_CARD  = 6;
	/**手机号绑定及注册通知*/
	private static final int NEW_REGIST_FRIEND  = 7;
	
	private Socket client;
	private DataOutputStream writer;
	private DataInputStream reader;
	private String host;
	private int port;
	private String uid;		//用户id
	/**
	 * Shared by the reader loop, the heartbeat thread and BufferBean. Once it is false, no loop
	 * reconnects or writes again.
	 */
	private boolean run=true;
	private Application mApplication;
	private AllowHandler mAllowHandler;
	private StatusHandler mStatusHandler;
	private HeartSocket mHeartSocket;
	private String mCookieId ;
	
	/**
	 * connect_server is read as "host:port". With any other shape, host stays null and port stays
	 * 0, and a non-numeric port makes Integer.valueOf throw. The application must be an
	 * AddressBookApplication because of the cast. Both handlers are created here, so this thread
	 * needs a Looper and they run on it.
	 */
	public Connection(Application application,String uid){
        
		String[] hostPort = ServerConfig.getInstance().getConnect_server().split(":") ;
		if ( null != hostPort && hostPort.length == 2 ) {
		    this.host = hostPort[0] ;
		    this.port = Integer.valueOf(hostPort[1]) ;
		}
		
		mCookieId = ((AddressBookApplication) application).getCookieID() ;
		mApplication = application  ;
		this.uid=uid;
		this.mAllowHandler = new AllowHandler();
		mStatusHandler = new StatusHandler();
		mHeartSocket = new HeartSocket();
	}
	
	/**
	 * 开始链接socket服务端获取消息推送
	 */
	public synchronized void startConnect(){
		
		// The heartbeat starts before any socket exists. Its writes fail and are swallowed until
		// getSocketData sets writer.
		mHeartSocket.start();
		// Blocks the calling thread until run turns false, so it must be called from a background
		// thread.
		getSocketData();

	}
	
	/**
	 * Each pass of the outer loop opens a new socket, sends a freshly built login packet and reads
	 * messages until an exception occurs. It then sleeps ten seconds and reconnects, unless run
	 * has been cleared.
	 */
	private synchronized void getSocketData(){
		
		while (run) {
		ByteBuffer byteBuffer = mHeartSocket.getDataPocket() ;
		ByteBuffer bytebuffercontent = ByteBuffer.allocate(MAX_BYTES);
		
		try {
			
			LogUtil.showI(TAG+"---host:"+host+"---port:"+port);
			client = new Socket(host, port);
			
			writer = new DataOutputStream(client.getOutputStream());
			// Writes the whole 512-byte backing array, so the packet is padded with zeros after
			// the cookie.
			writer.write(byteBuffer.array());
			byteBuffer.clear();
			writer.flush() ;
			
			reader = new DataInputStream(client.getInputStream());
			byte[] b = new byte[12];
			
			while(run){
			    
				bytebuffercontent.clear();
				int len ;
				int dataLen = 0;
				boolean dataAble = true;	
				// b always holds 12 bytes, so the branch below runs and clears dataAble on the
				// first pass. Each pass of the enclosing loop therefore handles exactly one
				// message.
				while (dataAble) {
					
					// Blocks until the full 12-byte header has arrived.
					reader.readFully(b);
					len = b.length;
					bytebuffercontent.put(b);
					dataLen = len;
					
					if (dataLen >= 12) {
						dataAble = false;
						// Header bytes 8 to 11, read big-endian, give the content length. The
						// frame is 12 bytes plus that length; a content length of 40 gives a
						// 52-byte frame.
						int contentLength = bytebuffercontent.getInt(8);
						if (contentLength < 0 || contentLength > Integer.MAX_VALUE - 12) {
							throw new IOException("Invalid content length: " + contentLength);
						}
						dataLen = 12+contentLength;
						boolean fits = dataLen <= bytebuffercontent.capacity();
						// The content is read only when bytes 1 to 3 spell RES. For any other
						// header nothing more is consumed, and the message is parsed only if its
						// content length is 0.
						String stringBuffer = new String(bytebuffercontent.array(),1,3);
						byte[] bs = new byte[512] ;
						
						if ( !TextUtils.isEmpty(stringBuffer) && stringBuffer.equals("RES") ) {
							while(len<dataLen){
								// Reads no more than the bytes still owed for this frame, so the
								// next header is not consumed. When fits is false, the bytes are
								// drained but not stored.
								int i = reader.read(bs, 0, Math.min(bs.length, dataLen - len)) ;
								if (i < 0) {
									throw new EOFException();
								}
								len += i ;
								if (fits) {
									bytebuffercontent.put(bs, 0, i) ;
								}
							}
						}
						
						// Parses only frames that are complete and fit the buffer, and only while
						// the connection is still wanted.
						if (fits && len == dataLen && run ) {
							BufferBean bufferBean = new BufferBean();
							bufferBean.parserData(bytebuffercontent) ;
						}
					}
					// Resets the position so the next header lands at index 0; BufferBean's
					// absolute offsets rely on this.
					bytebuffercontent.clear();
				}
			}
			
		} catch (Exception e) {
		    
		    bytebuffercontent.clear();
		    // closeConnecttion 之后不再重连
		    if (!run) {
		        return;
		    }
			try {
				// Pause before the outer loop opens a new socket.
				Thread.sleep(10000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} 
		} 
		}
	}

	/**
	 * 断开socket连接
	 */
	public void closeConnecttion() {
	
		try {
	        // Cleared first, so the exceptions caused by the closes below end the reader loop
	        // instead of triggering a reconnect.
	        run =false;
	        // Wakes the heartbeat from its sleep so it sees run false and exits.
	        mHeartSocket.interrupt();
	        if ( null != writer )
	            writer.close();
	        if ( null != reader )
	            reader.close() ;
			if ( null != client )
			    client.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	private Application getApplication() {
	    return mApplication ;
	}
	
	private void sendBroadcast(Intent intent) {
	    getApplication().sendBroadcast(intent);
	}
	
	/**
	 * Resets the stored sync timestamps to empty and the counters to -1 as part of logout.
	 */
	private void clearShareParefrence() {
	    SharedPrefrenceUtil.getInstance().setString("last_upload_contact_time", "") ;          // 上次上传到云端联系人时间
        SharedPrefrenceUtil.getInstance().setString("last_merge_contact_time", "") ;           // 上次合并联系人到本地时间
        SharedPrefrenceUtil.getInstance().setString("last_cover_contact_time", "") ;           // 上次类别联系人到本地时间
        SharedPrefrenceUtil.getInstance().setInt("app_duplicate_num", -1) ;                     // 本地重复联系人数目
        SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_dealed_num", -1) ;             // 云冲突联系人处理数目
        SharedPrefrenceUtil.getInstance().setInt("app_duplicate_dealed_num", -1) ;              // 本地重复联系人处理数目
        SharedPrefrenceUtil.getInstance().setInt("health_point", -1) ;                          // 通讯录健康度分数 
	}
	
	private void startActivity(Intent intent) {
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
	    mApplication.startActivity(intent) ;
	}
	
	/**
	 * Called on the reader thread. It records a flag for known states, then passes the state and
	 * conflict count to StatusHandler, which broadcasts on its own thread. Unknown states still
	 * reach the handler.
	 */
	public void sendStats(int stats,int conflicts) {

        switch (stats) {
            
            case START_NEW_FRIEND:  // 新的好友
                SharedPrefrenceUtil.getInstance().setBoolean("new_friend_action", true) ;                                      
                break;
                
            case COMPARE_CONTACTS:  // 通讯录同步
                SharedPrefrenceUtil.getInstance().setBoolean("compare_contacts_action", true) ;                             
                SharedPrefrenceUtil.getInstance().setInt("cloud_conflict_num", conflicts) ;             // 云冲突联系人数目
                LogUtil.showI(TAG+"---记录冲突联系人："+conflicts) ;
                break;
            case FRIEND_ACTIVE:     // 好友活跃度
                SharedPrefrenceUtil.getInstance().setBoolean("friend_active_action", true) ;            
                break ;
                
            case MY_VISITOR:    // 我的访客，我的来电
                SharedPrefrenceUtil.getInstance().setBoolean("my_visitor_action", true) ;               
                break ;
            default:
        }
        
        Message msg = mStatusHandler.obtainMessage();
        msg.what = stats ;
        msg.arg1 = conflicts ;
        mStatusHandler.sendMessage(msg) ;
    }
	
	private class HeartSocket extends Thread {
		private static final String header = "\0REQ";

		/**
		 * 获取发送至服务器的固定的验证数据包格式
		 */
		private synchronized ByteBuffer getDataPocket() {
			// Packet layout: \0REQ, int 0, an int giving the length of everything after byte 12,
			// int uid length, the uid bytes, int cookie length, then the cookie JSON. For a 5-byte
			// uid and a 30-byte cookie, the length field is 8+5+30 = 43 and 55 bytes are filled.
			// Packets longer than 512 bytes would overflow the buffer. The method is synchronized
			// because both threads call it.
			ByteBuffer byteBuffer = ByteBuffer.allocate(512);
			int reserved = 0;
			byteBuffer.put("\0REQ".getBytes());
			byteBuffer.putInt(reserved);

			byte[] uids = uid.getBytes();
			String cookie = "{\"login_key\":\"" + mCookieId + "\"}";
			int totalLength = 8 + uids.length + cookie.getBytes().length;
			byteBuffer.putInt(totalLength);
			byteBuffer.putInt(uids.length);
			byteBuffer.put(uids);

			byteBuffer.putInt(cookie.getBytes().length);
			byteBuffer.put(cookie.getBytes());
			return byteBuffer;
		}

		public HeartSocket() {
			ByteBuffer.allocate(MAX_BYTES);
			getDataPocket();
		}

		@Override
		public void run() {
			super.run();
			while (run) {
				try {

					// Sends a fresh login packet every 60 seconds as a heartbeat. Any failure is
					// caught and the loop checks run again. This includes a null writer before the
					// first connect and the interrupt from closeConnecttion.
					sleep(30 * 1000 * 2);
					System.out.println("Heart Rate ......");
					ByteBuffer byteBuffer = getDataPocket();
					if (run) {
						writer.write(byteBuffer.array());
						writer.flush();
						byteBuffer.clear();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 验证不通过，清空数据，跟服务器端断开连接
	 * 想通知用户访问服务器未授权。
	 *
	 */
    private class AllowHandler extends Handler {
	    
		/**
		 * Runs on the handler's Looper after the server rejects the login. It wipes the stored
		 * session and sync data, logs out of IM, opens LogoutActivity and stops call monitoring.
		 */
		@Override
		public void dispatchMessage(Message msg) {
		    
		    //  清空联系人同步,通话监听状态
		    SharedPrefrenceUtil.getInstance().setBoolean("async_im_group", false) ;
		    SharedPrefrenceUtil.getInstance().clearCache() ;                                
		    ((AddressBookApplication)AddressBookApplication.getApplication()).clearGroupBean();
		    SharedPrefrenceUtil.getInstance().setBoolean("exit", false) ;
		    AddressBookApplication.getApplication().setCookieID("") ;
		    clearShareParefrence() ;
		    SharedPrefrenceUtil.getInstance().setString("cookie_id", "") ;
		    IMManager.getInstance().logoutIMConnection() ;
		    IMManager.getInstance().deleteAllConversationMsg() ;
		    AddressBookApplication.getApplication().clearSecretKey() ;
		    Intent logoutIntent = new Intent(mApplication,LogoutActivity.class);
		    startActivity(logoutIntent);
		    
		    // 关闭来电监听,电话好友气泡窗口
		    getApplication().stopService(new Intent(getApplication(),PhoneStateService.class)) ;
            StandOutWindow.closeAll(getApplication(), IncomePhonePeopleWindow.class) ;
            
		}
	}

	private class BufferBean {
		
		private int jsonStartIndex;
		private int uidStartLength, uidEndLength;

		/**
		 * Uses absolute offsets in the frame: the uid length is at 12, the uid starts at 16, an
		 * int JSON length follows the uid, and the JSON follows that. position marks the end of
		 * the frame. Frames shorter than 16 bytes, or whose uid leaves fewer than 5 bytes after
		 * it, are ignored. For example, a uidLength of 5 puts the uid at bytes 16 to 20 and the
		 * JSON start at 25.
		 */
		public void parserData(ByteBuffer data) {
			int end = data.position();
			uidStartLength = 16;
			if (end < uidStartLength) {
				return;
			}
		   data.getInt(8);
			int uidLength = data.getInt(12);
			if (uidLength < 0 || uidLength > end - uidStartLength - 5) {
				return;
			}
			uidEndLength = uidStartLength + uidLength;
			int jsonLen = uidEndLength + 4;
			jsonStartIndex = jsonLen;

			parser(data);
		}
		private void parser(ByteBuffer data) {
			String uid = new String(data.array(),uidStartLength, uidEndLength-uidStartLength);
			
			// The model code is the int that starts one byte after the uid ends; a value of 0
			// drops the message.
			final int modelCode = data.getInt(uidEndLength + 1);
			
			if (modelCode != 0) {
				int jsonLength = data.getInt(uidEndLength);
				// Rejects a JSON length that would read past the received bytes.
				if (jsonLength < 0 || jsonLength > data.position() - jsonStartIndex) {
					return;
				}
				String result = new String(data.array(),jsonStartIndex, jsonLength);
				LogUtil.showI(TAG+"----收到推送："+result);
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("error")) {
						int error = jsonObject.getInt("error");
						if (error == 1) { //说明服务器验证不通过
							run=false;//secketClient断开连接
							// The logout is posted to AllowHandler's thread instead of running on
							// the reader thread.
							Message msg = mAllowHandler.obtainMessage();
							mAllowHandler.sendMessage(msg);
						}
					}
					
					// A missing state or conflicts value defaults to 0, and sendStats still runs
					// after an error reply.
					int stats = 0;
					if ( jsonObject.has("state") ) {
					    stats = jsonObject.getInt("state") ;
					}
					
					int conflicts = 0 ;
					if ( jsonObject.has("conflicts") ) {
					    conflicts = jsonObject.getInt("conflicts") ;
					}
					
					sendStats(stats, conflicts) ;
				} catch (JSONException e) {
					//转换出bug
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
    private class StatusHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			
		    // Unmatched codes, including 0, still send a broadcast, with an intent that has no
		    // action.
		    Intent intent = new Intent();
		    switch (msg.what) {
            
                case START_NEW_FRIEND:  // 新的好友
                    intent.setAction("new_friend_action") ;                                      
                    break;
                    
                case COMPARE_CONTACTS:  // 通讯录同步
                    intent.putExtra("cloud_conflict_num", msg.arg1) ;
                    intent.setAction("compare_contacts_action") ;                             
                    break;
                case FRIEND_ACTIVE:     // 好友活跃度
                    intent.setAction("friend_active_action") ;            
                    break ;
                    
                case MY_VISITOR:    // 我的访客，我的来电
                    SharedPrefrenceUtil.getInstance().setBoolean("my_visitor_action", true) ;
                    intent.setAction("my_visitor_action") ;               
                    break ;
                case NEW_REGIST_FRIEND:    //手机号绑定及注册
                    SharedPrefrenceUtil.getInstance().setBoolean("new_regist_friend", true);
                    intent.setAction("new_regist_friend");
                    break;
                default:
		    }
		    
		    Connection.this.sendBroadcast(intent) ;
		}
	}
}
