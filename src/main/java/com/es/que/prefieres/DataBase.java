/*
 * Keeps the game's local state in a SQLite file of four one-column or two-column tables, each
 * written only by appending rows and read back by an aggregate, a count or a full scan. open must
 * run before any read or write, since every method uses the db handle it sets, and close releases
 * that handle through the helper.
 */
package com.es.que.prefieres;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own store: the levels reached, the ids of priority questions already shown (table
 * sound), the questions this device sent (table ranking) and the agreement's state.
 */
public class DataBase {
	private static final String NAME = "queprefieres.db";
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DataBase(Context context) {
		// Version 1; onCreate runs only when the file does not exist yet, and it creates all four
		// tables together.
		helper = new SQLiteOpenHelper(context, NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE level (value INTEGER)");
				db.execSQL("CREATE TABLE sound (value INTEGER)");
				db.execSQL("CREATE TABLE ranking (objectId TEXT, value INTEGER)");
				db.execSQL("CREATE TABLE eula (value INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	private void insert(String table, int value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		db.insert(table, null, values);
	}

	public void insertLevel(int level) {
		insert("level", level);
	}

	/** The highest level stored, 0 when none. */
	public int getMaxLevel() {
		// MAX over an empty table is NULL, which IFNULL turns into 0.
		return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(value), 0) FROM level", null);
	}

	/** Records a priority question as shown, by its idQ (table sound). */
	public void insertShownPriority(int idQ) {
		insert("sound", idQ);
	}

	/** The idQ when that priority question was shown already, -1 when not. */
	public int getShownPriority(int idQ) {
		// Counts matching rows rather than reading one, so a duplicate insert of the same idQ
		// changes nothing; e.g. after insertShownPriority(20), getShownPriority(20) gives 20 and
		// getShownPriority(21) gives -1.
		return DatabaseUtils.queryNumEntries(db, "sound", "value = ?", new String[] { String.valueOf(idQ) }) > 0 ? idQ : -1;
	}

	public void setRanking(String objectId, int value) {
		ContentValues values = new ContentValues();
		values.put("objectId", objectId);
		values.put("value", value);
		db.insert("ranking", null, values);
	}

	/** The questions this device sent: column 0 is the objectId. */
	public Cursor getRanking() {
		return db.rawQuery("SELECT objectId, value FROM ranking", null);
	}

	public void insertEULA(int value) {
		insert("eula", value);
	}

	/** The last state stored, 0 when none. */
	public int getEULA() {
		// Rows are never updated, only added, so the row with the largest rowid is the newest
		// state; a table with no rows yields NULL, which IFNULL turns into 0.
		return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT value FROM eula ORDER BY rowid DESC LIMIT 1), 0)", null);
	}
}
