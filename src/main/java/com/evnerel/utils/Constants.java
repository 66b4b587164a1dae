/*
 * Holds the program's fixed settings in one class of static constants: a city name and code, a
 * source tag, two apk directories, paging sizes, table names, integer codes for update, alert and
 * handler cases, and string keys for intent extras.
 */
package com.evnerel.utils;

/**
 * 程序常量
 * 
 */

public class Constants {
	public static final String CITYNAME = "杭州市";
	public static final String CITYCODE = "330100";
	public static final String SOURCE = "androidShapeS";
	
	/**
	 * Both apk directories end in a slash, so a file name can be appended directly; one sits under
	 * /sdcard, the other under the package's data directory.
	 */
	public static final String SOURCE_SDCARD = "/sdcard/com.evnerel/apk/";
	public static final String SOURCE_SELF = "/data/data/com.evnerel/files/apk/";

	public static final String PARAMS_SIGN = "params_sign";
	public static final int APP_EXIT = 0;

	/**
	 * Page numbering starts at 1; with EVERY_PAGENUM at 10, page 3 would cover items 21 to 30.
	 */
	public static final int START_PAGENUM = 1;
	public static final int EVERY_PAGENUM = 10;

	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_SEARCH = "search";

	/********************* 更新 **********************/
	public static final int UPDATE = 101;// 检测更新
	/**
	 * Update codes run from 101 to 107 one apart, so a switch can tell each case apart.
	 */
	public static final int UPDATE_FORCE = 102;// 检测到更新，立即下载
	public static final int CONTINUE = 103;// 继续下载
	public static final int UPDATE_NOW = 104;// 手动检测
	public static final int UPDATE_NOT = 105;// 无更新
	public static final int ERROR_NET = 106;// 网络问题
	public static final int DOWN_FILE = 107;// 下载文件

	/********************* 消息 **********************/
	public static final int ALERT_TOAST = 100;// toast消息
	/**
	 * Integer codes are distinct within each group but not across all groups; DISTANCE and
	 * START_PAGENUM both equal 1.
	 */
	public static final int ALERT_DIALOG = 200;// alert消息
	public static final int ALERT_WAIT_DIALOG = 201;// alert等待消息
	public static final int HIDDEN_WAIT_DIALOG = 202;// 关闭alert等待消息

	/********************* 查询 **********************/
	public static final int DISTANCE = 1;// 最近距离

	/********************* 固定handler **********************/
	public static final int REDIRECT_FAVORITE = 300;
	/**
	 * These codes, from 320 to 350, stay clear of the 100 to 202 update and alert codes.
	 */
	public static final int FAVORITE_STATION = 320;
	public static final int FAVORITE_LINE = 321;
	public static final int REFRESH_LISTVIEW = 322;
	public static final int SET_DEFAULT = 323;
	public static final int SET_REALBUSDATA = 324;
	public static final int SET_DISSELECTED = 325;
	public static final int GET_REALBUS = 326;
	public static final int GET_REALBUS_FIRST = 327;
	public static final int REFRESH_STATION_LISTVIEW = 330;
	public static final int REFRESH_LINE_LISTVIEW = 331;
	public static final int REDIRECT_LINE_DETAIL = 350;

	/********************* intent **********************/
	public static final String EXTRA_NEARBYSTATIONLIST = "nearbystationlist";
	/**
	 * Sender and receiver must use the same key, since an Intent returns no extra for a key it was
	 * not given.
	 */
	public static final String EXTRA_LINESTOPSLIST = "linestopslist";
	public static final String EXTRA_STATION_ENTITY = "stationentity";
	public static final String EXTRA_LINE_ENTITY = "lineentity";
	public static final String EXTRA_UPDATE = "updateinfoentity";
	public static final String EXTRA_ISFIRST = "isfirst";
	
}
