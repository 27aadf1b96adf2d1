/*
 * Wraps the SQLite file "prayer" with two tables: prayertims holds one row per place and day,
 * keyed by yertarihid, and sehirler holds the country, city and district list behind the place
 * menus. sqLiteDatabase is set only by openToRead or openToWrite, so one of them must run before
 * any query, and close must follow; SehirManager does this per call. Readers map rows to AthanTime
 * through AthanTime.getColumns. InsertViaSql and ReplaceViaSql take scripts of insert lines, parse
 * each one and run it again with its values bound as parameters.
 */
package org.welranix.athantime.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welranix.athantime.util.Utils;

public class DtSqliteAdapter {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * recreates both tables, losing their rows.
	 */
	public static final int MYDATABASE_VERSION = 1;
	public static final String MYDATABASE_NAME = "prayer",
			MYDATABASE_TABLE = "prayertims";

	/**
	 * yertarihid is the primary key, so a second row with the same id is rejected. yerid, ULKE,
	 * SEHIR and ILCE are missing from AthanTime.getColumns: insert() leaves them null and the
	 * listings never read them, so only InsertViaSql lines that name them fill them, and rows
	 * without yerid are not found by the yerid filters.
	 */
	public static final String SCRIPT_CREATE_DATABASE_PRAYTIMES = "create table "
			+ MYDATABASE_TABLE
			+ " ("
			+ AthanTime.YERTARIHID
			+ " TEXT PRIMARY KEY ASC ,"
			+ AthanTime.YER
			+ " text  ,"
			+ AthanTime.TARIH
			+ " text  ,"
			+ "imsak"
			+ " text  ,"
			+ "gunes"
			+ " text  ,"
			+ "oglen"
			+ " text  ,"
			+ "kible"
			+ " text  ,"
			+ "ikindi"
			+ " text  ,"
			+ "aksam"
			+ " text  ,"
			+ "yatsi"
			+ " text  ,"
			+ "ULKE text, SEHIR text, ILCE text, "
			+ "yerid" + " int" + ");";

	private SQLiteHelper sqLiteHelper;
	/**
	 * Null until openToRead or openToWrite assigns it; the query methods dereference it.
	 */
	private SQLiteDatabase sqLiteDatabase;

	private Context context;

	/**
	 * Creating the helper opens no file; the first getReadableDatabase or getWritableDatabase call
	 * does, running onCreate when the file is new.
	 */
	public DtSqliteAdapter(Context c) {
		context = c;
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
	}

	/**
	 * rating orders the menus, higher first, with the name breaking ties.
	 */
	private final static String SCRIPT_CREATE_DATABASE_SEHIRLER = "create table  "
			+ "sehirler"
			+ " ("
			+ "id"
			+ " int, "
			+ "ulke"
			+ " text "
			+ ","
			+ "ilce"
			+ " text, "
			+ "sehir"
			+ " text, "
			+ "rating" + " int " + ",primary key(id))";

	/**
	 * yerid is the fourth '-'-separated part of the id; an id with fewer than four parts throws.
	 * VACUUM reclaims the freed space and cannot run inside a transaction, so there it is left to
	 * Vacuum() after the transaction, as ReplaceViaSql does.
	 */
	public void OncekiVakitleriSiler(String yerTarihId) {
		// Example: an id "a-b-c-17" splits to index 3 = "17", and the rows whose yerid matches it
		// are removed.
		String query = "delete from prayertims where yerid like ?";

		sqLiteDatabase.execSQL(query, new String[] { yerTarihId.split("-")[3] });
		if (!sqLiteDatabase.inTransaction())
			sqLiteDatabase.execSQL("VACUUM");

	}

	public String getPlaceID(String country, String state,String province) {
		// A null argument becomes the text "null" through String.valueOf, so it matches only rows
		// holding that text. limit 1 yields at most one row; with none, moveToFirst leaves the
		// cursor after the last row, the loop is skipped and the empty string is returned.
		String query = "select ID  from sehirler where ulke = ? and sehir = ? "
				+ " and ilce =? order by sehir asc limit 1";
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {
				String.valueOf(country), String.valueOf(state),
				String.valueOf(province) });

		cursor.moveToFirst();
		String result = "";

		while (!cursor.isAfterLast()) {
			result = cursor.getString(0);
			cursor.moveToNext();

		}

		cursor.close();
		cursor = null;

		return result;
	}

	public String[] getTumUlkeler() {

		ArrayList<String> arr = new ArrayList<String>();

		Cursor cursor = sqLiteDatabase.rawQuery(
				"select distinct ulke from sehirler order by rating desc, ulke asc ", null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			arr.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		cursor = null;

		return arr.toArray(new String[arr.size()]);

	}

	public String [] getTumIlceler(String ulke, String sehir) {
		ArrayList<String> arr = new ArrayList<String>();

		Cursor cursor = sqLiteDatabase.rawQuery("select distinct ilce from sehirler where ulke =? and sehir = ? "
				+ " order by rating desc, ilce asc ",
				new String[] { String.valueOf(ulke), String.valueOf(sehir) });
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			arr.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		cursor = null;

		return arr.toArray(new String[arr.size()]);
	}

	/**
	 * Returns the greatest tarih text for the place in the id's fourth '-' part, or null when it
	 * has no rows, since max over no rows is NULL. max compares text, so the latest day comes out
	 * last only if tarih texts sort chronologically.
	 */
	public String getLastDay(String pid) {
		String placeId = pid.split("-")[3];
		Cursor cursor = sqLiteDatabase.rawQuery("select max("
				+ AthanTime.TARIH + ") from " + MYDATABASE_TABLE
				+ " where yerid = ? ", new String[] { placeId });
		cursor.moveToFirst();
		String result = cursor.getString(0);
		cursor.close();
		cursor = null;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		// Caches the answer in the default preferences under the full id; commit writes it before
		// returning.
		editor.putString(pid, result);
		editor.commit();

		return result;
	}

	public ArrayList<String> getCities(String country) {

		ArrayList<String> arr = new ArrayList<String>();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select distinct sehir from sehirler where ulke = ? "
						+ " order by rating desc, sehir asc ",
				new String[] { String.valueOf(country) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			arr.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		cursor = null;

		return arr;
	}

	public int getRowCount() {
		Cursor cursor = sqLiteDatabase.rawQuery(String.format(
				"select count(*) from %s ", MYDATABASE_TABLE), null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		cursor = null;

		return result;
	}

	public int getRowCountSehirler() {
		Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from "
				+ "sehirler" + " ", null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		cursor = null;

		return result;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example for a yertarihid
	 * already stored. Only the ten AthanTime columns are written.
	 */
	public long insert(AthanTime athan_Time) {

		ContentValues values = new ContentValues();

		values.put(AthanTime.YER, athan_Time.yer);
		values.put(AthanTime.YERTARIHID, athan_Time.yerTarihId);
		values.put(AthanTime.TARIH, athan_Time.tarih);
		values.put("imsak", athan_Time.imsak);
		values.put("gunes", athan_Time.gunes);
		values.put("oglen", athan_Time.oglen);
		values.put("kible", athan_Time.Kible);
		values.put("ikindi", athan_Time.ikindi);
		values.put("aksam", athan_Time.aksam);
		values.put("yatsi", athan_Time.yatsi);

		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, values);

	}

	/**
	 * Clears only sehirler and returns the number of rows removed; prayertims keeps its rows.
	 */
	public int deleteAll() {

		return sqLiteDatabase.delete("sehirler", null, null);
	}

	/**
	 * sortOrder is an ORDER BY clause without the keyword, or null for the database's own order.
	 */
	public ArrayList<AthanTime> listAll(String sortOrder) {
		ArrayList<AthanTime> arr = new ArrayList<AthanTime>();

		Cursor cursor = sqLiteDatabase.query(MYDATABASE_TABLE,

		AthanTime.getColumns(), null, null, null, null, sortOrder);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			AthanTime at = new AthanTime();
			at.yerTarihId = cursor.getString(cursor
					.getColumnIndex(AthanTime.YERTARIHID));
			at.yer = cursor.getString(cursor.getColumnIndex(AthanTime.YER));
			at.tarih = cursor
					.getString(cursor.getColumnIndex(AthanTime.TARIH));
			at.imsak = cursor.getString(cursor.getColumnIndex("imsak"));
			at.gunes = cursor.getString(cursor.getColumnIndex("gunes"));
			at.oglen = cursor.getString(cursor.getColumnIndex("oglen"));
			at.Kible = cursor.getString(cursor.getColumnIndex("kible"));
			at.ikindi = cursor.getString(cursor.getColumnIndex("ikindi"));
			at.aksam = cursor.getString(cursor.getColumnIndex("aksam"));
			at.yatsi = cursor.getString(cursor.getColumnIndex("yatsi"));

			arr.add(at);
			cursor.moveToNext();

		}
		cursor.close();
		cursor = null;

		return arr;
	}

	/**
	 * Filters on the yer column, not on yerid as listByPlaceAndTarih does.
	 */
	public ArrayList<AthanTime> listByPlace(String placeId) {
		ArrayList<AthanTime> arr = new ArrayList<AthanTime>();

		Cursor cursor = sqLiteDatabase.query(MYDATABASE_TABLE,

		AthanTime.getColumns(),
				" " + AthanTime.YER + " = ? ",
				new String[] { String.valueOf(placeId) },
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			AthanTime at = new AthanTime();
			at.yerTarihId = cursor.getString(cursor
					.getColumnIndex(AthanTime.YERTARIHID));
			at.yer = cursor.getString(cursor.getColumnIndex(AthanTime.YER));
			at.tarih = cursor
					.getString(cursor.getColumnIndex(AthanTime.TARIH));
			at.imsak = cursor.getString(cursor.getColumnIndex("imsak"));
			at.gunes = cursor.getString(cursor.getColumnIndex("gunes"));
			at.oglen = cursor.getString(cursor.getColumnIndex("oglen"));
			at.Kible = cursor.getString(cursor.getColumnIndex("kible"));
			at.ikindi = cursor.getString(cursor.getColumnIndex("ikindi"));
			at.aksam = cursor.getString(cursor.getColumnIndex("aksam"));
			at.yatsi = cursor.getString(cursor.getColumnIndex("yatsi"));

			arr.add(at);
			cursor.moveToNext();

		}
		cursor.close();
		cursor = null;

		return arr;
	}

	/**
	 * condition goes into the WHERE clause as it is, with no bound arguments, and only the first
	 * row is read. With no rows, the first getString throws and the catch returns the new
	 * AthanTime with its defaults; null comes back only if the query call throws.
	 */
	public AthanTime getAthanTimeByCondition(String condition) {
		AthanTime at = null;
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.query(MYDATABASE_TABLE,

			AthanTime.getColumns(), condition, null, null, null, null);

			cursor.moveToFirst();
			at = new AthanTime();
			at.yerTarihId = cursor.getString(cursor
					.getColumnIndex(AthanTime.YERTARIHID));
			at.yer = cursor.getString(cursor.getColumnIndex(AthanTime.YER));
			at.tarih = cursor
					.getString(cursor.getColumnIndex(AthanTime.TARIH));
			at.imsak = cursor.getString(cursor.getColumnIndex("imsak"));
			at.gunes = cursor.getString(cursor.getColumnIndex("gunes"));
			at.oglen = cursor.getString(cursor.getColumnIndex("oglen"));
			at.Kible = cursor.getString(cursor.getColumnIndex("kible"));
			at.ikindi = cursor.getString(cursor.getColumnIndex("ikindi"));
			at.aksam = cursor.getString(cursor.getColumnIndex("aksam"));
			at.yatsi = cursor.getString(cursor.getColumnIndex("yatsi"));
		} catch (Exception ex) {
			// a failed read returns whatever was filled so far
		} finally {
			if (cursor != null)
				cursor.close();
			cursor = null;
		}
		return at;
	}

	/**
	 * Keeps the place's rows whose tarih text is not below the text Utils.getDayString(0) returns,
	 * in the database's order; the id's fourth '-' part is the yerid.
	 */
	public ArrayList<AthanTime> listByPlaceAndTarih(String pid) {
		ArrayList<AthanTime> arr = new ArrayList<AthanTime>();
		pid = pid.split("-")[3];
		Cursor cursor = sqLiteDatabase.query(MYDATABASE_TABLE,

		AthanTime.getColumns(), " yerid = ? and " + AthanTime.TARIH + " >= ? ",
				new String[] { pid, String.valueOf(Utils.getDayString(0)) },
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			AthanTime at = new AthanTime();
			at.yerTarihId = cursor.getString(cursor
					.getColumnIndex(AthanTime.YERTARIHID));
			at.yer = cursor.getString(cursor.getColumnIndex(AthanTime.YER));
			at.tarih = cursor
					.getString(cursor.getColumnIndex(AthanTime.TARIH));
			at.imsak = cursor.getString(cursor.getColumnIndex("imsak"));
			at.gunes = cursor.getString(cursor.getColumnIndex("gunes"));
			at.oglen = cursor.getString(cursor.getColumnIndex("oglen"));
			at.Kible = cursor.getString(cursor.getColumnIndex("kible"));
			at.ikindi = cursor.getString(cursor.getColumnIndex("ikindi"));
			at.aksam = cursor.getString(cursor.getColumnIndex("aksam"));
			at.yatsi = cursor.getString(cursor.getColumnIndex("yatsi"));

			arr.add(at);
			cursor.moveToNext();

		}
		cursor.close();
		cursor = null;

		return arr;
	}

	public DtSqliteAdapter openToRead() {
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}

	public DtSqliteAdapter openToWrite() {
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's database; sqLiteDatabase still points at it, so openToRead or
		// openToWrite must run again before the next query.
		sqLiteHelper.close();
	}

	public void Update(AthanTime at) {

		// Matches the row whose key equals yer followed by tarih, while the new values also
		// rewrite yertarihid from yerTarihId; when no key matches, nothing changes.
		sqLiteDatabase
				.update(MYDATABASE_TABLE, at.convertToContentValues(), "yertarihid=?", new String[] { at.yer + at.tarih });

	}

	public void Upgrade() {
		// Calls onUpgrade directly, so both tables are dropped and rebuilt empty; the database
		// must be open for writing.
		sqLiteHelper.onUpgrade(sqLiteDatabase, 0, MYDATABASE_VERSION);
	}

	public void Vacuum() {
		sqLiteDatabase.execSQL("VACUUM");
	}

	public void beginTransaction() {
		sqLiteDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		sqLiteDatabase.setTransactionSuccessful();
	}

	/**
	 * Without setTransactionSuccessful, everything since beginTransaction is rolled back, a failed
	 * InsertViaSql inside it included.
	 */
	public void endTransaction() {
		sqLiteDatabase.endTransaction();
	}

	/**
	 * Replaces the place's stored days with the inserts of query in one transaction, so a failed
	 * insert keeps the old days, then reclaims the freed space.
	 */
	public void ReplaceViaSql(String yerTarihId, String query) {
		beginTransaction();
		try {
			OncekiVakitleriSiler(yerTarihId);
			InsertViaSql(query);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		// Reached only when nothing threw, since an exception leaves through the finally block
		// first.
		Vacuum();
	}

	/** One line's insert into one of the two tables: the table, its columns and its values. */
	private static final Pattern INSERT_LINE = Pattern.compile(
			"\\s*insert into (sehirler|prayertims) \\(([\\w, ]+)\\) values \\((.*)\\);?\\s*");
	/** One value of the list: a quoted text, with '' for ', or a bare one such as a number. */
	private static final Pattern INSERT_VALUE = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|([^,']*?))\\s*(?:,|$)");

	/**
	 * Runs one insert per line inside a single transaction, its values bound as parameters; a
	 * failing line, or one that is no such insert, rolls it back. Lines shorter than 20
	 * characters, such as blank lines, are skipped.
	 */
	public void InsertViaSql(String query) {
		// Lines are split on \n only; a trailing \r is absorbed by the final \s* of INSERT_LINE.
		String[] scripts = query.split("\n");
		sqLiteDatabase.beginTransaction();
		try {
			for (String script : scripts) {
				if (script.length() < 20)
					continue;

				Matcher line = INSERT_LINE.matcher(script);
				if (!line.matches())
					throw new SQLException("not an insert: " + script);
				// Example: for "insert into sehirler (id, ulke, ilce) values (5, 'O''Neil',
				// null);" group 1 is sehirler, group 2 is "id, ulke, ilce" and group 3 is "5,
				// 'O''Neil', null".
				String list = line.group(3);
				ArrayList<String> values = new ArrayList<String>();
				Matcher value = INSERT_VALUE.matcher(list);
				// Each match starts exactly at 'at' and consumes its value and the comma after it.
				// Before the end of the list a match always takes at least one character, so the
				// loop advances. On "5, 'O''Neil', null" it yields "5" as a bare value, "O'Neil"
				// from the quoted form with '' undone, and null from the bare word null in any
				// case.
				for (int at = 0; at < list.length(); at = value.end()) {
					if (!value.region(at, list.length()).lookingAt())
						throw new SQLException("not a value list: " + script);
					values.add(value.group(1) != null ? value.group(1).replace("''", "'")
							: value.group(2).equalsIgnoreCase("null") ? null : value.group(2));
				}
				// Only the table name and column list, which INSERT_LINE limits to word
				// characters, commas and spaces, enter the SQL text. The values go in as bound
				// strings or nulls, one ? each, and SQLite's column affinity turns numeric text
				// into numbers for the int columns.
				sqLiteDatabase.execSQL(String.format("insert into %s (%s) values (%s)", line.group(1), line.group(2),
						TextUtils.join(", ", Collections.nCopies(values.size(), "?"))), values.toArray());

			}
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * onCreate runs when the file does not exist yet; onUpgrade runs when MYDATABASE_VERSION
	 * exceeds the stored version, or when Upgrade calls it.
	 */
	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SCRIPT_CREATE_DATABASE_PRAYTIMES);
			db.execSQL(SCRIPT_CREATE_DATABASE_SEHIRLER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The drops discard every stored row before onCreate rebuilds both tables.
			db.execSQL("DROP TABLE IF EXISTS " + MYDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + "sehirler" + " ");
			onCreate(db);
		}

	}

}
