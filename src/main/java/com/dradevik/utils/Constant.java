/*
 * Central store of string keys, header values, server base URLs and app-wide flags. The key
 * strings name entries in the httphead SharedPreferences file and the pairs Tools puts into its
 * header string and map; storeCookie in Tools matches server cookie names against the cookie keys
 * here. The non-final static fields are shared mutable state: any class may reassign them, and
 * they return to these initial values whenever the process restarts.
 */
package com.dradevik.utils;

import android.os.Build;

public class Constant {
	//type
	public static final String PASSWORD = "password";
	public static final String USERNAME = "username";
	public static final String USER = "user";
	public static final String COOKIE = "Cookie";

	public static final boolean IS_DEBUG = true;

	public static final boolean isUseGZIP = true;    //全局变量，控制HttpClient是否使用gzip压缩方式
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; the product fits in int and is widened to long.
	 */
	public static final long CACHEMAXSIZE = 10*1024*1024;     //Cache设置的最大缓存空间10M

	public static final String VERSION = "version";
	public static final String POSITION = "position";
	public static final String HTTPHEAD = "httphead";
	public static final String TESTVER = "ANDROID V1.0";
	public static final String VER = "ANDROID V1.0";
	/**
	 * Sent as the value of the version key by getHttpHeaderCookData; the map builder in Tools
	 * omits it.
	 */
	public static final String VERSION_VALUE = "3";
	/**
	 * Fallback client_v value, used only while the httphead preferences hold no client_v entry.
	 */
	public static final String CLIENTVER = "1.0";
	public static final String MALL_LEAD = "mall_lead";
	public static final String RESOLUTION = "resolution";
	public static final String MODEL = "model";
	/**
	 * Read from Build when this class initializes, so both device values are runtime values rather
	 * than compile-time constants and are not inlined into callers.
	 */
	public static final String MODEL_VALUE =Build.MODEL;
	public static final String CLIENT_OS_VALUE =Build.VERSION.RELEASE;
	public static final String PRODUCT = "product";
	public static final String CARRIER = "operator";
	public static final String SMSCENTER = "smscenter";
	public static final String CLIENT_OS = "platform_v";//系统平台版本号
	public static final String CLIENT = "client_v";//客户端版本号
	public static final String PLATFORM = "platform";//系统平台
	public static final String LANGUAGE= "language";
	public static final String SOURCE = "source";
	public static final String ACCOUNT ="account";
	public static final String NICKNAME = "nickname";//用户昵称
	public static final String IMSI = "imsi";
	public static final String IMEI = "imei";
	public static final String SYSTEM_INFO = "system_info";
	public static final String UDID="udid";
	public static final String POSTCODE = "postcode";//邮政编码
	public static final String PUSH_FLAG = "push_flag";//推送标志位
 	
	public static final String CONTENT_TYPE = "content_type";//内容类型(更新日志)
	
	public static final String CITY_NAME = "city_name";//城市名字
	/**
	 * Server cookie named JHC; storeCookie saves it, and the map builder sends it only alongside a
	 * stored PHPSESSID.
	 */
	public static final String JUMEI_JHC = "JHC";//cookie
	
	/**
	 * storeCookie compares incoming cookie names with these keys ignoring case, but always stores
	 * the value under the spelling given here.
	 */
	public static final String UID = "uid";//cookie
	public static final String U = "u";//cookie
	public static final String TK = "tk";//cookie
	public static final String PHPSESSID = "PHPSESSID";//cookie
	public static final String COOKIE_VER = "cookie_ver";//cookie
	public static final String SPECIAL_TIME_SALE_LIST = "special_time_sale_list";//清仓多少时尚
	
	//仅限于未登录点击登录用到的抽取公共方法之间传值用
	public static final String IMG = "img";//用于传递图片的资源
	public static final String IMGURL = "imgurl";//用于传递图片的URL 和 资源信息
	
	public static final String Last_address_id = "Last_address_id";
	public static final String Last_address_uid = "Last_address_uid";
	public static final String Last_address_addr = "Last_address_addr";
	public static final String Last_address_phone = "Last_address_phone";
	public static final String Last_address_mobile = "Last_address_mobile";
	public static final String Last_address_receiver_name = "Last_address_receiver_name";
	
	public static final String SharedSet_Flag = "SharedSet_flag";
	
	public static final String JUMEI_ADDRESS = "jumei_address";//记录收货地址的编码 如：1104
	
	public static final String ALARM = "alarm";//是否推送
	public static final String SHOWPIC_FLAG = "showpic_flag";//是否处于WIFI 下设置 显示图片
	
	public static final String PUSH_MESSAGE = "push_message";//推送消息
	public static final String PUSH_TITLE = "push_title";//推送消息标题
	
	//开发者根据自己需要调整
	public static String URL_PREFIX_NormalValue = "https://mobile.shop.example/msapi/";       //网络链接
	public static String URL_PREFIX_MainValue = "https://mobile.staging-main.example/msapi/";   //内网链接main
	public static String URL_PREFIX_StagingValue = "https://mobile.staging.shop.example/msapi/"; //内网链接staging
	public static String URL_PREFIX_TestValue = "https://mobile.shoprd.example/msapi/";        //内外网链接 集成是否正确
	/**
	 * Active API base; it copies the reference from the Normal value when the class initializes,
	 * so later reassigning URL_PREFIX_NormalValue does not change it. To switch servers, assign
	 * one of the alternatives to URL_PREFIX itself.
	 */
	public static String URL_PREFIX = URL_PREFIX_NormalValue;
	public static String URL_UNLogin_NormalValue = "http://m.shop.example/i/MobileWap/ext_connect?";
	public static String URL_UNLogin_StagingValue = "http://m.staging.shop.example/i/MobileWap/ext_connect?";
	public static String URL_UNLogin_TestValue = "http://m.shoprd.example/i/MobileWap/ext_connect?";
	/**
	 * URL_UNLogin and URL_WX below follow the same pattern as URL_PREFIX: each is selected once
	 * from its Normal value at initialization.
	 */
	public static String URL_UNLogin = URL_UNLogin_NormalValue;
	
	public static String URL_WX_NormalValue = "http://m.shop.example/i/MobileWap/";
	public static String URL_WX_StagingValue = "http://m.staging.shop.example/i/MobileWap/";
	public static String URL_WX_TestValue = "http://m.shoprd.example/i/MobileWap/";
	public static String URL_WX = URL_WX_NormalValue;
	
	public static int URL_WHICH = 3;		//3 正式版本     
	public static boolean is_show_mobile_deal = false;
	
	/**
	 * Sent as the source value by both header builders in Tools.
	 */
	public static String SOURCE_VALUE ="androiddefault";	
	
	//设置显示图片
	public static boolean SHOWPIC_Value = true;
	
	public static boolean isChangeFilterHandler = true;
	
	
	//是否从分享跳到微信
	public static boolean isFormWXToApp=false;
	

	public static final int UPDATE_ADDRESS_OK = 1111;
	
	//分享
	public static boolean isShareWX = false;  
	
	//是否更换过城市  若更换过城市立即刷新
	public static boolean isChangeCity = false;

	//清仓多少时尚第一次进入Mall
	public static boolean isFirstInToMall = false;
	
	//首次启动APP
	public static boolean isFirstStartApp = false;
	
	//缓存MallActivity
	public static boolean isUseCacheForMall=false;
	
	//全局变量来标记 用户当前点击退出App 还是进入后台
	public static boolean isQuitePay = false;
}
