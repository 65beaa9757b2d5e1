/*
 * Serves two launches. An intent whose type_download_launcher extra is 1 only opens the launcher's
 * store page and finishes. Any other launch schedules the first launcher alarm, at most once per
 * install, using a flag in the "guide" preferences. It then builds one centred text page per guide
 * string and shows the pages in a ViewPager whose scroller is swapped by reflection.
 */
package com.evrotia.goscreenlock.theme.gridy.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.LauncherAdHelper;
import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The theme app's own start screen: the guide's pages. Opened from the launcher notification it
 * opens the launcher's store page instead.
 */
public class ViewPageActivity extends Activity {
	/**
	 * The market link needs a store app; the web address is the fallback when openInMarket reports
	 * that nothing opened.
	 */
	private static final String MARKET_URI = "market://details?id=" + LauncherAdHelper.LAUNCHER_PACKAGE;
	private static final String WEB_URI = "https://play.google.com/store/apps/details?id="
			+ LauncherAdHelper.LAUNCHER_PACKAGE;
	/** The first launcher alarm rings a day after the app is first opened. */
	private static final long FIRST_ALARM_DELAY = 24 * 60 * 60 * 1000L;

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("type_download_launcher", 0) == 1) {
			if (!ThemeUtils.openInMarket(this, MARKET_URI)) {
				ThemeUtils.openUri(this, WEB_URI);
			}
			finish();
			return;
		}

		SharedPreferences prefs = getSharedPreferences("guide", MODE_PRIVATE);
		if (!prefs.getBoolean("alarm_scheduled", false)) {
			LauncherAdHelper.scheduleAlarm(this, FIRST_ALARM_DELAY, ".action.launcher_ad_first");
			// The flag is written after scheduling, so later launches do not restart the one-day
			// countdown. The alarm broadcasts the package name plus ".action.launcher_ad_first".
			prefs.edit().putBoolean("alarm_scheduled", true).commit();
		}

		// Pages cycle through the three backgrounds, so a fourth page would use big_bg_1 again.
		int[] backgrounds = { R.drawable.big_bg_1, R.drawable.big_bg_2, R.drawable.big_bg_3 };
		String[] texts = getResources().getStringArray(R.array.guide_pages);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < texts.length; i++) {
			TextView page = new TextView(this);
			page.setText(texts[i]);
			page.setTextColor(Color.WHITE);
			page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			page.setGravity(Gravity.CENTER);
			page.setPadding(40, 40, 40, 40);
			page.setBackgroundResource(backgrounds[i % backgrounds.length]);
			pages.add(page);
		}

		pager = new ViewPager(this);
		// If the field cannot be replaced, the error is logged and the pager keeps its default
		// scroller.
		try {
			// ViewPager takes its scroller only through this private field.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(pager, new FixedDurationScroller(this, new DecelerateInterpolator()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pager.setAdapter(new GuidePagerAdapter(pages));
		setContentView(pager);
	}
}
