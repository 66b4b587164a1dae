/*
 * Maps one search-history record between its fields and a database row through the
 * SaveDataListener callbacks, in the same shape as the favorites record but matched by type id and
 * entity name together. onCreateTable, onSaveData and onReadData share the column-name constants.
 * onFilterData builds the condition that matches a row, and clearData empties every row field.
 */
package com.evnerel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evnerel.database.SaveDataListener;

import java.util.Hashtable;

public class SearchData implements SaveDataListener {
	public Context mContext;
	
	public String mTypeid;
	
	public String mCityCode;
	
	public String mCityName;
	
	public String mEntityName;
	
	public String mEntity;
	
	public static final String TYPEID="typeid";
	
	public static final String CITYCODE="citycode";
	
	public static final String CITYNAME="cityname";
	
	public static final String ENTITYNAME="entityname";
	
	public static final String ENTITY="entity";
	
	public SearchData(Context context){
		mContext = context;
	}

	@Override
	public Hashtable<String, String> onCreateTable() {
		Hashtable<String, String> ohKey = new Hashtable<String, String>();
		ohKey.put(TYPEID, "INTEGER");
		ohKey.put(CITYCODE, "TEXT");
		ohKey.put(CITYNAME, "TEXT");
		ohKey.put(ENTITYNAME, "TEXT");
		ohKey.put(ENTITY, "TEXT");
		return ohKey;
	}

	@Override
	public String onFilterData() {
		// single quotes are doubled so the name stays inside the SQL literal
		String sEntityName = this.mEntityName==null?null:this.mEntityName.replace("'", "''");
		// The type id is inserted without quotes or escaping, so it must hold a number; only the
		// name is quoted. Example: type id 2 and name Main St give typeid = 2 and entityname =
		// 'Main St'.
		String sSql = ""+ SearchData.TYPEID+" = "+this.mTypeid+" and "+SearchData.ENTITYNAME+" = '" +sEntityName + "'";
		return sSql;
	}

	@Override
	public ContentValues onSaveData() throws Exception {
		ContentValues oValues = new ContentValues();
		oValues.put(SearchData.TYPEID, this.mTypeid);
		oValues.put(SearchData.CITYCODE, this.mCityCode);
		oValues.put(SearchData.CITYNAME, this.mCityName);
		oValues.put(SearchData.ENTITYNAME, this.mEntityName);
		oValues.put(SearchData.ENTITY, this.mEntity);
		return oValues;
	}

	@Override
	public void onReadData(Cursor oCursor) throws Exception {
		if(oCursor.getColumnIndex(SearchData.TYPEID)!=-1){
			// The type id is read as an int and then turned into text, so after this step it holds
			// decimal text and is never null.
			this.mTypeid = String.valueOf(oCursor.getInt(oCursor.getColumnIndex(SearchData.TYPEID)));
			this.mTypeid = this.mTypeid==null?null:this.mTypeid.trim();
		}
		// Text columns are read as bytes and decoded as UTF-8; a NULL value or an absent column
		// leaves the field as it was.
		if(oCursor.getColumnIndex(SearchData.CITYCODE)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(SearchData.CITYCODE));				
			if(byteArray!=null){
				this.mCityCode = new String(byteArray,"UTF-8");
				this.mCityCode = this.mCityCode==null?null:this.mCityCode.trim();
			}
		}
		if(oCursor.getColumnIndex(SearchData.CITYNAME)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(SearchData.CITYNAME));				
			if(byteArray!=null){
				this.mCityName = new String(byteArray,"UTF-8");
				this.mCityName = this.mCityName==null?null:this.mCityName.trim();
			}
		}
		if(oCursor.getColumnIndex(SearchData.ENTITYNAME)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(SearchData.ENTITYNAME));				
			if(byteArray!=null){
				this.mEntityName = new String(byteArray,"UTF-8");
				this.mEntityName = this.mEntityName==null?null:this.mEntityName.trim();
			}
		}
		if(oCursor.getColumnIndex(SearchData.ENTITY)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(SearchData.ENTITY));				
			if(byteArray!=null){
				this.mEntity = new String(byteArray,"UTF-8");
				this.mEntity = this.mEntity==null?null:this.mEntity.trim();
			}
		}
	}

	@Override
	public void clearData() {
		// The Context stays in place; only the row fields are emptied.
		this.mTypeid="";
		this.mCityCode = "";
		this.mCityName="";
		this.mEntityName="";
		this.mEntity = "";
	}

	@Override
	public Context getContext() {
		return mContext;
	}

}
