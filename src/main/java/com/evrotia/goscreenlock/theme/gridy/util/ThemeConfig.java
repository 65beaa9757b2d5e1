/*
 * Holds the theme's static colour state and turns colour rates into ARGB colours. A rate between 0
 * and 1 picks a point on a six-stop gradient. Negative rates select fixed colours: -1 gives black,
 * -2 gives white, and -3 down to -34 pick one of eight slots in the tables for the current
 * backgroundIndex. colorRate, colorPosition and backgroundIndex hold the user's choices;
 * loadFromProvider reads them through MyProvider and saveToProvider writes them back.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.evrotia.goscreenlock.theme.gridy.view.ShortcutType;

public final class ThemeConfig {
	/*
	 * basic configuration
	 */
	public static int screenWidth = 720;
	public static int screenHeight = 1280;
	public static int statusBarHeight = 0;

	/*
	 * screen scales against the 720x1280 design: width and height
	 */
	public static float scale = 1.0f;
	public static float heightScale = 1.0f;

	public static final int[] colorGradient = new int[] { 0xFFEB5050, 0xFFEBEB50,
			0xFF50EB50, 0xFF50EBEB, 0xFF5050EB, 0xFFEB50EB };

	public static boolean tabsShown = false;
	public static ShortcutType activeShortcut = ShortcutType.None;
	public static float[][] colorRate = new float[8][3];
	public static int[] colorPosition = new int[8];
	public static int backgroundIndex = 0;

	/**
	 * Four preset schemes of eight triples each. Every triple holds two negative preset codes
	 * around a value between 0.7 and 1, and MyProvider uses scheme 0 as the default colorRate.
	 */
	public static final float presetColors[][][] = new float[][][] {
			{ { -3, 0.8f, -3 }, { -4, 0.7f, -4 }, { -5, 0.8f, -5 }, { -6, 0.8f, -6 },
					{ -7, 0.8f, -7 }, { -8, 0.8f, -8 }, { -9, 0.8f, -9 }, { -10, 0.7f, -10 } },
			{ { -11, 1.0f, -11 }, { -12, 1.0f, -12 }, { -13, 0.8f, -13 }, { -14, 1.0f, -14 },
					{ -15, 1.0f, -15 }, { -16, 0.8f, -16 }, { -17, 0.8f, -17 }, { -18, 1.0f, -18 } },
			{ { -19, 1.0f, -19 }, { -20, 1.0f, -20 }, { -21, 1.0f, -21 }, { -22, 1.0f, -22 },
					{ -23, 1.0f, -23 }, { -24, 1.0f, -24 }, { -25, 1.0f, -25 }, { -26, 1.0f, -26 } },
			{ { -27, 1.0f, -27 }, { -28, 1.0f, -28 }, { -29, 0.8f, -29 }, { -30, 1.0f, -30 },
					{ -31, 1.0f, -31 }, { -32, 0.8f, -32 }, { -33, 0.8f, -33 }, { -34, 1.0f, -34 } } };

	/**
	 * Rows are chosen by backgroundIndex and columns by the preset code modulo 8.
	 * getGradientColorWithAlpha takes its colour from this table, while getGradientColor takes its
	 * colour from backgroundColors.
	 */
	public static final int[][] colorTable = { { 0xCCBA57FF, 0xB2000000, 0xCC00D9A3, 0xCC00D1D0,
			0xCC00D1D0, 0xCC00A3EE, 0xCCFF6DD1, 0xB2000000 }, { 0xFF90EAE7, 0xFFFFFFFF, 0xCC40B99A,
			0xFF90EAE7, 0xFF90EAE7, 0xCC4DC0B8, 0xCC41B99A, 0xFFFFFFFF }, { 0xFFFFD800, 0xFF000000,
			0xFF000000, 0xFFFFD800, 0xFF000000, 0xFFFFD800, 0xFFFFD800, 0xFF000000 },
			{ 0xFFDFA7B0, 0xFFC3DED5, 0xCCD3E49F, 0xFFA49EC2, 0xFF7FD4AD, 0xCCE24F86, 0xCCDEA496,
					0xFFC3DED5 } };
	public static final int[][] backgroundColors = { { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
			0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF },
			{ 0xFF545454, 0xFF545454, 0xFFFFFFFF, 0xFF333333, 0xFF333333, 0xFFFFFFFF, 0xFFFFFFFF,
					0xFF545454 },
			{ 0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF, 0xFF000000, 0xFF000000,
					0xFFFFFFFF },
			{ 0xFFFFFFFF, 0xFF545454, 0xFF545454, 0xFFFFFFFF, 0xFF545454, 0xFFFFFFFF, 0xFFFFFFFF,
					0xFF545454 } };

	/**
	 * Default colorPosition values that MyProvider.query returns when nothing has been saved.
	 */
	public static final int[] colorOrder = new int[] { 0, 2, 4, 6, 8, 7, 5, 3 };

	/**
	 * 
	 * @param rate [0, 1]
	 * @return
	 */
	public static int getGradientColor(float rate) {
		int color = 0;
		// A negative rate takes the backgroundColors entry. A rate above 1 leaves color at 0, so
		// the result is opaque black.
		if (rate < 0.0f) {
			color = getPresetColors(rate)[1];
		} else if (rate > 1.0f) {
			// do nothing
		} else if(rate == 0.0f) {
			color = colorGradient[0];
		} else if(rate == 1.0f){
			color = colorGradient[colorGradient.length - 1];
		} else {
			int pos = (int) ((colorGradient.length - 1) * rate);
			int color0 = colorGradient[pos];
			int color1 = colorGradient[pos + 1];
			int[] color0RGB = new int[] { Color.red(color0), Color.green(color0), Color.blue(color0) };
			int[] color1RGB = new int[] { Color.red(color1), Color.green(color1), Color.blue(color1) };
			// Example: rate 0.3 gives pos 1 and segmentRate = (0.3 % 0.2) * 5 = 0.5, so red lands
			// about halfway between 235 and 80.
			float segmentRate = rate % (1 / (float) (colorGradient.length - 1));
			segmentRate = segmentRate * (colorGradient.length - 1);
			int[] newColorRGB = new int[3];
			for (int i = 0; i < newColorRGB.length; i++) {
				newColorRGB[i] = color0RGB[i] + (int) ((color1RGB[i] - color0RGB[i]) * segmentRate);
			}
			color = Color.rgb(newColorRGB[0], newColorRGB[1], newColorRGB[2]);
		}
		// Alpha is forced to 255, which drops the alpha of any preset colour.
		return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * 
	 * @param rate [0, 1]
	 * @param alpha
	 * @return
	 */
	public static int getGradientColorWithAlpha(float rate, float alpha) {
		int color = 0;
		if (rate < 0.0f) {
			// Here a negative rate takes the colorTable entry instead.
			color = getPresetColors(rate)[0];
		} else if (rate > 1.0f) {
			// do nothing
		} else if(rate == 0.0f) {
			color = colorGradient[0];
		} else if(rate == 1.0f){
			color = colorGradient[colorGradient.length - 1];
		} else {
			// Example: rate 0.5 gives pos 2, between 0xFF50EB50 and 0xFF50EBEB, with segmentRate
			// about 0.5. Blue is then 80 + 77 = 157, and alpha 0.5 gives (int) 127.5 = 127.
			int pos = (int) ((colorGradient.length - 1) * rate);
			int color0 = colorGradient[pos];
			int color1 = colorGradient[pos + 1];
			int[] color0RGB = new int[] { Color.red(color0), Color.green(color0), Color.blue(color0) };
			int[] color1RGB = new int[] { Color.red(color1), Color.green(color1), Color.blue(color1) };
			float segmentRate = rate % (1 / (float) (colorGradient.length - 1));
			segmentRate = segmentRate * (colorGradient.length - 1);
			int[] newColorRGB = new int[3];
			for (int i = 0; i < newColorRGB.length; i++) {
				newColorRGB[i] = color0RGB[i] + (int) ((color1RGB[i] - color0RGB[i]) * segmentRate);
			}
			color = Color.rgb(newColorRGB[0], newColorRGB[1], newColorRGB[2]);
		}
		
		// The colour's own alpha is replaced by 255 * alpha, truncated, so alpha 1 gives 255 and
		// alpha 0 gives 0.
		return Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * 
	 * @param rate
	 * @return
	 */
	private static int[] getPresetColors(float rate) {
		int[] result = new int[2];

		// Rate -3 gives i 0 and -34 gives i 31, while -1 and -2 give -2 and -1. A fraction is
		// truncated first, so -3.7 also gives 0, and -0.5 gives -3, which yields 0 in both
		// entries.
		int i = (int) (-rate) - 3;
		if (i == -1) {
			result[0] = 0xFFFFFFFF;
			result[1] = 0xFFFFFFFF;
		} else if (i == -2) {
			result[0] = 0xFF000000;
			result[1] = 0xFF000000;
		} else if (i >= 0 && i < 32) {
			// 8种体积颜色
			result[0] = colorTable[backgroundIndex][i % 8];
			// 8个面的颜色
			result[1] = backgroundColors[backgroundIndex][i % 8];
		} else {
			result[0] = 0;
			result[1] = 0;
		}

		return result;
	}

	public static void loadFromProvider(Context context) {
		// update from provider
		Cursor cursor = context.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null,
				null);
		// A null cursor leaves every field unchanged.
		if (cursor != null) {
			try {
				// A value that fails to parse stops the load partway. Fields set before it keep
				// their new values, later ones keep their old values, and the cursor is still
				// closed.
				if (cursor.moveToFirst()) {
					for (int i = 0; i < 8; i++) {
						for (int j = 0; j < 3; j++) {
							ThemeConfig.colorRate[i][j] = Float.parseFloat(cursor
									.getString(cursor
											.getColumnIndex(MyProvider.COLUMNS[i * 3 + j])));
						}
					}

					for (int i = 0; i < ThemeConfig.colorPosition.length; i++) {
						ThemeConfig.colorPosition[i] = Integer.parseInt(cursor
								.getString(cursor.getColumnIndex(MyProvider.COLUMNS[24 + i])));
					}

					ThemeConfig.backgroundIndex = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(MyProvider.COLUMNS[32])));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	public static void saveToProvider(Context context) {
		ContentValues newData = new ContentValues();

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 3; j++) {
				newData.put(MyProvider.COLUMNS[i * 3 + j], ThemeConfig.colorRate[i][j]);
			}
		}

		for (int i = 0; i < ThemeConfig.colorPosition.length; i++) {
			newData.put(MyProvider.COLUMNS[24 + i], ThemeConfig.colorPosition[i]);
		}

		newData.put(MyProvider.COLUMNS[32], ThemeConfig.backgroundIndex);

		try {
			// Any failure of the insert is swallowed, so a save can fail without notice.
			context.getContentResolver().insert(MyProvider.CONTENT_URI, newData);
		} catch (Exception e) {
		}
	}
}
