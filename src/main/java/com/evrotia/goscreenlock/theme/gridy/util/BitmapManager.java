package com.evrotia.goscreenlock.theme.gridy.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.evrotia.goscreenlock.theme.gridy.R;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide cache for the color circle drawable. Entries are SoftReferences, so the GC may drop
 * them under memory pressure.
 */
public final class BitmapManager {
	private static BitmapManager instance = null;
	private static Canvas sharedCanvas = null;

	protected int targetWidth = 0;
	protected int targetHeight = 0;

	// 用来存储bitmap,id为key
	private HashMap<String, SoftReference<Bitmap>> bitmapCache =
			new HashMap<String, SoftReference<Bitmap>>(50);
	// 用来保存bitmap.toString和res-id， 以方便释放之
	private HashMap<String, String> bitmapKeys = new HashMap<String, String>(50);

	private BitmapManager() {
	}

	/**
	 * 单例
	 * @return
	 */
	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * 不要轻易释放singleton, 有可能已被引用.
	 */
	private static synchronized void releaseInstance() {
		instance = null;
	}

	/**
	 * 解析色环图片资源，返回一个Bitmap
	 * @param res
	 * @param wWidth
	 * @param wHeight
	 */
	private Bitmap decodeSampledBitmap(Resources res, int wWidth,
			int wHeight) {
		Bitmap bitmap = null;

		if (res == null) {
			return null;
		}

		try {
			// The resource is fixed, so every call decodes the color circle. The first pass reads
			// only its bounds, so inSampleSize is chosen before any pixels are allocated.
			final int resId = R.drawable.cube_setting_colorcircle;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decode the image dimensions
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, wWidth,
					wHeight);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeResource(res, resId, options);
			if (bitmap != null) {
				// cache bitmap
				String value = String.valueOf(resId);
				if (bitmapCache != null) {
					bitmapCache.put(value, new SoftReference<Bitmap>(bitmap));
				}
				// cache keywords
				if (bitmapKeys != null) {
					bitmapKeys.put(bitmap.toString(), value);
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e("BitmapManager", "OutOfMemoryError, resId:"
					+ R.drawable.cube_setting_colorcircle);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes the color circle drawable and returns it scaled to a square of the given size.
	 * 
	 * @param res
	 * @param value the width and height of the returned bitmap
	 * @return the scaled bitmap, or null if it could not be created
	 */
	public final Bitmap getBitmap(Resources res, int value) {
		return scaleBitmap(res, value, value);
	}

	/**
	 * Decodes the color circle drawable and scales it to the given size. The decoded original is
	 * recycled when it is not the returned bitmap.
	 * 
	 * @param res
	 * @param wWidth
	 * @param wHeight
	 * @return the scaled bitmap, or null if it could not be created
	 */
	private Bitmap scaleBitmap(Resources res, int wWidth, int wHeight) {
		Bitmap bitmap = null;
		Bitmap temp = null;
		if (res == null) {
			return null;
		}
		// targetWidth and targetHeight default to 0. That makes calculateInSampleSize return 1, so
		// the full-size image is decoded before scaling.
		temp = decodeSampledBitmap(res, targetWidth, targetHeight);
        
		// createScaledBitmap can return its input when the size already matches, and the check
		// below keeps that bitmap alive. A recycled original is still referenced from the cache.
		if (temp != null) {
			try {
				// 缩放图片
				bitmap = Bitmap.createScaledBitmap(temp, wWidth, wHeight, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// 如果生成了新图片，则回收掉原始的：
			if (temp != bitmap && temp != null && !temp.isRecycled()) {
				temp.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * Computes a sample size that keeps the decoded bitmap close to the requested dimensions and
	 * below twice the requested number of pixels.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Example: a 1000x100 image requested at 100x100 gives ratios 1 and 10, so 1. Its 100000
		// pixels exceed the 20000 cap, so the loop raises the size to 3 (100000 / 9 = 11111). A
		// non-positive request leaves 1.
		int inSampleSize = 1;

		if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should
			// be more aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Releases the singleton, recycles all cached bitmaps and clears the caches.
	 */
	public final void clearCache() {
		// The singleton is dropped first, so the next getInstance builds an empty manager, while
		// callers holding this one see the cleared maps. Cached bitmaps are recycled even if a
		// caller still draws them. Bitmaps already recycled by scaleBitmap are skipped.
		releaseInstance();
		// clear drawables
		if (bitmapCache != null) {
			Collection<SoftReference<Bitmap>> collection = bitmapCache.values();
			SoftReference<Bitmap> ref;
			Bitmap bitmap;
			for (Iterator<SoftReference<Bitmap>> iter = collection.iterator(); iter.hasNext();) {
				ref = iter.next();
				if (ref != null) {
					bitmap = ref.get();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
			bitmapCache.clear();
		}

		// clear keywords
		if (bitmapKeys != null) {
			bitmapKeys.clear();
		}
	}
}
