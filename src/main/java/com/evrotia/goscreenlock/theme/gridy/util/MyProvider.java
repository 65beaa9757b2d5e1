/*
 * Exposes the theme's cube colour settings through a content provider backed by one private
 * SharedPreferences file. Each of the 33 columns maps to a preference key made of the column name
 * plus "_key". The columns hold 24 float colour rates stored as an 8 by 3 grid in row order, then
 * 8 colour positions, then one background index. insert stores whichever columns it is given, and
 * query always returns a single row, filling unsaved values from ThemeConfig defaults.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MyProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.evrotia.goscreenlock.theme.gridy.util.setting.myprovider");

	public static final String[] COLUMNS = new String[] { "f_cubeColorRate_0", "f_cubeColorRate_1",
			"f_cubeColorRate_2", "f_cubeColorRate_3", "f_cubeColorRate_4", "f_cubeColorRate_5",
			"f_cubeColorRate_6", "f_cubeColorRate_7", "f_cubeColorRate_8", "f_cubeColorRate_9",
			"f_cubeColorRate_10", "f_cubeColorRate_11", "f_cubeColorRate_12", "f_cubeColorRate_13",
			"f_cubeColorRate_14", "f_cubeColorRate_15", "f_cubeColorRate_16", "f_cubeColorRate_17",
			"f_cubeColorRate_18", "f_cubeColorRate_19", "f_cubeColorRate_20", "f_cubeColorRate_21",
			"f_cubeColorRate_22", "f_cubeColorRate_23", "f_cubeColorPosition_0",
			"f_cubeColorPosition_1", "f_cubeColorPosition_2", "f_cubeColorPosition_3",
			"f_cubeColorPosition_4", "f_cubeColorPosition_5", "f_cubeColorPosition_6",
			"f_cubeColorPosition_7", "f_cubeBackgroundIndex" };

	private final String prefsName = "com.evrotia.goscreenlock.theme.gridy.themedate";
	private SharedPreferences prefs;

	@Override
	public boolean onCreate() {
		prefs = getContext().getApplicationContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SharedPreferences.Editor editor = getContext().getApplicationContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

		// Only columns present in values are written, so a partial insert leaves the other keys
		// unchanged. Index i * 3 + j flattens the grid, so row 2, item 1 is column 7.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 3; j++) {
				if (values.get(COLUMNS[i * 3 + j]) != null) {
					editor.putFloat(COLUMNS[i * 3 + j] + "_key",
							(Float) (values.get(COLUMNS[i * 3 + j])));
				}
			}
		}

		for (int i = 0; i < ThemeConfig.colorPosition.length; i++) {
			if (values.get(COLUMNS[i + 24]) != null) {
				editor.putInt(COLUMNS[i + 24] + "_key", (Integer) (values.get(COLUMNS[i + 24])));
			}
		}

		if (values.get(COLUMNS[32]) != null) {
			editor.putInt(COLUMNS[32] + "_key", (Integer) (values.get(COLUMNS[32])));
		}
		// commit writes synchronously, so a query made after this returns sees the new values.
		editor.commit();
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		prefs = getContext().getApplicationContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		// 24 rates, 8 positions and 1 index give 33 values, one for each entry of COLUMNS in the
		// same order, as MatrixCursor.addRow needs.
		Object[] result = new Object[24 + ThemeConfig.colorPosition.length + 1];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 3; j++) {
				// Unsaved rates fall back to the first preset scheme; for example, column 1
				// defaults to 0.8.
				result[i * 3 + j] = prefs.getFloat(COLUMNS[i * 3 + j] + "_key",
						ThemeConfig.presetColors[0][i][j]);
			}
		}

		for (int i = 0; i < ThemeConfig.colorPosition.length; i++) {
			// Unsaved positions default to colorOrder, so position 1 starts at 2.
			result[24 + i] = prefs.getInt(COLUMNS[24 + i] + "_key", ThemeConfig.colorOrder[i]);
		}

		result[32] = prefs.getInt(COLUMNS[32] + "_key", 0);

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		cursor.addRow(result);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
