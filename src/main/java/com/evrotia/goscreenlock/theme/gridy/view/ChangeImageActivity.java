/*
 * Runs a pick-then-crop flow for the lock-screen background. On creation it asks the system for
 * any image with request 1001. When an image comes back, it starts CropImageActivity with the
 * picked URI, the fixed output file and the screen size (request 1002). Every result, including a
 * cancel, ends with finish.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.crop.CropImageActivity;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

public class ChangeImageActivity extends Activity {
	/**
	 * Fixed file in the app's private files folder; it is passed to the cropper as the "output"
	 * extra.
	 */
	public static final Uri backgroundUri = Uri.parse("file:///data/data/com.evrotia.goscreenlock.theme.gridy/files/background.jpg");
	private int outputWidth = 480;
	private int outputHeight = 800;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		outputWidth = 480;
		// For a 1080×1920 screen this gives 480×853, but doCrop replaces both fields with the
		// ThemeConfig screen size before they are sent as extras.
		outputHeight = (int) (480f * dm.heightPixels / dm.widthPixels);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			// If no app can handle the request, the error is only printed and this activity does
			// not finish.
			startActivityForResult(intent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// A null result intent gives no crop intent, so the flow falls through to finish.
			Intent cropIntent = data == null ? null : doCrop(
					data.getData(),
					backgroundUri, this.outputWidth, this.outputHeight);
			if (cropIntent != null) {
				startActivityForResult(cropIntent, 1002);
				finish();
			}
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			finish();
		}
		// Reached after every result, so the activity closes even if the picker was cancelled.
		finish();
	}

	private Intent doCrop(Uri uri, Uri output, int w, int h) {
		Intent intent = new Intent(this, CropImageActivity.class);
		outputWidth = ThemeConfig.screenWidth;
		outputHeight = ThemeConfig.screenHeight;
		// The aspect is sent as one float ratio, such as 1080 / 1920 = 0.5625, together with
		// outputX and outputY.
		float scaleX = (float) outputWidth / outputHeight;
		intent.setData(uri);
		intent.putExtra("output", output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", scaleX);
		intent.putExtra("outputX", outputWidth);
		intent.putExtra("outputY", outputHeight);
		intent.putExtra("arrowHorizontal",
				R.drawable.camera_crop_width);
		intent.putExtra("arrowVertical",
				R.drawable.camera_crop_height);
		return intent;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
