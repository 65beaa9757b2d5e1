package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The last weather the service got, kept in the weather store so that a new lock screen shows it
 * at once.
 */
public final class WeatherFetcher {
	private Context context;

	public WeatherFetcher(Context context) {
		this.context = context;
	}

	/**
	 * The last weather, or null when there is none or it cannot be read.
	 */
	public WeatherInfo fetch() {
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		try {
			byte[] data = cursor.moveToFirst() ? cursor.getBlob(cursor
					.getColumnIndex(MyProvider.COLUMNS[9])) : null;
			if (data == null) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return (WeatherInfo) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps info as the last weather, with the time it came.
	 */
	public static void store(Context context, WeatherInfo info) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(info);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MyProvider.COLUMNS[2], String.valueOf(System.currentTimeMillis()));
		values.put(MyProvider.COLUMNS[9], bytes.toByteArray());
		context.getContentResolver().insert(MyProvider.CONTENT_URI, values);
	}
}
