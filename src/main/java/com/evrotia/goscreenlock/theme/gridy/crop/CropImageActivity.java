/*
 * Decodes the picked image, shrinking it by powers of two when it is large, and lays out a
 * CropView above a row with a Cancel and an OK button. The decoded bitmap is kept in image, which
 * the CropView draws and save() cuts from. The CropView keeps its frame in view coordinates, and
 * getCropRect turns the frame back into bitmap pixels when the user saves. save() writes the file
 * first and records background type 3 only after the write succeeds. Every exit calls setResult
 * before finish.
 */
package com.evrotia.goscreenlock.theme.gridy.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.evrotia.goscreenlock.theme.gridy.unlocker.ThemeSetProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picked image (the intent's data) to a frame of aspect aspectX, width over height. The
 * frame moves when dragged inside and grows or shrinks when one of its handles (arrowHorizontal,
 * arrowVertical) is dragged. Saving writes the crop scaled to outputX x outputY to the "output"
 * Uri in outputFormat, makes it the lock screen's background and returns RESULT_OK.
 */
public class CropImageActivity extends Activity {
	/**
	 * Limit for the larger side after sampling: a 5000x3000 image is sampled by 4 and decoded at
	 * about 1250x750.
	 */
	private static final int MAX_SIDE = 2048;

	private Bitmap image;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The view is built only around a decoded bitmap, so a missing or unreadable image cancels
		// before any layout exists.
		image = decode(intent.getData());
		if (image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Without the extra the frame is square; 2 would make it twice as wide as it is tall.
		float aspect = intent.getFloatExtra("aspectX", 1f);
		cropView = new CropView(this, image, aspect,
				getResources().getDrawable(intent.getIntExtra("arrowHorizontal", 0)),
				getResources().getDrawable(intent.getIntExtra("arrowVertical", 0)));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF000000);
		// Height 0 with weight 1 gives the crop view all the height that the button row leaves.
		root.addView(cropView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(this);
		root.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Width 0 with equal weights splits the row evenly between the two buttons.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		setContentView(root);
	}

	/**
	 * The image at its full size, or halved until neither side is above MAX_SIDE; null when it
	 * cannot be read.
	 */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight, so no pixels are allocated to
			// measure the image.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Integer division, doubling until both sides fit: for 3000x2000, 1500 still exceeds
			// 2048? No, so 3000/2 = 1500 stops at inSampleSize 2.
			while (options.outWidth / options.inSampleSize > MAX_SIDE
					|| options.outHeight / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	final void save() {
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra("output");
		// Already clipped to the bitmap, so createBitmap gets a rectangle inside the image.
		Rect crop = cropView.getCropRect();
		Bitmap part = Bitmap.createBitmap(image, crop.left, crop.top, crop.width(), crop.height());
		// When outputX and outputY are absent, the crop keeps its own size and is saved unscaled.
		Bitmap scaled = Bitmap.createScaledBitmap(part, intent.getIntExtra("outputX", crop.width()),
				intent.getIntExtra("outputY", crop.height()), true);
		String format = intent.getStringExtra("outputFormat");
		try {
			// A file Uri gets its folders made first, because writing to a file fails when its
			// parent folder does not exist.
			if ("file".equals(output.getScheme())) {
				new File(output.getPath()).getParentFile().mkdirs();
			}
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				// outputFormat must be a CompressFormat name such as "PNG"; without it the image
				// is saved as JPEG at quality 90.
				scaled.compress(format == null ? Bitmap.CompressFormat.JPEG
						: Bitmap.CompressFormat.valueOf(format), 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// This is reached only after a successful write. It stores 3, the cropped-image
		// background, and ThemeSetProvider notifies its registered callbacks.
		ThemeSetProvider.setBackgroundType(this, 3);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the image fitted into the view with the crop frame over it.
	 */
	static final class CropView extends View {
		private Bitmap image;
		private float aspect;
		private Drawable arrowHorizontal;
		private Drawable arrowVertical;
		/**
		 * imageRect is where the bitmap sits in the view, and frame is the crop inside it, both in
		 * view pixels; scale is view pixels per bitmap pixel.
		 */
		private RectF imageRect = new RectF();
		private RectF frame = new RectF();
		private float scale = 1f;
		private Paint paint = new Paint();
		/**
		 * The previous touch point, so a drag moves the frame by the distance since the last
		 * event.
		 */
		private float lastX, lastY;
		/** 0 moves the frame, 1 follows a side handle, 2 a top or bottom handle, -1 nothing. */
		private int mode = -1;

		CropView(Context context, Bitmap image, float aspect, Drawable arrowHorizontal,
				Drawable arrowVertical) {
			super(context);
			this.image = image;
			this.aspect = aspect;
			this.arrowHorizontal = arrowHorizontal;
			this.arrowVertical = arrowVertical;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the whole image, centred: a 2000x1000 image in a 1080x1600 view gets scale 0.54
			// and imageRect (0, 530, 1080, 1070).
			scale = Math.min((float) w / image.getWidth(), (float) h / image.getHeight());
			float iw = image.getWidth() * scale;
			float ih = image.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// The frame starts as the whole image and resize trims it to the aspect about its
			// centre: in the example above with aspect 1, the half width becomes min(540, 270) =
			// 270, a 540x540 frame.
			frame.set(imageRect);
			resize(imageRect.width() / 2);
		}

		/**
		 * Sets the frame's half width around its centre, keeping the aspect and the frame inside
		 * the image.
		 */
		private void resize(float halfWidth) {
			// The upper bound is the tighter of the two limits: half the image width, or half the
			// image height times the aspect.
			halfWidth = Math.min(halfWidth, Math.min(imageRect.width() / 2, imageRect.height() / 2 * aspect));
			// The frame stays at least 40 view pixels wide.
			halfWidth = Math.max(halfWidth, 20);
			float halfHeight = halfWidth / aspect;
			float cx = frame.centerX();
			float cy = frame.centerY();
			frame.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
			// Resizing about the centre can push an edge past the image near a border, and a zero
			// move clamps the frame back inside.
			moveBy(0, 0);
		}

		private void moveBy(float dx, float dy) {
			// Each delta is limited so that no edge leaves imageRect: with frame.left 10 and
			// imageRect.left 0, a dx of -30 becomes -10.
			dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
			dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
			frame.offset(dx, dy);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(image, null, imageRect, null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// Dims the image outside the frame. The top and bottom bands span the full width,
			// while the left and right bands cover only the frame's height, so no area is darkened
			// twice.
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, paint);
			canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, paint);
			canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, paint);
			canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(3);
			canvas.drawRect(frame, paint);
			drawHandle(canvas, arrowHorizontal, frame.left, frame.centerY());
			drawHandle(canvas, arrowHorizontal, frame.right, frame.centerY());
			drawHandle(canvas, arrowVertical, frame.centerX(), frame.top);
			drawHandle(canvas, arrowVertical, frame.centerX(), frame.bottom);
		}

		/**
		 * Centres the drawable at its intrinsic size on the given point.
		 */
		private static void drawHandle(Canvas canvas, Drawable arrow, float x, float y) {
			int w = arrow.getIntrinsicWidth() / 2;
			int h = arrow.getIntrinsicHeight() / 2;
			arrow.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
			arrow.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// Hit radius in view pixels for the handles.
			float reach = 40;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Side handles are tested first, then the top and bottom ones, then the inside of
				// the frame. A touch near a handle therefore resizes even when it also lies inside
				// the frame.
				if (Math.abs(y - frame.centerY()) < reach
						&& (Math.abs(x - frame.left) < reach || Math.abs(x - frame.right) < reach)) {
					mode = 1;
				} else if (Math.abs(x - frame.centerX()) < reach
						&& (Math.abs(y - frame.top) < reach || Math.abs(y - frame.bottom) < reach)) {
					mode = 2;
				} else {
					mode = frame.contains(x, y) ? 0 : -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 0) {
					moveBy(x - lastX, y - lastY);
				} else if (mode == 1) {
					// The distance from the centre becomes the new half width, so dragging either
					// side grows or shrinks both sides together.
					resize(Math.abs(x - frame.centerX()));
				} else if (mode == 2) {
					// The vertical distance is a half height, and multiplying by the aspect
					// converts it to the half width that resize expects.
					resize(Math.abs(y - frame.centerY()) * aspect);
				}
				invalidate();
				break;
			// Up, cancel and any other action end the gesture, so later moves do nothing until the
			// next down.
			default:
				mode = -1;
				break;
			}
			// Stored on every event, so the first move measures its delta from the down point.
			lastX = x;
			lastY = y;
			// Claims every event so the view keeps receiving the moves of a gesture.
			return true;
		}

		/**
		 * The frame in the image's own pixels.
		 */
		Rect getCropRect() {
			// Removes imageRect's offset and undoes the scale: with scale 0.54 and imageRect.left
			// 0, a frame left of 270 maps to pixel 500.
			Rect crop = new Rect(Math.round((frame.left - imageRect.left) / scale),
					Math.round((frame.top - imageRect.top) / scale),
					Math.round((frame.right - imageRect.left) / scale),
					Math.round((frame.bottom - imageRect.top) / scale));
			// Rounding can overshoot the bitmap by a pixel, and the intersection clips it back.
			crop.intersect(0, 0, image.getWidth(), image.getHeight());
			return crop;
		}
	}
}
