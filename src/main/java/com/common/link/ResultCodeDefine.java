/*
 * Declares a flat table of named int result codes, grouped by feature area, with each meaning
 * given in the trailing comment beside it. Every field in an interface is implicitly public,
 * static and final, and each one here is a compile-time constant. Code can name them qualified by
 * the interface, or unqualified in any class that implements it. Because javac copies compile-time
 * constants into each class that uses them, a changed value only reaches code that is recompiled.
 * Many features pair a success code with a failure code at adjacent numbers, but groups are not
 * listed in numeric order, so file position is no guide to which values are taken.
 */
package com.common.link;

/**
 * Tells compilers and IDEs that recognise the "unused" token not to warn about constants that
 * nothing references; it has no effect at run time. The public final static written on each field
 * repeats what every interface field gets anyway.
 */
@SuppressWarnings("unused")
public interface ResultCodeDefine {

	//系统性的错误码
	public final static int 	EC_SESSION_INVALID										    	  	= 100;

	/**
	 * The login outcomes run from 10000 to 10008: 10000 is success and each later number is one
	 * distinct reason for refusal. 10004 is its own value and cannot be mistaken for the bare
	 * system-level 100 declared above.
	 */
	public final static int		EC_LOGIN_OK 											  	    	= 10000;//登录成功
	public final static int		EC_LOGIN_ACCOUNT_NOT_EXISTS								    		= 10001;//账号不存在
	public final static int		EC_LOGIN_ACCOUNT_PASSWORD_NOT_MATCH 					      		= 10002;//密码错误
	public final static int		EC_LOGIN_REQUEST_TIMEOUT 								        	= 10003;//登录超时
	public final static int		EC_LOGIN_ACCOUNT_SESSION_INVALID						      		= 10004;//sessionid无效
	public final static int		EC_LOGIN_LOGIN_TYPE_INVALID								      		= 10005;//登录类型错误
	public final static int		EC_LOGIN_ACCOUNT_INVALID									      		= 10006;//非法帐号
	public final static int		EC_LOGIN_ACCOUNT_FORBID_LOGIN							      		= 10007;//被封号
	public final static int		EC_LOGIN_ACCOUNT_LOGINED_BY_OTHER_DEVICE				      		= 10008;//帐号在其它地方已登录
	//构造若干openid错误返回值
	public final static int		EC_LOGIN_OPENID_NOT_EXISTS								      		= 10120;//openid 或 openidtype为空
	/**
	 * These openid login codes sit at 10120–10122, just past the register range of 10100–10119
	 * that follows, not next to 10000–10008. So a value's neighbours in number need not be its
	 * neighbours in the file.
	 */
	public final static int		EC_LOGIN_OPENID_AUTHORIZE_FAILED						      		= 10121;//openid 授权失败
	public final static int		EC_LOGIN_OPENID_LOGINTYPE_INVALID						      		= 10122;//openid 类型不存在

	/**
	 * 10100–10119 is shared by registration, verify-code and password-change outcomes.
	 * Registration holds 10100–10103, 10104 declared further down, 10105, 10111 and 10117–10119;
	 * the numbers between belong to the other two groups.
	 */
	public final static int 	EC_REGISTER_OK 											        	= 10100;//注册成功
	public final static int		EC_REGISTER_ACCOUNT_EXISTS								        	= 10101;//账号已经存在
	public final static int		EC_REGISTER_ACCOUNT_FMT_INVALID							      		= 10102;//账号格式不对
	public final static int		EC_REGISTER_ACCOUNT_SERVER_FAILED						      		= 10103;//注册服务暂时不可用
	public final static int		EC_REGISTER_REQUEST_TIMEOUT								        	= 10105;//注册请求超时
	public final static int		EC_REGISTER_VERIFYCODE_INVALID							      		= 10111;//验证码无效
	public final static int		EC_REGISTER_OPENID_ALREADY_REGISTED						      		= 10117;//openid 已经绑定了帐号
	public final static int		EC_REGISTER_OPENID_AUTHORIZE_FAILED						      		= 10118;//openid 授权失败
	public final static int		EC_REGISTER_OPENID_LOGINTYPE_INVALID					      		= 10119;//openid logintype 无效
	
	/**
	 * Declared apart from the other register codes, yet its value fills the gap between 10103 and
	 * 10105, so the register run is unbroken in number though not in the file.
	 */
	public final static int		EC_REGISTER_ACCOUNT_LENGTH_INVALID					      			= 10104;//帐号长度有误

	/**
	 * The verify-code replies take 10108–10110 and 10112–10113. The 10111 between them belongs to
	 * the register group above, which is why this run skips a value.
	 */
	public final static int		EC_RESP_VERIFYCODE_OK									          	= 10108;//请求验证码成功
	public final static int		EC_RESP_VERIFYCODE_FAILED								        	= 10109;//请求验证码失败
	public final static int		EC_RESP_VERIFYCODE_EXIST								        	= 10110;//验证码已经存在
	public final static int		EC_RESP_VERIFYCODE_REGISTER_ACCOUNT_EXISTS				      		= 10112;//注册验证码, 帐号已存在
	public final static int		EC_RESP_VERIFYCODE_RESETPASSWD_ACCOUNT_NOT_EXISTS		      	= 10113;//取回密码的验证码, 帐号不存在

	/**
	 * The password-change codes are split in two: 10106 and 10107 come before the verify-code run,
	 * and 10114–10116 come after it. A switch over password-change results has to name both parts.
	 */
	public final static int 	EC_MODIFY_PASSWORD_OK 									         	= 10106;//成功
	public final static int 	EC_MODIFY_PASSWORD_FAILED 								       		= 10107;//失败
	public final static int		EC_MODIFY_PASSWORD_VERIFYCODE_INVALID					      		= 10114;//验证码无效
	public final static int 	EC_MODIFY_PASSWORD_ACCOUNT_INVALID 						    	= 10115;//无效的帐号格式
	public final static int 	EC_MODIFY_PASSWORD_PASSWORD_NOT_MATCH 					    	= 10116;//不匹配的密码格式

	/**
	 * This is the only code declared in the 10200 range.
	 */
	public final static int		EC_REQUEST_SELFDATA_OK								           		= 10200;//获取自己数据成功

	/**
	 * The wall-post codes run 10256–10258. The duplicate-content code and the status-list code
	 * after it carry the RC prefix, not EC, so any reference must use that exact spelling.
	 */
	public final static int		EC_REQUEST_NEWSPACE_OK								          		= 10256;  //留墙成功
	public final static int		EC_REQUEST_NEWSPACE_FAILED								        	= 10257;  //留墙失败
	public final static int		RC_REQUEST_NEWSPACE_DUPLICATE							     		= 10258;  //留墙内容重复

	public final static int		RC_REQUEST_STATELIST_OK								          		= 10259;  //获取留墙列表成功

	/**
	 * The TCP connection codes 10261–10264 pair handshake and heartbeat outcomes, success first in
	 * each pair. The message-send, kick and forbid-chat codes carry on from 10265 to 10269.
	 */
	public final static int		EC_REQUEST_HANDSHAKE_OK								        		= 10261;  //TCP握手成功
	public final static int		EC_REQUEST_HANDSHAKE_FAILED								      		= 10262;  //TCP握手失败
	public final static int		EC_REQUEST_HEARTBEAT_OK								        		= 10263;  //TCP心跳成功
	public final static int		EC_REQUEST_HEARTBEAT_TIMEOUT							      		= 10264;  //TCP心跳超时
	public final static int		EC_REQUEST_SENDMESSAGE_OK									      	= 10265;  //发送消息成功
	public final static int		EC_REQUEST_SENDMESSAGE_FAILED								     	= 10266;  //发送消息失败
	/**
	 * The two kick codes, 10267 and 10268, sit inside the message-send run. Their numbers follow
	 * the order of declaration rather than any grouping by feature.
	 */
	public final static int		EC_LOGIN_KICKUSER										        	= 10267;  //账号被管理员踢掉了
	public final static int		EC_KICKUSER_INVALIDOP									      		= 10268;  //无效操作
	public final static int		EC_REQUEST_SENDMESSAGE_FORBID_CHAT								  	= 10269;  //禁止聊天
 
	/**
	 * Each gate-server code from 10270 to 10277 names the one data set whose fetch failed. No
	 * success code is declared beside them.
	 */
	public final static int		EC_GATESERVER_GETLOGIN_FAILED							        	= 10270;  //获取数据失败 Login数据
	public final static int		EC_GATESERVER_GETMAIN_FAILED							        	= 10271;  //获取数据失败 Main数据
	public final static int		EC_GATESERVER_GETFRIEND_FAILED							      		= 10272;  //获取联系人数据失败
	public final static int		EC_GATESERVER_GETPUSH_FAILED							        	= 10273;  //获取Push列表数据失败
	public final static int		EC_GATESERVER_GETFILE_FAILED							        	= 10274;  //获取文件列表数据失败
	public final static int		EC_GATESERVER_GETTREE_FAILED							        	= 10275;  //获取树列表数据失败
	public final static int		EC_GATESERVER_GETGAMESLAVE_FAILED						       		= 10276;  //获取游戏数据失败
	public final static int		EC_GATESERVER_GETCLIENTLOG_FAILED						       		= 10277;  //获取客户端日志数据失败

	/**
	 * This run counts 10243–10254, below the wall-post codes declared earlier. 10244 and 10245
	 * carry the same description and differ only in whether their names tie them to the handshake
	 * or the heartbeat step.
	 */
	public final static int		EC_KICKUSER_FORBID_LOGIN_HANDSHAKE			                = 10244;  //账号被禁封了,暂时无法使用Link
	public final static int		EC_KICKUSER_FORBID_LOGIN_HEARTBEAT			                = 10245;  //账号被禁封了,暂时无法使用Link
	public final static int		EC_REQUEST_REPLYSPACE_FORBIDEN								      	= 10243;  //禁止回复建议
	public final static int		EC_REQUEST_REMOVESPACE_OK										 	= 10246;  //删除未读建议成功
	public final static int		EC_REQUEST_REMOVESPACE_FAILED										= 10247;  //删除未读建议失败
	public final static int		EC_REQUEST_REMOVESPACEREPLY_OK										= 10248;  //删除私信建议成功
	public final static int		EC_REQUEST_REMOVESPACEREPLY_FAILED									= 10249;  //删除私信建议失败
	public final static int		EC_REQUEST_CHANGECOVER_OK											= 10250;  //更改主页封面成功
	public final static int		EC_REQUEST_CHANGECOVER_FAILED										= 10251;  //更改主页封面失败
	public final static int		EC_REQUEST_SAVESETTING_OK											= 10252;  //保存设置信息成功
	public final static int		EC_REQUEST_SAVEUSRBASEINFO_OK									 	= 10254;  //保存用户基本信息成功

	/**
	 * 10298 and 10299 are just below the friend block that starts at 10300. They are declared
	 * alone, apart from the love and blacklist codes that share their subject.
	 */
	public final static int EC_LOVE_CANCEL																= 10298;  //加心已取消
	public final static int EC_PULL_BLACK																= 10299;  //已被拉黑

	//构造密友列表
	public final static int EC_GET_FRIEND_OK															= 10300;  //获取某人密友成功
	/**
	 * The friend codes from 10300 to 10338 are mostly success/failure pairs at consecutive
	 * numbers. 10302 marks an empty list as its own value, so code branching on it can tell
	 * "nothing found" apart from the failure 10301.
	 */
	public final static int EC_GET_FRIEND_FAILED														= 10301;  //获取某人密友失败
	public final static int EC_GET_FRIEND_NOTHING														= 10302;  //获取密友时, 列表为空
	public final static int EC_POST_FRIEND_LIST_OK														= 10303;  //发布密友成功
	public final static int EC_POST_FRIEND_LIST_FAILED												    = 10304;  //发布密友失败
	public final static int EC_LOVE_FRIEND_OK															= 10305;  //对密友加心成功
	public final static int EC_LOVE_FRIEND_FAILED													    = 10306;  //对密友加心失败
	/**
	 * 10307 and 10308 are two separate refusals for adding love: the count limit reached, or this
	 * friend already loved. A caller can branch on each one.
	 */
	public final static int EC_LOVE_ENOUGH																= 10307;  //加心个数够了
	public final static int EC_ALREADY_LOVE																= 10308;  //已经加心了
	public final static int EC_CALCEL_LOVE_OK															= 10309;  //取消加心成功
	public final static int EC_CALCEL_LOVE_FAILED														= 10310;  //取消加心失败
	public final static int EC_UNSET_UNREGISTER_IMAGE													= 10311;  //取消未注册设置成功
	public final static int EC_SET_UNREGISTER_FRIEND_DATA_OK											= 10312;  //设置未注册密友数据成功
	public final static int EC_SET_UNREGISTER_FRIEND_DATA_FAILD										    = 10313;  //设置未注册密友数据失败
	public final static int EC_GET_COMMON_FRIEND_LIST_OK												= 10314;  //拉共同密友成功
	public final static int EC_GET_COMMON_FRIEND_LIST_FAILED											= 10315;  //拉共同密友失败
	public final static int EC_GET_LOVE_FRIEND_LIST_OK													= 10316;  //拉自己加心的密友列表成功
	public final static int EC_GET_LOVE_FRIEND_LIST_FAILED												= 10317;  //拉自己加心的密友列表失败
	public final static int EC_GET_LOVE_ME_FRIEND_LIST_OK												= 10318;  //拉自己被加心列表成功
	public final static int EC_GET_LOVE_ME_FRIEND_LIST_FAILED											= 10319;  //拉自己被加心的密友列表失败
	public final static int EC_GET_IN_LOVE_FRIEND_LIST_OK												= 10320;  //拉自己和对方都加心的密友列表成功
	public final static int EC_GET_IN_LOVE_FRIEND_LIST_FAILED											= 10321;  //拉自己和对方都加心的密友列表失败
	
	/**
	 * The run continues without a break from 10322. Per the trailing comments, the ADD and FIND
	 * names here refer to following a friend, while 10333 reports a friend who does not exist.
	 */
	public final static int EC_GET_RECOMMEND_FRIEND_LIST_OK												= 10322;  //拉推荐好友成功
	public final static int EC_GET_RECOMMEND_FRIEND_LIST_FAILED											= 10323;  //拉推荐好友失败
	public final static int EC_ADD_FRIEND_OK															= 10324;  //添加关注成功
	public final static int EC_ADD_FRIEND_FAILED														= 10325;  //添加关注失败
	public final static int EC_ALREADY_ADD																= 10326;  //已经添加关注
	public final static int EC_GET_INTIMATE_FRIEND_LIST_OK												= 10327;  //获取亲密好友成功
	public final static int EC_GET_INTIMATE_FRIEND_LIST_FAILED											= 10328;  //获取亲密好友失败
	public final static int EC_GET_ALL_FRIEND_LIST_OK													= 10329;  //获取密友列表成功
	public final static int EC_GET_ALL_FRIEND_LIST_FAILED												= 10330;  //获取密友列表失败
	public final static int EC_FIND_FRIEND_OK															= 10331;  //查找到关注好友成功
	public final static int EC_FIND_FRIEND_FAILED														= 10332;  //查找关注好友失败
	public final static int EC_FRIEND_NOT_EXISTS															= 10333;  //好友不存在
	public final static int EC_DEL_FRIEND_OK															= 10334;  //删除好友成功
	public final static int EC_DEL_FRIEND_FAILED														= 10335;  //删除好友失败
	/**
	 * Although it concerns sending a message, this value lies in the friend range, not beside the
	 * send-message codes 10265–10266. A check for message failures has to list it explicitly.
	 */
	public final static int EC_SENDMESSAGE_NOT_OTHERS_FRIEND											= 10336;  //向没有关注自己的好友发送消息时提示
	public final static int EC_GET_PULL_ME_BLACK_LIST_OK												= 10337;  //获取拉黑列表成功
	public final static int EC_GET_PULL_ME_BLACK_LIST_FAILED											= 10338;  //获取拉黑列表失败
	
	/**
	 * The meet codes run 10340–10359 in success/failure pairs. 10342 is a separate refusal for a
	 * daily allowance used up, and 10345 reports an empty like list as its own value rather than
	 * as a failure.
	 */
	public final static int EC_MEET_OK																	= 10340;  //满温度成功
	public final static int EC_MEET_FAILED																= 10341;  //满温度失败
	public final static int EC_MEET_ENOUGH																= 10342;  //当天已用完温度值
	public final static int EC_MEET_OPERATE_OK															= 10343;  //温度值操作成功
	public final static int EC_MEET_OPERATE_FAILD														= 10344;  //温度值操作失败
	public final static int EC_MEET_NO_BOBY_LIKE_ME														= 10345;  //没人喜欢我
	public final static int EC_MEET_GET_LIKE_LIST_OK													= 10346;  //获取喜欢我列表成功
	public final static int EC_MEET_GET_LIKE_LIST_FAILED												= 10347;  //获取喜欢我列表失败
	public final static int EC_UPLOAD_POSITION_OK														= 10348;  //上报坐标点成功
	public final static int EC_UPLOAD_POSITION_FAILED													= 10349;  //上报坐标点失败
	public final static int EC_CALCEL_MEET_LIKE_OK														= 10350;  //取消喜欢成功
	public final static int EC_CALCEL_MEET_LIKE_FAILED													= 10351;  //取消喜欢失败
	public final static int EC_DEL_MEET_FRIEND_OK														= 10352;  //删除遇见好友成功
	public final static int EC_DEL_MEET_FRIEND_FAILED													= 10353;  //删除遇见好友失败
	public final static int EC_SET_FRIEND_REMARK_OK														= 10354;  //设置好友备注成功
	public final static int EC_SET_FRIEND_REMARK_FAILED													= 10355;  //设置好友备注失败
	public final static int EC_GET_INTEREST_IN_LIST_OK													= 10356;  //获取我加心的列表成功
	public final static int EC_GET_INTEREST_IN_LIST_FAILED												= 10357;  //获取我加心的列表失败
	public final static int EC_DEL_Interest_In_OK														= 10358;  //删除我加心的好友成功
	public final static int EC_DEL_Interest_In_FAILED													= 10359;  //删除我加心的好友失败
	
	/**
	 * The words-game and secret codes 10464–10473 are declared before 10450–10463, which follow.
	 * The combined run from 10439 to 10473 is spread over several groups in the file.
	 */
	public final static int EC_GET_WORDS_PERSON_COUNT_OK												= 10464;  //获取语句挑战第二关人数描述成功
	public final static int EC_GET_WORDS_PERSON_COUNT_FAILED											= 10465;  //获取语句挑战第二关人数描述失败
	public final static int EC_WORDS_GAME_OK															= 10466;  //开始语句挑战游戏成功
	public final static int EC_WORDS_GAME_FAILED														= 10467;  //开始语句挑战游戏失败
	public final static int EC_GET_SECRET_OK															= 10468;  //获取悄悄话成功
	public final static int EC_GET_SECRET_FAILED														= 10469;  //获取悄悄话失败
	public final static int EC_GET_SECRET_MORE_OK														= 10470;  //获取更多悄悄话成功
	public final static int EC_GET_SECRET_MORE_FAILED													= 10471;  //获取更多悄悄话失败
	public final static int EC_GET_WORDS_GAME_V2_OK														= 10472;  //获取第二关列表成功
	public final static int EC_GET_WORDS_GAME_V2_FAILED													= 10473;  //获取第二关列表失败
	
	/**
	 * Its failure counterpart is 10428, declared far below with the blacklist codes, not the next
	 * number.
	 */
	public final static int EC_CANCEL_HIDE_SECRET_FRIEND_OK											    = 10450;  //解除拉黑成功
	public final static int EC_STEP_NOT_ENOUGH															= 10450;  //步数不足
	/**
	 * The read-push pair 10453/10454 and the super-love codes after it fill the numbers just above
	 * 10450.
	 */
	public final static int EC_SET_PUSH_FF_READED_OK													= 10453;  //已读密友推送成功
	public final static int EC_SET_PUSH_FF_READED_FAILED												=	10454;  //已读密友推送失败	
	/**
	 * 10455–10457 cover apply succeeded, apply failed and already applied. 10459 is a general
	 * illegal-command reply declared with them.
	 */
	public final static int EC_APPLY_SUPER_LOVE_OK													        =	10455;  //申请万人迷成功	
	public final static int EC_APPLY_SUPER_LOVE_FAILED													      =	10456;  //申请万人迷失败	
	public final static int EC_ALREADY_APPLY_SUPER_LOVE                               =	10457;  //已经申请过万人迷了
	public final static int EC_APPLY_INVAILED                                         =	10459;  //命令非法
	/**
	 * These first-stage question and answer codes, 10460–10463, join numerically onto the
	 * second-stage codes starting at 10464 above.
	 */
	public final static int EC_GET_WORDS_QUESTION_OK                                  = 10460;    //获取语句挑战第一关问题成功
	public final static int EC_GET_WORDS_QUESTION_FAILED                              = 10461;    //获取语句挑战第一关问题失败
	public final static int EC_GET_WORDS_ANSWER_OK                                    = 10462;    //获取语句挑战第一关回答成功
	public final static int EC_GET_WORDS_ANSWER_FAILED                                = 10463;    //获取语句挑战第一关回答失败
	
	/**
	 * 10451 and 10452 sit between 10450 and the read-push codes at 10453. The notify, question,
	 * share and music codes that follow fill 10439–10448.
	 */
	public final static int EC_GET_FRIEND_FRIEND_LIST_OK                              = 10451;    //获取密友的密友列表成功
	public final static int EC_GET_FRIEND_FRIEND_LIST_FAILED                          = 10452;    //获取密友的密友列表失败
	public final static int EC_GET_NOTIFY_LIST_OK                                     = 10439;    //获取邮件列表成功
	public final static int EC_GET_NOTIFY_LIST_FAILED                                 = 10440;    //获取邮件列表失败
	public final static int EC_GET_ALREADY_ANS_QUS_OK                                 = 10441;    //获取已经回答问题的列表成功
	public final static int EC_GET_ALREADY_ANS_QUS_FAILED                             = 10442;    //获取已经回答问题的列表失败
	public final static int EC_ANSWER_QUESTION_OK                                     = 10443;    //回答问题成功
	public final static int EC_ANSWER_QUESTION_FAILED                                 = 10444;    //回答问题失败
	/**
	 * The share failure, 10448, is declared before its success code, 10447. Declaration order has
	 * no effect on interface constants, so only the values matter.
	 */
	public final static int EC_SHARD_FAILED                                           = 10448;    //分享失败
	public final static int EC_SHARD_OK                                               = 10447;    //分享成功
	public final static int EC_SEND_MUSIC_OK                                          = 10445;    //送音乐成功
	public final static int EC_SEND_MUSIC_FAILED                                      = 10446;    //送音乐失败
	
	/**
	 * 10544 and 10545 share a range with the friend-attention pair 10542/10543 and the new-meet
	 * pair 10546/10547, all declared in different places.
	 */
	public final static int	EC_GET_SECRET_FRIEND_GENDER_OK							  = 10544;    //获取神秘好友性别数据成功
	public final static int	EC_GET_SECRET_FRIEND_GENDER_FAILED							= 10545;    //获取神秘好友性别数据失败
	
	/**
	 * Together with 10410 and 10413 further down, these make up 10410–10413, the run of shortages
	 * of some resource.
	 */
	public final static int EC_MONEY_NOT_ENOUGH                                       = 10411;    //金币不足
	public final static int EC_DIAMOND_NOT_ENOUGH                                     = 10412;    //钻石不足
	
	/**
	 * Two space codes in the 12100 range, 12100 and 12102. Neither has a failure counterpart
	 * declared here.
	 */
	public final static int	EC_REQUEST_SPACECOUNT_OK								  = 12100;   //获取未读和消息总数成功
	public final static int	EC_REQUEST_SPACELWRLIST_OK								  = 12102;   //获取陌生人空间列表成功
	
	/**
	 * The fortune and permission codes run 12004–12010. 12008 is a separate value from 12006, so
	 * code branching on it can treat an unchanged permission version apart from a freshly sent
	 * list.
	 */
	public final static int EC_REQUEST_FORTUNE_OK                                     = 12004;   //开始运势测试完成
  public final static int EC_REQUEST_FORTUNE_FAILED                                 = 12005;   //开始运势测试失败
  public final static int EC_REQUEST_PERMISSION_OK                                  = 12006;   //获取权限列表成功
  public final static int EC_REQUEST_PERMISSION_FAILED                              = 12007;   //获取权限列表失败
  public final static int EC_REQUEST_PERMISSION_SAME_VERSION                        = 12008;   // 获取权限列表版本相同
  public final static int EC_REQUEST_SETPERMISSION_OK                               = 12009;   //设置权限版本成功
  public final static int EC_REQUEST_SETPERMISSION_FAILED                           = 12010;   //设置权限版本失败
	
  /**
   * In this group the failure comes before the success: 12011 failed and 12012 ok, and likewise
   * 12015/12016. A success code is therefore not always one below its failure. 12258 and 12259,
   * declared elsewhere, also belong to this feature.
   */
  public final static int EC_REQUEST_ASKFORPHONENUMBER_OK                           = 12012;   //求取手机号码成功
  public final static int EC_REQUEST_ASKFORPHONENUMBER_FAILED                       = 12011;   //求取手机号码失败
  public final static int EC_REQUEST_ASKFORPHONENUMBER_WAIT_ANSWER                  = 12013;   //求取手机等待对方回复
  public final static int EC_REQUEST_ASKFORPHONENUMBER_IN_BLACK                     = 12014;   //求取手机你被他人拉黑
  public final static int EC_REQUEST_ANSWERASKFORPHONENUMBER_OK                     = 12016;   //回复求取手机成功
  public final static int EC_REQUEST_ANSWERASKFORPHONENUMBER_FAILED                 = 12015;   //回复求取手机失败
  public final static int EC_REQUEST_ANSWERASKFORPHONENUMBER_REPEAT                 = 12259;   //重复回复求取手机
  
  /**
   * The photo-upload outcomes count down in the file: 12022 ok, 12021 album full, 12020 failed.
   * The full-album case is its own value, so it can be branched on apart from plain failure.
   */
  public final static int EC_REQUEST_ALBUM_NEWPHOTO_OK                              = 12022;   //相册上传照片成功
  public final static int EC_REQUEST_ALBUM_NEWPHOTO_FULL                            = 12021;   //相册数量已满
  public final static int EC_REQUEST_ALBUM_NEWPHOTO_FAILED                          = 12020;   //相册上传照片失败
  
  /**
   * The album list has three outcomes. 12031 sits between ok and failed and stands for an
   * unchanged version, per its comment.
   */
  public final static int EC_REQUEST_ALBUM_LIST_OK                                  = 12030;   //获取相册列表成功
  public final static int EC_REQUEST_ALBUM_LIST_SAVEVERSION                         = 12031;   //相册版本相同
  public final static int EC_REQUEST_ALBUM_LIST_FAILED                              = 12032;   //获取相册列表失败
  
  /**
   * The not-found code 12037 is declared between ok and failed, though it numbers after both.
   */
  public final static int EC_REQUEST_ALBUM_USEPHOTO_OK                              = 12035;   //相册使用照片成功
  public final static int EC_REQUEST_ALBUM_USEPHOTO_NOTFOUND                        = 12037;   //照片不存在
  public final static int EC_REQUEST_ALBUM_USEPHOTO_FAILED                          = 12036;   //相册使用照片失败
  
  /**
   * Same shape as the use-photo group above: ok 12025, failed 12026, not found 12027.
   */
  public final static int EC_REQUEST_ALBUM_DELPHOTO_OK                              = 12025;   //删除照片成功
  public final static int EC_REQUEST_ALBUM_DELPHOTO_NOTFOUND                        = 12027;   //照片不存在
  public final static int EC_REQUEST_ALBUM_DELPHOTO_FAILED                          = 12026;   //删除照片失败
 
  /**
   * These space-moderation codes span 12040–12048. 12046 and 12048 carry the same trailing
   * description, but they are separate values, tied by name to removing a reply and to removing a
   * space.
   */
  public final static int EC_REQUEST_NEWSPACE_FORBIDEN                              = 12042;   //管理员封禁了你的留白
  public final static int EC_REQUEST_REPLYSPACE_IN_HIS_BLACK                        = 12041;   //空间回复处于对方黑名单列表
  public final static int EC_REQUEST_REPLYSPACE_ISDELETE                            = 12044;   //空间回复建议已经删除
  public final static int EC_REQUEST_LOVESPACE_IN_HIS_BLACK                         = 12040;   //空间加心处于对方黑名单列表
  public final static int EC_REQUEST_LOVESPACE_ISDELETE                             = 12045;   //空间加心建议已经删除
  public final static int EC_REQUEST_REMOVESPACEREPLY_ISDELEE                       = 12046;   //文字空间已经删除
  public final static int EC_REQUEST_REMOVESPACE_ISDELEE                            = 12048;   //文字空间已经删除
  
  /**
   * The space codes 10520–10529 are declared from 10524 first. The 10520–10523 pairs follow, so
   * the numeric order differs from the file order.
   */
  public final static int EC_REQUEST_SPACEINFO_OK                                   = 10524;   //摇一摇成功
  public final static int EC_REQUEST_SPACEINFO_FAILED                               = 10525;   //摇一摇失败
  public final static int EC_REQUEST_SPACELOVE_OK                                   = 10526;   //赞成功
  public final static int EC_REQUEST_SPACELOVE_FAILED                               = 10527;   //赞失败
  public final static int EC_REQUEST_SPACEREPLY_OK                                  = 10528;   //回复摇一摇评论成功
  public final static int EC_REQUEST_SPACEREPLY_FAILED                              = 10529;   //回复摇一摇评论失败
  public final static int EC_REQUEST_LOVESPACE_OK                                   = 10520;   //加心摇一摇成功
  public final static int EC_REQUEST_LOVESPACE_FAILED                               = 10521;   //加心摇一摇失败
  public final static int EC_REQUEST_REPLYSPACE_OK                                  = 10522;   //回复摇一摇成功
  public final static int EC_REQUEST_REPLYSPACE_FAILED                              = 10523;   //回复摇一摇失败
  
  /**
   * The love-album codes 12203–12206 and the unread-count pair 12200/12201 are declared together,
   * higher numbers first.
   */
  public final static int EC_REQUEST_LOVEALBUM_OK                                   = 12203;   //留白点赞成功
  public final static int EC_REQUEST_LOVEALBUM_FAILED                               = 12204;   //留白点赞失败
  public final static int EC_REQUEST_LOVEALBUM_IN_HIS_BLACK                         = 12205;   //点赞处于对方黑名单列表
  public final static int EC_REQUEST_LOVEALBUM_ISDELETE                             = 12206;   //点赞照片已经删除
  public final static int EC_REQUEST_LOVEALBUM_COUNT_OK                             = 12200;   //获取相册未读数量成功
  public final static int EC_REQUEST_LOVEALBUM_COUNT_FAILED                         = 12201;   //获取相册未读数量失败
 
  /**
   * 12223 is a separate outcome for repeated text, distinct from the plain failure 12222.
   */
  public final static int EC_REQUEST_COLDSPACE_OK                                   = 12221;   //冷淡回应成功
  public final static int EC_REQUEST_COLDSPACE_FAILED                               = 12222;   //冷淡回应失败
  public final static int EC_REQUEST_COLDSPACE_REPEAT                               = 12223;   //冷淡回应字数重复
  
  /**
   * Five sort outcomes, 12210–12214, declared out of numeric order. ISDELETE here has no SORT in
   * its name, yet it sits in this run.
   */
  public final static int EC_REQUEST_ALBUM_SORT_OK                                  = 12210;   //相册排序成功
  public final static int EC_REQUEST_ALBUM_ISDELETE                                 = 12212;   //照片已经删除
  public final static int EC_REQUEST_ALBUM_SORT_FAILED                              = 12211;   //相册排序失败
  public final static int EC_REQUEST_ALBUM_SORT_ERROR                               = 12213;   //相册排序错误
  public final static int EC_REQUEST_ALBUM_SORT_REPEAT                              = 12214;   //相册排序重复
  
  /**
   * The report and shield groups, 12215–12220, each end with an ISDELETE value for content already
   * deleted. The expand pair 12224/12225 continues right after the cold-space run.
   */
  public final static int EC_REQUEST_REPORTSPACE_OK                                 = 12215;   //举报成功
  public final static int EC_REQUEST_REPORTSPACE_FAILED                             = 12216;   //举报失败
  public final static int EC_REQUEST_REPORTSPACE_ISDELETE                           = 12217;   //举报建议已经删除
  
  public final static int EC_REQUEST_SHIELDSPACE_OK                                 = 12218;   //屏蔽成功
  public final static int EC_REQUEST_SHIELDSPACE_FAILED                             = 12219;   //屏蔽失败
  public final static int EC_REQUEST_SHIELDSPACE_ISDELETE                           = 12220;   //屏蔽建议已经删除
  public final static int EC_REQUEST_USER_EXPAND_OK                                 = 12224;   //请求展开成功
  public final static int EC_REQUEST_USER_EXPAND_FAILED                             = 12225;   //请求展开失败
  
  /**
   * These two fill 10410 and 10413 on either side of the money and diamond codes, 10411 and 10412,
   * declared earlier.
   */
  public final static int EC_CHARM_NOT_ENOUGH                                       = 10410;   //迷力值不足
  public final static int EC_INTIMACY_NOT_ENOUGH                                    = 10413;   //密友度不足
  
  /**
   * 10419–10438 runs unbroken across tree, private-message, blacklist and gift codes. The
   * blacklist-cancel success for 10428 is 10450, declared earlier.
   */
  public final static int EC_TREE_NOT_EXIST                                         = 10419;   //小时光不存在
  public final static int EC_SEND_MESSAGE_OK                                        = 10420;   //发私信成功
  public final static int EC_SEND_MESSAGE_FAILED                                    = 10421;   //发私信失败
  public final static int EC_GET_SECRET_MES_INDEX_OK                                = 10422;   //私信索引成功
  public final static int EC_GET_SECRET_MES_INDEX_FAILED                            = 10423;   //私信索引失败
  public final static int EC_GET_SECRET_MES_LIST_OK                                 = 10424;   //私信列表成功
  public final static int EC_GET_SECRET_MES_LIST_FAILED                             = 10425;   //私信列表失败
  public final static int EC_HIDE_SECRET_FRIEND_OK                                  = 10426;   //拉黑密友成功
  public final static int EC_HIDE_SECRET_FRIEND_FAILED                              = 10427;   //拉黑密友失败
  public final static int EC_CANCEL_HIDE_SECRET_FRIEND_FAILED                       = 10428;   //解除拉黑失败
  public final static int EC_GET_HIDE_SECRET_FRIEND_LIST_OK                         = 10429;   //获取拉黑密友列表成功
  public final static int EC_GET_HIDE_SECRET_FRIEND_LIST_FAILED                     = 10430;   //获取拉黑密友列表失败
  /**
   * Java allows $ in identifiers, so these two names are legal as written. Every reference must
   * include the $ exactly.
   */
  public final static int EC_GET_SECRET_ACT$GIFT_OK                                 = 10431;   //获取密友经验、金币、钻石成功
  public final static int EC_GET_SECRET_ACT$GIFT_FAILED                             = 10432;   //获取密友经验、金币、钻石失败
  public final static int EC_GET_ACT_GIFT_OK                                        = 10433;   //领取礼包成功
  public final static int EC_GET_ACT_GIFT_FAILED                                    = 10434;   //领取礼包失败
  public final static int EC_GET_ACT_GIFT_LIST_OK                                   = 10435;   //获取礼包列表成功
  public final static int EC_GET_ACT_GIFT_LIST_FAILED                               = 10436;   //获取礼包列表失败
  public final static int EC_GET_ACT_GIFT_COUNT_OK                                  = 10437;   //获取礼包数量成功
  public final static int EC_GET_ACT_GIFT_COUNT_FAILED                              = 10438;   //获取礼包数量失败
  /**
   * 10554 and 10555 are the highest values in the 105xx range declared here.
   */
  public final static int EC_OPEN_VEIL_OK                                           = 10554;   //揭开面纱成功
  public final static int EC_OPEN_VEIL_FAILED                                       = 10555;   //揭开面纱失败
	
  /**
   * This carries the same description as 10411 but has its own value. A comparison against one of
   * the two never matches the other.
   */
  public final static int EC_REQUEST_MONEY_NOT_ENOUGH                               = 10534;   //金币不足
  /**
   * These two have no trailing description. Their values, 10552 and 10553, differ from the
   * similarly named 10314/10315 pair in the friend block.
   */
  public final static int EC_GET_COMMON_FRIENDS_OK                                  = 10552;
  public final static int EC_GET_COMMON_FRIENDS_FAILED                              = 10553;
  
  /**
   * The purchase has four distinct outcomes, 10548–10551. The two after OK and FAILED are separate
   * refusals that callers can branch on individually.
   */
  public final static int EC_BUY_MEET_NUM_OK                                        = 10548;
  public final static int EC_BUY_MEET_NUM_FAILED                                    = 10549;
  public final static int EC_BUY_MEET_NUM_ENOUGH                                    = 10550;
  public final static int EC_BUY_MEET_NUM_NO_NEED                                   = 10551;
  
	/**
	 * This pair, 10546/10547, sits between the secret-gender codes 10544/10545 and the purchase
	 * codes 10548 onward.
	 */
	public final static int EC_GET_NEW_MEET_LIST_OK                                   = 10546;  //获取新遇见列表成功
	public final static int EC_GET_NEW_MEET_LIST_FAILED                               = 10547;  //获取新遇见列表失败
	
	
  //游戏数据
	public final static int EC_GetGameHomePage_OK                                     = 12269;  
	/**
	 * The game codes form seven pairs from 12269 to 12282. In each one the failure is the success
	 * plus one: for example 12273 start ok and 12274 start failed.
	 */
	public final static int EC_GetGameHomePage_FAILED                                 = 12270;  
	
	public final static int EC_GetGameCaptureSlaveList_OK                             = 12271;  
	public final static int EC_GetGameCaptureSlaveList_FAILED                         = 12272;
	
	public final static int EC_GAMESTART_OK                                           = 12273;  
	public final static int EC_GAMESTART_FAILED                                       = 12274;
	
	public final static int EC_GetGameCaptureSlaveResult_OK                           = 12275;  
	public final static int EC_GetGameCaptureSlaveResult_FAILED                       = 12276;
	
	public final static int EC_GAMEMOLESTSLAVESTART_OK                                = 12277;  
	public final static int EC_GAMEMOLESTSLAVESTART_FAILED                            = 12278;
	
	public final static int EC_GETGAMEMOLESTSLAVERESULT_OK                            = 12279;
	public final static int EC_GETGAMEMOLESTSLAVERESULT_FAILED                        = 12280;
	
	public final static int EC_GAMEFREESLAVE_OK                                       = 12281;
	public final static int EC_GAMEFREESLAVE_FAILED                                   = 12282;

	
  //个人相关数据
	public final static int EC_REQUEST_AS_SLAVE_INFO_OK                               = 10516;  
	/**
	 * The relationship codes 10500–10519 and 10532–10543 follow one pattern: success on an even
	 * number and failure on the next odd one, for example 10516 ok and 10517 failed.
	 */
	public final static int EC_REQUEST_AS_SLAVE_INFO_FAILED                           = 10517;  
	
	public final static int EC_REQUEST_CAPTURE_SLAVES_OK                              = 10502;  
	public final static int EC_REQUEST_CAPTURE_SLAVES_FAILED                          = 10503; 
	public final static int EC_REQUEST_ROB_SLAVE_OK                                   = 10532;
	public final static int EC_REQUEST_ROB_SLAVE_FAILED                               = 10533;
	
	public final static int EC_REQUEST_SLAVE_RANSOM_SELF_OK                           = 10536;
	public final static int EC_RESP_INTERATION_SLAVE_COUNT_OK                         = 10538;
	public final static int EC_RESP_INTERATION_SLAVE_COUNT_FAILED                     = 10539;
	
	public final static int EC_RESP_INTERATION_MASTER_COUNT_OK                        = 10540;
	public final static int EC_RESP_INTERATION_MASTER_COUNT_FAILED                    = 10541;
	
	public final static int EC_GET_FRIEND_ATTENTION_LIST_OK                           = 10542;
	public final static int EC_GET_FRIEND_ATTENTION_LIST_FAILED						  = 10543;
	
	public final static int EC_REQUEST_INTERATION_SLAVE_OK                            = 10508;  
	public final static int EC_REQUEST_INTERATION_SLAVE_FAILED                        = 10509; 
  
	public final static int EC_REQUEST_RECOMMAND_SLAVE_LIST_OK                        = 10500;  
	public final static int EC_REQUEST_RECOMMAND_SLAVE_LIST_FAILED                    = 10501; 
	
	public final static int EC_REQUEST_MY_SLAVE_DETAIL_INFO_OK                        = 10506;  
	public final static int EC_REQUEST_MY_SLAVE_DETAIL_INFO_FAILED                    = 10507; 

	public final static int EC_REQUEST_MASTER_DO_ACTION_OK                            = 10512;  
	public final static int EC_REQUEST_MASTER_DO_ACTION_FAILED                        = 10513; 
	
	public final static int EC_REQUEST_MASTER_GOOD_RELEASE_OK                         = 10514;  
	public final static int EC_REQUEST_MASTER_GOOD_RELEASE_FAILED                     = 10515; 
	
	public final static int EC_REQUEST_INTERATION_MASTER_OK                           = 10518;  
	public final static int EC_REQUEST_INTERATION_MASTER_FAILED                       = 10519; 
	
	public final static int EC_REQUEST_MY_SLAVES_INFO_OK                              = 10504;  
	public final static int EC_REQUEST_MY_SLAVES_INFO_FAILED                          = 10505; 
	
	/**
	 * The meet-setting pair 12264/12265 and the attention pair 12262/12263 below it follow the
	 * same rule of failure being success plus one.
	 */
	public final static int EC_GetMeet_Setting_OK                                     = 12264; 
	public final static int EC_GetMeet_Setting_FAILED                                 = 12265; 

	
	public final static int EC_Maybe_Love_Me_Attention_OK                             = 12262; 
	public final static int EC_Maybe_Love_Me_Attention_FAILED                         = 12263; 

	
  //小时光数据
	public final static int EC_GET_TREE_CONTENT_OK                                     = 10400;  //获取小时光内容成功
	/**
	 * The tree codes run 10400–10409 and 10415–10418 in ok/failed pairs. The not-exist code 10419
	 * and the count code 12260 are declared elsewhere.
	 */
	public final static int EC_GET_TREE_CONTENT_FAILED                                 = 10401;  //获取小时光内容失败
	public final static int EC_OPERATE_TREE_OK                                         = 10402;  //操作小时光成功
	public final static int EC_OPERATE_TREE_FAILED                                     = 10403;  //操作小时光失败
	public final static int EC_GET_TREE_COMMENT_NUM_OK                                 = 10404;  //获取小时光评论数成功
	public final static int EC_GET_TREE_COMMENT_NUM_FAILED                             = 10405;  //获取小时光评论数失败
	public final static int EC_GET_TREE_COMMENT_OK                                     = 10406;  //获取小时光评论成功
	public final static int EC_GET_TREE_COMMENT_FAILED                                 = 10407;  //获取小时光评论失败
	public final static int EC_TREE_COMMENT_OK                                         = 10408;  //评论小时光成功
	public final static int EC_TREE_COMMENT_FAILED                                     = 10409;  //评论小时光失败
	public final static int EC_GET_TREE_INFO_OK                                        = 10415;  //获取小时光信息成功
	public final static int EC_GET_TREE_INFO_FAILED                                    = 10416;  //获取小时光信息失败
	public final static int EC_DEL_TREE_CONTENT_OK                                     = 10417;  //删除小时光内容成功
	public final static int EC_DEL_TREE_CONTENT_FAILED                                 = 10418;  //删除小时光内容失败
	public final static int EC_GET_TREE_CONTENT_COUNT_OK                               = 12260;  //获取小时光内容数量成功

	/**
	 * The enter-space pair, 10390/10391, is the lowest pair in the 103xx range, just below the
	 * meet codes at 10340 and up.
	 */
	public final static int EC_ENTER_FRIEND_SPACE_OK                                   = 10390;  //进入密友空间成功
	public final static int EC_ENTER_FRIEND_SPACE_FAILED                               = 10391;  //进入密友空间失败
	
  //匿名聊天数据
	public final static int EC_REQUEST_GETANONYMOUSTALKINFO_OK                         = 12250;
	/**
	 * 12250 and 12251 are the general outcome of fetching anonymous talk info. 12252 and 12253 are
	 * narrower failures, and 12254/12255 cover the talk itself.
	 */
	public final static int EC_REQUEST_GETANONYMOUSTALKINFO_FAILED                     = 12251;
	public final static int EC_REQUEST_GETANONYMOUSTALKINFO_GETINFO_FAILED             = 12252;
	public final static int EC_REQUEST_GETANONYMOUSTALKINFO_SPACE_DELETE               = 12253;
	public final static int EC_REQUEST_GETANONYMOUSTALK_OK                             = 12254;
	public final static int EC_REQUEST_GETANONYMOUSTALK_FAILED                         = 12255;
	
	/**
	 * Here the success, 12268, is one above its failure, 12267, the reverse of most pairs. 12266
	 * is the user-forbidden code declared at the end.
	 */
	public final static int EC_REQUEST_FORBIDANONYMOUSTALK_OK                          = 12268;
	public final static int EC_REQUEST_FORBIDANONYMOUSTALK_FAILED                      = 12267;
	
	
	/**
	 * This belongs with the ask-for-phone group declared much earlier. Its value sits just below
	 * that group's repeat code, 12259.
	 */
	public final static int EC_REQUEST_ASKFORPHONENUMBER_NOTHISFRIEND			   	   = 12258;  
	/**
	 * A separate value from the login ban 10007 and the link bans 10244/10245. A check for a
	 * banned user has to name each of these it needs.
	 */
	public final static int EC_USERISFORBIDDEN			   	                           = 12266; //用户被封禁 
}
