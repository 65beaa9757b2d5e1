/*
 * Robolectric tests for the settings drawer under the navigation bar. Tapping a tab on the bar's
 * second page opens the drawer on a panel. Dials, the transparency slider, palettes and wallpaper
 * thumbnails then recolour the grid's cells or change its background. Touching the grid closes the
 * drawer and saves the colours, so a newly started host shows them. The last test follows a picked
 * image through ChangeImageActivity and CropImageActivity until it becomes the grid's background.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.unlocker.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.evrotia.goscreenlock.theme.gridy.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsDrawerTest {

	/**
	 * Same order rule as in the notification tests: the host starts before the views are looked up
	 * by field name.
	 */
	final LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
	final ThemeGridLayout grid = (ThemeGridLayout) host.root.getChildAt(0);
	final LockerPagerView bar = field(grid, "navBar");
	final ColorTabBar tabs = field(bar, "pager");
	final SettingPanelView drawer = field(bar, "drawerPanel");

	/** Swipes the bar to its tab page and taps a tab. */
	void tap(String tab) {
		// Page 1 of the pager holds the tabs. The 500 ms idle lets the drawer's animation settle
		// before any visibility is checked.
		tabs.setCurrentItem(1);
		((View) field(tabs, tab)).performClick();
		LockerHost.idleFor(500);
	}

	/**
	 * A press and release at one point, in the view's own coordinates, make a tap. Idling then
	 * runs the work the tap posted.
	 */
	static void tapAt(View view, float x, float y) {
		LockerHost.touch(view, MotionEvent.ACTION_DOWN, x, y);
		LockerHost.touch(view, MotionEvent.ACTION_UP, x, y);
		LockerHost.idle();
	}

	@Test
	public void dialsAndSliderRecolourTheChosenFaceAndClosingSavesThem() {
		tap("textTab");
		assertEquals(View.VISIBLE, drawer.getVisibility());
		ViewGroup menuItems = (ViewGroup) ((ViewGroup) field(drawer, "menu")).getChildAt(0);
		// Menu entry 3 chooses which cell the dials recolour, the camera cell here.
		menuItems.getChildAt(3).performClick(); // camera
		SwipeUnlockCell camera = field(grid, "cameraButton");
		ControlPager pages = field(drawer, "colorPicker");

		RotaryDial dial = field(pages, "textColorDial");
		int cx = dial.getWidth() / 2;
		int cy = dial.getHeight() / 2;
		// 100 px left of the centre is read as a quarter turn, giving the gradient colour at 0.25.
		// The cell's tint must match face colour 1.
		tapAt(dial, cx - 100, cy); // a quarter turn
		assertEquals(ThemeConfig.getGradientColor(0.25f), camera.faceColors[1]);
		assertEquals(camera.faceColors[1], (int) (Integer) field(camera, "tintColor"));
		// The dial's bitmap is 298 px scaled by ThemeConfig.scale. Its lower-left corner gives
		// white and its lower-right gives black, from a press alone.
		int bitmapSize = (int) (298 * ThemeConfig.scale);
		// the circles take only the press: the dial leaves the rest of the gesture alone
		LockerHost.touch(dial, MotionEvent.ACTION_DOWN, (dial.getWidth() - bitmapSize) / 2, (dial.getHeight() + bitmapSize) / 2);
		assertEquals(0xFFFFFFFF, camera.faceColors[1]);
		LockerHost.touch(dial, MotionEvent.ACTION_DOWN, (dial.getWidth() + bitmapSize) / 2, (dial.getHeight() + bitmapSize) / 2);
		assertEquals(0xFF000000, camera.faceColors[1]);

		tap("squareTab");
		RotaryDial square = field(pages, "squareColorDial");
		// 100 px right of the centre is three quarters of a turn. The square face combines the
		// gradient at 0.75 with the alpha rate saved in colorRate[3][1].
		tapAt(square, square.getWidth() / 2 + 100, square.getHeight() / 2); // three quarters
		assertEquals(ThemeConfig.getGradientColorWithAlpha(0.75f, ThemeConfig.colorRate[3][1]), camera.faceColors[0]);

		tap("transparencyTab");
		View slider = field(pages, "sliderView");
		// A tap 10 px from the slider's left end leaves an alpha of 127 in the top byte. The
		// unsigned shift reads it without sign extension.
		tapAt(slider, 10, slider.getHeight() / 2f);
		assertEquals(127, camera.faceColors[0] >>> 24);

		// touching the grid closes the drawer and saves; a new lock screen starts in the colours
		float[] saved = ThemeConfig.colorRate[3].clone();
		LockerHost.touch(host.root, MotionEvent.ACTION_DOWN, 360, 400);
		LockerHost.idleFor(500);
		assertEquals(View.GONE, drawer.getVisibility());
		ThemeConfig.colorRate[3] = new float[] { 0.1f, 1f, 0.1f };
		LockerHost again = LockerHost.start(LockerHost.settings(false, 50));
		SwipeUnlockCell newCamera = field(again.root.getChildAt(0), "cameraButton");
		assertEquals(ThemeConfig.getGradientColorWithAlpha(saved[0], saved[1]), newCamera.faceColors[0]);
		assertEquals(ThemeConfig.getGradientColor(saved[2]), newCamera.faceColors[1]);
	}

	@Test
	public void aDialFollowsAFingerAcrossItsTop() {
		tap("textTab");
		RotaryDial dial = field(field(drawer, "colorPicker"), "textColorDial");
		int[] at = new int[2];
		dial.getLocationOnScreen(at);
		float cx = at[0] + dial.getWidth() / 2f;
		float cy = at[1] + dial.getHeight() / 2f;
		// The turns are fractions of a circle. Each becomes a point 127 px from the dial's screen
		// centre, with 0 at the top. The run crosses 0 between 0.97 and 0.02, and the dial must
		// end at 0.11 after that wrap. Events go to the root, so dispatch has to route them to the
		// dial.
		float[] turns = { 0.92f, 0.97f, 0.02f, 0.07f, 0.11f };
		for (int i = 0; i < turns.length; i++) {
			double a = turns[i] * 2 * Math.PI;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < turns.length - 1 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP;
			LockerHost.touch(host.root, action, (float) (cx - 127 * Math.sin(a)), (float) (cy - 127 * Math.cos(a)));
		}
		assertEquals(0.11f, dial.angle, 0.005f);
	}

	@Test
	public void theSameTabOrTheGrabLinesCloseTheDrawer() {
		// Tapping the open tab again closes the drawer. A tap 20 px below the drawer's top, on its
		// grab lines, also closes it.
		tap("textTab");
		tap("textTab");
		assertEquals(View.GONE, drawer.getVisibility());
		tap("wallpaperTab");
		assertEquals(View.VISIBLE, drawer.getVisibility());
		tapAt(drawer, drawer.getWidth() / 2f, 20);
		LockerHost.idleFor(500);
		assertEquals(View.GONE, drawer.getVisibility());
	}

	@Test
	public void aPaletteRecoloursEveryFaceAndSwitchesTheWallpaper() {
		tap("textTab");
		View palettes = field(drawer, "topBar");
		// 1.5/4 of the bar's width is the middle of the second of four palettes, so palette 1 is
		// chosen. Every cell then takes its colour from colorTable[1], the hour text from
		// backgroundColors[1], and the background becomes type 1, big_bg_2.
		tapAt(palettes, palettes.getWidth() * 1.5f / 4, 20);
		ClockView clock = field(grid, "clockWidget");
		assertEquals(ThemeConfig.colorTable[1][0], clock.faceColors[0]);
		assertEquals(ThemeConfig.backgroundColors[1][0], ((TextView) field(clock, "hourText")).getCurrentTextColor());
		SwipeUnlockCell phone = field(grid, "phoneButton");
		assertEquals(ThemeConfig.colorTable[1][5], phone.faceColors[0]);
		assertEquals(1, ThemeSetProvider.getBackgroundType(host.activity));
		// Constant states are compared because each getDrawable call may return a new drawable for
		// the same resource.
		assertEquals(host.activity.getResources().getDrawable(R.drawable.big_bg_2).getConstantState(),
				grid.getBackground().getConstantState());
	}

	@Test
	public void wallpaperThumbnailsSwitchTheBackgroundAndTheButtonUnlocksIntoThePicker() {
		tap("wallpaperTab");
		WallpaperPickerView panel = field(drawer, "wallpaperPanel");
		assertEquals(View.VISIBLE, panel.getVisibility());
		View[] thumbs = field(panel, "thumbs");
		// Thumbnail 2 sets big_bg_3 and gets its selected art, while thumbnail 0 keeps its plain
		// art.
		thumbs[2].performClick();
		assertEquals(host.activity.getResources().getDrawable(R.drawable.big_bg_3).getConstantState(),
				grid.getBackground().getConstantState());
		assertEquals(host.activity.getResources().getDrawable(R.drawable.wp_3_sel).getConstantState(),
				thumbs[2].getBackground().getConstantState());
		assertEquals(host.activity.getResources().getDrawable(R.drawable.wp_1).getConstantState(),
				thumbs[0].getBackground().getConstantState());

		((ViewGroup) panel.getChildAt(1)).getChildAt(0).performClick();
		android.content.Intent unlock = LockerHost.unlocks().get(LockerHost.unlocks().size() - 1);
		android.content.Intent picker = unlock.getBundleExtra("shareIntent").getParcelable("shareIntent");
		assertTrue(picker.getComponent().getClassName().endsWith("view.ChangeImageActivity"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageIsCroppedAndBecomesTheBackground() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		Bitmap image = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF336699);
		FileOutputStream out = new FileOutputStream(picked);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// On setup the activity asks for content. Feeding it the file's URI starts the crop
		// activity, and the picker activity finishes.
		ChangeImageActivity change = Robolectric.buildActivity(ChangeImageActivity.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
		shadowOf(change).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropIntent = shadowOf(change).getNextStartedActivityForResult().intent;
		assertTrue(change.isFinishing());

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());

		// The crop is written at the screen's size to backgroundUri, and background type 3 is
		// stored. Each channel may differ by up to 10 after compression and scaling. The finally
		// block removes both files even when an assertion fails.
		File saved = new File(ChangeImageActivity.backgroundUri.getPath());
		try {
			Bitmap written = BitmapFactory.decodeFile(saved.getPath());
			assertEquals(ThemeConfig.screenWidth, written.getWidth());
			assertEquals(ThemeConfig.screenHeight, written.getHeight());
			assertEquals(3, ThemeSetProvider.getBackgroundType(host.activity));
			LockerHost.idle();
			Bitmap shown = ((BitmapDrawable) grid.getBackground()).getBitmap();
			assertEquals(ThemeConfig.screenWidth, shown.getWidth());
			int pixel = shown.getPixel(10, 10);
			assertEquals(0x33, Color.red(pixel), 10);
			assertEquals(0x66, Color.green(pixel), 10);
			assertEquals(0x99, Color.blue(pixel), 10);
		} finally {
			saved.delete();
			picked.delete();
		}
	}
}
