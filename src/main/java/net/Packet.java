/*
 * Holds one outgoing request for ShortConnection: target host and port, message id, payload, the
 * listener to notify, and the reply timeout.
 */
package net;

public class Packet {

	private String ip;
	private int port;
	private SocketListener listener;
	private int msgId;
	private byte[] sendData;
	/**
	 * Milliseconds, 10 * 1000 = 10000, applied by the send thread as the socket read timeout.
	 */
	public int waitTime = 1000 * 10;

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setSocketListener(SocketListener listener){
		this.listener=listener;
	}
	public SocketListener getSocketListener(){
		return this.listener;
	}
	public void setMsgId(int msgId){
		this.msgId=msgId;
	}
	public int getMsgId(){
		return msgId;
	}
	public void setSendData(byte[] sendData){
		this.sendData=sendData;
	}
	public byte[] getSendData(){
		return sendData;
	}
}
