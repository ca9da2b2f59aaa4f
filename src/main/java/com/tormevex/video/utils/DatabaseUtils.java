/*
 * Stores download records in a SQLite table and reads them back through two fixed queries. Every
 * call opens the database through a fresh SQLiteOpenHelper and closes it before returning, so no
 * connection is held between calls; the table is created on first open. Queries return the newest
 * row first by _id and fill only url, pkgName, downstart and downsucc of each Record.
 */
package com.tormevex.video.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.video.Device;

import java.util.ArrayList;
import java.util.List;

/** 下载记录表 */
public class DatabaseUtils {
	private static final String TABLE = "record";

	private static SQLiteDatabase open(Context context) {
		// Version 1 with an empty onUpgrade: a schema change needs a version bump and upgrade
		// code, or an existing table keeps its old columns.
		return new SQLiteOpenHelper(context.getApplicationContext(), "tormevex.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgname TEXT,"
						+ " downsucc TEXT, installsucc TEXT, appactive TEXT, notify INTEGER, appname TEXT, owner TEXT,"
						+ " dayofyear INTEGER, installstart TEXT, downstart TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Writes every Record field, including those that query never reads back.
	 */
	public static void insertRecord(Context context, Record record) {
		ContentValues values = new ContentValues();
		values.put("url", record.url);
		values.put("pkgname", record.pkgName);
		values.put("downsucc", record.downsucc);
		values.put("installsucc", record.installsucc);
		values.put("appactive", record.appactive);
		values.put("notify", record.notify);
		values.put("appname", record.appname);
		values.put("owner", record.owner);
		values.put("dayofyear", record.dayofyear);
		values.put("installstart", record.installstart);
		values.put("downstart", record.downstart);
		SQLiteDatabase db = open(context);
		db.insert(TABLE, null, values);
		db.close();
	}

	/** 该 URL 最新的一条记录，没有时为 null */
	public static Record getRecordByUrl(Context context, String url) {
		// query sorts by _id descending, so the first row is the one inserted last for that URL.
		List<Record> records = query(context, "url = ?", url);
		return records.isEmpty() ? null : records.get(0);
	}

	/** 本应用今天保存的记录 */
	public static List<Record> getTodayRecords(Context context) {
		// Both values are bound as strings; the INTEGER affinity of dayofyear makes SQLite compare
		// a value such as "45" as the number 45.
		return query(context, "owner = ? AND dayofyear = ?", context.getPackageName(), String.valueOf(Device.getToday()));
	}

	private static List<Record> query(Context context, String selection, String... args) {
		List<Record> records = new ArrayList<Record>();
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query(TABLE, new String[] { "url", "pkgname", "downstart", "downsucc" }, selection, args,
				null, null, "_id DESC");
		while (cursor.moveToNext()) {
			Record record = new Record();
			record.url = cursor.getString(0);
			record.pkgName = cursor.getString(1);
			record.downstart = cursor.getString(2);
			record.downsucc = cursor.getString(3);
			records.add(record);
		}
		cursor.close();
		db.close();
		return records;
	}
}
