/*
 * Stores playback progress per item in a SQLite table keyed by the id string: last position,
 * duration and the furthest position reached. Callers take the shared instance and call openDb so
 * the db field holds a writable handle. updateOnDemandInfo writes and the two getOnDemandInfo
 * overloads read through that handle until closeDb. Each write reuses the single-row lookup so the
 * furthest position never moves backwards. Failures are logged, and the readers then return null.
 */
package com.renvolia.framework.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvolia.framework.utils.Log;

public class OnDemandInfoManager extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_ORIGINAL_VERSION = 2;
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "on_demand_info";

	// table names
	private static final String TABLE_ON_DEMAND_INFO = "on_demand_info";
	
	// table keys
	private static final String KEY_ON_DEMAND_URL = "on_demand_url";
	private static final String KEY_ON_DEMAND_POSITION = "on_demand_position";
	private static final String KEY_ON_DEMAND_DURATION = "on_demand_duration";
	private static final String KEY_ON_DEMAND_FURTHEST_POSITION = "on_demand_furthest_position";
	
	// database
	private SQLiteDatabase db;
	
	// singleton instance
	private static OnDemandInfoManager instance = null;
	/**
	 * Only the first call builds the helper; later calls return that instance and ignore the
	 * context they pass.
	 */
	public static OnDemandInfoManager getInstance(final Context context){
		if (instance==null){
			instance = new OnDemandInfoManager(context);
		}
		return instance;
	}
	
	public OnDemandInfoManager(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Every reader and writer uses the db field, so this must run first; repeat calls while the
	 * handle is open do nothing.
	 */
	public void openDb(){
		if (db==null){
			db = getWritableDatabase();
		}
	}
	
	public void closeDb(){
		if (db!=null){
			db.close();
			db = null;
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// CREATING TABLES
		String CREATE_ON_DEMAND_INFO_TABLE = "CREATE TABLE " + TABLE_ON_DEMAND_INFO + "(" + KEY_ON_DEMAND_URL + " STRING PRIMARY KEY," + KEY_ON_DEMAND_POSITION + " INTEGER," + KEY_ON_DEMAND_DURATION + " INTEGER," + KEY_ON_DEMAND_FURTHEST_POSITION + " INTEGER" + ")";
		// The readers fetch columns by index 0 to 3, so this column order must stay; the ALTER in
		// onUpgrade appends the furthest column last, which gives the same order.
		db.execSQL(CREATE_ON_DEMAND_INFO_TABLE);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database at version 2 or lower keeps its rows and gains the furthest column, set to 0
		// for existing rows. Any other older version, such as 3 once DATABASE_VERSION becomes 4,
		// falls through and loses all stored progress.
		if (oldVersion <= DATABASE_ORIGINAL_VERSION){
			// DATABASE_ORIGINAL_VERSION -> DATABASE_VERSION
			String ANY_UPGRADE_FROM_DATABASE_ORIGINAL_VERSION = "ALTER TABLE " + TABLE_ON_DEMAND_INFO + " ADD COLUMN " + KEY_ON_DEMAND_FURTHEST_POSITION + " INTEGER DEFAULT 0";
			db.execSQL(ANY_UPGRADE_FROM_DATABASE_ORIGINAL_VERSION);
			return;
		}
		// Drop older tables if not a valid update route
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ON_DEMAND_INFO);
 
		// Create tables again
		onCreate(db);
	}
	
	// updating the on demand information
	public void updateOnDemandInfo(final String id, final int position, final int duration) {
		// The method returns at once and the read and write run on a new thread, so a read made
		// right after this call may still see the old row.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final OnDemandInfo infoBeforeUpdate = getOnDemandInfo(id);
					ContentValues values = new ContentValues();
					values.put(KEY_ON_DEMAND_URL, id); // OnDemandItem id
					values.put(KEY_ON_DEMAND_POSITION, position); // OnDemandItem Position
					values.put(KEY_ON_DEMAND_DURATION, duration); // OnDemandItem Duration
					// With a stored furthest of 120, position 90 keeps 120 and position 150 stores
					// 150; with no stored row, the current position is used.
					if (infoBeforeUpdate==null || position>infoBeforeUpdate.furthestPosition){
						values.put(KEY_ON_DEMAND_FURTHEST_POSITION, position); // OnDemandItem Furthest Position
					}
					else{
						values.put(KEY_ON_DEMAND_FURTHEST_POSITION, infoBeforeUpdate.furthestPosition); // OnDemandItem Furthest Position
					}
		 
					// CONFLICT_REPLACE swaps out any row with the same primary key, so one call
					// both inserts and updates.
					db.insertWithOnConflict(TABLE_ON_DEMAND_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE); // updating or inserting row
				} catch (Exception e) {
					Log.e("Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// getting all the stored on demand info
	public OnDemandInfo[] getOnDemandInfo() {
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_ON_DEMAND_INFO;

			SQLiteDatabase db = this.db;
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			OnDemandInfo[] infos = new OnDemandInfo[cursor.getCount()];
			// An empty table yields a zero-length array; null comes only from a caught exception.
			if (cursor.moveToFirst()) {
				int col = 0;
				do {
					infos[col] = new OnDemandInfo();
					infos[col].id = cursor.getString(0);
					infos[col].position = cursor.getInt(1);
					infos[col].duration = cursor.getInt(2);
					infos[col].furthestPosition = cursor.getInt(3);
					col++;
				} while (cursor.moveToNext());
			}

			cursor.close();

			return infos;
		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	// getting the on demand info for the input
	public OnDemandInfo getOnDemandInfo(final String id) {
		try {
			SQLiteDatabase db = this.db;
			Cursor cursor = db.query(TABLE_ON_DEMAND_INFO, null, KEY_ON_DEMAND_URL + " = ?", new String[] { id }, null, null, null, null);

			OnDemandInfo info = null;
			
			// reading the first matching row
			if (cursor.moveToFirst()) {
				info = new OnDemandInfo();
				info.id = cursor.getString(0);
				info.position = cursor.getInt(1);
				info.duration = cursor.getInt(2);
				info.furthestPosition = cursor.getInt(3);
			}

			cursor.close();

			// Null means either that no row exists for this id or that an exception was caught.
			return info;
		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	// removes all the information from the database and recreates it
	public void reset() {
		// Drops and recreates the table on the open handle, discarding every stored row; this runs
		// on the calling thread and needs openDb first.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ON_DEMAND_INFO);
		onCreate(db);
	}
}
