/*
 * Maps one favorite record between its fields and a database row through the SaveDataListener
 * callbacks. onCreateTable names the columns and their SQL types. onSaveData packs the fields into
 * ContentValues under the same column names. onFilterData builds the condition that picks a row by
 * entity name, and onReadData fills the fields back from a Cursor. clearData resets the fields
 * between uses, and getContext returns the Context given to the constructor.
 */
package com.evnerel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evnerel.database.SaveDataListener;

import java.util.Hashtable;

public class FavoritesData  implements SaveDataListener{
	
	public Context mContext;
	
	/**
	 * Filled only by onReadData, from a sid column if the cursor has one; sid is not among the
	 * columns that onCreateTable declares, and onSaveData never writes it.
	 */
	public String mSid;
	
	public String mTypeId;
	
	public String mCityCode;
	
	public String mCityName;
	
	public String mEntityId;
	
	public String mEntityName;
	
	public String mIds;
	
	public static final String TYPEID = "typeid";
	
	public static final String CITYCODE = "citycode";
	
	public static final String CITYNAME = "cityname";
	
	public static final String ENTITYID = "entityid";
	
	public static final String ENTITYNAME = "entityname";
	
	public static final String IDS = "ids";
	
	public FavoritesData(Context context){
		mContext = context;
	}
	
	@Override
	public Hashtable<String, String> onCreateTable() {
		// The keys must match the column names that onSaveData and onReadData use, which is why
		// all three take them from the same constants.
		Hashtable<String, String> ohKey = new Hashtable<String, String>();
		ohKey.put(TYPEID, "INTEGER");
		ohKey.put(CITYCODE, "TEXT");
		ohKey.put(CITYNAME, "TEXT");
		ohKey.put(ENTITYID, "TEXT");
		ohKey.put(ENTITYNAME, "TEXT");
		ohKey.put(IDS, "TEXT");
		return ohKey;
	}

	@Override
	public String onFilterData() {
		// single quotes are doubled so the name stays inside the SQL literal
		String sEntityName = this.mEntityName==null?null:this.mEntityName.replace("'", "''");
		// Example: the name O'Hare gives entityname = 'O''Hare'. Only the entity name is compared,
		// so two favorites with the same name in different cities match the same rows.
		String sSql = ""+ FavoritesData.ENTITYNAME +" = '"+sEntityName + "'";
		return sSql;
	}

	@Override
	public ContentValues onSaveData() throws Exception {
		ContentValues oValues = new ContentValues();
		// The type id is put in as text, although onCreateTable declares its column INTEGER.
		oValues.put(FavoritesData.TYPEID, this.mTypeId);
		oValues.put(FavoritesData.CITYCODE, this.mCityCode);
		oValues.put(FavoritesData.CITYNAME, this.mCityName);
		oValues.put(FavoritesData.ENTITYID, this.mEntityId);
		oValues.put(FavoritesData.ENTITYNAME, this.mEntityName);
		oValues.put(FavoritesData.IDS, this.mIds);
		return oValues;
	}
	
	@Override
	public void onReadData(Cursor oCursor) throws Exception {
		// A column that is absent from the cursor leaves its field unchanged. For sid and typeid,
		// a NULL value sets the field to null. The other columns are read as raw bytes, so a NULL
		// there leaves the field as it was; calling clearData before reading keeps old values from
		// surviving.
		if(oCursor.getColumnIndex("sid")!=-1){
			this.mSid = oCursor.getString(oCursor.getColumnIndex("sid"));
			this.mSid = this.mSid==null?null:this.mSid.trim();
		}
		if(oCursor.getColumnIndex(FavoritesData.TYPEID)!=-1){
			this.mTypeId = oCursor.getString(oCursor.getColumnIndex(FavoritesData.TYPEID));
			this.mTypeId = this.mTypeId==null?null:this.mTypeId.trim();
		}
		if(oCursor.getColumnIndex(FavoritesData.CITYCODE)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(FavoritesData.CITYCODE));			
			if(byteArray!=null){
				this.mCityCode = new String(byteArray,"UTF-8");
				this.mCityCode = this.mCityCode==null?null:this.mCityCode.trim();
			}
		}
		if(oCursor.getColumnIndex(FavoritesData.CITYNAME)!=-1){
			byte[] byteArray = oCursor.getBlob(oCursor.getColumnIndex(FavoritesData.CITYNAME));
			if(byteArray!=null){
				this.mCityName = new String(byteArray,"UTF-8");
				this.mCityName = this.mCityName==null?null:this.mCityName.trim();				
			}
		}
		if(oCursor.getColumnIndex(FavoritesData.ENTITYID)!=-1){
			byte[] byteArray =  oCursor.getBlob(oCursor.getColumnIndex(FavoritesData.ENTITYID));
			if(byteArray!=null){		
				this.mEntityId = new String(byteArray,"UTF-8");
				this.mEntityId = this.mEntityId==null?null:this.mEntityId.trim();					
			}
		}
		if(oCursor.getColumnIndex(FavoritesData.ENTITYNAME)!=-1){
			byte[] byteArray =  oCursor.getBlob(oCursor.getColumnIndex(FavoritesData.ENTITYNAME));
			if(byteArray!=null){
				this.mEntityName = new String(byteArray,"UTF-8");
				this.mEntityName = this.mEntityName==null?null:this.mEntityName.trim();
			}
		}
		if(oCursor.getColumnIndex(FavoritesData.IDS)!=-1){
			byte[] byteArray =  oCursor.getBlob(oCursor.getColumnIndex(FavoritesData.IDS));
			if(byteArray!=null){
				this.mIds = new String(byteArray,"UTF-8");
				this.mIds = this.mIds==null?null:this.mIds.trim();
			}
		}
	}

	@Override
	public void clearData() {
		// Fields are reset to empty text, not to null, and mContext is kept.
		this.mSid = "";
		this.mCityCode = "";
		this.mCityName = "";
		this.mTypeId = "";
		this.mEntityId = "";
		this.mEntityName = "";
		this.mIds = "";
	}

	@Override
	public Context getContext() {
		return mContext;
	}
	
}
