/*
 * Keeps GPS readings in a local SQLite table named GPS. Each row holds user id, latitude,
 * longitude, accuracy, area name and time as text, under an autoincrement _ID. Rows are added with
 * addGPS, read all at once by getGPS, and removed one at a time by deleteGPS using that _ID.
 */
package com.fenmemex.pumps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBClass extends SQLiteOpenHelper {

	/**
	 * One handle, opened lazily and shared by all methods until closeDB, after which the next call
	 * opens it again.
	 */
	SQLiteDatabase db;
	// Database Name and Version
	public static String D_Name = "Concept";
	public static int Version = 1;

	String T_GPS = "GPS";
	public static String C_ID = "_ID", C_UID = "UID",
			C_Latitude = "Latitude", C_Longitude = "Longitude",
			C_Accuracy = "Accuracy", C_AreaName = "AreaName",
			C_Date = "LDateTime";

	/**
	 * The name, factory and version arguments are ignored; D_Name and Version are always used.
	 */
	public DBClass(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, D_Name, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String CreateQuery = "CREATE TABLE IF NOT EXISTS " + T_GPS + "( " + C_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + C_UID
				+ " VARCHAR(300)," + C_Latitude + " VARCHAR(300)," + C_Longitude
				+ " VARCHAR(100)," + C_Accuracy + " VARCHAR(300)," + C_AreaName
				+ " VARCHAR(100)," + C_Date + " VARCHAR(300))";
		db.execSQL(CreateQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it empty, so every stored reading is lost.
		if (newVersion > oldVersion) {
			String UpgradeQuery = "DROP TABLE IF EXISTS " + T_GPS;
			db.execSQL(UpgradeQuery);
			onCreate(db);
		}

	}

	/**
	 * Returns a cursor over every row in insertion-independent SELECT order. The caller owns it
	 * and closes it.
	 */
	public Cursor getGPS() {
		if (db == null) {
			db = this.getReadableDatabase();
		}
		String SelectQuery = "SELECT * FROM " + T_GPS;
		return db.rawQuery(SelectQuery, null);
	}

	public void addGPS(String UID, String Latitude, String Longitude,
			String Accuracy, String AreaName, String Date) {

		if (db == null) {
			db = this.getReadableDatabase();
		}

		ContentValues conValues = new ContentValues();
		conValues.put(C_UID, UID);
		conValues.put(C_Latitude, Latitude);
		conValues.put(C_Longitude, Longitude);
		conValues.put(C_Accuracy, Accuracy);
		conValues.put(C_AreaName, AreaName);
		conValues.put(C_Date, Date);
		db.insert(T_GPS, null, conValues);

	}

	public void deleteGPS(String ID) {

		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.delete(T_GPS, C_ID + " = ?", new String[] { ID });
	}

	/**
	 * With no handle open, the close throws inside the try, and the error is only printed.
	 */
	public void closeDB() {
		try {
			db.close();
			db = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
