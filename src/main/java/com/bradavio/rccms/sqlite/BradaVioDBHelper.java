/*
 * Creates the local SQLite database with a single region table, province_table, in which pfid
 * links each row to its parent's provincecode.
 */
package com.bradavio.rccms.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BradaVioDBHelper extends SQLiteOpenHelper {
	public static int version = 1;
	public static String BD_NAME = "bradavio.db";

	public BradaVioDBHelper(Context context) {
		super(context, BD_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
			// Only version 1 exists, so the table is created once when the file is first made.
			String province = "create table province_table(_id integer primary key autoincrement,province varchar(20),porder integer,pfid integer,provincecode integer)";
			db.execSQL(province);
			
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
}
