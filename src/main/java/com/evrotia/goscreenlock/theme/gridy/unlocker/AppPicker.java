package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that can play music, one row each; tapping a row selects its package. With a
 * single app it is pending at once, and with none the picker asks for a plain unlock instead.
 */
public final class AppPicker extends LinearLayout implements View.OnClickListener {
	private List<String> packages = new ArrayList<String>();
	private String selectedPackage;
	private String pendingPackage;
	private boolean homeRequest;

	public AppPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = (int) (10.0F * ThemeConfig.scale);
		setPadding(padding, padding, padding, padding);
		// Two thirds of the screen at least, so short names leave the buttons below room for
		// their labels on one line.
		setMinimumWidth((int) (480.0F * ThemeConfig.scale));

		PackageManager pm = context.getPackageManager();
		Intent music = new Intent(Intent.ACTION_MAIN);
		music.addCategory(Intent.CATEGORY_APP_MUSIC);
		for (ResolveInfo info : pm.queryIntentActivities(music, 0)) {
			String packageName = info.activityInfo.packageName;
			if (packages.contains(packageName)) {
				continue;
			}
			packages.add(packageName);
			TextView row = new TextView(context);
			row.setText(info.loadLabel(pm));
			row.setTextColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (40.0F * ThemeConfig.scale));
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(this);
			addView(row);
		}
		if (packages.size() == 1) {
			pendingPackage = packages.get(0);
		}
		homeRequest = packages.isEmpty();
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		selectedPackage = packages.get(index);
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == index ? 0xff00ff00 : Color.WHITE);
		}
	}

	public String getSelectedPackage() {
		return selectedPackage;
	}

	public boolean hasPendingPackage() {
		return pendingPackage != null;
	}

	/**
	 * Hands the pending package over once.
	 */
	public String takePendingPackage() {
		String packageName = pendingPackage;
		pendingPackage = null;
		return packageName;
	}

	/**
	 * True once when no app can play music.
	 */
	public boolean consumeHomeRequest() {
		boolean request = homeRequest;
		homeRequest = false;
		return request;
	}
}
