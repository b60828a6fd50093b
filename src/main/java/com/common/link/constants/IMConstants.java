/*
 * Holds the string keys and integer codes shared across the IM code: broadcast action names,
 * intent extra keys, and grouped code sets for login status, request type, conversation kind,
 * message kind, status and direction. IMChat writes the LOGIN_ACTION keys, plus TYPE carrying an
 * ACTION_TYEP value, into the intents it sends to BackService.
 */
package com.common.link.constants;

public class IMConstants {
	public static final String LOGIN_BROADRECIVER="login_broadreciver";
	public static final String KICKED_BROADRECIVER="kick_broadreciver";
	/**
	 * These top-level values are 1 and 0, the reverse of LOGIN_STATUS, so compare a code only
	 * against the set it came from.
	 */
	public static final int LOGIN_SUCCESS=1;
	public static final int LOGIN_FAILURE=0;
	
	public interface LOGIN_STATUS{
		int LOGIN_SUCCESS=0;
		int LOGIN_FARLURE=1;
		int USER_KICKED=2;
//		-1表示默认、0为登陆成功、1为登陆失败、2为禁止登录(如：本端登录IP/账号/端口有误及被踢下线)
		int LOGIN_DEFAULT=-1;
	}
	
	public static final String TYPE="connect_type";
	public interface LOGIN_ACTION{
		String IP="ip";
		String PORT="port";
		String TOKEN="token";
		String USER_NAME="user_name";
	}
	
	/**
	 * IMChat sends 1 for login and reconnect and 3 for pull; sendMessage calls the running service
	 * directly instead of using an intent.
	 */
	public interface ACTION_TYEP{
		int LOGIN_CONNECT_ACTION=1;
		int SEND_MESSAGE_ACTION=2;
		int PULL_MESSAGE_ACTION=3;
	}
	
	//会话类型
	public interface CONVERSATION_Chat{
		int SINGLE_Chat=0;
		int GROUP_Chat=1;
	}
	
	//消息类型
	public interface MESSAGE_TYPE{
		int TEXT=0;
		int SYSTEM=1;
		int IMAGE=2;
		int VOICE=3;
		int CARD=4;
		int LOCATION=5;
		int SUPER_MAN=6;
		int GROUP_SYSTEM=7;
	}
	
	public interface MSG_TYPE{
		int COMMON_MSG=0;
		int SYSTEM_MSG=1;
	}
	
	public interface MESSAGE_STATUS{
		int SUCCESS=0;
		int FAILURE=1;
		int SENDING=2;
	}
	
	//消息方向
	public interface MESSAGE_DIRECTION{
		int SEND=0;
		int RECIVE=1;
	}
	
	//系统小红点
	public interface MSG_SYSTEM_TYPE{
		int SERVICE_POINT=1;//服务号
		int RED_MSG_POINT=2;//小红点
	}

	//群消息类型
	public interface MESSAGE_GROUP_TYPE{
		int GROUP_TEXT= 0;//普通群消息
		int GROUP_ADD = 1;  //入群
		int GROUP_KICK = 2;  //踢人
		int GROUP_DELETE = 3;//删除群
		int GROUP_TITLE_CHANGE = 4;//更改群名称
		int GROUP_ICON_CHANGE = 5;//更改群头像
	}
	
	public interface MESSAGE_ACTION{
		String MESSAGE="message";
	}
	
	public interface PULL_ACTION{
		String AUTO_PULL="pull";
	}
}
