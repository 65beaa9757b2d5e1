/*
 * Reads and writes weather settings and the saved city through the content provider at
 * MyProvider.CONTENT_URI. Each getter queries that URI, reads one column of the first row by its
 * position in MyProvider.COLUMNS, and parses it. When the cursor is null or any step throws, it
 * returns a default instead. City fields use columns 3 to 7 and the index uses column 8, each
 * written with insert.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;

/**
 * 存储天气数据的类
 */
public final class WeatherStore
{

	public static int getUnitMode(Context mContext)
	{
		int result = 0;
		// moveToFirst is not checked here, so on an empty cursor the read throws, is caught, and 0
		// is returned; finally closes the cursor either way.
		Cursor cursorTmp = mContext.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursorTmp != null)
		{
			try
			{
				cursorTmp.moveToFirst();
				result = Integer.parseInt(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[0])));
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				cursorTmp.close();
			}
		}
		return result;
	}

	public static int getAutoLocated(Context mContext)
	{
		// Stays 1 when the cursor is null or empty, or when the value does not parse as an int.
		int result = 1;
		Cursor cursorTmp = mContext.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursorTmp != null)
		{
			try
			{
				if (cursorTmp.moveToFirst())
				{
					result = Integer.parseInt(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[1])));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				cursorTmp.close();
			}
		}
		return result;
	}

	/**
	 * 存储时间标记
	 */
	public static long getUpdateTime(Context mContext)
	{
		// Column 2 is parsed as a long, and 1 is returned when the cursor is null or the read or
		// parse throws.
		long result = 1;
		Cursor cursorTmp = mContext.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursorTmp != null)
		{
			try
			{
				cursorTmp.moveToFirst();
				result = Long.parseLong(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[2])));
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				cursorTmp.close();
			}
		}
		return result;
	}

	/**
	 * 读取天气信息
	 */
	public static CityBean getWeatherData(Context mContext)
	{
		Cursor cursorTmp = mContext.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		CityBean weatherData = new CityBean();
		if (cursorTmp != null)
		{
			try
			{
				// If a read throws partway, the fields already set stay, and the id check below
				// still decides the result.
				cursorTmp.moveToFirst();
				weatherData.setCityId(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[3])));
				weatherData.setCityName(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[4])));
				weatherData.setStateName(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[5])));
				weatherData.setCountryName(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[6])));
				weatherData.setTimeZone(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[7])));
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				cursorTmp.close();
			}
		}

		// A null or blank id, as after a null or empty cursor, gives null rather than an empty
		// CityBean, so callers must check for null.
		if (weatherData.getCityId() == null || weatherData.getCityId().trim().length() <= 0)
		{
			weatherData = null;
		}
		return weatherData;
	}

	/**
	 * 保存天气信息
	 */
	public static void saveWeatherData(Context mContext, CityBean weatherData)
	{
		ContentValues values = new ContentValues();
		// Writes the same columns 3 to 7 that getWeatherData reads; weatherData must not be null.
		values.put(MyProvider.COLUMNS[3], weatherData.getCityId());
		values.put(MyProvider.COLUMNS[4], weatherData.getCityName());
		values.put(MyProvider.COLUMNS[5], weatherData.getStateName());
		values.put(MyProvider.COLUMNS[6], weatherData.getCountryName());
		values.put(MyProvider.COLUMNS[7], weatherData.getTimeZone());
		mContext.getContentResolver().insert(MyProvider.CONTENT_URI, values);
	}

	public static void saveIndex(Context mContext, int index)
	{
		ContentValues values = new ContentValues();
		// The index is stored as a string, so 2 becomes "2", and getIndex parses it back with
		// Integer.parseInt.
		values.put(MyProvider.COLUMNS[8], index + "");
		mContext.getContentResolver().insert(MyProvider.CONTENT_URI, values);
	}

	public static int getIndex(Context mContext)
	{
		// As in getAutoLocated, 1 is the default when nothing usable is stored.
		int result = 1;
		Cursor cursorTmp = mContext.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, null);
		if (cursorTmp != null)
		{
			try
			{
				if (cursorTmp.moveToFirst())
				{
					result = Integer.parseInt(cursorTmp.getString(cursorTmp.getColumnIndex(MyProvider.COLUMNS[8])));
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				cursorTmp.close();
			}
		}
		return result;
	}

}
