/*
 * Opens the download database file at version 1 and creates its single table on first use. The
 * column names match the @Column names of the download records, so pid and data_id hold the type
 * and data id fields.
 */
package com.leaf.library.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's download database, holding the t_downloads records.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	public DownloadDbHelper(Context context) {
		super(context, "leaf_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, savePath TEXT,"
				+ " pid TEXT, data_id TEXT, fileName TEXT, fileSize INTEGER, blockCount INTEGER, tempFile TEXT,"
				+ " successBlocks BLOB, state INTEGER, progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
