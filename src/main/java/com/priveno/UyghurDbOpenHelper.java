/*
 * Stores keyboard settings in a single row with ID 1 of a "settings" table in uyghur.db. Each
 * getter or setter reads or writes one integer column of that row through getField or setField.
 * onCreate creates the table and fills the row with defaults from UyghurToolBar. An upgrade drops
 * the table and recreates it, which resets every stored setting to those defaults.
 */
package com.priveno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UyghurDbOpenHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "uyghur.db";
	public static final String uyghurIMField = "def_uyghur_im";
	public static final String chineseIMField = "def_chinese_im";
	public static final String keySoundField = "keySound";
	public static final String keyVibrateField = "keyVibrate";
	public static final String keyNumberField = "keyNumber";

	public UyghurDbOpenHelper(Context ctx) {
		super(ctx, UyghurDbOpenHelper.DATABASE_NAME, null, UyghurDbOpenHelper.DATABASE_VERSION);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE settings " +
			"(ID INTEGER PRIMARY KEY, " +
			uyghurIMField + " INTEGER, " +
			chineseIMField + " INTEGER, " +
			keySoundField + " INTEGER, " +
			keyVibrateField + " INTEGER, " +
			keyNumberField + " INTEGER)");

		// The column list and the VALUES list use the same order (uyghur, chinese, number, sound,
		// vibrate); reordering one without the other would store defaults in the wrong columns.
		db.execSQL("INSERT INTO settings (ID, " + 
			uyghurIMField + ", " + 
			chineseIMField + ", " + 
			keyNumberField + ", " + 
			keySoundField + ", " + 
			keyVibrateField + ")" + 
			" VALUES (1, " + 
			UyghurToolBar.defUyghurIMIndex + ", " + 
			UyghurToolBar.defChineseIMIndex + ", " + 
			UyghurToolBar.numberKeyboardIndex + ", " + 
			UyghurToolBar.keySound + ", " + 
			UyghurToolBar.keyVibration + ")");
	}
	
	/**
	 * Every stored setting is lost on a version change, because the table is dropped rather than
	 * migrated.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS settings");
		onCreate(db);
	}
	
	/**
	 * The className argument is a column name. The return value is the number of rows updated: 1
	 * when row 1 exists and 0 when it is missing.
	 */
	public int setField(String className, int value) {
		// Save the data to the database
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(className, value);
		
		// Which row to update, based on the ID
		String selection = "ID LIKE ?";
		String[] selectionArgs = { "1" };
		
		int count = db.update("settings", values, selection, selectionArgs);
		return count;
	}
	
	/**
	 * Reads the named column of row 1. An unknown column makes getColumnIndexOrThrow throw, and
	 * with no row 1 the cursor is empty and the read throws.
	 */
	public int getField(String className) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Which column(s) to return
		String[] projection = { className };
		
		// Which row to return, based on the ID
		String selection = "ID LIKE ?";
		String[] selectionArgs = { "1" };
		
		Cursor cur = db.query("settings", projection, selection, selectionArgs, null, null, null);
		
		cur.moveToFirst();
		int ret = cur.getInt(cur.getColumnIndexOrThrow(className));
		cur.close();
		
		return ret;
	}

	public int setDefUyghurIM(int value) {
		return this.setField(uyghurIMField, value);
	}
	public int getDefUyghurIM() {
		return this.getField(uyghurIMField);
	}

	public int setDefChineseIM(int value) {
		return this.setField(chineseIMField, value);
	}
	public int getDefChineseIM() {
		return this.getField(chineseIMField);
	}

	public int setKeySound(int value) {
		return this.setField(keySoundField, value);
	}	
	public int getKeySound() {
		return this.getField(keySoundField);
	}

	public int setKeyVibrate(int value) {
		return this.setField(keyVibrateField, value);
	}
	public int getKeyVibrate() {
		return this.getField(keyVibrateField);
	}

	public int setKeyNumber(int value) {
		return this.setField(keyNumberField, value);
	}
	public int getKeyNumber() {
		return this.getField(keyNumberField);
	}
}
