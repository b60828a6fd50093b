/*
 * Runs as an Android service that keeps one TCP socket to an IM server, writes framed packets to
 * it and turns packets read back into message beans for a callback. A start with connect_type 1
 * stores the user and calls recon, whose background thread waits 5 s, tears down any old socket
 * and read thread, and calls initSocket to connect and send the handshake. A ReadThread then
 * reports each packet through onComplete into getMessage. A successful login reply schedules
 * heartBeatRunnable on mHandler, and any failed send clears isReconnetRun and calls recon again.
 * Outgoing chat messages pass through MessageQueen, and a 16389 reply frees the queue for the next
 * one.
 */
package com.common.im.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.im.bean.IMCardMessageBean;
import com.common.im.bean.IMGroupTypeMessage;
import com.common.im.bean.IMImageMessageBean;
import com.common.im.bean.IMLocatinBean;
import com.common.im.bean.IMMessageBean;
import com.common.im.bean.IMRedPointBean;
import com.common.im.bean.IMServiceMessageBean;
import com.common.im.bean.IMSuperMessageBean;
import com.common.im.bean.IMSystemMessageBean;
import com.common.im.bean.IMTextMessageBean;
import com.common.im.bean.IMUser;
import com.common.im.bean.IMVoiceMessageBean;
import com.common.im.inter.MessageCallback;
import com.common.im.util.AccountDataUtil;
import com.common.link.Constant;
import com.common.link.NetUtil;
import com.common.link.Util;
import com.common.link.manager.IMChat;
import com.common.link.manager.MessageQueen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.Packet;
import net.ReadThread;
import net.ShortConnection;
import net.SocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocketListener so ReadThread can deliver packets and errors here, and
 * MessageQueen.MessageQueenCallBack so queued messages come back here to be written.
 */
public class BackService extends Service implements SocketListener, MessageQueen.MessageQueenCallBack {

	/**
	 * Held only weakly; sendMsg and releaseLastSocket both check get() for null, so a cleared
	 * reference behaves like having no connection.
	 */
	private WeakReference<Socket> mSocket;
	private ReadThread mReadThread;
	private Handler mHandler = new Handler();
	/**
	 * Assigned in onCreate, so getBackService returns null until the service has been created.
	 */
	private static BackService mBackService;
	private static final long HEART_BEAT_RATE = 30 * 1000;// 30秒发一次心跳消息
	private MessageCallback mMessageCallback;
	public static String versionName = "";
	/**
	 * Filled in onCreate with the telephony device id behind an "IMEI-" prefix, or only the prefix
	 * when the id is null.
	 */
	public static String IMEI = "";
	public static String MODEL = "";
	public static String Android_OS = "";
	private LoginBroadCast mLoginBroadCast;
	private ShortConnection shortConnection;// 发送消息队列轮询
	/**
	 * Set only by a connect_type 3 start and cleared in onDestroy; while true, each 16390
	 * notification triggers pullMessage.
	 */
	private boolean mAutoPull;// 自动拉取未读消息
	public static final String LOGIN_STATUS = "login_status";
	public PowerManager.WakeLock mWakeLock;

	/**
	 * Reset to -1 on login and on each pull; getMessage drops any received record whose id is not
	 * above it and raises it as records arrive.
	 */
	private long mLastId;// 最后拉取的消息ID

	/**
	 * Static flag, false from onCreate and true from onDestroy; the heartbeat, reconnect thread
	 * and onError check it so nothing reconnects once the service is gone.
	 */
	public static boolean is_destroy;

	public static BackService getBackService() {
		return mBackService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The ShortConnection worker is started first because sendMsg hands every packet to it;
		// onDestroy stops it.
		shortConnection = new ShortConnection();
		shortConnection.startThread();
		mBackService = this;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		IMEI = telephonyManager.getDeviceId();
		if(null == IMEI) {
			IMEI = "";
		}
		is_destroy = false;				
		IMEI = "IMEI-" + IMEI;
		MODEL = android.os.Build.MODEL;//机型
		Android_OS = android.os.Build.VERSION.RELEASE;// 系统版本
		// Every decoded result and send acknowledgement is reported to the IMChat singleton
		// through this callback.
		mMessageCallback = IMChat.getInstance();

		// Registered only with LocalBroadcastManager, so it receives the local copy of the login
		// intent sent in getMessage.
		mBackService.mLoginBroadCast = new LoginBroadCast();
		IntentFilter intentFilter = new IntentFilter("login_broadreciver");
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginBroadCast, intentFilter);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

		LocalBroadcastManager.getInstance(this);
		// Registering here lets MessageQueen route each queued message back to messageCallBack and
		// so to sendMessage.
		MessageQueen.getInstance().setCallBack(this);
		// Below API 18 the service runs in the foreground with an empty Notification under id 1;
		// onDestroy undoes this with stopForeground.
		if(android.os.Build.VERSION.SDK_INT < 18){// 隐藏通知栏
			Notification n = new Notification();
			startForeground(1, n);
		}
	}

	/**
	 * 发送SocketMsg,请在子线程中执行
	 * 
	 * @param buffer
	 * @param msgId
	 */
	public synchronized boolean sendMsg(byte[] buffer, int msgId) {
		// Returns true only when a socket exists, is open for output and ShortConnection reports
		// success; a missing socket or any exception gives false, which callers treat as a cue to
		// reconnect. The method is synchronized so the heartbeat, reconnect thread and read
		// callbacks do not interleave packets.
		boolean send = false;
		if (mSocket != null && mSocket.get() != null) {
			Socket soc = mSocket.get();
			Packet item = new Packet();
			item.setMsgId(msgId);
			item.setSendData(buffer);
			// Session bytes from Util go on every packet except the three ids below, which this
			// class uses for the outgoing chat message, the pull request and the receipt.
			byte[] sessions = Util.sendSenssion();
			// 这些消息不附带会话数据
			if (item.getMsgId() == 16388 || item.getMsgId() == 16391 || item.getMsgId() == 16393) {
				sessions = new byte[0];
			}
			try {
				if (!soc.isClosed() && !soc.isOutputShutdown()) {
					send = shortConnection.sendMsg(soc, item, sessions);
				}
			} catch (Exception e) {

			}

		}
		return send;
	}

	/**
	 * 初始化 Socket
	 */
	private boolean initSocket() {
		// Connects to the stored user's ip and port with a 5 s timeout; any exception, including a
		// missing IMUser, returns false so the reconnect loop tries again.
		boolean start = false;
		try {
			// 连接服务器
			Constant.tips = "连接中";
			Socket so = new Socket();
			IMUser imUser = AccountDataUtil.getInstance().getIMUser();
			so.connect(new InetSocketAddress(imUser.getIp(), imUser.getPort()), 5000);
			// Must be stored before the handshake, because sendMsg reads the socket from mSocket.
			mSocket = new WeakReference<Socket>(so);
			// 发送握手包
			sendMsg(null, 16384);
			// 读取服务器端数据
			mReadThread = new ReadThread(so, this);
			mReadThread.start();
			start = true;
		} catch (Exception e) {
			e.printStackTrace();
			start = false;
		}
		return start;
	}

	/**
	 * 释放Socket
	 * 
	 * @param mSocket
	 */
	private void releaseLastSocket(WeakReference<Socket> mSocket) {
		// A null reference or an already closed socket is a no-op; close errors are only logged.
		if (null != mSocket) {
			try {
				Socket sk = mSocket.get();
				if (null != sk && !sk.isClosed()) {
					sk.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 收到的消息 */
	public void getMessage(byte[] buffer, int msgId) {
		// Every msgId except 16390 begins with an unsigned 16-bit result code, read before the
		// switch. The remaining fields are read in a fixed order with the fixed widths passed to
		// NetUtil.readString, so changing one read shifts every later field. Any IOException,
		// including running past the end of buffer, stops parsing and is only logged.
		ByteArrayInputStream bytearrayinputstream = null;
		DataInputStream dis = null;
		Intent intent = new Intent();
		int result = -1;
		try {
			bytearrayinputstream = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(bytearrayinputstream);
			if (msgId != 16390) {
				result = dis.readUnsignedShort();
			}
			switch (msgId) {
			case 16385: {
				// The login reply sets LOGIN_STATUS to 0 for 10261 and to 1 for 100 or 10262; any
				// other code leaves the extra unset, which LoginBroadCast reads as -1 and treats
				// as failure.
				intent.setAction("login_broadreciver");
				if (result == 10261) {
					intent.putExtra(LOGIN_STATUS, 0);
					//连接成功
					Constant.tips = "连接成功！！！";
					//保存tokon id ip port
					AccountDataUtil.getInstance().saveIMUser();
					// 同步漫游数据
					boolean isSuccess = sendMsg(null, 16391);
					if (!isSuccess) {
						// 重连
						isReconnetRun = false;
						recon();
					}
					// 发送心跳包
					mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);

				} else if (result == 100) {
					intent.putExtra(LOGIN_STATUS, 1);
					dis.readLong();
					String serverIp = NetUtil.readString(dis, 64);
					dis.readShort();
					String port = NetUtil.readString(dis, 8);
					String token = NetUtil.readString(dis, 64);
				} else if (result == 10262) {
					intent.putExtra(LOGIN_STATUS, 1);
				}
				// Sent both globally and locally; LoginBroadCast only listens on the local one.
				sendBroadcast(intent);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;
			}
			case 16387:
				if (result == 10263) {
					dis.readLong();
					long time = System.currentTimeMillis();
				} else if (result == 100) {
					dis.readLong();
					String iP = NetUtil.readString(dis, 64);
					dis.readShort();
					String port = NetUtil.readString(dis, 8);
					String token = NetUtil.readString(dis, 64);
				}
				break;
			case 16389: {
				String content = NetUtil.readString(dis, 32);
				long serialNo = dis.readLong();
				// The body is a 32-byte string and then the serial number used as the queue key.
				// The queued bean is removed and the next send started before the result is
				// checked, so the queue moves on for every code. 10265 gives status 0, and any
				// other code gives status 1.
				IMMessageBean imMessageBean = MessageQueen.getInstance().getMessage(String.valueOf(serialNo));
				MessageQueen.getInstance().remove(String.valueOf(serialNo));
				MessageQueen.getInstance().startSendMessage();
				if (result == 10265) {
					imMessageBean.setStatus(0);
				} else if (result == 10299) {
					imMessageBean.setStatus(1);
				} else if (result == 10336) {
					imMessageBean.setStatus(1);
				} else if (result == 10298) {
					imMessageBean.setStatus(1);
				} else if (result == 10269) {
					imMessageBean.setStatus(1);
				} else {
					imMessageBean.setStatus(1);
				}
				mMessageCallback.sendMessageCallBack(imMessageBean);
				break;
			}
			case 16390:// 收到的通知
				// This id carries no result code; the callback fires, and a pull follows only when
				// mAutoPull is set.
				mMessageCallback.notificationCallBack();
				if(mAutoPull){
					pullMessage();
				}
				break;
			case 16392: {
				// Here result is the record count. fromId keeps the first id read and toId the
				// last, and both go into the receipt below.
				long fromId = -1;
				long toId = -1;
				List<IMMessageBean> imMessageBeans = new ArrayList<IMMessageBean>();
				for (int i = 0; i < result; i++) {
					long id = dis.readLong();
					if (i == 0) {
						fromId = id;
					}
					toId = id;
					String from = NetUtil.readString(dis, 48);
					String to = NetUtil.readString(dis, 48);
					int type = dis.readByte();
					String content = NetUtil.readString(dis, 1024);
					String name = NetUtil.readString(dis, 64);
					String icon = NetUtil.readString(dis, 128);
					// The server time is in seconds and beans hold milliseconds, so a value of 5
					// becomes 5000.
					long mtime = dis.readLong() * 1000;
					int status = dis.readByte();
					int isGroup = dis.readByte();
					int groupId = dis.readInt();
					String extra = NetUtil.readString(dis, 1024);
					IMMessageBean imMessageBean = null;
					// Each record is read in full before this check so the stream stays aligned.
					// With mLastId at 40, ids 38, 41, 41 yield one bean, for the first 41.
					if (toId > mLastId) {
						mLastId = toId;
					} else {
						continue;
					}
					switch (type) {
					case 0:
						// For group records, extra is JSON whose "type" selects the group event
						// and whose group.id becomes the conversation id; type 0 is an ordinary
						// group message built by getTypeMessage.
						if (isGroup == 1) {
							try {
								JSONObject jsonObject = new JSONObject(extra);
								String conversationId = "";
								if (jsonObject.has("type")) {
									if (jsonObject.has("group")) {
										JSONObject groupJson = jsonObject.getJSONObject("group");
										if (groupJson.has("id")) {
											conversationId = groupJson.getString("id");
										}
									}
									int groupType = jsonObject.getInt("type");
									switch (groupType) {
									case 0:// 群消息
										imMessageBean = getTypeMessage(type, content);
										imMessageBean.setGroupType(groupType);
										break;
									case 1:// 成员加入通知
										imMessageBean = new IMGroupTypeMessage();
										if (jsonObject.has("user")) {
											JSONArray jsonArray = jsonObject.getJSONArray("user");
											String groupTypeContent = "";
											// Names are joined with commas and then prefixed by
											// the record's sender name, so users A and B added by
											// C give "C邀请A,B加入了群聊".
											for (int j = 0; j < jsonArray.length(); j++) {
												JSONObject object = jsonArray.getJSONObject(j);
												if (object.has("name")) {
													if (j == 0) {
														groupTypeContent += object.getString("name");
													} else {
														groupTypeContent += "," + object.getString("name");
													}
												}
											}
											groupTypeContent += "加入了群聊";
											groupTypeContent = name + "邀请" + groupTypeContent;
											((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(groupTypeContent);
											((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
										}
										break;
									case 2:// 成员被踢出通知
										imMessageBean = new IMGroupTypeMessage();
										if (jsonObject.has("user")) {
											JSONArray jsonArray = jsonObject.getJSONArray("user");
											String groupTypeContent = "";
											for (int j = 0; j < jsonArray.length(); j++) {
												JSONObject object = jsonArray.getJSONObject(j);
												if (object.has("name")) {
													// Unlike the join case, names are appended with no
													// separator, so A and B give "AB被踢出群聊".
													groupTypeContent += object.getString("name");
												}
											}
											groupTypeContent += "被踢出群聊";
											((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(groupTypeContent);
											((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
										}
										break;
									case 3:// 解散群通知
										imMessageBean = new IMGroupTypeMessage();
										((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
										((IMGroupTypeMessage) imMessageBean).setGroupTypeContent("该群被解散");
										break;
									case 4:// 群名称通知
										imMessageBean = new IMGroupTypeMessage();
										((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(name + " 更改了群名称");
										((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
										break;
									case 5:// 群头像通知
										imMessageBean = new IMGroupTypeMessage();
										((IMGroupTypeMessage) imMessageBean).setGroupType(groupType);
										((IMGroupTypeMessage) imMessageBean).setGroupTypeContent(name + " 更改了群头像");
										break;
									}
								}
								// Unknown group types and extra without a "type" key fall back to
								// getTypeMessage. A JSONException skips the record with continue,
								// after mLastId has already moved past it.
								if (imMessageBean == null) {
									imMessageBean = getTypeMessage(type, content);
								}
								imMessageBean.setGroupMessage(true);
								imMessageBean.setConversationId(conversationId);
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
						} else {
							imMessageBean = getTypeMessage(type, content);
							imMessageBean.setGroupMessage(false);
							imMessageBean.setConversationId(from);
						}
						// Fields shared by every chat record: marked unread, received, status 0,
						// with sender details taken from the record.
						imMessageBean.setRead(false);
						imMessageBean.setExtra(extra);
						imMessageBean.setFrom(from);
						imMessageBean.setTo(to);
						imMessageBean.setName(name);
						imMessageBean.setIcon(icon);
						imMessageBean.setMTime(mtime);
						imMessageBean.setRecive(true);
						imMessageBean.setStatus(0);
						break;
					case 1:// 系统消息
						try {
							// System records carry JSON in content; its "type" picks a service
							// bean (1), a red-point bean (2) or a plain system bean, and its
							// "result" becomes the content. A parse failure or a missing "type"
							// falls through to a system bean holding the raw content.
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.has("type")) {
								type = jsonObject.getInt("type");
								switch (type) {
								case 1:
									imMessageBean = new IMServiceMessageBean();
									imMessageBean.setName("系统消息");
									break;
								case 2:
									imMessageBean = new IMRedPointBean();
									break;
								default:
									imMessageBean = getTypeMessage(1, content);
									break;
								}
								if (jsonObject.has("result")) {
									imMessageBean.setContent(jsonObject.getString("result"));
								}
								((IMSystemMessageBean) imMessageBean).setSystemType(type);
							}
						} catch (JSONException e) {
						}
						if (imMessageBean == null) {
							imMessageBean = getTypeMessage(1, content);
						}
						// The local type may have been overwritten by the JSON type, so the bean
						// is reset to type 1 here; system records are marked read.
						imMessageBean.setType(1);
						imMessageBean.setRecive(true);
						imMessageBean.setStatus(0);
						imMessageBean.setRead(true);
						imMessageBean.setMTime(mtime);
						break;
					}
					imMessageBeans.add(imMessageBean);
				}
				// The callback receives the list even when every record was skipped.
				mMessageCallback.reciveMessage(imMessageBeans);
				// 回执消息
				if (result > 0 && fromId != -1) {
					byte[] byteArray = null;
					DataOutputStream dos = null;
					ByteArrayOutputStream bytearrayoutputstream = null;
					try {
						bytearrayoutputstream = new ByteArrayOutputStream();
						dos = new DataOutputStream(bytearrayoutputstream);
						sendTime = System.currentTimeMillis() / 1000;
						dos.writeLong(fromId);
						dos.writeLong(toId);
						byteArray = bytearrayoutputstream.toByteArray();
						if (dos != null) {
							dos.close();
						}
						if (bytearrayoutputstream != null) {
							bytearrayoutputstream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					boolean isSuccess = sendMsg(byteArray, 16393);
					if (!isSuccess) {
						// 重连
						isReconnetRun = false;
						recon();
					}
				}
				break;
			}
			case 16400:
				// This reads its long and broadcasts kick_broadreciver only globally, so the local
				// LoginBroadCast does not receive it.
				intent.setAction("kick_broadreciver");
				dis.readLong();
				sendBroadcast(intent);
				break;
			}
			if (dis != null) {
				dis.close();
			}
			if (bytearrayinputstream != null) {
				bytearrayinputstream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private IMMessageBean getTypeMessage(int type, String content) {
		// Non-system content that parses as JSON with a "type" key overrides the given type. For
		// example, type 0 with content {"type":2} yields an IMImageMessageBean of type 2. Plain
		// text keeps the given type.
		if (!TextUtils.isEmpty(content) && type != 1) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.has("type")) {
					type = jsonObject.getInt("type");
				}
			} catch (JSONException e) {
			}
		}
		IMMessageBean messageBean;
		switch (type) {
		case 0:
			messageBean = new IMTextMessageBean();
			messageBean.setContent(content);
			break;
		case 1:
			messageBean = new IMSystemMessageBean();
			messageBean.setContent(content);
			break;
		case 2:
			messageBean = new IMImageMessageBean();
			messageBean.setContent(content);
			break;
		case 3:
			messageBean = new IMVoiceMessageBean();
			messageBean.setContent(content);
			break;
		case 4:
			messageBean = new IMCardMessageBean();
			messageBean.setContent(content);
			break;
		case 5:
			messageBean = new IMLocatinBean();
			messageBean.setContent(content);
			break;
		case 6:
			messageBean = new IMSuperMessageBean();
			messageBean.setContent(content);
			break;
		default:
			messageBean = new IMMessageBean();
			messageBean.setContent(content);
			break;
		}
		// Unknown types get a base IMMessageBean but keep their numeric type.
		messageBean.setType(type);
		return messageBean;
	}

	/** 发送心跳包 */
	public void sendHeartBeat() {
		// Runs the heartbeat now on mHandler's thread; after a good send it reschedules itself
		// every HEART_BEAT_RATE.
		mHandler.post(heartBeatRunnable);
	}

	private long sendTime = 0;

	/**
	 * True while a reconnect attempt is running or after one succeeded; callers set it false
	 * before recon so the new thread's loop can run.
	 */
	public volatile boolean isReconnetRun = false;

	private final Object mReconLock = new Object();
	private ReconnectSocketThread mReconThread;

	/** 重连 */
	public void recon() {
		// The lock ensures only one reconnect thread runs at a time; a call made while one is
		// alive is ignored.
		synchronized (mReconLock) {
			if (mReconThread != null && mReconThread.isAlive()) {
				return;
			}
			mReconThread = new ReconnectSocketThread();
			mReconThread.start();
		}
	}

	/** 重连线程 */
	class ReconnectSocketThread extends Thread {

		int count = 0;
		int sum = 0;

		@Override
		public void run() {
			// Each pass marks an attempt, sleeps 5 s, exits if the service was destroyed, then
			// drops the heartbeat, read thread and socket before calling initSocket. On success
			// the flag stays true and the loop ends. On failure the flag goes false and another
			// pass follows, so attempts repeat every 5 s plus up to 5 s of connect timeout.
			if (isReconnetRun) {
				return;
			}
			while (!isReconnetRun) {
				isReconnetRun = true;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 服务已销毁（如退出登录）：不再连，否则新连接无人关闭
				if (is_destroy) {
					break;
				}
				count++;
				// The heartbeat is removed so it cannot write to the socket being replaced; the
				// next login reply schedules it again.
				mHandler.removeCallbacks(heartBeatRunnable);
				if (mReadThread != null) {
					mReadThread.release();
				}
				releaseLastSocket(mSocket);
				boolean isSuccess = initSocket();
				if (isSuccess) {
					isReconnetRun = true;
					break;
				} else {
					isReconnetRun = false;
				}
			}
		}
	}

	/** 发送心跳包线程 */
	private Runnable heartBeatRunnable = new Runnable() {

		@Override
		public void run() {
			// The body is the current time in milliseconds as one 8-byte long. A failed send
			// starts a reconnect instead of rescheduling, so heartbeats pause until the next login
			// reply.
			if (is_destroy) {
				return;
			}
			byte[] msgTime = null;
			DataOutputStream dos = null;
			ByteArrayOutputStream bytearrayoutputstream = null;
			try {
				bytearrayoutputstream = new ByteArrayOutputStream();
				dos = new DataOutputStream(bytearrayoutputstream);
				sendTime = System.currentTimeMillis();
				dos.writeLong(sendTime);
				msgTime = bytearrayoutputstream.toByteArray();
				if (dos != null) {
					dos.close();
				}
				if (bytearrayoutputstream != null) {
					bytearrayoutputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean isSuccess = sendMsg(msgTime, 16386);

			if (!isSuccess) {
				isReconnetRun = false;
				recon();
			} else {
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			}
		}
	};

	/** 关闭socket */
	public void close() {
		// Stops the heartbeat first, then the reader, then closes the socket, so no scheduled send
		// runs against a closed connection.
		mHandler.removeCallbacks(heartBeatRunnable);
		if (mReadThread != null) {
			mReadThread.release();
		}
		releaseLastSocket(mSocket);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a START_STICKY restart can deliver, does nothing, so the service stays
		// disconnected until it gets a new command.
		if (null != intent) {
			int type = intent.getIntExtra("connect_type", 0);
			boolean isAutoPull;
			switch (type) {
			case 1:// 登录
				// Resetting to -1 lets every record id from the new session pass the duplicate
				// check.
				mLastId = -1;
				IMUser imUser = new IMUser();
				imUser.setId(intent.getStringExtra("user_name"));
				imUser.setIp(intent.getStringExtra("ip"));
				// Port defaults to 0 when the extra is missing.
				imUser.setPort(intent.getIntExtra("port", 0));
				imUser.setToken(intent.getStringExtra("token"));
				AccountDataUtil.getInstance().setIMUser(imUser);
				recon();
				break;
			case 3:// 拉取消息
				// Each pull also resets mLastId, so records already delivered can be delivered
				// again.
				mLastId = -1;
				isAutoPull = intent.getBooleanExtra("pull", false);
				mAutoPull = isAutoPull;
				pullMessage();
				break;
			}
		}
		return START_STICKY;
	}

	/** 发送消息 */
	public void pushMessage(IMMessageBean imMessageBean) {
		// The message is queued rather than written here; MessageQueen calls messageCallBack when
		// it is this message's turn.
		MessageQueen.getInstance().pushMessage(imMessageBean);
	}

	/** 拉取消息 */
	private void pullMessage() {
		boolean isSuccess = sendMsg(null, 16391);
		if (!isSuccess) {
			// 重连
			isReconnetRun = false;
			recon();
		}
	}

	/** 发送消息 */
	private void sendMessage(IMMessageBean imMessageBean) {
		// Builds the 16388 body as a zero byte, a group flag byte, the sender (48), the recipient
		// (48), the content (1024), the signature (32), the time as a long and extra (1024). The
		// signature is the MD5 of sender, recipient, session, content and token joined with "-".
		byte[] byteArray = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream bytearrayoutputstream = null;
		try {
			bytearrayoutputstream = new ByteArrayOutputStream();
			dos = new DataOutputStream(bytearrayoutputstream);
			String token = AccountDataUtil.getInstance().getIMUser().getToken();
			String senssion = Util.getSenssion();
			String from = AccountDataUtil.getInstance().getIMUser().getId();
			String msg = imMessageBean.getContent();
			String con_senssion = from + "-" + imMessageBean.getTo() + "-" + senssion + "-" + msg + "-" + token;
			senssion = Util.encryptMD5(con_senssion);
			String time = imMessageBean.getMTime() + "";
			dos.writeByte(0);
			if (imMessageBean.isGroupMessage()) {
				dos.writeByte(1);
			} else {
				dos.writeByte(0);
			}
			NetUtil.writeString(dos, from, 48);
			NetUtil.writeString(dos, imMessageBean.getTo(), 48);
			NetUtil.writeString(dos, msg, 1024);
			NetUtil.writeString(dos, senssion, 32);
			dos.writeLong(Long.valueOf(time));
			// An empty extra is replaced with a single space on the bean itself, so the caller's
			// bean is changed too.
			if (TextUtils.isEmpty(imMessageBean.getExtra())) {
				imMessageBean.setExtra(" ");
			}
			NetUtil.writeString(dos, imMessageBean.getExtra(), 1024);

			if (dos != null) {
				dos.close();
			}
			// A ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns
			// the whole body.
			byteArray = bytearrayoutputstream.toByteArray();
			if (bytearrayoutputstream != null) {
				bytearrayoutputstream.close();
			}
			boolean isSuccess = sendMsg(byteArray, 16388);

			if (!isSuccess) {
				// 重连
				isReconnetRun = false;
				recon();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through onStartCommand.
		return null;
	}

	@Override
	public void onComplete(Message message) {
		// ReadThread passes the packet id in what and the body in obj.
		getMessage((byte[]) message.obj, message.what);
	}

	@Override
	public void onError(Message error) {
		// Reconnects on a read error only while the read thread reports it had started and the
		// service is still alive.
		if (mReadThread.isStart && !is_destroy) {
			isReconnetRun = false;
			recon();
		}
	}

	@Override
	public void onDestroy() {
		// is_destroy is set before close so a reconnect thread waking from its sleep exits instead
		// of opening a socket that nothing would close.
		stopForeground(true);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginBroadCast);
		if(shortConnection.send != null && shortConnection.send.isAlive()){
			shortConnection.isRun = false;
			shortConnection.send.interrupt();
			shortConnection.send = null;
		}
		mAutoPull = false;
		is_destroy = true;
		close();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void messageCallBack(IMMessageBean imMessageBean) {
		// Each queued message reaches the socket through this path.
		sendMessage(imMessageBean);
	}

	public Handler mHandler_adapter;

	public class LoginBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status reads as -1 and is handled as a failure. Without a registered login
			// callback the method returns early, and the service is not stopped.
			int status = intent.getIntExtra(LOGIN_STATUS, -1);
			if(IMChat.mLoginCallBack == null){
				return;
			}
			switch (status) {
			case -1:
			case 1:
				if(IMChat.mLoginCallBack != null){
					IMChat.mLoginCallBack.onFailure(0, "");
				}
				// On failure the service stops itself, which runs onDestroy and closes the
				// connection.
				BackService.this.stopSelf();
				break;
			case 0:
				if(IMChat.mLoginCallBack != null){
					IMChat.mLoginCallBack.onSuccess();
				}
				break;
			}
		}

	}
}
