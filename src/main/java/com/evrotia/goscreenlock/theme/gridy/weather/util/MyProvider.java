package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

/**
 * The weather store: one row, kept in preferences. Values are text, except the last weather,
 * which is a blob (kept Base64 in preferences). The host reads it through here, in its own process.
 */
public class MyProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.evrotia.goscreenlock.theme.gridy.weather.util.myprovider");

	/**
	 * 0 the temperature unit mode, 1 whether the city was located (1) or picked (0), 2 the time of
	 * the last weather, 3-7 the city (id, name, state, country, time zone), 8 the selected city's
	 * index, 9 the last weather.
	 */
	public static final String[] COLUMNS = new String[] { "unit_mode", "auto_located", "update_time",
			"city_id", "city_name", "state_name", "country_name", "time_zone", "city_index",
			"weather" };

	private static final int WEATHER = 9;
	private static final String prefsName = "com.evrotia.goscreenlock.theme.gridy.weatherdata";

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Only the columns in values are written; the others keep their stored value. A city written
	 * without column 1 was picked, so column 1 becomes "0"; the service marks a located one after.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SharedPreferences.Editor editor = prefs().edit();
		if (values.containsKey(COLUMNS[3]) && !values.containsKey(COLUMNS[1])) {
			editor.putString(COLUMNS[1], "0");
		}
		for (int i = 0; i < COLUMNS.length; i++) {
			if (values.containsKey(COLUMNS[i])) {
				editor.putString(COLUMNS[i], i == WEATHER ? Base64.encodeToString(
						values.getAsByteArray(COLUMNS[i]), Base64.NO_WRAP) : values.getAsString(COLUMNS[i]));
			}
		}
		editor.commit();
		return uri;
	}

	/**
	 * A city nobody located counts as picked, so column 1 reads "0" until the service locates one.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SharedPreferences prefs = prefs();
		Object[] row = new Object[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			row[i] = prefs.getString(COLUMNS[i], i == 1 ? "0" : null);
		}
		if (row[WEATHER] != null) {
			row[WEATHER] = Base64.decode((String) row[WEATHER], Base64.NO_WRAP);
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
