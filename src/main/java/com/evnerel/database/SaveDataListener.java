package com.evnerel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;

/**
 * Contract a record class implements so one database helper can create, filter, save and read its
 * table.
 */
public interface SaveDataListener {
	/**
	 * 获取表格中字段和类型
	 * @return Hashtable<字段,类型>
	 */
	Hashtable<String, String> onCreateTable();
	/**
	 * 获取筛选数据查询的字段
	 * @return 筛选字段sql条件,格式如：sid='1'
	 */
	String onFilterData();
	/**
	 * 保存数据
	 * @return 需要保存的参数
	 */
	ContentValues onSaveData() throws Exception;
	/**
	 * 读取数据库返回的的记录
	 * @throws Exception
	 */
	void onReadData(Cursor oCursor)throws Exception;
	/**
	 * 清空创建的对象的参数值
	 */
	void clearData();
	/**
	 * 获取当前
	 * @return context
	 */
	Context getContext();
}
