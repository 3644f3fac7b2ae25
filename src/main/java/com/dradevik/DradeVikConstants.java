/*
 * Shared constants for the app. They cover storage paths under the external storage root, picture
 * size levels, device details read from Build, and string keys for update data, city data and
 * picked images. They also hold request codes for update dialogs and photo picking, and byte codes
 * for navigation types. Because these are interface fields, every field is implicitly public
 * static final. The two lists at the end are still shared mutable state that any code can change.
 */
package com.dradevik;

import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public interface DradeVikConstants {
	/**
	 * Relative paths with no storage root. PIC_DIR puts the external storage directory in front of
	 * them.
	 */
	public static final String CACHE_DIR_PATH = "/tudi/res/cache";
	public static final String ROOT_DIR_PATH = "/tudi/res";
	/**
	 * Resolves to "/tudi/res/cache/pic_cache".
	 */
	public static final String PIC_CACHE_DIR_PATH = CACHE_DIR_PATH + "/pic_cache";
	/** 应用名称 */
	public static final String APP_NAME = "android_tudi";
	/** 创建大图的分辨率 */
	public static final int PIC_SIZE_LARGE = 3;
	/** 创建中图的分辨率 */
	public static final int PIC_SIZE_MIDDLE = 2;
	/** 创建小图的分辨率 */
	public static final int PIC_SIZE_SMALL = 1;
	/** 系统版本 */ 
	public final static String OS_VERSION = Build.VERSION.RELEASE;
	/** 手机型号 */
	public final static String MODEL = Build.MODEL;
	
	/**
	 * Computed once, when the interface is first initialized. With a storage root of /sdcard the
	 * value is "/sdcard/tudi/res/cache/pic_cache".
	 */
	public static final String PIC_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + PIC_CACHE_DIR_PATH;
	//设置apk的名称
	public static final String APK_NAME="apk_name";
	public static final String APP_VERSION="appversion";
	public static final String MESSAGE_NAME = "messagename";
	
	
	public static final String APK_HAS_UPDATE = "has_update";
	public static final String APK_FORCE_UPDATE = "force_update";
	public static final String APK_MANUAL_UPDATE = "manual_update";
	
	public static final String APK_UPDATE_URL = "update_url";
	public static final String APK_UPDATE_DESCRIBE = "update_describe";
	
	
	public static final String APK_APP_NAME = "app_name";
	public static final String APK_APP_VERSION = "app_version";
	public static final String APK_APP_OLD_VERSION = "app_old_version";
	public static final String APK_APP_SIZE = "app_size";
	
	/**
	 * The codes 1001 to 1005 are distinct, so a single handler can switch on them.
	 */
	public static final int CODE_AUTO_UPDATE=1001;
	public static final int CODE_FORCE_UPDATE=1002;
	public static final int CODE_MANUAL_UPDATE=1003;
	public static final int CODE_CITY_SWITCH_DIALOG=1004;
	public static final int CODE_NO_NEED_UPDATE=1005;
	public static final String DOWNLOADING = "downloading";
	public static final String UPDATE_APK_PATH = "update_apk_path";
	//更新的版本
	public final static String RECORD_NAME = "updateProgress";
   //更新已经下载的文件大小
    public final static String KEY_DOWNLOADED_SIZE = "Downloaded";
	//更新文件的大小
    public final static String KEY_FILE_SIZE = "FileSize";
	public static final String CITY_INFO = "cityinfo";
	public static final String CITY = "city";
	public static final String ASSESS = "assess";
	public static final String NEWCODE = "newcode";
	public static final String FROM = "from";
//保存选择照片
	public static final int CHOOSE_ALBUM = 9;
	//照相机
	public static final int CHOOSE_CAMERA=8;
	//选中的图像
	public static final  String IMAGEPATH="imagePath";
	//图像的数量
	public static final String PICCOUNT="picCount";
	//整型数字
	public static final int result_list=99;
	//返回图片列表
	public static final String PICLIST="PicList";
	//图片的url
	public static final String PICURL="picUrl";
	/**
	 * Interface fields are implicitly final, so this value cannot be reassigned even though the
	 * keyword is absent.
	 */
	public static String pageSize="20";
	//proList 中间参数
	public static final String HOUSE_LIST="house_list";
	//proSetting中参数
	public static final String TITLE="title";
	public static final String INPUT_HOUSE_INFO="input_house_info";
	/**
	 * Byte codes 0, 1 and 2 tell apart the main, sub and other navigation scroll types.
	 */
	public static final byte NAVIGATION_TYPE_MAIN   = 0; //主楼盘导航滑动
	public static final byte NAVIGATION_TYPE_SUB    = 1; //分销楼盘导航滑动
	public static final byte NAVIGATION_TYPE_OTHER  = 2; //其它类型楼盘导航滑动
	
	public static final String INTENT_ACTION_EXIT_APP = "com.soufun.xinfang.app.intent.action.EXIT_APP";
	
	/**
	 * Only the references are final; any code can add to or clear these plain unsynchronized
	 * ArrayLists, so use from several threads needs outside coordination.
	 */
	public static List<String> picTypeName = new ArrayList<String>();
	public static List<String> picType = new ArrayList<String>();
	
	public static final String POSITION = "position";
}
