/*
 * Central table of server endpoints. Many values end in "?", "?id=", "?page=" or "=" and expect a
 * value appended, while others take their parameters separately. The final static fields are
 * compile-time constants that are inlined into classes using them; the non-final ones can be
 * reassigned at run time.
 */
package com.belbevik.beiguo.data;

public class DataUrl {

	/**
	 * Only the paths concatenated from BASE_URL follow it. The others on the same host repeat the
	 * prefix in full, so changing this value does not move them.
	 */
	public final static String BASE_URL = "http://service.example/baby/index.php";
	/**
	 * 中间件获取主页数据
	 */
	public final static String DYNAMIC_URL = BASE_URL + "/api/get_activity/?page=";
	public final static String MAMI_URL = BASE_URL + "/api/get_systemarticle/?os=android";// 妈妈专区文章
	/**
	 * Callers append the item id after id=.
	 */
	public final static String AGREE_URL = BASE_URL + "/api/agree/?id=";
	/**
	 * These paths end in a slash and carry no query, so their parameters are sent separately.
	 */
	public final static String CONTACTS_URL = BASE_URL + "/api/get_userlist/";
	public final static String GUANZHU_URL = BASE_URL + "/api/focus/";
	public final static String MESSAGE_URL = BASE_URL + "/api/get_notification/";
	public final static String USERINFO = BASE_URL + "/api/get_userinfo/";
	/**
	 * Callers append the page number after page=.
	 */
	public final static String USER_DYNAMIC_URL = BASE_URL + "/api/get_useractivity/?page=";
	

	//APP相关
	public static String UPDATE_URL = "http://service.example/greetcamera/api/getNewVersion/?os=android";
	public static String DOWNLOAD_URL = "http://portal.example/app/download/";

	/**
	 * FRAME_URL is assembled with the fragments below. FRAME_URL + PAGE_SIZE + 20 + LAST_ID + 0 +
	 * THUMB_WIDTH + 200 + THUMB_HEIGHT + 200 yields the query
	 * pagesize=20&lastid=0&width=200&height=200.
	 */
	public static String FRAME_URL = "http://service.example/greetcamera/api/getTemplate?";	
	/**
	 * PAGE_SIZE has no leading &, so it must directly follow FRAME_URL's "?". The next three
	 * fragments start with & and come after it.
	 */
	public static String PAGE_SIZE = "pagesize=";
	public static String LAST_ID = "&lastid=";
	public static String THUMB_WIDTH = "&width=";
	public static String THUMB_HEIGHT = "&height=";

	public static String TEMPLATE_TYPE_URL ="http://service.example/greetcamera/api/getTemplateType";
	
	// 注册检查地址
	public static String CHECK_REGISTER_URL = "http://service.example/baby/index.php/api/registercheck/";
	// 注册地址
	public static String REGISTER_URL = "http://service.example/baby/index.php/api/register/";
	// 登录地址
	public static String LOGIN_URL = "http://service.example/baby/index.php/api/login/";
	// 登出地址
	public static String LOGINOUT_URL = "http://service.example/baby/index.php/api/logout/";
	// 找回密码地址
	public static String FIND_PASSWORD_URL = "http://service.example/baby/index.php/api/find_password/";
	// 图片上传地址
	public static String PICTURE_UPLOAD = "http://service.example/baby/index.php/api/publish_article/";
	// 评论保存地址
	public static String PUBLISH_COMMENTS = "http://service.example/baby/index.php/api/save_comment/?";
	// 评论删除地址(id=数据的id)
	public static String DELETE_COMMENT = "http://service.example/baby/index.php/api/del_comment/?id=";
	// 获取评论接口(id=数据的id)
	public static String GET_COMMENTS = "http://service.example/baby/index.php/api/get_comments/?id=";
	// 获取文章内容接口(id=数据的id)
	public static String GET_DESCRIPTION = "http://service.example/baby/index.php/api/get_article/?id=";
	// 获取粉丝列表
	public static String FENSI_URL = "http://service.example/baby/index.php/api/get_fans/";
	// 获取关注列表
	public static String FRIENDS_URL = BASE_URL +"/api/get_friends/";
	// 获取好友的关注列表
	public static String FRIENDS_FANS_URL = BASE_URL +"/api/get_friendfans/";
	// 获取推荐用户的列表
	public static String GET_INVITATION_URL = "http://service.example/baby/index.php/api/get_invitation/";
	//发送邀请的网址;
	public static String CHECK_INVITATION_URL = "http://service.example/baby/index.php/api/check_invitation/";
	// 上传用户头像
	public static String UPLOAD_AVATAR_URL = "http://service.example/baby/index.php/api/save_avatar/";
	// 意见反馈
	public static String FEEDBACK_URL = "http://service.example/baby/index.php/api/feedback/";

	public static String ARTICLE_URL = "http://portal.example/app/";
	// 修改用户信息url
	public static String CHANGE_USER_INFO = "http://service.example/baby/index.php/api/save_selfinfo/";

	//获取所有知识分类
	public static String KnowLedgeType_URL = "http://service.example/baby/index.php/api/knowledgetype/";
	//根据知识类型获取知识列表 typeid=类型id&page=页码
	public static String KnowLedgeList = "http://service.example/baby/index.php/api/get_knowledgelist/?";
	//获取单篇知识详细内容 id=知识id
	public static String KnowLedgeDetail = "http://service.example/baby/index.php/api/get_knowledge/";
	//删除文章接口
	public static String DELETE_DONGTAI_URL = "http://service.example/baby/index.php/api/del_article/?id=";
	//获取文章系统最新评论
	public static String GET_NEW_COMMENTS = "http://service.example/baby/index.php/api/get_newcomments/?id=";
	//获取消息数量接口
	public static String GET_MESSAGE_NUM = "http://service.example/baby/index.php/api/count_notification/";
	//全部读取接口
	public static String READ_ALL_NOTIFICATION = "http://service.example/baby/index.php/api/read_notification_all/";
	//根据消息单个读取消息接口
	public static String READ_NOTIFICATION = "http://service.example/baby/index.php/api/read_notification/?id=";
	//wap版本
	public static String DOWNLOAD_WAP_URL = "http://portal.example/";

	//修改密码
	public static String PASSWORD_CHANGE_URL = "http://service.example/baby/index.php/api/modify_password/";
	//获取举报类型
	public static String GET_REPORE_REASON = "http://service.example/baby/index.php/api/get_report_reason/";
	//保存举报
	public static String SAVE_REPORT = "http://service.example/baby/index.php/api/save_report/";

	//获取秘钥接口
	public static String GET_PLAY_CODE ="http://service.example/baby/index.php/api/livesecret/?t=";

	//获取banner接口
	public static String GET_MAMI_BANNER = "http://service.example/baby/index.php/api/getadimg/";
	//获取启动页图片接口
	public static String STARTBGURL = "http://service.example/baby/index.php/api/getappimg/";
}
